/*
 * Part of the backend replacement: the legacy car catalogue, maintenance booking, rent and bargain cars, search.
 */
package backend;

import static backend.BackendServer.esc;
import static backend.BackendServer.find;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;
import backend.BackendServer.Route;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;

class Catalogue {

    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    static void register(final BackendServer s) throws Exception {
        s.legacy("carsBrand", new Route() {
            public Reply handle(Call c) throws Exception {
                return Reply.legacy(1, "ok", byLetter(section(s).getJSONArray("brands"), null, s));
            }
        });

        s.legacy("jcarsBrand", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject d = find(section(s).getJSONArray("maintainDealers"), "did", c.param("jxs_id"));
                if (d == null) {
                    return Reply.legacy(0, "没有这个服务商", null);
                }
                return Reply.legacy(1, "ok", byLetter(section(s).getJSONArray("brands"), d.getJSONArray("brands"), s));
            }
        });

        s.legacy("carsXi", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONArray blist = new JSONArray();
                JSONArray series = section(s).getJSONArray("series");
                for (int i = 0; i < series.length(); i++) {
                    JSONObject x = series.getJSONObject(i);
                    if (!x.optString("bid").equals(c.param("bid"))) {
                        continue;
                    }
                    JSONObject group = find(blist, "bnname", x.getString("bnname"));
                    if (group == null) {
                        group = new JSONObject().put("bnname", x.getString("bnname")).put("cxlist", new JSONArray());
                        blist.put(group);
                    }
                    group.getJSONArray("cxlist").put(new JSONObject().put("cxid", x.getInt("cxid"))
                            .put("cxname", x.getString("cxname")).put("cxpic", s.base + x.getString("cxpic"))
                            .put("minprice", x.getInt("minprice")).put("maxprice", x.getInt("maxprice")));
                }
                if (blist.length() == 0) {
                    return Reply.legacy(0, "该品牌暂无车系", null);
                }
                return Reply.legacy(1, "ok", new JSONObject().put("bid", c.param("bid")).put("blist", blist));
            }
        });

        s.legacy("carsModel", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONArray rows = new JSONArray();
                JSONArray models = section(s).getJSONArray("models");
                for (int i = 0; i < models.length(); i++) {
                    JSONObject m = models.getJSONObject(i);
                    if (m.optString("cxid").equals(c.param("cxid"))) {
                        rows.put(new JSONObject().put("cid", m.getInt("cid")).put("cbeijing", m.getString("cbeijing"))
                                .put("cname", m.getString("cname")).put("price", m.getInt("price"))
                                .put("bao_price", m.getInt("bao_price"))
                                .put("url", s.base + "/web/index.php?app_act=car/model&cid=" + m.getInt("cid")));
                    }
                }
                return page(c, rows, "carslist");
            }
        });

        s.legacy("carsHotSearch", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONArray out = new JSONArray();
                JSONArray series = section(s).getJSONArray("series");
                for (int i = 0; i < series.length(); i++) {
                    JSONObject x = series.getJSONObject(i);
                    if (x.optInt("hot") == 1) {
                        out.put(new JSONObject().put("brand_name", x.getString("cxname")).put("brandid2", x.getInt("cxid")));
                    }
                }
                return Reply.legacy(1, "ok", out);
            }
        });

        s.legacy("carsXiSearch", new Route() {
            public Reply handle(Call c) throws Exception {
                String key = c.param("key").trim();
                if (key.isEmpty()) {
                    return Reply.legacy(0, "请输入您要查找的车系", null);
                }
                JSONArray list = new JSONArray();
                JSONArray series = section(s).getJSONArray("series");
                for (int i = 0; i < series.length(); i++) {
                    JSONObject x = series.getJSONObject(i);
                    JSONObject brand = find(section(s).getJSONArray("brands"), "id", x.get("bid"));
                    if (x.getString("cxname").contains(key) || brand.getString("brand_name").contains(key)) {
                        int num = 0;
                        JSONArray models = section(s).getJSONArray("models");
                        for (int j = 0; j < models.length(); j++) {
                            num += models.getJSONObject(j).optInt("cxid") == x.getInt("cxid") ? 1 : 0;
                        }
                        list.put(new JSONObject().put("cxname", x.getString("cxname")).put("cxid", x.getInt("cxid"))
                                .put("num", num));
                    }
                }
                return Reply.legacy(1, "ok", new JSONObject().put("list", list));
            }
        });

        s.legacy("maintainsDearler", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject series = find(section(s).getJSONArray("series"), "cxid", c.param("cxid"));
                JSONArray dealers = section(s).getJSONArray("maintainDealers");
                java.util.List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
                String[] pos = c.param("position").split(",");
                for (int i = 0; i < dealers.length(); i++) {
                    JSONObject d = dealers.getJSONObject(i);
                    if (series != null && !contains(d.getJSONArray("brands"), series.getInt("bid"))) {
                        continue;
                    }
                    if (c.param("yh").equals("1") && !d.optString("yh").equals("1")) {
                        continue;
                    }
                    JSONObject row = new JSONObject();
                    for (String k : new String[] {"did", "type", "name", "address", "phone1", "phone2", "index1",
                            "index2", "index3", "evaluation", "insurance", "yh", "he", "jxs_lng", "jxs_lat"}) {
                        row.put(k, d.get(k));
                    }
                    row.put("logo", s.base + d.getString("logo"));
                    row.put("dis", pos.length == 2 ? String.format("%.1f", km(pos, d)) : "");
                    rows.add(row);
                }
                final String soft = c.param("soft");
                final String[] p = pos;
                java.util.Collections.sort(rows, new java.util.Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        try {
                            if (soft.equals("0") && p.length == 2) {
                                return Double.compare(km(p, a), km(p, b));
                            }
                            if (soft.equals("2")) {
                                return b.getInt("evaluation") - a.getInt("evaluation");
                            }
                            return b.optString("yh").compareTo(a.optString("yh"));
                        } catch (Exception e) {
                            return 0;
                        }
                    }
                });
                return Reply.legacyPage(c, new JSONArray(rows));
            }
        });

        s.legacy("maintainsInfo", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject d = find(section(s).getJSONArray("maintainDealers"), "did", c.param("did"));
                if (d == null) {
                    return Reply.legacy(0, "没有这个服务商", null);
                }
                JSONObject out = new JSONObject();
                for (String k : new String[] {"did", "name", "index1", "index2", "index3", "phone2", "address",
                        "service_items", "insurance", "evaluation", "jxs_lng", "jxs_lat", "voucher"}) {
                    out.put(k, d.get(k));
                }
                out.put("logo", s.base + d.getString("logo"));
                JSONArray src = new JSONArray();
                for (int i = 0; i < d.getJSONArray("src").length(); i++) {
                    src.put(s.base + d.getJSONArray("src").getString(i));
                }
                out.put("src", src.toString());
                JSONArray days = new JSONArray();
                LocalDate today = LocalDate.now();
                for (int i = 0; i < 7; i++) {
                    LocalDate date = today.plusDays(i);
                    int weekDay = date.getDayOfWeek().getValue();
                    JSONArray slots = new JSONArray();
                    String discount = "10";
                    JSONArray all = d.getJSONArray("slots");
                    for (int j = 0; j < all.length(); j++) {
                        JSONObject t = all.getJSONObject(j);
                        if (t.getInt("week_day") != weekDay) {
                            continue;
                        }
                        int left = t.getInt("stations") - booked(s, d.getInt("did"), t.getInt("id"), date.toString());
                        slots.put(new JSONObject().put("id", t.getInt("id")).put("time_start", t.getString("time_start"))
                                .put("time_end", t.getString("time_end")).put("week_day", weekDay)
                                .put("discount", t.getString("discount")).put("stations", String.valueOf(Math.max(left, 0)))
                                .put("status", left > 0 ? "1" : "0"));
                        if (Double.parseDouble(t.getString("discount")) < Double.parseDouble(discount)) {
                            discount = t.getString("discount");
                        }
                    }
                    days.put(new JSONObject().put("weekday", WEEKDAYS[weekDay - 1] + " " + date.toString().substring(5))
                            .put("date", date.toString()).put("discount", discount)
                            .put("nlist", slots.length() == 0 ? "" : slots.toString()));
                }
                out.put("nlist", days);
                return Reply.legacy(1, "ok", out);
            }
        });

        s.legacy("maintainsSubmit", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject user = c.user();
                if (user == null) {
                    return Reply.legacy(-1, "请先登录", null);
                }
                JSONObject d = find(section(s).getJSONArray("maintainDealers"), "did", c.param("did"));
                JSONObject slot = d == null ? null : find(d.getJSONArray("slots"), "id", c.param("dateid"));
                if (slot == null || c.param("date").isEmpty()) {
                    return Reply.legacy(0, "请选择预约时段", null);
                }
                JSONObject x = find(section(s).getJSONArray("series"), "cxid", c.param("cxname"));
                if (x == null) {
                    return Reply.legacy(0, "请输入车系", null);
                }
                if (!c.param("car_no").matches("\\p{IsHan}[A-Z][A-Z0-9]{5}")) {
                    return Reply.legacy(0, "车牌号有误", null);
                }
                if (slot.getInt("stations") - booked(s, d.getInt("did"), slot.getInt("id"), c.param("date")) <= 0) {
                    return Reply.legacy(0, "该时段已约满，请选择其他时段", null);
                }
                JSONArray bookings = section(s).getJSONArray("bookings");
                int id = 1;
                for (int i = 0; i < bookings.length(); i++) {
                    id = Math.max(id, bookings.getJSONObject(i).getInt("id") + 1);
                }
                JSONObject b = new JSONObject().put("id", id).put("uid", user.getInt("id")).put("did", d.getInt("did"))
                        .put("dateid", slot.getInt("id")).put("date", c.param("date")).put("times", c.param("times"));
                for (String k : new String[] {"cname", "cxname", "car_no", "sex", "type", "ctel"}) {
                    b.put(k, c.param(k));
                }
                bookings.put(b);
                // the booking is also the customer's maintenance order, which 我的订单 (orderbList) lists
                String type = c.param("type");
                s.data.getJSONObject("web").getJSONArray("maintainOrders").put(new JSONObject().put("oid", "M" + (40000 + id))
                        .put("uid", user.getInt("id")).put("daysAgo", 0).put("date", c.param("date"))
                        .put("slot", c.param("times")).put("status1", "未确认").put("status2", "待审核").put("service_id", type)
                        .put("cname", c.param("cname")).put("sex", c.param("sex").equals("1") ? "女士" : "先生")
                        .put("ctel", c.param("ctel")).put("car_no", c.param("car_no"))
                        .put("cxname", brandName(s, x) + " " + x.getString("cxname"))
                        .put("main_type", type.equals("0") ? "维修" : type.equals("2") ? "云车送保" : "保养")
                        .put("discount", slot.getString("discount")).put("dealer", d.getString("name"))
                        .put("daddress", d.getString("address")).put("jxs_tousu", d.getString("phone1"))
                        .put("jxs_cate", d.getString("type")).put("type", d.getString("type")));
                return Reply.legacy(1, "预约成功", "?app_act=mfby/result&id=" + id);
            }
        });

        s.page("mfby/result", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject b = find(section(s).getJSONArray("bookings"), "id", c.param("id"));
                if (b == null) {
                    return Reply.html("预约结果", "<p>没有这个预约</p>");
                }
                JSONObject d = find(section(s).getJSONArray("maintainDealers"), "did", b.get("did"));
                return Reply.html("预约成功", "<h3>预约成功</h3><p>服务商：" + d.getString("name") + "</p><p>地址："
                        + d.getString("address") + "</p><p>时间：" + b.getString("date") + " " + b.getString("times")
                        + "</p><p>车牌：" + b.getString("car_no") + "</p>");
            }
        });

        // A model's page (a row of the models, or its 询底价): its prices, and the form that asks the dealers
        // for their price (a bid order under 我的订单).
        s.page("car/model", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject m = find(section(s).getJSONArray("models"), "cid", c.param("cid"));
                if (m == null) {
                    return Reply.html("询底价", "<p>没有这个车型</p>");
                }
                JSONObject x = find(section(s).getJSONArray("series"), "cxid", m.get("cxid"));
                String name = brandName(s, x) + " " + m.getString("cname");
                return Reply.html("询底价", "<h3>" + esc(name) + "</h3><p>指导价：" + m.getInt("price") + "元，底价："
                        + m.getInt("bao_price") + "元</p>" + orderForm(s, c, name, x.getString("cxpic"), null));
            }
        });

        // 零首付购车 (a model row's 零首付): the bargain cars in stock, paid in 36 months with nothing down.
        s.page("zero/do_index", new Route() {
            public Reply handle(Call c) throws Exception {
                StringBuilder list = new StringBuilder("<h3>零首付购车</h3><ul>");
                JSONArray cars = section(s).getJSONArray("cheapCars");
                for (int i = 0; i < cars.length(); i++) {
                    JSONObject car = cars.getJSONObject(i);
                    if (car.getInt("num") > 0) {
                        list.append("<li><a href=\"" + s.base + "/web/index.php?app_act=cheap/info&amp;pid=" + car.getInt("pid")
                                + "\">" + esc(car.getString("pname")) + "</a> 月供" + Math.round(car.getDouble("price") * 10000 / 36)
                                + "元×36期</li>");
                    }
                }
                return Reply.html("零首付购车", list + "</ul>");
            }
        });

        // A bargain car's page (a row of the bargain list, or of 零首付): while it is in stock, 立即下单 leads the
        // logged-in user to its order form (cheap/order), whose order is the customer's buy order.
        s.page("cheap/", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject car = find(section(s).getJSONArray("cheapCars"), "pid", c.param("pid"));
                if (car == null) {
                    return Reply.html("特惠车", "<p>该车辆已下架</p>");
                }
                String name = brandName(s, find(section(s).getJSONArray("series"), "cxid", car.get("cxid"))) + " "
                        + car.getString("pname");
                String head = "<h3>" + esc(name) + "</h3><p>特惠价：" + car.getString("price") + "万，指导价："
                        + car.getString("marketprice") + "万，" + esc(car.getString("color")) + "，剩余" + car.getInt("num") + "辆</p>";
                if (c.path.startsWith("cheap/info")) {
                    return Reply.html("特惠车", head + "<ul>" + Web.link("立即下单", car.getInt("num") > 0
                            ? "app://gotologin&&url=?app_act=cheap/order&pid=" + car.getInt("pid") : "app://error=该车已售罄") + "</ul>");
                }
                return Reply.html("下单", head + orderForm(s, c, name, car.getJSONArray("gallery").getString(0), car));
            }
        });

        // A rent car's page (a row of the rent list): its prices and its dealer, to call or find on the map.
        s.page("rent/info", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject car = find(section(s).getJSONArray("rentCars"), "id", c.param("id"));
                if (car == null) {
                    return Reply.html("租车", "<p>该车辆已下架</p>");
                }
                JSONObject d = s.find("dealers", "id", car.get("dealer"));
                return Reply.html("租车", "<h3>" + esc(car.getString("name")) + "</h3><p>" + esc(car.getString("type")) + "，"
                        + esc(car.getString("gearbox") + "，" + car.getString("num") + "，" + car.getString("issha")) + "</p><p>"
                        + (car.getString("price1").isEmpty() ? "" : "自驾" + car.getString("price1") + "元/" + car.getString("price_site") + " ")
                        + (car.getString("price2").isEmpty() ? "" : "代驾" + car.getString("price2") + "元/" + car.getString("dai_price_site"))
                        + "</p><p>" + esc(d.getString("name") + "，" + d.getString("address")) + "</p><ul>"
                        + Web.link("电话预约", "tel:" + d.getString("phone"))
                        + Web.link("门店位置", Web.map(d.getString("name"), d.getString("address"),
                                d.getJSONArray("position").get(1), d.getJSONArray("position").get(0))) + "</ul>");
            }
        });

        s.legacy("rentCarSet", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject set = section(s).getJSONObject("rentSet");
                JSONArray cars = section(s).getJSONArray("rentCars");
                JSONArray brand = new JSONArray();
                JSONArray gearbox = new JSONArray();
                JSONArray dealer = new JSONArray();
                for (int i = 0; i < cars.length(); i++) {
                    JSONObject car = cars.getJSONObject(i);
                    JSONObject b = find(section(s).getJSONArray("brands"), "id", car.get("brand"));
                    if (find(brand, "brandid0", b.get("id")) == null) {
                        brand.put(new JSONObject().put("brand_name", b.getString("brand_name")).put("brandid0", b.getInt("id")));
                    }
                    if (find(gearbox, "biansuxiang", car.getString("gearbox")) == null) {
                        gearbox.put(new JSONObject().put("biansuxiang", car.getString("gearbox")));
                    }
                    JSONObject dl = s.find("dealers", "id", car.get("dealer"));
                    if (find(dealer, "jxs_id", dl.get("id")) == null) {
                        dealer.put(new JSONObject().put("jxs_name", dl.getString("name")).put("jxs_id", dl.getInt("id")));
                    }
                }
                return Reply.legacy(1, "ok", new JSONObject().put("brand", brand).put("gearbox", gearbox)
                        .put("num", set.getJSONArray("num")).put("issha", set.getJSONArray("issha")).put("dealer", dealer));
            }
        });

        s.legacy("leasecars", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONArray rows = new JSONArray();
                JSONArray cars = section(s).getJSONArray("rentCars");
                for (int i = 0; i < cars.length(); i++) {
                    JSONObject car = cars.getJSONObject(i);
                    String type = car.getString("type");
                    if ((c.param("type").equals("1") && type.equals("代驾"))
                            || (c.param("type").equals("2") && type.equals("自驾"))
                            || !matches(c, "brand", car.optString("brand")) || !matches(c, "gearbox", car.optString("gearbox"))
                            || !matches(c, "num", car.optString("num")) || !matches(c, "issha", car.optString("issha"))
                            || !matches(c, "dealer", car.optString("dealer"))) {
                        continue;
                    }
                    JSONObject row = new JSONObject(car.toString());
                    row.put("dealer", s.find("dealers", "id", car.get("dealer")).getString("name"));
                    row.put("pic", absolute(s, car.getJSONArray("pic")).toString());
                    row.put("url", s.base + "/web/index.php?app_act=rent/info&id=" + car.getInt("id"));
                    rows.put(row);
                }
                return Reply.legacyPage(c, rows);
            }
        });

        s.legacy("cheapCarSet", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONArray cars = section(s).getJSONArray("cheapCars");
                JSONArray brand = new JSONArray();
                JSONArray gearbox = new JSONArray();
                for (int i = 0; i < cars.length(); i++) {
                    JSONObject car = cars.getJSONObject(i);
                    JSONObject x = find(section(s).getJSONArray("series"), "cxid", car.get("cxid"));
                    JSONObject b = find(section(s).getJSONArray("brands"), "id", x.get("bid"));
                    JSONObject row = find(brand, "brandid0", b.get("id"));
                    if (row == null) {
                        row = new JSONObject().put("brand_name", b.getString("brand_name")).put("brandid0", b.getInt("id"))
                                .put("chexi", new JSONArray());
                        brand.put(row);
                    }
                    if (find(row.getJSONArray("chexi"), "chexi", x.get("cxid")) == null) {
                        row.getJSONArray("chexi").put(new JSONObject().put("brand_name", x.getString("cxname"))
                                .put("chexi", x.getInt("cxid")));
                    }
                    if (find(gearbox, "biansuxiang", car.getString("gearbox")) == null) {
                        gearbox.put(new JSONObject().put("biansuxiang", car.getString("gearbox")));
                    }
                }
                JSONArray price = new JSONArray();
                JSONArray ranges = section(s).getJSONArray("cheapPrices");
                for (int i = 0; i < ranges.length(); i++) {
                    price.put(new JSONObject().put("id", ranges.getJSONObject(i).getInt("id"))
                            .put("title", ranges.getJSONObject(i).getString("title")));
                }
                return Reply.legacy(1, "ok", new JSONObject().put("brand", brand).put("gearbox", gearbox).put("price", price));
            }
        });

        s.legacy("cheapCar", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject range = find(section(s).getJSONArray("cheapPrices"), "id", c.param("price"));
                java.util.List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
                JSONArray cars = section(s).getJSONArray("cheapCars");
                for (int i = 0; i < cars.length(); i++) {
                    JSONObject car = cars.getJSONObject(i);
                    JSONObject x = find(section(s).getJSONArray("series"), "cxid", car.get("cxid"));
                    JSONObject b = find(section(s).getJSONArray("brands"), "id", x.get("bid"));
                    double price = car.getDouble("price");
                    if (!matches(c, "brand", b.optString("id")) || !matches(c, "cxname", x.optString("cxid"))
                            || !matches(c, "gearbox", car.optString("gearbox"))
                            || (range != null && (price < range.getDouble("min") || price >= range.getDouble("max")))) {
                        continue;
                    }
                    JSONObject row = new JSONObject(car.toString());
                    JSONArray gallery = absolute(s, car.getJSONArray("gallery"));
                    StringBuilder g = new StringBuilder();
                    for (int j = 0; j < gallery.length(); j++) {
                        g.append(j == 0 ? "" : ";").append(gallery.getString(j));
                    }
                    row.remove("gallery");
                    row.put("cars_gallery", g.toString()).put("pic", gallery.optString(0)).put("cxname", x.getInt("cxid"))
                            .put("chexi", x.getString("cxname")).put("brand", b.getString("brand_name"))
                            .put("brandid0", b.getInt("id")).put("discount", String.format("%.1f",
                                    10 * price / car.getDouble("marketprice")))
                            .put("url", s.base + "/web/index.php?app_act=cheap/info&pid=" + car.getInt("pid"));
                    rows.add(row);
                }
                final String sort = c.param("sort");
                java.util.Collections.sort(rows, new java.util.Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        if (sort.equals("1")) {
                            return Double.compare(a.optDouble("price"), b.optDouble("price"));
                        }
                        if (sort.equals("2")) {
                            return Double.compare(a.optDouble("price") / a.optDouble("marketprice"),
                                    b.optDouble("price") / b.optDouble("marketprice"));
                        }
                        return b.optString("create_time").compareTo(a.optString("create_time"));
                    }
                });
                return Reply.legacyPage(c, new JSONArray(rows));
            }
        });
    }

    static JSONObject section(BackendServer s) throws Exception {
        return s.data.getJSONObject("catalogue");
    }

    private static String brandName(BackendServer s, JSONObject series) throws Exception {
        return find(section(s).getJSONArray("brands"), "id", series.get("bid")).getString("brand_name");
    }

    /**
     * The order form of a page (the customer's name and phone); on its POST, the customer's new buy order
     * and the link to its page: an order of the bargain car (one fewer in stock), or with no car, a bid order
     * that dealers quote.
     */
    private static String orderForm(BackendServer s, Call c, String name, String pic, JSONObject car) throws Exception {
        JSONObject u = c.user();
        if (u == null) {
            return "<p>请先登录</p>";
        }
        String note = "";
        if (c.method.equals("POST") && car != null && car.getInt("num") <= 0) {
            note = "<p>该车已售罄</p>";
        } else if (c.method.equals("POST") && !c.param("ctel").matches("1\\d{10}")) {
            note = "<p>请填写正确的手机号码</p>";
        } else if (c.method.equals("POST")) {
            JSONArray orders = s.data.getJSONObject("web").getJSONArray("buyOrders");
            int id = BackendServer.nextId(orders);
            String sn = "B" + (30000 + id);
            String price = car == null ? "" : String.valueOf(Math.round(car.getDouble("price") * 10000));
            JSONObject d = car == null ? new JSONObject() : s.find("dealers", "id", car.get("jxs_id"));
            orders.put(new JSONObject().put("id", id).put("order_sn", sn).put("uid", u.getInt("id")).put("daysAgo", 0)
                    .put("status", car == null ? "等待报价" : "未确认").put("extension_code", car == null ? "bid_order" : "")
                    .put("name", name).put("color", car == null ? "" : car.getString("color")).put("num", 1).put("pic", pic)
                    .put("cname", c.param("cname")).put("ctel", c.param("ctel")).put("price1", price).put("price2", price)
                    .put("dealer", d.optString("name")).put("daddress", d.optString("address"))
                    .put("dtousu", d.optString("phone")).put("dealerlist", new JSONArray()));
            if (car != null) {
                car.put("num", String.valueOf(car.getInt("num") - 1));
            }
            return "<p>提交成功，订单号：" + sn + "</p><ul>"
                    + Web.link("查看订单", s.base + "/web/index.php?app_act=orderSubmit/success&oid=" + sn) + "</ul>";
        }
        return note + "<form method=\"post\" action=\"" + s.base + "/web/index.php?" + c.uri.getRawQuery() + "\">"
                + "<p>姓名：<input name=\"cname\" value=\"" + esc(u.getString("displayName")) + "\"></p>"
                + "<p>手机：<input name=\"ctel\" value=\"" + esc(u.getString("phone")) + "\"></p>"
                + "<button type=\"submit\">" + (car == null ? "询底价" : "提交订单") + "</button></form>";
    }

    /** The brands (all, or those whose id is in only) as the app reads them: {letter: [brand]}. */
    private static JSONObject byLetter(JSONArray brands, JSONArray only, BackendServer s) throws Exception {
        JSONObject out = new JSONObject();
        for (int i = 0; i < brands.length(); i++) {
            JSONObject b = brands.getJSONObject(i);
            if (only != null && !contains(only, b.getInt("id"))) {
                continue;
            }
            if (!out.has(b.getString("letter"))) {
                out.put(b.getString("letter"), new JSONArray());
            }
            out.getJSONArray(b.getString("letter")).put(new JSONObject().put("id", b.getInt("id"))
                    .put("brand_code", b.getString("brand_code")).put("brand_name", b.getString("brand_name"))
                    .put("brand_logo", s.base + b.getString("brand_logo")));
        }
        return out;
    }

    /** A legacy page whose rows sit under data.key: {pageNo, pageSize, pageTotal, data:{key:[...]}}. */
    private static Reply page(Call c, JSONArray all, String key) throws Exception {
        int pageNo = Math.max(1, BackendServer.parseInt(c.param("pageNo"), 1));
        int pageSize = 10;
        JSONArray rows = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.length(), pageNo * pageSize); i++) {
            rows.put(all.get(i));
        }
        return Reply.json(new JSONObject().put("responseCode", 1).put("responseComment", "ok").put("pageNo", pageNo)
                .put("pageSize", pageSize).put("pageTotal", (all.length() + pageSize - 1) / pageSize)
                .put("data", new JSONObject().put(key, rows)));
    }

    /** Whether the request leaves the filter out or asks for this value. */
    private static boolean matches(Call c, String filter, String value) {
        return c.param(filter).isEmpty() || c.param(filter).equals(value);
    }

    private static int booked(BackendServer s, int did, int slot, String date) throws Exception {
        int n = 0;
        JSONArray bookings = section(s).getJSONArray("bookings");
        for (int i = 0; i < bookings.length(); i++) {
            JSONObject b = bookings.getJSONObject(i);
            n += b.getInt("did") == did && b.getInt("dateid") == slot && b.getString("date").equals(date) ? 1 : 0;
        }
        return n;
    }

    static double km(String[] lngLat, JSONObject d) throws Exception {
        double lat1 = Math.toRadians(Double.parseDouble(lngLat[1]));
        double lat2 = Math.toRadians(d.getDouble("jxs_lat"));
        double dLng = Math.toRadians(d.getDouble("jxs_lng") - Double.parseDouble(lngLat[0]));
        return 6371 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng)));
    }

    private static JSONArray absolute(BackendServer s, JSONArray paths) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < paths.length(); i++) {
            out.put(s.base + paths.getString(i));
        }
        return out;
    }

    private static boolean contains(JSONArray a, int value) throws Exception {
        for (int i = 0; i < a.length(); i++) {
            if (a.getInt(i) == value) {
                return true;
            }
        }
        return false;
    }

}
