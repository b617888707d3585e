/*
 * Part of the backend replacement: the legacy nearby merchants and their coupons, and the used cars.
 */
package backend;

import static backend.BackendServer.find;
import static backend.BackendServer.nextId;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;
import backend.BackendServer.Route;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeGrid {

    /** The fields save_usedcars needs, with the message for each when it is missing. */
    private static final String[][] REQUIRED = {{"brandid2", "请选择车系"}, {"goods_name", "请输入车型"},
            {"pailiang", "请输入排量"}, {"color_name", "请输入车身颜色"}, {"size_name", "请输入内饰颜色"},
            {"cert_on_city", "请输入车牌所在地"}, {"service_life", "请输入行驶里程"}, {"name", "请输入车主姓名"},
            {"mobile", "请输正确的手机号码"}};

    static void register(final BackendServer s) throws Exception {
        s.legacy("fujinCate", new Route() {
            public Reply handle(Call c) throws Exception {
                return Reply.legacy(1, "ok", home(s).getJSONArray("merchantCategories"));
            }
        });

        s.legacy("mapList", new Route() {
            public Reply handle(Call c) throws Exception {
                final double[] from = position(c.param("position"));
                String category = c.param("category");
                String key = c.param("key").trim();
                List<JSONObject> found = new ArrayList<JSONObject>();
                JSONArray all = home(s).getJSONArray("merchants");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject m = all.getJSONObject(i);
                    if (!category.isEmpty() && !inCategory(s, m.optString("category"), category)) {
                        continue;
                    }
                    if (!key.isEmpty() && !m.getString("name").contains(key) && !m.getString("address").contains(key)) {
                        continue;
                    }
                    found.add(m);
                }
                final String sort = c.param("sort");
                Collections.sort(found, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        if (sort.equals("1") && a.optInt("recommend") != b.optInt("recommend")) {
                            return b.optInt("recommend") - a.optInt("recommend");
                        }
                        if (sort.equals("2")) {
                            return Double.compare(rating(b), rating(a));
                        }
                        return from == null ? a.optInt("id") - b.optInt("id")
                                : Double.compare(distance(from, a), distance(from, b));
                    }
                });
                JSONArray rows = new JSONArray();
                for (JSONObject m : found) {
                    JSONObject row = merchant(s, m, from);
                    row.remove("voucher");
                    row.remove("src");
                    rows.put(row);
                }
                return Reply.legacyPage(c, rows);
            }
        });

        s.legacy("mapInfo", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject m = find(home(s).getJSONArray("merchants"), "id", c.param("id"));
                if (m == null) {
                    return Reply.legacy(-1, "商家不存在", null);
                }
                JSONObject info = merchant(s, m, position(c.param("position")));
                JSONArray src = new JSONArray();
                for (int i = 0; i < m.getJSONArray("src").length(); i++) {
                    src.put(s.base + m.getJSONArray("src").getString(i));
                }
                return Reply.legacy(1, "ok", info.put("src", src));
            }
        });

        s.legacy("getCard", new Route() {
            public Reply handle(Call c) throws Exception {
                if (c.user() == null) {
                    return Reply.legacy(-1, "请先登录", null);
                }
                // the coupons of the nearby merchants, and those of the legacy maintenance dealers
                // (RepairUpkeepTimingActivity takes them through this call too)
                List<JSONObject> owners = list(home(s).getJSONArray("merchants"));
                JSONObject catalogue = s.data.optJSONObject("catalogue");
                if (catalogue != null && catalogue.optJSONArray("maintainDealers") != null) {
                    owners.addAll(list(catalogue.getJSONArray("maintainDealers")));
                }
                JSONObject voucher = null;
                for (int i = 0; i < owners.size() && voucher == null; i++) {
                    voucher = find(owners.get(i).getJSONArray("voucher"), "id", c.param("card_sn"));
                }
                if (voucher == null) {
                    return Reply.legacy(-1, "优惠券不存在", null);
                }
                JSONArray cards = home(s).getJSONArray("cards");
                for (int i = 0; i < cards.length(); i++) {
                    JSONObject card = cards.getJSONObject(i);
                    if (card.getString("uid").equals(c.param("uid")) && card.getString("card_sn").equals(c.param("card_sn"))) {
                        return Reply.legacy(-1, "您已领取过该优惠券", null);
                    }
                }
                cards.put(new JSONObject().put("uid", c.param("uid")).put("card_sn", c.param("card_sn"))
                        .put("voucher_name", voucher.getString("voucher_name")));
                return Reply.legacy(1, "领取成功", null);
            }
        });

        s.legacy("usedCarSet", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject set = new JSONObject(home(s).getJSONObject("usedCarSet").toString());
                JSONArray dealers = new JSONArray();
                JSONArray brands = new JSONArray();
                List<String> seen = new ArrayList<String>();
                JSONArray cars = home(s).getJSONArray("usedCars");
                for (int i = 0; i < cars.length(); i++) {
                    JSONObject d = s.find("dealers", "id", cars.getJSONObject(i).opt("jxs_id"));
                    if (d != null && !seen.contains(d.getString("id"))) {
                        seen.add(d.getString("id"));
                        dealers.put(new JSONObject().put("jxs_id", d.getInt("id")).put("jxs_name", d.getString("name")));
                    }
                    JSONObject b = find(Catalogue.section(s).getJSONArray("brands"), "id", cars.getJSONObject(i).opt("brandid0"));
                    if (b != null && find(brands, "brandid0", b.get("id")) == null) {
                        brands.put(new JSONObject().put("brandid0", b.getInt("id")).put("brand_name", b.getString("brand_name")));
                    }
                }
                return Reply.legacy(1, "ok", set.put("dealer", dealers).put("brand", brands));
            }
        });

        s.legacy("usedCar", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject set = home(s).getJSONObject("usedCarSet");
                JSONObject price = find(set.getJSONArray("price"), "id", c.param("price"));
                JSONObject mileage = find(set.getJSONArray("mileage"), "id", c.param("mileage"));
                JSONObject year = find(set.getJSONArray("year"), "id", c.param("year"));
                int thisYear = Calendar.getInstance().get(Calendar.YEAR);
                List<JSONObject> found = new ArrayList<JSONObject>();
                JSONArray cars = home(s).getJSONArray("usedCars");
                for (int i = 0; i < cars.length(); i++) {
                    JSONObject car = cars.getJSONObject(i);
                    if ((!c.param("brand").isEmpty() && !car.optString("brandid0").equals(c.param("brand")))
                            || (!c.param("dealer").isEmpty() && !car.optString("jxs_id").equals(c.param("dealer")))
                            || !within(price, car.optDouble("price1", 0))
                            || !within(mileage, car.optDouble("mileage", 0))
                            || !within(year, thisYear - BackendServer.parseInt(car.optString("regdate").split("-")[0], thisYear))) {
                        continue;
                    }
                    found.add(car);
                }
                final String type = c.param("type");
                Collections.sort(found, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        if (type.equals("1")) {
                            return Double.compare(a.optDouble("price1", 0), b.optDouble("price1", 0));
                        }
                        if (type.equals("2")) {
                            return month(b) - month(a);
                        }
                        return Long.compare(b.optLong("create_time"), a.optLong("create_time"));
                    }
                });
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
                day.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                JSONArray rows = new JSONArray();
                for (JSONObject car : found) {
                    JSONArray pic = new JSONArray();
                    for (int i = 0; i < car.getJSONArray("pic").length(); i++) {
                        String p = car.getJSONArray("pic").getString(i);
                        pic.put(p.startsWith("http") ? p : s.base + p);
                    }
                    rows.put(new JSONObject().put("id", car.getInt("id")).put("name", car.getString("name"))
                            .put("color_name", car.getString("color_name")).put("size_name", car.optString("size_name"))
                            .put("color", car.getString("color_name") + " " + car.optString("mileage") + "万公里")
                            .put("regdate", car.getString("regdate") + "上牌").put("price1", car.optString("price1"))
                            .put("create_time", car.getLong("create_time")).put("pic", pic)
                            .put("createtimestr", day.format(new Date(car.getLong("create_time") * 1000))));
                }
                return Reply.legacyPage(c, rows);
            }
        });

        s.legacy("save_usedcars", new Route() {
            public Reply handle(Call c) throws Exception {
                if (c.user() == null) {
                    return Reply.legacy(-1, "请先登录", null);
                }
                for (String[] field : REQUIRED) {
                    if (c.param(field[0]).trim().isEmpty()) {
                        return Reply.legacy(-1, field[1], null);
                    }
                }
                JSONObject series = find(Catalogue.section(s).getJSONArray("series"), "cxid", c.param("brandid2"));
                if (series == null) {
                    return Reply.legacy(-1, REQUIRED[0][1], null);
                }
                JSONArray pic = new JSONArray();
                for (String key : c.files.keySet()) {
                    String uuid = UUID.randomUUID().toString().replace("-", "");
                    s.uploads.put(uuid, c.files.get(key));
                    pic.put(s.base + "/upload/files/" + uuid);
                }
                JSONObject car = new JSONObject().put("id", nextId(home(s).getJSONArray("usedCars")))
                        .put("uid", c.user().getInt("id")).put("brandid0", series.getInt("bid")).put("jxs_id", c.user().optInt("dealer"));
                for (String k : new String[] {"brandid2", "goods_name", "biansuxiang", "tianchuang", "pailiang",
                        "paifang", "color_name", "size_name", "cert_on_city", "cert_on_date", "annual_survey_date",
                        "insurance_date", "full_certs", "used_for", "maintains_type", "name", "gender", "mobile",
                        "meet_city", "description"}) {
                    car.put(k, c.param(k));
                }
                car.put("owner", c.param("name")).put("name", c.param("goods_name")).put("regdate", c.param("cert_on_date"))
                        .put("price1", c.param("price")).put("mileage", c.param("service_life"))
                        .put("create_time", System.currentTimeMillis() / 1000).put("pic", pic);
                home(s).getJSONArray("usedCars").put(car);
                return Reply.legacy(1, "发布成功", new JSONObject().put("id", car.getInt("id")));
            }
        });

        // 二手车估值 (the grid's usedCarAssess): a brand's used cars are valued at what its stored cars ask on
        // average; a brand with none on sale has no estimate.
        s.page("usedCar/pg", new Route() {
            public Reply handle(Call c) throws Exception {
                StringBuilder list = new StringBuilder("<h3>二手车估值</h3><p>选择品牌，按在售车源估值</p><ul>");
                JSONArray brands = Catalogue.section(s).getJSONArray("brands");
                JSONArray cars = home(s).getJSONArray("usedCars");
                for (int i = 0; i < brands.length(); i++) {
                    String name = brands.getJSONObject(i).getString("brand_name");
                    int n = 0;
                    double sum = 0;
                    for (int j = 0; j < cars.length(); j++) {
                        if (cars.getJSONObject(j).optString("brandid0").equals(brands.getJSONObject(i).optString("id"))) {
                            n++;
                            sum += cars.getJSONObject(j).optDouble("price1", 0);
                        }
                    }
                    list.append(Web.link(BackendServer.esc(name), n == 0 ? "app://error=暂无" + name + "车源，无法估值"
                            : String.format(Locale.ROOT, "app://success=%s二手车估值约%.1f万元（%d辆在售）", name, sum / n, n)));
                }
                return Reply.html("二手车估值", list + "</ul>");
            }
        });

        // The detail page of a used car that the list opens.
        s.page("usedCar/do_index", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject car = find(home(s).getJSONArray("usedCars"), "id", c.param("pid"));
                if (car == null) {
                    return Reply.html("二手车", "<p>该车辆已下架</p>");
                }
                return Reply.html("二手车", "<h3>" + car.getString("name") + "</h3><p>" + car.optString("price1")
                        + "万 · " + car.optString("regdate") + "上牌 · " + car.optString("mileage") + "万公里 · "
                        + car.getString("color_name") + "</p><p><a href=\"tel:" + car.optString("mobile") + "\">联系车主</a></p>");
            }
        });
    }

    private static JSONObject home(BackendServer s) throws Exception {
        return s.data.getJSONObject("homeGrid");
    }

    private static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    /** A merchant as the lists show it, with its distance from the position (km) when one is given. */
    private static JSONObject merchant(BackendServer s, JSONObject m, double[] from) throws Exception {
        JSONObject o = new JSONObject(m.toString());
        o.put("logo_src", s.base + m.getString("logo_src")).put("jxs_recommned", m.optInt("recommend"))
                .put("yh", m.getJSONArray("voucher").length() > 0 ? 1 : 0)
                .put("dis", from == null ? "" : String.format(Locale.ROOT, "%.1f", distance(from, m)));
        o.remove("recommend");
        return o;
    }

    /** The "position" parameter: "lng,lat", or null when absent. */
    private static double[] position(String p) {
        String[] parts = p.split(",");
        try {
            return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (Exception e) {
            return null;
        }
    }

    /** Great-circle distance in km from "lng,lat" to the merchant. */
    private static double distance(double[] from, JSONObject m) {
        double lat1 = Math.toRadians(from[1]);
        double lat2 = Math.toRadians(m.optDouble("lat"));
        double a = Math.pow(Math.sin((lat1 - lat2) / 2), 2) + Math.cos(lat1) * Math.cos(lat2)
                * Math.pow(Math.sin(Math.toRadians(from[0] - m.optDouble("lng")) / 2), 2);
        return 2 * Math.asin(Math.sqrt(a)) * 6378.137;
    }

    private static double rating(JSONObject m) {
        return (m.optDouble("index1", 0) + m.optDouble("index2", 0) + m.optDouble("index3", 0)) / 3;
    }

    /** Whether a merchant's category is the given one or lies under it. */
    private static boolean inCategory(BackendServer s, String merchantCategory, String category) throws Exception {
        if (merchantCategory.equals(category)) {
            return true;
        }
        JSONObject parent = find(home(s).getJSONArray("merchantCategories"), "id", category);
        return parent != null && find(parent.getJSONArray("list"), "id", merchantCategory) != null;
    }

    /** Whether the value lies in a filter range {min, max}; no range lets every value through. */
    private static boolean within(JSONObject range, double value) {
        return range == null || (value >= range.optDouble("min") && value < range.optDouble("max"));
    }

    /** The registration "year-month" as a number of months, for the age order. */
    private static int month(JSONObject car) {
        String[] p = car.optString("regdate").split("-");
        return BackendServer.parseInt(p[0], 0) * 12 + (p.length > 1 ? BackendServer.parseInt(p[1], 0) : 0);
    }
}
