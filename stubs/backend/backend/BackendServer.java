/*
 * Stand-in for the app's backend, which can't be had. A small in-memory HTTP server (JDK
 * com.sun.net.httpserver, 127.0.0.1) that speaks the app's protocol:
 *   <server>service/<API name>   form-encoded parameters (query string or POST body, or query string
 *                                plus a stream body for uploads), headers X-Token (user uuid) and
 *                                X-City-Id; answer 200 + the DTO as JSON, or a non-200 status with a
 *                                UTF-8 text message. Login-type answers carry the user as "userInfo".
 *   <server>appwap/qa/...        web pages: a plain page naming the page path and its parameters.
 *   <server>pic/<id>.jpg         stored pictures.
 * Users, codes, questions, answers, comments, likes, favourites, reports, messages and pictures are
 * kept in memory; what no call can create (restaurants, albums, home page, carriers, e-mail accounts,
 * tags) comes from /backend/seed.json. Started in-process by tests and by the start runner.
 */
package backend;

import com.fg114.main.service.dto.*;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class BackendServer {

    private static final String NAME_COLOR = "#F67C42";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private HttpServer http;
    private ExecutorService pool;
    private String url;
    private int nextId = 1;
    private long advTimestamp;

    private Seed seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();       // tel -> verification code
    private final Map<String, String> smsTokens = new HashMap<>();   // tel -> text the login SMS carries
    private final Set<String> smsSeen = new HashSet<>();             // tels whose login SMS has arrived
    private final Map<String, String> drafts = new HashMap<>();      // reserved question id -> user id
    private final Map<String, String> threads = new HashMap<>();     // reserved question id -> clue from its clue page
    private final Map<String, Question> questions = new LinkedHashMap<>();
    private final Map<String, Answer> answers = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final Map<String, Pic> pics = new HashMap<>();
    private final List<Report> reports = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();

    // ---- seed and stored records ----

    static class Seed {
        Map<String, String> pictures;    // picture id -> RRGGBB
        List<QaTagData> tags;
        List<Rest> restaurants;
        List<Account> accounts;
        List<Carrier> carriers;
        int smsBeginReqDelaySec, smsReqIntervalSec;
        MainPageInfoPack5DTO mainPage;
        List<MainPageAdvData> adverts;
    }
    static class Rest { RestListData info; boolean recommended; List<Album> albums; }
    static class Album { String name; List<String> pics; }
    static class Account { String email, pwd, nickName, tel; }
    static class Carrier { CarrierData carrier; List<String> prefixes; }

    static class User { String uuid, tel, email, pwd, nickName = "", picId; }
    static class Question {
        String id, userId, title, detail, thread = "", cityId, bestAnswerId;
        int typeTag;
        boolean anonymous, closed;
        long created;
        Set<String> favs = new LinkedHashSet<>();
        List<QaTagData> tags;
    }
    static class Answer {
        String id, questionId, userId;
        boolean anonymous;
        long created;
        List<QaAnswerRecomData2> recoms;
        Set<String> likes = new LinkedHashSet<>(), dislikes = new LinkedHashSet<>();
    }
    static class Comment { String id, answerId, userId, replyTo, detail; boolean anonymous; long created; }
    static class Pic { String id, userId, restId, detail; byte[] data; int w, h; long created; }
    static class Report { String userId, targetId, detail, contact; }
    static class Message { String userId, text; boolean read; long created; }
    /** Answer of getRestListByKeywords: one page of restaurants. */
    static class RestPage extends BaseDTO { List<RestListData> list; }

    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    /** One service call: its parameters, stream body, logged-in user (or null) and city. */
    class Req {
        final Map<String, String> p; final byte[] body; final User user; final String city;
        Req(Map<String, String> p, byte[] body, User user, String city) {
            this.p = p; this.body = body; this.user = user; this.city = city;
        }
        String s(String k) { String v = p.get(k); return v == null ? "" : v; }
        boolean b(String k) { return "true".equalsIgnoreCase(s(k)); }
        long l(String k, long def) {
            try { return Long.parseLong(s(k).trim()); } catch (NumberFormatException e) { return def; }
        }
        User login() {
            if (user == null) throw new Fail(401, "请先登录");
            return user;
        }
        /** The user named by the userId parameter, or the logged-in user when it is empty. */
        String userId() {
            String id = s("userId");
            if (id.isEmpty()) return login().uuid;
            if (!users.containsKey(id)) throw new Fail(404, "用户不存在");
            return id;
        }
    }

    // ---- life cycle ----

    /** Binds 127.0.0.1:port (0 = a free port), loads the seed and starts serving. */
    public BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        loadSeed();
        http.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** "http://127.0.0.1:PORT/" */
    public String url() { return url; }

    public int port() { return http.getAddress().getPort(); }

    /** The last verification code sent to tel by sendVerifyCodeToTel (null when none is pending). */
    public synchronized String codeFor(String tel) { return codes.get(tel); }

    /** Records an SMS that arrived at a carrier number from tel; a login SMS makes chkSmsLoginInfo succeed. */
    public synchronized void receiveSms(String tel, String text) {
        String token = smsTokens.get(tel);
        if (token != null && text != null && text.contains(token)) smsSeen.add(tel);
    }

    /** The details of the reports made on a question or answer. */
    public synchronized List<String> reportsAbout(String targetId) {
        return reports.stream().filter(x -> x.targetId.equals(targetId)).map(x -> x.detail).collect(Collectors.toList());
    }

    private void loadSeed() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) throw new IOException("/backend/seed.json is not on the class path");
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{server}", url);
            seed = gson.fromJson(text, Seed.class);
        }
        advTimestamp = System.currentTimeMillis();
        for (Map.Entry<String, String> e : seed.pictures.entrySet()) {
            BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(Integer.parseInt(e.getValue(), 16)));
            g.fillRect(0, 0, 160, 120);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            Pic p = new Pic();
            p.id = e.getKey(); p.data = out.toByteArray(); p.w = 160; p.h = 120; p.detail = "";
            pics.put(p.id, p);
        }
        for (Account a : seed.accounts) {
            User u = newUser();
            u.email = a.email; u.pwd = a.pwd; u.tel = a.tel;
            u.nickName = a.nickName == null ? "" : a.nickName;
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                p.putAll(form(new String(body, StandardCharsets.UTF_8)));
                body = new byte[0];
            }
            String token = ex.getRequestHeaders().getFirst("X-Token");
            String city = ex.getRequestHeaders().getFirst("X-City-Id");
            if (path.startsWith("/service/")) {
                String json;
                synchronized (this) {
                    // An unknown token counts as not logged in
                    User user = token == null ? null : users.get(token);
                    json = gson.toJson(call(path.substring(9), new Req(p, body, user, city == null ? "" : city)));
                }
                send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/pic/")) {
                Pic pic;
                synchronized (this) { pic = pics.get(path.substring(5).replaceFirst("\\.\\w+$", "")); }
                if (pic == null) throw new Fail(404, "图片不存在");
                boolean png = pic.data.length > 1 && pic.data[0] == (byte) 0x89 && pic.data[1] == 'P';
                send(ex, 200, png ? "image/png" : "image/jpeg", pic.data);
            } else if (path.startsWith("/appwap/qa/") || path.startsWith("/shop/")) {
                if (token == null) token = p.get("token");
                String html;
                synchronized (this) { html = page(path, p, token == null ? null : users.get(token)); }
                send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                throw new Fail(404, "页面不存在：" + path);
            }
        } catch (Fail f) {
            send(ex, f.status, "text/plain; charset=UTF-8", f.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=UTF-8", ("服务器错误：" + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(data); }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** A web page under appwap/qa/ (or a shop page): names the page and its parameters. */
    private String page(String path, Map<String, String> p, User user) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(path)).append("</title></head><body><h1>").append(esc(path)).append("</h1><ul>");
        p.forEach((k, v) -> b.append("<li>").append(esc(k)).append(" = ").append(esc(v)).append("</li>"));
        b.append("</ul>");
        String id = path.substring(path.lastIndexOf('/') + 1), thread = p.get("thread");
        if (path.startsWith("/appwap/qa/qaEditThread/") && thread == null) {
            // The clue page: its form comes back here with the clue, kept for the question being asked
            b.append("<form><textarea name=\"thread\"></textarea><button>完成</button></form>");
        } else if (path.startsWith("/appwap/qa/qaEditThread/")) {
            threads.put(id, esc(thread.trim()));
            b.append("<script>qaApp.setThreadResult(").append(!thread.trim().isEmpty()).append(")</script>");
        } else if (path.startsWith("/appwap/qa/qaEasyAskQuestion2/")) {
            // The beginner page hands the question written on it to the ask screen
            b.append("<input id=\"t\"><button onclick=\"qaApp.setDetailResult(encodeURIComponent(t.value))\">完成</button>");
        }
        if (path.equals("/appwap/qa/qaMsgCenter") && user != null) {
            // The message centre lists the user's messages and marks them read
            b.append("<ol>");
            for (Message m : messages) {
                if (!m.userId.equals(user.uuid)) continue;
                b.append("<li>").append(m.text).append(" <small>").append(ago(m.created)).append("</small></li>");
                m.read = true;
            }
            b.append("</ol>");
        }
        return b.append("</body></html>").toString();
    }

    // ---- service calls ----

    private Object call(String api, Req r) {
        switch (api) {
        case "sendVerifyCodeToTel": return sendVerifyCodeToTel(r);
        case "verifyTelCode": {
            String tel = tel(r);
            useCode(tel, r.s("code"));
            User u = byTel(tel);
            if (u == null) { u = newUser(); u.tel = tel; }
            return withUser(new JsonObject(), u);
        }
        case "verifyTelCodeAndNickName": {
            String tel = tel(r);
            User u = r.user != null ? r.user : byTel(tel);
            String nick = nickName(r.s("nickName"), u);
            useCode(tel, r.s("code"));
            if (u == null) u = newUser();
            User other = byTel(tel);
            if (other != null && other != u) other.tel = null;
            u.tel = tel;
            u.nickName = nick;
            return withUser(new JsonObject(), u);
        }
        case "loginByEmail": {
            String email = r.s("email").trim();
            User u = users.values().stream().filter(x -> email.equalsIgnoreCase(x.email)).findFirst().orElse(null);
            if (u == null || !u.pwd.equals(r.s("pwd"))) throw new Fail(400, "邮箱或密码错误");
            return withUser(new JsonObject(), u);
        }
        case "logout": return new JsonObject();
        case "changeUserNickName": {
            User u = r.login();
            u.nickName = nickName(r.s("nickName"), u);
            return withUser(new JsonObject(), u);
        }
        case "uploadUserPic": {
            User u = r.login();
            if (r.body.length == 0) throw new Fail(400, "没有收到图片");
            u.picId = storePic(r.body, u.uuid, null, "头像").id;
            return withUser(new JsonObject(), u);
        }
        case "getSmsLoginFormInfo": return smsLoginForm(r);
        case "chkSmsLoginInfo": {
            String tel = tel(r);
            SmsLoginChkData d = new SmsLoginChkData();
            if (!smsSeen.remove(tel)) {
                d.hint = "还没有收到手机 <b>" + tel + "</b> 发出的短信，请稍候…";
                return d;
            }
            smsTokens.remove(tel);
            User u = byTel(tel);
            if (u == null) { u = newUser(); u.tel = tel; }
            d.succTag = true;
            d.hint = "登录成功";
            return withUser(gson.toJsonTree(d).getAsJsonObject(), u);
        }
        case "getMainPageInfoPack5": return mainPageInfo(r);
        case "getQaMainPageInfo2": {
            QaMainPage2DTO d = new QaMainPage2DTO();
            d.questionDTO = questionList(r, "", byActivity(questions.values()));
            d.bubbleData = new QaBubbleData();
            if (r.user != null) {
                d.bubbleData.mailNum = (int) messages.stream().filter(m -> !m.read && m.userId.equals(r.user.uuid)).count();
            }
            return d;
        }
        case "getQaQuestionList2": {
            String tagId = r.s("tagId");
            if (tagId.isEmpty()) return questionList(r, "问答", byActivity(questions.values()));
            QaTagData tag = seed.tags.stream().filter(t -> t.uuid.equals(tagId)).findFirst()
                    .orElseThrow(() -> new Fail(404, "标签不存在"));
            return questionList(r, tag.name, recent(q -> hasTag(q, tagId)));
        }
        case "getQaRecentQuestionList": return questionList(r, "最新问题", recent(q -> true));
        case "getQaNearbyQuestionList":
            return questionList(r, "附近的问题", recent(q -> !r.city.isEmpty() && r.city.equals(q.cityId)));
        case "getQaNoLoginQuestionList": {
            List<Question> list = recent(q -> answerCount(q) > 0);
            list.sort(Comparator.comparingInt(q -> -answerCount(q)));
            return questionList(r, "随便看看", list);
        }
        case "getQaUserInterestQuestionList": {
            String uid = r.userId();
            // Interests are the tags of the questions the user asked or follows
            Set<String> tagIds = new HashSet<>();
            for (Question q : questions.values()) {
                if (q.userId.equals(uid) || q.favs.contains(uid)) q.tags.forEach(t -> tagIds.add(t.uuid));
            }
            return questionList(r, "感兴趣的问题",
                    recent(q -> !q.userId.equals(uid) && q.tags.stream().anyMatch(t -> tagIds.contains(t.uuid))));
        }
        case "getQaUserFavQuestionList2": {
            String uid = r.userId();
            return questionList(r, whose(r, uid) + "关注", recent(q -> q.favs.contains(uid)));
        }
        case "getQaUserQuestionList2": {
            String uid = r.userId();
            boolean self = r.user != null && r.user.uuid.equals(uid);
            return questionList(r, whose(r, uid) + "问题", recent(q -> q.userId.equals(uid) && (self || !q.anonymous)));
        }
        case "getQaUserAnswerList2": {
            String uid = r.userId();
            boolean self = r.user != null && r.user.uuid.equals(uid);
            List<Answer> list = answers.values().stream().filter(a -> a.userId.equals(uid) && (self || !a.anonymous))
                    .sorted(Comparator.comparingLong(a -> -a.created)).collect(Collectors.toList());
            QaQuestionList2DTO d = new QaQuestionList2DTO();
            d.pageTitle = whose(r, uid) + "回答";
            d.list = page(r, list, d).stream().map(a -> row(questions.get(a.questionId), a, r)).collect(Collectors.toList());
            return d;
        }
        case "getQaUserActivityList2": {
            // The user's questions and answers, newest first
            String uid = r.userId();
            boolean self = r.user != null && r.user.uuid.equals(uid);
            List<Object[]> list = new ArrayList<>();
            questions.values().stream().filter(q -> q.userId.equals(uid) && (self || !q.anonymous))
                    .forEach(q -> list.add(new Object[] {q, null, q.created}));
            answers.values().stream().filter(a -> a.userId.equals(uid) && (self || !a.anonymous))
                    .forEach(a -> list.add(new Object[] {questions.get(a.questionId), a, a.created}));
            list.sort(Comparator.comparingLong(o -> -(Long) o[2]));
            QaQuestionList2DTO d = new QaQuestionList2DTO();
            d.pageTitle = whose(r, uid) + "动态";
            d.list = page(r, list, d).stream().map(o -> row((Question) o[0], (Answer) o[1], r)).collect(Collectors.toList());
            return d;
        }
        case "getQaQuestionListByKeywords": {
            String kw = r.s("keywords").trim();
            QaKeywordsSearchQuestionListDTO d = new QaKeywordsSearchQuestionListDTO();
            List<Question> list = kw.isEmpty() ? new ArrayList<>()
                    : recent(q -> q.title.contains(kw) || q.detail.contains(kw));
            d.list = page(r, list, null).stream().map(q -> {
                QaKeywordsSearchQuestionListData x = new QaKeywordsSearchQuestionListData();
                x.uuid = q.id; x.title = q.title;
                return x;
            }).collect(Collectors.toList());
            return d;
        }
        case "getRestListByKeywords": {
            String kw = r.s("keywords").trim();
            RestPage d = new RestPage();
            d.list = page(r, seed.restaurants.stream().map(x -> x.info)
                    .filter(x -> x.restName.contains(kw) || (x.describe != null && x.describe.contains(kw)))
                    .collect(Collectors.toList()), d);
            return d;
        }
        case "getQaPostQuestionFormInfo": {
            User u = r.login();
            QaPostQuestionFormData d = new QaPostQuestionFormData();
            d.questionId = newId("q");
            drafts.put(d.questionId, u.uuid);
            // First-time askers are beginners: the hint animation, and straight to the beginner page
            d.showShakeTag = questions.values().stream().noneMatch(q -> q.userId.equals(u.uuid));
            d.directEnterEasyAskQuestionPageTag = d.showShakeTag;
            d.shakeDelayHideSec = 3;
            return d;
        }
        case "qaPostQuestion": {
            User u = r.login();
            String id = r.s("questionId");
            if (!u.uuid.equals(drafts.get(id))) throw new Fail(400, "问题编号无效，请重新提问");
            String title = r.s("title").trim();
            if (title.isEmpty()) throw new Fail(400, "请输入您的问题");
            drafts.remove(id);
            Question q = new Question();
            q.id = id; q.userId = u.uuid; q.title = title; q.detail = r.s("detail");
            q.thread = threads.containsKey(id) ? threads.remove(id) : "";
            q.anonymous = r.b("anonymousTag"); q.typeTag = (int) r.l("typeTag", 1); q.cityId = r.city;
            q.created = System.currentTimeMillis();
            q.tags = seed.tags.stream().filter(t -> (title + q.detail).contains(t.name)).collect(Collectors.toList());
            questions.put(id, q);
            return simple("发布成功", id, null);
        }
        case "getQaQuestionInfo2": return questionInfo(r);
        case "qaPostAnswer2": return postAnswer2(r);
        case "qaPostHtmlAnswer": return postHtmlAnswer(r);
        case "qaDelAnswer": {
            User u = r.login();
            Answer a = answer(r.s("answerId"));
            if (!a.userId.equals(u.uuid)) throw new Fail(403, "只能删除自己的回答");
            answers.remove(a.id);
            comments.values().removeIf(c -> c.answerId.equals(a.id));
            Question q = questions.get(a.questionId);
            if (a.id.equals(q.bestAnswerId)) q.bestAnswerId = null;
            return simple("回答已删除", a.id, null);
        }
        case "qaLikeAnswer": {
            User u = r.login();
            Answer a = answer(r.s("answerId"));
            a.dislikes.remove(u.uuid);
            if (a.likes.add(u.uuid)) notify(a.userId, u, name(u) + " 觉得你的回答有帮助");
            return new JsonObject();
        }
        case "qaDislikeAnswer": {
            User u = r.login();
            Answer a = answer(r.s("answerId"));
            a.likes.remove(u.uuid);
            a.dislikes.add(u.uuid);
            return new JsonObject();
        }
        case "qaBestAnswer": {
            Answer a = answer(r.s("answerId"));
            Question q = ownQuestion(r, a.questionId, "只有提问者才能采纳答案");
            if (q.bestAnswerId != null && !q.bestAnswerId.equals(a.id)) throw new Fail(400, "已经采纳了其他回答");
            q.bestAnswerId = a.id;
            notify(a.userId, r.user, "你在「" + esc(q.title) + "」的回答被采纳为最佳答案");
            return new JsonObject();
        }
        case "qaCancelBestAnswer": {
            Answer a = answer(r.s("answerId"));
            Question q = ownQuestion(r, a.questionId, "只有提问者才能取消采纳");
            if (!a.id.equals(q.bestAnswerId)) throw new Fail(400, "该回答不是最佳答案");
            q.bestAnswerId = null;
            return new JsonObject();
        }
        case "qaFavQuestion": {
            User u = r.login();
            Question q = question(r.s("questionId"));
            if (q.favs.add(u.uuid)) notify(q.userId, u, name(u) + " 关注了你的问题「" + esc(q.title) + "」");
            return new JsonObject();
        }
        case "qaCancelFavQuestion": {
            question(r.s("questionId")).favs.remove(r.login().uuid);
            return new JsonObject();
        }
        case "qaUseNickNameInQuestion": {
            ownQuestion(r, r.s("questionId"), "只有提问者才能修改匿名设置").anonymous = true;
            return simple("已启用匿名", null, null);
        }
        case "qaCancelNickNameInQuestion": {
            ownQuestion(r, r.s("questionId"), "只有提问者才能修改匿名设置").anonymous = false;
            return simple("已停用匿名", null, null);
        }
        case "qaCloseQuestion": {
            Question q = ownQuestion(r, r.s("questionId"), "只有提问者才能结束问题");
            if (q.closed) throw new Fail(400, "该问题已经结束");
            q.closed = true;
            return simple("问题已结束", q.id, null);
        }
        case "qaReportQuestion": return report(r, question(r.s("questionId")).id);
        case "qaReportAnswer": return report(r, answer(r.s("answerId")).id);
        case "qaPostAnswerComment": {
            User u = r.login();
            Answer a = answer(r.s("answerId"));
            String detail = r.s("detail").trim();
            if (detail.isEmpty()) throw new Fail(400, "请输入评论内容");
            Comment c = new Comment();
            c.id = newId("c"); c.answerId = a.id; c.userId = u.uuid; c.detail = detail;
            c.anonymous = r.b("anonymousTag"); c.created = System.currentTimeMillis();
            Comment to = comments.get(r.s("commentId"));
            if (to != null && to.answerId.equals(a.id)) {
                c.replyTo = to.id;
                notify(to.userId, u, (c.anonymous ? "匿名用户" : name(u)) + " 回复了你的评论");
            }
            notify(a.userId, u, (c.anonymous ? "匿名用户" : name(u)) + " 评论了你的回答");
            comments.put(c.id, c);
            return simple("评论成功", c.id, null);
        }
        case "qaDelAnswerComment": {
            User u = r.login();
            Comment c = comments.get(r.s("commentId"));
            if (c == null) throw new Fail(404, "评论不存在");
            if (!c.userId.equals(u.uuid)) throw new Fail(403, "只能删除自己的评论");
            comments.remove(c.id);
            return simple("删除成功", c.id, null);
        }
        case "getQaAnswerCommentList": {
            Answer a = answer(r.s("answerId"));
            List<Comment> list = comments.values().stream().filter(c -> c.answerId.equals(a.id))
                    .sorted(Comparator.comparingLong(c -> -c.created)).collect(Collectors.toList());
            QaAnswerCommentListDTO d = new QaAnswerCommentListDTO();
            d.totalNum = list.size();
            d.list = page(r, list, d).stream().map(this::commentData).collect(Collectors.toList());
            return d;
        }
        case "getQaUserList": {
            String kw = r.s("keywords").trim();
            List<User> list = users.values().stream()
                    .filter(u -> !u.nickName.isEmpty() && u.nickName.contains(kw) && u != r.user)
                    .collect(Collectors.toList());
            QaUserListDTO d = new QaUserListDTO();
            d.list = page(r, list, d).stream().map(u -> {
                QaUserActionData x = new QaUserActionData();
                x.userId = u.uuid; x.nickName = u.nickName; x.userPicUrl = picUrl(u.picId);
                x.actionName = font(u.nickName);
                return x;
            }).collect(Collectors.toList());
            return d;
        }
        case "getQaRestPicList": {
            Rest rest = rest(r.s("restId"));
            if (rest == null) throw new Fail(404, "餐厅不存在");
            QaRestPicListPack d = new QaRestPicListPack();
            d.list = new ArrayList<>();
            for (Album al : rest.albums) {
                d.list.add(album(al.name, al.pics.stream().map(pics::get).collect(Collectors.toList())));
            }
            List<Pic> uploaded = pics.values().stream().filter(p -> rest.info.restId.equals(p.restId))
                    .sorted(Comparator.comparingLong(p -> -p.created)).collect(Collectors.toList());
            if (!uploaded.isEmpty()) d.list.add(album("网友上传", uploaded));
            return d;
        }
        case "qaUploadPic": {
            User u = r.login();
            QaUploadPicResultListDTO d = new QaUploadPicResultListDTO();
            d.list = new ArrayList<>();
            for (Pic p : storeUpload(r, u)) d.list.add(picData(p, d.list.size()));
            return d;
        }
        case "uploadImage2": {
            storeUpload(r, r.login());
            return new JsonObject();
        }
        case "qaUploadHtmlWapPic": {
            Pic p = storeUpload(r, r.login()).get(0);
            return simple("上传成功", p.id, picUrl(p.id));
        }
        default:
            throw new Fail(404, "未知的接口：" + api);
        }
    }

    private SimpleDataJson sendVerifyCodeToTel(Req r) {
        String tel = tel(r);
        User owner = byTel(tel);
        // typeTag 2 binds the phone to the logged-in user; 3 confirms binding a phone another account holds
        if (r.l("typeTag", 1) == 2 && owner != null && r.user != null && owner != r.user) {
            return new SimpleDataJson(false, "该手机号已绑定其他账号，确定要绑定到当前账号吗？", null, null);
        }
        codes.put(tel, String.format("%06d", random.nextInt(1000000)));
        return new SimpleDataJson(true, "验证码已发送至 " + tel, null, null);
    }

    private SmsLoginFormData smsLoginForm(Req r) {
        String tel = tel(r);
        String token = String.format("%06d", random.nextInt(1000000));
        smsTokens.put(tel, token);
        smsSeen.remove(tel);
        SmsLoginFormData d = new SmsLoginFormData();
        d.hint = "请用手机 <b>" + tel + "</b> 发送短信，收到后自动登录";
        d.detail = "短信费用由运营商按标准资费收取";
        d.beginReqDelaySec = seed.smsBeginReqDelaySec;
        d.reqIntervalSec = seed.smsReqIntervalSec;
        d.carrierList = new ArrayList<>();
        for (Carrier c : seed.carriers) {
            CarrierData x = new CarrierData();
            x.uuid = c.carrier.uuid; x.name = c.carrier.name; x.tel = c.carrier.tel; x.iconUrl = c.carrier.iconUrl;
            x.smsMsg = "登录" + token;
            x.selTag = c.prefixes.contains(tel.substring(0, 3));
            d.carrierList.add(x);
        }
        return d;
    }

    private MainPageInfoPack5DTO mainPageInfo(Req r) {
        MainPageInfoPack5DTO m = seed.mainPage, d = new MainPageInfoPack5DTO();
        d.mainFuncBtnList = m.mainFuncBtnList;
        d.secFuncBtnList = m.secFuncBtnList;
        d.extFuncBtnList = m.extFuncBtnList;
        d.nextQueryInterval = m.nextQueryInterval;
        d.restList = seed.restaurants.stream().filter(x -> x.recommended).map(x -> x.info).collect(Collectors.toList());
        d.mainPageMsgListDTO = new MainPageMsgListDTO();
        d.mainPageMsgListDTO.timestamp = advTimestamp;
        // Adverts are sent only to a client whose copy is older than the server's
        if (r.l("advTimestamp", 0) < advTimestamp) d.mainPageMsgListDTO.advList = seed.adverts;
        return d;
    }

    private QaQuestionInfo2DTO questionInfo(Req r) {
        Question q = question(r.s("questionId"));
        User v = r.user;
        boolean asker = v != null && v.uuid.equals(q.userId);
        String first = r.s("answerId");
        QaQuestionInfo2DTO d = new QaQuestionInfo2DTO();
        d.questionId = q.id;
        d.questionTitle = q.title;
        d.questionThread = q.thread;
        d.questionDetail = q.detail;
        d.questionTypeTag = q.typeTag;
        d.tagList = q.tags;
        d.shareInfo = share(q.title, q.id);
        d.favNum = q.favs.size();
        d.favTag = v != null && q.favs.contains(v.uuid);
        d.pageTitle = "问题详情";
        d.closeBtnVisibleTag = asker;
        d.closeBtnEnableTag = asker && !q.closed;
        d.reportBtnEnableTag = v != null && !asker && !reported(v, q.id);
        d.nickNameVisibleTag = asker;
        d.nickNameEnableTag = asker && !q.closed;
        d.isUseNickNameTag = !q.anonymous;    // true: the action offered is to turn anonymity on
        d.answerBtnEnableTag = !q.closed;
        // The best answer first, then the one asked for, then by thanks and age
        List<Answer> list = answersOf(q);
        list.sort(Comparator.comparing((Answer a) -> !a.id.equals(q.bestAnswerId))
                .thenComparing(a -> !a.id.equals(first))
                .thenComparingInt(a -> -a.likes.size()).thenComparingLong(a -> a.created));
        d.answerList = list.stream().map(a -> answerData(a, q, v)).collect(Collectors.toList());
        d.commentNum = (int) comments.values().stream().filter(c -> questions.get(answers.get(c.answerId).questionId) == q).count();
        return d;
    }

    private QaAnswerData2 answerData(Answer a, Question q, User v) {
        boolean best = a.id.equals(q.bestAnswerId), asker = v != null && v.uuid.equals(q.userId);
        boolean author = v != null && v.uuid.equals(a.userId);
        QaAnswerData2 d = new QaAnswerData2();
        d.uuid = a.id;
        d.recomList = a.recoms;
        d.likeNum = a.likes.size();
        d.likedTag = v != null && a.likes.contains(v.uuid);
        d.dislikeNum = a.dislikes.size();
        d.dislikedTag = v != null && a.dislikes.contains(v.uuid);
        d.commentNum = (int) comments.values().stream().filter(c -> c.answerId.equals(a.id)).count();
        d.shareInfo = share(q.title + " —— " + plain(a), q.id);
        d.userActionData = action(a.userId, a.anonymous, "回答", a.created, a.likes.size());
        d.showBadgeIconTag = best;
        d.badgeIconColor = NAME_COLOR;
        d.badgeIconTitle = "最佳答案";
        d.bestAnswerBtnVisibleTag = asker;
        d.bestAnswerBtnEnableTag = asker && (q.bestAnswerId == null || best);
        d.isSetBestAnswerTag = !best;         // true: the action offered is to set it as best
        d.delAnswerBtnVisibleTag = author;
        d.delAnswerBtnEnableTag = author;
        d.reportBtnEnableTag = v != null && !author && !reported(v, a.id);
        d.pageTitle = "回答详情";
        String restId = a.recoms.get(0).restId;
        if (restId != null && !restId.isEmpty()) {
            List<Answer> with = answers.values().stream()
                    .filter(x -> x.recoms.stream().anyMatch(c -> restId.equals(c.restId))).collect(Collectors.toList());
            d.showStatPanelTag = true;
            d.recomInQuestionBtnName = "在" + with.stream().map(x -> x.questionId).distinct().count() + "个问题中被推荐";
            d.recomByUserBtnName = "在" + with.size() + "个回答中出现";
        }
        return d;
    }

    private Object postAnswer2(Req r) {
        User u = r.login();
        QaPostAnswerDTO p = gson.fromJson(r.s("postAnswerDTO"), QaPostAnswerDTO.class);
        if (p == null || p.answerList == null || p.answerList.isEmpty()) throw new Fail(400, "请选择推荐的餐厅");
        Question q = openQuestion(p.questionId);
        List<QaAnswerRecomData2> recoms = new ArrayList<>();
        for (QaPostAnswerData x : p.answerList) {
            if (x.restName == null || x.restName.isEmpty()) throw new Fail(400, "请选择推荐的餐厅");
            if (x.detail == null || x.detail.trim().isEmpty()) throw new Fail(400, "请填写推荐的理由");
            QaAnswerRecomData2 c = new QaAnswerRecomData2();
            c.restId = x.restId; c.restName = x.restName; c.detail = x.detail;
            Rest rest = rest(x.restId);
            c.restData = rest == null ? null : rest.info;
            List<String> ids = x.picIdList == null ? new ArrayList<>() : new ArrayList<>(x.picIdList);
            if (ids.isEmpty() && x.list != null) x.list.forEach(pd -> ids.add(pd.picId));
            c.picList = picList(ids);
            recoms.add(c);
        }
        return simple("回答成功", newAnswer(q, u, r.b("anonymousTag"), recoms).id, null);
    }

    private Object postHtmlAnswer(Req r) {
        User u = r.login();
        Question q = openQuestion(r.s("questionId"));
        String detail = r.s("detail").trim();
        if (detail.isEmpty()) throw new Fail(400, "请输入回答内容");
        QaAnswerRecomData2 c = new QaAnswerRecomData2();
        c.onlyShowHtmDetailTag = true;
        c.detail = detail;
        c.detailForAd = detail;
        c.restData = new RestListData();
        // The first @restaurant link names the restaurant; the <img picId=...> tags give the pictures
        Matcher m = Pattern.compile("restId='([^']*)'").matcher(detail);
        Rest rest = m.find() ? rest(m.group(1)) : null;
        if (rest != null) { c.restId = rest.info.restId; c.restName = rest.info.restName; c.restData = rest.info; }
        List<String> ids = new ArrayList<>();
        Matcher pm = Pattern.compile("picId='([^']*)'").matcher(detail);
        while (pm.find()) ids.add(pm.group(1));
        c.picList = picList(ids);
        return simple("回答成功", newAnswer(q, u, r.b("anonymousTag"), new ArrayList<>(List.of(c))).id, null);
    }

    private Answer newAnswer(Question q, User u, boolean anonymous, List<QaAnswerRecomData2> recoms) {
        Answer a = new Answer();
        a.id = newId("a"); a.questionId = q.id; a.userId = u.uuid; a.anonymous = anonymous;
        a.created = System.currentTimeMillis(); a.recoms = recoms;
        answers.put(a.id, a);
        notify(q.userId, u, (anonymous ? "匿名用户" : name(u)) + " 回答了你的问题「" + esc(q.title) + "」");
        return a;
    }

    private Object report(Req r, String targetId) {
        Report x = new Report();
        x.userId = r.login().uuid; x.targetId = targetId; x.detail = r.s("detail").trim(); x.contact = r.s("contact");
        if (x.detail.isEmpty()) throw new Fail(400, "请输入举报内容");
        reports.add(x);
        return simple("举报成功，我们会尽快处理", null, null);
    }

    // ---- list rows ----

    /** One page of question rows. */
    private QaQuestionList2DTO questionList(Req r, String title, List<Question> list) {
        QaQuestionList2DTO d = new QaQuestionList2DTO();
        d.pageTitle = title;
        d.list = page(r, list, d).stream().map(q -> row(q, null, r)).collect(Collectors.toList());
        return d;
    }

    /** A row for question q; its last-answer panel shows answer a, or the newest answer when a is null. */
    private QaQuestionListData2 row(Question q, Answer a, Req r) {
        QaQuestionListData2 d = new QaQuestionListData2();
        d.questionId = q.id;
        d.answerId = a == null ? "" : a.id;
        d.userActionData = action(q.userId, q.anonymous, "提问", q.created, -1);
        d.detail = q.title;
        List<Answer> list = answersOf(q);
        Answer last = a != null ? a : list.stream().max(Comparator.comparingLong(x -> x.created)).orElse(null);
        if (last != null) {
            d.showLastAnswerPanelTag = true;
            d.lastAnswerUserActionData = action(last.userId, last.anonymous, "回答", last.created, last.likes.size());
            d.lastAnswerDetail = plain(last);
            d.lastAnswerId = last.id;
        }
        d.tagList = q.tags;
        d.showAnswerAndFavTag = true;
        d.answerNum = String.valueOf(list.size());
        d.favNum = String.valueOf(q.favs.size());
        return d;
    }

    private QaUserActionData action(String userId, boolean anonymous, String verb, long time, int likes) {
        User u = users.get(userId);
        QaUserActionData d = new QaUserActionData();
        d.nickName = anonymous ? "匿名用户" : name(u);
        d.userId = anonymous ? "" : userId;
        d.userPicUrl = anonymous ? "" : picUrl(u.picId);
        d.actionName = font(d.nickName) + " " + verb;
        d.actionTime = ago(time);
        if (likes > 0) { d.showLikeNumTag = true; d.likeNum = String.valueOf(likes); }
        return d;
    }

    private QaAnswerCommentData commentData(Comment c) {
        User u = users.get(c.userId);
        QaAnswerCommentData d = new QaAnswerCommentData();
        d.uuid = c.id;
        d.detail = c.detail;
        QaUserActionData x = d.userActionData = new QaUserActionData();
        x.userId = c.userId;
        x.nickName = c.anonymous ? "匿名用户" : name(u);
        x.userPicUrl = c.anonymous ? "" : picUrl(u.picId);
        Comment to = c.replyTo == null ? null : comments.get(c.replyTo);
        x.actionName = c.anonymous ? "匿名的评论" : to == null ? font(x.nickName) + " 评论"
                : font(x.nickName) + " 回复 " + font(to.anonymous ? "匿名用户" : name(users.get(to.userId)));
        x.actionTime = ago(c.created);
        return d;
    }

    // ---- helpers ----

    /** Cuts one page (startIndex 1-based, pageSize) out of all and sets dto.pgInfo when dto is given. */
    private static <T> List<T> page(Req r, List<T> all, BaseDTO dto) {
        int start = (int) Math.max(1, r.l("startIndex", 1)), size = (int) r.l("pageSize", 20);
        if (size <= 0) size = 20;
        int from = Math.min(start - 1, all.size()), to = Math.min(from + size, all.size());
        if (dto != null) {
            dto.pgInfo = new PageInfo();
            dto.pgInfo.lastTag = to >= all.size();
            dto.pgInfo.nextStartIndex = to + 1;
        }
        return new ArrayList<>(all.subList(from, to));
    }

    private List<Question> recent(Predicate<Question> filter) {
        return questions.values().stream().filter(filter)
                .sorted(Comparator.comparingLong(q -> -q.created)).collect(Collectors.toList());
    }

    /** Questions by their latest activity (asked or answered), newest first. */
    private List<Question> byActivity(Collection<Question> qs) {
        return qs.stream().sorted(Comparator.comparingLong(q -> -answersOf(q).stream()
                .mapToLong(a -> a.created).max().orElse(q.created))).collect(Collectors.toList());
    }

    private List<Answer> answersOf(Question q) {
        return answers.values().stream().filter(a -> a.questionId.equals(q.id)).collect(Collectors.toList());
    }

    private int answerCount(Question q) { return answersOf(q).size(); }

    private static boolean hasTag(Question q, String tagId) { return q.tags.stream().anyMatch(t -> t.uuid.equals(tagId)); }

    private boolean reported(User u, String targetId) {
        return reports.stream().anyMatch(x -> x.userId.equals(u.uuid) && x.targetId.equals(targetId));
    }

    private Question question(String id) {
        Question q = questions.get(id);
        if (q == null) throw new Fail(404, "问题不存在");
        return q;
    }

    private Question openQuestion(String id) {
        Question q = question(id);
        if (q.closed) throw new Fail(400, "该问题已结束，不能再回答");
        return q;
    }

    private Question ownQuestion(Req r, String id, String refusal) {
        User u = r.login();
        Question q = question(id);
        if (!q.userId.equals(u.uuid)) throw new Fail(403, refusal);
        return q;
    }

    private Answer answer(String id) {
        Answer a = answers.get(id);
        if (a == null) throw new Fail(404, "回答不存在");
        return a;
    }

    private Rest rest(String restId) {
        return seed.restaurants.stream().filter(x -> x.info.restId.equals(restId)).findFirst().orElse(null);
    }

    private User newUser() {
        User u = new User();
        u.uuid = newId("u");
        users.put(u.uuid, u);
        return u;
    }

    private User byTel(String tel) {
        return users.values().stream().filter(u -> tel.equals(u.tel)).findFirst().orElse(null);
    }

    private static String tel(Req r) {
        String tel = r.s("tel").trim();
        if (!tel.matches("1\\d{10}")) throw new Fail(400, "手机号码格式不正确");
        return tel;
    }

    private void useCode(String tel, String code) {
        if (code.isEmpty() || !code.trim().equals(codes.get(tel))) throw new Fail(400, "验证码错误，请重新输入");
        codes.remove(tel);
    }

    private String nickName(String nick, User self) {
        nick = nick.trim();
        if (nick.isEmpty()) throw new Fail(400, "请输入昵称");
        if (nick.length() > 12) throw new Fail(400, "昵称不能超过12个字");
        String n = nick;
        if (users.values().stream().anyMatch(u -> u != self && n.equals(u.nickName))) throw new Fail(400, "该昵称已被使用");
        return nick;
    }

    private static String name(User u) {
        if (!u.nickName.isEmpty()) return u.nickName;
        return u.tel != null ? "用户" + u.tel.substring(u.tel.length() - 4) : "用户" + u.uuid;
    }

    /** "我的" for the logged-in user's own lists, else "<nick>的". */
    private String whose(Req r, String uid) {
        return r.user != null && r.user.uuid.equals(uid) ? "我的" : name(users.get(uid)) + "的";
    }

    private JsonObject withUser(JsonObject o, User u) {
        JsonObject x = new JsonObject();
        x.addProperty("uuid", u.uuid);
        x.addProperty("nickName", u.nickName);
        x.addProperty("picUrl", picUrl(u.picId));
        x.addProperty("needCompleteNickNameTag", u.nickName.isEmpty());
        x.addProperty("needCompleteTelAndNickNameTag", u.nickName.isEmpty() && u.tel == null);
        o.add("userInfo", x);
        return o;
    }

    /** SimpleData's JSON (its fields are private, so it is written by field name). */
    static class SimpleDataJson {
        final boolean succTag; final String msg, uuid, picUrl;
        SimpleDataJson(boolean succTag, String msg, String uuid, String picUrl) {
            this.succTag = succTag; this.msg = msg; this.uuid = uuid; this.picUrl = picUrl;
        }
    }

    private static SimpleDataJson simple(String msg, String uuid, String picUrl) {
        return new SimpleDataJson(true, msg, uuid, picUrl);
    }

    private void notify(String userId, User from, String text) {
        if (from != null && from.uuid.equals(userId)) return;
        Message m = new Message();
        m.userId = userId; m.text = text; m.created = System.currentTimeMillis();
        messages.add(m);
    }

    private ShareInfoData share(String text, String questionId) {
        String link = url + "appwap/qa/qaQuestionDetail/" + questionId;
        ShareInfoData d = new ShareInfoData();
        d.shareSmsDetail = text + " " + link;
        d.shareEmailDetail = text + "\n" + link;
        d.shareWeiboDetail = text + " " + link;
        d.shareWeixinDetail = text;
        d.shareWeixinIconUrl = url + "pic/btn2.jpg";
        d.shareWeixinDetailUrl = link;
        d.shareWeixinName = text.length() > 20 ? text.substring(0, 20) + "…" : text;
        d.shareWeiboUuid = questionId;
        return d;
    }

    /** Plain text of an answer for list rows. */
    private static String plain(Answer a) {
        QaAnswerRecomData2 first = a.recoms.get(0);
        if (first.onlyShowHtmDetailTag) return first.detail.replaceAll("<[^>]*>", "").replace("&nbsp", " ").trim();
        return a.recoms.stream().map(c -> "推荐 " + c.restName + "：" + c.detail).collect(Collectors.joining("\n"));
    }

    // ---- pictures ----

    private String picUrl(String picId) { return picId == null ? "" : url + "pic/" + picId + ".jpg"; }

    private Pic storePic(byte[] data, String userId, String restId, String detail) {
        Pic p = new Pic();
        p.id = newId("p"); p.data = data; p.userId = userId; p.restId = restId;
        p.detail = detail == null ? "" : detail; p.created = System.currentTimeMillis();
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img != null) { p.w = img.getWidth(); p.h = img.getHeight(); }
        } catch (IOException e) {
            // not a picture ImageIO knows; kept with no size
        }
        pics.put(p.id, p);
        return p;
    }

    /**
     * Stores the pictures of an upload stream: for each, a 4-byte length and that much UTF-8 JSON of
     * its UploadImageData, then an 8-byte length and the file's bytes.
     */
    private List<Pic> storeUpload(Req r, User u) {
        List<Pic> list = new ArrayList<>();
        String restId = r.s("restId");
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(r.body))) {
            while (in.available() > 0) {
                byte[] info = new byte[in.readInt()];
                in.readFully(info);
                byte[] data = new byte[(int) in.readLong()];
                in.readFully(data);
                UploadImageData d = gson.fromJson(new String(info, StandardCharsets.UTF_8), UploadImageData.class);
                list.add(storePic(data, u.uuid, restId.isEmpty() ? null : restId, d == null ? null : d.name));
            }
        } catch (IOException | RuntimeException e) {
            throw new Fail(400, "上传数据格式错误");
        }
        if (list.isEmpty()) throw new Fail(400, "没有收到图片");
        return list;
    }

    private CommonPicData picData(Pic p, int index) {
        CommonPicData d = new CommonPicData();
        d.picId = p.id; d.picUrl = picUrl(p.id); d.bigPicUrl = d.picUrl; d.detail = p.detail;
        d.picWidth = p.w; d.picHeight = p.h; d.index = index;
        return d;
    }

    private List<CommonPicData> picList(List<String> ids) {
        List<CommonPicData> list = new ArrayList<>();
        for (String id : ids) if (pics.containsKey(id)) list.add(picData(pics.get(id), list.size()));
        return list;
    }

    private QaRestPicAlbumData album(String name, List<Pic> ps) {
        QaRestPicAlbumData d = new QaRestPicAlbumData();
        d.name = name;
        d.list = new ArrayList<>();
        for (Pic p : ps) d.list.add(picData(p, d.list.size()));
        return d;
    }

    // ---- text ----

    private String newId(String prefix) { return prefix + nextId++; }

    private static String font(String name) { return "<font color='" + NAME_COLOR + "'>" + esc(name) + "</font>"; }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private static String ago(long time) {
        long s = (System.currentTimeMillis() - time) / 1000;
        if (s < 60) return "刚刚";
        if (s < 3600) return s / 60 + "分钟前";
        if (s < 86400) return s / 3600 + "小时前";
        return new SimpleDateFormat("M月d日").format(new Date(time));
    }
}
