package comeon.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ic.main.comeon.model.SocketModel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's server, which cannot be had here: one process serving the HTTP API under
 * /ComeOn/ and the chat socket (Java object streams of JSON strings), both on loopback and sharing
 * one in-memory state. Its seed data (config, news, images, newest version) is read from stubs/data.
 * Run it alone with: java -cp ... comeon.server.ComeOnServer [httpPort socketPort]
 */
public class ComeOnServer {

    public static class User {
        public int id;
        public String phone_number, password, nickname, gender, img = "image/head.png";
        public int now_game = 101, now_area = 101;
        public List<Integer> friends_id = new ArrayList<>();
        transient Map<Integer, String> remarks = new HashMap<>();
    }

    public static class News {
        public int id, read_num, assist, step_on;
        public String title, type, introduce_img, from_where, author;
        public Timestamp time;
        transient String content;
        transient boolean top;
    }

    static class Notice {
        int to, type;
        String nickName, content;
        Timestamp time = new Timestamp(System.currentTimeMillis());
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    public final List<News> news = new ArrayList<>();
    private final Map<Integer, List<Map<String, Object>>> barrages = new HashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Map<Integer, ObjectOutputStream> online = new ConcurrentHashMap<>();
    private final Map<String, Integer> waiting = new HashMap<>();
    private final Map<Integer, Integer> matched = new HashMap<>();
    private final String config;
    public String apkVersion;

    private HttpServer http;
    private ServerSocket socketServer;

    public ComeOnServer(File data) throws IOException {
        config = read(new File(data, "config.json"));
        apkVersion = read(new File(data, "version.txt")).trim();
        List<Map<String, Object>> seed = gson.fromJson(read(new File(data, "news.json")),
                new TypeToken<List<Map<String, Object>>>() {}.getType());
        long now = System.currentTimeMillis();
        for (Map<String, Object> item : seed) {
            News n = gson.fromJson(gson.toJson(item), News.class);
            n.content = (String) item.get("content");
            n.top = Boolean.TRUE.equals(item.get("top"));
            n.time = new Timestamp(now - n.id * 3600 * 1000L);
            news.add(n);
        }
        for (File f : new File(data, "image").listFiles()) {
            images.put("image/" + f.getName(), Files.readAllBytes(f.toPath()));
        }
    }

    /** Starts HTTP at http://127.0.0.1:httpPort/ComeOn/ and the socket at 127.0.0.1:socketPort (0 picks free ports). */
    public void start(int httpPort, int socketPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/ComeOn/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        socketServer = new ServerSocket(socketPort, 50, loopback);
        Thread accept = new Thread(() -> {
            while (!socketServer.isClosed()) {
                try {
                    Socket s = socketServer.accept();
                    Thread t = new Thread(() -> serve(s));
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/ComeOn/";
    }

    public int socketPort() {
        return socketServer.getLocalPort();
    }

    public static void main(String[] args) throws IOException {
        ComeOnServer server = new ComeOnServer(new File("stubs/data"));
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("-Dcomeon.BaseUrl=" + server.baseUrl() + " -Dcomeon.SocketIP=127.0.0.1 -Dcomeon.SocketPost=" + server.socketPort());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/ComeOn/".length());
        byte[] body = readAll(ex.getRequestBody());
        if (path.isEmpty()) {
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + UUID.randomUUID() + "; Path=/ComeOn");
            reply(ex, 200, "ok".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (images.containsKey(path)) {
            reply(ex, 200, images.get(path));
            return;
        }
        String session = session(ex);
        String answer;
        synchronized (this) {
            if (path.equals("User/User_UpLoadImage")) {
                answer = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
            } else {
                Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
                form.putAll(form(ex.getRequestURI().getRawQuery()));
                answer = api(path, session, form);
            }
        }
        if (answer == null) {
            reply(ex, 404, new byte[0]);
        } else {
            ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
            reply(ex, 200, answer.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String api(String path, String session, Map<String, String> f) {
        User me = sessions.containsKey(session) ? users.get(sessions.get(session)) : null;
        if (session.isEmpty() && (path.equals("User/LR_Regist") || path.equals("User/LR_Login"))) return "-1";
        switch (path) {
            case "User/LR_Get_Code": {
                String code = String.valueOf(1000 + random.nextInt(9000));
                codes.put(f.getOrDefault("user.phone_number", ""), code);
                return code;
            }
            case "User/LR_Regist": {
                String phone = f.getOrDefault("user.phone_number", "");
                String password = f.getOrDefault("user.password", "");
                if (byPhone(phone) != null) return "1";
                if (phone.isEmpty() || password.isEmpty()) return "2";
                sessions.put(session, addUser(phone, password, f.get("user.nickname"), f.get("user.gender")).id);
                return "3";
            }
            case "User/LR_Login": {
                User u = byPhone(f.getOrDefault("user.phone_number", ""));
                if (u == null || !u.password.equals(f.get("user.password"))) return "0";
                sessions.put(session, u.id);
                return "1";
            }
            case "User/LR_GetConfigData":
                return config;
            case "User/CheckAPKVersion.html":
                return apkVersion;
            case "User/User_GetOneNewsData": {
                News n = news(f.get("news.id"));
                return n == null ? null : "<html><body><h1>" + n.title + "</h1><p>" + n.content + "</p></body></html>";
            }
            case "User/User_GetNewsData":
                return newsPage(Integer.parseInt(f.get("page")), Integer.parseInt(f.get("number")), "1".equals(f.get("have_top")));
            case "User/User_AssistOrStepNews": {
                News n = news(f.get("news.id"));
                if (n == null) return "-1";
                if ("1".equals(f.get("assistOrstep"))) n.assist++;
                else n.step_on++;
                return "1";
            }
            case "User/User_SendBarrage": {
                Map<String, Object> b = new LinkedHashMap<>();
                for (String key : Arrays.asList("h", "m_t", "size", "color", "by_user")) {
                    b.put(key, Integer.parseInt(f.get("model." + key)));
                }
                b.put("con", f.get("model.con"));
                b.put("time", Timestamp.valueOf(f.get("model.time")));
                barrages.computeIfAbsent(Integer.parseInt(f.get("news.id")), k -> new ArrayList<>()).add(b);
                return "1";
            }
            case "User/User_GetBarrageContent": {
                Map<Object, List<Map<String, Object>>> byH = new LinkedHashMap<>();
                for (Map<String, Object> b : barrages.getOrDefault(Integer.parseInt(f.get("news.id")), new ArrayList<>())) {
                    byH.computeIfAbsent(b.get("h"), k -> new ArrayList<>()).add(b);
                }
                return gson.toJson(byH);
            }
        }
        if (me == null) return "-1";
        switch (path) {
            case "User/User_GetUserData":
                return gson.toJson(me);
            case "User/User_SaveSelectGame":
                me.now_game = Integer.parseInt(f.get("game"));
                me.now_area = Integer.parseInt(f.get("area"));
                return "1";
            case "User/User_UpdataUser":
                switch (f.getOrDefault("type", "")) {
                    case "1": me.img = f.get("user.img"); return "1";
                    case "2":
                        if (!me.password.equals(f.get("old_password"))) return "-2";
                        me.password = f.get("user.password");
                        return "1";
                    case "3": me.nickname = f.get("user.nickname"); return "1";
                }
                return "-1";
            case "User/User_SelectUser": {
                User u = byPhone(f.getOrDefault("value", ""));
                return u == null ? "{\"userid\":0}" : gson.toJson(friend(me, u));
            }
            case "User/User_SelectOtherUserInfo": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Integer id : gson.<List<Integer>>fromJson(f.get("other_useridList"), new TypeToken<List<Integer>>() {}.getType())) {
                    if (users.containsKey(id)) list.add(friend(me, users.get(id)));
                }
                return gson.toJson(list);
            }
        }
        if (path.equals("User/User_SelectNotReadNotice")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Notice n : new ArrayList<>(notices)) {
                if (n.to == me.id) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("type", n.type);
                    m.put("nickName", n.nickName);
                    m.put("content", n.content);
                    m.put("time", n.time);
                    list.add(m);
                    notices.remove(n);
                }
            }
            return gson.toJson(list);
        }
        User other = users.get(Integer.parseInt(f.getOrDefault("user.id", "0")));
        switch (path) {
            case "User/User_ApplyMakeFriend":
                if (other == null) return "-1";
                notice(other.id, 1, me, String.valueOf(me.id));
                return "1";
            case "User/User_ConfirmOrRefuse_MakeFriend":
                if (other == null) return "-1";
                if ("2".equals(f.get("type_friend"))) {
                    if (!me.friends_id.contains(other.id)) me.friends_id.add(other.id);
                    if (!other.friends_id.contains(me.id)) other.friends_id.add(me.id);
                    notice(other.id, 4, me, String.valueOf(me.id));
                } else {
                    notice(other.id, 3, me, String.valueOf(me.id));
                }
                return "1";
            case "User/User_DeleteFriends":
                if (other == null) return "-1";
                me.friends_id.remove(Integer.valueOf(other.id));
                other.friends_id.remove(Integer.valueOf(me.id));
                notice(other.id, 5, me, String.valueOf(me.id));
                return "1";
            case "User/User_UpdataFriendRemarks":
                if (other == null) return "-1";
                me.remarks.put(other.id, f.get("remarks"));
                return "1";
        }
        return null;
    }

    public synchronized User addUser(String phone, String password, String nickname, String gender) {
        User u = new User();
        u.id = users.size() + 1;
        u.phone_number = phone;
        u.password = password;
        u.nickname = nickname;
        u.gender = gender;
        users.put(u.id, u);
        return u;
    }

    private String newsPage(int page, int number, boolean haveTop) {
        List<News> list = new ArrayList<>();
        News top = null;
        for (News n : news) {
            if (n.top) top = n;
            else list.add(n);
        }
        List<News> answer = new ArrayList<>(list.subList(Math.min(list.size(), (page - 1) * number), Math.min(list.size(), page * number)));
        if (haveTop && top != null) answer.add(top);
        return answer.isEmpty() ? "" : gson.toJson(answer);
    }

    /** Another user as me sees him: FriendModel's shape. */
    private Map<String, Object> friend(User me, User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userid", u.id);
        m.put("nickname", u.nickname);
        m.put("img", u.img);
        m.put("remarks", me.remarks.get(u.id));
        m.put("friendOr_not", me.friends_id.contains(u.id));
        return m;
    }

    private void notice(int to, int type, User from, String content) {
        Notice n = new Notice();
        n.to = to;
        n.type = type;
        n.nickName = from.nickname;
        n.content = content;
        notices.add(n);
    }

    private String upload(String contentType, byte[] body) {
        byte[] end = ("\r\n--" + contentType.split("boundary=")[1]).getBytes(StandardCharsets.ISO_8859_1);
        int from = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
        int to = indexOf(body, end, from);
        if (from < 4 || to < 0) return "-1";
        String path = "upload/" + UUID.randomUUID() + ".png";
        images.put(path, Arrays.copyOfRange(body, from, to));
        return path;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone_number.equals(phone)) return u;
        }
        return null;
    }

    private News news(String id) {
        for (News n : news) {
            if (String.valueOf(n.id).equals(id)) return n;
        }
        return null;
    }

    private static String session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("JSESSIONID=")) return part.trim().substring("JSESSIONID=".length());
            }
        }
        return "";
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // sent as it is, not encoded
            }
            map.put(pair.substring(0, eq), value);
        }
        return map;
    }

    private static void reply(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
        ex.close();
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- socket

    private void serve(Socket socket) {
        int me = 0;
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            while (true) {
                SocketModel m = gson.fromJson((String) in.readObject(), SocketModel.class);
                switch (m.getCode()) {
                    case 1001:
                        me = m.getFrom_userid();
                        online.put(me, out);
                        send(out, 2001, 0, me, "", m.getTime());
                        break;
                    case 1003: {
                        ObjectOutputStream to = online.get(m.getTo_userid());
                        if (to == null || !send(to, 2003, m.getFrom_userid(), m.getTo_userid(), m.getContent(), m.getTime())) {
                            synchronized (this) {
                                m.setCode(2003);
                                notice(m.getTo_userid(), 2, users.getOrDefault(m.getFrom_userid(), new User()), gson.toJson(m));
                            }
                        }
                        break;
                    }
                    case 1004: {
                        ObjectOutputStream to = online.get(m.getTo_userid());
                        if (to != null) send(to, 2004, m.getFrom_userid(), m.getTo_userid(), m.getContent(), m.getTime());
                        break;
                    }
                    case 1005:
                        send(out, 2005, 0, m.getFrom_userid(), "", System.currentTimeMillis());
                        break;
                    case 1006:
                        send(out, 2006, 0, match(m.getFrom_userid(), m.getContent()), m.getContent(), System.currentTimeMillis());
                        break;
                    case 1007:
                        synchronized (this) {
                            waiting.values().remove(m.getFrom_userid());
                            matched.remove(m.getFrom_userid());
                        }
                        send(out, 2007, 0, m.getFrom_userid(), m.getContent(), System.currentTimeMillis());
                        break;
                    case 1002:
                        send(out, 2002, 0, m.getFrom_userid(), "", System.currentTimeMillis());
                        socket.close();
                        return;
                }
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            if (out != null) online.remove(me, out);
        }
    }

    /** The id of the user matched with from for "game,area", or -1 while from waits. */
    private synchronized int match(int from, String gameArea) {
        Integer other = matched.remove(from);
        if (other != null) return other;
        Integer waiter = waiting.get(gameArea);
        if (waiter != null && waiter != from) {
            waiting.remove(gameArea);
            matched.put(waiter, from);
            return waiter;
        }
        waiting.put(gameArea, from);
        return -1;
    }

    private boolean send(ObjectOutputStream out, int code, int from, int to, String content, long time) {
        SocketModel m = new SocketModel();
        m.setCode(code);
        m.setFrom_userid(from);
        m.setTo_userid(to);
        m.setContent(content);
        m.setTime(time);
        try {
            synchronized (out) {
                out.writeObject(gson.toJson(m));
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
