package example.shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the shop's web service, a phone sign-in and push-registration service that can't
 * be had here: a small HTTP server on 127.0.0.1 that answers the app's form posts by their
 * "keyword" field. The SMS it would send is printed on the console.
 */
public class ShopWebService implements HttpHandler {

    private static ShopWebService running;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> userIds = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Integer> pulls = new HashMap<>();
    private String root;

    /**
     * Starts the service once on a free port and returns its root url.
     */
    public static synchronized String start() throws IOException {
        if (running == null) {
            running = new ShopWebService();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", running);
            server.start();
            running.root = "http://127.0.0.1:" + server.getAddress().getPort() + "/ws";
        }
        return running.root;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        try {
            reply = answer(readForm(exchange.getRequestBody())).toString().getBytes("UTF-8");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private synchronized JSONObject answer(Map<String, String> form) throws JSONException {
        String keyword = String.valueOf(form.get("keyword"));
        String phone = form.get("no_telp");
        String userId = form.get("user_id");
        JSONObject data = new JSONObject();
        switch (keyword) {
            case "register":
                if (phone == null || !phone.matches("\\d+")) {
                    return refuse("Mohon isi nomor telepon Anda yang valid");
                }
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(phone, code);
                System.out.println("SMS to +" + phone + ": kode verifikasi " + code);
                data.put("kode_verifikasi", code);
                break;
            case "verify_whitelabel":
                if (phone == null || !String.valueOf(form.get("kode_verifikasi")).equals(codes.get(phone))) {
                    return refuse("Kode verifikasi salah");
                }
                if (!userIds.containsKey(phone)) {
                    userIds.put(phone, String.valueOf(userIds.size() + 1));
                }
                data.put("user_id", userIds.get(phone));
                data.put("username", "user" + userIds.get(phone));
                break;
            case "send_fcm_token":
                tokens.put(userId, form.get("android_token"));
                break;
            case "pushdata":
                tokens.put(userId, form.get("device_id"));
                break;
            case "delete_fcm_token":
                tokens.remove(userId);
                break;
            case "notif":
                Integer count = pulls.get(userId);
                pulls.put(userId, count == null ? 1 : count + 1);
                data.put("jumlah", pulls.get(userId));
                break;
            default:
                return refuse("Unknown keyword " + keyword);
        }
        return new JSONObject().put("status", 1).put("data", data);
    }

    private static JSONObject refuse(String message) throws JSONException {
        return new JSONObject().put("status", 0).put("message", message);
    }

    private static Map<String, String> readForm(InputStream body) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[2048];
        int read;
        while ((read = body.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : buffer.toString("UTF-8").split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }
}
