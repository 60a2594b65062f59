/*
 * Sends each request to a PHP endpoint under baseUrl, either as a GET with query parameters or as
 * a form-encoded POST, and turns the reply into a String, boolean, Integer array or JSONArray.
 * Both request helpers return an empty string on a non-200 status or a caught exception, and only
 * sendPostRequest trims its result. Login and coupon replies go through decrypt before use, while
 * other replies are compared or returned as they arrive. No state is shared beyond baseUrl, so the
 * methods can be called in any order.
 */
package com.apps.melobet;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ServerConnection {

    /**
     * Every path is appended directly to this, so it must end with a slash.
     */
    private static final String baseUrl = "http://www.couponserver.example/";

    /**
     * Expects username, mail and password at indexes 0 to 2. These are URL-encoded, while the IPv4
     * address is sent as is and is empty when none is found.
     */
    public static String signup(String[] user) {
        String address = baseUrl + "saveUser.php";
        String data = "username=" + URLEncoder.encode(user[0]) + "&mail=" + URLEncoder.encode(user[1]) +
                "&pass=" + URLEncoder.encode(user[2]) +
                "&ip=" + getIPAddress(true);
        return sendPostRequest(address, data);
    }

    /**
     * Expects username and password at indexes 0 and 1. A failed request yields an empty string,
     * which decrypt returns unchanged.
     */
    public static String login(String[] user) {
        String address = baseUrl + "login.php";
        String data = "username=" + URLEncoder.encode(user[0]) + "&pass=" + URLEncoder.encode(user[1]);
        String result = sendPostRequest(address, data);
        result = decrypt(result);
        return result;
    }

    /**
     * Collects each element's couponId in server order. An element without one leaves a null at
     * its index, because the getInt failure is caught.
     */
    public static Integer[] purchasedCoupons(int userId) {

        String address = baseUrl + "getPurchasedCoupons.php?userId=" + userId;
        String result = sendGetRequest(address);
        JSONArray jsonArray = null;
        // The trailing newline that sendGetRequest adds decodes to a tab (code 9).
        result = decrypt(result);

        try {
            jsonArray = new JSONArray(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Integer[] purchased = new Integer[jsonArray.length()];

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                purchased[i] = jsonArray.getJSONObject(i).getInt("couponId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return purchased;
    }

    public static String purchaseCoupon(int userId, int couponId) {
        String address = baseUrl + "purchaseCoupon.php";
        String parameters = "userId=" + userId + "&couponId=" + couponId;

        Log.d("BuyCoupon", parameters);

        String result = ServerConnection.sendPostRequest(address, parameters);

        Log.d("Coupons", "Coupon purchased with result code : " + result);

        return result;
    }



    /**
     * Returns null when the decoded reply is not a JSON array, as with the empty reply of a failed
     * request.
     */
    public static JSONArray downloadCouponHeaders() {

        String address = baseUrl + "getCouponHeaders.php";
        String result = null;
        JSONArray jsonArray = null;

        try {
            result = sendGetRequest(address);
            jsonArray = new JSONArray(decrypt(result));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    /**
     * Works the same as downloadCouponHeaders, but for one coupon, and logs the raw, still encoded
     * reply first.
     */
    public static JSONArray downloadCoupon(int id) {
        String address = baseUrl + "getCoupon.php?couponId=" + id;
        JSONArray coupon = null;
        String result = null;

        try {
            result = sendGetRequest(address);
            Log.d("Coupon", result);
            coupon = new JSONArray(decrypt(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return coupon;
    }

    /**
     * True only for the exact reply ok.; this comparison works because sendPostRequest trims the
     * trailing newline.
     */
    public static boolean increaseTicket(int userId, int ticket) {

        String address = baseUrl + "ticketBuyed.php";
        String data = "userId=" + userId + "&ticket=" + ticket;

        String response = ServerConnection.sendPostRequest(address, data);
        if (response.equals("ok.")) {
            return true;
        }
        return false;
    }

    public static boolean registerNotification(String instanceID) {

        Log.d("InstanceIDService", "registering");

        String address = baseUrl + "notificationRegister.php";
        String data = "Token=" + instanceID;
        String result = sendPostRequest(address, data);

        Log.d("InstanceIDService", result);

        // Any other reply, including the empty one from a failed request, counts as failure.
        return result.equals("Save ok.");
    }

    /**
     * The reply is discarded, so callers cannot tell whether the request succeeded.
     */
    public static void forgotPassword(String mail) {
        String address = baseUrl + "sendMail.php?mail=" + URLEncoder.encode(mail);
        sendGetRequest(address);
    }

    /**
     * Subtracts one from every char code, so the received characters \ and | become [ and {, the
     * opening of a JSON array of objects.
     */
    private static String decrypt(String text) {
        String result = "";
        for (int i = 0; i < text.length(); i++) {
            result += (char) (text.charAt(i) - 1);
        }
        return result;
    }

    /**
     * Reads a 200 reply as UTF-8 and appends a newline after every line, including the last. Any
     * other status or exception gives an empty string.
     */
    private static String sendGetRequest(String address) {

        HttpURLConnection connection = null;
        BufferedReader input;
        String line;
        StringBuilder builder = new StringBuilder();

        try {
            URL url = new URL(address);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                input = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), "utf-8"));

                while ((line = input.readLine()) != null) {
                    builder.append(line + "\n");
                }
                input.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Writes query as the form body and returns the reply trimmed, so the newline added after the
     * last line is dropped. A non-200 status or an IOException gives an empty string.
     */
    private static String sendPostRequest(String address, String query) {
        StringBuilder builder = new StringBuilder();

        try {
            URL url = new URL(address);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.setRequestProperty("User-Agent", "");
            connection.setRequestProperty("Accept", "text/html");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.connect();

            // The body must be written and the writer closed before getResponseCode, which
            // finishes the exchange and reads the status.
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(query);
            writer.close();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), "utf-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line + "\n");
                }
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String result = builder.toString();
        return result.trim();
    }

    /**
     * Returns the first non-loopback address of the requested family, in the order the system
     * lists interfaces and their addresses. Returns an empty string when none matches or anything
     * throws.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();

                        // IPv6 text always contains a colon and dotted IPv4 text never does.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // For example, fe80::1%wlan0 is returned as FE80::1.
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        } // exceptions are ignored
        return "";
    }

}
