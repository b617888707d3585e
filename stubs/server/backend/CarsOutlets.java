/*
 * Part of the backend replacement: the customer's cars, violations, coupons, and the service outlets.
 * The cars are the top-level "carOwners" (each with its owner's account id; the list itself,
 * user/car-owners, and the dealers' photos belong to the maintenance part); the coupons are the work bench's, the ones a
 * customer owns; the outlets are the shared dealers with the services they offer. The rest lives
 * in the "carsOutlets" section: the service kinds, plate codes of the regions, violation records,
 * the legacy violation cities and the plates saved the legacy way.
 */
package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;
import backend.BackendServer.Route;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

class CarsOutlets {

    private static final String PLATE = "[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5}";

    static void register(final BackendServer s) throws Exception {
        // ---- service outlets

        s.rest("miscellaneous/services-region", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONArray out = new JSONArray();
                JSONArray regions = CarChoice.cc(s).getJSONArray("regions");
                for (int i = 0; i < regions.length(); i++) {
                    JSONObject p = regions.getJSONObject(i);
                    JSONArray children = new JSONArray();
                    for (int j = 0; j < p.getJSONArray("children").length(); j++) {
                        JSONObject city = p.getJSONArray("children").getJSONObject(j);
                        if (outlets(s, city.getInt("id"), "", "").size() > 0) {
                            children.put(new JSONObject().put("id", city.getInt("id")).put("name", city.getString("name")));
                        }
                    }
                    if (children.length() > 0) {
                        out.put(new JSONObject().put("id", p.getInt("id")).put("name", p.getString("name")).put("children", children));
                    }
                }
                return Reply.json(out);
            }
        });

        // The brands with the series that outlets of the region serve.
        s.rest("miscellaneous/services-brand", new Route() {
            public Reply handle(Call c) throws Exception {
                int region = BackendServer.parseInt(c.param("region"), 0);
                JSONArray out = new JSONArray();
                JSONArray brands = CarChoice.cc(s).getJSONArray("brands");
                JSONArray series = CarChoice.cc(s).getJSONArray("series");
                for (int i = 0; i < brands.length(); i++) {
                    JSONObject b = brands.getJSONObject(i);
                    JSONArray children = new JSONArray();
                    for (int j = 0; j < series.length(); j++) {
                        JSONObject x = series.getJSONObject(j);
                        if (x.getInt("brand") == b.getInt("id") && outlets(s, region, "", x.optString("id")).size() > 0) {
                            children.put(new JSONObject().put("id", x.getInt("id")).put("name", x.getString("name")));
                        }
                    }
                    if (children.length() > 0) {
                        out.put(new JSONObject().put("id", b.getInt("id")).put("name", b.getString("name")).put("children", children));
                    }
                }
                return Reply.json(out);
            }
        });

        // The services that outlets of the region offer (for the series or brand, if one is chosen).
        s.rest("miscellaneous/services", new Route() {
            public Reply handle(Call c) throws Exception {
                int region = BackendServer.parseInt(c.param("region"), 0);
                JSONArray out = new JSONArray();
                JSONArray kinds = section(s).getJSONArray("services");
                for (int i = 0; i < kinds.length(); i++) {
                    JSONObject k = kinds.getJSONObject(i);
                    if (outlets(s, region, k.getString("name"), c.param("brand")).size() > 0) {
                        out.put(k);
                    }
                }
                return Reply.json(out);
            }
        });

        s.rest("miscellaneous/services-dealer", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONArray items = new JSONArray();
                for (JSONObject d : outlets(s, BackendServer.parseInt(c.param("region"), 0), c.param("service"), c.param("brand"))) {
                    JSONArray offered = new JSONArray();
                    JSONArray kinds = section(s).getJSONArray("services");
                    for (int i = 0; i < kinds.length(); i++) {
                        if (d.getJSONObject("services").has(kinds.getJSONObject(i).getString("name"))) {
                            offered.put(kinds.getJSONObject(i).getString("text"));
                        }
                    }
                    items.put(CarChoice.dealerItem(s, d).put("serviceList", offered));
                }
                return Reply.page(c, items, 10);
            }
        });

        // ---- the customer's cars

        s.rest("open/lllega-province", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONArray out = new JSONArray();
                JSONArray regions = CarChoice.cc(s).getJSONArray("regions");
                JSONObject plates = section(s).getJSONObject("plates");
                for (int i = 0; i < regions.length(); i++) {
                    JSONObject p = regions.getJSONObject(i);
                    out.put(new JSONObject().put("id", p.getInt("id")).put("provinceCode", plates.optString(p.optString("id")))
                            .put("province", p.getString("name")));
                }
                return Reply.json(out);
            }
        });

        s.rest("open/lllega-province-city", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject p = CarChoice.find(s, "regions", c.param("id"));
                if (p == null) {
                    return Reply.text(404, "没有这个省份");
                }
                JSONArray out = new JSONArray();
                for (int i = 0; i < p.getJSONArray("children").length(); i++) {
                    JSONObject city = p.getJSONArray("children").getJSONObject(i);
                    out.put(new JSONObject().put("id", city.getInt("id"))
                            .put("cityCode", section(s).getJSONObject("plates").optString(city.optString("id")))
                            .put("cityName", city.getString("name")).put("province", p.getString("name")));
                }
                return Reply.json(out);
            }
        });

        s.rest("user/car-owner", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject car = car(s, c);
                return car == null ? Reply.text(404, "没有这辆车") : Reply.json(Maintenance.car(s, car));
            }
        });

        // Whether the plate is held already: by another car of the user, or by someone else, whose
        // papers may be uploaded or valid (then the user must show the ID card as well).
        s.rest("user/car-owner-exist", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject mine = holder(s, c.param("license"), c.param("carId"), c.account().getInt("id"), true);
                JSONObject other = holder(s, c.param("license"), c.param("carId"), c.account().getInt("id"), false);
                JSONObject held = mine != null ? mine : other;
                String paper = held == null ? "" : held.optString("paperStatus");
                return Reply.json(new JSONObject().put("exist", held != null).put("userOwned", mine != null)
                        .put("paperUploaded", other != null && (paper.equals("UPLOAD") || paper.equals("VALID")))
                        .put("paperValid", paper.equals("VALID")));
            }
        });

        Route save = new Route() {
            public Reply handle(Call c) throws Exception {
                boolean add = c.path.equals("user/car-owner-add");
                int owner = c.account().getInt("id");
                JSONObject car = add ? null : car(s, c);
                if (!add && car == null) {
                    return Reply.text(404, "没有这辆车");
                }
                JSONObject series = CarChoice.find(s, "series", c.param("seriesId"));
                JSONObject city = null;
                for (JSONObject x : CarChoice.cities(s)) {
                    city = x.optString("id").equals(c.param("regionId")) ? x : city;
                }
                String license = c.param("carLicense").trim().toUpperCase();
                String paper = c.param("paperImage").equals("null") ? "" : c.param("paperImage");
                String identity = c.param("identityImage");
                String carId = car == null ? "" : car.optString("id");
                JSONObject other = holder(s, license, carId, owner, false);
                if (series == null) {
                    return Reply.invalid("seriesId", "请选择车系");
                }
                if (city == null) {
                    return Reply.invalid("regionId", "请选择所在城市");
                }
                if (!license.matches(PLATE)) {
                    return Reply.invalid("carLicense", "请输入有效车牌号");
                }
                if (holder(s, license, carId, owner, true) != null) {
                    return Reply.invalid("carLicense", "您已添加过车牌" + license);
                }
                if (other != null && other.optString("paperStatus").matches("UPLOAD|VALID") && identity.isEmpty()) {
                    return Reply.invalid("identityImage", "该车牌已被他人认证，请上传您的身份证照片");
                }
                if (car != null && car.optString("paperStatus").equals("VALID")
                        && !(license.equals(car.getString("carLicense")) && series.getInt("id") == car.getJSONObject("brand").getInt("id"))) {
                    return Reply.invalid("carLicense", "已认证车辆不能修改车牌和车系");
                }
                if (car == null) {
                    car = new JSONObject().put("id", s.nextId("carOwners")).put("owner", owner)
                            .put("carStatus", owned(s, owner).isEmpty() ? "DEFAULT" : "NORMAL").put("peccancyStatus", "CLOSE")
                            .put("carEngine", "").put("carIdentification", "").put("paperImage", new JSONArray())
                            .put("identityImage", new JSONArray()).put("createdAt", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    paper(car, "NONE");
                    s.list("carOwners").put(car);
                }
                car.put("carLicense", license).put("region", new JSONObject().put("id", city.getInt("id")).put("name", city.getString("name")))
                        .put("brand", new JSONObject().put("id", series.getInt("id")).put("name", series.getString("name"))
                                .put("imageUrl", "/img/series/" + series.getInt("id") + ".png"));
                // new papers go to be checked
                if (!paper.equals(keys(car.getJSONArray("paperImage"))) || !identity.equals(keys(car.getJSONArray("identityImage")))) {
                    car.put("paperImage", images(paper)).put("identityImage", images(identity));
                    paper(car, paper.isEmpty() ? "NONE" : "UPLOAD");
                }
                return Reply.json(new JSONObject().put("success", true).put("message", add ? "添加成功" : "修改成功")
                        .put("carOwnerId", car.getInt("id")));
            }
        };
        s.rest("user/car-owner-add", save);
        s.rest("user/car-owner-edit", save);

        s.rest("user/car-owner-default", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject car = car(s, c);
                if (car == null) {
                    return Reply.result(false, "没有这辆车");
                }
                for (JSONObject x : owned(s, car.getInt("owner"))) {
                    x.put("carStatus", x == car ? "DEFAULT" : "NORMAL");
                }
                return Reply.result(true, car.getString("carLicense") + "已设为默认车辆");
            }
        });

        s.rest("user/car-owner-delete", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject car = car(s, c);
                if (car == null) {
                    return Reply.result(false, "没有这辆车");
                }
                if (car.optString("paperStatus").equals("VALID") || car.optString("paperStatus").equals("UPLOAD")) {
                    return Reply.result(false, "认证中或已认证的车辆不能删除");
                }
                JSONArray all = s.list("carOwners");
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i) == car) {
                        all.remove(i);
                        break;
                    }
                }
                List<JSONObject> rest = owned(s, car.getInt("owner"));
                if (car.optString("carStatus").equals("DEFAULT") && !rest.isEmpty()) {
                    rest.get(0).put("carStatus", "DEFAULT");
                }
                return Reply.result(true, "已删除" + car.getString("carLicense"));
            }
        });

        Route peccancy = new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject car = car(s, c);
                boolean open = c.path.endsWith("open");
                if (car == null) {
                    return Reply.result(false, "没有这辆车");
                }
                if (!car.optString("paperStatus").equals("VALID")) {
                    return Reply.result(false, "认证车辆才可设置违章提醒");
                }
                car.put("peccancyStatus", open ? "OPEN" : "CLOSE");
                return Reply.result(true, open ? "违章提醒已开启" : "违章提醒已关闭");
            }
        };
        s.rest("user/car-peccancy-open", peccancy);
        s.rest("user/car-peccancy-close", peccancy);

        // The violation records of the car's plate, with the sums of those not handled yet.
        s.rest("user/car-peccancy-select", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject car = car(s, c);
                if (car == null) {
                    return Reply.text(404, "没有这辆车");
                }
                if (!car.optString("paperStatus").equals("VALID")) {
                    return Reply.invalid("id", "认证车辆才能查询违章");
                }
                JSONArray list = new JSONArray();
                int open = 0, score = 0, money = 0;
                JSONArray all = section(s).getJSONArray("violations");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject v = all.getJSONObject(i);
                    if (v.getString("license").equals(car.getString("carLicense"))) {
                        JSONObject row = new JSONObject(v.toString());
                        row.remove("license");
                        list.put(row.put("handled", v.optBoolean("handled") ? "已处理" : "未处理"));
                        if (!v.optBoolean("handled")) {
                            open++;
                            score += v.getInt("fen");
                            money += v.getInt("money");
                        }
                    }
                }
                return Reply.json(new JSONObject().put("city", car.getJSONObject("region").getString("name"))
                        .put("totalMoney", money).put("totalScore", score).put("noHandled", open)
                        .put("nowTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                        .put("yearTest", car.optString("yearTest")).put("wzList", list));
            }
        });

        // ---- the customer's coupons: the work bench's coupons that the user owns

        s.rest("user/coupons", new Route() {
            public Reply handle(Call c) throws Exception {
                String filter = c.param("filter");
                JSONArray out = new JSONArray();
                JSONArray all = s.data.getJSONObject("workBench").getJSONArray("coupons");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject k = all.getJSONObject(i);
                    boolean used = k.optBoolean("used");
                    boolean expired = !used && WorkBench.expired(k);
                    if (k.optInt("owner") == c.account().getInt("id")
                            && (filter.equals("used") ? used : filter.equals("outed") ? expired : !used && !expired)) {
                        JSONObject coupon = new JSONObject(k.toString());
                        for (String key : new String[] {"owner", "car", "usedByDealer", "usedByEmployee", "usedService"}) {
                            coupon.remove(key);
                        }
                        out.put(coupon.put("id", i + 1).put("couponTimeout", String.valueOf(WorkBench.expired(k))));
                    }
                }
                return Reply.json(out);
            }
        });

        // A code handed out on paper becomes the user's coupon; a code that someone holds already fails.
        s.rest("user/coupon-exchange", new Route() {
            public Reply handle(Call c) throws Exception {
                String code = c.param("code").trim().toUpperCase();
                JSONObject k = null;
                JSONArray all = s.data.getJSONObject("workBench").getJSONArray("coupons");
                for (int i = 0; i < all.length(); i++) {
                    k = all.getJSONObject(i).getString("code").equals(code) ? all.getJSONObject(i) : k;
                }
                int owner = c.account().getInt("id");
                if (code.isEmpty() || k == null) {
                    return Reply.result(false, "兑换码不存在");
                }
                if (k.optInt("owner") == owner) {
                    return Reply.result(false, "您已拥有这张票券");
                }
                if (k.optInt("owner") != 0) {
                    return Reply.result(false, "该兑换码已被兑换");
                }
                if (WorkBench.expired(k)) {
                    return Reply.result(false, "该票券已过期");
                }
                k.put("owner", owner).put("car", new JSONObject());
                return Reply.result(true, "兑换成功：" + k.getString("couponTitle"));
            }
        });

        // The code as a QR image for the dealer's scanner; the coupon is now used with that car.
        s.rest("user/coupon-qr-code", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject k = null;
                JSONArray all = s.data.getJSONObject("workBench").getJSONArray("coupons");
                for (int i = 0; i < all.length(); i++) {
                    k = all.getJSONObject(i).getString("code").equals(c.param("code")) ? all.getJSONObject(i) : k;
                }
                int owner = c.account().getInt("id");
                JSONObject car = holder(s, c.param("license"), "", owner, true);
                if (k == null || k.optInt("owner") != owner) {
                    return Reply.text(404, "没有这张票券");
                }
                if (k.optBoolean("used")) {
                    return Reply.invalid("code", "该票券已使用");
                }
                if (car == null || !k.optString("couponCarValid").equals("NONE") && !car.optString("paperStatus").equals("VALID")) {
                    return Reply.invalid("license", "请选择已认证的车辆");
                }
                k.put("car", new JSONObject().put("license", car.getString("carLicense"))
                        .put("seriesName", seriesName(s, car))
                        .put("paperValid", String.valueOf(car.optString("paperStatus").equals("VALID")))
                        .put("createdAt", car.optString("createdAt")));
                BitMatrix m = new QRCodeWriter().encode(k.getString("code"), BarcodeFormat.QR_CODE, 240, 240);
                BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < m.getWidth(); x++) {
                    for (int y = 0; y < m.getHeight(); y++) {
                        img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                return new Reply(200, "image/png", out.toByteArray());
            }
        });

        // ---- legacy plate management

        s.legacy("getweizhangcity", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONArray out = new JSONArray();
                JSONArray cities = section(s).getJSONArray("violationCities");
                for (int i = 0; i < cities.length(); i++) {
                    JSONObject city = new JSONObject(cities.getJSONObject(i).toString());
                    JSONObject group = null;
                    for (int j = 0; j < out.length(); j++) {
                        group = out.getJSONObject(j).getString("province").equals(city.getString("province")) ? out.getJSONObject(j) : group;
                    }
                    if (group == null) {
                        group = new JSONObject().put("province", city.getString("province")).put("list", new JSONArray());
                        out.put(group);
                    }
                    city.remove("province");
                    group.getJSONArray("list").put(city);
                }
                return Reply.legacy(1, "ok", out);
            }
        });

        // The plate, city and the numbers that city's violation office asks for ("1" when left empty).
        s.legacy("myCar", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject u = c.user();
                JSONObject city = null;
                JSONArray cities = section(s).getJSONArray("violationCities");
                for (int i = 0; i < cities.length(); i++) {
                    city = cities.getJSONObject(i).getString("city_code").equals(c.param("citybh")) ? cities.getJSONObject(i) : city;
                }
                String carno = c.param("carno").toUpperCase();
                if (u == null) {
                    return Reply.legacy(0, "请先登录", null);
                }
                if (!carno.matches(PLATE)) {
                    return Reply.legacy(0, "请输入有效车牌号", null);
                }
                if (city == null) {
                    return Reply.legacy(0, "请选择查询城市", null);
                }
                String error = number(city, "engine", c.param("engineno"), "发动机号码");
                error = error != null ? error : number(city, "class", c.param("classno"), "车架识别码");
                if (error != null) {
                    return Reply.legacy(0, error, null);
                }
                JSONArray saved = section(s).getJSONArray("legacyCars");
                for (int i = saved.length() - 1; i >= 0; i--) {
                    if (saved.getJSONObject(i).optInt("uid") == u.getInt("id")) {
                        saved.remove(i);
                    }
                }
                saved.put(new JSONObject().put("uid", u.getInt("id")).put("carno", carno).put("citybh", city.getString("city_code"))
                        .put("engineno", city.optInt("engine") == 1 ? c.param("engineno") : "")
                        .put("classno", city.optInt("class") == 1 ? c.param("classno") : ""));
                return Reply.legacy(1, "车牌" + carno + "已保存", null);
            }
        });
    }

    static JSONObject section(BackendServer s) throws Exception {
        return s.data.getJSONObject("carsOutlets");
    }

    /** The brand and series of the car, as the coupon check shows them. */
    private static String seriesName(BackendServer s, JSONObject car) throws Exception {
        JSONObject x = CarChoice.find(s, "series", car.getJSONObject("brand").optString("id"));
        JSONObject b = x == null ? null : CarChoice.find(s, "brands", x.optString("brand"));
        return (b == null ? "" : b.getString("name") + " ") + car.getJSONObject("brand").getString("name");
    }

    /** The uploaded files of a comma list of keys, as a car holds its papers. */
    private static JSONArray images(String keys) throws Exception {
        JSONArray out = new JSONArray();
        for (String k : keys.isEmpty() ? new String[0] : keys.split(",")) {
            out.put(new JSONObject().put("key", k).put("imageurl", "/upload/files/" + k));
        }
        return out;
    }

    private static String keys(JSONArray images) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < images.length(); i++) {
            sb.append(i == 0 ? "" : ",").append(images.getJSONObject(i).optString("key"));
        }
        return sb.toString();
    }

    private static void paper(JSONObject car, String status) throws Exception {
        car.put("paperStatus", status).put("failtext", "").put("paperStatusComment",
                status.equals("VALID") ? "认证成功" : status.equals("UPLOAD") ? "认证中" : status.equals("REFUSE") ? "认证失败" : "未认证");
    }

    /** The user's cars. */
    static List<JSONObject> owned(BackendServer s, int owner) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray all = s.list("carOwners");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt("owner") == owner) {
                out.add(all.getJSONObject(i));
            }
        }
        return out;
    }

    /** The car of the request's id, if it is the user's. */
    private static JSONObject car(BackendServer s, Call c) throws Exception {
        JSONObject car = s.find("carOwners", "id", c.param("id"));
        return car != null && car.optInt("owner") == c.account().getInt("id") ? car : null;
    }

    /** Another car than carId with the plate: one of the user's (mine) or of someone else. */
    private static JSONObject holder(BackendServer s, String license, String carId, int owner, boolean mine) throws Exception {
        JSONArray all = s.list("carOwners");
        for (int i = 0; i < all.length(); i++) {
            JSONObject x = all.getJSONObject(i);
            if (x.optString("carLicense").equalsIgnoreCase(license.trim()) && !x.optString("id").equals(carId)
                    && (x.optInt("owner") == owner) == mine) {
                return x;
            }
        }
        return null;
    }

    /** The outlets in the region that offer the service (any when "", or one of a comma list) for the brands or series. */
    static List<JSONObject> outlets(BackendServer s, int region, String service, String brand) throws Exception {
        List<String> codes = service.isEmpty() ? null : Arrays.asList(service.split(","));
        List<Integer> series = new ArrayList<Integer>();
        JSONArray all = CarChoice.cc(s).getJSONArray("series");
        for (String id : brand.split(",")) {
            for (int i = 0; i < all.length() && !id.trim().isEmpty() && !id.trim().equals("0"); i++) {
                JSONObject x = all.getJSONObject(i);
                if (x.optString("id").equals(id.trim()) || x.optString("brand").equals(id.trim())) {
                    series.add(x.getInt("id"));
                }
            }
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray dealers = s.list("dealers");
        JSONArray kinds = section(s).getJSONArray("services");
        for (int i = 0; i < dealers.length(); i++) {
            JSONObject d = dealers.getJSONObject(i);
            boolean offers = false;
            for (int j = 0; j < kinds.length() && CarChoice.inRegion(s, d.optInt("region"), region); j++) {
                JSONObject k = kinds.getJSONObject(j);
                String code = k.getString("name");
                if (d.optJSONObject("services") == null || !d.getJSONObject("services").has(code) || codes != null && !codes.contains(code)) {
                    continue;
                }
                boolean anySeries = series.isEmpty() || k.optBoolean("ignoreBrand") && codes != null;
                for (int x = 0; !anySeries && x < series.size(); x++) {
                    anySeries = CarChoice.serves(d, code, series.get(x));
                }
                offers |= anySeries;
            }
            if (offers) {
                out.add(d);
            }
        }
        return out;
    }

    /** The error for a number a city's rules ask for (field "engine" or "class"), or null. */
    private static String number(JSONObject city, String field, String value, String name) throws Exception {
        int digits = city.optInt(field + "no");
        if (city.optInt(field) != 1) {
            return null;
        }
        if (digits > 0 && value.length() != digits) {
            return "请输入" + name + "后" + digits + "位";
        }
        return digits == 0 && (value.length() < 6 || value.equals("1")) ? "请输入完整的" + name : null;
    }
}
