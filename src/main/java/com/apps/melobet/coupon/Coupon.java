/*
 * Turns a downloaded coupon array into the list of Game entries that CouponFragment's adapter
 * shows, one per JSON object. Objects that lack any field are skipped.
 */
package com.apps.melobet.coupon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Coupon {

	private ArrayList<Game> games;

	public Coupon(JSONArray coupon) {

		games = new ArrayList<Game>();

		for (int i = 0; i < coupon.length(); i++) {
			try {
				JSONObject json = coupon.getJSONObject(i);
				games.add(new Game(json.getString("teams"), json.getString("date"), json
						.getString("time"), json.getString("league"), json.getString("code"), json
						.getString("bet"), json.getString("rate"), json.getString("result"), json
						.getInt("success")));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// A null marker follows two or more objects, so three objects yield four entries, and the
		// adapter draws the marker as the totals row.
		if (coupon.length() > 1) {
			games.add(null);
		}
	}

	public ArrayList<Game> getGames() {
		return games;
	}

}
