/*
 * Tests the all-apps screen. The first test clicks each entry and checks which activity was
 * started, then the two entries that only toast, then the back button. The second test reaches the
 * oil price screen through ScreenTests.fromMore so the main screen has run first. It then opens
 * the violations list directly.
 */
package com.garlerel.zjjk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.ScreenTests;
import com.garlerel.zjjk.finance.FinanceMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Act_AllApplyTest {

    @Test
    public void eachEntryOpensItsScreenOrGivesItsMessage() {
        Act_AllApply all = Robolectric.buildActivity(Act_AllApply.class).setup().get();
        assertEquals("全部应用", ((TextView) all.findViewById(R.id.title_tv)).getText().toString());
        // entries and screens are parallel arrays, so click i must start screens[i];
        // getNextStartedActivity takes each intent off the queue, so every check sees only its own
        // click.
        int[] entries = {R.id.txt_financial_transactions, R.id.txt_oil_price_inquiry, R.id.txt_violation_inquiry,
                R.id.txt_perimeter_search, R.id.txt_compass, R.id.txt_weather};
        Class<?>[] screens = {FinanceMainActivity.class, Act_OilPriceInquiry.class, ViolationsListActivity.class,
                NearbyActivity.class, CompassActivity.class, Act_WeatherScreen.class};
        for (int i = 0; i < entries.length; i++) {
            all.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());
        }

        // Financing starts no screen and only shows the under-construction toast.
        all.findViewById(R.id.txt_financing).performClick();
        assertEquals("系统正在建设中...", ShadowToast.getTextOfLatestToast());
        // checkActivities(true) makes starting an activity that nothing declares fail, so
        // buy-accessories is expected to toast that the app is not installed and queue no intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        all.findViewById(R.id.txt_buy_accessories).performClick();
        assertEquals("您尚未安装指尖商城", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(all).getNextStartedActivity());
        all.findViewById(R.id.left_btn).performClick();
        assertTrue(all.isFinishing());
    }

    /** Oil prices and violations have no data source: their screens show the located city and no rows. */
    @Test
    public void oilPricesAndViolationsOpenWithTheLocatedCity() {
        // Going through fromMore starts the main screen first; the city shown here is expected to
        // be the one it located.
        Act_OilPriceInquiry oil = ScreenTests.fromMore(R.id.txt_oil_price_inquiry, Act_OilPriceInquiry.class);
        assertEquals("今日油价", ((TextView) oil.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("上海市", ((TextView) oil.findViewById(R.id.txt_city)).getText().toString());
        // No price is loaded, so the diesel field keeps its placeholder.
        assertEquals("--", ((TextView) oil.findViewById(R.id.txt_diesel0)).getText().toString());

        // Built directly with no intent; the list must still have an adapter, holding no rows.
        ViolationsListActivity violations = Robolectric.buildActivity(ViolationsListActivity.class).setup().get();
        assertEquals("违章查询", ((TextView) violations.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(0, ((RecyclerView) violations.findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }
}
