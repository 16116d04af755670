/*
 * Stand-in for the app's server (GUIDE.md "Backend", protocol.md): NetWork's TLS line protocol on :443, the ride
 * socket of SocketNetWork on RIDE_PORT (handed out by get_usebike_commaddr / user_get_info), HTTP upload/download on
 * :8080 and an admin line on loopback (ADMIN_PORT, also read from stdin). All listeners bind to loopback; the app's
 * host names reach them through stubs/hosts (-Djdk.net.hosts.file). State lives in memory (State, seeded from
 * data.json); each area registers its message keys in its own file (LoginHandlers, BikeHandlers, RideHandlers).
 * Start from the project folder: java -Djdk.net.hosts.file=stubs/hosts -cp <classes>:<fastjson> server.StubServer [dir]
 *
 * Keys, made from the project folder with P=YOUR_KEYSTORE_PASSWORD (NetWork.CLIENT_KET_PASSWORD), S=stubserver (PASS
 * below), BC=the jar of org.bouncycastle:bcprov-jdk18on:1.86:
 *  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 10950 -dname "CN=app.company.example"
 *    -ext san=dns:app.company.example -storetype PKCS12 -keystore stubs/server/server.p12 -storepass $S
 *  keytool -genkeypair -alias client -keyalg RSA -keysize 2048 -validity 10950 -dname "CN=usebike-app"
 *    -storetype PKCS12 -keystore src/main/res/raw/keystore -storepass $P
 *  keytool -exportcert -alias server -keystore stubs/server/server.p12 -storepass $S -file /tmp/server.crt
 *  keytool -exportcert -alias client -keystore src/main/res/raw/keystore -storepass $P -file /tmp/client.crt
 *  keytool -importcert -noprompt -alias server -file /tmp/server.crt -storetype BKS -keystore src/main/res/raw/truststore
 *    -storepass $P -providerpath $BC -providerclass org.bouncycastle.jce.provider.BouncyCastleProvider
 *  keytool -importcert -noprompt -alias client -file /tmp/client.crt -storetype PKCS12 -keystore stubs/server/trust.p12
 *    -storepass $S
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;

import javax.net.ssl.*;

public class StubServer {
    static final String HOST = "app.company.example", PASS = "stubserver";
    static final int PORT = 443, RIDE_PORT = 9443, HTTP_PORT = 8080, ADMIN_PORT = 9444;
    /** Where the pay provider posts its notice that an order was paid (PayHandlers.notice). */
    static final String NOTIFY_URL = "http://" + HOST + ":" + HTTP_PORT + "/pay_notify";
    static final ExecutorService pool = Executors.newCachedThreadPool();

    /** Returns the reply's inner object (null = plain SUCCESS); may set q.replyKey; throws fail(..) for FAIL. */
    interface Handler { JSONObject handle(Req q) throws Exception; }

    static final Map<String, Handler> handlers = new HashMap<>();
    static final Set<String> open = new HashSet<>();

    /** A message that needs a valid token. */
    static void on(String key, Handler h) { handlers.put(key, h); }

    /** A message sent before login (no token). */
    static void open(String key, Handler h) { handlers.put(key, h); open.add(key); }

    /** A refusal: the reply gets return_code FAIL and this return_msg. */
    static class Fail extends RuntimeException { Fail(String msg) { super(msg); } }

    static Fail fail(String msg) { return new Fail(msg); }

    static JSONObject ok(String msg) { return new JSONObject().fluentPut("return_msg", msg); }

    /** One request: its key, payload, the token's user and, on the ride socket, its connection. */
    static class Req {
        final String key; final JSONObject body; final Conn conn; JSONObject user; String replyKey;
        Req(String key, JSONObject body, Conn conn) { this.key = replyKey = key; this.body = body; this.conn = conn; }
        String s(String field) { return body.getString(field); }
    }

    /** A ride-socket connection: replies and the later user_use_finish push go out on it. */
    static class Conn {
        final Socket socket; long lastWrite;
        Conn(Socket socket) { this.socket = socket; }
        synchronized void send(String json) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write((Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)) + "\n").getBytes());
            out.flush();
            lastWrite = System.currentTimeMillis();
        }
        /** A push waits 1 s after the last reply on this connection, so it comes as a line of its own. */
        void push(String json) {
            pool.execute(() -> {
                try {
                    Thread.sleep(Math.max(0, lastWrite + 1000 - System.currentTimeMillis()));
                    send(json);
                    System.out.println("push> " + json);
                } catch (Exception e) { System.out.println("push failed: " + e); }
            });
        }
    }

    static String dispatch(String text, Conn conn) {
        JSONObject req = JSON.parseObject(text);
        String key = req.keySet().iterator().next();
        Req q = new Req(key, req.getJSONObject(key), conn);
        JSONObject r;
        synchronized (State.class) {
            Handler h = handlers.get(key);
            try {
                if (h == null) throw fail("未知请求");
                if (!open.contains(key) && (q.user = State.auth(q.body)) == null) {
                    if (conn == null) return "{\"user_token_invalid\":{}}";
                    throw fail("登录已失效，请重新登录"); // the ride socket's receivers know no token reply
                }
                r = h.handle(q);
                if (r == null) r = new JSONObject();
                r.putIfAbsent("return_code", "SUCCESS");
                r.putIfAbsent("return_msg", "成功");
            } catch (Exception e) {
                r = new JSONObject();
                r.put("return_code", "FAIL");
                r.put("return_msg", e instanceof Fail ? e.getMessage() : "请求有误: " + e);
            }
        }
        JSONObject out = new JSONObject();
        out.put(q.replyKey, r);
        return JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** NetWork: one line in, one line out, close. Ride socket: lines until the app closes. */
    static void serve(Socket s, boolean ride) {
        Conn conn = ride ? new Conn(s) : null;
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty()) continue;
                String text = new String(Base64.getDecoder().decode(line.trim()), StandardCharsets.UTF_8);
                String reply = dispatch(text, conn);
                System.out.println((ride ? "ride< " : "< ") + text + "\n" + (ride ? "ride> " : "> ") + reply);
                if (!ride) {
                    OutputStream out = socket.getOutputStream();
                    out.write((Base64.getEncoder().encodeToString(reply.getBytes(StandardCharsets.UTF_8)) + "\n").getBytes());
                    out.flush();
                    break;
                }
                conn.send(reply);
            }
        } catch (Exception e) {
            System.out.println((ride ? "ride" : "tls") + " connection: " + e);
        }
    }

    static SSLServerSocket tlsListen(File dir, int port) throws Exception {
        char[] pw = PASS.toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12"), ts = KeyStore.getInstance("PKCS12");
        try (InputStream k = new FileInputStream(new File(dir, "server.p12")); InputStream t = new FileInputStream(new File(dir, "trust.p12"))) {
            ks.load(k, pw);
            ts.load(t, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ts);
        SSLContext ctx = SSLContext.getInstance("TLSv1.2");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        SSLServerSocket ss = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        ss.setEnabledProtocols(new String[]{"TLSv1.2"});
        ss.setNeedClientAuth(true);
        return ss;
    }

    static void acceptLoop(ServerSocket ss, boolean ride) {
        pool.execute(() -> {
            while (true) {
                try {
                    Socket s = ss.accept();
                    pool.execute(() -> serve(s, ride));
                } catch (IOException e) { System.out.println("accept: " + e); }
            }
        });
    }

    // ---- HTTP: POST /upload/ (multipart field img), POST /download/ (form filename), POST /pay_notify (form), GET /<name>

    static void http(HttpExchange x) throws IOException {
        byte[] body = x.getRequestBody().readAllBytes(), out = null;
        String path = URLDecoder.decode(x.getRequestURI().getRawPath(), "UTF-8"), name = null;
        int status = 404;
        if ("POST".equals(x.getRequestMethod()) && path.startsWith("/upload")) {
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            int b = type.indexOf("boundary=");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            status = 400;
            if (b >= 0) for (String part : all.split("--" + type.substring(b + 9).replace("\"", ""))) {
                int end = part.indexOf("\r\n\r\n");
                String head = end < 0 ? "" : new String(part.substring(0, end).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                int f = head.indexOf("filename=\"");
                if (!head.contains("name=\"img\"") || f < 0) continue;
                name = head.substring(f + 10, head.indexOf('"', f + 10));
                if (name.isEmpty()) continue;
                State.files.put(name, part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                status = 200;
                out = name.getBytes(StandardCharsets.UTF_8);
            }
        } else if ("POST".equals(x.getRequestMethod()) && path.equals("/pay_notify")) {
            String r;
            synchronized (State.class) { r = PayHandlers.notice(new String(body, StandardCharsets.UTF_8)); }
            status = r.startsWith("OK") ? 200 : 400;
            out = r.getBytes(StandardCharsets.UTF_8);
        } else {
            if ("POST".equals(x.getRequestMethod())) {
                for (String kv : new String(body, StandardCharsets.UTF_8).split("&"))
                    if (kv.startsWith("filename=")) name = URLDecoder.decode(kv.substring(9), "UTF-8");
            } else name = path.substring(1);
            if (name != null && (out = State.files.get(name)) != null) status = 200;
        }
        System.out.println("http " + x.getRequestMethod() + " " + path + (name != null ? " " + name : "") + " -> " + status);
        if (out == null) out = new byte[0];
        if (status == 200 && name != null) x.getResponseHeaders().set("Content-Type",
                Objects.toString(URLConnection.guessContentTypeFromName(name), "application/octet-stream"));
        x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    // ---- admin line: one command a line, one answer line back

    static String admin(String line) {
        String[] a = line.trim().split("\\s+");
        synchronized (State.class) {
            JSONObject u = a.length > 1 ? State.byPhone(a[1]) : null;
            switch (a[0]) {
                case "code": return a.length > 1 ? State.lastCode(a[1]) : "ERR usage: code <phone>";
                case "user": return u == null ? "ERR no such user" : JSON.toJSONString(u, SerializerFeature.DisableCircularReferenceDetect);
                case "bike": return a.length > 1 && State.bikes.containsKey(a[1]) ? State.bikes.get(a[1]).toJSONString() : "ERR no such bike";
                case "lock": return a.length == 2 || a.length == 4 ? RideHandlers.lock(a[1], a.length == 4 ? a[2] : null, a.length == 4 ? a[3] : null)
                        : "ERR usage: lock <bike_code> [<lat> <lng>]";
                case "approve":
                case "refuse":
                    if (u == null || !"2".equals(u.getString("operation_cert"))) return "ERR no application under review";
                    u.put("operation_cert", "approve".equals(a[0]) ? "1" : "3");
                    return "OK";
                default: return "ERR commands: code <phone> | lock <bike_code> [<lat> <lng>] | user <phone> | bike <code> | approve|refuse <phone>";
            }
        }
    }

    public static void main(String[] args) {
        File dir = new File(args.length > 0 ? args[0] : "stubs/server");
        LoginHandlers.register();
        BikeHandlers.register();
        RideHandlers.register();
        RoleHandlers.register();
        PayHandlers.register();
        BankHandlers.register();
        ProfileHandlers.register();
        ReportHandlers.register();
        int port = 0;
        try {
            State.load(new File(dir, "data.json"));
            acceptLoop(tlsListen(dir, port = PORT), false);
            acceptLoop(tlsListen(dir, port = RIDE_PORT), true);
            HttpServer hs = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port = HTTP_PORT), 50);
            hs.createContext("/", StubServer::http);
            hs.setExecutor(pool);
            hs.start();
            ServerSocket as = new ServerSocket(port = ADMIN_PORT, 50, InetAddress.getLoopbackAddress());
            pool.execute(() -> {
                while (true) {
                    try (Socket s = as.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                        Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                        for (String l; (l = in.readLine()) != null; w.flush()) w.write(admin(l) + "\n");
                    } catch (IOException e) { System.out.println("admin: " + e); }
                }
            });
        } catch (Exception e) {
            System.err.println("StubServer FAILED" + (e instanceof BindException ? ": port " + port + " is taken" : "") + ": " + e);
            e.printStackTrace();
            System.exit(1);
        }
        System.out.println("TLS requests " + HOST + ":" + PORT + ", ride socket " + HOST + ":" + RIDE_PORT
                + ", HTTP :" + HTTP_PORT + ", admin 127.0.0.1:" + ADMIN_PORT + " (or type commands here)");
        System.out.println("StubServer ready");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        try {
            for (String l; (l = console.readLine()) != null; ) if (!l.trim().isEmpty()) System.out.println(admin(l));
        } catch (IOException ignored) { }
    }
}
