/*
 * Part of the backend replacement: the web pages (H5 under /h5/, legacy pages at /web/index.php) and the legacy customer orders.
 */
package backend;

import static backend.BackendServer.esc;
import static backend.BackendServer.find;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;
import backend.BackendServer.Route;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Web {

    private static final long DAY = 24L * 3600 * 1000;
    /** Orders are split by age for the lists' two tabs: up to a month old (date 0) and older (date 1). */
    private static final int MONTH_DAYS = 30;

    /** The page side of a bridge page: yc(method, data) calls the app, events from the app are listed. */
    private static final String BRIDGE_SCRIPT = "<script>"
            + "function yc(m,d){WebViewJavascriptBridge.callHandler('JsToAppHandler',JSON.stringify({method:m,data:d||{}}),"
            + "function(r){document.getElementById('answer').innerText=r;});}"
            + "document.addEventListener('WebViewJavascriptBridgeReady',function(){"
            + "WebViewJavascriptBridge.init(function(){});"
            + "WebViewJavascriptBridge.registerHandler('AppToJsHandler',function(d){"
            + "document.getElementById('events').innerText+=d+'\\n';"
            + "if(d.indexOf('\"refresh\"')>0){location.reload();}});"
            + "yc('YC_SetHeader',{title:document.title,right:{title:'刷新',event:'refresh',data:{}}});},false);"
            + "</script>";

    static void register(final BackendServer s) throws Exception {
        // H5 pages opened by name (CommonUtils.openWebBridgeCommon): the page greets the employee of
        // the EMPLOYEE-ACCESS-TOKEN it is loaded with and drives the app through the bridge.
        s.page("named/", new Route() {
            public Reply handle(Call c) throws Exception {
                String name = c.path.substring("named/".length());
                JSONObject a = c.account();
                String who = a == null ? "未登录" : a.getString("displayName") + "（"
                        + dealerName(s, a) + "）";
                return Reply.html(esc(name), "<h3>" + esc(name) + "</h3><p>当前账号：" + esc(who) + "</p>"
                        + "<ul>"
                        + call("打开新窗口", "YC_OpenWindow", "{url:'named/' + encodeURIComponent('更多服务')}")
                        + call("我的信息", "YC_GetUserInfo", "{}")
                        + call("查询版本", "YC_HTTPRequest", "{url:'" + s.base + "/api/open/app-version?type=android_dealer',type:'GET'}")
                        + call("门店地图", "YC_GotoMap", "{name:'北京云车4S店',addr:'北京市朝阳区望京街1号',longitude:'116.4801',latitude:'39.9961'}")
                        + call("扫一扫", "YC_CodeScan", "{}")
                        + call("分享", "YC_Share", "{title:document.title,description:'云车网',imgurl:'',weburl:location.href}")
                        + call("拨打客服电话", "YC_callNumber", "{number:'4008001234'}")
                        + call("联系客服", "YC_ContactService", "{queueName:'service'}")
                        + call("重新登录", "YC_GotoLoginPage", "{}")
                        + call("返回", "YC_Back", "{}")
                        + call("回到首页", "YC_BackToRoot", "{}")
                        + "</ul><p id=\"answer\"></p><pre id=\"events\"></pre>" + BRIDGE_SCRIPT);
            }
        });

        // Legacy sign-in page of Web4SignActivity: its links are the app:// commands the container
        // handles; fx=2 is the page the app opens once the user has shared it.
        s.page("qd/", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject u = c.user();
                if (c.path.startsWith("qd/scan")) {
                    return Reply.html("扫码结果", "<p>扫码结果：" + esc(c.param("code")) + "</p>");
                }
                String ip = s.base + "/web/index.php";
                String head = "2".equals(c.param("fx")) ? "<p>分享成功，签到完成</p>" : "";
                return Reply.html("每日签到", head + "<h3>每日签到</h3><p>"
                        + (u == null ? "<a href=\"app://gotologin&&url=?app_act=qd/qding\">请先登录</a>"
                                : "你好，" + esc(u.getString("displayName")))
                        + "</p><ul>"
                        + link("分享签到", "app://showshare&&title==云车签到&&des==每天签到领积分&&imgurl==share.png&&weburl=="
                                + ip + "?app_act=qd/qding")
                        + link("找经销商", "app://gotodealers")
                        + link("我的票券", "app://gotocouponslist")
                        + link("门店地图", "app://gotomap&&name==北京云车4S店&&addr==北京市朝阳区望京街1号"
                                + "&&deslatitude==39.9961&&deslongitude==116.4801")
                        + link("扫码签到", "app://gotoqrcode&&url=?app_act=qd/scan")
                        + link("注册", "app://gotoreg&&url=?app_act=qd/qding")
                        + link("客服电话", "tel:4008001234")
                        + link("上一页", "app://gowebback")
                        + link("返回", "app://gobackapp")
                        + link("回到首页", "app://gobackmain")
                        + "</ul>");
            }
        });

        // 零等待 (the grid's activity_bt, shown without the app's title bar): the maintenance dealers that
        // book at a discount, with their coupons; it finds dealers, opens the user's coupons and is shared.
        s.page("mobile/test_zero_wait", new Route() {
            public Reply handle(Call c) throws Exception {
                StringBuilder list = new StringBuilder();
                int n = 0;
                JSONArray dealers = Catalogue.section(s).getJSONArray("maintainDealers");
                for (int i = 0; i < dealers.length(); i++) {
                    JSONObject d = dealers.getJSONObject(i);
                    if (d.optString("yh").equals("1")) {
                        n++;
                        list.append("<li>").append(esc(d.getString("name"))).append("：");
                        for (int j = 0; j < d.getJSONArray("voucher").length(); j++) {
                            list.append(esc(d.getJSONArray("voucher").getJSONObject(j).getString("voucher_name"))).append(" ");
                        }
                        list.append("</li>");
                    }
                }
                return Reply.html("零等待", "<h3>零等待保养</h3><ul>" + list + "</ul><ul>"
                        + link("找经销商", "app://gotodealers")
                        + link("我的票券", "app://gotocouponslist")
                        + link("分享给好友", "app://showshare&&title==零等待保养&&des==" + n + "家服务商优惠预约，到店零等待"
                                + "&&imgurl==share.png&&weburl==" + s.base + "/web/index.php?app_act=mobile/test_zero_wait")
                        + link("帮客户注册", "app://gotoreg&&url=?app_act=mobile/test_zero_wait")
                        + link("返回", "app://gobackapp")
                        + link("回到首页", "app://gobackmain") + "</ul>");
            }
        });

        // 出险助手 (the grid's getOutOfDangerAid) and its 快捷服务 (cxzs/service): the dealers that handle
        // insurance claims, to call or find on the map; the service page shows the one whose code was
        // scanned, or else the nearest.
        s.page("cxzs/", new Route() {
            public Reply handle(Call c) throws Exception {
                List<JSONObject> found = new ArrayList<JSONObject>();
                JSONArray dealers = Catalogue.section(s).getJSONArray("maintainDealers");
                for (int i = 0; i < dealers.length(); i++) {
                    if (dealers.getJSONObject(i).optString("insurance").equals("1")) {
                        found.add(dealers.getJSONObject(i));
                    }
                }
                if (c.path.startsWith("cxzs/service")) {
                    String[] at = {c.param("deslongitude"), c.param("deslatitude")};
                    JSONObject d = null;
                    for (JSONObject x : found) {
                        boolean pick = c.param("code").isEmpty() ? d == null || Catalogue.km(at, x) < Catalogue.km(at, d)
                                : x.optString("did").equals(c.param("code"));
                        d = pick ? x : d;
                    }
                    return Reply.html("快捷服务", d == null ? "<p>没有这个服务商</p>" : "<h3>" + esc(d.getString("name"))
                            + "</h3><p>" + esc(d.getString("address")) + "</p><ul>"
                            + link("一键救援", "tel:" + d.getString("phone2")) + link("导航到店", map(d))
                            + link("返回出险助手", "app://gowebback") + "</ul>");
                }
                StringBuilder list = new StringBuilder("<h3>出险助手</h3><p>出险后请先报案，再到服务商定损维修</p><ul>");
                for (JSONObject d : found) {
                    list.append("<li>").append(esc(d.getString("name") + "，" + d.getString("address"))).append("</li>")
                            .append(link("致电" + esc(d.getString("name")), "tel:" + d.getString("phone1")))
                            .append(link(esc(d.getString("name")) + "位置", map(d)));
                }
                return Reply.html("出险助手", list + link("扫码找服务商", "app://gotoqrcode&&url=?app_act=cxzs/service") + "</ul>");
            }
        });

        // The legacy page shown once an order is placed; the container then offers "我的订单".
        s.page("orderSubmit/", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject o = find(section(s).getJSONArray("buyOrders"), "order_sn", c.param("oid"));
                return Reply.html("下单成功", "<h3>下单成功</h3>" + (o == null ? "" : "<p>订单号："
                        + esc(o.getString("order_sn")) + "</p><p>" + esc(o.getString("name")) + "</p>")
                        + "<p>经销商会尽快与你联系，可在“我的订单”中查看</p>");
            }
        });

        // Customer's buy orders: type 0 all, 1 ordinary, 2 bid orders; date 0 the last month, 1 older.
        s.legacy("orderList", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject u = c.user();
                if (u == null) {
                    return Reply.legacy(-1, "请先登录", null);
                }
                String type = c.param("type");
                JSONArray rows = new JSONArray();
                for (JSONObject o : mine(s, "buyOrders", u, c.param("date"))) {
                    boolean bid = isBid(o);
                    if (("1".equals(type) && bid) || ("2".equals(type) && !bid)) {
                        continue;
                    }
                    JSONObject row = new JSONObject();
                    for (String k : new String[] {"id", "order_sn", "status", "jxs_code", "extension_code", "bid_jxs_code",
                            "bid_price", "discount", "name", "color"}) {
                        row.put(k, o.optString(k));
                    }
                    row.put("create_time", created(o)).put("pic", s.base + o.getString("pic"))
                            .put("num", bid ? o.getJSONArray("dealerlist").length() : o.getInt("num"))
                            .put("price", bid ? "" : o.optString("price2"));
                    rows.put(row);
                }
                return Reply.legacyPage(c, rows);
            }
        });

        Route buyOrder = new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject u = c.user();
                if (u == null) {
                    return Reply.legacy(-1, "请先登录", null);
                }
                JSONObject o = order(s, "buyOrders", "order_sn", c.param("oid"), u);
                if (o == null) {
                    return Reply.legacy(0, "没有这个订单", null);
                }
                JSONObject d = new JSONObject(o.toString());
                d.remove("uid");
                d.remove("daysAgo");
                d.put("create_time", created(o)).put("pic", s.base + o.getString("pic"));
                if (c.path.equals("orderaInfo1")) {
                    d.remove("dealerlist");
                    d.remove("act");
                }
                return Reply.legacy(1, "ok", d);
            }
        };
        s.legacy("orderaInfo1", buyOrder);
        s.legacy("orderaInfo2", buyOrder);

        // Accepting a dealer's quote: the bid order becomes an ordinary order with that dealer.
        s.legacy("orderaSet", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject u = c.user();
                if (u == null) {
                    return Reply.legacy(-1, "请先登录", null);
                }
                JSONObject o = order(s, "buyOrders", "order_sn", c.param("oid"), u);
                if (o == null) {
                    return Reply.legacy(0, "没有这个订单", null);
                }
                if (!isBid(o)) {
                    return Reply.legacy(0, "该订单已确认过报价", null);
                }
                JSONObject q = find(o.getJSONArray("dealerlist"), "doid", c.param("doid"));
                if (q == null) {
                    return Reply.legacy(0, "该报价已失效", null);
                }
                int price = BackendServer.parseInt(q.getString("price"), 0);
                o.put("extension_code", "").put("status", "已确认").put("bid_dealer_id", q.getString("doid"))
                        .put("bid_jxs_code", q.getString("jxs_code")).put("bid_price", String.valueOf(price))
                        .put("jxs_code", q.getString("jxs_code")).put("price1", String.valueOf(price))
                        .put("price2", String.valueOf(price * o.getInt("num")));
                for (String k : new String[] {"dealer", "daddress", "times", "dtousu", "sales", "dtel"}) {
                    o.put(k, q.optString(k));
                }
                return Reply.legacy(1, "确认成功", null);
            }
        });

        // Customer's maintenance orders; pin "1" while a finished order waits for its rating.
        s.legacy("orderbList", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject u = c.user();
                if (u == null) {
                    return Reply.legacy(-1, "请先登录", null);
                }
                JSONArray rows = new JSONArray();
                for (JSONObject o : mine(s, "maintainOrders", u, c.param("date"))) {
                    JSONObject row = new JSONObject();
                    for (String k : new String[] {"oid", "main_types", "discount", "jxs_cate", "main_type", "car_no"}) {
                        row.put(k, o.optString(k));
                    }
                    row.put("status", o.getString("status1")).put("service_status", serviceStatus(o))
                            .put("create_time", created(o)).put("jxs_name", o.getString("dealer"))
                            .put("pin", canRate(o) ? "1" : "0").put("time", slot(o))
                            .put("url", s.base + "/img/order/" + o.getString("oid") + ".png");
                    rows.put(row);
                }
                return Reply.legacyPage(c, rows);
            }
        });

        s.legacy("orderbInfo", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject u = c.user();
                if (u == null) {
                    return Reply.legacy(-1, "请先登录", null);
                }
                JSONObject o = order(s, "maintainOrders", "oid", c.param("oid"), u);
                if (o == null) {
                    return Reply.legacy(0, "没有这个订单", null);
                }
                JSONObject d = new JSONObject(o.toString());
                d.remove("uid");
                d.remove("daysAgo");
                d.remove("evaluation");
                d.put("create_time", created(o)).put("time", slot(o));
                return Reply.legacy(1, "ok", d);
            }
        });

        // Rating a finished maintenance order: type 0 good, 1 bad, with a note.
        s.legacy("orderBevaluation", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject u = c.user();
                if (u == null) {
                    return Reply.legacy(-1, "请先登录", null);
                }
                JSONObject o = order(s, "maintainOrders", "oid", c.param("oid"), u);
                if (o == null) {
                    return Reply.legacy(0, "没有这个订单", null);
                }
                if (o.has("evaluation")) {
                    return Reply.legacy(0, "该订单已评价", null);
                }
                if (!canRate(o)) {
                    return Reply.legacy(0, "服务完成后才能评价", null);
                }
                String type = c.param("type");
                if (!type.equals("0") && !type.equals("1")) {
                    return Reply.legacy(0, "请选择好评或差评", null);
                }
                if (c.param("note").trim().isEmpty()) {
                    return Reply.legacy(0, "请留下宝贵的一笔", null);
                }
                o.put("evaluation", new JSONObject().put("type", type).put("note", c.param("note").trim())
                        .put("time", format(new Date(), "yyyy-MM-dd HH:mm")));
                return Reply.legacy(1, "评价成功，谢谢", null);
            }
        });
    }

    private static JSONObject section(BackendServer s) throws Exception {
        return s.data.getJSONObject("web");
    }

    private static String dealerName(BackendServer s, JSONObject a) throws Exception {
        JSONObject d = s.find("dealers", "id", a.optInt("dealer"));
        return d == null ? "个人用户" : d.getString("name");
    }

    private static boolean isBid(JSONObject o) {
        return o.optString("extension_code").equals("bid_order");
    }

    private static boolean canRate(JSONObject o) {
        return o.optString("status1").equals("已完成") && !o.has("evaluation");
    }

    private static String serviceStatus(JSONObject o) {
        JSONObject e = o.optJSONObject("evaluation");
        return e == null ? "未评价" : e.optString("type").equals("0") ? "已好评" : "已差评";
    }

    /** The user's orders of one list, the newest first, those of the last month (date 0) or older. */
    private static List<JSONObject> mine(BackendServer s, String list, JSONObject u, String date) throws Exception {
        JSONArray all = section(s).getJSONArray(list);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            boolean old = o.getInt("daysAgo") > MONTH_DAYS;
            if (o.getInt("uid") == u.getInt("id") && old == "1".equals(date)) {
                rows.add(o);
            }
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject x, JSONObject y) {
                return x.optInt("daysAgo") - y.optInt("daysAgo");
            }
        });
        return rows;
    }

    private static JSONObject order(BackendServer s, String list, String key, String value, JSONObject u) throws Exception {
        JSONObject o = find(section(s).getJSONArray(list), key, value);
        return o == null || o.getInt("uid") != u.getInt("id") ? null : o;
    }

    /** An order keeps its age in days; its creation time follows from today. */
    private static String created(JSONObject o) {
        return format(new Date(System.currentTimeMillis() - o.optInt("daysAgo") * DAY), "yyyy-MM-dd 10:30");
    }

    /** The booked slot of a maintenance order: on its booked date, or two days after it was made. */
    private static String slot(JSONObject o) {
        return (o.has("date") ? o.optString("date") + " "
                : format(new Date(System.currentTimeMillis() - (o.optInt("daysAgo") - 2) * DAY), "yyyy-MM-dd "))
                + o.optString("slot");
    }

    private static String format(Date d, String pattern) {
        return new SimpleDateFormat(pattern).format(d);
    }

    private static String call(String text, String method, String data) {
        return "<li><a href=\"javascript:yc('" + method + "'," + data.replace("\"", "&quot;") + ")\">" + text + "</a></li>";
    }

    static String link(String text, String href) {
        return "<li><a href=\"" + esc(href) + "\">" + text + "</a></li>";
    }

    /** The app://gotomap link that shows a place on the map. */
    static String map(String name, String address, Object lat, Object lng) {
        return "app://gotomap&&name==" + name + "&&addr==" + address + "&&deslatitude==" + lat + "&&deslongitude==" + lng;
    }

    /** The map link of a legacy maintenance dealer. */
    private static String map(JSONObject d) throws Exception {
        return map(d.getString("name"), d.getString("address"), d.get("jxs_lat"), d.get("jxs_lng"));
    }

}
