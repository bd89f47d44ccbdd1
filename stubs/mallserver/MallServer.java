/*
 * Stand-in for the mall's HTTP server behind HandlerCode.BaseUrl, and for the bank-card lookup
 * behind HandlerCode.getBankCardInfo, neither of which can be had. A small working replacement:
 * the JDK's HTTP server on 127.0.0.1, the rules in Mall, its data seeded at start from
 * stubs/mallserver/seed.json (or the file named by -Dmallserver.seed or the second argument).
 *
 * Served: BaseUrl = getBaseUrl() (every HandlerCode URL below it, form POSTs, the rate as GET),
 * getImage and the bank images (BaseUrl + "/images/<bank name>.png"), the card lookup at
 * getCardInfoUrl(), and the H5 store at getH5Url() + "/netshop/store.html" (BaseH5Url).
 * Tests: MallServer s = MallServer.start(0); ... s.stop();
 */
package mallserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallServer {
    /** The path of BaseUrl, as in the code's default address. */
    public static final String CONTEXT = "/juyuan-client";
    /** The path of the card lookup (HandlerCode.getBankCardInfo). */
    public static final String CARD_INFO = "/cardinfo/validateAndCacheCardInfo.json";
    /** The H5 store page, below BaseH5Url. */
    public static final String STORE_PAGE = "/netshop/store.html";

    private static final String STORE_HTML = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<title>网店首页</title></head><body><h3>网店首页</h3><p id=\"uid\"></p><img id=\"img\" width=\"80\">"
            + "<p><button onclick=\"obj.takeImage('')\">上传图片</button>"
            + " <button onclick=\"obj.jumpThirdMap(JSON.stringify({latitude:'39.9139',longitude:'116.4053'}))\">导航到店</button>"
            + " <button onclick=\"obj.getLocation('')\">定位</button>"
            + " <a href=\"tel:4000000000\">联系客服</a></p>"
            + "<script>function funJsUid(o){document.getElementById('uid').textContent='ID:'+o.uid}"
            + "function funJsok(o){document.getElementById('img').src=o.img}"
            + "function funJsLocation(o){document.getElementById('uid').textContent+=' '+o.lat+','+o.lon}"
            + "obj.getUserId('')</script></body></html>";

    private final HttpServer http;
    private final Mall mall;

    private MallServer(HttpServer http, Mall mall) {
        this.http = http;
        this.mall = mall;
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static MallServer start(int port) throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get(
                System.getProperty("mallserver.seed", "stubs/mallserver/seed.json"))), StandardCharsets.UTF_8);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        MallServer server = new MallServer(http, new Mall(seed));
        server.mall.base = server.getBaseUrl();
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** For HandlerCode.BaseUrl. */
    public String getBaseUrl() {
        return getH5Url() + CONTEXT;
    }

    /** For HandlerCode.BaseH5Url. */
    public String getH5Url() {
        return "http://127.0.0.1:" + getPort();
    }

    /** For HandlerCode.getBankCardInfo. */
    public String getCardInfoUrl() {
        return getH5Url() + CARD_INFO;
    }

    /** The SMS code last sent to a phone, as its owner would read it. */
    public String smsCode(String tel) {
        synchronized (mall) {
            return mall.codes.get(tel);
        }
    }

    /** The crash reports received. */
    public List<Map<String, String>> crashReports() {
        synchronized (mall) {
            return new ArrayList<>(mall.crashes);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), form);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        byte[] body = null;
        String type = "application/json;charset=utf-8";
        synchronized (mall) {
            if (path.equals(CARD_INFO)) {
                body = json(mall.cardInfo(form.getOrDefault("cardNo", "")));
            } else if (path.equals(STORE_PAGE)) {
                body = STORE_HTML.getBytes(StandardCharsets.UTF_8);
                type = "text/html;charset=utf-8";
            } else if (path.startsWith(CONTEXT + "/images/")) {
                body = mall.bankImages.get(path.substring(CONTEXT.length() + 8));
                type = "image/png";
            } else if (path.equals(CONTEXT + "/systemController/getImage")
                    || path.equals(CONTEXT + "/systemController/downLoadFile")) {
                body = mall.images.get(form.getOrDefault(path.endsWith("getImage") ? "imgName" : "fileName", ""));
                type = body != null && body.length > 0 && body[0] == (byte) 0xFF ? "image/jpeg" : "image/png";
            } else if (path.startsWith(CONTEXT + "/")) {
                Mall.Endpoint endpoint = mall.endpoints.get(path.substring(CONTEXT.length()));
                if (endpoint != null) {
                    body = json(mall.answer(endpoint, form));
                }
            }
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] json(Object o) {
        return Mall.GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (!key.isEmpty()) {
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Runs the server: optional port (default 8081), optional seed file. */
    public static void main(String[] args) throws IOException {
        if (args.length > 1) {
            System.setProperty("mallserver.seed", args[1]);
        }
        MallServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("mall server: BaseUrl " + server.getBaseUrl() + ", BaseH5Url " + server.getH5Url()
                + ", getBankCardInfo " + server.getCardInfoUrl());
    }
}
