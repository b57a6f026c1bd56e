/*
 * A Robolectric test that drives the finance home screen from start to finish. It checks the
 * rolling headline banner, the poster pager that turns by itself and its dots, and the product
 * grid with its link to purchase. It then checks the product list screen with its tabs, its sort
 * headers and the purchase button on a row. Finally it checks that destroying the activity ends
 * the thread that rolls the posters. Clicks are checked through the activities they start, which
 * next() reads back one at a time.
 */
package com.garlerel.zjjk.finance;

import static com.garlerel.zjjk.ScreenTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.view.CostumPosterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FinanceMainActivityTest {

    /**
     * The cast to TextView throws if the id names another kind of view. A missing id gives a
     * NullPointerException rather than an assertion failure.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The headline the banner shows: the row that is not moved out of sight. */
    private static String headline(ViewGroup banner) {
        // The comparison is an exact float test against 0, so a row that is only partly slid in
        // counts as hidden. If no row is at rest, such as during a transition, the method returns
        // null and the title assertion fails.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getTranslationY() == 0) return text(banner.getChildAt(i), R.id.title);
        }
        return null;
    }

    /**
     * Each call takes one intent off the shadow's queue of started activities, so calls must
     * follow the order in which the screens start them. If nothing was started, the intent is null
     * and the method throws a NullPointerException instead of failing the assertion.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void headlinesRollPostersTurnAndTheProductsLeadToThePurchase() {
        // The live threads are recorded before the activity exists, so the final wait can tell the
        // threads this screen starts from the ones already running.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        // setup() takes the activity through create, start, resume and visible, so views are laid
        // out and getChildAt on the RecyclerViews finds bound rows.
        ActivityController<FinanceMainActivity> shown = Robolectric.buildActivity(FinanceMainActivity.class).setup();
        FinanceMainActivity finance = shown.get();
        ViewGroup banner = (ViewGroup) finance.findViewById(R.id.bannerView);
        assertEquals("江苏首批25个江苏特色小镇创建名单发布", headline(banner));
        // The main looper is paused, so the banner only switches when the test advances the clock.
        // Six seconds must run the queued switch to the second headline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("越共中央决定免除丁罗升中央政治局委员职务", headline(banner));

        ViewPager posters = (ViewPager) finance.findViewById(R.id.posterview);
        // There are three posters and one indicator dot per poster in showPointLayout.
        assertEquals(3, posters.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) finance.findViewById(R.id.showPointLayout)).getChildCount());
        // This is polled rather than idled because the turning is done on a separate thread, the
        // same one the end of the test waits to see gone.
        waitUntil("the next poster", () -> posters.getCurrentItem() == 1);

        RecyclerView grid = (RecyclerView) finance.findViewById(R.id.recyv_grid);
        // The grid has four tiles. Only the first shows its new marker, and the second hides it
        // with INVISIBLE, which keeps the space it takes up.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("固收理财", text(grid.getChildAt(1), R.id.txt_title));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.txt_new).getVisibility());
        assertEquals(View.INVISIBLE, grid.getChildAt(1).findViewById(R.id.txt_new).getVisibility());
        // A tap on the second tile must open the purchase screen.
        grid.getChildAt(1).performClick();
        next(finance, PurchaseActivity.class);

        finance.findViewById(R.id.txt_more).performClick();
        // The list screen is built from the intent the more link started, so it receives the same
        // extras that the home screen put in it.
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
                next(finance, ProductListActivity.class)).setup().get();
        RecyclerView tabs = (RecyclerView) list.findViewById(R.id.recyv_top);
        tabs.getChildAt(1).findViewById(R.id.txt_name).performClick();
        // Idling runs the work that the tab click posted. After that, the underline must have
        // moved from tab 0 to tab 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tabs.getChildAt(1).findViewById(R.id.view_line).getVisibility());
        assertEquals(View.INVISIBLE, tabs.getChildAt(0).findViewById(R.id.view_line).getVisibility());
        // Sorting by expected annual return turns that header blue and sets the default sort
        // header back to dark grey.
        list.findViewById(R.id.txt_expected_annual).performClick();
        int blue = ContextCompat.getColor(list, R.color.blue_409fff);
        assertEquals(blue, ((TextView) list.findViewById(R.id.txt_expected_annual)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(list, R.color.black_3d3d3d),
                ((TextView) list.findViewById(R.id.txt_default)).getCurrentTextColor());

        // The first row must show the values as formatted, with a thousands separator in the
        // price.
        View product = ((RecyclerView) list.findViewById(R.id.recyv_content)).getChildAt(0);
        assertEquals("财富安享-理财计划7525", text(product, R.id.txt_name));
        assertEquals("730", text(product, R.id.txt_date));
        assertEquals("199,000", text(product, R.id.txt_price));
        product.findViewById(R.id.txt_submit).performClick();
        next(list, PurchaseActivity.class);

        // Driving the activity through pause, stop and destroy must stop the rolling. The wait
        // passes once no thread that started after the snapshot has CostumPosterView in its stack.
        shown.pause().stop().destroy();
        waitUntil("the posters to stop rolling", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(
                t -> !before.contains(t) && Arrays.toString(t.getStackTrace()).contains(CostumPosterView.class.getName())));
    }
}
