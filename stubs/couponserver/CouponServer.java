/*
 * Stand-in for the coupon server, which can't be had here: a small HTTP server on 127.0.0.1
 * (a free port) with the endpoints that ServerConnection calls. Users, credits, purchases,
 * notification tokens and sent mails live in memory; coupons come from a JSON data file
 * (stubs/coupons.json). Encoded answers shift each character up by one, as the app's
 * ServerConnection.decrypt reads them. ServerConnection reaches it through the JVM's
 * http.proxyHost/http.proxyPort settings.
 */
package couponserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponServer {

    public static class User {
        public final int id;
        public final String name, mail, pass;
        public int ticket;
        public final List<Integer> coupons = new ArrayList<>();

        User(int id, String name, String mail, String pass) {
            this.id = id;
            this.name = name;
            this.mail = mail;
            this.pass = pass;
        }
    }

    public final List<String> tokens = new ArrayList<>();
    public final List<String> sentMails = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final JSONArray coupons;
    private final HttpServer server;

    public CouponServer(String couponsFile) throws IOException, JSONException {
        coupons = new JSONArray(new String(Files.readAllBytes(Paths.get(couponsFile)),
                StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized User user(String name) {
        for (User user : users) {
            if (user.name.equals(name)) return user;
        }
        return null;
    }

    private User user(int id) {
        return id > 0 && id <= users.size() ? users.get(id - 1) : null;
    }

    private JSONObject coupon(int id) throws JSONException {
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getInt("couponId") == id) return coupons.getJSONObject(i);
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> in = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : (query + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                in.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String answer;
        try {
            synchronized (this) {
                answer = answer(exchange.getRequestURI().getPath(), in);
            }
        } catch (JSONException | RuntimeException e) {
            answer = null;
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length > 0 ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> in) throws JSONException {
        switch (path) {
            case "/saveUser.php": {
                if (user(in.get("username")) != null) return "Bu kullanıcı adı alınmış.";
                users.add(new User(users.size() + 1, in.get("username"), in.get("mail"), in.get("pass")));
                return "Kayıt başarılı.";
            }
            case "/login.php": {
                User user = user(in.get("username"));
                if (user == null || !user.pass.equals(in.get("pass"))) {
                    return encode("Kullanıcı adı veya şifre yanlış.");
                }
                return encode(new JSONObject().put("userId", user.id).put("username", user.name)
                        .put("mail", user.mail).put("ticket", user.ticket).toString());
            }
            case "/getPurchasedCoupons.php": {
                JSONArray purchased = new JSONArray();
                User user = user(Integer.parseInt(in.get("userId")));
                for (int id : user == null ? new ArrayList<Integer>() : user.coupons) {
                    purchased.put(new JSONObject().put("couponId", id));
                }
                return encode(purchased.toString());
            }
            case "/purchaseCoupon.php": {
                User user = user(Integer.parseInt(in.get("userId")));
                int couponId = Integer.parseInt(in.get("couponId"));
                JSONObject coupon = coupon(couponId);
                if (user == null || coupon == null) return "Kupon bulunamadı.";
                if (user.coupons.contains(couponId)) return "Bu kupon zaten alınmış.";
                if (user.ticket < coupon.getInt("ticket")) return "Yetersiz kredi.";
                user.ticket -= coupon.getInt("ticket");
                user.coupons.add(couponId);
                return "ok.";
            }
            case "/getCouponHeaders.php": {
                JSONArray headers = new JSONArray();
                for (int i = 0; i < coupons.length(); i++) {
                    JSONObject header = new JSONObject(coupons.getJSONObject(i).toString());
                    header.put("game", ((JSONArray) header.remove("games")).length());
                    headers.put(header);
                }
                return encode(headers.toString());
            }
            case "/getCoupon.php": {
                JSONObject coupon = coupon(Integer.parseInt(in.get("couponId")));
                return encode(coupon == null ? "[]" : coupon.getJSONArray("games").toString());
            }
            case "/ticketBuyed.php": {
                User user = user(Integer.parseInt(in.get("userId")));
                if (user == null) return "Kullanıcı bulunamadı.";
                user.ticket += Integer.parseInt(in.get("ticket"));
                return "ok.";
            }
            case "/notificationRegister.php":
                tokens.add(in.get("Token"));
                return "Save ok.";
            case "/sendMail.php":
                for (User user : users) {
                    if (user.mail.equals(in.get("mail"))) sentMails.add(user.mail);
                }
                return "ok.";
            default:
                return null;
        }
    }

    private static String encode(String text) {
        StringBuilder encoded = new StringBuilder();
        for (char c : text.toCharArray()) {
            encoded.append((char) (c + 1));
        }
        return encoded.toString();
    }
}
