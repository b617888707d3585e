/*
 * Part of the backend replacement: the dealer's profile, avatar upload, credit points and their exchange, password.
 */
package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;
import backend.BackendServer.Route;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers REST routes on the given server that read and change the caller's account JSON and the
 * shared "profile" section of s.data, all kept in memory. The simple field updates are driven by
 * one table whose rows give the route suffix, request parameter, account key, a pattern the
 * trimmed value must match, and the refusal message. A credit application moves points from credit
 * to creditLocked and appends an APPLY entry to profile.creditApply, and credit-log returns one of
 * the two arrays filtered to the caller's id in reverse of stored order. An avatar change is
 * accepted only for a uuid already held in s.uploads.
 */
class Profile {

    static void register(final BackendServer s) throws Exception {
        // dealer/update-<what> {field}: checks the value, then keeps it in the account under key.
        String[][] updates = {
            {"gender", "gender", "gender", "[012]", "请选择性别"},
            {"birthday", "birthday", "birthday", "\\d{4}-\\d{2}-\\d{2}", "生日格式应为yyyy-MM-dd"},
            {"realname", "realName", "realName", "\\S.{0,19}", "请填写真实姓名"},
            {"display", "display", "displayName", "\\S.{0,19}", "昵称不能为空，且不超过20个字"},
            {"alipay", "alipay", "alipay", "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+|1\\d{10}", "请填写正确的支付宝账号（邮箱或手机号）"},
        };
        for (final String[] u : updates) {
            s.rest("dealer/update-" + u[0], new Route() {
                public Reply handle(Call c) throws Exception {
                    String value = c.param(u[1]).trim();
                    if (!value.matches(u[3])) {
                        return Reply.result(false, u[4]);
                    }
                    c.account().put(u[2], value);
                    return Reply.result(true, "修改成功");
                }
            });
        }

        // Hands out where files are uploaded to: the uploadUrl setting, on this server when it is a path.
        s.rest("miscellaneous/upload-url", new Route() {
            public Reply handle(Call c) throws Exception {
                String url = s.data.getJSONObject("profile").getString("uploadUrl");
                return Reply.json(new JSONObject().put("success", true).put("url", url.startsWith("/") ? s.base + url : url));
            }
        });

        s.rest("dealer/update-avatar", new Route() {
            public Reply handle(Call c) throws Exception {
                String uuid = c.param("avatar");
                if (!s.uploads.containsKey(uuid)) {
                    return Reply.result(false, "头像图片不存在，请重新上传");
                }
                c.account().put("avatarUrl", "/upload/files/" + uuid);
                return Reply.result(true, "头像修改成功");
            }
        });

        s.rest("dealer/credit", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject a = c.account();
                return Reply.json(new JSONObject().put("credit", a.optInt("credit"))
                        .put("creditLocked", a.optInt("creditLocked")).put("creditUsed", a.optInt("creditUsed")));
            }
        });

        s.rest("dealer/credit-log", new Route() {
            public Reply handle(Call c) throws Exception {
                String filter = c.param("filter");
                if (!filter.equals("log") && !filter.equals("apply")) {
                    return Reply.invalid("filter", "filter 只能是 log 或 apply");
                }
                JSONArray all = s.data.getJSONObject("profile").getJSONArray(filter.equals("log") ? "creditLog" : "creditApply");
                JSONArray out = new JSONArray();
                int me = c.account().getInt("id");
                for (int i = all.length() - 1; i >= 0; i--) {
                    if (all.getJSONObject(i).getInt("employee") == me) {
                        out.put(all.getJSONObject(i));
                    }
                }
                return Reply.json(out);
            }
        });

        // An application moves the points from the exchangeable credit to the locked one until it is handled.
        s.rest("dealer/credit-ask", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject a = c.account();
                int credit = BackendServer.parseInt(c.param("credit"), 0);
                if (credit <= 0) {
                    return Reply.result(false, "请填写有效的积分");
                }
                if (credit > a.optInt("credit")) {
                    return Reply.result(false, "可兑换积分不足，最多可兑换" + a.optInt("credit") + "分");
                }
                a.put("credit", a.optInt("credit") - credit).put("creditLocked", a.optInt("creditLocked") + credit);
                JSONArray apply = s.data.getJSONObject("profile").getJSONArray("creditApply");
                apply.put(new JSONObject().put("id", apply.length() + 1).put("employee", a.getInt("id"))
                        .put("credit", credit).put("createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                        .put("type", "APPLY").put("typeText", "审核中"));
                return Reply.result(true, "兑换申请已提交，请等待审核");
            }
        });

        s.rest("user/update-password", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject a = c.account();
                if (!a.optString("password").equals(c.param("passwordOld"))) {
                    return Reply.result(false, "原密码错误");
                }
                if (c.param("passwordNew").length() < 6) {
                    return Reply.result(false, "新密码长度不得小于6位");
                }
                if (!c.param("passwordNew").equals(c.param("passwordRepeat"))) {
                    return Reply.result(false, "两次输入的新密码不一致");
                }
                a.put("password", c.param("passwordNew"));
                return Reply.result(true, "密码修改成功");
            }
        });

        // The named pages that About us opens (openWebBridgeCommon).
        Route named = new Route() {
            public Reply handle(Call c) throws Exception {
                String name = c.path.substring("named/".length());
                String text = s.data.getJSONObject("profile").getJSONObject("pages").getString(name);
                return Reply.html(name, "<h3>" + name + "</h3><p>" + text + "</p>");
            }
        };
        s.page("named/条款-系统介绍", named);
        s.page("named/条款-服务条款", named);
    }
}
