/*
 * Stand-in for the app's API server. The app names hosts, not this machine: start() runs two
 * MockWebServers on 127.0.0.1 and points the JVM's proxy settings at them, a plain http proxy for
 * every http host (the API http://api.shopdeals.example, the images http://img.shopdeals.example,
 * the update file http://updates.example) and an https tunnel proxy for WeChat's
 * https://api.weixin.qq.com (certificate from the keystore named by -Dstand-in.keystore). Every
 * answer is worked out from data.json beside this folder and the state of this run (users,
 * sessions, codes, history, feedback, avatars), which lives in memory per start().
 */
package com.brilazo.stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {
    /** The app's sort values, sent as o_id. */
    public static final int SORT_RECOMMEND = 0; // data order
    public static final int SORT_VOLUME = 1;    // volume, highest first
    public static final int SORT_PRICE_ASC = 2; // zk_final_price, lowest first
    public static final int SORT_NEWEST = 3;    // d_insert_time, newest first
    public static final int SORT_COUPON = 4;    // coupon_price, highest first
    public static final int SORT_PRICE_DESC = 5; // zk_final_price, highest first

    static final String API_HOST = "api.shopdeals.example";
    static final String IMG_HOST = "img.shopdeals.example";
    static final String UPDATE_HOST = "updates.example";
    static final String WEIXIN_HOST = "api.weixin.qq.com";

    private static final String[] PROXY_PROPERTIES = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};
    /** Kept so the quieter level set on MockWebServer's logger stays. */
    private static final Logger MOCK_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();
    private final Catalog catalog;
    private final Accounts accounts;
    private final Map<String, byte[]> images = new HashMap<>();

    private ApiServer(JSONObject data) throws JSONException {
        long now = System.currentTimeMillis();
        catalog = new Catalog(data, now);
        accounts = new Accounts(data, now);
    }

    /**
     * Starts both servers on free ports of 127.0.0.1 with fresh state from data.json, and sets
     * http.proxyHost/Port and https.proxyHost/Port to them.
     */
    public static ApiServer start() {
        MOCK_LOG.setLevel(Level.WARNING);
        try {
            ApiServer server = new ApiServer(new JSONObject(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8)));
            InetAddress local = InetAddress.getByName("127.0.0.1");
            server.http.setDispatcher(server.new Router(false));
            server.http.start(local, 0);
            server.https.useHttps(sslContext().getSocketFactory(), true);
            server.https.setProtocolNegotiationEnabled(false);
            server.https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
            server.https.setDispatcher(server.new Router(true));
            server.https.start(local, 0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.http.getPort()));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.https.getPort()));
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("stubs/server/data.json: " + e.getMessage(), e);
        }
    }

    /** Stops both servers and clears the four proxy properties. */
    public void shutdown() {
        for (String p : PROXY_PROPERTIES) {
            System.clearProperty(p);
        }
        try {
            http.shutdown();
            https.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The 4-digit code of the captcha image last served for this device id, or null. */
    public synchronized String captchaFor(String imei) {
        return accounts.captchaFor(imei);
    }

    /** The 6-digit SMS code last sent to this phone number and not yet used, or null. */
    public synchronized String smsCodeFor(String mobile) {
        return accounts.smsCodeFor(mobile);
    }

    /** Feedback received, oldest first: content, contact, model, system, version, device, uid. */
    public synchronized List<Map<String, String>> feedback() {
        return catalog.feedback();
    }

    /** The num_iids in a user's browse history, newest first; the user by uid or phone number. */
    public synchronized List<Long> historyIds(String user) {
        Accounts.User u = accounts.find(user);
        List<Long> ids = new ArrayList<>();
        if (u != null) {
            for (Accounts.Visit v : u.history) {
                ids.add(v.numIid);
            }
        }
        return ids;
    }

    /**
     * A user's stored fields (uid, mobile, password, nickname, description, gender, birthday, area,
     * area_name, avatar, avatarhd, regid, unionid, bind_qq / bind_weibo / bind_weixin when bound),
     * the user by uid or phone number; null when there is none.
     */
    public synchronized Map<String, String> userFields(String user) {
        Accounts.User u = accounts.find(user);
        return u == null ? null : accounts.fields(u);
    }

    /** Changes what app.json answers, e.g. the installed version to say there is no newer one. */
    public synchronized void setUpdate(String version, String forceupdate) {
        try {
            catalog.setUpdate(version, forceupdate);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Routes one request by host and path; the https one also answers the tunnel's CONNECT. */
    private final class Router extends Dispatcher {
        private final boolean tls;

        Router(boolean tls) {
            this.tls = tls;
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            if ("CONNECT".equals(request.getMethod())) {
                return tls ? new MockResponse().clearHeaders().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
                        : text(405, "no tunnel here");
            }
            try {
                Req q = Req.of(request, tls);
                if (q == null) {
                    return text(400, "bad request target");
                }
                MockResponse answer;
                synchronized (ApiServer.this) {
                    answer = route(q);
                }
                return answer != null ? answer : text(404, "not found: " + q.url);
            } catch (Exception e) {
                return text(500, String.valueOf(e));
            }
        }

        @Override
        public MockResponse peek() {
            // Read before each connection's first request: the https side turns TLS on after CONNECT.
            return tls ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END) : super.peek();
        }
    }

    private MockResponse route(Req q) throws JSONException {
        switch (q.host) {
            case API_HOST: {
                MockResponse answer = accounts.handle(q);
                return answer != null ? answer : catalog.handle(q, accounts);
            }
            case IMG_HOST: {
                byte[] avatar = accounts.avatarFile(q.path);
                return avatar != null ? bytes(avatar, "image/jpeg") : bytes(image(q.path), "image/png");
            }
            case UPDATE_HOST:
                return catalog.updates(q);
            case WEIXIN_HOST:
                return accounts.weixin(q);
            default:
                return null;
        }
    }

    /** A solid PNG for any image path: banners wide, the splash ad tall, the rest square. */
    private byte[] image(String path) {
        byte[] png = images.get(path);
        if (png == null) {
            boolean banner = path.startsWith("/banner/");
            boolean ad = path.startsWith("/ad/");
            png = Png.solid(path, banner ? 320 : ad ? 180 : 160, banner ? 128 : ad ? 320 : 160);
            images.put(path, png);
        }
        return png;
    }

    static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    static MockResponse bytes(byte[] body, String type) {
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(body));
    }

    static MockResponse text(int status, String body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body);
    }

    static MockResponse html(String title) {
        String t = title.replace("&", "&amp;").replace("<", "&lt;");
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>"
                        + t + "</h1></body></html>");
    }

    /** -Dstand-in.data, else stubs/server/data.json found upwards from the working folder or this class. */
    private static File dataFile() throws IOException {
        String named = System.getProperty("stand-in.data");
        if (named != null) {
            return new File(named);
        }
        List<File> starts = new ArrayList<>();
        starts.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
        try {
            starts.add(new File(ApiServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working folder alone is searched
        }
        for (File dir : starts) {
            for (File d = dir; d != null; d = d.getParentFile()) {
                File f = new File(d, "stubs/server/data.json");
                if (f.isFile()) {
                    return f;
                }
            }
        }
        throw new IOException("stubs/server/data.json not found from " + starts);
    }

    /** TLS with the key in -Dstand-in.keystore (else target/stand-in/server.p12), password "changeit". */
    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty("stand-in.keystore", "target/stand-in/server.p12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(path)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw new IOException("stand-in keystore " + path + ": " + e.getMessage(), e);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in keystore " + path, e);
        }
    }
}
