/*
 * Part of the backend replacement: the legacy questions and answers (method=QA*, myQA, ad), and the
 * question's web page that the app shares (ywbd/do_index). The data is the "answers" section:
 * boards, their categories, the categories' tags, questions, answers, likes and ad positions. The
 * legacy user is the account whose id the form's uid gives.
 */
package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;
import backend.BackendServer.Route;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class Answers {

    static void register(final BackendServer s) throws Exception {
        s.legacy("ad", new Route() {
            public Reply handle(Call c) throws Exception {
                return Reply.legacy(1, "ok", area(s).getJSONArray("adPositions"));
            }
        });

        s.legacy("QACategory", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject out = new JSONObject();
                JSONArray boards = area(s).getJSONArray("boards");
                for (int b = 0; b < boards.length(); b++) {
                    String key = boards.getJSONObject(b).getString("key");
                    JSONArray cats = new JSONArray();
                    for (JSONObject cat : all(s, "categories")) {
                        if (!cat.getString("board").equals(key)) {
                            continue;
                        }
                        JSONArray tags = new JSONArray();
                        for (JSONObject tag : all(s, "tags")) {
                            if (tag.getInt("parent") == cat.getInt("cid")) {
                                tags.put(new JSONObject().put("name", tag.getString("name")).put("cid", tag.getInt("cid")));
                            }
                        }
                        cats.put(new JSONObject().put("name", cat.getString("name")).put("cid", cat.getInt("cid"))
                                .put("list2", tags));
                    }
                    out.put(key, cats);
                }
                return Reply.legacy(1, "ok", out);
            }
        });

        s.legacy("QAList", new Route() {
            public Reply handle(Call c) throws Exception {
                List<JSONObject> found = new ArrayList<JSONObject>();
                String key = c.param("key");
                for (JSONObject q : all(s, "questions")) {
                    if ((key.isEmpty() || q.getString("title").contains(key) || q.getString("content").contains(key))
                            && (c.param("cid").isEmpty() || q.optString("cid").equals(c.param("cid")))
                            && (c.param("tid").isEmpty() || q.optString("tid").equals(c.param("tid")))) {
                        found.add(q);
                    }
                }
                final boolean hot = c.param("sort").equals("1");
                Collections.sort(found, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        try {
                            int byAnswers = answersOf(s, b.getInt("qid")).size() - answersOf(s, a.getInt("qid")).size();
                            return hot && byAnswers != 0 ? byAnswers : b.getString("date").compareTo(a.getString("date"));
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
                JSONArray rows = new JSONArray();
                for (JSONObject q : found) {
                    rows.put(new JSONObject().put("qid", q.getInt("qid")).put("num", answersOf(s, q.getInt("qid")).size())
                            .put("title", q.getString("title")).put("date", q.getString("date"))
                            .put("nickname", name(s, q.getInt("uid"))));
                }
                return Reply.legacyPage(c, rows);
            }
        });

        s.legacy("QAInfo", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject q = find(s, "questions", "qid", c.param("qid"));
                if (q == null) {
                    return Reply.legacy(-1, "问题不存在", null);
                }
                JSONArray list = new JSONArray();
                for (JSONObject an : answersOf(s, q.getInt("qid"))) {
                    JSONObject u = s.find("accounts", "id", an.getInt("uid"));
                    JSONObject d = u == null ? null : s.find("dealers", "id", u.optInt("dealer"));
                    int praise = likesOf(s, an.getInt("aid"));
                    list.put(new JSONObject().put("aid", an.getInt("aid")).put("alogo", avatar(s, u))
                            .put("num", answeredBy(s, an.getInt("uid"))).put("ans_user_id", an.getInt("uid"))
                            .put("atype", d == null ? "车主" : d.optString("typeName")).put("acontent", an.getString("acontent"))
                            .put("nickname", name(s, an.getInt("uid"))).put("praise", praise)
                            .put("aphone", d == null ? "" : u.optString("phone")).put("adate", an.getString("adate"))
                            .put("dealername", d == null ? "" : d.getString("name"))
                            .put("evaluate", d == null ? "" : s.base + "/img/star/" + Math.min(praise, 5) + ".png"));
                }
                JSONObject u = s.find("accounts", "id", q.getInt("uid"));
                return Reply.legacy(1, "ok", new JSONObject().put("logo", avatar(s, u)).put("title", q.getString("title"))
                        .put("content", q.getString("content")).put("ans_user_id", q.getInt("uid"))
                        .put("num", list.length()).put("nickname", name(s, q.getInt("uid"))).put("date", q.getString("date"))
                        .put("pic", q.getJSONArray("pic")).put("list", list));
            }
        });

        s.legacy("QAInfoPraise", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject u = c.user();
                JSONObject an = find(s, "answers", "aid", c.param("aid"));
                if (u == null) {
                    return Reply.legacy(-1, "请先登录", null);
                }
                if (an == null) {
                    return Reply.legacy(-1, "回答不存在", null);
                }
                for (JSONObject like : all(s, "likes")) {
                    if (like.getInt("aid") == an.getInt("aid") && like.getInt("uid") == u.getInt("id")) {
                        return Reply.legacy(-1, "您已经赞过了", null);
                    }
                }
                area(s).getJSONArray("likes").put(new JSONObject().put("aid", an.getInt("aid")).put("uid", u.getInt("id")));
                return Reply.legacy(1, "点赞成功", null);
            }
        });

        s.legacy("QAInfoAnswer", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject u = c.user();
                JSONObject q = find(s, "questions", "qid", c.param("qid"));
                if (u == null) {
                    return Reply.legacy(-1, "请先登录", null);
                }
                if (q == null) {
                    return Reply.legacy(-1, "问题不存在", null);
                }
                if (c.param("acontent").trim().isEmpty()) {
                    return Reply.legacy(0, "请输入您的答案", null);
                }
                area(s).getJSONArray("answers").put(new JSONObject().put("aid", nextId(s, "answers", "aid"))
                        .put("qid", q.getInt("qid")).put("uid", u.getInt("id")).put("acontent", c.param("acontent").trim())
                        .put("adate", now()));
                return Reply.legacy(1, "回答成功", null);
            }
        });

        s.legacy("QAInfoAsk", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject u = c.user();
                JSONObject cat = find(s, "categories", "cid", c.param("cid"));
                String content = c.param("content").trim();
                if (u == null) {
                    return Reply.legacy(-1, "请先登录", null);
                }
                if (cat == null) {
                    return Reply.legacy(0, "请选择问题类型", null);
                }
                if (!cat.getString("board").equals("gclist") && c.param("cxid").isEmpty()) {
                    return Reply.legacy(0, "请选择车系", null);
                }
                if (content.length() < 6 || content.length() > 500) {
                    return Reply.legacy(0, "问题内容须为6到500个字", null);
                }
                JSONArray pic = new JSONArray();
                for (int i = 1; i <= 4; i++) {
                    byte[] img = c.files.get("img" + i);
                    if (img != null && img.length > 0) {
                        String uuid = UUID.randomUUID().toString().replace("-", "");
                        s.uploads.put(uuid, img);
                        pic.put(s.base + "/upload/files/" + uuid);
                    }
                }
                String title = c.param("title").trim();
                area(s).getJSONArray("questions").put(new JSONObject().put("qid", nextId(s, "questions", "qid"))
                        .put("uid", u.getInt("id")).put("cid", cat.getInt("cid")).put("tid", 0)
                        .put("cxid", c.param("cxid")).put("title", title.isEmpty() ? content : title)
                        .put("content", content).put("pic", pic).put("date", now()));
                return Reply.legacy(1, "问题提交成功", null);
            }
        });

        s.legacy("myQA", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject u = c.user();
                if (u == null) {
                    return Reply.legacy(-1, "请先登录", null);
                }
                int uid = u.getInt("id");
                JSONArray rows = new JSONArray();
                if (c.param("type").equals("0")) {
                    for (JSONObject q : newest(all(s, "questions"), "date")) {
                        if (q.getInt("uid") != uid) {
                            continue;
                        }
                        List<JSONObject> ans = answersOf(s, q.getInt("qid"));
                        JSONObject cat = find(s, "categories", "cid", q.getString("cid"));
                        rows.put(new JSONObject().put("qid", q.getInt("qid")).put("title", q.getString("title"))
                                .put("cat", q.getInt("cid")).put("qname", cat.getString("name"))
                                .put("acontent", ans.isEmpty() ? "" : ans.get(ans.size() - 1).getString("acontent"))
                                .put("create_time", q.getString("date")).put("reply_num", ans.size())
                                .put("class", board(s, cat)).put("date", q.getString("date"))
                                .put("url", s.base + "/web/index.php?app_act=ywbd/do_index&qid=" + q.getInt("qid")));
                    }
                } else if (c.param("type").equals("1")) {
                    for (JSONObject an : newest(all(s, "answers"), "adate")) {
                        if (an.getInt("uid") != uid) {
                            continue;
                        }
                        JSONObject q = find(s, "questions", "qid", an.getString("qid"));
                        JSONObject cat = find(s, "categories", "cid", q.getString("cid"));
                        rows.put(new JSONObject().put("qid", q.getInt("qid")).put("qname", cat.getString("name"))
                                .put("title", q.getString("title")).put("acontent", an.getString("acontent"))
                                .put("date", an.getString("adate")).put("adate", an.getString("adate"))
                                .put("num", answersOf(s, q.getInt("qid")).size()).put("class", board(s, cat)));
                    }
                } else {
                    return Reply.legacy(0, "参数错误", null);
                }
                return Reply.legacyPage(c, rows);
            }
        });

        s.page("ywbd/do_index", new Route() {
            public Reply handle(Call c) throws Exception {
                JSONObject q = find(s, "questions", "qid", c.param("qid"));
                if (q == null) {
                    return Reply.html("有问必答", "<p>问题不存在</p>");
                }
                StringBuilder b = new StringBuilder("<h3>" + q.getString("title") + "</h3><p>" + q.getString("content") + "</p>");
                for (JSONObject an : answersOf(s, q.getInt("qid"))) {
                    b.append("<p>").append(name(s, an.getInt("uid"))).append("：").append(an.getString("acontent")).append("</p>");
                }
                return Reply.html("有问必答", b.toString());
            }
        });
    }

    private static JSONObject area(BackendServer s) throws Exception {
        return s.data.getJSONObject("answers");
    }

    private static List<JSONObject> all(BackendServer s, String name) throws Exception {
        JSONArray a = area(s).getJSONArray(name);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    /** The element of the area's list whose field key equals value (compared as text), or null. */
    private static JSONObject find(BackendServer s, String name, String key, String value) throws Exception {
        for (JSONObject o : all(s, name)) {
            if (o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static int nextId(BackendServer s, String name, String key) throws Exception {
        int max = 0;
        for (JSONObject o : all(s, name)) {
            max = Math.max(max, o.getInt(key));
        }
        return max + 1;
    }

    /** The question's answers, oldest first. */
    private static List<JSONObject> answersOf(BackendServer s, int qid) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject an : all(s, "answers")) {
            if (an.getInt("qid") == qid) {
                out.add(an);
            }
        }
        return out;
    }

    private static int answeredBy(BackendServer s, int uid) throws Exception {
        int n = 0;
        for (JSONObject an : all(s, "answers")) {
            n += an.getInt("uid") == uid ? 1 : 0;
        }
        return n;
    }

    private static int likesOf(BackendServer s, int aid) throws Exception {
        int n = 0;
        for (JSONObject like : all(s, "likes")) {
            n += like.getInt("aid") == aid ? 1 : 0;
        }
        return n;
    }

    private static List<JSONObject> newest(List<JSONObject> list, final String dateKey) {
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return b.optString(dateKey).compareTo(a.optString(dateKey));
            }
        });
        return list;
    }

    private static String board(BackendServer s, JSONObject cat) throws Exception {
        JSONArray boards = area(s).getJSONArray("boards");
        for (int i = 0; i < boards.length(); i++) {
            if (boards.getJSONObject(i).getString("key").equals(cat.getString("board"))) {
                return boards.getJSONObject(i).getString("name");
            }
        }
        return "";
    }

    private static String name(BackendServer s, int uid) throws Exception {
        JSONObject u = s.find("accounts", "id", uid);
        return u == null ? "" : u.optString("displayName");
    }

    private static String avatar(BackendServer s, JSONObject u) {
        return s.base + (u == null ? "/img/avatar/default.png" : u.optString("avatarUrl", "/img/avatar/default.png"));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
