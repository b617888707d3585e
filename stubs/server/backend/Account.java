/*
 * Part of the backend replacement: log-in, register, password reset, SMS codes, the app version and
 * the ads by position.
 */
package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;
import backend.BackendServer.Route;

import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class Account {

    private static final Random RANDOM = new Random();

    static void register(final BackendServer s) throws Exception {
        Route login = new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject a = s.find("accounts", "phone", c.param("account"));
                if (c.param("account").isEmpty() || c.param("password").isEmpty()) {
                    return Reply.invalid("account", "请输入账号和密码");
                }
                if (a == null || !a.optString("password").equals(c.param("password"))) {
                    return Reply.invalid("password", "账号或密码错误");
                }
                if (c.path.startsWith("dealer/") && a.optInt("dealer") == 0) {
                    return Reply.invalid("account", "该账号不是经销商员工");
                }
                a.put("token", UUID.randomUUID().toString());
                return Reply.json(new JSONObject().put("success", true).put("message", "登录成功")
                        .put("token", a.getString("token")).put("employee", employee(s, a)).put("user", user(s, a)));
            }
        };
        s.rest("dealer/login", login);
        s.rest("user/login", login);

        s.rest("miscellaneous/sms-code", new Route() {
            public Reply handle(Call c) throws Exception {
                String phone = c.param("phone");
                if (!phone.matches("1\\d{10}")) {
                    return Reply.invalid("phone", "手机号码有误");
                }
                String code = String.valueOf(100000 + RANDOM.nextInt(900000));
                s.data.getJSONObject("smsCodes").put(phone, code);
                return Reply.json(new JSONObject().put("success", true)
                        .put("message", "AUDIO".equals(c.param("type")) ? "语音验证码已拨出，请注意接听" : "验证码已发送"));
            }
        });

        Route form = new Route() {
            public Reply handle(Call c) throws Exception {
                String phone = c.param("phone");
                JSONObject a = s.find("accounts", "phone", phone);
                boolean register = c.path.equals("user/register");
                if (!phone.matches("1\\d{10}")) {
                    return Reply.invalid("phone", "手机号码有误");
                }
                if (register && a != null) {
                    return Reply.invalid("phone", "该手机号已注册");
                }
                if (!register && a == null) {
                    return Reply.invalid("phone", "该手机号未注册");
                }
                if (c.param("password").length() < 6) {
                    return Reply.invalid("password", "密码长度不得小于6位");
                }
                if (!c.param("password").equals(c.param("passwordRepeat"))) {
                    return Reply.invalid("passwordRepeat", "两次输入的密码不一致");
                }
                JSONObject codes = s.data.getJSONObject("smsCodes");
                if (!c.param("code").equals(codes.optString(phone, null))) {
                    return Reply.invalid("code", "验证码错误");
                }
                codes.remove(phone);
                if (register) {
                    a = new JSONObject().put("id", s.nextId("accounts")).put("phone", phone)
                            .put("username", phone).put("displayName", phone).put("dealer", 0)
                            .put("jpushAlias", "u" + phone);
                    s.list("accounts").put(a);
                }
                a.put("password", c.param("password"));
                return Reply.json(new JSONObject().put("success", true).put("id", a.getInt("id")));
            }
        };
        s.rest("user/register", form);
        s.rest("user/password-reset", form);

        s.rest("open/app-version", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject v = s.data.getJSONObject("appVersion").optJSONObject(c.param("type"));
                return v == null ? Reply.text(404, "没有这个版本类型")
                        : Reply.json(new JSONObject(v.toString()).put("directUrl", s.base + v.getString("directUrl")));
            }
        });

        s.rest("open/ad", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONArray out = new JSONArray();
                JSONArray ads = s.list("ads");
                for (int i = 0; i < ads.length(); i++) {
                    JSONObject ad = ads.getJSONObject(i);
                    if (ad.getString("position").equals(c.param("name"))) {
                        out.put(new JSONObject(ad.toString()).put("imageUrl", s.base + ad.getString("imageUrl")));
                    }
                }
                return Reply.json(out);
            }
        });
    }

    /** The employee as dealer/login and dealer/info answer it, with its dealer. */
    static JSONObject employee(BackendServer s, JSONObject a) throws Exception {
        JSONObject d = s.find("dealers", "id", a.optInt("dealer"));
        JSONObject e = new JSONObject();
        for (String k : new String[] {"id", "username", "phone", "jpushAlias", "displayName", "credit", "alipay",
                "groupName", "gender", "birthday", "realName"}) {
            e.put(k, a.opt(k) == null ? "" : a.opt(k));
        }
        e.put("avatarUrl", s.base + a.optString("avatarUrl", "/img/avatar/default.png"));
        e.put("dealer", d == null ? new JSONObject() : new JSONObject().put("id", d.getInt("id"))
                .put("name", d.getString("name")).put("type", d.optString("type")).put("typeName", d.optString("typeName")));
        return e;
    }

    static JSONObject user(BackendServer s, JSONObject a) throws Exception {
        JSONObject u = new JSONObject();
        for (String k : new String[] {"id", "phone", "jpushAlias", "displayName", "realName", "birthday", "gender"}) {
            u.put(k, a.opt(k) == null ? "" : a.opt(k));
        }
        return u.put("avatarUrl", s.base + a.optString("avatarUrl", "/img/avatar/default.png"));
    }
}
