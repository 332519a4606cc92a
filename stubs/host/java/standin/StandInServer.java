/*
 * Stands in for the three servers the app calls, in one process on a loopback port that the JVM's
 * proxy settings point at: the card service (http://bus.example:8900/cardservice/<code>, see
 * CardService), the news pages (http://bus.example:8900/getnewstitle, /android/shownews/<id>, the
 * news images and the advert image on 203.0.113.10:8900) and the carrier identity check
 * (http://apis.haoservice.com/efficient/cellphone). Requests arrive with their absolute URL and
 * are routed by its host and path; anything else is 404.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * A single HttpServer on a random loopback port takes every request through route. route builds a
 * host:port key from the absolute proxy URI, or from the Host header when the URI has no host,
 * using 80 when no port is given. It then dispatches on that key together with the method and
 * path. The card, news and identity routes read the CardService held in the volatile service
 * field: start creates it once, reset replaces it, and smsCode needs one of them to have run
 * first. A RuntimeException inside a handler becomes a 500 carrying the exception text. The
 * exchange is closed afterwards, and the handler threads are daemons.
 */
public class StandInServer {

    private static final String SERVICE_HOST = "bus.example:8900";
    private static final String IMAGE_HOST = "203.0.113.10:8900";
    private static final String IDENTITY_HOST = "apis.haoservice.com:80";
    private static final String ADVERT_IMAGE = "/resources/images/card/cardadvertback.png";

    private static HttpServer server;
    private static volatile CardService service;

    /** Starts the server once, points the JVM's http proxy at it on every call, returns its port. */
    public static synchronized int start() {
        if (server == null) {
            try {
                service = new CardService();
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        try {
                            route(exchange);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            send(exchange, 500, "text/plain", String.valueOf(e));
                        } finally {
                            exchange.close();
                        }
                    }
                });
                server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "stand-in-server");
                        t.setDaemon(true);
                        return t;
                    }
                }));
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        String port = String.valueOf(server.getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        return server.getAddress().getPort();
    }

    /** Throws away every change and reloads the state from /standin/data.json. */
    public static synchronized void reset() {
        service = new CardService();
    }

    /** The last SMS code the stand-in sent to that phone and not used yet, or null. */
    public static String smsCode(String phone) {
        return service.lastCode(phone);
    }

    private static void route(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        int port = uri.getPort();
        if (host == null) { // not a proxy request: take the Host header
            String h = ex.getRequestHeaders().getFirst("Host");
            h = h == null ? "" : h;
            int colon = h.lastIndexOf(':');
            host = colon < 0 ? h : h.substring(0, colon);
            port = colon < 0 ? -1 : Integer.parseInt(h.substring(colon + 1));
        }
        String where = host.toLowerCase() + ":" + (port < 0 ? 80 : port);
        String path = uri.getPath() == null ? "" : uri.getPath();
        String method = ex.getRequestMethod();

        if (SERVICE_HOST.equals(where) && "POST".equals(method) && path.startsWith("/cardservice/")) {
            JSONObject answer = null;
            try {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
                JSONObject params = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
                answer = service.handle(Integer.parseInt(path.substring("/cardservice/".length())),
                        params == null ? new JSONObject() : params);
            } catch (NumberFormatException e) {
                answer = null;
            } catch (com.alibaba.fastjson.JSONException e) {
                answer = CardService.fail(CardService.BAD_PARAM, "请求格式错误");
            }
            if (answer == null) send(ex, 404, "text/plain", "no such function");
            else send(ex, 200, "application/json;charset=UTF-8", answer.toJSONString());
        } else if (SERVICE_HOST.equals(where) && "POST".equals(method) && "/getnewstitle".equals(path)) {
            String type = form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).get("newsType");
            JSONArray list = new JSONArray();
            for (Object o : service.db.getJSONArray("news")) {
                JSONObject n = (JSONObject) o;
                if (!n.getString("type").equals(type)) continue;
                JSONObject row = new JSONObject(true);
                for (String k : new String[]{"id", "img", "title", "time", "name"}) row.put(k, n.getString(k));
                list.add(row);
            }
            send(ex, 200, "application/json;charset=UTF-8", list.toJSONString());
        } else if (SERVICE_HOST.equals(where) && "GET".equals(method) && path.startsWith("/android/shownews/")) {
            JSONObject n = news("id", path.substring("/android/shownews/".length()));
            if (n == null) send(ex, 404, "text/plain", "no such news");
            else send(ex, 200, "text/html;charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + html(n.getString("title")) + "</title></head><body><h1>" + html(n.getString("title"))
                    + "</h1><p>" + html(n.getString("time")) + " " + html(n.getString("name")) + "</p><img src=\""
                    + html(n.getString("img")) + "\"/><p>" + html(n.getString("body")) + "</p></body></html>");
        } else if ((SERVICE_HOST.equals(where) || IMAGE_HOST.equals(where)) && "GET".equals(method)
                && (ADVERT_IMAGE.equals(path) || news("img", path) != null)) {
            sendBytes(ex, 200, "image/png", png(path));
        } else if (IDENTITY_HOST.equals(where) && "GET".equals(method) && "/efficient/cellphone".equals(path)) {
            send(ex, 200, "application/json;charset=UTF-8", identity(form(uri.getRawQuery())).toJSONString());
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    private static JSONObject news(String key, String value) {
        for (Object o : service.db.getJSONArray("news")) {
            if (((JSONObject) o).getString(key).equals(value)) return (JSONObject) o;
        }
        return null;
    }

    /** The carrier register's answer: 1 same mobile, name and ID; -1 mobile with another person; 0 unknown mobile. */
    private static JSONObject identity(Map<String, String> q) {
        JSONObject a = new JSONObject(true);
        for (String k : new String[]{"idCard", "mobile", "realName", "key"}) {
            if (q.get(k) == null || q.get(k).trim().isEmpty()) {
                a.put("error_code", 10001);
                a.put("reason", "缺少参数: " + k);
                return a;
            }
        }
        String verdict = "0";
        for (Object o : service.db.getJSONArray("carriers")) {
            JSONObject c = (JSONObject) o;
            if (!c.getString("mobile").equals(q.get("mobile").trim())) continue;
            verdict = c.getString("name").equals(q.get("realName").trim())
                    && c.getString("id").equalsIgnoreCase(q.get("idCard").trim()) ? "1" : "-1";
        }
        JSONObject result = new JSONObject();
        result.put("VerificationResult", verdict);
        a.put("error_code", 0);
        a.put("reason", "1".equals(verdict) ? "验证一致" : "-1".equals(verdict) ? "验证不一致" : "运营商无记录");
        a.put("result", result);
        return a;
    }

    /** A small solid-colour PNG (RGB, 8 bit), its colour taken from the path. */
    private static byte[] png(String path) throws IOException {
        int w = 160, h = 80, rgb = path.hashCode() & 0xffffff | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < h; y++) {
            z.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                z.write(rgb >> 16);
                z.write(rgb >> 8);
                z.write(rgb);
            }
        }
        z.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(header);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0}); // 8 bit, RGB, deflate, no filter method, no interlace
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (text == null) return map;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        sendBytes(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
