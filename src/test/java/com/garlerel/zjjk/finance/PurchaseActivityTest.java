/*
 * Follows a purchase from PurchaseActivity through the risk details screen to the order screen.
 * Each next activity is built from the intent the previous one started. The test checks that
 * submitting the order finishes all three activities at once.
 */
package com.garlerel.zjjk.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garlerel.zjjk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    @Test
    public void aPurchaseThroughTheProductDetailsEndsInTheOrderWhichClosesThemAll() {
        // setupActivity creates, starts and resumes the activity, so its views can take clicks.
        PurchaseActivity purchase = Robolectric.setupActivity(PurchaseActivity.class);
        purchase.findViewById(R.id.txt_product_details).performClick();
        RiskDetailsActivity details = Robolectric.buildActivity(RiskDetailsActivity.class,
                next(purchase, RiskDetailsActivity.class)).setup().get();
        details.findViewById(R.id.txt_purchase).performClick();
        CommitOrderActivity order = Robolectric.buildActivity(CommitOrderActivity.class,
                next(details, CommitOrderActivity.class)).setup().get();

        order.findViewById(R.id.txt_submit).performClick();

        // isFinishing is true once finish() has been called. Together, these three checks show
        // that one submit ends the order screen and both screens that led to it.
        assertTrue(order.isFinishing());
        assertTrue(details.isFinishing());
        assertTrue(purchase.isFinishing());
    }

    /**
     * Each call takes the next started activity and checks its class, so the calls must follow the
     * order in which the activities were started.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
