// Stand-in for the Baidu navigation SDK's guidance screen (com.baidu.navisdk), the activity the
// app names as the target of BNaviManager.routeplanToNavi: a plain screen that lists the places of
// the route it was handed (extra BaiduNaviManager.ROUTE); it draws no map and gives no guidance.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;

public class BNavigatorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder("导航路线");
        @SuppressWarnings("unchecked")
        List<BNaviPoint> route = (List<BNaviPoint>) getIntent().getSerializableExtra(BaiduNaviManager.ROUTE);
        if (route != null) {
            for (BNaviPoint point : route) {
                text.append('\n').append(point.getName());
            }
        }
        TextView routeTV = new TextView(this);
        routeTV.setText(text);
        setContentView(routeTV);
    }
}
