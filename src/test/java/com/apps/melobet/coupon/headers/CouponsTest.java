/*
 * Coupon list and detail screens against the data file that CouponServer loads: header order and
 * texts, the icon for each state, the game rows and total of an open coupon, the results of an old
 * coupon, rebinding a reused row and a failed download. The last two tests call CouponHeaders and
 * Header directly to check the date sort and the wrapping of long names.
 */
package com.apps.melobet.coupon.headers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.melobet.AppTest;
import com.apps.melobet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class CouponsTest extends AppTest {

    @Test
    public void startShowsCurrentCouponsNewestFirstThenOldOnes() throws Exception {
        start();
        login("ayse", "gizli", 0);
        // Current coupons newest first, then the separator row, then old ones newest first; 25
        // texts are four rows of six plus the separator.
        assertEquals(Arrays.asList(
                "Hafta Sonunun Banko\nMaçlarından Oluşan Kupon", "19.12.2026 - 16:00", "Maç : ", "3", "Kredi : ", "5",
                "Günün Kuponu", "16.12.2026 - 19:00", "Maç : ", "2", "Kredi : ", "0",
                "Geçmiş Tahminler",
                "Eski Kupon", "10.12.2026 - 21:00", "Maç : ", "2", "Kredi : ", "0",
                "Sürpriz Kupon", "28.11.2026 - 20:00", "Maç : ", "1", "Kredi : ", "3"),
                screen().subList(0, 25));
        // Position 2 is the separator row, so icons are read from 0, 1, 3 and 4.
        assertEquals(Arrays.asList(R.drawable.lockednew, R.drawable.unlockednew, R.drawable.tick, R.drawable.cross),
                Arrays.asList(icon(0), icon(1), icon(3), icon(4)));
    }

    @Test
    public void tappingAnOpenCouponShowsItsGamesAndTheProductOfTheRates() throws Exception {
        start();
        login("ayse", "gizli", 0);
        tapRow(1);
        // Three rows: the coupon's two games and a total row.
        idleUntil(() -> list().getChildCount() == 3);
        // The total rate 3.3 is the product of 1.50 and 2.20.
        assertEquals(Arrays.asList(
                "Galatasaray - Fenerbahçe", "16.12.2026 - 19:00", "Süper Lig", "101", "Tahmin : ", "MS 1", "Oran : ", "1.50",
                "Arsenal - Chelsea", "16.12.2026 - 22:00", "Premier Lig", "102", "Tahmin : ", "2.5 Üst", "Oran : ", "2.20",
                "Toplam 2 maç", "Toplam oran : ", "3.3"), screen().subList(0, 19));
    }

    @Test
    public void anOldCouponShowsHalfAndFullTimeResults() throws Exception {
        start();
        login("ayse", "gizli", 0);
        tapRow(3);
        idleUntil(() -> list().getChildCount() == 3);
        // The two scores stand between the team names, in the order the row lays them out.
        assertEquals(Arrays.asList("Beşiktaş ", "1-0", "2-1", " Trabzonspor"), screen().subList(0, 4));
        ImageView success = list().getChildAt(0).findViewById(R.id.success);
        assertEquals(R.drawable.tick, shadowOf(success.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aReusedRowShowsAllOfItsGame() throws Exception {
        start();
        login("ayse", "gizli", 0);
        tapRow(3);
        idleUntil(() -> list().getChildCount() == 3);
        RecyclerView.Adapter adapter = list().getAdapter();
        // One holder is bound to the last row and then to the first game, so every view the last
        // row hides must be visible again after the second bind.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(), 0);
        adapter.bindViewHolder(holder, 2);
        adapter.bindViewHolder(holder, 0);
        for (int id : new int[]{R.id.away, R.id.ms, R.id.iy, R.id.success, R.id.date_time, R.id.league,
                R.id.code, R.id.rate, R.id.tempBet}) {
            assertEquals(View.VISIBLE, holder.itemView.findViewById(id).getVisibility());
        }
        assertEquals("Oran : ", ((TextView) holder.itemView.findViewById(R.id.tempRate)).getText().toString());
    }

    @Test
    public void aFailedDownloadLeavesTheListEmpty() throws Exception {
        start();
        login("ayse", "gizli", 0);
        // Stopped after login, so the second start goes straight to the list and its download
        // fails.
        server.stop();
        start();
        // Waits until the latest dialog is no longer showing before checking that no row was
        // added.
        idleUntil(() -> !dialog().isShowing());
        assertEquals(0, list().getChildCount());
    }

    @Test
    public void headersSortByDateNewestFirstAcrossMonthsAndYears() throws Exception {
        JSONArray array = new JSONArray();
        // A "0" in the third column marks a current coupon and "1" an old one; compared as text,
        // "05.01.2027" would sort below "30.12.2026" though it is later, so the dates must be
        // compared as dates.
        String[][] coupons = {{"a", "05.01.2027", "0"}, {"b", "30.12.2026", "1"}, {"c", "28.12.2026", "0"},
                {"d", "02.02.2027", "0"}, {"e", "01.01.2027", "1"}};
        for (String[] c : coupons) {
            array.put(new JSONObject().put("couponId", 1).put("name", c[0]).put("date", c[1])
                    .put("time", "").put("game", 1).put("ticket", 0).put("price", "")
                    .put("locked", "0").put("old", Integer.parseInt(c[2])).put("success", 0));
        }
        List<String> names = new ArrayList<>();
        for (Header header : new CouponHeaders(array).getHeaders()) {
            names.add(header.couponName);
        }
        // Current d (02.02.2027), a (05.01.2027), c (28.12.2026), then the separator, then old e
        // (01.01.2027) and b (30.12.2026).
        assertEquals(Arrays.asList("d", "a", "c", "Geçmiş Tahminler", "e", "b"), names);
    }

    @Test
    public void longNamesBreakAtTheLastSpaceThatFits() {
        assertEquals("Kısa isim", new Header(1, "Kısa isim", null, null, 0, 0, null, null, 0, 0).couponName);
        // The expected lines are 24, 26 and 9 characters long; adding the next word to either of
        // the first two lines would make it 29 or 30.
        assertEquals("Bir iki üç dört beş altı\nyedi sekiz dokuz on on bir\niki on üç",
                new Header(1, "Bir iki üç dört beş altı yedi sekiz dokuz on on bir iki on üç",
                        null, null, 0, 0, null, null, 0, 0).couponName);
    }
}
