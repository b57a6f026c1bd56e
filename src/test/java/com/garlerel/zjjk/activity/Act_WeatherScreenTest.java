/*
 * Opens the weather screen from the More page through fromMore and checks what it shows for three
 * location outcomes. Each outcome is set through the LocationClient.FIX_PROPERTY system property:
 * the default fix, no fix at all, and a fix for a city the stub server has no weather for. The
 * @After hook clears the property so each test starts from the default fix. Both failure cases
 * must show the same alert text, and with no fix the screen must not leave a loading dialog
 * showing.
 */
package com.garlerel.zjjk.activity;

import static com.garlerel.zjjk.ScreenTests.fromMore;
import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Act_WeatherScreenTest {

    @After
    public void clearFix() {
        // System properties last for the whole JVM, so without this a later test would inherit the
        // last fix.
        System.clearProperty(LocationClient.FIX_PROPERTY);
    }

    private static String text(Act_WeatherScreen screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void todayAndTheNextTwoDaysOfTheLocatedCityComeFromTheServer() {
        ZjjkServer.start();
        Act_WeatherScreen screen = fromMore(R.id.txt_weather, Act_WeatherScreen.class);
        // ws2_ll_yes turning visible marks the server reply being drawn. Without this wait, the
        // text reads below would race the reply.
        waitUntil("the weather", () -> screen.findViewById(R.id.ws2_ll_yes).getVisibility() == View.VISIBLE);

        assertEquals("上海市", text(screen, R.id.ws2_tv_city));
        assertEquals("气温：20℃~27℃", text(screen, R.id.ws2_tv_attr1));
        assertEquals("天气情况：晴", text(screen, R.id.ws2_tv_attr2));
        assertEquals("风向：东风", text(screen, R.id.ws2_tv_attr3));
        assertEquals(R.drawable.s_13, shadowOf(((ImageView) screen.findViewById(R.id.ws2_iv_image)).getDrawable()).getCreatedFromResId());
        assertEquals("明天    多云", text(screen, R.id.ws2_tv_1_date));
        assertEquals("19℃~25℃", text(screen, R.id.ws2_tv_1_wd));
        assertEquals("后天    中雨", text(screen, R.id.ws2_tv_2_date));
        assertEquals("18℃~21℃", text(screen, R.id.ws2_tv_2_wd));
    }

    @Test
    public void withoutALocatedCityTheScreenSaysSoAndIsNotLeftLoading() {
        ZjjkServer.start();
        // With the property set to none, the alert is expected as soon as fromMore returns,
        // without any wait.
        System.setProperty(LocationClient.FIX_PROPERTY, "none");
        fromMore(R.id.txt_weather, Act_WeatherScreen.class);

        assertEquals("查无天气信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs that contain loading_dialog_tv are checked, so the alert itself is
            // skipped.
            if (d.findViewById(R.id.loading_dialog_tv) != null) assertFalse(d.isShowing());
        }
    }

    @Test
    public void aCityWithoutWeatherDataSaysSo() {
        ZjjkServer.start();
        // The value packs latitude, longitude, city and address separated by commas. The city
        // given here is one the stub server returns no weather for.
        System.setProperty(LocationClient.FIX_PROPERTY, "29.65,91.13,拉萨市,拉萨市城关区北京中路1号");
        Act_WeatherScreen screen = fromMore(R.id.txt_weather, Act_WeatherScreen.class);
        waitUntil("the alert dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("查无天气信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The weather block stays GONE, so no partial data appears beside the alert.
        assertEquals(View.GONE, screen.findViewById(R.id.ws2_ll_yes).getVisibility());
    }
}
