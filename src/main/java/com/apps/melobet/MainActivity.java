/*
 * Hosts the app's single fragment container and, on a fresh start, shows the coupon list when the
 * saved preferences already hold a user id, otherwise the login screen. When the buy-coupon dialog
 * reports a choice through couponBuyed, a background task asks ServerConnection to buy that
 * coupon. On an "ok." answer it lowers the locally stored credits by the coupon's price, appends
 * the id to the comma-separated purchased list and replaces the container with that coupon's
 * detail fragment. Any other answer is shown as a toast and nothing is stored.
 */
package com.apps.melobet;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.apps.melobet.coupon.CouponFragment;
import com.apps.melobet.coupon.headers.BuyCouponDialog;
import com.apps.melobet.coupon.headers.CouponsFragment;
import com.apps.melobet.login.LoginFragment;

public class MainActivity extends AppCompatActivity implements BuyCouponDialog.OnCouponBuyedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a recreation the fragment manager restores the fragment that was already in the
        // container, so adding one again here would stack a second fragment on top of it.
        if (savedInstanceState == null) {
            // Only the presence of the key matters, not its value.
            boolean loggedIn = getSharedPreferences(getString(R.string.preferences), MODE_PRIVATE)
                    .contains("userId");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container,
                            loggedIn ? CouponsFragment.newInstance() : LoginFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void couponBuyed(int couponId, int couponPrice) {
        // An id of -1 starts no purchase and contacts no server.
        if (couponId != -1) {
            new PurchaseCoupon(couponId, couponPrice).execute();
        }
    }

    private class PurchaseCoupon extends AsyncTask<Void, Void, String> {
        private final int couponId;
        private final int couponPrice;
        /**
         * Initialised when the task is constructed on the main thread, from the enclosing
         * activity; both background and post-execute steps read the same instance.
         */
        private final SharedPreferences preferences =
                getSharedPreferences(getString(R.string.preferences), MODE_PRIVATE);

        PurchaseCoupon(int couponId, int couponPrice) {
            this.couponId = couponId;
            this.couponPrice = couponPrice;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // With no stored user the id sent is -1.
            return ServerConnection.purchaseCoupon(preferences.getInt("userId", -1), couponId);
        }

        @Override
        protected void onPostExecute(String result) {
            // Any answer other than the exact text "ok." is treated as an error message and shown
            // as it came, before anything is stored.
            if (!result.equals("ok.")) {
                Toast.makeText(MainActivity.this, result, Toast.LENGTH_LONG).show();
                return;
            }
            // Credits are kept as a decimal string; with "8" stored and a price of 5 this stores
            // "3".
            int ticket = Integer.parseInt(preferences.getString("ticket", "0")) - couponPrice;
            // An empty list becomes just the id, e.g. "" becomes "2", while "2" becomes "2,5", so
            // no leading comma is written.
            String purchased = preferences.getString("purchasedCoupons", "");
            preferences.edit()
                    .putString("ticket", Integer.toString(ticket))
                    .putString("purchasedCoupons",
                            purchased.isEmpty() ? "" + couponId : purchased + "," + couponId)
                    .apply();
            // Replace rather than add, so the coupon list is removed and the detail fragment is
            // the only one in the container.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, CouponFragment.newInstance(couponId))
                    .commit();
        }
    }
}
