/*
 * Part of the backend replacement: the new-car catalogue (brands, series, models by year and
 * engine, specs, images), the filters and counts computed from it, the regions with the lookup of
 * the nearest city, the dealers that serve a series in a region, the shared comparison of models,
 * and the low-price inquiry page that creates the inquiries (into the work bench's "inquiries").
 */
package backend;

import static backend.BackendServer.esc;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;
import backend.BackendServer.Route;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

class CarChoice {

    static final String INQUIRY_PAGE = "named/询价-创建";

    static void register(final BackendServer s) throws Exception {
        s.rest("open/car-brands", new Route() {
            public Reply handle(Call c) throws Exception {
                TreeMap<String, JSONArray> groups = new TreeMap<String, JSONArray>();
                JSONArray brands = cc(s).getJSONArray("brands");
                for (int i = 0; i < brands.length(); i++) {
                    JSONObject b = brands.getJSONObject(i);
                    if (!c.param("hasdealer").equals("1") || brandHasDealer(s, b.getInt("id"), code(c.param("service")))) {
                        if (!groups.containsKey(b.getString("group"))) {
                            groups.put(b.getString("group"), new JSONArray());
                        }
                        groups.get(b.getString("group")).put(new JSONObject().put("id", b.getInt("id"))
                                .put("name", b.getString("name")).put("pinyinFull", b.getString("pinyinFull"))
                                .put("imageUrl", s.base + "/img/brand/" + b.getInt("id") + ".png"));
                    }
                }
                JSONArray out = new JSONArray();
                for (String g : groups.keySet()) {
                    out.put(new JSONObject().put("group", g).put("children", groups.get(g)));
                }
                return Reply.json(out);
            }
        });

        s.rest("open/car-brands-hot", new Route() {
            public Reply handle(Call c) throws Exception {
                List<JSONObject> hot = new ArrayList<JSONObject>();
                JSONArray brands = cc(s).getJSONArray("brands");
                for (int i = 0; i < brands.length(); i++) {
                    if (brands.getJSONObject(i).optInt("hot") > 0) {
                        hot.add(brands.getJSONObject(i));
                    }
                }
                Collections.sort(hot, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        return a.optInt("hot") - b.optInt("hot");
                    }
                });
                JSONArray out = new JSONArray();
                for (JSONObject b : hot) {
                    out.put(new JSONObject().put("id", b.getInt("id")).put("name", b.getString("name"))
                            .put("imageUrl", s.base + "/img/brand/" + b.getInt("id") + ".png"));
                }
                return Reply.json(out);
            }
        });

        // The series of a brand, grouped by maker.
        s.rest("open/car-series", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONArray out = new JSONArray();
                JSONArray series = cc(s).getJSONArray("series");
                for (int i = 0; i < series.length(); i++) {
                    JSONObject x = series.getJSONObject(i);
                    if (!x.optString("brand").equals(c.param("id")) || c.param("hasdealer").equals("1")
                            && dealers(s, 0, x.getInt("id"), code(c.param("service"))).length() == 0) {
                        continue;
                    }
                    JSONObject group = null;
                    for (int j = 0; j < out.length(); j++) {
                        if (out.getJSONObject(j).getString("name").equals(x.getString("maker"))) {
                            group = out.getJSONObject(j);
                        }
                    }
                    if (group == null) {
                        group = new JSONObject().put("id", x.getInt("brand")).put("name", x.getString("maker"))
                                .put("children", new JSONArray());
                        out.put(group);
                    }
                    group.getJSONArray("children").put(seriesItem(s, x, "priceRegion"));
                }
                return Reply.json(out);
            }
        });

        s.rest("open/car-filtrate-prices", new Route() {
            public Reply handle(Call c) throws Exception {
                return Reply.json(cc(s).getJSONArray("prices"));
            }
        });

        s.rest("open/car-filtrate-levels", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONArray out = new JSONArray();
                JSONArray levels = cc(s).getJSONArray("levels");
                for (int i = 0; i < levels.length(); i++) {
                    JSONObject l = new JSONObject(levels.getJSONObject(i).toString());
                    out.put(l.put("image", new JSONObject().put("image", s.base + "/img/level/" + l.getInt("id") + ".png")
                            .put("active", s.base + "/img/level/" + l.getInt("id") + "-on.png")));
                }
                return Reply.json(out);
            }
        });

        // The count the filter screen shows: the series that the result list would list.
        s.rest("open/car-filtrate-count", new Route() {
            public Reply handle(Call c) throws Exception {
                return Reply.json(new JSONObject().put("count", filtered(s, c.param("price"), c.param("props"), true).size()));
            }
        });

        s.rest("open/car-filtrate", new Route() {
            public Reply handle(Call c) throws Exception {
                final boolean cheap = c.param("sort").equals("CHEAP");
                final boolean dear = c.param("sort").equals("EXPENSIVE");
                final boolean sale = c.param("sale").equals("1");
                List<JSONObject> found = filtered(s, c.param("price"), c.param("props"), sale);
                final List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject x : found) {
                    items.add(seriesItem(s, x, "priceRange"));
                }
                if (cheap || dear) {
                    Collections.sort(items, new Comparator<JSONObject>() {
                        public int compare(JSONObject a, JSONObject b) {
                            long pa = a.optJSONObject("priceRange").optLong(cheap ? "min" : "max");
                            long pb = b.optJSONObject("priceRange").optLong(cheap ? "min" : "max");
                            return cheap ? Long.compare(pa, pb) : Long.compare(pb, pa);
                        }
                    });
                }
                return Reply.page(c, new JSONArray(items), 10);
            }
        });

        s.rest("open/car-brand-images", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject x = find(s, "series", c.param("id"));
                JSONArray out = new JSONArray();
                for (int i = 1; x != null && i <= x.optInt("images", 1); i++) {
                    out.put(new JSONObject().put("imageUrl", s.base + "/img/series/" + x.getInt("id") + "/" + i + ".png"));
                }
                return Reply.json(out);
            }
        });

        // The models of a series: year groups (newest first), then engine groups, then models.
        s.rest("open/cars", new Route() {
            public Reply handle(Call c) throws Exception {
                TreeMap<String, TreeMap<String, JSONArray>> years = new TreeMap<String, TreeMap<String, JSONArray>>(
                        Collections.reverseOrder());
                JSONArray cars = cc(s).getJSONArray("cars");
                for (int i = 0; i < cars.length(); i++) {
                    JSONObject m = cars.getJSONObject(i);
                    if (!m.optString("series").equals(c.param("id"))) {
                        continue;
                    }
                    if (!years.containsKey(m.getString("year"))) {
                        years.put(m.getString("year"), new TreeMap<String, JSONArray>());
                    }
                    TreeMap<String, JSONArray> engines = years.get(m.getString("year"));
                    if (!engines.containsKey(m.getString("engine"))) {
                        engines.put(m.getString("engine"), new JSONArray());
                    }
                    engines.get(m.getString("engine")).put(model(s, m));
                }
                JSONArray out = new JSONArray();
                for (String y : years.keySet()) {
                    JSONArray children = new JSONArray();
                    for (String e : years.get(y).keySet()) {
                        children.put(new JSONObject().put("engine", e).put("children", years.get(y).get(e)));
                    }
                    out.put(new JSONObject().put("group", y).put("children", children));
                }
                return Reply.json(out);
            }
        });

        s.rest("open/car", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject m = find(s, "cars", c.param("id"));
                if (m == null) {
                    return Reply.text(404, "没有这个车型");
                }
                JSONObject x = find(s, "series", m.optString("series"));
                JSONObject level = find(s, "levels", x.optString("level"));
                JSONArray specs = new JSONArray()
                        .put(category("基本参数", new String[][] {{"厂商指导价", "万元", wan(m.getLong("price"))},
                                {"级别", "", level == null ? "" : level.getString("name")}, {"车身结构", "", x.optString("body")},
                                {"长×宽×高", "mm", x.optString("size")}, {"综合油耗", "L/100km", m.optString("fuel")}}))
                        .put(category("发动机", new String[][] {{"排量", "L", capacity(m)}, {"发动机", "", m.optString("engineInfo")},
                                {"发动机位置", "", drive(m, x).substring(0, 2)}}))
                        .put(category("变速箱", new String[][] {{"变速箱", "", m.optString("gearbox")}}))
                        .put(category("底盘转向", new String[][] {{"驱动方式", "", drive(m, x)}}));
                return Reply.json(new JSONObject().put("id", m.getInt("id")).put("name", name(s, m)).put("specs", specs));
            }
        });

        s.rest("open/region", new Route() {
            public Reply handle(Call c) throws Exception {
                double lat, lng;
                try {
                    lat = Double.parseDouble(c.param("lat"));
                    lng = Double.parseDouble(c.param("lng"));
                } catch (NumberFormatException e) {
                    return Reply.invalid("lat", "无法确定您所在的地区");
                }
                JSONObject best = null;
                double bestD = Double.MAX_VALUE;
                for (JSONObject city : cities(s)) {
                    double dx = (city.getDouble("lng") - lng) * Math.cos(Math.toRadians(lat));
                    double dy = city.getDouble("lat") - lat;
                    if (dx * dx + dy * dy < bestD) {
                        bestD = dx * dx + dy * dy;
                        best = city;
                    }
                }
                return Reply.json(new JSONObject().put("id", best.getInt("id")).put("name", best.getString("name")));
            }
        });

        s.rest("open/region-provinces", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONArray out = new JSONArray();
                JSONArray regions = cc(s).getJSONArray("regions");
                for (int i = 0; i < regions.length(); i++) {
                    out.put(new JSONObject().put("id", regions.getJSONObject(i).getInt("id"))
                            .put("name", regions.getJSONObject(i).getString("name")));
                }
                return Reply.json(out);
            }
        });

        s.rest("open/region-children", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject p = find(s, "regions", c.param("id"));
                if (p == null) {
                    return Reply.text(404, "没有这个省份");
                }
                JSONArray out = new JSONArray();
                for (int i = 0; i < p.getJSONArray("children").length(); i++) {
                    JSONObject city = p.getJSONArray("children").getJSONObject(i);
                    out.put(new JSONObject().put("id", city.getInt("id")).put("name", city.getString("name")));
                }
                return Reply.json(new JSONObject().put("id", p.getInt("id")).put("name", p.getString("name")).put("children", out));
            }
        });

        s.rest("open/dealer-in-region-brand-service", new Route() {
            public Reply handle(Call c) throws Exception {
                return Reply.json(dealers(s, BackendServer.parseInt(c.param("region"), 0),
                        BackendServer.parseInt(c.param("series"), -1), code(c.param("service"))));
            }
        });

        // Keeps the comparison of the posted models and answers the share that points to its page.
        s.rest("user/compare-share", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONArray ids = c.json instanceof JSONArray ? (JSONArray) c.json : new JSONArray();
                if (ids.length() < 2) {
                    return Reply.invalid("cars", "至少选择两款车型");
                }
                List<JSONObject> models = new ArrayList<JSONObject>();
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject m = find(s, "cars", ids.optString(i));
                    if (m == null) {
                        return Reply.invalid("cars", "车型不存在");
                    }
                    models.add(m);
                }
                JSONArray shares = cc(s).getJSONArray("compareShares");
                int id = shares.length() + 1;
                shares.put(new JSONObject().put("id", id).put("account", c.account().getInt("id"))
                        .put("cars", ids).put("time", now()));
                List<String> names = new ArrayList<String>();
                StringBuilder text = new StringBuilder();
                for (JSONObject m : models) {
                    String name = find(s, "series", m.optString("series")).getString("name");
                    if (!names.contains(name)) {
                        names.add(name);
                    }
                    text.append(text.length() == 0 ? "" : "；").append(name(s, m)).append(" ").append(wan(m.getLong("price"))).append("万");
                }
                String title = "帮我选车：" + (names.size() == 1 ? names.get(0) + "选哪款？" : String.join(" 还是 ", names) + "？");
                return Reply.json(new JSONArray().put(new JSONObject().put("title", title).put("description", text.toString())
                        .put("icon", s.base + "/img/series/" + models.get(0).optString("series") + ".png")
                        .put("url", s.base + "/h5/compare/" + id)));
            }
        });

        s.page("compare/", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject share = find(s, "compareShares", c.path.substring("compare/".length()));
                if (share == null) {
                    return Reply.text(404, "没有这个对比");
                }
                StringBuilder rows = new StringBuilder();
                for (int i = 0; i < share.getJSONArray("cars").length(); i++) {
                    JSONObject m = find(s, "cars", share.getJSONArray("cars").optString(i));
                    JSONObject x = find(s, "series", m.optString("series"));
                    rows.append("<tr><td>").append(esc(name(s, m))).append("</td><td>").append(wan(m.getLong("price")))
                            .append("万</td><td>").append(esc(m.optString("engineInfo"))).append("</td><td>")
                            .append(esc(m.optString("gearbox"))).append("</td><td>").append(esc(drive(m, x))).append("</td></tr>");
                }
                return Reply.html("帮我选车", "<h3>朋友想买车，帮他选一款</h3><table><tr><th>车型</th><th>指导价</th>"
                        + "<th>发动机</th><th>变速箱</th><th>驱动方式</th></tr>" + rows + "</table>");
            }
        });

        // The page the inquiry basket opens: a form whose hidden "cars" field the page fills from the
        // app (YC_GetSeekCars: [{modelId, dealers}]); posting it creates one inquiry per model.
        s.page(INQUIRY_PAGE, new Route() {
            public Reply handle(Call c) throws Exception {
                if (!c.method.equals("POST")) {
                    JSONObject a = c.account();
                    return form(a == null ? "" : a.optString("realName", a.optString("displayName")),
                            a == null ? "" : a.optString("phone"), "", "");
                }
                String name = c.param("name").trim();
                String phone = c.param("phone").trim();
                JSONArray cars;
                try {
                    cars = new JSONArray(c.param("cars"));
                } catch (Exception e) {
                    cars = new JSONArray();
                }
                String error = name.isEmpty() ? "请填写您的姓名" : !phone.matches("1\\d{10}") ? "请填写正确的手机号码"
                        : cars.length() == 0 ? "您还没有选择车型" : null;
                List<JSONObject> made = new ArrayList<JSONObject>();
                for (int i = 0; error == null && i < cars.length(); i++) {
                    JSONObject m = find(s, "cars", cars.getJSONObject(i).optString("modelId"));
                    JSONArray chosen = cars.getJSONObject(i).optJSONArray("dealers");
                    JSONArray serving = new JSONArray();
                    for (int j = 0; m != null && chosen != null && j < chosen.length(); j++) {
                        JSONObject d = s.find("dealers", "id", chosen.optString(j));
                        if (d != null && serves(d, "CAR_NEW", m.getInt("series"))) {
                            serving.put(d.getInt("id"));
                        }
                    }
                    if (m == null) {
                        error = "车型不存在";
                    } else if (serving.length() == 0) {
                        error = name(s, m) + "没有可报价的经销商";
                    } else {
                        JSONObject x = find(s, "series", m.optString("series"));
                        made.add(new JSONObject().put("customer", c.account() == null ? 0 : c.account().getInt("id"))
                                .put("name", name).put("phone", phone).put("time", now())
                                .put("car", new JSONObject().put("id", m.getInt("id")).put("name", name(s, m))
                                        .put("price", m.getLong("price")).put("imageUrl", "/img/series/" + x.getInt("id") + ".png"))
                                .put("series", new JSONObject().put("id", x.getInt("id")).put("name", x.getString("name")))
                                .put("dealers", serving));
                    }
                }
                if (error != null) {
                    return form(name, phone, c.param("cars"), error);
                }
                StringBuilder list = new StringBuilder();
                for (JSONObject q : made) {
                    // a quote slot for each dealer
                    JSONArray quotes = new JSONArray();
                    for (int i = 0; i < q.getJSONArray("dealers").length(); i++) {
                        quotes.put(new JSONObject().put("id", nextId(s, "quotes") + i).put("dealer", q.getJSONArray("dealers").getInt(i)));
                    }
                    q.put("quotes", quotes).put("id", nextId(s, "id"));
                    s.data.getJSONObject("workBench").getJSONArray("inquiries").put(q);
                    list.append("<li>").append(esc(q.getJSONObject("car").getString("name"))).append("：")
                            .append(q.getJSONArray("dealers").length()).append("家经销商将为您报价</li>");
                }
                return Reply.html("询价已提交", "<h3>询价已提交</h3><ul>" + list + "</ul><p>经销商报价后会电话联系您。</p>"
                        + bridge("b.callHandler('JsToAppHandler',JSON.stringify({method:'YC_ClearSeekCars',data:'{}'}),function(){});"));
            }
        });
    }

    /** The next inquiry id (key "id") or quote id (key "quotes") free in the work bench's inquiries. */
    static int nextId(BackendServer s, String key) throws Exception {
        int max = 0;
        JSONArray list = s.data.getJSONObject("workBench").getJSONArray("inquiries");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            for (int j = 0; key.equals("quotes") && j < o.getJSONArray("quotes").length(); j++) {
                max = Math.max(max, o.getJSONArray("quotes").getJSONObject(j).getInt("id"));
            }
            max = key.equals("id") ? Math.max(max, o.getInt("id")) : max;
        }
        return max + 1;
    }

    static JSONObject cc(BackendServer s) throws Exception {
        return s.data.getJSONObject("carChoice");
    }

    /** The element of carChoice[name] whose id equals value, or null. */
    static JSONObject find(BackendServer s, String name, String value) throws Exception {
        return BackendServer.find(cc(s).getJSONArray(name), "id", value);
    }

    /** The service code dealers hold: the brand list asks with "NEW" for new-car sales. */
    static String code(String service) {
        return service.equals("NEW") ? "CAR_NEW" : service;
    }

    static boolean serves(JSONObject dealer, String code, int series) throws Exception {
        JSONArray list = dealer.optJSONObject("services") == null ? null : dealer.getJSONObject("services").optJSONArray(code);
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getInt(i) == series) {
                return true;
            }
        }
        return false;
    }

    static boolean brandHasDealer(BackendServer s, int brand, String code) throws Exception {
        JSONArray series = cc(s).getJSONArray("series");
        for (int i = 0; i < series.length(); i++) {
            if (series.getJSONObject(i).getInt("brand") == brand
                    && dealers(s, 0, series.getJSONObject(i).getInt("id"), code).length() > 0) {
                return true;
            }
        }
        return false;
    }

    static List<JSONObject> cities(BackendServer s) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray regions = cc(s).getJSONArray("regions");
        for (int i = 0; i < regions.length(); i++) {
            for (int j = 0; j < regions.getJSONObject(i).getJSONArray("children").length(); j++) {
                out.add(regions.getJSONObject(i).getJSONArray("children").getJSONObject(j));
            }
        }
        return out;
    }

    /** Whether the city lies in the region: 0 is everywhere, a province holds its cities. */
    static boolean inRegion(BackendServer s, int city, int region) throws Exception {
        JSONObject p = find(s, "regions", String.valueOf(region));
        if (region == 0 || region == city) {
            return true;
        }
        for (int i = 0; p != null && i < p.getJSONArray("children").length(); i++) {
            if (p.getJSONArray("children").getJSONObject(i).getInt("id") == city) {
                return true;
            }
        }
        return false;
    }

    /** The dealers in the region that offer the service for the series, as the dealer lists show them. */
    static JSONArray dealers(BackendServer s, int region, int series, String code) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray all = s.list("dealers");
        for (int i = 0; i < all.length(); i++) {
            JSONObject d = all.getJSONObject(i);
            if (serves(d, code, series) && inRegion(s, d.optInt("region"), region)) {
                out.put(dealerItem(s, d));
            }
        }
        return out;
    }

    /** A dealer as the dealer lists show it. */
    static JSONObject dealerItem(BackendServer s, JSONObject d) throws Exception {
        String regionName = "";
        for (JSONObject city : cities(s)) {
            regionName = city.getInt("id") == d.optInt("region") ? city.getString("name") : regionName;
        }
        return new JSONObject().put("id", d.getInt("id")).put("name", d.getString("name"))
                .put("phone", d.optString("phone")).put("rating", d.optString("rating", "0"))
                .put("region", regionName).put("address", d.optString("address"))
                .put("imageUrl", s.base + "/img/dealer/" + d.getInt("id") + ".png")
                .put("serviceTime", d.optString("serviceTime"))
                .put("position", d.optJSONArray("position") == null ? new JSONArray().put(0).put(0) : d.getJSONArray("position"));
    }

    static List<JSONObject> models(BackendServer s, int series, boolean saleOnly) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray cars = cc(s).getJSONArray("cars");
        for (int i = 0; i < cars.length(); i++) {
            JSONObject m = cars.getJSONObject(i);
            if (m.getInt("series") == series && (!saleOnly || m.optBoolean("sale", true))) {
                out.add(m);
            }
        }
        return out;
    }

    /** A series row with the range of its models' guide prices (on-sale ones when there are). */
    static JSONObject seriesItem(BackendServer s, JSONObject x, String rangeKey) throws Exception {
        List<JSONObject> ms = models(s, x.getInt("id"), true);
        ms = ms.isEmpty() ? models(s, x.getInt("id"), false) : ms;
        long min = Long.MAX_VALUE, max = 0;
        for (JSONObject m : ms) {
            min = Math.min(min, m.getLong("price"));
            max = Math.max(max, m.getLong("price"));
        }
        return new JSONObject().put("id", x.getInt("id")).put("name", x.getString("name"))
                .put("imageUrl", s.base + "/img/series/" + x.getInt("id") + ".png")
                .put(rangeKey, ms.isEmpty() ? new JSONObject().put("min", "").put("max", "")
                        : new JSONObject().put("min", min).put("max", max));
    }

    /**
     * The series matching the filters: props "propId,levelId" picks the level, price "min,max" (yuan,
     * max 0 for no upper bound) needs a model priced in it; "null" or "" means no filter.
     */
    static List<JSONObject> filtered(BackendServer s, String price, String props, boolean saleOnly) throws Exception {
        String[] p = price.contains(",") ? price.split(",") : null;
        String[] l = props.contains(",") ? props.split(",") : null;
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray series = cc(s).getJSONArray("series");
        for (int i = 0; i < series.length(); i++) {
            JSONObject x = series.getJSONObject(i);
            JSONObject level = find(s, "levels", x.optString("level"));
            if (l != null && !(level.optString("propId").equals(l[0].trim()) && level.optString("id").equals(l[1].trim()))) {
                continue;
            }
            boolean priced = false;
            for (JSONObject m : models(s, x.getInt("id"), saleOnly)) {
                long min = p == null ? 0 : Long.parseLong(p[0].trim());
                long max = p == null ? 0 : Long.parseLong(p[1].trim());
                priced |= m.getLong("price") >= min && (max <= 0 || m.getLong("price") < max);
            }
            if (priced) {
                out.add(x);
            }
        }
        return out;
    }

    static JSONObject model(BackendServer s, JSONObject m) throws Exception {
        JSONObject x = find(s, "series", m.optString("series"));
        JSONObject b = find(s, "brands", x.optString("brand"));
        return new JSONObject().put("id", m.getInt("id")).put("name", name(s, m)).put("price", m.getLong("price"))
                .put("capacity", capacity(m)).put("imageUrl", s.base + "/img/series/" + x.getInt("id") + ".png")
                .put("brand", new JSONObject().put("id", b.getInt("id")).put("name", b.getString("name")))
                .put("driveInfo", drive(m, x)).put("engineInfo", m.optString("engineInfo"))
                .put("gearboxInfo", m.optString("gearbox")).put("enginePositionInfo", drive(m, x).substring(0, 2));
    }

    static String name(BackendServer s, JSONObject m) throws Exception {
        return find(s, "series", m.optString("series")).getString("name") + " " + m.getString("year") + " " + m.getString("trim");
    }

    static String drive(JSONObject m, JSONObject x) {
        return m.optString("drive", x.optString("drive"));
    }

    static String capacity(JSONObject m) {
        return m.optString("engine").replaceAll("[^0-9.]", "");
    }

    static String wan(long yuan) {
        return String.format("%.2f", yuan / 10000.0);
    }

    static JSONObject category(String name, String[][] specs) throws Exception {
        JSONArray a = new JSONArray();
        for (String[] spec : specs) {
            a.put(new JSONObject().put("name", spec[0]).put("unit", spec[1]).put("value", spec[2]));
        }
        return new JSONObject().put("category", name).put("specs", a);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** A script that runs the statement with the page's bridge (b) once the app has injected it. */
    static String bridge(String statement) {
        return "<script>function run(b){b.init(function(){});" + statement + "}"
                + "if(window.WebViewJavascriptBridge){run(window.WebViewJavascriptBridge);}"
                + "else{document.addEventListener('WebViewJavascriptBridgeReady',function(e){run(e.bridge);});}</script>";
    }

    static Reply form(String name, String phone, String cars, String error) throws Exception {
        return Reply.html("询价", "<h3>底价询车</h3>" + (error.isEmpty() ? "" : "<p class=\"error\">" + esc(error) + "</p>")
                + "<form method=\"post\"><input type=\"hidden\" id=\"cars\" name=\"cars\" value=\"" + esc(cars) + "\">"
                + "<p id=\"carsV\">正在读取您选择的车型…</p>"
                + "<p>姓名 <input name=\"name\" value=\"" + esc(name) + "\"></p>"
                + "<p>手机 <input name=\"phone\" value=\"" + esc(phone) + "\"></p>"
                + "<button type=\"submit\">提交询价</button></form>"
                + bridge("b.callHandler('JsToAppHandler',JSON.stringify({method:'YC_GetSeekCars',data:'{}'}),function(r){"
                        + "var cars=JSON.parse(r).responseData||[];document.getElementById('cars').value=JSON.stringify(cars);"
                        + "document.getElementById('carsV').innerHTML='已选择'+cars.length+'款车型';});"));
    }
}
