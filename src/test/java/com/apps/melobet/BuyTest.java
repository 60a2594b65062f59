/*
 * Buying through the confirm dialog: with 8 credits the 5-credit coupon leaves 3 both locally and
 * on the server, records id 2, opens the coupon and shows as unlocked after a restart. Cancelling
 * changes nothing, and a second purchase of the same coupon is refused with the server's message,
 * leaving credits and purchases as they were.
 */
package com.apps.melobet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BuyTest extends AppTest {

    @Test
    public void buyingALockedCouponTakesItsCreditsAndOpensIt() throws Exception {
        start();
        login("ali", "sifre", 8);
        tapRow(0);
        // Index 1 skips the dialog's first text and reads the question, which names the price of
        // 5.
        assertEquals("5 Krediye bu kuponu almak istediğinize emin misiniz?", texts(dialog().getWindow().getDecorView()).get(1));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> screen().contains("Barcelona - Sevilla"));
        // 8 credits minus the price of 5.
        assertEquals("3", preferences().getString("ticket", null));
        assertEquals("2", preferences().getString("purchasedCoupons", null));
        assertEquals(3, server.user("ali").ticket);

        // A second start finds userId in the preferences and opens the coupon list directly.
        start();
        idleUntil(() -> list().getChildCount() > 0);
        assertEquals(R.drawable.unlockednew, icon(0));
    }

    @Test
    public void cancelledOrRefusedPurchaseChangesNothing() throws Exception {
        start();
        login("ali", "sifre", 10);
        tapRow(0);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Only flushes the main looper so any effect of the cancel would show.
        idleUntil(() -> true);
        assertEquals("10", preferences().getString("ticket", null));
        assertEquals(10, server.user("ali").ticket);
        assertTrue(screen().contains("Günün Kuponu"));
        // Calls the listener directly, as the dialog would on confirming, so 10 credits become 5.
        activity.couponBuyed(2, 5);
        idleUntil(() -> screen().contains("Barcelona - Sevilla"));

        // The server refuses the repeat, so onPostExecute shows the toast and returns before
        // touching the preferences.
        activity.couponBuyed(2, 5);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Bu kupon zaten alınmış.", ShadowToast.getTextOfLatestToast());
        assertEquals("5", preferences().getString("ticket", null));
        assertEquals("2", preferences().getString("purchasedCoupons", null));
        assertEquals(5, server.user("ali").ticket);
        assertEquals(Collections.singletonList(2), server.user("ali").coupons);
    }
}
