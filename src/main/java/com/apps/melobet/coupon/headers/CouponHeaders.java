/*
 * Turns the server's JSON array of coupons into an ordered list of Header rows for display. Each
 * array entry becomes one Header; an entry missing any expected key is skipped with a printed
 * stack trace. sort then places current coupons (old == 0) first, then a separator row with id -1,
 * then past coupons (old == 1), each group ordered newest date first. Entries with any other old
 * value are dropped. getHeaders hands out the resulting list.
 */
package com.apps.melobet.coupon.headers;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponHeaders {
    private ArrayList<Header> headers;

    public CouponHeaders(JSONArray couponsArray) {
        headers = new ArrayList<>();
        for (int i = 0; i < couponsArray.length(); i++) {
            try {
                JSONObject object = couponsArray.getJSONObject(i);
                // Argument order matters: "game" feeds the game count and "ticket" the ticket
                // value, matching Header's (count, ticket) parameter order.
                headers.add(new Header(
                        object.getInt("couponId"), object.getString("name"),
                        object.getString("date"), object.getString("time"),
                        object.getInt("game"), object.getInt("ticket"),
                        object.getString("price"), object.getString("locked"),
                        object.getInt("old"), object.getInt("success")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sort();
        logHeaders();
    }

    private void sort() {
        ArrayList<Header> current               = new ArrayList<>();
        ArrayList<Header> old           = new ArrayList<>();
        for (Header header : headers) {
            if (header.old == 0)
                current.add(header);
            else if (header.old == 1)
                old.add(header);
        }
        sortDate(current);
        sortDate(old);
        headers     = new ArrayList<>();
        for (int i = 0; i < current.size(); i++) {
            headers.add(current.get(i));
        }
        // The separator is added even when there are no past coupons; its id -1 is what the
        // adapter and the click handler look for, and its null date, time, price and locked fields
        // are never read there.
        headers.add(new Header(-1, "Geçmiş Tahminler", null,
                null, 0, 0, null, null, 0, 0));
        for (int i = 0; i < old.size(); i++) {
            headers.add(old.get(i));
        }
    }

    private void logHeaders() {
        for (int i = 0; i < headers.size(); i++) {
            if (headers.get(i) == null)
                Log.d("Coupons", i + " -> null");
            else
                Log.d("Coupons", i + " -> " + headers.get(i).couponName);
        }
    }

    // Bubble sort by date, newest first
    private void sortDate(ArrayList<Header> temp) {
        // Dates are parsed as day.month.year, so couponTime plays no part in the order.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        // Each pass moves the later date forward, one swap at a time. For example, [earlier,
        // later] becomes [later, earlier]. size passes are enough to finish the ordering.
        for (int i = 0; i < temp.size(); i++) {
            for (int j = 0; j < temp.size() - 1; j++) {
                Date date1 = null, date2 = null;
                try {
                    date1 = format.parse(temp.get(j).couponDate);
                    date2 = format.parse(temp.get(j + 1).couponDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // If either date fails to parse, that pair is left as it is, so such rows keep
                // whatever position the neighbouring swaps give them.
                if (date1 != null && date2 != null) {
                    if (date1.compareTo(date2) < 0) {
                        Header swap = temp.get(j);
                        temp.set(j, temp.get(j + 1));
                        temp.set(j + 1, swap);
                    }
                }
            }
        }
    }

    /**
     * Returns the field itself, so the adapter and the id lookup in CouponsFragment read the same
     * list.
     */
    public ArrayList<Header> getHeaders() {
        return headers;
    }
}
