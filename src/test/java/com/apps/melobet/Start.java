package com.apps.melobet;

import org.junit.Test;

/**
 * The app's start (see README): MainActivity against the stub coupon server on the data file
 * given by -Dcoupons, printing what the screen shows; with -Duser and -Dpass it then signs up
 * and logs in through the login screen and prints the coupon list.
 */
public class Start extends AppTest {

    @Test
    public void run() throws Exception {
        start();
        idleUntil(() -> true);
        print();
        String user = System.getProperty("user");
        if (user != null) {
            login(user, System.getProperty("pass", user), 0);
            print();
        }
    }

    private void print() {
        System.out.println("---- " + activity.getTitle());
        for (String text : screen()) {
            System.out.println(text);
        }
    }
}
