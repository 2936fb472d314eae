/*
 * Stand-in of the sign-in server, for the tests and the example start only: it is not the real
 * service. JDK's HTTP server on 127.0.0.1, accounts in memory. Each request is a POST to /<op>
 * with form parameters; each reply is JSON {"ret": 0 or an error, "msg": text, "user": {...}}.
 * Text messages (codes, found accounts) are printed and kept, in place of an SMS gateway.
 */
package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SignInServer {
    public static final int NO_ACCOUNT = 1, WRONG_PWD = 2, ACCOUNT_TAKEN = 3, WRONG_CODE = 4,
            PHONE_TAKEN = 5, NOT_LOGGED_IN = 6, PHONE_NOT_BOUND = 7, BAD_REAL_NAME = 8,
            PHONE_IS_ACCOUNT = 37, NEED_ACTIVE = 38, WRONG_ACTIVE_CODE = 39;

    private static class Account {
        String name, pwd, phone, realName, idNo;
        boolean activated, phoneVerified;
        LocalDate day;
        long firstLogin;
    }

    private final HttpServer server;
    private final int allowanceSeconds, curfewFrom, curfewTo;
    private final Set<String> activeCodes;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> texts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** allowance: a limited account's seconds a day; curfew: limited accounts can't play from hour to hour (equal: never). */
    public SignInServer(int port, int allowanceSeconds, int curfewFrom, int curfewTo, String... activeCodes) throws Exception {
        this.allowanceSeconds = allowanceSeconds;
        this.curfewFrom = curfewFrom;
        this.curfewTo = curfewTo;
        this.activeCodes = new HashSet<>(Arrays.asList(activeCodes));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last text sent to this phone. */
    public synchronized String lastText(String phone) {
        return texts.get(phone);
    }

    /** An account as if made earlier; null for what it has not got. */
    public synchronized void addAccount(String name, String pwd, String phone, String realName, String idNo) {
        Account account = new Account();
        account.name = name;
        account.pwd = pwd;
        account.phone = phone;
        account.realName = realName;
        account.idNo = idNo;
        account.activated = true;
        accounts.put(name, account);
    }

    private void serve(HttpExchange exchange) {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            Map<String, String> p = new HashMap<>();
            for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            JSONObject reply;
            synchronized (this) {
                reply = handle(exchange.getRequestURI().getPath().substring(1), p);
            }
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private JSONObject handle(String op, Map<String, String> p) throws Exception {
        String phone = p.get("phone");
        Account account;
        switch (op) {
            case "login":
                account = accounts.get(p.get("account"));
                if (account == null) {
                    return error(NO_ACCOUNT, "账号不存在");
                }
                return p.get("pwd").equals(account.pwd) ? login(account, p, false) : error(WRONG_PWD, "密码错误");
            case "register":
                if (accounts.containsKey(p.get("account"))) {
                    return error(ACCOUNT_TAKEN, "账号已存在");
                }
                return create(p.get("account"), p.get("pwd"), null, p);
            case "guest":
                String name;
                do {
                    name = "guest" + digits(6);
                } while (accounts.containsKey(name));
                JSONObject reply = create(name, digits(8), null, p);
                if (reply.has("user")) {
                    reply.getJSONObject("user").put("pwd", accounts.get(name).pwd);
                }
                return reply;
            case "mobileCodeLogin":
                if (!p.get("code").equals(codes.get(phone))) {
                    return error(WRONG_CODE, "验证码错误");
                }
                account = byPhone(phone);
                return account == null ? create(phone, null, phone, p) : login(account, p, account.pwd == null);
            case "mobilePwdLogin":
                account = byPhone(phone);
                if (account == null) {
                    return error(NO_ACCOUNT, "该手机未注册");
                }
                return p.get("pwd").equals(account.pwd) ? login(account, p, false) : error(WRONG_PWD, "密码错误");
            case "tokenLogin":
                account = accounts.get(tokens.get(p.get("token")));
                return account == null ? error(NOT_LOGGED_IN, "登录已失效，请重新登录") : login(account, p, false);
            case "sms":
                String code = digits(6);
                codes.put(phone, code);
                text(phone, "验证码：" + code);
                return ok();
            case "findAccount":
                account = byPhone(phone);
                if (account == null) {
                    return error(PHONE_NOT_BOUND, "该手机未绑定账号");
                }
                if (account.name.equals(phone)) {
                    return error(PHONE_IS_ACCOUNT, "该手机号就是账号");
                }
                text(phone, "您的账号：" + account.name);
                return ok();
            case "dataReport":
                return ok();
            default:
                return user(op, p);
        }
    }

    /** Requests of the logged-in account, named by its token. */
    private JSONObject user(String op, Map<String, String> p) throws Exception {
        Account account = accounts.get(tokens.get(p.get("token")));
        if (account == null) {
            return error(NOT_LOGGED_IN, "请先登录");
        }
        String phone = p.get("phone");
        boolean codeOk = phone != null && p.get("code") != null && p.get("code").equals(codes.get(phone));
        Account owner = phone == null ? null : byPhone(phone);
        switch (op) {
            case "realName":
                if (birthday(p.get("id")) == null || p.get("name").isEmpty()) {
                    return error(BAD_REAL_NAME, "姓名或身份证号不正确");
                }
                account.realName = p.get("name");
                account.idNo = p.get("id");
                break;
            case "setPwd":
                account.pwd = p.get("pwd");
                break;
            case "bindMobile":
            case "changeMobile":
                if (!codeOk || (op.equals("changeMobile") && !account.phoneVerified)) {
                    return error(WRONG_CODE, "验证码错误");
                }
                if (owner != null && owner != account) {
                    return error(PHONE_TAKEN, "该手机已绑定其他账号");
                }
                account.phone = phone;
                account.phoneVerified = false;
                break;
            case "verifyMobile":
                if (!codeOk || owner != account) {
                    return error(WRONG_CODE, "验证码错误");
                }
                account.phoneVerified = true;
                break;
            case "onlineTime":
                break;
            default:
                return error(404, "unknown request " + op);
        }
        return ok().put("user", describe(account, p.get("token"), false));
    }

    /** A new account, once any activation code that is asked for is given. */
    private JSONObject create(String name, String pwd, String phone, Map<String, String> p) throws Exception {
        JSONObject refused = activation(p);
        if (refused != null) {
            return refused;
        }
        addAccount(name, pwd, phone, null, null);
        return login(accounts.get(name), p, phone != null);
    }

    private JSONObject login(Account account, Map<String, String> p, boolean forceSetPwd) throws Exception {
        if (!account.activated) {
            JSONObject refused = activation(p);
            if (refused != null) {
                return refused;
            }
            account.activated = true;
        }
        if (!LocalDate.now().equals(account.day)) {
            account.day = LocalDate.now();
            account.firstLogin = System.currentTimeMillis();
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.name);
        return ok().put("user", describe(account, token, forceSetPwd));
    }

    private JSONObject activation(Map<String, String> p) throws Exception {
        if (activeCodes.isEmpty() || activeCodes.contains(p.get("activeCode"))) {
            return null;
        }
        return p.containsKey("activeCode") ? error(WRONG_ACTIVE_CODE, "激活码错误") : error(NEED_ACTIVE, "需要激活码");
    }

    private JSONObject describe(Account account, String token, boolean forceSetPwd) throws Exception {
        LocalDate birthday = birthday(account.idNo);
        boolean minor = birthday != null && Period.between(birthday, LocalDate.now()).getYears() < 18;
        boolean limited = account.realName == null || minor;
        int hour = LocalTime.now().getHour();
        boolean curfew = limited && curfewFrom != curfewTo && (curfewFrom < curfewTo
                ? hour >= curfewFrom && hour < curfewTo : hour >= curfewFrom || hour < curfewTo);
        long played = (System.currentTimeMillis() - account.firstLogin) / 1000;
        long left = !limited ? 86400 : curfew ? 0 : Math.max(0, allowanceSeconds - played);
        return new JSONObject().put("account", account.name).put("phone", value(account.phone))
                .put("realName", value(account.realName)).put("token", token)
                .put("needSetReal", account.realName == null).put("needSetMobile", account.phone == null)
                .put("needSetPwd", account.pwd == null).put("forceSetPwd", forceSetPwd)
                .put("isAdultUser", minor).put("isFcm", limited).put("leftTime", left).put("curfew", curfew);
    }

    /** The birth date in a 15- or 18-character ID number, or null. */
    private static LocalDate birthday(String id) {
        try {
            String date = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
            return LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (Exception e) {
            return null;
        }
    }

    private Account byPhone(String phone) {
        for (Account account : accounts.values()) {
            if (phone != null && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    private void text(String phone, String text) {
        texts.put(phone, text);
        System.out.println("[sign-in stand-in] SMS to " + phone + ": " + text);
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    private static JSONObject ok() throws Exception {
        return error(0, "");
    }

    private static JSONObject error(int ret, String msg) throws Exception {
        return new JSONObject().put("ret", ret).put("msg", msg);
    }
}
