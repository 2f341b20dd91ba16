// Stand-in for the app's own API server (that server can't be had): sign-in, the app's settings,
// the pay parameters of orders, and static pages. Its data lies beside it: users.txt (phone,password),
// orders.txt (orderid,amount,title,phone), settings.json, www/.
// Run from the project folder: java stubs/server/ApiServer.java [port]   (8080 by default, localhost only)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {
    static final Path DATA = Paths.get("stubs/server");
    static final Map<String, String> tokens = new ConcurrentHashMap<>(); // login_token -> phone

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
        server.start();
        System.out.println("API stand-in on http://localhost:" + port + "/");
    }

    static void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        if (path.equals("/app_login.aspx")) {
            String user = lookup("users.txt", form.get("phone"));
            if (user != null && user.split(",")[1].equals(form.get("pwd"))) {
                String token = newId();
                tokens.put(token, form.get("phone"));
                send(ex, 200, "{\"code\":0,\"login_token\":\"" + token + "\"}");
            } else {
                send(ex, 200, "{\"code\":1,\"tips\":\"手机号或密码错误\"}");
            }
        } else if (path.equals("/app_setting.aspx")) {
            send(ex, 200, Files.readString(DATA.resolve("settings.json")).trim());
        } else if (path.equals("/pay_wx.aspx") || path.equals("/pay_zfb.aspx")) {
            String phone = tokens.get(form.getOrDefault("login_token", ""));
            String order = lookup("orders.txt", form.get("orderid"));
            if (phone == null || !phone.equals(form.get("userid"))) {
                send(ex, 200, "{\"code\":1,\"tips\":\"登录已失效\"}");
            } else if (order == null) {
                send(ex, 200, "{\"code\":1,\"tips\":\"订单不存在\"}");
            } else {
                String[] f = order.split(",");
                send(ex, 200, path.equals("/pay_wx.aspx") ? wxPay(f[0]) : String.format(
                        "{\"OrderID\":\"%s\",\"Pay_Money_zhifu\":\"%s\",\"Pay_Title\":\"%s\",\"PayToPhone\":\"%s\"}", (Object[]) f));
            }
        } else {
            Path file = DATA.resolve("www").resolve(path.substring(1)).normalize();
            boolean found = file.startsWith(DATA.resolve("www")) && Files.isRegularFile(file);
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8");
            send(ex, found ? 200 : 404, found ? Files.readAllBytes(file) : "not found".getBytes());
        }
    }

    // WeChat's app-pay parameters for an order: a new prepayid, a nonce, a timestamp and an MD5 sign over them.
    static String wxPay(String orderId) throws Exception {
        // Unlike WeChat Pay's own v2 app-pay sign, which also covers appid and appends the
        // merchant's API key as &key= before the MD5, this string holds neither, so the sign is
        // built only from these five fields.
        String signed = "noncestr=" + newId() + "&package=Sign=WXPay&partnerid=10000000&prepayid=wx" + orderId + newId()
                + "&timestamp=" + System.currentTimeMillis() / 1000;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
        StringBuilder json = new StringBuilder();
        for (String pair : (signed + "&sign=" + String.format("%032X", new BigInteger(1, md5))).split("&")) {
            String[] kv = pair.split("=", 2);
            json.append(json.length() == 0 ? "{\"" : ",\"").append(kv[0]).append("\":\"").append(kv[1]).append('"');
        }
        return json.append('}').toString();
    }

    // The line of a data file whose first field is key, or null.
    static String lookup(String file, String key) throws IOException {
        for (String line : Files.readAllLines(DATA.resolve(file))) {
            if (key != null && line.startsWith(key + ",")) {
                return line.trim();
            }
        }
        return null;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static void send(HttpExchange ex, int status, String json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, status, json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
