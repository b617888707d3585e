/*
 * Part of the backend replacement: the maintenance booking: the user's cars (top-level "carOwners"),
 * the regions where dealers serve a series, each dealer's booking days and hour slots (free stations
 * less the bookings held), its photos and its consultants online, and the booking page that books a
 * slot and creates the maintenance order (into the work bench's "maintains"). Its settings are the
 * "maintenance" section of data.json: days offered, hour slots with their stations, the discount of
 * each weekday, the dealers' rest days, photo counts and the employees online for consulting.
 */
package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;
import backend.BackendServer.Route;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

class Maintenance {

    static final String BOOKING_PAGE = "ya/maintain-create/";
    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    static void register(final BackendServer s) throws Exception {
        // The logged-in user's cars, as the app lists them.
        s.rest("user/car-owners", new Route() {
            public Reply handle(Call c) throws Exception {
                int owner = c.account().getInt("id");
                JSONArray out = new JSONArray();
                JSONArray all = s.list("carOwners");
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).optInt("owner") == owner) {
                        out.put(car(s, all.getJSONObject(i)));
                    }
                }
                return Reply.json(out);
            }
        });

        // The provinces, with their cities, that hold a dealer serving the series.
        s.rest("open/region-in-brand-service", new Route() {
            public Reply handle(Call c) throws Exception {
                int series = BackendServer.parseInt(c.param("series"), -1);
                String code = CarChoice.code(c.param("service"));
                JSONArray out = new JSONArray();
                JSONArray regions = CarChoice.cc(s).getJSONArray("regions");
                for (int i = 0; i < regions.length(); i++) {
                    JSONObject p = regions.getJSONObject(i);
                    JSONArray cities = new JSONArray();
                    for (int j = 0; j < p.getJSONArray("children").length(); j++) {
                        JSONObject city = p.getJSONArray("children").getJSONObject(j);
                        if (CarChoice.dealers(s, city.getInt("id"), series, code).length() > 0) {
                            cities.put(new JSONObject().put("id", city.getInt("id")).put("name", city.getString("name")));
                        }
                    }
                    if (cities.length() > 0) {
                        out.put(new JSONObject().put("id", p.getInt("id")).put("name", p.getString("name")).put("children", cities));
                    }
                }
                return Reply.json(out);
            }
        });

        s.rest("order/maintain-dates", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject d = s.find("dealers", "id", c.param("id"));
                if (d == null) {
                    return Reply.text(404, "没有这个商家");
                }
                JSONArray out = new JSONArray();
                for (LocalDate day = LocalDate.now().plusDays(1); !day.isAfter(lastDay(s)); day = day.plusDays(1)) {
                    out.put(new JSONObject().put("date", day.toString())
                            .put("dateFormat", WEEKDAYS[day.getDayOfWeek().getValue() - 1] + " "
                                    + day.format(DateTimeFormatter.ofPattern("MM-dd")))
                            .put("discount", rests(s, d, day) ? "" : String.valueOf(discount(s, day))));
                }
                return Reply.json(out);
            }
        });

        // The hour slots of a day: the stations still free (-1 unlimited), none on a rest day.
        s.rest("order/maintain-hours", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject d = s.find("dealers", "id", c.param("id"));
                LocalDate day = day(s, c.param("date"));
                if (d == null || day == null) {
                    return Reply.invalid("date", "请选择可预约的日期");
                }
                JSONArray out = new JSONArray();
                JSONArray hours = section(s).getJSONArray("hours");
                for (int i = 0; i < hours.length(); i++) {
                    JSONObject h = hours.getJSONObject(i);
                    boolean rest = rests(s, d, day);
                    int free = rest ? 0 : free(s, d.getInt("id"), day, h);
                    out.put(new JSONObject().put("date", day.toString()).put("timeStart", h.getString("timeStart"))
                            .put("timeEnd", h.getString("timeEnd")).put("discount", rest ? (Object) "" : discount(s, day))
                            .put("station", free).put("disabled", String.valueOf(free == 0)));
                }
                return Reply.json(out);
            }
        });

        s.rest("open/dealer-images", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONArray out = new JSONArray();
                int n = section(s).getJSONObject("dealerImages").optInt(c.param("id"));
                for (int i = 1; s.find("dealers", "id", c.param("id")) != null && i <= n; i++) {
                    out.put(new JSONObject().put("imageUrl", s.base + "/img/dealer/" + c.param("id") + "/" + i + ".png"));
                }
                return Reply.json(out);
            }
        });

        // The dealer's employees online for consulting, whom the app's chat opens with.
        s.rest("miscellaneous/dealer-consult-employees", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONArray online = section(s).getJSONArray("consultOnline");
                JSONArray out = new JSONArray();
                for (int i = 0; i < online.length(); i++) {
                    JSONObject a = s.find("accounts", "id", online.getInt(i));
                    if (a != null && a.optString("dealer").equals(c.param("id"))) {
                        out.put(new JSONObject().put("id", a.getInt("id")).put("jpushAlias", a.getString("jpushAlias"))
                                .put("displayName", a.getString("displayName"))
                                .put("avatarUrl", s.base + a.optString("avatarUrl", "/img/avatar/default.png")));
                    }
                }
                return Reply.json(out);
            }
        });

        // The booking page the slot's 立即预约 opens: a form for the contact; posting it books the slot.
        s.page(BOOKING_PAGE, new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject a = c.account();
                if (a == null && !c.param("token").isEmpty()) {
                    a = s.find("accounts", "token", c.param("token"));
                }
                if (a == null) {
                    return Reply.html("预约保养", "<p>请先登录</p>");
                }
                JSONObject d = s.find("dealers", "id", c.path.substring(BOOKING_PAGE.length()));
                LocalDate day = day(s, c.param("maintainDate"));
                JSONObject slot = null;
                JSONArray hours = section(s).getJSONArray("hours");
                for (int i = 0; i < hours.length(); i++) {
                    if (hours.getJSONObject(i).getString("timeStart").equals(c.param("startTime"))) {
                        slot = hours.getJSONObject(i);
                    }
                }
                JSONObject series = CarChoice.find(s, "series", c.param("carBrandId"));
                if (d == null || series == null || !CarChoice.serves(d, "MAINTAIN", series.getInt("id"))) {
                    return Reply.html("预约保养", "<p>该商家不提供此车系的保养服务</p>");
                }
                String error = day == null || slot == null || rests(s, d, day) ? "请选择可预约的时间"
                        : free(s, d.getInt("id"), day, slot) == 0 ? "该时段已约满，请选择其他时间" : "";
                // the form's fields, before the query's (the plate comes in both)
                String name = field(c, "name");
                String phone = field(c, "phone");
                String license = field(c, "carLicense").toUpperCase();
                if (c.method.equals("POST") && error.isEmpty()) {
                    error = name.isEmpty() ? "请填写联系人" : !phone.matches("1\\d{10}") ? "请填写正确的手机号码" : "";
                    if (error.isEmpty()) {
                        return book(s, a, d, series, day, slot, name, phone, license);
                    }
                }
                if (!c.method.equals("POST")) {
                    name = a.optString("realName", a.optString("displayName"));
                    phone = a.optString("phone");
                }
                String car = CarChoice.find(s, "brands", series.optString("brand")).getString("name") + " " + series.getString("name");
                return Reply.html("预约保养", "<h3>预约保养</h3>" + (error.isEmpty() ? "" : "<p class=\"error\">" + BackendServer.esc(error) + "</p>")
                        + "<p>商家：" + BackendServer.esc(d.getString("name")) + "</p><p>车型：" + BackendServer.esc(car) + "</p>"
                        + "<p>时间：" + c.param("maintainDate") + " " + c.param("startTime") + "-" + c.param("endTime") + "</p>"
                        + "<form method=\"post\" action=\"" + s.base + "/h5/" + c.path + "?" + c.uri.getRawQuery() + "\">"
                        + "<input type=\"hidden\" name=\"token\" value=\"" + a.optString("token") + "\">"
                        + "<p>车牌 <input name=\"carLicense\" value=\"" + BackendServer.esc(license) + "\"></p>"
                        + "<p>联系人 <input name=\"name\" value=\"" + BackendServer.esc(name) + "\"></p>"
                        + "<p>手机 <input name=\"phone\" value=\"" + BackendServer.esc(phone) + "\"></p>"
                        + "<button type=\"submit\">确认预约</button></form>");
            }
        });
    }

    /** Books the slot: the order goes to the chosen dealer's work bench, to confirm. */
    private static Reply book(BackendServer s, JSONObject a, JSONObject d, JSONObject series, LocalDate day, JSONObject slot,
            String name, String phone, String license) throws Exception {
        JSONArray maintains = s.data.getJSONObject("workBench").getJSONArray("maintains");
        int id = 0;
        for (int i = 0; i < maintains.length(); i++) {
            id = Math.max(id, maintains.getJSONObject(i).getInt("id"));
        }
        String car = CarChoice.find(s, "brands", series.optString("brand")).getString("name") + " " + series.getString("name");
        String when = day + " " + slot.getString("timeStart");
        maintains.put(new JSONObject().put("id", id + 1).put("time", CarChoice.now()).put("customer", a.getInt("id"))
                .put("carBrandName", car).put("maintainDatetime", when).put("maintainDiscount", discount(s, day))
                .put("grabbedBy", d.getInt("id")).put("grabbedAt", CarChoice.now()).put("dealer", d.getInt("id"))
                .put("timeEnd", slot.getString("timeEnd")).put("series", series.getInt("id")).put("carLicense", license)
                .put("name", name).put("phone", phone));
        return Reply.html("预约成功", "<h3>预约成功</h3><p>订单号：" + (id + 1) + "</p><p>" + BackendServer.esc(d.getString("name"))
                + "</p><p>" + BackendServer.esc(car) + " " + BackendServer.esc(license) + "</p><p>" + when + "-" + slot.getString("timeEnd")
                + "</p><p>商家确认后将电话联系您。</p>");
    }

    private static String field(Call c, String key) {
        return (c.form.containsKey(key) ? c.form.get(key).get(0) : c.param(key)).trim();
    }

    static JSONObject section(BackendServer s) throws Exception {
        return s.data.getJSONObject("maintenance");
    }

    /** A car of "carOwners" as the app reads it: without its owner, with absolute image URLs. */
    static JSONObject car(BackendServer s, JSONObject stored) throws Exception {
        JSONObject o = new JSONObject(stored.toString());
        o.remove("owner");
        JSONObject brand = o.getJSONObject("brand");
        brand.put("imageUrl", absolute(s, brand.optString("imageUrl")));
        for (String key : new String[] {"paperImage", "identityImage"}) {
            JSONArray images = o.optJSONArray(key);
            for (int i = 0; images != null && i < images.length(); i++) {
                images.getJSONObject(i).put("imageurl", absolute(s, images.getJSONObject(i).optString("imageurl")));
            }
        }
        return o;
    }

    static String absolute(BackendServer s, String url) {
        return url.startsWith("http://") || url.startsWith("https://") ? url : s.base + url;
    }

    /** The last day bookings are taken for: they open from tomorrow on, for "days" days. */
    private static LocalDate lastDay(BackendServer s) throws Exception {
        return LocalDate.now().plusDays(section(s).getInt("days"));
    }

    /** The day if it is one bookings are taken for, else null. */
    private static LocalDate day(BackendServer s, String text) throws Exception {
        LocalDate day;
        try {
            day = LocalDate.parse(text);
        } catch (Exception e) {
            return null;
        }
        return day.isAfter(LocalDate.now()) && !day.isAfter(lastDay(s)) ? day : null;
    }

    private static int discount(BackendServer s, LocalDate day) throws Exception {
        return section(s).getJSONArray("discounts").getInt(day.getDayOfWeek().getValue() - 1);
    }

    private static boolean rests(BackendServer s, JSONObject dealer, LocalDate day) throws Exception {
        JSONArray days = section(s).getJSONObject("restDays").optJSONArray(dealer.getString("id"));
        for (int i = 0; days != null && i < days.length(); i++) {
            if (days.getInt(i) == day.getDayOfWeek().getValue()) {
                return true;
            }
        }
        return false;
    }

    /** The stations of the slot still free that day: those it has less the bookings held; -1 unlimited. */
    private static int free(BackendServer s, int dealer, LocalDate day, JSONObject slot) throws Exception {
        int stations = slot.getInt("station");
        JSONArray maintains = s.data.getJSONObject("workBench").getJSONArray("maintains");
        for (int i = 0; stations > 0 && i < maintains.length(); i++) {
            JSONObject o = maintains.getJSONObject(i);
            if (o.optInt("dealer") == dealer && o.getString("maintainDatetime").equals(day + " " + slot.getString("timeStart"))) {
                stations--;
            }
        }
        return stations;
    }
}
