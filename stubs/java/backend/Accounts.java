// Stand-in for the app's backend (not reachable here): accounts, sessions, image and SMS codes, WeChat binding.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import backend.BackendServer.ApiError;
import backend.BackendServer.Call;

import static backend.BackendServer.obj;

/**
 * Users and their sessions. The codes the real backend would show or text (the captcha and the SMS
 * codes) go to the server's log, where a person or a test reads them.
 */
class Accounts {

    static class User {
        long id;
        String mobile;
        String nationCode = "86";
        String pwdHash;
        String nickName = "";
        String avatar = "";
        String sex = "0";
        String height = "";
        String weight = "";
        String openid;
    }

    /** An SMS code sent to a mobile; verifyToken lets the app ask for it again. */
    private static class Sms {
        String code;
        String type;
        String verifyToken;
        long expires;
    }

    private static final long MINUTE = 60 * 1000L;
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final BackendServer server;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    /** verifyKey -> {code, expiry}. */
    private final Map<String, String[]> captchas = new HashMap<>();
    private final Map<String, Sms> smsByMobile = new HashMap<>();
    /** smsToken -> {mobile, expiry}: a mobile proved by an SMS code, for register, reset and bind. */
    private final Map<String, String[]> smsTokens = new HashMap<>();
    private long nextUserId = 10001;

    Accounts(BackendServer server) {
        this.server = server;
    }

    User userOf(String sessionKey) {
        Long id = sessionKey == null ? null : sessions.get(sessionKey);
        return id == null ? null : users.get(id);
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private String newSession(User u) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, u.id);
        return key;
    }

    private static String hash(String mobile, String pwd) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((mobile + ":" + pwd).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String mobile(Call c) {
        String mobile = c.required("mobile").replaceAll("\\s", "");
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(2, "手机号格式不正确");
        }
        return mobile;
    }

    private static String password(Call c) {
        String pwd = c.required("pwd");
        if (pwd.length() < 6) {
            throw new ApiError(2, "密码至少6位");
        }
        return pwd;
    }

    /** The mobile proved by smsToken; the token is used up by the caller's success. */
    private void checkSmsToken(String token, String mobile) {
        String[] t = token == null ? null : smsTokens.get(token);
        if (t == null || !t[0].equals(mobile) || Long.parseLong(t[1]) < System.currentTimeMillis()) {
            throw new ApiError(3017, "验证已失效，请重新验证手机号");
        }
    }

    // ---- endpoints

    /** GET /get_verify_code: a 4-character image code as a PNG data URI, and its verifyKey. */
    Object verifyCode(Call c) {
        String key = UUID.randomUUID().toString().replace("-", "");
        String code = BackendServer.random(CAPTCHA_CHARS, 4);
        captchas.put(key, new String[]{code, String.valueOf(System.currentTimeMillis() + 5 * MINUTE)});
        server.log("captcha verifyKey=" + key + " code=" + code);
        return obj("verifyKey", key,
                "image", "data:image/png;base64," + Base64.getEncoder().encodeToString(Images.captcha(code)));
    }

    /** Checks the image code, then "texts" a 6-digit code (smsType 1 register, 2 reset, 3 bind). */
    Object sendSms(Call c) {
        String mobile = mobile(c);
        String type = c.required("smsType");
        String key = c.p("verifyKey");
        String[] captcha = key == null ? null : captchas.get(key);
        if (captcha == null || Long.parseLong(captcha[1]) < System.currentTimeMillis()
                || !captcha[0].equalsIgnoreCase(String.valueOf(c.p("verifyCode")))) {
            throw new ApiError(3008, "图形验证码错误");
        }
        if ("1".equals(type) && byMobile(mobile) != null) {
            throw new ApiError(3018, "该手机号已注册");
        }
        if ("2".equals(type) && byMobile(mobile) == null) {
            throw new ApiError(3002, "账号不存在");
        }
        captchas.remove(key);
        Sms sms = new Sms();
        sms.verifyToken = UUID.randomUUID().toString().replace("-", "");
        smsByMobile.put(mobile, sms);
        text(mobile, type, sms);
        return obj("verifyToken", sms.verifyToken);
    }

    /** Sends a new code to a mobile that got one, given the verifyToken of that first send. */
    Object resendSms(Call c) {
        String mobile = mobile(c);
        Sms sms = smsByMobile.get(mobile);
        if (sms == null || !sms.verifyToken.equals(c.p("verifyToken"))) {
            throw new ApiError(3016, "验证信息已失效，请重新获取验证码");
        }
        text(mobile, c.required("smsType"), sms);
        return obj();
    }

    private void text(String mobile, String type, Sms sms) {
        sms.code = BackendServer.random("0123456789", 6);
        sms.type = type;
        sms.expires = System.currentTimeMillis() + 10 * MINUTE;
        server.log("sms mobile=" + mobile + " type=" + type + " code=" + sms.code);
    }

    /**
     * Checks the SMS code of a mobile and gives the smsToken that proves it. A reset code (type 2)
     * is checked as type 2 only; a code for a new account (1) or a WeChat binding (3) as type 1.
     */
    Object checkSms(Call c) {
        String mobile = mobile(c);
        Sms sms = smsByMobile.get(mobile);
        String checkedAs = "2".equals(sms == null ? null : sms.type) ? "2" : "1";
        if (sms == null || !sms.code.equals(c.p("smsCode")) || !checkedAs.equals(c.p("smsType"))) {
            throw new ApiError(3007, "短信验证码错误");
        }
        if (sms.expires < System.currentTimeMillis()) {
            throw new ApiError(3026, "短信验证码已过期");
        }
        smsByMobile.remove(mobile);
        String token = UUID.randomUUID().toString().replace("-", "");
        smsTokens.put(token, new String[]{mobile, String.valueOf(System.currentTimeMillis() + 30 * MINUTE)});
        return obj("smsToken", token);
    }

    Object register(Call c) {
        String mobile = mobile(c);
        checkSmsToken(c.p("smsToken"), mobile);
        if (byMobile(mobile) != null) {
            throw new ApiError(3018, "该手机号已注册");
        }
        User u = new User();
        u.id = nextUserId++;
        u.mobile = mobile;
        u.nationCode = c.p("nationCode") != null ? c.p("nationCode") : "86";
        u.pwdHash = hash(mobile, password(c));
        users.put(u.id, u);
        smsTokens.remove(c.p("smsToken"));
        return obj("sessionKey", newSession(u));
    }

    Object login(Call c) {
        String mobile = mobile(c);
        User u = byMobile(mobile);
        if (u == null) {
            throw new ApiError(3002, "账号不存在");
        }
        if (u.pwdHash == null || !u.pwdHash.equals(hash(mobile, c.required("pwd")))) {
            throw new ApiError(3011, "密码错误");
        }
        return obj("sessionKey", newSession(u));
    }

    Object resetPwd(Call c) {
        String mobile = mobile(c);
        checkSmsToken(c.p("smsToken"), mobile);
        User u = byMobile(mobile);
        if (u == null) {
            throw new ApiError(3002, "账号不存在");
        }
        u.pwdHash = hash(mobile, password(c));
        smsTokens.remove(c.p("smsToken"));
        return obj("data", "ok");
    }

    Object getProfile(Call c) {
        User u = c.user();
        return obj("id", u.id, "nickName", u.nickName, "mobile", u.mobile, "avatar", u.avatar,
                "nationCode", u.nationCode, "sex", u.sex, "weight", u.weight, "height", u.height);
    }

    /** Saves the profile fields sent; an avatar that is an upload key becomes its file URL, and 0 height/weight mean unset. */
    Object modifyProfile(Call c) {
        User u = c.user();
        if (c.params.containsKey("nickName")) {
            u.nickName = c.params.get("nickName").trim();
        }
        String avatar = c.p("avatar");
        if (avatar != null) {
            u.avatar = avatar.startsWith("http") ? avatar : server.getBaseUrl() + "/files/" + avatar;
        }
        if (c.p("sex") != null) {
            u.sex = c.pInt("sex", 0) == 1 ? "1" : "0";
        }
        if (c.pInt("height", 0) > 0) {
            u.height = String.valueOf(c.pInt("height", 0));
        }
        if (c.pInt("weight", 0) > 0) {
            u.weight = String.valueOf(c.pInt("weight", 0));
        }
        return obj();
    }

    /**
     * The WeChat auth code stands for the WeChat user (the same code, the same openid). A bound
     * user gets loginType "1" and a sessionKey; an unbound one loginType "2" with openid and
     * nickName, which the app hands on to the phone binding screen.
     */
    Object wxLogin(Call c) {
        String openid = openidOf(c.required("code"));
        for (User u : users.values()) {
            if (openid.equals(u.openid)) {
                return obj("loginType", "1", "sessionKey", newSession(u), "openid", openid, "nickName", u.nickName);
            }
        }
        return obj("loginType", "2", "openid", openid, "nickName", "微信用户" + openid.substring(openid.length() - 4));
    }

    private static String openidOf(String code) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(code.getBytes(StandardCharsets.UTF_8));
            return "o" + BackendServer.urlSafeBase64(d).substring(0, 27);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * POST /is_bind: binds a WeChat openid to the mobile proved by smsToken. An existing account
     * must give its password; a new mobile gets an account with this password and nickName.
     */
    Object isBind(Call c) {
        String mobile = mobile(c);
        checkSmsToken(c.p("smsToken"), mobile);
        String openid = c.required("openid");
        User u = byMobile(mobile);
        for (User other : users.values()) {
            if (openid.equals(other.openid) && other != u) {
                throw new ApiError(4, "该微信已绑定其他手机号");
            }
        }
        if (u == null) {
            u = new User();
            u.id = nextUserId++;
            u.mobile = mobile;
            u.pwdHash = hash(mobile, password(c));
            users.put(u.id, u);
        } else if (!u.pwdHash.equals(hash(mobile, c.required("pwd")))) {
            throw new ApiError(3011, "密码错误");
        }
        if (u.nickName.isEmpty() && c.p("nickName") != null) {
            u.nickName = c.p("nickName");
        }
        u.openid = openid;
        smsTokens.remove(c.p("smsToken"));
        return obj("sessionKey", newSession(u));
    }
}
