/*
 * Part of the backend replacement: the dealer's work bench: inquiry and maintenance orders to grab, messages, coupon checks.
 * Its data is the "workBench" section of data.json: inquiries (each with a quote slot per dealer it went to),
 * maintenance orders, the employees' messages and the customers' coupons.
 */
package backend;

import static backend.BackendServer.find;
import static backend.BackendServer.nextId;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;
import backend.BackendServer.Route;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class WorkBench {

    private static final int PAGE = 10;

    static void register(final BackendServer s) throws Exception {
        s.rest("dealer/info", new Route() {
            public Reply handle(Call c) throws Exception {
                return Reply.json(Account.employee(s, c.account()));
            }
        });

        s.rest("dealer/order-inquires-grab", new Route() {
            public Reply handle(Call c) throws Exception {
                int dealer = c.account().optInt("dealer");
                JSONArray out = new JSONArray();
                JSONArray all = section(s).getJSONArray("inquiries");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject o = all.getJSONObject(i);
                    JSONObject ours = null;
                    int quoted = 0;
                    JSONArray quotes = o.getJSONArray("quotes");
                    for (int j = 0; j < quotes.length(); j++) {
                        JSONObject q = quotes.getJSONObject(j);
                        if (q.has("price")) {
                            quoted++;
                        }
                        if (q.getInt("dealer") == dealer) {
                            ours = q;
                        }
                    }
                    if (ours == null) {
                        continue;
                    }
                    JSONObject car = new JSONObject(o.getJSONObject("car").toString());
                    car.put("imageUrl", s.base + car.getString("imageUrl"));
                    out.put(new JSONObject().put("id", o.getInt("id")).put("time", o.getString("time"))
                            .put("quotedByOur", String.valueOf(ours.has("price"))).put("quotedNumber", quoted)
                            .put("quote", new JSONObject().put("id", ours.getInt("id"))).put("car", car));
                }
                return Reply.json(newestFirst(out));
            }
        });

        s.rest("dealer/order-maintains-grab", new Route() {
            public Reply handle(Call c) throws Exception {
                int dealer = c.account().optInt("dealer");
                JSONArray out = new JSONArray();
                JSONArray all = section(s).getJSONArray("maintains");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject o = all.getJSONObject(i);
                    int by = o.optInt("grabbedBy");
                    if ((by != 0 && by != dealer) || o.optBoolean("confirmed")) {
                        continue;
                    }
                    out.put(new JSONObject().put("id", o.getInt("id")).put("time", o.getString("time"))
                            .put("maintainDatetime", o.getString("maintainDatetime"))
                            .put("maintainDiscount", o.getInt("maintainDiscount"))
                            .put("carBrandName", o.getString("carBrandName")).put("grabByOur", String.valueOf(by != 0 && by == dealer)));
                }
                return Reply.json(newestFirst(out));
            }
        });

        s.rest("dealer/order-maintain-grab", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject a = c.account();
                JSONObject o = find(section(s).getJSONArray("maintains"), "id", c.param("id"));
                if (o == null) {
                    return Reply.result(false, "订单不存在");
                }
                int by = o.optInt("grabbedBy");
                if (by != 0) {
                    return Reply.result(false, by == a.optInt("dealer") ? "本店已抢过此单" : "该订单已被其他经销商抢走");
                }
                o.put("grabbedBy", a.optInt("dealer")).put("grabbedByEmployee", a.getInt("id")).put("grabbedAt", now());
                JSONArray messages = section(s).getJSONArray("messages");
                messages.put(new JSONObject().put("id", nextId(messages)).put("employee", a.getInt("id")).put("time", now())
                        .put("type", "ORDER").put("typeText", "保养订单").put("typeImage", "/img/message/order.png")
                        .put("message", "您已抢到保养订单" + o.getInt("id") + "（" + o.getString("carBrandName") + "），请尽快确认")
                        .put("read", "false").put("extras", new JSONObject().put("act", "html")
                                .put("page", "yd/maintain-order/" + o.getInt("id")).put("params", "").put("image", "")));
                return Reply.result(true, "抢单成功");
            }
        });

        s.rest("dealer/messages", new Route() {
            public Reply handle(Call c) throws Exception {
                int employee = c.account().getInt("id");
                JSONArray mine = new JSONArray();
                JSONArray all = section(s).getJSONArray("messages");
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getInt("employee") == employee) {
                        mine.put(all.getJSONObject(i));
                    }
                }
                JSONArray items = new JSONArray();
                mine = newestFirst(mine);
                for (int i = 0; i < mine.length(); i++) {
                    JSONObject m = mine.getJSONObject(i);
                    items.put(new JSONObject(m.toString()).put("typeImage", s.base + m.getString("typeImage")));
                }
                Reply reply = Reply.page(c, items, PAGE);
                // the page listed has now been read; the answer shows each message as it was
                int first = (Math.max(1, BackendServer.parseInt(c.param("page"), 1)) - 1) * PAGE;
                for (int i = first; i < Math.min(mine.length(), first + PAGE); i++) {
                    mine.getJSONObject(i).put("read", "true");
                }
                return reply;
            }
        });

        s.rest("dealer/coupon-view", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject k = find(section(s).getJSONArray("coupons"), "code", c.param("code").toUpperCase());
                if (k == null) {
                    return Reply.invalid("code", "票券不存在");
                }
                if (!k.has("owner")) { // a code handed out on paper that no customer has added yet
                    return Reply.invalid("code", "该票券尚未被客户领取");
                }
                JSONObject coupon = new JSONObject(k.toString());
                coupon.remove("car");
                coupon.remove("owner");
                coupon.put("couponTimeout", String.valueOf(expired(k)));
                return Reply.json(new JSONObject().put("coupon", coupon).put("car", k.getJSONObject("car")));
            }
        });

        s.rest("dealer/coupon-verify", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject a = c.account();
                JSONObject k = find(section(s).getJSONArray("coupons"), "code", c.param("code").toUpperCase());
                if (k == null) {
                    return Reply.result(false, "票券不存在");
                }
                if (k.optBoolean("used")) {
                    return Reply.result(false, "该票券已于" + k.getString("usedAt") + "使用");
                }
                if (expired(k)) {
                    return Reply.result(false, "该票券已过期");
                }
                JSONArray services = k.getJSONArray("couponServices");
                JSONObject service = find(services, "name", c.param("service"));
                if (services.length() > 0 && service == null) {
                    return Reply.result(false, "请选择服务项目");
                }
                k.put("used", true).put("usedAt", now()).put("usedByDealer", a.optInt("dealer"))
                        .put("usedByEmployee", a.getInt("id")).put("usedService", c.param("service"));
                return Reply.result(true, "验证成功：" + k.getString("couponTitle")
                        + (service == null ? "" : "，" + service.getString("text")));
            }
        });

        s.page("yd/inquire-order/", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject a = employee(s, c);
                if (a == null) {
                    return Reply.html("报价", "<p>请先登录</p>");
                }
                String id = c.path.substring("yd/inquire-order/".length());
                JSONObject order = null;
                JSONObject quote = null;
                JSONArray all = section(s).getJSONArray("inquiries");
                for (int i = 0; i < all.length() && quote == null; i++) {
                    order = all.getJSONObject(i);
                    quote = find(order.getJSONArray("quotes"), "id", id);
                }
                if (quote == null || quote.getInt("dealer") != a.optInt("dealer")) {
                    return Reply.html("报价", "<p>没有这张询价单</p>");
                }
                String note = "";
                if (c.method.equals("POST")) {
                    int price = BackendServer.parseInt(c.param("price"), 0);
                    if (price <= 0) {
                        note = "<p>请填写正确的报价</p>";
                    } else {
                        quote.put("price", price).put("quotedAt", now()).put("employee", a.getInt("id"));
                        note = "<p>报价成功</p>";
                    }
                }
                JSONObject car = order.getJSONObject("car");
                return Reply.html("报价", note + "<h3>询价单 " + order.getInt("id") + "</h3><p>" + car.getString("name")
                        + "</p><p>指导价：" + car.getInt("price") + "元</p><p>询价时间：" + order.getString("time") + "</p>"
                        + "<form method=\"post\" action=\"" + s.base + "/h5/yd/inquire-order/" + id + "\">"
                        + "<input type=\"hidden\" name=\"token\" value=\"" + a.getString("token") + "\">"
                        + "本店报价（元）：<input name=\"price\" value=\"" + quote.optString("price") + "\">"
                        + "<button type=\"submit\">提交报价</button></form>");
            }
        });

        s.page("yd/maintain-order/", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject a = employee(s, c);
                if (a == null) {
                    return Reply.html("确认订单", "<p>请先登录</p>");
                }
                String id = c.path.substring("yd/maintain-order/".length());
                JSONObject o = find(section(s).getJSONArray("maintains"), "id", id);
                if (o == null || o.optInt("grabbedBy") != a.optInt("dealer")) {
                    return Reply.html("确认订单", "<p>本店没有抢到这个订单</p>");
                }
                String note = "";
                if (c.method.equals("POST") && !o.optBoolean("confirmed")) {
                    o.put("confirmed", true).put("confirmedAt", now()).put("confirmedByEmployee", a.getInt("id"));
                    note = "<p>订单已确认，请按时接待客户</p>";
                }
                JSONObject customer = s.find("accounts", "id", o.getInt("customer"));
                String form = o.optBoolean("confirmed") ? "<p>已确认</p>" : "<form method=\"post\" action=\"" + s.base
                        + "/h5/yd/maintain-order/" + id + "\"><input type=\"hidden\" name=\"token\" value=\""
                        + a.getString("token") + "\"><button type=\"submit\">确认订单</button></form>";
                return Reply.html("确认订单", note + "<h3>保养订单 " + id + "</h3><p>客户：" + customer.getString("displayName")
                        + " " + customer.getString("phone") + "</p><p>车辆：" + o.getString("carBrandName") + "</p><p>预约时间："
                        + o.getString("maintainDatetime") + "</p>" + form);
            }
        });
    }

    private static JSONObject section(BackendServer s) throws Exception {
        return s.data.getJSONObject("workBench");
    }

    /** The employee of the page request: its EMPLOYEE-ACCESS-TOKEN header, or the token its form posts. */
    private static JSONObject employee(BackendServer s, Call c) throws Exception {
        JSONObject a = c.account();
        if (a == null && !c.param("token").isEmpty()) {
            a = s.find("accounts", "token", c.param("token"));
        }
        return a == null || a.optInt("dealer") == 0 ? null : a;
    }

    /** The rows by time, the newest first. */
    private static JSONArray newestFirst(JSONArray a) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) {
            rows.add(a.getJSONObject(i));
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject x, JSONObject y) {
                int t = y.optString("time").compareTo(x.optString("time"));
                return t != 0 ? t : y.optInt("id") - x.optInt("id");
            }
        });
        return new JSONArray(rows);
    }

    static boolean expired(JSONObject coupon) throws Exception {
        String end = coupon.getJSONObject("couponTimeLimit").optString("end");
        return !end.isEmpty() && LocalDate.parse(end).isBefore(LocalDate.now());
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }
}
