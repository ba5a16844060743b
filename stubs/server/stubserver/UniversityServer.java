/*
 * Stand-in for the university's backend, which the app calls under about a dozen host names
 * (www.university.example, www.portal.example, www.campus.example, ...) over https and http, and
 * which can't be had. The build maps those names to 127.0.0.1 (target/hosts) and makes the TLS
 * keystore target/tls/server.p12; this server answers them all on 127.0.0.1:443 and :80, routing on
 * the path tail whatever the host. Every reply is computed from the live state, which starts as a
 * copy of seed.json (beside this file) and holds tokens, device registrations, feedback and uploads.
 * OTPs go to a stand-in SMS outbox that tests and people can read.
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.*;

public final class UniversityServer {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DATENO = DateTimeFormatter.ofPattern("MMddyyyyHHmmss");
    private static final Set<String> POSTS = Set.of("resetpassword", "verifyMobileForLogin", "downloadDocs",
            "downloadformlink", "questions", "feedbacktname", "stufeedback", "getdir", "staffdelfiledata", "uploadfile");
    private static final Set<String> STUDENT_ONLY = Set.of("userdetinfo", "notificationcount", "studocs", "downloadDocs",
            "downloadformlink", "questions", "feedbacktname", "stufeedback", "hosfee", "unifee", "notifications", "authenticate");
    private static final Set<String> STAFF_ONLY = Set.of("profile", "staffbulknotifications", "staffgetfiledata",
            "staffdelfiledata", "uploadfile", "getdir");
    private static final String HOME = "https://www.university.example/";
    private static UniversityServer instance;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
    private JsonObject state;

    /** Starts the https (443) and http (80) listeners once; later calls return the same server. */
    public static synchronized UniversityServer start() {
        if (instance != null) return instance;
        try {
            UniversityServer server = new UniversityServer();
            server.reset();
            String https = System.getProperty("stub.httpsPort", "443"), http = System.getProperty("stub.httpPort", "80");
            HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(https)), 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
            HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(http)), 0);
            // Started from a daemon thread, so the listeners' threads are daemons and don't hold the JVM open.
            Thread starter = new Thread(() -> {
                for (HttpServer s : new HttpServer[]{secure, plain}) {
                    s.createContext("/", server::handle);
                    s.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "stub-server");
                        t.setDaemon(true);
                        return t;
                    }));
                    s.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            instance = server;
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("University stand-in server: https 127.0.0.1:" + System.getProperty("stub.httpsPort", "443")
                + ", http 127.0.0.1:" + System.getProperty("stub.httpPort", "80"));
        Thread.currentThread().join();
    }

    private static SSLContext tls() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/tls/server.p12"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** Reloads the seed data and forgets tokens, OTPs, registrations, feedback and the outbox. */
    public synchronized void reset() {
        try (InputStream in = seed()) {
            state = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String map : new String[]{"tokens", "refreshTokens", "otps"}) state.add(map, new JsonObject());
        for (String list : new String[]{"devices", "feedback"}) state.add(list, new JsonArray());
        outbox.clear();
    }

    private static InputStream seed() throws IOException {
        InputStream in = UniversityServer.class.getResourceAsStream("seed.json");
        return in != null ? in : Files.newInputStream(Paths.get("stubs/server/stubserver/seed.json"));
    }

    /** The live state: seed data plus tokens, refreshTokens, otps, devices, feedback and uploaded docs. */
    public JsonObject state() {
        return state;
    }

    /** The stand-in SMS outbox, oldest first. */
    public List<String> outbox() {
        return outbox;
    }

    /** The newest OTP sent to this mobile number, or null. */
    public String lastOtp(String mobile) {
        synchronized (outbox) {
            for (int i = outbox.size() - 1; i >= 0; i--) {
                String prefix = "OTP for " + mobile + ": ";
                if (outbox.get(i).startsWith(prefix)) return outbox.get(i).substring(prefix.length());
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Req {
        String method, path, auth;
        final Map<String, String> form = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
    }

    private record Reply(int code, String type, byte[] body) {
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req q = read(ex);
            synchronized (this) {
                reply = route(q);
            }
        } catch (RuntimeException e) {
            reply = message(500, "Server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
        try (var out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.method = ex.getRequestMethod();
        q.path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        q.auth = ex.getRequestHeaders().getFirst("Authorization");
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        } else if (type.startsWith("multipart/form-data")) {
            String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split), content = part.substring(split + 4, part.length() - 2);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                if (file.find()) {
                    q.files.put(name.group(1), content.getBytes(ISO_8859_1));
                    q.fileNames.put(name.group(1), file.group(1));
                } else {
                    q.form.put(name.group(1), new String(content.getBytes(ISO_8859_1), UTF_8));
                }
            }
        }
        return q;
    }

    private Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(value).getBytes(UTF_8));
    }

    private Reply message(int code, String text) {
        return new Reply(code, "application/json; charset=utf-8", gson.toJson(obj("Message", text)).getBytes(UTF_8));
    }

    private Reply unauthorized() {
        return message(401, "Authorization has been denied for this request.");
    }

    // ---------------------------------------------------------------- routing

    private Reply route(Req q) {
        String p = q.path;
        if (p.endsWith("/token")) return q.method.equals("POST") ? token(q, p.contains("staff")) : message(405, "Use POST");
        int data = p.indexOf("/api/data/");
        if (data >= 0) return data(q, p.substring(data + "/api/data/".length()));
        if (p.endsWith("/firebasetokenupdate")) {
            JsonObject user = owner(q);
            return user == null ? unauthorized() : registerDevice(q, user);
        }
        return q.method.equals("GET") ? file(p) : message(405, "Use GET");
    }

    private Reply data(Req q, String ep) {
        if (POSTS.contains(ep) != q.method.equals("POST")) return message(405, "Wrong method for " + ep);
        if (ep.equals("appversion")) return json(state.get("appVersions"));
        if (ep.equals("resetpassword")) return resetPassword(q.form);
        if (ep.equals("verifyMobileForLogin")) return verifyMobile(q.form);
        JsonObject u = owner(q);
        boolean staff = u != null && u.has("empid");
        if (u == null || (staff && STUDENT_ONLY.contains(ep)) || (!staff && STAFF_ONLY.contains(ep))) return unauthorized();
        Map<String, String> f = q.form;
        switch (ep) {
            case "user": return json(staff ? staffDetails(u) : userDetails(u));
            case "userdetinfo": return json(List.of(studentInfo(u)));
            case "notificationcount": return json(List.of(counts(u)));
            case "notifications": return json(notices(u));
            case "authenticate": return json(results(u));
            case "questions": return json(questions(u, f.get("sub_code"), f.get("sem")));
            case "feedbacktname": return json(teachers(f.get("subjCode")));
            case "stufeedback": return json(feedback(u, f));
            case "unifee": case "hosfee": return json(fees(u, ep));
            case "studocs": return json(studentDocs(u));
            case "downloadDocs": return downloadDoc(u, f.get("auto_id"));
            case "downloadformlink": return formLink(f.get("formName"));
            case "profile": return json(profile(u));
            case "staffbulknotifications": return json(bulk("Staff"));
            case "staffgetfiledata": return json(staffDocs(u));
            case "staffdelfiledata": return deleteDoc(u, f.get("aut_id"));
            case "uploadfile": return upload(u, q);
            case "getdir": return salarySlip(u, f.get("reqmonth"), f.get("reqyear"));
            default: return message(404, "No such endpoint: " + ep);
        }
    }

    // ---------------------------------------------------------------- people and tokens

    private JsonArray arr(String name) {
        return state.getAsJsonArray(name);
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : arr(list)) {
            if (value != null && s(e.getAsJsonObject(), key).equalsIgnoreCase(value.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    private static String fullName(JsonObject student) {
        return (s(student, "first_name") + " " + s(student, "last_name")).trim();
    }

    /** A JSON object from key, value pairs; null values are left out. */
    private JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) if (pairs[i + 1] != null) o.add((String) pairs[i], gson.toJsonTree(pairs[i + 1]));
        return o;
    }

    private List<String> strings(JsonArray array) {
        return Arrays.asList(gson.fromJson(array, String[].class));
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k)) o.add(k, from.get(k).deepCopy());
        return o;
    }

    /** The student or staff member owning the request's bearer token, or null. */
    private JsonObject owner(Req q) {
        if (q.auth == null || !q.auth.toLowerCase().startsWith("bearer ")) return null;
        JsonElement t = state.getAsJsonObject("tokens").get(q.auth.substring(7).trim());
        if (t == null) return null;
        JsonObject token = t.getAsJsonObject();
        if (token.get("expires").getAsLong() < System.currentTimeMillis() / 1000) return null;
        return find(token.get("staff").getAsBoolean() ? "staff" : "students", "username", s(token, "user"));
    }

    private String secret(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private Reply token(Req q, boolean staffPath) {
        Map<String, String> f = q.form;
        if ("true".equalsIgnoreCase(f.get("grant_refresh"))) {
            JsonElement r = f.get("password") == null ? null : state.getAsJsonObject("refreshTokens").get(f.get("password"));
            if (r == null) return unauthorized();
            JsonObject grant = r.getAsJsonObject();
            if (f.get("username") != null && !s(grant, "user").equalsIgnoreCase(f.get("username"))) return unauthorized();
            boolean staff = grant.get("staff").getAsBoolean();
            return json(issue(find(staff ? "staff" : "students", "username", s(grant, "user")), staff, f.get("password")));
        }
        JsonObject refused = obj("error", "invalid_grant");
        if (!"password".equals(f.get("grant_type"))) return json(refused);
        if (staffPath) {
            JsonObject member = find("staff", "empid", f.get("empid"));
            JsonElement otp = state.getAsJsonObject("otps").get(String.valueOf(f.get("mobileNumber")));
            if (member == null || otp == null || !s(member, "mobile").equals(f.get("mobileNumber"))
                    || !otp.getAsString().equals(f.get("otp"))) return json(refused);
            state.getAsJsonObject("otps").remove(f.get("mobileNumber"));
            return json(issue(member, true, null));
        }
        JsonObject student = find("students", "username", f.get("username"));
        if (student == null || !s(student, "password").equals(f.get("password"))) return json(refused);
        return json(issue(student, false, null));
    }

    private JsonObject issue(JsonObject person, boolean staff, String refresh) {
        String access = secret(32), user = s(person, "username");
        if (refresh == null) state.getAsJsonObject("refreshTokens").add(refresh = secret(24), obj("user", user, "staff", staff));
        long lifetime = 86399;
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC).withNano(0);
        state.getAsJsonObject("tokens").add(access, obj("user", user, "staff", staff, "expires", now.toEpochSecond() + lifetime));
        return obj("access_token", access, "token_type", "bearer", "expires_in", String.valueOf(lifetime), "refresh_token", refresh,
                "IssuedOn", now.format(DateTimeFormatter.RFC_1123_DATE_TIME), "ExpiresOn", now.plusSeconds(lifetime).format(DateTimeFormatter.RFC_1123_DATE_TIME),
                staff ? "empno" : "studentUsername", staff ? s(person, "empid") : user, "staffUsername", staff ? user : null);
    }

    private Reply resetPassword(Map<String, String> f) {
        JsonObject student = find("students", "pidno", f.get("pidno"));
        boolean done = student != null && s(student, "dob").equals(String.valueOf(f.get("dob")).trim())
                && f.get("password") != null && !f.get("password").isEmpty();
        if (done) student.addProperty("password", f.get("password"));
        return json(done);
    }

    private Reply verifyMobile(Map<String, String> f) {
        JsonObject member = find("staff", "empid", f.get("empid"));
        if (member == null) return message(404, "No employee with ID " + f.get("empid") + ".");
        String mobile = s(member, "mobile");
        boolean match = mobile.equals(f.get("phone_number"));
        if (match) {
            String otp = String.format("%06d", random.nextInt(1_000_000));
            state.getAsJsonObject("otps").addProperty(mobile, otp);
            outbox.add("OTP for " + mobile + ": " + otp);
        }
        return json(obj("empid", Integer.parseInt(s(member, "empid")), "platform_created", LocalDateTime.now().format(STAMP),
                "phone_verified", match, "phone_number", match ? mobile : null));
    }

    /** Keeps one row per user and device: its push token and ON/OFF state. */
    private Reply registerDevice(Req q, JsonObject user) {
        Map<String, String> f = q.form;
        String status = String.valueOf(f.get("device_status")).toUpperCase(), device = f.getOrDefault("device_id", "");
        boolean ok = status.equals("ON") || status.equals("OFF");
        if (ok) {
            JsonObject row = obj("username", s(user, "username"), "staff", user.has("empid"), "device_id", device, "device_status", status,
                    "firebase_token", f.get("firebase_token"), "updated", LocalDateTime.now().format(STAMP));
            JsonArray devices = arr("devices");
            for (int i = devices.size() - 1; i >= 0; i--) {
                JsonObject d = devices.get(i).getAsJsonObject();
                if (s(d, "username").equals(s(user, "username")) && s(d, "device_id").equals(device)) devices.remove(i);
            }
            devices.add(row);
        }
        return json(obj("device_id", f.get("device_id"), "device_status", f.get("device_status"), "FirebaseToken", f.get("firebase_token"),
                "username", s(user, "username"), "response", ok ? 1 : 0));
    }

    // ---------------------------------------------------------------- student data

    private JsonObject userDetails(JsonObject u) {
        return obj("pidno", s(u, "pidno"), "first_name", s(u, "first_name"), "last_name", s(u, "last_name"),
                "old_image", Base64.getEncoder().encodeToString(png(s(u, "pidno"), 96, 96)));
    }

    private JsonObject studentInfo(JsonObject u) {
        JsonObject o = pick(u, "pidno", "batch", "prgcode", "college", "collgID", "collegeName", "enrollno");
        o.addProperty("stuName", fullName(u));
        return o;
    }

    private boolean noticeFor(JsonObject u, String to) {
        return to.equals("all") || to.equals("prog:" + s(u, "prgcode")) || to.equals("batch:" + s(u, "batch")) || to.equals("class:" + s(u, "class"));
    }

    private JsonObject counts(JsonObject u) {
        Map<String, Integer> n = new HashMap<>(Map.of("all", 0, "prog", 0, "batch", 0, "class", 0));
        for (JsonElement e : arr("notices")) {
            String to = s(e.getAsJsonObject(), "to");
            if (noticeFor(u, to)) n.merge(to.replaceAll(":.*", ""), 1, Integer::sum);
        }
        return obj("count_notify", "" + n.get("all"), "count_prog", "" + n.get("prog"), "count_batch", "" + n.get("batch"),
                "count_class", "" + n.get("class"), "count_bulk", "" + bulk("Student").size());
    }

    private static final String[] NOTICE_KEYS = {"notification_title", "notification_description", "image_link", "redirect_link", "added_datetime"};

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        list.sort((a, b) -> s(b, "added_datetime").compareTo(s(a, "added_datetime")));
        return list;
    }

    private List<JsonObject> notices(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr("notices")) if (noticeFor(u, s(e.getAsJsonObject(), "to"))) out.add(pick(e.getAsJsonObject(), NOTICE_KEYS));
        return newestFirst(out);
    }

    private List<JsonObject> bulk(String audience) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr("bulk")) {
            String to = s(e.getAsJsonObject(), "for");
            if (to.equals(audience) || to.equals("Both")) out.add(pick(e.getAsJsonObject(), NOTICE_KEYS));
        }
        return newestFirst(out);
    }

    private boolean feedbackGiven(JsonObject u, String subCode) {
        for (JsonElement e : arr("feedback")) {
            JsonObject f = e.getAsJsonObject();
            if (s(f, "pidno").equals(s(u, "pidno")) && s(f, "subjCode").equalsIgnoreCase(subCode)) return true;
        }
        return false;
    }

    private JsonObject result(JsonObject u, String subCode, String sem) {
        for (JsonElement e : u.getAsJsonArray("results")) {
            JsonObject r = e.getAsJsonObject();
            if (s(r, "sub_code").equalsIgnoreCase(String.valueOf(subCode)) && s(r, "sem").equals(sem)) return r;
        }
        return null;
    }

    /** Each row carries its semester's SGPA and the CGPA up to it, from credits and grade points. */
    private List<JsonObject> results(JsonObject u) {
        JsonObject points = state.getAsJsonObject("gradePoints");
        Map<Integer, double[]> perSem = new HashMap<>();
        for (JsonElement e : u.getAsJsonArray("results")) {
            JsonObject r = e.getAsJsonObject();
            double credits = r.get("credits").getAsDouble();
            double[] sum = perSem.computeIfAbsent(Integer.parseInt(s(r, "sem")), k -> new double[2]);
            sum[0] += credits * points.get(s(r, "grade")).getAsDouble();
            sum[1] += credits;
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : u.getAsJsonArray("results")) {
            JsonObject r = e.getAsJsonObject();
            int sem = Integer.parseInt(s(r, "sem"));
            double[] total = new double[2];
            perSem.forEach((k, v) -> {
                if (k <= sem) {
                    total[0] += v[0];
                    total[1] += v[1];
                }
            });
            JsonObject o = pick(r, "sub_code", "sub_name", "grade", "sem");
            if (r.has("feedbackDue") && r.get("feedbackDue").getAsBoolean() && !feedbackGiven(u, s(r, "sub_code"))) {
                o.addProperty("grade", "Feedback? ");
            }
            o.addProperty("sgpa", String.format(Locale.ROOT, "%.2f", perSem.get(sem)[0] / perSem.get(sem)[1]));
            o.addProperty("cgpa", String.format(Locale.ROOT, "%.2f", total[0] / total[1]));
            out.add(o);
        }
        return out;
    }

    private List<JsonObject> teachers(String subCode) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr("staff")) {
            JsonObject m = e.getAsJsonObject();
            for (JsonElement sub : m.getAsJsonArray("subjects")) {
                if (sub.getAsString().equalsIgnoreCase(String.valueOf(subCode))) {
                    out.add(obj("FacName", s(m, "empname"), "EmpNo", s(m, "empid")));
                }
            }
        }
        return out;
    }

    /** The questionnaire, for a subject the student took in that semester. */
    private List<JsonObject> questions(JsonObject u, String subCode, String sem) {
        List<JsonObject> out = new ArrayList<>();
        if (result(u, subCode, sem) == null) return out;
        List<JsonObject> teachers = teachers(subCode);
        JsonObject teacher = teachers.isEmpty() ? new JsonObject() : teachers.get(0);
        for (JsonElement e : arr("questions")) {
            JsonObject o = obj("pidno", s(u, "pidno"), "first_name", fullName(u), "deg_recd", s(u, "prgname"), "fac_no", s(teacher, "EmpNo"), "fac_name", s(teacher, "FacName"));
            for (Map.Entry<String, JsonElement> q : e.getAsJsonObject().entrySet()) o.add(q.getKey(), q.getValue().deepCopy());
            out.add(o);
        }
        return out;
    }

    /** Stores the feedback when it is the student's own, due, not yet given, and for one of the subject's teachers. */
    private JsonObject feedback(JsonObject u, Map<String, String> f) {
        JsonObject r = result(u, f.get("subjCode"), f.get("semester"));
        boolean teaches = teachers(f.get("subjCode")).stream().anyMatch(t -> s(t, "EmpNo").equals(f.get("FacNo")));
        boolean ok = r != null && r.has("feedbackDue") && r.get("feedbackDue").getAsBoolean() && teaches
                && s(u, "pidno").equals(f.get("pidno")) && !feedbackGiven(u, f.get("subjCode"));
        JsonObject o = gson.toJsonTree(f).getAsJsonObject();
        o.addProperty("date", LocalDateTime.now().format(STAMP));
        if (ok) arr("feedback").add(o.deepCopy());
        o.remove("FeedbackRating");
        o.add("feedbackrating", gson.toJsonTree(String.valueOf(f.get("FeedbackRating")).split("_")));
        o.addProperty("result", ok ? 1 : 0);
        o.addProperty("server_response", ok ? "Feedback stored" : "Feedback not accepted");
        return o;
    }

    private List<JsonObject> fees(JsonObject u, String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : u.getAsJsonArray(kind)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("pidno", s(u, "pidno"));
            o.addProperty("downloadReceiptLink", HOME + "andr/receipts/" + s(o, "rec_no") + ".pdf");
            out.add(o);
        }
        return out;
    }

    private List<JsonObject> studentDocs(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr("docs")) {
            JsonObject d = e.getAsJsonObject();
            if (!s(d, "batch").equalsIgnoreCase(s(u, "batch"))) continue;
            JsonObject o = pick(d, "batch", "description", "aut_id", "empno", "code", "filename", "name");
            o.addProperty("dateno", LocalDateTime.parse(s(d, "uploaded"), STAMP).format(DATENO));
            out.add(o);
        }
        return out;
    }

    private byte[] docBytes(JsonObject d) {
        if (d.has("data")) return Base64.getDecoder().decode(s(d, "data"));
        List<String> lines = strings(d.getAsJsonArray("content"));
        return s(d, "filename").endsWith(".pdf") ? pdf(lines) : String.join("\n", lines).getBytes(UTF_8);
    }

    private Reply downloadDoc(JsonObject u, String autoId) {
        JsonObject d = find("docs", "aut_id", autoId);
        if (d == null || !s(d, "batch").equalsIgnoreCase(s(u, "batch"))) return message(404, "No such document.");
        return new Reply(200, s(d, "filename").endsWith(".pdf") ? "application/pdf" : "application/octet-stream", docBytes(d));
    }

    private Reply formLink(String name) {
        if (find("forms", "name", name) == null) return message(404, "No such form.");
        return json(obj("formUrl", HOME + "andr/forms/" + name.trim().toLowerCase() + ".html"));
    }

    // ---------------------------------------------------------------- staff data

    private JsonObject staffDetails(JsonObject m) {
        JsonObject o = pick(m, "empid", "department", "teaching", "empname", "designation");
        o.addProperty("empimage", Base64.getEncoder().encodeToString(png(s(m, "empid"), 96, 96)));
        return o;
    }

    private List<JsonObject> profile(JsonObject m) {
        JsonObject person = pick(m, "empid", "department", "email", "phone", "designation", "empname", "CollName", "expertise",
                "teach_exp", "projects", "profcareerhist", "publications", "publishconfpro", "researchprofile", "other", "NatOfAppName", "Sex", "Marital");
        person.addProperty("empimage", staffDetails(m).get("empimage").getAsString());
        List<JsonObject> rows = new ArrayList<>(List.of(person));
        for (JsonElement e : m.getAsJsonArray("education")) {
            JsonObject row = pick(e.getAsJsonObject(), "degree", "univ_board", "pass_year");
            row.addProperty("empid", s(m, "empid"));
            rows.add(row);
        }
        return rows;
    }

    private List<JsonObject> staffDocs(JsonObject m) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr("docs")) {
            JsonObject d = e.getAsJsonObject();
            if (s(d, "empno").equals(s(m, "empid"))) out.add(pick(d, "batch", "code", "filename", "aut_id"));
        }
        return out;
    }

    private Reply deleteDoc(JsonObject m, String autId) {
        JsonObject d = find("docs", "aut_id", autId);
        if (d == null || !s(d, "empno").equals(s(m, "empid"))) return message(404, "No such document.");
        arr("docs").remove(d);
        return json(obj("delresponse", "Deleted"));
    }

    private Reply upload(JsonObject m, Req q) {
        byte[] file = q.files.get("file");
        if (file == null || !"Y".equalsIgnoreCase(s(m, "teaching"))) return message(400, file == null ? "No file." : "Only teaching staff may upload.");
        int id = 0;
        for (JsonElement e : arr("docs")) id = Math.max(id, e.getAsJsonObject().get("aut_id").getAsInt());
        Map<String, String> f = q.form;
        JsonObject d = obj("aut_id", id + 1, "empno", Integer.parseInt(s(m, "empid")), "name", f.getOrDefault("empname", s(m, "empname")),
                "batch", f.getOrDefault("batch", ""), "code", f.getOrDefault("downloadcode", ""), "filename", q.fileNames.get("file"),
                "description", f.getOrDefault("description", ""), "sip", f.get("sip"), "uploaded", LocalDateTime.now().format(STAMP),
                "data", Base64.getEncoder().encodeToString(file));
        arr("docs").add(d);
        return json(pick(d, "aut_id", "filename"));
    }

    private Reply salarySlip(JsonObject m, String month, String year) {
        if (month == null || year == null || !(month + year).trim().matches("\\d+")) return message(400, "reqmonth and reqyear must be numbers.");
        int mon = Integer.parseInt(month.trim()), yr = Integer.parseInt(year.trim());
        String key = String.format("%04d-%02d", yr, mon);
        boolean paid = false;
        for (JsonElement e : m.getAsJsonArray("paidMonths")) paid |= e.getAsString().equals(key);
        if (!paid) return message(404, "No salary slip for " + key + ".");
        List<String> lines = new ArrayList<>(List.of("Salary Slip - " + Month.of(mon).getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + yr,
                "Employee: " + s(m, "empname") + " (" + s(m, "empid") + ")", "Designation: " + s(m, "designation"), "Department: " + s(m, "department"), ""));
        double[] totals = new double[2];
        String[] parts = {"earnings", "deductions"};
        for (int i = 0; i < 2; i++) {
            lines.add(parts[i].substring(0, 1).toUpperCase() + parts[i].substring(1));
            for (Map.Entry<String, JsonElement> e : m.getAsJsonObject("salary").getAsJsonObject(parts[i]).entrySet()) {
                lines.add("    " + e.getKey() + ": " + String.format(Locale.ROOT, "%.2f", e.getValue().getAsDouble()));
                totals[i] += e.getValue().getAsDouble();
            }
            lines.add("    Total " + parts[i] + ": " + String.format(Locale.ROOT, "%.2f", totals[i]));
        }
        lines.add("");
        lines.add("Net pay: " + String.format(Locale.ROOT, "%.2f", totals[0] - totals[1]));
        return new Reply(200, "application/pdf", pdf(lines));
    }

    // ---------------------------------------------------------------- static files and pages

    private Reply file(String p) {
        Matcher m;
        if (p.equals("andr/json/home_slider_data.json")) return json(arr("slides"));
        if (p.equals("andr/json/staff_contact_details.json")) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : arr("staff")) {
                JsonObject o = pick(e.getAsJsonObject(), "designation", "department", "email", "phone");
                o.addProperty("stname", s(e.getAsJsonObject(), "empname"));
                out.add(o);
            }
            for (JsonElement e : arr("directory")) out.add(e.getAsJsonObject());
            return json(out);
        }
        if (state.getAsJsonObject("pdfs").has(p)) return new Reply(200, "application/pdf", pdf(strings(state.getAsJsonObject("pdfs").getAsJsonArray(p))));
        if (state.getAsJsonObject("pages").has(p)) {
            JsonArray page = state.getAsJsonObject("pages").getAsJsonArray(p);
            return html(page.get(0).getAsString(), page.get(1).getAsString());
        }
        if (p.equals("connectmanager/downloadforms.html")) {
            StringBuilder b = new StringBuilder("<p>Tap a form to open it.</p><ul>");
            for (JsonElement e : arr("forms")) {
                JsonObject f = e.getAsJsonObject();
                b.append("<li><button onclick=\"JSInterface.download_form('").append(s(f, "name")).append("')\">")
                        .append(s(f, "title")).append("</button></li>");
            }
            return html("Download Forms", b.append("</ul>").toString());
        }
        if ((m = Pattern.compile("andr/forms/([\\w-]+)\\.html").matcher(p)).matches() && find("forms", "name", m.group(1)) != null) {
            JsonObject f = find("forms", "name", m.group(1));
            StringBuilder b = new StringBuilder("<table border=\"1\" cellpadding=\"8\">");
            for (JsonElement field : f.getAsJsonArray("fields")) b.append("<tr><td>").append(field.getAsString()).append("</td><td width=\"300\"></td></tr>");
            return html(s(f, "title"), b.append("</table><p>Signature:</p>").toString());
        }
        if ((m = Pattern.compile("andr/receipts/([\\w-]+)\\.pdf").matcher(p)).matches()) {
            for (JsonElement st : arr("students")) {
                for (String kind : new String[]{"unifee", "hosfee"}) {
                    for (JsonElement e : st.getAsJsonObject().getAsJsonArray(kind)) {
                        JsonObject r = e.getAsJsonObject();
                        if (s(r, "rec_no").equals(m.group(1))) return new Reply(200, "application/pdf", pdf(List.of("Fee Receipt " + s(r, "rec_no"),
                                "Student: " + fullName(st.getAsJsonObject()) + " (" + s(st.getAsJsonObject(), "pidno") + ")",
                                "Date: " + s(r, "v_date"), s(r, "particular") + ": Rs. " + s(r, "amount"))));
                    }
                }
            }
        }
        if (p.startsWith("andr/") && p.endsWith(".png")) return new Reply(200, "image/png", png(p, 320, 180));
        return message(404, "Not found: " + p);
    }

    private static Reply html(String title, String body) {
        String page = "<!doctype html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(UTF_8));
    }

    /** A one-page PDF with one text line per entry (Helvetica, Latin-1). */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL\n");
        for (String l : lines) text.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
        text.append("ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.toString().getBytes(ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) out.append(String.format("%010d 00000 n \n", o));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(ISO_8859_1);
    }

    /** A striped placeholder PNG whose colour comes from the name. */
    static byte[] png(String name, int w, int h) {
        try {
            int rgb = name.hashCode() & 0x7F7F7F, light = rgb + 0x404040;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int c = ((x + y) / 16) % 2 == 0 ? rgb : light;
                        z.write(new byte[]{(byte) (c >> 16), (byte) (c >> 8), (byte) c});
                    }
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            new DataOutputStream(header).writeInt(w);
            new DataOutputStream(header).writeInt(h);
            header.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(US_ASCII));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
