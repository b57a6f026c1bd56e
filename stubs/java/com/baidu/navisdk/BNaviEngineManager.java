// Stand-in for the Baidu navigation SDK's BNaviEngineManager (com.baidu.navisdk): only its
// engine-init listener is used.
package com.baidu.navisdk;

public class BNaviEngineManager {
    public interface NaviEngineInitListener {
        void engineInitSuccess();

        void engineInitStart();

        void engineInitFail();
    }
}
