/*
 * These tests cover the home fragment of the main screen: the poster pager, its dots, the badges
 * counting cached job and oil requests, and where each tile leads. The shop button opens another
 * app when it is installed and toasts when it isn't. The cached-request table is emptied before
 * and after each test, because its database helper outlives a test. openHome builds the main
 * screen and keeps the home fragment's view, which every find then uses.
 */
package com.garlerel.zjjk.activity;

import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlerel.eventbus.EventBus;
import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.ScreenTests;
import com.garlerel.zjjk.bean.RequestCache;
import com.garlerel.zjjk.db.RequestCacheTable;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class Frag_HomeTest {

    /**
     * Both fields are set by openHome, which each test calls before touching the screen.
     */
    private FragmentAct_Main main;
    private View home;

    @Before
    public void logIn() {
        ZjjkServer.start();
        ZjjkServer.reset();
        ScreenTests.loginDriver1();
        // The @After cleanup is also run at setup, so rows left by earlier tests are gone before
        // this one starts.
        noCachedRequests();
    }

    /** The database helper outlives a test: no cached requests of other tests in, none of this one out. */
    @After
    public void noCachedRequests() {
        // Rows are deleted one by one by _id, first the job list and then the oil list.
        for (RequestCache row : RequestCacheTable.getJobRequestCaches()) RequestCacheTable.deleteById(row._id);
        for (RequestCache row : RequestCacheTable.getAddOilRequestCaches()) RequestCacheTable.deleteById(row._id);
    }

    private void openHome() {
        main = Robolectric.buildActivity(FragmentAct_Main.class).setup().get();
        // The home fragment is found by its "home" tag, and its view is the root every lookup
        // starts from.
        home = main.getSupportFragmentManager().findFragmentByTag("home").getView();
    }

    /** The pager's pictures shown from the server (the loader draws them rounded). */
    private int postersShown(ViewPager pager) {
        int n = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only a child whose picture the loader has finished carries a RoundedDrawable.
            // Children still loading aren't counted, and the pager's children can be fewer than
            // its adapter's pages, as here with 2 of 3.
            if (((ImageView) pager.getChildAt(i)).getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable) n++;
        }
        return n;
    }

    @Test
    public void postersFromTheServerFillThePagerWithDotsAndTheCachedOperationsAreCounted() {
        // Cached requests of kinds 6, 1 and 3 are added. The table sorts two of them as job
        // requests and one as an oil request, which gives badges of "2" and "1".
        RequestCacheTable.add(new RequestCache(6, "{}", null, null));
        RequestCacheTable.add(new RequestCache(1, "{}", null, null));
        RequestCacheTable.add(new RequestCache(3, "{}", null, null));
        ZjjkServer.addPoster("P4", ZjjkServer.BASE_URL + "/posters/poster1.png"); // one more poster than dots
        openHome();
        ViewPager pager = (ViewPager) home.findViewById(R.id.topVP);
        waitUntil("the posters", () -> postersShown(pager) == 2);
        // The adapter holds three pages, and the dots row gets one dot per page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) home.findViewById(R.id.dotsLL)).getChildCount());

        assertEquals("2", ((TextView) home.findViewById(R.id.jobCachesCountTV)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.oilCachesCountTV)).getText().toString());
        // Removing the only oil request and posting the tagged event makes the home screen
        // recount. The idle then lets that main-thread work finish before the badge is read.
        RequestCacheTable.deleteById(RequestCacheTable.getAddOilRequestCaches().get(0)._id);
        EventBus.getDefault().post(true, "UPDATE_OIL_REQUEST_CACHE");
        shadowOf(Looper.getMainLooper()).idle();
        // With no oil requests left the badge is hidden rather than showing 0.
        assertEquals(View.GONE, home.findViewById(R.id.oilCachesCountTV).getVisibility());
    }

    private String tap(int id) {
        // getNextStartedActivity consumes the intent, so each tap sees only the screen its own
        // click started. It returns null when the click started nothing.
        home.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void eachTileOpensItsScreenAndTheShopOpensTheOtherAppOrSaysItIsMissing() {
        openHome();
        assertEquals(".activity.Act_Transitions", tap(R.id.jjcLL));
        assertEquals(".activity.FragmentAct_MyTask", tap(R.id.wdrwLL));
        assertEquals(".activity.Act_Gasoline", tap(R.id.jyjlLL));
        assertEquals(".activity.Act_Note", tap(R.id.wdjzbLL));
        assertEquals(".activity.Act_DotList", tap(R.id.gcglLL));
        assertEquals(".activity.Act_AllApply", tap(R.id.txt_more));
        // The recharge tile starts no screen and only toasts that it is under construction.
        assertEquals(null, tap(R.id.wdczLL));
        assertEquals("系统正在建设中...", ShadowToast.getTextOfLatestToast());

        // With checkActivities on, starting an unresolvable intent throws
        // ActivityNotFoundException. That makes the shop button take its not-installed branch.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.findViewById(R.id.txt_buy_accessories).performClick();
        assertEquals("您尚未安装指尖商城", ShadowToast.getTextOfLatestToast());
        // The other app's login activity is registered with a VIEW filter, so the second click
        // resolves and starts it.
        ComponentName shop = new ComponentName("com.renjian.jikashop", "com.garlerel.fingershop.LoginActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(shop);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(shop, new IntentFilter(Intent.ACTION_VIEW));
        home.findViewById(R.id.txt_buy_accessories).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(shop, opened.getComponent());
        // The shop receives the signed-in driver's enterprise id and user name as extras.
        assertEquals("1001", opened.getStringExtra("enterpriseId"));
        assertEquals("driver1", opened.getStringExtra("userName"));
    }
}
