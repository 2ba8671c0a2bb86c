/*
 * Stand-in for the A screens' WebSocket server (wss://HOST:7397/websocket, connect/WebSocketManager).
 * Not the real server: it keeps in memory what the apps send and answers DataBean requests
 * {req:{subs,func,reqId}, data} with {req, ack:{subs,func,reqId}, ret:{ret "0" | "-1"}, data}:
 *   1105, 1106  captcha: a binary frame of 4 hex characters (the JSON's length in UTF-8 bytes), that
 *               JSON with ack func 1010 and data {code}, then a PNG showing the code
 *   1100        register a UsersBean (new userId, code = this connection's captcha)
 *   1104        password recovery: the account exists and code is this connection's captcha
 *   1301        bind a watch: DeviceBean bindId of 16 lower-case letters (deviceID = bindId)
 *   1303        child's data: the DeviceBean fields are stored on the watch deviceID
 *   other func  ret "-1"
 * It serves TLS with the key pair in the PKCS12 file that the properties watchserver.keyStore and
 * watchserver.keyStorePassword name (the build makes one in target/ for the host test.host; the pom passes both to the
 * tests and to exec:java). WatchServer's main starts it on port 7397. Tests: WsServer ws = WsServer.start("127.0.0.1", 7397);
 */
package watchserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.SSLSocketChannel2;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class WsServer extends WebSocketServer {

    private final Map<WebSocket, String> codes = new ConcurrentHashMap<WebSocket, String>();
    private final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
    private final Map<String, JsonObject> devices = new HashMap<String, JsonObject>();
    private final Random random = new Random();

    private WsServer(String host, int port, SSLContext tls) {
        super(new InetSocketAddress(host, port));
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls) {
            @Override
            public ByteChannel wrapChannel(SocketChannel channel, SelectionKey key) throws IOException {
                // This library's server side now and then stalls in a TLS 1.3 handshake, so it offers TLS 1.2.
                SSLEngine engine = sslcontext.createSSLEngine();
                engine.setUseClientMode(false);
                engine.setEnabledProtocols(new String[] {"TLSv1.2"});
                return new SSLSocketChannel2(channel, engine, exec, key);
            }
        });
    }

    /** Starts the server and returns once it accepts connections. */
    public static WsServer start(String host, int port) throws Exception {
        char[] pass = System.getProperty("watchserver.keyStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("watchserver.keyStore"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys); // for the probe below only
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        WsServer s = new WsServer(host, port, tls);
        s.start();
        for (int i = 0; i < 50; i++) {
            // The probe completes a TLS handshake: this library stops listening when a connection closes before it.
            try (SSLSocket probe = (SSLSocket) tls.getSocketFactory().createSocket(
                    "0.0.0.0".equals(host) ? "127.0.0.1" : host, port)) {
                probe.startHandshake();
                break;
            } catch (Exception e) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    break;
                }
            }
        }
        return s;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        codes.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject in = JsonParser.parseString(message).getAsJsonObject();
        JsonObject req = in.getAsJsonObject("req");
        int func = req.get("func").getAsInt();
        JsonObject d = in.has("data") && in.get("data").isJsonObject() ? in.getAsJsonObject("data") : new JsonObject();
        if (func == 1105 || func == 1106) {
            captcha(conn, in);
            return;
        }
        String user = str(d, "userId"), code = str(d, "code"), captcha = codes.get(conn);
        boolean ok = false;
        synchronized (this) {
            switch (func) {
                case 1100:
                    ok = user != null && !users.containsKey(user) && code != null && code.equalsIgnoreCase(captcha);
                    if (ok) {
                        users.put(user, d);
                    }
                    break;
                case 1104:
                    ok = users.containsKey(user) && code != null && code.equalsIgnoreCase(captcha);
                    break;
                case 1301:
                    String bind = str(d, "bindId");
                    ok = bind != null && bind.matches("[a-z]{16}");
                    if (ok) {
                        d.addProperty("deviceID", bind);
                        d = merge(bind, d);
                    }
                    break;
                case 1303:
                    String id = str(d, "deviceID");
                    ok = id != null && !id.isEmpty();
                    if (ok) {
                        d = merge(id, d);
                    }
                    break;
                default:
                    break;
            }
        }
        conn.send(ack(in, func, ok ? "0" : "-1", d).toString());
    }

    private JsonObject merge(String id, JsonObject d) {
        JsonObject dev = devices.get(id);
        if (dev == null) {
            devices.put(id, dev = new JsonObject());
        }
        for (Map.Entry<String, JsonElement> e : d.entrySet()) {
            dev.add(e.getKey(), e.getValue());
        }
        return dev.deepCopy();
    }

    private void captcha(WebSocket conn, JsonObject in) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", code = "";
        for (int i = 0; i < 4; i++) {
            code += chars.charAt(random.nextInt(chars.length()));
        }
        codes.put(conn, code);
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        String json = ack(in, 1010, "0", data).toString();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] utf8 = json.getBytes("UTF-8");
            out.write(String.format("%04X", utf8.length).getBytes("UTF-8"));
            out.write(utf8);
            out.write(png(code));
            conn.send(out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static JsonObject ack(JsonObject in, int func, String ret, JsonObject data) {
        JsonObject req = in.getAsJsonObject("req"), ack = new JsonObject(), r = new JsonObject(), out = new JsonObject();
        ack.addProperty("subs", 1000);
        ack.addProperty("func", func);
        ack.add("reqId", req.has("reqId") ? req.get("reqId") : null);
        r.addProperty("ret", ret);
        out.add("req", req);
        out.add("ack", ack);
        out.add("ret", r);
        out.add("data", data);
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** A small PNG of the code, blue on white (no text when no font is available). */
    static byte[] png(String text) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage im = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.BLUE);
        try {
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
            g.drawString(text, 10, 22);
        } catch (Throwable t) {
            g.fillRect(10, 12, 60, 6);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }
}
