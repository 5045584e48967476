/*
 * Stand-in for the ad SDK's servers (banner/intercut/wall.adservice.example and ads.example), which are an
 * ad service and not rebuilt. It answers the requests of com.ko.game.tools and com.renriria.wallboard in the
 * shapes they read, serves each ad's picture and a tiny "apk", keeps one points balance and counts every stat
 * it gets. The code keeps its URLs; callers reach this server as an HTTP proxy
 * (http.proxyHost=localhost, http.proxyPort=port()), which the ad tests set and clear themselves.
 */
package stub.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public final class AdServer {
    private final HttpServer server;
    private final List<String[]> ads = new ArrayList<>(); // id, click_event, app_name, package_name, target_url, points
    private final List<String> requests = new ArrayList<>();
    private final Set<String> awarded = new HashSet<>();
    private int balance;
    private int next;

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** An ad in the inventory; click_event 1 opens targetUrl, 2 downloads it (null: this server's apk). */
    public synchronized void addAd(int id, int clickEvent, String appName, String packageName, String targetUrl, int points) {
        ads.add(new String[] {"" + id, "" + clickEvent, appName, packageName, targetUrl == null ? apkUrl(id) : targetUrl, "" + points});
    }

    public String apkUrl(int id) {
        return "http://localhost:" + port() + "/apk/" + id + ".apk";
    }

    /** How many requests came in whose path ends with the given suffix, e.g. "intercut/stat/downloaded". */
    public synchronized int count(String pathSuffix) {
        int count = 0;
        for (String path : requests) {
            if (path.endsWith(pathSuffix)) {
                count++;
            }
        }
        return count;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        requests.add(path);
        String json = null;
        byte[] body;
        if (path.endsWith("/ad/gets")) {
            StringBuilder addata = new StringBuilder();
            StringBuilder queue = new StringBuilder();
            for (String[] ad : ads) {
                addata.append(addata.length() == 0 ? "" : ",").append('"').append(ad[0]).append("\":").append(adJson(ad));
                queue.append(queue.length() == 0 ? "" : ",").append(ad[0]);
            }
            json = ads.isEmpty() ? error("no ad") : "{\"state\":\"success\",\"data\":{\"addata\":{" + addata + "},\"adqueue\":[" + queue + "]}}";
        } else if (path.endsWith("/ad/get")) {
            json = ads.isEmpty() ? error("no ad") : "{\"state\":\"success\",\"data\":" + adJson(ads.get(next++ % ads.size())) + "}";
        } else if (path.endsWith("/point/get")) {
            json = points(0);
        } else if (path.endsWith("/point/award")) {
            int point = Integer.parseInt(query.get("point"));
            json = balance + point < 0 ? error("not enough points") : points(point);
        } else if (path.contains("/stat/")) {
            int point = 0;
            for (String[] ad : ads) {
                if (path.contains("wallboard/stat/") && !path.endsWith("downloaded") && ad[0].equals(query.get("ad_id")) && awarded.add(path + ad[0])) {
                    point = Integer.parseInt(ad[5]);
                }
            }
            balance += point;
            json = "{\"state\":\"success\",\"data\":{\"return_point\":\"" + (point > 0) + "\",\"point\":" + point
                    + ",\"balance_point\":" + balance + ",\"verifycode\":\"" + requests.size() + "\"}}";
        }
        if (json != null) {
            body = json.getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/apk/")) {
            body = new byte[4096];
        } else if (path.startsWith("/picture/")) {
            BufferedImage image = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(Color.ORANGE);
            graphics.fillRect(0, 0, 320, 50);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            body = png.toByteArray();
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String adJson(String[] ad) {
        return "{\"ad_id\":" + ad[0] + ",\"click_event\":" + ad[1] + ",\"app_name\":\"" + ad[2] + "\",\"package_name\":\"" + ad[3]
                + "\",\"target_url\":\"" + ad[4] + "\",\"track_id\":\"t" + ad[0] + "\",\"picture_url\":\"http://localhost:" + port()
                + "/picture/" + ad[0] + ".png\"}";
    }

    private String points(int point) {
        balance += point;
        return "{\"state\":\"success\",\"data\":{\"point\":" + balance + "}}";
    }

    private static String error(String message) {
        return "{\"state\":\"error\",\"msg\":\"" + message + "\"}";
    }
}
