/*
 * A confirmation dialog for buying one coupon. It receives the coupon id and price as arguments
 * and reads the user's credit balance from shared preferences. When the balance covers the price,
 * it offers a buy button. Otherwise it offers to open the market dialog instead. Results go to the
 * host activity through OnCouponBuyedListener, which is bound in onAttach and cleared in onDetach;
 * a call with (-1, -1) means no purchase.
 */
package com.apps.melobet.coupon.headers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.apps.melobet.R;
import com.apps.melobet.market.MarketDialog;

public class BuyCouponDialog extends DialogFragment {
    private static final String COUPON_TAG = "couponId";
    private static final String PRICE_TAG = "couponPrice";
    /**
     * Host activity cast in onAttach; stays null after onDetach, so every callback checks it
     * first.
     */
    private OnCouponBuyedListener mListener;
    private int couponId;
    private int userId;
    private int couponPrice;
    private SharedPreferences preferences;

    private static final String TAG = "BuyCoupon";

    public BuyCouponDialog() {}

    /**
     * The values go into the arguments bundle rather than fields, so onCreate can read them back
     * whenever the fragment is created from those arguments.
     */
    public static BuyCouponDialog newInstance(int couponId, int couponPrice) {
        Bundle bundle = new Bundle();
        bundle.putInt(COUPON_TAG, couponId);
        bundle.putInt(PRICE_TAG, couponPrice);
        BuyCouponDialog fragment = new BuyCouponDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep 0, and a price of 0 passes the balance check for any
        // non-negative balance.
        if (getArguments() != null) {
            couponPrice = getArguments().getInt(PRICE_TAG);
            couponId = getArguments().getInt(COUPON_TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Satın al")
                .setNegativeButton("İptal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reports "no purchase" before closing; onDismiss below then reports (-1,
                        // -1) again as the dialog goes away.
                        if (mListener != null )
                            mListener.couponBuyed(-1, -1);
                        dismiss();
                    }
                });
        // The balance is stored as a string under "ticket", so it must be parsed; a missing key
        // counts as 0 and a non-numeric value makes parseInt throw.
        preferences = getActivity().getSharedPreferences(getString(R.string.preferences), Context.MODE_PRIVATE);
        int userTicket = Integer.parseInt(preferences.getString("ticket", "0"));
        // Equal amounts allow the purchase: with a balance of 30, a price of 30 shows the confirm
        // message, while a price of 31 falls to the "buy credit" branch.
        if (userTicket >= couponPrice) {
            builder.setMessage(couponPrice + " Krediye bu kuponu almak istediğinize emin misiniz?");
            builder.setPositiveButton("Satın al", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null)
                        mListener.couponBuyed(couponId, couponPrice);
                }
            });
        } else {
            builder.setMessage("Bu kuponu almak için yeterli krediniz bulunmuyor.");
            builder.setPositiveButton("Kredi al", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the market on the activity's fragment manager before dismissing this
                    // dialog, so the market stays up after this one closes.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    MarketDialog market = new MarketDialog();
                    market.show(ft, "market");
                    dismiss();
                }
            });
        }
        return builder.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCouponBuyedListener) {
            mListener = (OnCouponBuyedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismissal reports (-1, -1), whichever button or back action caused it.
        super.onDismiss(dialog);
        if (mListener != null)
            mListener.couponBuyed(-1, -1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnCouponBuyedListener {
        void couponBuyed(int couponId, int couponPrice);
    }

}
