/*
 * Login screen whose three buttons share one click handler: the clicked button's id decides,
 * inside a background task, whether to sign up, request a password mail or log in. Only a login
 * answer that parses as JSON counts as success; the task then fetches the user's purchased coupon
 * ids, stores user id, credits and a comma-joined purchased list in the preferences, and replaces
 * itself with the coupon list. In every other case the returned text, or the mail-sent string for
 * a password request, goes into the message view and the screen stays.
 */
package com.apps.melobet.login;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.apps.melobet.R;
import com.apps.melobet.ServerConnection;
import com.apps.melobet.coupon.headers.CouponsFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener {
    /**
     * Bound in onCreateView; onClick reads them, so clicks rely on the view having been created.
     */
    private EditText username, mail, password;
    private TextView message;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        username = view.findViewById(R.id.username);
        mail = view.findViewById(R.id.mail);
        password = view.findViewById(R.id.password);
        message = view.findViewById(R.id.message);
        view.findViewById(R.id.login).setOnClickListener(this);
        view.findViewById(R.id.signup).setOnClickListener(this);
        view.findViewById(R.id.forgot_password).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // All three fields are always passed in the order username, mail, password; doInBackground
        // picks the ones each action needs by index.
        new ServerTask(v.getId()).execute(username.getText().toString(),
                mail.getText().toString(), password.getText().toString());
    }

    private class ServerTask extends AsyncTask<String, Void, String> {
        /**
         * The id of the button that was clicked.
         */
        private final int button;
        /**
         * Set by doInBackground and read by onPostExecute; it stays null for sign-up, password
         * requests and failed logins, which is how onPostExecute tells success from the rest.
         */
        private JSONObject user;
        private Integer[] purchased;

        ServerTask(int button) {
            this.button = button;
        }

        @Override
        protected String doInBackground(String... fields) {
            if (button == R.id.signup) {
                // All three fields are sent; the answer text is returned and, with user left null,
                // ends up in the message view.
                return ServerConnection.signup(fields);
            }
            if (button == R.id.forgot_password) {
                // Only the mail field is sent. The null result makes onPostExecute show the
                // mail-sent string whatever the address was.
                ServerConnection.forgotPassword(fields[1]);
                return null;
            }
            // Any other button id means login, which sends username and password only.
            String result = ServerConnection.login(new String[]{fields[0], fields[2]});
            try {
                // A refusal that is plain text, or JSON without "userId", throws here, so user
                // ends null and the answer is shown as a message.
                user = new JSONObject(result);
                purchased = ServerConnection.purchasedCoupons(user.getInt("userId"));
            } catch (JSONException e) {
                user = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (user == null) {
                // A null result comes from the password branch, which returns no server text.
                message.setText(result != null ? result : getString(R.string.mail_sent));
                return;
            }
            // Purchased ids are joined with commas, e.g. [2, 4] gives "2,4" and an empty array
            // gives "".
            getActivity().getSharedPreferences(getString(R.string.preferences), Context.MODE_PRIVATE)
                    .edit()
                    .putInt("userId", user.optInt("userId"))
                    .putString("ticket", user.optString("ticket"))
                    .putString("purchasedCoupons", TextUtils.join(",", purchased))
                    .apply();
            // Replace rather than add, so the login screen is removed from the container.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, CouponsFragment.newInstance())
                    .commit();
        }
    }
}
