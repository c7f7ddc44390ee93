package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's back ends, which can't be had here: the HealthApi (form POSTs under
 * /HealthApi/api/, sessions by the HSESSION cookie), the legacy exam pages that UserHospital's URLs
 * lead to (/legacy/; AppQueryAccno also under /HealthApi/api/) and the KM article API
 * (/km-api/v1/). A plain JDK HTTP server on 127.0.0.1; its members, exams, reports, news, articles
 * and consults come from stub-data.json beside this file, and every answer is worked out from the
 * request and what it has stored. SMS codes are not texted: each is written to the log and kept in
 * {@link #outbox}.
 */
public class StubServer {

    public static final String DATA_FILE = "stubs/java/stubserver/stub-data.json";

    /** Every SMS this server would have sent, as "SMS to <mobile>: <code>". */
    public final List<String> outbox = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final String base;
    private final JSONArray members, exams, reports, news, articles;
    private final JSONObject hospitals;
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();        // accountcode -> mobile, code
    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, Set<String>> doneRooms = new HashMap<>();  // barcode -> finished rooms
    private final Map<String, JSONArray> consults = new HashMap<>();     // mobile -> messages
    private final SecureRandom random = new SecureRandom();

    /** Starts on 127.0.0.1 at the given port (0 takes a free one) with the data of DATA_FILE. */
    public StubServer(int port) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        members = data.getJSONArray("members");
        hospitals = data.getJSONObject("hospitals");
        exams = data.getJSONArray("exams");
        reports = data.getJSONArray("reports");
        news = data.getJSONArray("news");
        articles = data.getJSONArray("articles");
        for (JSONObject consult : all(data.getJSONArray("consults")))
            consults.computeIfAbsent(consult.getString("mobile"), k -> new JSONArray()).put(consult);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        log("listening on " + base);
    }

    /** The scheme, host and port to give the app's "examine.server" setting. */
    public String url() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    private static void log(String line) {
        System.out.println("[stub] " + line);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String reply;
        try {
            if (path.startsWith("/HealthApi/api/AppLoginEx")) {
                reply = loginEx(new JSONObject(body)).toString();
            } else if (path.startsWith("/HealthApi/api/AppQueryAccno")) {
                reply = legacy("AppQueryAccno", "", body);
            } else if (path.startsWith("/HealthApi/api/")) {
                reply = healthApi(ex, path.substring("/HealthApi/api/".length()), form(body)).toString();
            } else if (path.startsWith("/legacy/")) {
                reply = legacy(path.substring("/legacy/".length()), query == null ? "" : query, body);
            } else if (path.startsWith("/km-api/v1/")) {
                reply = km(path.substring("/km-api/v1/".length()), form(query == null ? "" : query)).toString();
            } else {
                send(ex, 404, "not found");
                return;
            }
        } catch (JSONException e) {
            send(ex, 400, "bad request: " + e.getMessage());
            return;
        }
        log(ex.getRequestMethod() + " " + path + " -> " + reply);
        send(ex, 200, reply);
    }

    // ---- HealthApi -----------------------------------------------------------------------------

    private JSONObject healthApi(HttpExchange ex, String action, Map<String, String> p) throws JSONException {
        switch (action) {
            case "GetVerifyCode": {
                String mobile = p.getOrDefault("mobile", "");
                if (!mobile.matches("09\\d{8}"))
                    return reply("1", "手機號碼格式錯誤");
                String code = String.format("%06d", random.nextInt(1000000));
                String accountcode = token();
                codes.put(accountcode, new String[]{mobile, code});
                outbox.add("SMS to " + mobile + ": " + code);
                log("SMS to " + mobile + ": " + code);
                return reply("0", "").put("data", new JSONObject().put("accountcode", accountcode));
            }
            case "Login_V2": {
                String accountcode = p.getOrDefault("accountcode", "");
                String[] sent = codes.get(accountcode);
                if (sent == null || !sent[1].equals(p.get("verifycode")))
                    return reply("1", "驗證碼錯誤");
                if (!usedCodes.add(accountcode))
                    return reply("2", "驗證碼已使用,請重新取得");
                JSONObject member = find(members, "mobile", sent[0]);
                boolean isNew = member == null;
                if (isNew)
                    member = addMember(sent[0], "", "", "");
                return loggedIn(ex, member, isNew);
            }
            case "Login_V3": {
                JSONObject member = find(members, "account", p.getOrDefault("accountcode", ""));
                if (member == null || !member.getString("password").equals(p.get("verifycode")))
                    return reply("1", "帳號或密碼錯誤");
                return loggedIn(ex, member, false);
            }
            case "ProgressLogin": {
                String mobile = p.getOrDefault("mobile", "");
                String idno = p.getOrDefault("idno", "");
                String accountcode = null;
                for (Map.Entry<String, String[]> e : codes.entrySet())
                    if (e.getValue()[0].equals(mobile) && e.getValue()[1].equals(p.get("verify")) && !usedCodes.contains(e.getKey()))
                        accountcode = e.getKey();
                if (accountcode == null)
                    return reply("1", "驗證碼錯誤");
                JSONObject exam = find(exams, "idno", idno);
                if (exam == null)
                    return reply("1", "查無受檢資料");
                usedCodes.add(accountcode);
                JSONObject member = find(members, "idno", idno);
                if (member == null)
                    member = addMember(mobile, exam.getString("name"), exam.getString("birthday"), idno);
                return loggedIn(ex, member, false);
            }
            case "isLogin":
                return reply("0", "").put("data", new JSONObject().put("islogin", session(ex) == null ? "0" : "1"));
        }

        JSONObject member = session(ex);
        if (member == null)
            return reply("401", "請重新登入");
        String idno = member.getString("idno");
        switch (action) {
            case "logout":
            case "ProgressLogout":
                sessions.values().remove(member);
                return reply("0", "");
            case "Bind": {
                String newId = p.getOrDefault("idno", "").trim().toUpperCase();
                JSONObject owner = find(members, "idno", newId);
                if (newId.isEmpty())
                    return reply("1", "請填寫ID");
                if (owner != null && owner != member)
                    return reply("1", "此身分證已被其他帳號綁定");
                member.put("idno", newId);
                return reply("0", "");
            }
            case "UserInfo":
                return reply("0", "").put("data", new JSONObject().put("isbind", idno.isEmpty() ? "0" : "1")
                        .put("idno", idno).put("name", member.getString("name")).put("birth", member.getString("birth"))
                        .put("sex", member.getString("sex")).put("email", member.getString("email")));
            case "UpdateUser":
                for (String key : new String[]{"name", "birth", "sex", "email"})
                    member.put(key, p.getOrDefault(key, ""));
                return reply("0", "");
            case "UserHospital": {
                JSONObject exam = idno.isEmpty() ? null : find(exams, "idno", idno);
                if (exam == null)
                    return reply("301", "尚未有體檢院所資料");
                String barcode = exam.getString("barcode");
                JSONObject hos = hospitals.getJSONObject(exam.getString("hosid"));
                return reply("0", "").put("data", new JSONObject().put("name", hos.getString("name"))
                        .put("icon", hos.getString("icon")).put("hosid", exam.getString("hosid"))
                        .put("address", hos.getString("address")).put("function", hos.getString("function"))
                        .put("barcode", barcode).put("reserve", base + "/web/reserve/")
                        .put("process", base + "/legacy/QueryClinicListByBarcode?barcodeStr=")
                        .put("report", base + "/legacy/").put("survey", base + "/web/survey?barcode=" + barcode)
                        .put("good", base + "/web/satisfaction?barcode=" + barcode));
            }
            case "GetKmUserNowID":
                return reply("0", "").put("data", new JSONObject().put("KMID", member.getString("kmid"))
                        .put("isRead", member.getString("kmRead")).put("usertag", member.getString("usertag")));
            case "UpdateReadKmID":
                if (member.getString("kmid").equals(p.get("KMID")))
                    member.put("kmRead", "1");
                return reply("0", "");
            case "ListReport": {
                if (idno.isEmpty())
                    return reply("302", "尚未綁定身分證");
                JSONArray list = new JSONArray();
                for (JSONObject r : all(reports))
                    if (r.getString("idno").equals(idno))
                        list.put(new JSONObject().put("rid", r.getString("rid")).put("checkDate", r.getString("checkDate")));
                return reply("0", "").put("data", list);
            }
            case "Report": {
                JSONObject r = find(reports, "rid", p.getOrDefault("rid", ""));
                if (r == null)
                    return reply("404", "查無此報告");
                if (idno.isEmpty() || !r.getString("idno").equals(idno))
                    return reply("403", "無權限查看此報告");
                JSONArray attach = new JSONArray();
                for (JSONObject a : all(r.getJSONArray("attachList")))
                    attach.put(new JSONObject().put("AttachName", a.getString("AttachName")).put("AttachUrl", base + a.getString("AttachUrl")));
                JSONArray items = new JSONArray();
                for (JSONObject item : all(r.getJSONArray("itemdata")))
                    items.put(new JSONObject(item.toString()).put("imgUrl", item.getString("imgUrl").replace("\"/", "\"" + base + "/")));
                JSONObject report = new JSONObject().put("drAdvise", r.getString("drAdvise"))
                        .put("checkDate", r.getString("checkDate")).put("attachList", attach);
                return reply("0", "").put("data", new JSONObject().put("report", report).put("itemdata", items));
            }
            case "GetWebKey":
                return reply("0", "").put("data", new JSONObject().put("Key", token()));
            case "ListNews":
                return reply("0", "").put("data", news);
            case "ListConsult":
                return reply("0", "").put("data", consultsOf(member));
            case "AddConsult": {
                String message = p.getOrDefault("message", "").trim();
                if (message.isEmpty())
                    return reply("1", "請輸入諮詢內容");
                consultsOf(member).put(new JSONObject().put("message", message).put("reply", "")
                        .put("time", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date())));
                return reply("0", "");
            }
        }
        return reply("404", "unknown action " + action);
    }

    /** A member the data file does not hold yet, with no e-mail and no unread article. */
    private JSONObject addMember(String mobile, String name, String birth, String idno) throws JSONException {
        JSONObject member = new JSONObject().put("mobile", mobile).put("name", name).put("birth", birth).put("sex", "M")
                .put("email", "").put("idno", idno).put("kmid", "").put("kmRead", "1").put("usertag", "");
        members.put(member);
        return member;
    }

    private JSONObject loggedIn(HttpExchange ex, JSONObject member, boolean isNew) throws JSONException {
        String id = token();
        sessions.put(id, member);
        ex.getResponseHeaders().add("Set-Cookie", "HSESSION=" + id + "; Path=/");
        String idno = member.getString("idno");
        return reply("0", "").put("data", new JSONObject().put("isnew", isNew ? "1" : "0")
                .put("isbind", idno.isEmpty() ? "0" : "1").put("idno", idno)
                .put("name", member.getString("name")).put("birth", member.getString("birth")));
    }

    /** The member of the HSESSION cookie; the app may send several Cookie headers. */
    private JSONObject session(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        for (String header : headers == null ? new ArrayList<String>() : headers)
            for (String part : header.split(";"))
                if (part.trim().startsWith("HSESSION=") && sessions.containsKey(part.trim().substring(9)))
                    return sessions.get(part.trim().substring(9));
        return null;
    }

    private JSONArray consultsOf(JSONObject member) throws JSONException {
        return consults.computeIfAbsent(member.getString("mobile"), k -> new JSONArray());
    }

    private JSONObject loginEx(JSONObject p) throws JSONException {
        JSONObject exam = find(exams, "idno", p.optString("id").trim().toUpperCase());
        if (exam == null)
            return new JSONObject().put("result", "0").put("ErrMsg", "查無受檢資料");
        return new JSONObject().put("result", "1").put("ErrMsg", "").put("name", exam.getString("name"))
                .put("birthday", exam.getString("birthday")).put("barcode", exam.getString("barcode"))
                .put("process", base + "/legacy/QueryClinicListByBarcode?barcodeStr=").put("report", base + "/legacy/");
    }

    // ---- legacy exam pages, found by barcode ---------------------------------------------------

    private String legacy(String page, String query, String body) throws JSONException {
        switch (page) {
            case "QueryClinicListByBarcode": {
                JSONObject exam = find(exams, "barcode", form(query).getOrDefault("barcodeStr", ""));
                JSONArray rooms = new JSONArray();
                if (exam == null)
                    return rooms.toString();
                Set<String> done = doneRooms(exam);
                boolean currentSeen = false;
                for (JSONObject room : all(exam.getJSONArray("rooms"))) {
                    boolean isDone = done.contains(room.getString("no"));
                    boolean current = !isDone && !currentSeen;
                    currentSeen |= current;
                    rooms.put(new JSONObject().put("examRoomUID", exam.getString("barcode") + "-" + room.getString("no"))
                            .put("examRoomNo", room.getString("no")).put("examRoomName", room.getString("name"))
                            .put("examRoomWaitNumber", room.getString("wait"))
                            .put("examRoomStatus", isDone ? "2" : current ? "1" : "-1")
                            .put("examineeWaitOrder", current ? "1" : "-1").put("examItemName", room.getString("items"))
                            .put("hasAccessionNo", room.getString("name").contains("超音波") ? "1" : "0")
                            .put("NPO", !isDone && room.getBoolean("npo") ? "True" : "False")
                            .put("mapurl", room.getString("map").isEmpty() ? "" : base + room.getString("map")));
                }
                return rooms.toString();
            }
            case "GetAllCheckItem": {
                JSONObject exam = find(exams, "barcode", URLDecoder.decode(query, StandardCharsets.UTF_8));
                if (exam == null)
                    return legacyError("查無此條碼");
                JSONArray projects = new JSONArray();
                for (JSONObject proj : all(exam.getJSONArray("projects"))) {
                    JSONArray detail = new JSONArray();
                    JSONArray items = proj.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++)
                        detail.put(new JSONObject().put("itemNO", items.getJSONArray(i).getString(0)).put("itemName", items.getJSONArray(i).getString(1)));
                    projects.put(new JSONObject().put("ProjNO", proj.getString("ProjNO")).put("ProjName", proj.getString("ProjName"))
                            .put("Type", proj.getString("Type")).put("price", proj.getString("price")).put("DetailItem", detail));
                }
                return new JSONObject().put("result", "1").put("Projdata", projects).toString();
            }
            case "QueryClinicMsgByBarcode": {
                JSONObject exam = find(exams, "barcode", URLDecoder.decode(query, StandardCharsets.UTF_8));
                if (exam == null)
                    return new JSONObject().put("nurse", "").put("clinicmsg", "").toString();
                Set<String> done = doneRooms(exam);
                String msg = "所有健檢項目皆已完成";
                for (JSONObject room : all(exam.getJSONArray("rooms")))
                    if (!done.contains(room.getString("no"))) {
                        msg = "請至" + room.getString("no") + " " + room.getString("name") + "報到";
                        break;
                    }
                return new JSONObject().put("nurse", exam.getString("nurse")).put("clinicmsg", msg).toString();
            }
            case "finishClinicItem": {
                // The app sends the barcode and the room number as bare values in either order.
                String[] values = query.split("&");
                JSONObject exam = null;
                String room = null;
                for (int i = 0; i < Math.min(2, values.length); i++) {
                    JSONObject found = find(exams, "barcode", values[i]);
                    if (found != null)
                        exam = found;
                    else
                        room = values[i];
                }
                if (exam == null || find(exam.getJSONArray("rooms"), "no", room == null ? "" : room) == null)
                    return legacyError("查無此診間");
                doneRooms(exam).add(room);
                return new JSONObject().put("result", "1").put("ErrMsg", "").toString();
            }
            case "AppQueryAccno": {
                JSONObject exam = find(exams, "barcode", new JSONObject(body).optString("barcode"));
                if (exam == null)
                    return legacyError("查無此條碼");
                return new JSONObject().put("result", "1").put("ErrMsg", "").put("data", exam.getJSONArray("accnos")).toString();
            }
        }
        return legacyError("unknown page " + page);
    }

    /** The rooms of an exam that are finished. */
    private Set<String> doneRooms(JSONObject exam) throws JSONException {
        return doneRooms.computeIfAbsent(exam.getString("barcode"), k -> new HashSet<>());
    }

    private static String legacyError(String msg) throws JSONException {
        return new JSONObject().put("result", "0").put("ErrMsg", msg).toString();
    }

    // ---- KM article API ------------------------------------------------------------------------

    private JSONObject km(String action, Map<String, String> p) throws JSONException {
        if (action.startsWith("article/")) {
            JSONObject article = find(articles, "id", action.substring("article/".length()));
            if (article == null)
                return reply("404", "查無此文章");
            return reply("0", "").put("data", article);
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject a : all(articles)) {
            boolean match;
            if (action.equals("search-by-tag"))
                match = ("," + a.getString("tags") + ",").contains("," + p.getOrDefault("tags", "") + ",");
            else if (action.equals("new"))
                match = a.getString("title").contains(p.getOrDefault("word", "")) || a.getString("content").contains(p.getOrDefault("word", ""));
            else
                return reply("404", "unknown action " + action);
            if (match)
                found.add(a);
        }
        found.sort((x, y) -> y.optString("date").compareTo(x.optString("date")));
        int size = Math.max(1, parseInt(p.get("size"), 10));
        int from = Math.max(0, (parseInt(p.get("page"), 1) - 1) * size);
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(found.size(), from + size); i++)
            page.put(new JSONObject().put("id", found.get(i).getString("id")).put("title", found.get(i).getString("title"))
                    .put("summary", found.get(i).getString("summary")).put("tags", found.get(i).getString("tags")));
        return reply("0", "").put("total", found.size()).put("data", page);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static JSONObject reply(String code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("ErrMsg", msg);
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static List<JSONObject> all(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            list.add(array.getJSONObject(i));
        return list;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (JSONObject o : all(array))
            if (!value.isEmpty() && o.optString(key).equals(value))
                return o;
        return null;
    }

    /** Form or query fields; a part without "=" is left out. */
    private static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String part : text.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0)
                fields.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
