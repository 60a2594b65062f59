/*
 * With 0 credits, tapping the locked coupon offers "Kredi al" in place of buying, which opens the
 * market dialog listing three packs. An unpaid choice shows a toast and leaves credits at 0. After
 * Billing.setPaying(true) the first pack adds 10 locally and on the server, and the same coupon's
 * dialog then offers "Satın al".
 */
package com.apps.melobet.market;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.apps.melobet.AppTest;
import com.apps.melobet.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import billing.Billing;

public class MarketTest extends AppTest {

    /** Taps the locked coupon without enough credits, then "Kredi al", then the market's first pack. */
    private void buyCredits() throws Exception {
        tapRow(0);
        AlertDialog buy = (AlertDialog) dialog();
        assertEquals("Kredi al", buy.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for a dialog newer than the buy dialog, since the latest dialog is what changes.
        idleUntil(() -> dialog() != buy);
        AlertDialog market = (AlertDialog) dialog();
        // The first text is the dialog title, followed by one row per pack.
        assertEquals(Arrays.asList("Kredi al", "10 Kredi", "25 Kredi", "50 Kredi"),
                texts(market.getWindow().getDecorView()));
        // Position 0 is the first pack, 10 credits.
        market.getListView().performItemClick(null, 0, 0);
    }

    @Test
    public void unpaidPackLeavesTheCredits() throws Exception {
        start();
        login("can", "sifre", 0);
        buyCredits();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Ödeme yapılmadı.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", preferences().getString("ticket", null));
        assertEquals(0, server.user("can").ticket);
    }

    @Test
    public void paidPackAddsCreditsSoTheLockedCouponCanBeBought() throws Exception {
        start();
        login("can", "sifre", 0);
        Billing.setPaying(true);
        buyCredits();
        // 0 credits plus the pack of 10.
        idleUntil(() -> "10".equals(preferences().getString("ticket", null)));
        assertEquals(10, server.user("can").ticket);
        tapRow(0);
        AlertDialog buy = (AlertDialog) dialog();
        assertEquals("Satın al", buy.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
