// Stand-in for the Baidu key check's LBSAuthManagerListener (com.baidu.lbsapi.auth); status 0
// means the key passed.
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {
    void onAuthResult(int status, String message);
}
