/*
 * A screen that lists coupon headers in a RecyclerView and routes taps to the coupon itself or to
 * a purchase dialog. onCreate loads the ids of purchased coupons from shared preferences and
 * starts a background download. When the download finishes, the JSON is turned into CouponHeaders,
 * an adapter is attached, and couponIdList is filled in the same row order. A tap on an unlocked
 * row replaces the fragment container with CouponFragment. A tap on a locked row shows
 * BuyCouponDialog, and the separator row ignores taps.
 */
package com.apps.melobet.coupon.headers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.apps.melobet.coupon.CouponFragment;

import java.util.ArrayList;

import org.json.JSONArray;

public class CouponsFragment extends Fragment {
    private RecyclerView recyclerView;
    private CouponAdapter adapterItems;
    /**
     * Holds one id per adapter position, with -1 for the separator or an unreadable row; it is
     * filled only after the adapter is attached in onPostExecute.
     */
    private int[] couponIdList;
    /**
     * Stays null when no purchase list is stored, and isLocked then treats every coupon as
     * unlocked.
     */
    private int[] purchasedCoupons;

    private static final String TAG = "Coupons";

    public CouponsFragment() { }

    public static CouponsFragment newInstance() {
        return new CouponsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getActivity().getSharedPreferences(
                getString(R.string.preferences), Context.MODE_PRIVATE);
        String couponTokens = prefs.getString("purchasedCoupons", null);
        if (couponTokens != null) {
            // The list is comma-separated, so "12,40" becomes [12, 40]. An entry that fails to
            // parse keeps 0, so "12,x" becomes [12, 0].
            String[] temp = couponTokens.split(",");
            purchasedCoupons = new int[temp.length];
            for (int i = 0; i < temp.length; i++) {
                try {
                    Log.d(TAG, temp[i]);
                    purchasedCoupons[i] = Integer.parseInt(temp[i]);
                } catch (NumberFormatException e) { e.printStackTrace(); }
            }
        }
        // onPostExecute later uses recyclerView, which is only assigned in onCreateView.
        new DownloadHeaders().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView			= inflater.inflate(R.layout.fragment_coupons, container, false);
        recyclerView			= rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager m	= new LinearLayoutManager(getContext());
        m.setOrientation(LinearLayoutManager.VERTICAL);
        m.scrollToPosition(0);
        recyclerView.setLayoutManager(m);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {
        /**
         * The same list object that CouponHeaders built, in the sorted order, with the separator
         * inside it.
         */
        public ArrayList<Header> headers;

        public CouponAdapter(CouponHeaders couponHeaders) {
            headers = couponHeaders.getHeaders();
        }

        @Override
        public CouponAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.coupons_layout, viewGroup, false);
            return new ViewHolder(v);
        }


        @Override
        public void onBindViewHolder(CouponAdapter.ViewHolder holder, int position) {
            Header header = headers.get(position);
            if (header != null) {
                // Separator row: accent background, fixed title, and all coupon details hidden.
                if (header.couponId == -1) {
                    holder.card_view.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    holder.couponName.setText(getString(R.string.old));
                    holder.couponName.setTextColor(Color.parseColor("#ffffff"));
                    holder.date_time.setVisibility(View.GONE);
                    holder.gameCount.setVisibility(View.GONE);
                    holder.ticket.setVisibility(View.GONE);
                    holder.locked.setVisibility(View.GONE);
                    holder.tempTicket.setVisibility(View.GONE);
                    holder.tempGame.setVisibility(View.GONE);
                } else if (header.couponId != -1) {
                    holder.couponName.setTextColor(Color.parseColor("#000000"));
                    holder.date_time.setVisibility(View.VISIBLE);
                    holder.gameCount.setVisibility(View.VISIBLE);
                    holder.ticket.setVisibility(View.VISIBLE);
                    holder.locked.setVisibility(View.VISIBLE);
                    holder.tempTicket.setVisibility(View.VISIBLE);
                    holder.tempGame.setVisibility(View.VISIBLE);
                    if (position % 2 == 0) {
                        holder.card_view.setBackgroundColor(getResources().getColor(R.color.tabActive));
                    } else {
                        holder.card_view.setBackgroundColor(getResources().getColor(R.color.tabActive));
                    }
                    holder.couponName.setText(header.couponName);
                    holder.date_time.setText(header.couponDate + " - " + header.couponTime);
                    holder.gameCount.setText(Integer.toString(header.gameCount));
                    holder.ticket.setText(Integer.toString(header.ticket));
                    // Current coupons show a lock or unlock icon, and past coupons show success or
                    // failure. For example, old 0 with locked "1" and not purchased gives
                    // lockednew; old 1 with success 1 gives tick.
                    if (isLocked(position) && !isOld(position))
                        holder.locked.setImageResource(R.drawable.lockednew);
                    else if (!isLocked(position) && !isOld(position))
                        holder.locked.setImageResource(R.drawable.unlockednew);
                    else if ((isSuccess(position) && isOld(position)))
                        holder.locked.setImageResource(R.drawable.tick);
                    else if ((!isSuccess(position) && isOld(position)))
                        holder.locked.setImageResource(R.drawable.cross);
                }
            }
        }

        /**
         * Locked means the server marked the coupon "1" and its id is not in purchasedCoupons.
         * With purchases [12, 40], a locked coupon with id 40 is open and one with id 41 is
         * locked. Callers skip the id -1 row, whose locked field is null.
         */
        private boolean isLocked(int id) {
            if (headers.get(id) != null) {
                if (purchasedCoupons != null) {
                    boolean isPurchased = false;
                    for (int j = 0; j < purchasedCoupons.length; j++) {
                        if (headers.get(id).couponId == purchasedCoupons[j]) {
                            isPurchased = true;
                        }
                    }
                    if (headers.get(id).locked.equals("1") && !isPurchased)
                        return true;
                }
            }
            return false;
        }

        private boolean isSuccess(int id) {
            return (headers.get(id).success == 1);
        }

        private boolean isOld(int id) {
            return (headers.get(id).old == 1);
        }

        @Override
        public int getItemCount() {
            return headers.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public CardView card_view;
            public TextView couponName;
            public TextView date_time;
            public TextView gameCount;
            public TextView ticket;
            public ImageView locked;
            public TextView tempGame;
            public TextView tempTicket;

            public ViewHolder(View v) {
                super(v);
                card_view               = v.findViewById(R.id.card_view_coupons);
                couponName              = v.findViewById(R.id.coupon_name);
                date_time               = v.findViewById(R.id.date_time);
                gameCount               = v.findViewById(R.id.game_count);
                ticket                  = v.findViewById(R.id.ticket);
                locked                  = v.findViewById(R.id.locked);
                tempGame                = v.findViewById(R.id.tempGame);
                tempTicket              = v.findViewById(R.id.tempTicket);

                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Position from the adapter is used to index couponIdList and headers, which share
                // one order.
                int position = getAdapterPosition();
                Log.d(TAG, "position : " + position);
                // Separator taps (id -1) do nothing.
                if (couponIdList[position] == -1) {
                    return;
                }
                if (!isLocked(position)) {
                    // Opens the coupon in place of this fragment; no back-stack entry is added
                    // here.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, CouponFragment.newInstance(couponIdList[position]))
                            .commit();
                } else {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // The header's ticket value is passed as the price that the dialog checks
                    // against the user's balance.
                    BuyCouponDialog dialog = BuyCouponDialog.newInstance(headers.get(position).couponId, headers.get(position).ticket);
                    dialog.show(fm, "");
                }
            }
        }
    }

    /**
     * Shows a progress dialog, fetches the JSON off the main thread through ServerConnection, then
     * builds the list on the main thread.
     */
    private class DownloadHeaders extends AsyncTask<Void, Void, JSONArray> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            return ServerConnection.downloadCouponHeaders();
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            // download or parsing failed
            if (jsonArray == null) {
                // The list stays without an adapter and couponIdList stays unset.
                progressDialog.dismiss();
                return;
            }
            CouponHeaders couponHeaders = new CouponHeaders(jsonArray);
            adapterItems    = new CouponAdapter(couponHeaders);
            recyclerView.setAdapter(adapterItems);
            recyclerView.setHasFixedSize(true);
            progressDialog.dismiss();
            // Runs after the adapter is set, so rows can be displayed before their ids are
            // recorded.
            getCouponIds(couponHeaders);
        }

        private void getCouponIds(CouponHeaders couponHeaders) {
            ArrayList<Header> headers = couponHeaders.getHeaders();
            couponIdList = new int[headers.size()];
            for (int i = 0; i < couponIdList.length; i++) {
                try {
                    couponIdList[i] = headers.get(i).couponId;
                } catch (Exception e) {
                    // A null entry throws here, and its position gets -1 so taps on it are ignored
                    // like the separator.
                    couponIdList[i] = -1;
                }
            }
        }
    }
}
