/*
 * Offers the credit packs from a resource array as a list dialog. Picking one asks Billing to
 * charge for it; only when that returns true does a background task report the pack to the server,
 * and only when the server accepts is the pack added to the locally stored credit string, followed
 * by a toast. A refused payment shows a toast and contacts no server.
 */
package com.apps.melobet.market;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.apps.melobet.R;
import com.apps.melobet.ServerConnection;

import billing.Billing;

public class MarketDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so the click listener can read it; the list index "which" matches an index here
        // because items is built in the same order.
        final int[] packs = getResources().getIntArray(R.array.credit_packs);
        String[] items = new String[packs.length];
        for (int i = 0; i < packs.length; i++) {
            // Each entry is the credits string formatted with the pack's size, e.g. 10 gives the
            // "10 Kredi" row seen in MarketTest.
            items[i] = getString(R.string.credits, packs[i]);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.buy_credits)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The application context, not the activity, is handed to the task, which
                        // can finish after this dialog is gone.
                        Context context = getActivity().getApplicationContext();
                        if (Billing.pay(packs[which])) {
                            new IncreaseTicket(context, packs[which]).execute();
                        } else {
                            Toast.makeText(context, R.string.not_paid, Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .create();
    }

    /**
     * Static, so the task keeps no reference to the fragment and works only from the context and
     * values it is given.
     */
    private static class IncreaseTicket extends AsyncTask<Void, Void, Boolean> {
        private final Context context;
        private final int pack;
        private final SharedPreferences preferences;

        IncreaseTicket(Context context, int pack) {
            this.context = context;
            this.pack = pack;
            preferences = context.getSharedPreferences(
                    context.getString(R.string.preferences), Context.MODE_PRIVATE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // With no stored user the id sent is -1.
            return ServerConnection.increaseTicket(preferences.getInt("userId", -1), pack);
        }

        @Override
        protected void onPostExecute(Boolean added) {
            // On false nothing local changes; on true "0" plus a pack of 10 stores "10".
            if (added) {
                int ticket = Integer.parseInt(preferences.getString("ticket", "0")) + pack;
                preferences.edit().putString("ticket", Integer.toString(ticket)).apply();
                Toast.makeText(context, context.getString(R.string.credits_added, pack),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
