/*
 * Login screen behaviour: a successful login stores user id, credits and purchased list and shows
 * the coupons, and a later login picks up purchases made on the server. A wrong password or a
 * taken name leaves the server's message on screen and stores no user. A password request shows
 * the mail-sent message for any address, but the server mails only a known one. The last test
 * registers a notification token.
 */
package com.apps.melobet.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.apps.melobet.AppTest;
import com.apps.melobet.R;
import com.apps.melobet.ServerConnection;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class LoginTest extends AppTest {

    private String message() {
        return ((TextView) activity.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void loginStoresTheUserAndHisCouponsThenShowsTheList() throws Exception {
        start();
        login("mehmet", "sifre", 7);
        // The first user the server creates gets id 1.
        assertEquals(1, preferences().getInt("userId", -1));
        assertEquals("7", preferences().getString("ticket", null));
        // No purchases join to an empty string.
        assertEquals("", preferences().getString("purchasedCoupons", null));

        server.user("mehmet").coupons.addAll(Arrays.asList(2, 4));
        // commit rather than apply, so the preferences are empty before the next start, which then
        // shows the login screen again.
        preferences().edit().clear().commit();
        start();
        type(R.id.username, "mehmet");
        type(R.id.password, "sifre");
        activity.findViewById(R.id.login).performClick();
        // The server's purchases [2, 4] come back joined as "2,4".
        idleUntil(() -> "2,4".equals(preferences().getString("purchasedCoupons", null)));
    }

    @Test
    public void wrongPasswordOrTakenNameKeepsTheLoginScreen() throws Exception {
        start();
        signUp("mehmet", "sifre");
        type(R.id.password, "yanlis");
        activity.findViewById(R.id.login).performClick();
        idleUntil(() -> message().equals("Kullanıcı adı veya şifre yanlış."));
        // The fields still hold the signed-up name, so signing up again is refused.
        activity.findViewById(R.id.signup).performClick();
        idleUntil(() -> message().equals("Bu kullanıcı adı alınmış."));
        assertFalse(preferences().contains("userId"));
    }

    @Test
    public void forgotPasswordSendsAMailToAKnownAddressOnly() throws Exception {
        start();
        signUp("zeynep", "parola");
        type(R.id.mail, "bilinmeyen@example.com");
        activity.findViewById(R.id.forgot_password).performClick();
        // The message appears for an unknown address too, because the password branch returns no
        // server text.
        idleUntil(() -> message().equals("Şifreniz e-posta adresinize gönderildi."));
        type(R.id.mail, "zeynep@example.com");
        activity.findViewById(R.id.forgot_password).performClick();
        idleUntil(() -> !server.sentMails.isEmpty());
        assertEquals(Collections.singletonList("zeynep@example.com"), server.sentMails);
    }

    @Test
    public void notificationTokenIsRegistered() {
        // Called on the test thread, with no activity started.
        assertTrue(ServerConnection.registerNotification("token-1"));
        assertEquals(Collections.singletonList("token-1"), server.tokens);
    }
}
