/*
 * Stand-in for the watch server of the T screens (com.dratara.jsom.JsonSocket). The real server commands the
 * watches; this one only keeps in memory what the apps send and answers from that: accounts, bound watches,
 * settings, alarms, fences, contacts, message history, and files (voice, photos) on the file port.
 * Start: java -cp CLASSES:gson.jar:Java-WebSocket.jar -Dwatchserver.keyStore=FILE.p12 -Dwatchserver.keyStorePassword=PASS
 *        watchserver.WatchServer [host [port [filePort]]]
 *        (defaults 0.0.0.0 2012 8500; it also starts WsServer, TLS with that key pair, on port 7397).
 * It stands in for the watches too: each line typed on standard input is pushed to the logged-in apps:
 *   push 1 <imei> <lat> <lon> [...]    position (message = string location_message); [...]: more <imei> <lat> <lon>
 *                                      of the same batch
 *   push 2 <imei> <text...>            text from the watch (message history type 2)
 *   push 3 <imei> [file]               photo; the file of this machine (else a small PNG) is served for download
 *   push 4 <imei> [file [seconds]]     voice, likewise
 *   push <8-char code> <imei> [text]   watch notice, e.g. push 00400000 <imei> SOS
 *   push 267 <imei> [user]             a user asks to bind the watch
 *   push 268 <imei>                    the watch, bound to the logged-in accounts elsewhere
 * A password recovery (users/find_password) prints, on standard output, the mail that the real server sends.
 * Tests: WatchServer s = WatchServer.start("127.0.0.1", 2012, 8500); s.push("1", imei, "22.5", "113.9");
 */
package watchserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class WatchServer {

    /** Value of the app's string location_message, which position pushes must carry. */
    static final String LOCATION_MESSAGE = "设备位置";

    private final ServerSocket main, files;
    private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
    private final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
    private final Map<String, JsonObject> devices = new HashMap<String, JsonObject>();
    private final Map<String, Set<String>> bound = new HashMap<String, Set<String>>();
    private final Map<String, List<JsonObject>> fences = new HashMap<String, List<JsonObject>>();
    private final Map<String, List<JsonObject>> contacts = new HashMap<String, List<JsonObject>>();
    private final Map<String, List<JsonObject>> history = new HashMap<String, List<JsonObject>>();
    private final Map<String, byte[]> stored = new HashMap<String, byte[]>();
    private int nextId;

    /** One app connection on the main port; account is set by a successful login. */
    private static class Conn {
        Socket socket;
        String account;
    }

    private WatchServer(String host, int port, int filePort) throws IOException {
        InetAddress addr = InetAddress.getByName(host);
        main = new ServerSocket(port, 50, addr);
        files = new ServerSocket(filePort, 50, addr);
    }

    /** Listens on host:port (requests) and host:filePort (files); returns once both are bound. */
    public static WatchServer start(String host, int port, int filePort) throws IOException {
        final WatchServer s = new WatchServer(host, port, filePort);
        s.accept(s.main, true);
        s.accept(s.files, false);
        return s;
    }

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "0.0.0.0";
        WatchServer s = start(host, args.length > 1 ? Integer.parseInt(args[1]) : 2012,
                args.length > 2 ? Integer.parseInt(args[2]) : 8500);
        WsServer.start(host, 7397);
        System.out.println("WatchServer ready; type: push <what> <imei> [args]");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            try {
                if (!w[0].equals("push")) {
                    throw new IllegalArgumentException();
                }
                System.out.println(s.push(w[1], w[2], Arrays.copyOfRange(w, 3, w.length)) + " app(s)");
            } catch (RuntimeException e) {
                System.out.println("push <what> <imei> [args], see WatchServer.java");
            }
        }
    }

    private void accept(final ServerSocket ss, final boolean isMain) {
        new Thread() {
            public void run() {
                while (!ss.isClosed()) {
                    try {
                        final Socket sock = ss.accept();
                        new Thread() {
                            public void run() {
                                if (isMain) {
                                    serve(sock);
                                } else {
                                    transfer(sock);
                                }
                            }
                        }.start();
                    } catch (IOException e) {
                    }
                }
            }
        }.start();
    }

    // ---------------------------------------------------------------- main port

    private void serve(Socket sock) {
        Conn c = new Conn();
        c.socket = sock;
        conns.add(c);
        try {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            for (String body; (body = readRequest(in)) != null; ) {
                JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                if (!"keepalive".equals(str(req, "action"))) {
                    synchronized (this) {
                        JsonObject r;
                        try {
                            r = handle(c, req);
                        } catch (RuntimeException e) {
                            r = code(new JsonObject(), "1", "请求格式错误");
                            r.add("increment", req.get("increment"));
                        }
                        send(c, r);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            conns.remove(c);
            try {
                sock.close();
            } catch (IOException e) {
            }
        }
    }

    /** Packets of a 12-byte header (0x80 in byte 4: 1012 body bytes follow, more packets too) and a body ending in '\n'. */
    private static String readRequest(DataInputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] head = new byte[12];
        while (true) {
            try {
                in.readFully(head);
            } catch (java.io.EOFException e) {
                return null;
            }
            if ((head[4] & 0x80) != 0) {
                byte[] part = new byte[1012];
                in.readFully(part);
                body.write(part);
                continue;
            }
            for (int b; (b = in.read()) != '\n'; ) {
                if (b < 0) {
                    return null;
                }
                body.write(b);
            }
            return body.toString("UTF-8");
        }
    }

    private static void send(Conn c, JsonObject line) throws IOException {
        OutputStream out = c.socket.getOutputStream();
        synchronized (c) {
            out.write((line + "\n").getBytes("UTF-8"));
            out.flush();
        }
    }

    private JsonObject handle(Conn c, JsonObject req) {
        String action = str(req, "action"), method = str(req, "method"), account = str(req, "account");
        JsonObject p = req.has("iparam") && req.getAsJsonArray("iparam").size() > 0
                ? req.getAsJsonArray("iparam").get(0).getAsJsonObject() : new JsonObject();
        JsonObject r = new JsonObject();
        r.addProperty("what", "");
        r.addProperty("action", action);
        r.addProperty("method", method);
        r.addProperty("account", account);
        r.addProperty("increment", str(req, "increment"));
        JsonArray out = new JsonArray();
        r.add("iparam", out);
        String call = action + "/" + method;
        if (!"users".equals(action) && c.account == null) {
            return code(r, "2", "账户未登录");
        }
        if (!"users".equals(action)) {
            account = c.account;
        }
        JsonObject user = users.get(str(p, "gpsname"));
        if (call.equals("users/regist")) {
            if (str(p, "gpsname") == null || user != null) {
                return code(r, "1", "用户名已存在");
            }
            users.put(str(p, "gpsname"), p);
            return code(r, "0", "注册成功");
        } else if (call.equals("users/login")) {
            if (user == null || !Objects.equals(str(user, "pass"), str(p, "pass"))) {
                return code(r, "1", "用户名或密码错误");
            }
            c.account = str(p, "gpsname");
            r.addProperty("account", c.account);
            JsonObject u = user.deepCopy();
            u.remove("pass");
            out.add(u);
            for (String imei : watches(c.account)) {
                out.add(devices.get(imei));
            }
            return code(r, "0", "登录成功");
        } else if (call.equals("users/find_password")) {
            String mail = str(user, "email_addr");
            if (mail == null || mail.isEmpty()) {
                return code(r, "1", user == null ? "用户不存在" : "该账户没有邮箱");
            }
            // The real server mails the password; this one prints the mail.
            System.out.println("mail to " + mail + ": " + str(p, "gpsname") + " 的密码是 " + str(user, "pass"));
            return code(r, "0", "密码已发送到您的邮箱 " + mail);
        } else if (call.equals("users/change_pwd") || call.equals("users/set_mobile")) {
            user = users.get(account);
            if (user == null || call.equals("users/change_pwd") && !Objects.equals(str(user, "pass"), str(p, "src_pass"))) {
                return code(r, "1", user == null ? "用户不存在" : "原密码错误");
            }
            String key = call.equals("users/change_pwd") ? "pass" : "mobile";
            user.addProperty(key, str(p, key));
            return code(r, "0", "修改成功");
        } else if (call.equals("device/add")) {
            return bind(r, account, str(p, "imei"));
        } else if (call.equals("device/del")) {
            String imei = str(p, "imei");
            if (!watches(account).remove(imei)) {
                return code(r, "1", "没有绑定该手表");
            }
            JsonObject d = devices.get(imei);
            if (account.equals(str(d, "main_user"))) {
                d.remove("main_user");
                for (Map.Entry<String, Set<String>> e : bound.entrySet()) { // one that keeps the watch becomes admin
                    if (e.getValue().contains(imei)) {
                        d.addProperty("main_user", e.getKey());
                        break;
                    }
                }
            }
            return code(r, "0", "解绑成功");
        }
        String imei = call.equals("message_center/query_message_by_type") ? str(req, "strparam").split(",")[0]
                : req.has("strparam") ? str(req, "strparam") : str(p, "imei");
        JsonObject d = devices.get(imei);
        if (d == null || !watches(account).contains(imei)) {
            return code(r, "1", "没有绑定该手表");
        }
        if (call.equals("device/get_device")) {
            out.add(d);
        } else if (call.equals("device_set/Execute") || call.equals("device_keypad/Execute")) {
            JsonObject cmd = str(d, "device_set") == null || str(d, "device_set").isEmpty() ? new JsonObject()
                    : JsonParser.parseString(str(d, "device_set")).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : p.entrySet()) {
                cmd.add(e.getKey(), e.getValue());
            }
            d.addProperty("device_set", cmd.toString());
        } else if (call.equals("device_remind/Execute")) {
            d.addProperty("remind", str(p, "remind"));
        } else if (call.equals("gpsinfo/query_last_location")) {
            if (str(d, "lat") == null) {
                return code(r, "1", "暂无位置信息");
            }
            JsonObject g = new JsonObject();
            g.addProperty("imei", imei);
            g.add("lat", d.get("lat"));
            g.add("lon", d.get("lon"));
            out.add(g);
        } else if (action.equals("location_geofence")) {
            return fence(r, method, imei, p);
        } else if (call.equals("gps_contact/cmd")) {
            return contact(r, imei, p);
        } else if (call.equals("message_center/query_message_by_type")) {
            String[] q = str(req, "strparam").split(",");
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (JsonObject m : list(history, imei)) {
                if (m.get("msgtype").getAsString().equals(q[3])) {
                    all.add(m);
                }
            }
            for (JsonObject m : all.subList(Math.max(0, all.size() - Integer.parseInt(q[2])), all.size())) {
                out.add(m);
            }
        } else if (!method.equals("Execute")) {
            return code(r, "1", "不支持的请求");
        }
        return code(r, "0", "成功");
    }

    /** The watch's record, made on first use with no settings and no alarms. */
    private JsonObject device(String imei) {
        JsonObject d = devices.get(imei);
        if (d == null) {
            devices.put(imei, d = new JsonObject());
            d.addProperty("imei", imei);
            d.addProperty("device_set", "");
            d.addProperty("remind", "");
        }
        return d;
    }

    private JsonObject bind(JsonObject r, String account, String imei) {
        if (imei == null || imei.trim().isEmpty()) {
            return code(r, "1", "绑定号码不能为空");
        }
        JsonObject d = device(imei);
        String admin = str(d, "main_user");
        if (admin != null && !admin.equals(account) && !watches(account).contains(imei)) {
            JsonObject ask = new JsonObject();
            ask.addProperty("what", "267");
            ask.addProperty("code", "0");
            ask.addProperty("account", imei);
            ask.addProperty("message", account);
            for (Conn c : conns) {
                if (admin.equals(c.account)) {
                    try {
                        send(c, ask);
                    } catch (IOException e) {
                    }
                }
            }
            return code(r, "0", "等待手表管理员确认");
        }
        if (admin == null) {
            d.addProperty("main_user", account);
        }
        watches(account).add(imei);
        r.getAsJsonArray("iparam").add(d);
        return code(r, "0", "绑定成功");
    }

    private JsonObject fence(JsonObject r, String method, String imei, JsonObject p) {
        List<JsonObject> list = list(fences, imei);
        String name = str(p, "display_name"), old = method.equals("edit") && str(p, "src_display_name") != null
                ? str(p, "src_display_name") : name;
        int i = 0;
        while (i < list.size() && !str(list.get(i), "display_name").equals(old)) {
            i++;
        }
        boolean found = i < list.size();
        p.remove("src_display_name");
        if (method.equals("query")) {
            r.addProperty("what", "261");
            for (JsonObject f : list) {
                r.getAsJsonArray("iparam").add(f);
            }
            return code(r, "0", "成功");
        } else if (method.equals("add") && !found && name != null) {
            r.addProperty("what", "262");
            list.add(p);
        } else if (method.equals("edit") && found) {
            r.addProperty("what", "263");
            list.set(i, p);
        } else if (method.equals("del") && found) {
            r.addProperty("what", "264");
            list.remove(i);
        } else {
            return code(r, "1", found ? "名称已存在" : "没有该安全区域");
        }
        r.getAsJsonArray("iparam").add(p);
        return code(r, "0", "成功");
    }

    /** cmd "0" add (what 13), "1" edit (15), "2" delete (14), "3" query (16); id identifies a contact. */
    private JsonObject contact(JsonObject r, String imei, JsonObject p) {
        String cmd = str(p, "cmd"), id = str(p, "id");
        List<JsonObject> list = list(contacts, imei);
        JsonObject found = null;
        for (JsonObject m : list) {
            if (str(m, "id").equals(id)) {
                found = m;
            }
        }
        p.remove("cmd");
        if ("0".equals(cmd)) {
            p.addProperty("id", String.valueOf(++nextId));
            list.add(found = p);
            r.addProperty("what", "13");
        } else if ("3".equals(cmd)) {
            r.addProperty("what", "16");
            for (JsonObject m : list) {
                r.getAsJsonArray("iparam").add(m);
            }
            return code(r, "0", "成功");
        } else if (found == null) {
            return code(r, "1", "联系人不存在");
        } else if ("1".equals(cmd)) {
            for (Map.Entry<String, JsonElement> e : p.entrySet()) {
                found.add(e.getKey(), e.getValue());
            }
            r.addProperty("what", "15");
        } else {
            list.remove(found);
            r.addProperty("what", "14");
        }
        list.sort((a, b) -> Integer.parseInt(str(a, "img_id")) - Integer.parseInt(str(b, "img_id")));
        r.getAsJsonArray("iparam").add(found);
        return code(r, "0", "成功");
    }

    private Set<String> watches(String account) {
        Set<String> s = bound.get(account);
        if (s == null) {
            bound.put(account, s = new LinkedHashSet<String>());
        }
        return s;
    }

    private static <T> List<T> list(Map<String, List<T>> map, String key) {
        List<T> l = map.get(key);
        if (l == null) {
            map.put(key, l = new ArrayList<T>());
        }
        return l;
    }

    private static JsonObject code(JsonObject r, String code, String message) {
        r.addProperty("code", code);
        r.addProperty("message", message);
        return r;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    // ---------------------------------------------------------------- pushes

    /**
     * Pushes what (see the top comment) about watch imei to the logged-in apps; returns how many got it.
     * args: 1 lat lon; 2 text words; 3 [file]; 4 [file [seconds]]; 8-char code [text]; 267 [user].
     */
    public synchronized int push(String what, String imei, String... args) {
        JsonObject line = new JsonObject(), item = new JsonObject();
        JsonArray iparam = new JsonArray();
        line.addProperty("what", what);
        line.addProperty("code", "0");
        line.add("iparam", iparam);
        JsonObject d = device(imei);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), id = String.valueOf(++nextId);
        String text = String.join(" ", args);
        if (what.equals("1")) {
            d.addProperty("lat", args[0]);
            d.addProperty("lon", args[1]);
            line.addProperty("message", LOCATION_MESSAGE);
            iparam.add(d);
            for (int i = 2; i + 2 < args.length; i += 3) {
                JsonObject more = device(args[i]);
                more.addProperty("lat", args[i + 1]);
                more.addProperty("lon", args[i + 2]);
                iparam.add(more);
            }
        } else if (what.equals("3") || what.equals("4")) {
            String name;
            byte[] data;
            try {
                File f = new File(args[0]);
                name = f.getName();
                data = Files.readAllBytes(f.toPath());
            } catch (Exception e) {
                name = id + (what.equals("3") ? ".png" : ".amr");
                try {
                    data = WsServer.png(id);
                } catch (IOException e2) {
                    data = new byte[] {1};
                }
            }
            stored.put(name, data);
            String second = what.equals("4") && args.length > 1 ? args[1] : what.equals("4") ? "1" : "0";
            item.addProperty("id", id);
            item.addProperty("imei", imei);
            item.addProperty("to", imei);
            item.addProperty("file_name", name);
            item.addProperty("send_time", time);
            item.addProperty("data_len", String.valueOf(data.length));
            item.addProperty("second", second);
            iparam.add(item);
            record(imei, id, imei, Integer.parseInt(what), name, time, data.length, second);
        } else if (what.equals("2") || what.length() == 8) {
            item.addProperty("id", id);
            item.addProperty("imei", imei);
            item.addProperty("gpsuser", imei);
            item.addProperty("message", text);
            item.addProperty("send_time", time);
            item.addProperty("data_len", "0");
            iparam.add(item);
            if (what.equals("2")) {
                record(imei, id, imei, 2, text, time, 0, "0");
            }
        } else if (what.equals("267")) {
            line.addProperty("account", imei);
            line.addProperty("message", text);
        } else if (what.equals("268")) {
            iparam.add(d);
        } else {
            return 0;
        }
        int n = 0;
        for (Conn c : conns) {
            if (c.account != null) {
                if (what.equals("268")) {
                    watches(c.account).add(imei);
                    if (str(d, "main_user") == null) {
                        d.addProperty("main_user", c.account);
                    }
                }
                try {
                    send(c, line);
                    n++;
                } catch (IOException e) {
                }
            }
        }
        return n;
    }

    /** Adds a message to the history that message_center queries read. */
    private void record(String imei, String id, String from, int type, String message, String time, int len,
            String second) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("imei", imei);
        m.addProperty("gpsuser", from);
        m.addProperty("message", message);
        m.addProperty("msgtype", type);
        m.addProperty("send_time", time);
        m.addProperty("data_len", String.valueOf(len));
        m.addProperty("second", second);
        list(history, imei).add(m);
    }

    // ---------------------------------------------------------------- file port

    /** Upload: 37-byte header (0x2A, seconds, account, length, imei) then the file; download: 1024 bytes (0x2B, name at 22). */
    private void transfer(Socket sock) {
        try {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            byte[] head = new byte[22];
            in.readFully(head);
            JsonObject r = new JsonObject();
            if (head[0] == 0x2A) {
                byte[] tail = new byte[15];
                in.readFully(tail);
                int seconds = (head[1] & 0xFF) << 8 | head[2] & 0xFF;
                byte[] data = new byte[java.nio.ByteBuffer.wrap(head, 18, 4).getInt()];
                in.readFully(data);
                String account = field(head, 3, 15), imei = field(tail, 0, 15);
                synchronized (this) {
                    String id = String.valueOf(++nextId), name = id + ".amr";
                    stored.put(name, data);
                    record(imei, id, account, 4, name, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                            data.length, String.valueOf(seconds));
                    code(r, "0", id);
                }
            } else {
                byte[] rest = new byte[1002];
                in.readFully(rest);
                byte[] data;
                synchronized (this) {
                    data = stored.get(field(rest, 0, rest.length));
                }
                byte[] h = new byte[22];
                if (data != null) {
                    java.nio.ByteBuffer.wrap(h, 18, 4).putInt(data.length);
                    out.write(h);
                    out.write(data);
                    code(r, "0", "下载成功");
                } else {
                    out.write(h);
                    code(r, "-1", "文件不存在");
                }
            }
            out.write((r + "\n").getBytes("UTF-8"));
            out.flush();
        } catch (Exception e) {
        } finally {
            try {
                sock.close();
            } catch (IOException e) {
            }
        }
    }

    /** A zero-padded text field of len bytes at off. */
    private static String field(byte[] b, int off, int len) throws IOException {
        int end = off;
        while (end < off + len && b[end] != 0) {
            end++;
        }
        return new String(b, off, end - off, "UTF-8");
    }
}
