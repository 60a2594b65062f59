/*
 * Shows one coupon as a vertical list of game cards followed by a totals card. newInstance puts
 * the coupon id in the arguments, and onCreate reads it and starts DownloadCoupon, whose
 * background step calls ServerConnection.downloadCoupon. onPostExecute then wraps the JSON in a
 * Coupon and installs a CouponAdapter on the RecyclerView that onCreateView set up. The adapter
 * binds each Game to a row and renders the null entry that Coupon appends as the match count and
 * the product of all rates.
 */
package com.apps.melobet.coupon;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.melobet.R;
import com.apps.melobet.ServerConnection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponFragment extends Fragment {


    /**
     * The coupon id travels in the arguments under this key; newInstance sets it and onCreate
     * reads it.
     */
    private static final String ID_TAG = "url";
    private static final String TAG = "Coupon";
    /**
     * Stays 0 when the fragment has no arguments, so the download then asks for coupon 0.
     */
    private int couponId;

    private Coupon coupon;
    private RecyclerView recyclerView;


    public static CouponFragment newInstance(int couponId) {
        CouponFragment fragment = new CouponFragment();
        Bundle args = new Bundle();
        args.putInt(ID_TAG, couponId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            couponId = getArguments().getInt(ID_TAG);
        }

        // The download starts before onCreateView, so onPostExecute depends on recyclerView having
        // been assigned there by the time the result arrives.
        new DownloadCoupon().execute();
    }

    /**
     * Fetches the coupon off the main thread in doInBackground, then builds the list on the main
     * thread in onPostExecute.
     */
    private class DownloadCoupon extends AsyncTask<Void, Void, JSONArray> {


        @Override
        protected JSONArray doInBackground(Void... voids) {
            return ServerConnection.downloadCoupon(couponId);
        }

        @Override
        protected void onPostExecute(JSONArray result) {

            // download or parsing failed
            if (result == null) {
                return;
            }

            coupon = new Coupon(result);

            CouponAdapter adapter = new CouponAdapter(coupon);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);

            for (int i = 0; i < result.length(); i++) {
                try {
                    Log.d(TAG, result.getJSONObject(i).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {
        /**
         * Holds the games followed, when there are two or more, by a null entry that is drawn as
         * the totals row.
         */
        private ArrayList<Game> coupon;


        public class ViewHolder extends RecyclerView.ViewHolder {
            public View line;
            public CardView card_view;
            public TextView home, away, ms, iy, dateAndTime, league, code, bet, rate;
            public ImageView success;
            public TextView tempRate, tempBet;


            public ViewHolder(View view) {
                super(view);
                card_view = view.findViewById(R.id.card_view);
                home = view.findViewById(R.id.home);
                away = view.findViewById(R.id.away);
                ms = view.findViewById(R.id.ms);
                iy = view.findViewById(R.id.iy);
                dateAndTime = view.findViewById(R.id.date_time);
                league = view.findViewById(R.id.league);
                code = view.findViewById(R.id.code);
                bet = view.findViewById(R.id.rate);
                rate = view.findViewById(R.id.bet);
                success = view.findViewById(R.id.success);
                tempRate = view.findViewById(R.id.tempRate);
                tempBet = view.findViewById(R.id.tempBet);

            }

        }

        public CouponAdapter(Coupon defaultCoupon) {
            coupon = defaultCoupon.getGames();
        }

        @Override
        public CouponAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.coupon_layout, parent, false);

            return new ViewHolder(v);
        }

        /**
         * Draws a game row or, for the null entry, the totals row. Because rows are recycled, each
         * branch sets the label texts it needs instead of relying on the layout defaults.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            if (coupon.get(position) != null) {
                String teams;
                String result;
                int success;


                teams = coupon.get(position).teams;
                result = coupon.get(position).result;
                success = coupon.get(position).success;

                // a reused row may come from a result-less game or the total row
                holder.away.setVisibility(View.VISIBLE);
                holder.ms.setVisibility(View.VISIBLE);
                holder.iy.setVisibility(View.VISIBLE);
                holder.success.setVisibility(View.VISIBLE);
                holder.dateAndTime.setVisibility(View.VISIBLE);
                holder.league.setVisibility(View.VISIBLE);
                holder.code.setVisibility(View.VISIBLE);
                holder.bet.setVisibility(View.VISIBLE);
                holder.tempBet.setVisibility(View.VISIBLE);
                // The totals row replaces this label, so a game row must restore it.
                holder.tempRate.setText("Oran : ");
                // A missing result arrives as the text null, because Game keeps whatever getString
                // returned.
                if (!coupon.get(position).result.equals("null")) {
                    // Splits on a hyphen, so Home-Away gives Home and Away; "-".trim() is still
                    // "-".
                    holder.home.setText(teams.split("-".trim())[0]);
                    holder.away.setText(teams.split("-".trim())[1]);

                    // For a result like 1/2, the part after the slash goes to ms. With no slash
                    // the index throws, the exception is swallowed, and ms keeps whatever text the
                    // recycled row held.
                    try {
                        holder.ms.setText(result.split("/".trim())[1]);
                    } catch (Exception e) {
                    }

                    // The part before the slash goes to iy, or the whole result when there is no
                    // slash.
                    holder.iy.setText(result.split("/".trim())[0]);

                    // Only 1 counts as a win, and any other value shows the cross.
                    if (success == 1) {
                        holder.success.setImageResource(R.drawable.tick);
                    } else {
                        holder.success.setImageResource(R.drawable.cross);
                    }
                } else {   //sonucu olmayan maçların home-away textviewlarini görünmez yapıyor
                    holder.away.setVisibility(View.GONE);
                    holder.ms.setVisibility(View.GONE);
                    holder.iy.setVisibility(View.GONE);
                    holder.success.setVisibility(View.GONE);
                    holder.home.setText(coupon.get(position).teams);
                }

                holder.dateAndTime.setText(coupon.get(position).date + " - " + coupon.get(position).time);
                holder.league.setText(coupon.get(position).league);
                holder.code.setText(coupon.get(position).code);
                holder.bet.setText(coupon.get(position).bet);
                holder.rate.setText(coupon.get(position).rate);
            } else {
                /*Oynanmış maç sayısını ve toplam oranı hesaplıyor*/
                holder.home.setText("Toplam " + (coupon.size() - 1) + " maç");
                holder.tempRate.setText("Toplam oran : ");
                holder.away.setVisibility(View.GONE);
                holder.ms.setVisibility(View.GONE);
                holder.iy.setVisibility(View.GONE);
                holder.success.setVisibility(View.GONE);
                holder.dateAndTime.setVisibility(View.GONE);
                holder.league.setVisibility(View.GONE);
                holder.code.setVisibility(View.GONE);
                holder.bet.setVisibility(View.GONE);
                holder.tempBet.setVisibility(View.GONE);
                // The null entry is always last, so coupon.size() - 1 is the game count, and the
                // loop multiplies the rates of every entry before it. Three games at 1.50, 2.00
                // and 1.75 show Toplam 3 maç and 5.25.
                double rate = 1;
                for (int i = 0; i < coupon.size() - 1; i++) {
                    // Double.parseDouble needs a dot as the decimal separator, and a rate that
                    // does not parse throws out of onBindViewHolder.
                    rate = rate * Double.parseDouble(coupon.get(i).rate);
                }

                holder.rate.setText(Double.toString(round(rate, 2)));

            }
        }

        /**
         * Scales by 10 to the power of places, rounds half up to a long, then scales back. With 2
         * places, 5.2549 becomes 525.49, then 525, then 5.25. Negative places are rejected.
         */
        private double round(double value, int places) {
            if (places < 0) throw new IllegalArgumentException();

            long factor = (long) Math.pow(10, places);
            value = value * factor;
            long tmp = Math.round(value);
            return (double) tmp / factor;
        }

        @Override
        public int getItemCount() {
            // Includes the totals row when there is one.
            return coupon.size();

        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

        }
    }


    /**
     * Sets up the vertical list that onPostExecute fills later. Until then the list has no adapter
     * and shows nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_coupon, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);


        return view;
    }
}
