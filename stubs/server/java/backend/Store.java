// Test/dev replacement for the app's backend, written from the app's callers (biz/*.kt): the in-memory
// store seeded from seed.json and the logic of every endpoint the app calls. Not the real server.
package backend;

import com.fasterxml.jackson.databind.*;
import com.fasterxml.jackson.databind.node.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.*;
import java.util.stream.Collectors;
import javax.crypto.*;
import javax.crypto.spec.*;

/**
 * Holds all backend state as one Jackson tree loaded from seed.json, with {base} and {dayN}
 * placeholders filled in when it loads, plus maps for login tokens, picture captchas, SMS codes
 * and COS bytes. v1 and ds map an endpoint name to a private handler that reads and changes rows
 * of that tree in place. A handler refuses input by throwing Fail, which the dispatcher turns into
 * an error envelope, and an unknown name yields null so the server answers 404. Endpoints that
 * call me need a token issued by login and answer code 401 without one. v1, ds and the test
 * readers are synchronized on the Store, while COS reads and writes go through a ConcurrentHashMap
 * without that lock.
 */
public final class Store {
    static final ObjectMapper M = new ObjectMapper();
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), D = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final String STUDENT = "TYPE_STUDENT", TEACHER = "TYPE_TEACHER";
    /** StudentInfoBean fields kept on a user record as they are (userIconUrl is kept as userPicUrl). */
    static final Set<String> PROFILE = Set.of("cardCode", "certificatesCode", "certificatesType", "backCardPoster", "backCardPosterUrl",
            "frontCardPoster", "frontCardPosterUrl", "auditStatus", "userMobile", "userName", "userEmail", "userAddress", "userPhone", "userSex",
            "nickName", "userNation", "userBirth", "userIcon", "userDegree", "jiguan", "politicalAppearance", "locationRegistration",
            "personnelType", "majorStudy", "studentNumber", "province", "provinceName", "city", "cityName", "district", "districtName",
            "ercunPhotos", "ercunPhotosUrl", "addrProvinceName", "addrCityName", "addrDistrictName", "vocationalAbility", "vocationalAbilityUrl",
            "archivesCardholders", "archivesCardholdersImg", "archivesCardholdersImgUrl", "employmentStatus", "entrepreneurshipImgUrl");

    /** A refused request: becomes returnCode/returnMsg (or code/msg on the DS server). */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        Fail(String msg) { this("1", msg); }
        Fail(String code, String msg) { super(msg); this.code = code; }
    }
    private record Sms(String code, long until) {}

    private final ObjectNode db;
    private final Map<String, String> tokens = new HashMap<>(), captchas = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, byte[]> cos = new ConcurrentHashMap<>();
    private final SecureRandom rnd = new SecureRandom();

    Store(String base) {
        try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
            text = Pattern.compile("\\{day([+-]\\d+)}").matcher(text)
                    .replaceAll(r -> LocalDate.now().plusDays(Integer.parseInt(r.group(1))).format(D));
            db = (ObjectNode) M.readTree(text);
            for (String t : List.of("users", "applications", "follows", "questions", "attendance", "shields", "reports"))
                if (!db.has(t)) db.putArray(t);
            db.path("cosFiles").fields().forEachRemaining(e -> cos.put(e.getKey(), e.getValue().asText().getBytes(StandardCharsets.UTF_8)));
            // seeded pictures are drawn once, labelled with their file name
            Matcher img = Pattern.compile(Pattern.quote(base + "/cos/") + "([^\"]+)\\.png").matcher(text);
            while (img.find()) {
                String key = img.group(1);
                cos.computeIfAbsent(key + ".png", k -> BackendServer.png(key.substring(key.lastIndexOf('/') + 1), 240, 160, false));
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    // ---- read access for tests ----

    /** The last SMS code made for this phone (null if none). */
    public synchronized String smsCode(String phone) { Sms s = sms.get(phone); return s == null ? null : s.code; }

    /** The last picture captcha code made for this phone (null if none). */
    public synchronized String captchaCode(String phone) { return captchas.get(phone); }

    /** A copy of the user whose bizCode, user name, mobile or ID number is this account (null if none). */
    public synchronized JsonNode user(String account) {
        return rows("users").stream().filter(u -> List.of(code(u), s(u, "userName"), s(u, "userMobile"), s(u, "cardCode")).contains(account))
                .findFirst().map(ObjectNode::deepCopy).orElse(null);
    }

    /** The bizCode of the user a token was issued to (null if unknown). */
    public synchronized String userOfToken(String token) { return tokens.get(token); }

    /** A copy of one stored collection, e.g. "follows", "questions", "reports", "shields", "attendance", "applications". */
    public synchronized JsonNode table(String name) { return db.has(name) ? db.get(name).deepCopy() : null; }

    /** The bytes stored under "bucket/key" (null if absent). */
    public byte[] cosObject(String bucketAndKey) { return cos.get(bucketAndKey); }

    void putCosObject(String bucketAndKey, byte[] bytes) { cos.put(bucketAndKey, bytes); }

    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes and records a new picture captcha for the phone. */
    synchronized String newCaptcha(String phone) {
        String chars = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ", c = "";
        for (int n = 0; n < 4; n++) c += chars.charAt(rnd.nextInt(chars.length()));
        captchas.put(phone, c);
        return c;
    }

    // ---- serverV1: JSON POST, envelope returnCode/returnMsg/returnData ----

    /** Answers endpoint ep, or null when there is no such endpoint. */
    synchronized ObjectNode v1(String ep, JsonNode h, JsonNode d) {
        ObjectNode res;
        try {
            JsonNode data = switch (ep) {
                case "common/registerCheckPhone" -> { if (find("users", "userMobile", phone(s(d, "phone"))) != null) throw new Fail("该手机号已注册"); yield null; }
                case "web/vercodeSend" -> sendSms(d);
                case "userMsgRegister" -> register(d);
                case "forgetPassword" -> forgetPassword(d);
                case "login" -> login(d);
                case "getStudentInfo" -> { me(h); yield studentInfo(need("users", code(d), "用户不存在")); }
                case "updateStudentInfo" -> updateStudent(me(h), d);
                case "systeacher/teacherDetails" -> { me(h); yield o("data", teacherInfo(need("users", s(d, "userId"), "教师不存在"))); }
                case "systeacher/updateTeacherInfo" -> updateTeacher(me(h), d);
                case "classInfo" -> classInfo(need("classes", s(d, "classCode"), "班级不存在"));
                case "orgination/departDetails" -> o("data", depart(need("orgs", s(d, "departId"), "机构不存在")));
                case "joinClass" -> joinClass(me(h), d);
                case "live-broadcast/class-list" -> classList(me(h), d);
                case "live-broadcast/live-broadcast-list" -> liveList(me(h), d);
                case "live-broadcast/live-broadcast-plan" -> livePlan(me(h), d);
                case "live-broadcast/live-broadcast" -> liveDetail(need("classLives", "code", s(d, "code"), "直播不存在"));
                case "live-broadcast/student-list" -> o("data", students(need("classes", s(d, "classCode"), "班级不存在")));
                case "live-broadcast/update-live-broadcast" -> updateLive(me(h), d);
                case "circleLiveSig" -> { me(h); yield o("data", userSig(s(d, "account"))); }
                case "circle/apiCircleInfoList" -> circles(d);
                case "circle/circleFollow" -> follow(me(h), d);
                case "circle/circleDetails" -> o("data", circleDetail(need("circles", s(d, "circleCode"), "圈子不存在"), who(h, d, "userCode")));
                case "apiCircleQuestionList" -> questions(d, who(h, d, "userCode"));
                case "circleCourse/circleCourseList" -> o("data", arr(rows("circleCourses", r -> s(r, "circleCode").equals(s(d, "circleCode")))
                        .stream().map(c -> pick(c, "bizCode", "courseName", "coursePoster", "readCount", "isFinished")).toList()));
                case "circleCourse/courseSectionDetails" -> o("data", course(need("circleCourses", s(d, "courseCode"), "课程不存在"), who(h, d, "userCode")));
                case "circleLiveList" -> masterLives(d);
                case "circleLiveDetails" -> roomDetail(need("rooms", s(d, "roomCode"), "直播间不存在"));
                case "liveReviewDetails" -> o("data", review(need("reviews", s(d, "reviewCode"), "回放不存在")));
                case "praiseOperate" -> praise(me(h), d);
                case "specialQuestionCommit" -> ask(me(h), d);
                case "recommendLiveList" -> recommendLives(d);
                case "attendanceRecordSubmit" -> attend(me(h), d);
                case "questNews/indexSearch" -> search(d);
                case "area/areaList" -> o("data", db.get("areas"));
                case "workTypeList" -> o("data", paged("total", rows("workTypes"), d, "pageNo", "list"));
                case "teacher/unFinishedOfflineCourse" -> offline(me(h), d, false);
                case "teacher/finishedOfflineCourse" -> offline(me(h), d, true);
                case "teacher/searchOfflineCourseByCode" -> { me(h); yield courseInfo(need("offlineCourses", "courseCode", s(d, "courseCode"), "课程不存在")); }
                case "teacher/searchStudentByCourseCode" -> { me(h); yield o("stuList", courseStudents(need("offlineCourses", "courseCode", s(d, "courseCode"), "课程不存在"))); }
                case "teacher/instructionsList" -> instructions(me(h), d, false);
                case "teacher/instructionsHistoryList" -> instructions(me(h), d, true);
                case "teacher/updateInstructions" -> answerInstruction(me(h), d);
                case "teacher/getTeacherMessageList" -> messages(me(h), d);
                case "getMessageDeatil" -> { me(h); yield message(need("messages", s(d, "messageCode"), "消息不存在")); }
                case "orgination/searchOrg" -> paged("total", rows("orgs").stream().map(r -> pick(r, "orgName", "bizCode")).toList(), d, "page", "data");
                case "tencentConfig1" -> { me(h); yield o("data", cosCredentials()); }
                default -> throw new NoSuchElementException();
            };
            res = o("returnCode", "0", "returnMsg", "成功", "returnData", data);
        } catch (NoSuchElementException e) {
            return null;
        } catch (Fail f) {
            res = o("returnCode", f.code, "returnMsg", f.getMessage(), "returnData", null);
        }
        if (ep.equals("praiseOperate")) res.put("code", res.get("returnCode").asText()); // this caller reads "code"
        return res;
    }

    // ---- dsServerUrl: form POST, answers code/msg/data ----

    synchronized ObjectNode ds(String ep, Map<String, String> f) {
        try {
            switch (ep) {
                case "tripsList": return o("code", "0", "msg", "成功", "data", db.get("trips"));
                case "userShield": {
                    ObjectNode row = o("userId", code(need("users", g(f, "userId"), "用户不存在")), "resType", g(f, "resType"), "resId", g(f, "resId"));
                    if (rows("shields", r -> r.equals(row)).isEmpty()) add("shields", row);
                    return o("code", "0", "msg", "成功");
                }
                case "userTrips": {
                    need("users", g(f, "userId"), "用户不存在");
                    if (g(f, "resId").isEmpty() || g(f, "resId").equals("null")) throw new Fail("举报对象不存在");
                    add("reports", o("userId", g(f, "userId"), "resType", g(f, "resType"), "resId", g(f, "resId"), "tripsType", g(f, "tripsType"),
                            "tripsText", s(find("trips", "tripsType", g(f, "tripsType")), "tripsText"), "reason", g(f, "reason"), "createTime", now()));
                    return o("code", "0", "msg", "成功");
                }
                default: return null;
            }
        } catch (Fail e) {
            return o("code", e.code, "msg", e.getMessage());
        }
    }

    // ---- accounts ----

    private static String phone(String p) {
        if (!p.matches("^1[3-9]\\d{9}$")) throw new Fail("请输入正确的手机号码");
        return p;
    }

    private void checkCaptcha(String phone, String code) {
        String c = captchas.get(phone);
        if (c == null || !c.equalsIgnoreCase(code)) throw new Fail("图形验证码错误");
    }

    /** Checks the SMS code and uses it up. */
    private void useSms(String phone, String code) {
        Sms s = sms.get(phone);
        if (s == null || s.until < System.currentTimeMillis() || !s.code.equals(code)) throw new Fail("短信验证码错误或已过期");
        sms.put(phone, new Sms(s.code, 0));
    }

    private JsonNode sendSms(JsonNode d) {
        String p = phone(s(d, "phone"));
        checkCaptcha(p, s(d, "verificationCode"));
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        sms.put(p, new Sms(code, System.currentTimeMillis() + 5 * 60_000));
        System.out.println("[sms] " + p + " " + code);
        return null;
    }

    private JsonNode register(JsonNode d) {
        String p = phone(s(d, "phone"));
        checkCaptcha(p, s(d, "verificationCode"));
        if (find("users", "userMobile", p) != null) throw new Fail("该手机号已注册");
        if (s(d, "password").isEmpty()) throw new Fail("请输入密码");
        useSms(p, s(d, "verCode"));
        int n = 1001;
        while (find("users", "S" + n) != null) n++;
        add("users", o("bizCode", "S" + n, "type", STUDENT, "userName", p, "userMobile", p, "userPhone", p,
                "password", s(d, "password").toLowerCase(), "nickName", "学员" + p.substring(7), "createTime", now()));
        return null;
    }

    private JsonNode forgetPassword(JsonNode d) {
        String p = phone(s(d, "phone"));
        checkCaptcha(p, s(d, "verificationCode"));
        ObjectNode u = need("users", "userMobile", p, "该手机号未注册");
        if (s(d, "newPassword").isEmpty()) throw new Fail("请输入新密码");
        useSms(p, s(d, "code"));
        u.put("password", s(d, "newPassword").toLowerCase());
        return null;
    }

    private JsonNode login(JsonNode d) {
        String type = s(d, "userType").isEmpty() ? STUDENT : s(d, "userType");
        ObjectNode u;
        if (s(d, "loginFlag").equals("1")) {
            String p = phone(s(d, "userMobile"));
            checkCaptcha(p, s(d, "verificationCode"));
            u = rows("users", r -> s(r, "type").equals(type) && s(r, "userMobile").equals(p)).stream().findFirst()
                    .orElseThrow(() -> new Fail("该手机号未注册"));
            useSms(p, s(d, "validate"));
        } else {
            String key = d.hasNonNull("userCardNo") ? "userCardNo" : d.hasNonNull("userMobile") ? "userMobile" : "userName";
            String field = key.equals("userCardNo") ? "cardCode" : key, account = s(d, key);
            u = rows("users", r -> s(r, "type").equals(type) && !account.isEmpty() && s(r, field).equalsIgnoreCase(account)).stream()
                    .findFirst().orElse(null);
            if (u == null || s(d, "password").isEmpty() || !s(u, "password").equalsIgnoreCase(s(d, "password")))
                throw new Fail("账号或密码错误");
        }
        u.put("deviceNumber", s(d, "deviceNumber"));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, code(u));
        return o("userToken", token, "user", pick(u, "bizCode", "nickName", "realName", "userMobile", "userPicUrl"));
    }

    /** The user of the body's token; refused when the token is unknown. */
    private ObjectNode me(JsonNode h) {
        ObjectNode u = meOrNull(h);
        if (u == null) throw new Fail("401", "登录已失效，请重新登录");
        return u;
    }

    private ObjectNode meOrNull(JsonNode h) {
        String t = s(h, "user_token").isEmpty() ? s(h, "userToken") : s(h, "user_token");
        return find("users", tokens.getOrDefault(t, ""));
    }

    /** The token's user code for personal marks on public reads, else the code the app sent. */
    private String who(JsonNode h, JsonNode d, String key) {
        ObjectNode u = meOrNull(h);
        return u != null ? code(u) : s(d, key);
    }

    // ---- profiles ----

    private static ObjectNode studentInfo(ObjectNode u) {
        ObjectNode r = M.createObjectNode();
        u.fields().forEachRemaining(e -> { if (PROFILE.contains(e.getKey())) r.set(e.getKey(), e.getValue()); });
        return r.put("studentCode", code(u)).put("userCode", code(u)).put("userIconUrl", s(u, "userPicUrl"))
                .put("isCertification", s(u, "cardCode").isEmpty() ? "0" : "1");
    }

    private JsonNode updateStudent(ObjectNode me, JsonNode d) {
        d.fields().forEachRemaining(e -> {
            String k = switch (e.getKey()) {
                case "idCard" -> "cardCode";
                case "sex" -> "userSex";
                case "name" -> "realName";
                case "userIconUrl" -> "userPicUrl";
                default -> e.getKey();
            };
            if (!e.getValue().isNull() && (PROFILE.contains(k) || k.equals("realName") || k.equals("userPicUrl"))) me.put(k, e.getValue().asText());
        });
        return null;
    }

    private ObjectNode teacherInfo(ObjectNode t) {
        if (!s(t, "type").equals(TEACHER)) throw new Fail("教师不存在");
        ArrayNode works = M.createArrayNode();
        t.path("workCodes").forEach(c -> {
            ObjectNode w = find("workTypes", c.asText());
            works.add(o("wordId", c.asText(), "workName", s(w, "workName")));
        });
        return o("sysUser", pick(t, "userName", "nickName", "userPicUrl", "city", "district"), "realName", s(t, "realName"),
                "cardNo", s(t, "cardCode"), "userPhone", s(t, "userPhone"), "userEmail", s(t, "userEmail"), "userType", t.path("teacherType").asInt(),
                "subordinateUnits", s(t, "subordinateUnits"), "createUserCode", s(t, "orgCode"),
                "sysTeacherCertificateList", t.has("certificates") ? t.get("certificates") : M.createArrayNode(), "sysOfficeWorkVos", works);
    }

    private JsonNode updateTeacher(ObjectNode me, JsonNode d) {
        if (!s(me, "type").equals(TEACHER)) throw new Fail("不是教师账号");
        String name = s(d, "userAcount");
        if (name.isEmpty()) throw new Fail("请输入用户名");
        if (!rows("users", r -> r != me && s(r, "userName").equals(name)).isEmpty()) throw new Fail("用户名已被使用");
        me.put("userName", name).put("subordinateUnits", s(d, "subordinateUnits")).put("orgCode", s(d, "subordinateUnitsCode"))
                .put("cardCode", s(d, "cardNo")).put("city", s(d, "city")).put("district", s(d, "district"))
                .put("userPhone", s(d, "phone")).put("userEmail", s(d, "userEmail"));
        ArrayNode works = me.putArray("workCodes"), certs = me.putArray("certificates");
        jsonArray(d.get("trainRange")).forEach(w -> { if (!w.isNull()) works.add(w.asText()); });
        jsonArray(d.get("certificate")).forEach(c -> certs.add(o("certificateName", s(c, "certificateName"),
                "certificateCode", s(c, "certificateNo"), "certificatePosterUrl", s(c, "imageUrl"))));
        return null;
    }

    // ---- classes ----

    private List<ObjectNode> members(String classCode) {
        return rows("applications", a -> s(a, "classCode").equals(classCode) && s(a, "auditStatus").equals("TYPE_SUCCESS"));
    }

    private String orgName(ObjectNode c) { return s(find("orgs", s(c, "orgCode")), "orgName"); }

    private ObjectNode classInfo(ObjectNode c) {
        return pick(c, "className", "classPoster", "classDesc", "classAddress", "orgCode", "province", "joinStatus", "sitArea", "classHour", "classStartDay")
                .put("orgName", orgName(c)).put("actualNumber", members(code(c)).size())
                .put("studyNum", rows("applications", a -> s(a, "classCode").equals(code(c))).size());
    }

    private static ObjectNode depart(ObjectNode org) {
        return pick(org, "orgIntroduce", "bizDesc", "teachersNumber", "orgArea", "orgAddress", "schoolPermitCode", "businessLicenseUrl", "orgLogoImgUrl")
                .put("nickName", s(org, "orgName"));
    }

    private JsonNode joinClass(ObjectNode me, JsonNode d) {
        ObjectNode c = need("classes", s(d, "classBizCode"), "班级不存在");
        if (c.path("joinStatus").asInt() != 3) throw new Fail("该班级已截止报名");
        String user = code(me);
        if (!rows("applications", a -> s(a, "classCode").equals(code(c)) && s(a, "studentCode").equals(user)).isEmpty())
            throw new Fail("已申请加入该班级");
        add("applications", o("classCode", code(c), "studentCode", user,
                "auditStatus", c.path("needAudit").asBoolean() ? "TYPE_AUDIT" : "TYPE_SUCCESS", "createTime", now()));
        return null;
    }

    /** Classes taught by a teacher, or joined (approved) by a student. */
    private List<ObjectNode> myClasses(ObjectNode me) {
        String user = code(me);
        if (s(me, "type").equals(TEACHER)) return rows("classes", c -> s(c, "teacherCode").equals(user));
        return rows("classes", c -> members(code(c)).stream().anyMatch(a -> s(a, "studentCode").equals(user)));
    }

    private JsonNode classList(ObjectNode me, JsonNode d) {
        return paged("total", myClasses(me).stream().filter(c -> s(c, "className").contains(s(d, "className"))).map(c -> {
            String room = rows("classLives", l -> s(l, "classCode").equals(code(c)) && !s(l, "status").equals("2")).stream()
                    .sorted(Comparator.comparing(l -> s(l, "status").equals("1") ? 0 : 1)).map(l -> s(l, "code")).findFirst().orElse("");
            return o("classCode", code(c), "className", s(c, "className"), "classCover", s(c, "classPoster"),
                    "startDay", s(c, "classStartDay"), "orgName", orgName(c), "roomCode", room);
        }).toList(), d, "page", "data");
    }

    /** Lives of the user's classes (or of one class), optionally of one status, latest first. */
    private List<ObjectNode> lives(ObjectNode me, JsonNode d) {
        Set<String> mine = myClasses(me).stream().map(c -> code(c)).collect(Collectors.toSet());
        String cls = s(d, "classCode"), status = s(d, "status");
        return rows("classLives", l -> (cls.isEmpty() ? mine.contains(s(l, "classCode")) : s(l, "classCode").equals(cls))
                && (status.isEmpty() || s(l, "status").equals(status))).stream()
                .sorted(Comparator.comparing((ObjectNode l) -> s(l, "startTime")).reversed()).toList();
    }

    private String userName(String code) {
        ObjectNode u = find("users", code);
        return s(u, "realName").isEmpty() ? s(u, "nickName") : s(u, "realName");
    }

    private JsonNode liveList(ObjectNode me, JsonNode d) {
        return paged("total", lives(me, d).stream().map(l -> o("code", s(l, "code"), "title", s(l, "title"), "name", userName(s(l, "teacherCode")),
                "startTime", s(l, "startTime"), "status", s(l, "status"), "video", s(l, "video"))).toList(), d, "page", "data");
    }

    private JsonNode livePlan(ObjectNode me, JsonNode d) {
        Map<String, ArrayNode> days = new LinkedHashMap<>();
        List<ObjectNode> l = new ArrayList<>(lives(me, d));
        if (!s(d, "status").equals("2")) Collections.reverse(l); // plans run soonest first, finished ones latest first
        for (ObjectNode v : l)
            days.computeIfAbsent(s(v, "startTime").substring(0, 10), k -> M.createArrayNode()).add(o("roomCode", s(v, "code"),
                    "classCode", s(v, "classCode"), "title", s(v, "title"), "poster", s(v, "poster"), "video", s(v, "video"),
                    "orgName", orgName(find("classes", s(v, "classCode")))));
        return paged("total", days.entrySet().stream().map(e -> o("date", e.getKey(), "data", e.getValue())).toList(), d, "page", "data");
    }

    private JsonNode liveDetail(ObjectNode l) {
        return o("roomNo", s(l, "roomNo"), "teacherCode", s(l, "teacherCode"), "teacherName", userName(s(l, "teacherCode")),
                "title", s(l, "title"), "desc", s(l, "desc"), "pic", s(l, "poster"), "livePoster", s(l, "poster"), "video", s(l, "video"));
    }

    private JsonNode students(ObjectNode c) {
        return arr(members(code(c)).stream().map(a -> find("users", s(a, "studentCode"))).filter(Objects::nonNull)
                .map(u -> o("code", code(u), "headImg", s(u, "userPicUrl"), "userName", s(u, "userName"), "nickName", s(u, "nickName"),
                        "studentLiveID", "student_" + code(u))).toList());
    }

    private JsonNode updateLive(ObjectNode me, JsonNode d) {
        ObjectNode l = need("classLives", "code", s(d, "code"), "直播不存在");
        if (!s(l, "teacherCode").equals(code(me))) throw new Fail("不是该直播的老师");
        String status = s(d, "status");
        if (status.equals("1") && !l.has("actualStartTime")) l.put("actualStartTime", now());
        if (status.equals("2")) l.put("actualEndTime", now());
        l.put("status", status).put("virtualNum", s(d, "virtualNum"));
        return null;
    }

    /** A stand-in IM/TRTC user signature: base64 JSON holding an HMAC of the identifier and time. */
    private String userSig(String account) {
        if (account.isEmpty()) throw new Fail("account 为空");
        try {
            long t = Instant.now().getEpochSecond();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(s(db.get("config"), "imSecret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String sig = Base64.getEncoder().encodeToString(mac.doFinal((account + "\n" + t + "\n86400").getBytes(StandardCharsets.UTF_8)));
            String json = M.writeValueAsString(o("TLS.identifier", account, "TLS.time", t, "TLS.expire", 86400, "TLS.sig", sig));
            return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- circles (大师圈) ----

    private ObjectNode master(String code) {
        ObjectNode m = find("masters", code);
        return m == null ? null : pick(m, "bizCode", "realName", "position", "userIntro", "userExpertPicUrl");
    }

    private int followers(String master) { return rows("follows", f -> s(f, "masterCode").equals(master)).size(); }

    private boolean follows(String user, String master) {
        return !rows("follows", f -> s(f, "masterCode").equals(master) && s(f, "userCode").equals(user)).isEmpty();
    }

    private JsonNode circles(JsonNode d) {
        return paged("count", rows("circles", c -> s(d, "workCode").isEmpty() || s(c, "workCode").equals(s(d, "workCode"))).stream()
                .map(c -> o("bizCode", code(c), "circleName", s(c, "circleName"), "thumbnail", s(c, "thumbnail"),
                        "numberOfConcerns", followers(s(c, "masterCode")), "sysMasterUser", master(s(c, "masterCode")))).toList(), d, "page", "data");
    }

    private JsonNode follow(ObjectNode me, JsonNode d) {
        String user = code(me);
        for (JsonNode m : jsonArray(d.get("masterCode"))) {
            String target = m.asText();
            if (target.isEmpty()) throw new Fail("关注对象为空");
            if (s(d, "flag").equals("1") && !follows(user, target)) add("follows", o("userCode", user, "masterCode", target));
            if (s(d, "flag").equals("0")) removeIf(db.withArray("follows"), f -> s(f, "userCode").equals(user) && s(f, "masterCode").equals(target));
        }
        return null;
    }

    private ObjectNode circleDetail(ObjectNode c, String user) {
        String m = s(c, "masterCode");
        return pick(c, "id", "bizCode", "circleName", "thumbnail", "introduce").put("userCode", m).put("follow", follows(user, m))
                .put("numberOfConcerns", followers(m)).set("sysMasterUser", master(m));
    }

    private JsonNode questions(JsonNode d, String user) {
        Set<String> hidden = rows("shields", r -> s(r, "userId").equals(user) && s(r, "resType").equals("4")).stream()
                .map(r -> s(r, "resId")).collect(Collectors.toSet());
        Comparator<ObjectNode> order = s(d, "sort").equals("1") ? Comparator.comparing((ObjectNode q) -> q.path("praises").size())
                : Comparator.comparing((ObjectNode q) -> s(q, "createTime"));
        List<ObjectNode> list = rows("questions", q -> s(q, "circleCode").equals(s(d, "circleCode")) && !hidden.contains(s(q, "id"))
                && (s(q, "status").equals("1") || s(q, "studentCode").equals(user))).stream().sorted(order.reversed()).toList();
        return paged("count", list.stream().map(q -> {
            ObjectNode st = find("users", s(q, "studentCode")), m = master(s(find("circles", s(q, "circleCode")), "masterCode"));
            ArrayNode files = M.createArrayNode();
            q.path("files").forEach(f -> files.add(o("fileStorePath", f.asText())));
            boolean praised = false;
            for (JsonNode p : q.path("praises")) praised |= p.asText().equals(user);
            return o("id", q.get("id"), "bizCode", code(q), "studentName", s(st, "nickName"),
                    "studentIcon", s(st, "userPicUrl"), "createTime", s(q, "createTime"), "questionsContent", s(q, "questionsContent"),
                    "praiseStatus", String.valueOf(praised), "praiseCount", q.path("praises").size(), "resStoreFiles", files,
                    "bizCircleAnswers", q.get("answer"), "masterIcon", s(m, "userExpertPicUrl"));
        }).toList(), d, "page", "data");
    }

    private JsonNode praise(ObjectNode me, JsonNode d) {
        ObjectNode q = need("questions", s(d, "resCode"), "内容不存在");
        ArrayNode praises = q.withArray("praises");
        removeIf(praises, p -> p.asText().equals(code(me)));
        if (s(d, "operate").equals("1")) praises.add(code(me));
        return o("praiseCount", praises.size());
    }

    private JsonNode ask(ObjectNode me, JsonNode d) {
        ObjectNode c = need("circles", s(d, "circleCode"), "圈子不存在");
        ArrayNode files = M.createArrayNode();
        jsonArray(d.get("paths")).forEach(p -> files.add(p.isObject() ? s(p, "filePath") : p.asText()));
        if (s(d, "content").isEmpty() && files.isEmpty()) throw new Fail("请输入提问内容");
        int id = rows("questions").stream().mapToInt(q -> q.path("id").asInt()).max().orElse(0) + 1;
        add("questions", o("id", id, "bizCode", String.format("QA%03d", id), "circleCode", code(c), "studentCode", code(me),
                "createTime", now(), "status", "0", "questionsContent", s(d, "content"), "files", files, "praises", M.createArrayNode()));
        return null;
    }

    private ObjectNode course(ObjectNode k, String user) {
        k.put("readCount", k.path("readCount").asInt() + 1);
        String m = s(find("circles", s(k, "circleCode")), "masterCode");
        return pick(k, "id", "bizCode", "circleCode", "courseName", "coursePoster", "introduce", "createTime", "readCount", "courseSections")
                .put("userCode", m).put("follow", follows(user, m)).set("sysMasterUser", master(m));
    }

    // ---- online lives and replays ----

    private JsonNode masterLives(JsonNode d) {
        String m = s(d, "masterCode");
        ObjectNode room = rows("rooms", r -> s(r, "masterCode").equals(m) && r.path("liveStatus").asInt() != 2).stream()
                .min(Comparator.comparing((ObjectNode r) -> r.path("liveStatus").asInt() == 1 ? 0 : 1).thenComparing(r -> s(r, "liveStartTime")))
                .orElse(null);
        List<ObjectNode> reviews = rows("reviews", r -> s(r, "masterCode").equals(m)).stream().map(r -> pick(r, "bizCode", "liveTitle", "livePoster")).toList();
        return o("room", room == null ? null : pick(room, "bizCode", "roomTitle", "livePoster").put("isPrevue", prevue(room)),
                "roomReviews", arr(page(reviews, pageNo(d, "pageNo"), size(d))));
    }

    private static String prevue(ObjectNode room) { return String.valueOf(room.path("liveStatus").asInt() == 0); }

    private JsonNode roomDetail(ObjectNode r) {
        return o("data", pick(r, "id", "bizCode", "roomNo", "roomTitle", "livePoster", "liveStartTime", "liveStatus", "documentInfoList")
                .put("isPrevue", prevue(r)), "sysMasterUser", master(s(r, "masterCode")));
    }

    private ObjectNode review(ObjectNode r) {
        r.put("playCount", r.path("playCount").asInt() + 1);
        ObjectNode m = master(s(r, "masterCode"));
        return o("bizCode", code(r), "liveTitle", s(r, "liveTitle"), "livePoster", s(r, "livePoster"),
                "expertInfo", o("expertPic", s(m, "userExpertPicUrl")), "sysMasterUser", m,
                "bizLiveReviewVideo", o("playCount", r.get("playCount"), "videoUrl", s(r, "videoUrl")));
    }

    private JsonNode recommendLives(JsonNode d) {
        String room = s(d, "reviewCode"), status = s(d, "liveStatus");
        List<ObjectNode> l = rows("rooms", r -> room.isEmpty() ? status.isEmpty() || s(r, "liveStatus").equals(status) : code(r).equals(room))
                .stream().sorted(Comparator.comparing((ObjectNode r) -> s(r, "liveStartTime")).reversed()).map(r -> {
                    ObjectNode rv = find("reviews", "roomCode", code(r));
                    return o("id", s(r, "id"), "bizCode", code(r), "roomCode", code(r), "roomNo", s(r, "roomNo"),
                            "liveTitle", s(r, "roomTitle"), "liveDesc", s(r, "liveDesc"), "livePoster", s(r, "livePoster"),
                            "liveStartTime", s(r, "liveStartTime"), "liveStatus", r.path("liveStatus").asInt(), "virtualNum", s(r, "virtualNum"),
                            "liveStreamGetUrl", s(r, "liveStreamGetUrl"), "masterUserCode", s(r, "masterCode"),
                            "bizLiveReviewVideo", rv == null ? null : o("videoUrl", s(rv, "videoUrl"), "playCount", rv.get("playCount")),
                            "sysMasterUser", master(s(r, "masterCode")));
                }).toList();
        return o("data", arr(page(l, pageNo(d, "pageNo"), size(d))));
    }

    // ---- search, dictionaries ----

    private JsonNode search(JsonNode d) {
        String k = s(d, "keyWord"), type = s(d, "typeId");
        List<ObjectNode> out = new ArrayList<>();
        if (!type.equals("2")) rows("classes", c -> s(c, "className").contains(k)).forEach(c ->
                out.add(o("typeId", "1", "bizCode", code(c), "name", s(c, "className"), "postImg", s(c, "classPoster"))));
        if (!type.equals("0") && !type.equals("2")) rows("orgs", c -> s(c, "orgName").contains(k)).forEach(c ->
                out.add(o("typeId", "2", "bizCode", code(c), "name", s(c, "orgName"), "postImg", s(c, "orgLogoImgUrl"))));
        if (!type.equals("0")) rows("circles", c -> s(c, "circleName").contains(k) || s(master(s(c, "masterCode")), "realName").contains(k))
                .forEach(c -> out.add(o("typeId", "3", "bizCode", code(c), "name", s(c, "circleName"), "postImg", s(c, "thumbnail"))));
        if (!type.equals("0") && !type.equals("2")) rows("news", c -> s(c, "name").contains(k)).forEach(c ->
                out.add(o("typeId", s(c, "type").equals("1") ? "4" : "5", "bizCode", code(c), "name", s(c, "name"), "postImg", s(c, "postImg"))));
        return paged("count", out, d, "pageNum", "data");
    }

    // ---- teacher: offline courses, attendance, spot checks, messages ----

    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private List<ObjectNode> taught(ObjectNode me, String table) {
        if (!s(me, "type").equals(TEACHER)) throw new Fail("不是教师账号");
        return rows(table, r -> s(r, "teacherCode").equals(code(me)));
    }

    private JsonNode offline(ObjectNode me, JsonNode d, boolean finished) {
        String from = s(d, "startDate"), to = s(d, "endDate"), now = now();
        Comparator<ObjectNode> byStart = Comparator.comparing(c -> s(c, "courseStartTime"));
        List<ObjectNode> list = taught(me, "offlineCourses").stream().filter(c -> (s(c, "courseEndTime").compareTo(now) < 0) == finished)
                .filter(c -> (from.isEmpty() || s(c, "courseStartTime").substring(0, 10).compareTo(from) >= 0)
                        && (to.isEmpty() || s(c, "courseStartTime").substring(0, 10).compareTo(to) <= 0))
                .sorted(finished ? byStart.reversed() : byStart).toList();
        Map<String, ArrayNode> days = new LinkedHashMap<>();
        for (ObjectNode c : page(list, pageNo(d, "pageNo"), size(d))) {
            String day = s(c, "courseStartTime").substring(0, 10);
            ObjectNode cls = find("classes", s(c, "classCode"));
            days.computeIfAbsent(day + " " + WEEK[LocalDate.parse(day).getDayOfWeek().getValue() - 1], k -> M.createArrayNode())
                    .add(o("courseCode", s(c, "courseCode"), "className", s(cls, "className"), "studentNum", c.path("students").size(),
                            "startTime", s(c, "courseStartTime").substring(11, 16), "originalName", orgName(cls)));
        }
        return o("total", list.size(), "result", arr(days.entrySet().stream().map(e -> o("title", e.getKey(), "info", e.getValue())).toList()));
    }

    private JsonNode courseInfo(ObjectNode c) {
        ObjectNode cls = find("classes", s(c, "classCode"));
        return pick(c, "trainTitle", "trainType", "teachingAddress", "courseStartTime", "courseEndTime").put("className", s(cls, "className"))
                .put("orgName", orgName(cls)).put("classStartDate", s(cls, "classStartDay")).put("classEndDate", s(cls, "classEndDay"));
    }

    private boolean attended(String course, String student) {
        return !rows("attendance", r -> s(r, "courseCode").equals(course) && s(r, "studentCode").equals(student)).isEmpty();
    }

    private JsonNode courseStudents(ObjectNode c) {
        ArrayNode out = M.createArrayNode();
        c.path("students").forEach(st -> {
            ObjectNode u = find("users", st.asText());
            if (u != null) out.add(o("userCode", code(u), "nickName", s(u, "nickName"),
                    "isAttendance", attended(s(c, "courseCode"), code(u)) ? 0 : 1));
        });
        return out;
    }

    private JsonNode attend(ObjectNode me, JsonNode d) {
        ObjectNode c = need("offlineCourses", "courseCode", s(d, "courseId"), "课程不存在");
        String student = s(d, "userId");
        boolean inCourse = false;
        for (JsonNode st : c.path("students")) inCourse |= st.asText().equals(student);
        if (!inCourse) throw new Fail("该学员不在本课程中");
        removeIf(db.withArray("attendance"), r -> s(r, "courseCode").equals(s(c, "courseCode")) && s(r, "studentCode").equals(student));
        add("attendance", o("courseCode", s(c, "courseCode"), "studentCode", student, "checkDate", s(d, "checkDate"),
                "lng", d.path("lng").asDouble(), "lat", d.path("lat").asDouble(), "checkedBy", code(me)));
        return null;
    }

    /** Current: not yet approved; history: those with a submitted video. */
    private JsonNode instructions(ObjectNode me, JsonNode d, boolean history) {
        Comparator<ObjectNode> byTime = Comparator.comparing(z -> s(z, "appointmentTime"));
        List<ObjectNode> l = taught(me, "instructions").stream()
                .filter(z -> history ? !s(z, "videoUrl").isEmpty() : z.path("schedule").asInt() != 1)
                .sorted(history ? byTime.reversed() : byTime).map(z -> {
                    ObjectNode cls = find("classes", s(z, "classCode"));
                    return pick(z, "bizCode", "timeLimit", "appointmentTime", "schedule").put("className", s(cls, "className")).put("originalName", orgName(cls));
                }).toList();
        return paged("total", l, d, "page", "result");
    }

    private JsonNode answerInstruction(ObjectNode me, JsonNode d) {
        ObjectNode z = taught(me, "instructions").stream().filter(r -> code(r).equals(code(d))).findFirst()
                .orElseThrow(() -> new Fail("指令不存在"));
        if (z.path("schedule").asInt() == 1) throw new Fail("该指令已审核通过");
        if (s(d, "videoUrl").isEmpty()) throw new Fail("请上传视频");
        z.put("videoUrl", s(d, "videoUrl")).put("fileSize", s(d, "fileSize")).put("submitTime", now()).put("schedule", 2);
        return null;
    }

    private JsonNode messages(ObjectNode me, JsonNode d) {
        if (!s(me, "type").equals(TEACHER)) throw new Fail("不是教师账号");
        return paged("total", rows("messages", m -> s(m, "teacherCode").isEmpty() || s(m, "teacherCode").equals(code(me))).stream()
                .sorted(Comparator.comparing((ObjectNode m) -> s(m, "publishTime")).reversed())
                .map(m -> pick(m, "bizCode", "nickName", "messageName", "publishTime", "userPicUrl")).toList(), d, "page", "result");
    }

    private static JsonNode message(ObjectNode m) {
        return pick(m, "messageName", "nickName", "content").put("createTime", s(m, "publishTime"));
    }

    /** Temporary upload credentials for the COS stand-in, as a JSON string (FileUploadBiz.TencentConfig). */
    private String cosCredentials() {
        long t = Instant.now().getEpochSecond();
        try {
            return M.writeValueAsString(o("credentials", o("tmpSecretId", "AKID" + hex(16), "tmpSecretKey", hex(16), "sessionToken", hex(32)),
                    "requestId", UUID.randomUUID().toString(), "startTime", t, "expiredTime", t + 1800,
                    "bucket", s(db.get("config"), "bucket"), "region", s(db.get("config"), "region")));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String g(Map<String, String> form, String key) { return form.getOrDefault(key, ""); }

    static String code(JsonNode n) { return s(n, "bizCode"); }

    static String now() { return LocalDateTime.now().format(DT); }

    /** Text of a field ("" when absent or null); numbers and strings alike, so "01" and 1 both work. */
    static String s(JsonNode n, String k) {
        JsonNode v = n == null ? null : n.get(k);
        return v == null || v.isNull() ? "" : v.asText().trim();
    }

    private static int pageNo(JsonNode d, String key) {
        try { return Math.max(1, Integer.parseInt(s(d, key))); } catch (NumberFormatException e) { return 1; }
    }

    private static int size(JsonNode d) {
        try { return Math.max(1, Integer.parseInt(s(d, "pageSize"))); } catch (NumberFormatException e) { return 20; }
    }

    static <T> List<T> page(List<T> l, int page, int size) {
        int from = (page - 1) * size;
        return from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + size));
    }

    /** {totalKey: all, listKey: [the requested page]}. */
    private static ObjectNode paged(String totalKey, List<? extends JsonNode> all, JsonNode d, String pageKey, String listKey) {
        return o(totalKey, all.size(), listKey, arr(page(all, pageNo(d, pageKey), size(d))));
    }

    /** A list the app sends (a JSON array; a single value counts as one element). */
    private static JsonNode jsonArray(JsonNode v) {
        return v == null || v.isNull() ? M.createArrayNode() : v.isArray() ? v : M.createArrayNode().add(v.asText());
    }

    private List<ObjectNode> rows(String table) { return rows(table, r -> true); }

    private List<ObjectNode> rows(String table, Predicate<ObjectNode> p) {
        List<ObjectNode> l = new ArrayList<>();
        db.path(table).forEach(n -> { if (p.test((ObjectNode) n)) l.add((ObjectNode) n); });
        return l;
    }

    private ObjectNode find(String table, String code) { return find(table, "bizCode", code); }

    private ObjectNode need(String table, String code, String msg) { return need(table, "bizCode", code, msg); }

    private ObjectNode find(String table, String key, String value) {
        return value.isEmpty() ? null : rows(table, r -> s(r, key).equals(value)).stream().findFirst().orElse(null);
    }

    private ObjectNode need(String table, String key, String value, String msg) {
        ObjectNode r = find(table, key, value);
        if (r == null) throw new Fail(msg);
        return r;
    }

    private void add(String table, ObjectNode row) { db.withArray(table).add(row); }

    private static void removeIf(ArrayNode a, Predicate<JsonNode> p) {
        for (int i = a.size() - 1; i >= 0; i--) if (p.test(a.get(i))) a.remove(i);
    }

    static ObjectNode o(Object... kv) {
        ObjectNode n = M.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) n.set((String) kv[i], kv[i + 1] instanceof JsonNode j ? j : M.valueToTree(kv[i + 1]));
        return n;
    }

    static ObjectNode pick(JsonNode src, String... keys) {
        ObjectNode n = M.createObjectNode();
        for (String k : keys) if (src.has(k)) n.set(k, src.get(k).deepCopy());
        return n;
    }

    static ArrayNode arr(Collection<? extends JsonNode> c) { return M.createArrayNode().addAll(c); }
}
