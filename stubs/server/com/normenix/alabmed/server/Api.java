/*
 * The endpoints of the stand-in backend (see StandInServer): each reads the request's parameters,
 * works on the in-memory store and answers in both envelopes the app reads: "success" for the
 * org.json parsers, "result" for the fastjson Response bean, with errorCode/errorMsg, and lists
 * under "root" with "total" and "pageIndex".
 */
package com.normenix.alabmed.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's requests by endpoint name: call picks a handler, which reads parameters
 * through Req (missing ones read as "", bad numbers as a default), reads and edits rows of the
 * server's shared tables in place, and wraps the result with ok, fail or page; an unknown name
 * gives null. Lists are sorted newest first by a field compared as text, then cut into pages of
 * pageSize (20) at pageIndex (1). A phone registration or password change needs an SMS code sent
 * first: only the phone's latest code counts, for CODE_TTL seconds, and a successful use deletes
 * all that phone's codes.
 */
final class Api {
    /** How long an SMS code stays valid, in seconds. */
    static final int CODE_TTL = 600;
    private static final Pattern NEWS_PAGE = Pattern.compile("/html/news/([^/]+)\\.html");
    private static final String[] USER = {"uid", "username", "image", "nickname", "email", "phone", "remark", "isReport", "reportArea", "state"};

    private final StandInServer s;
    private final Random random = new Random();

    Api(StandInServer s) {
        this.s = s;
    }

    /** A POST as HttpHelper sends it: the outer form, the parameters inside "content", the files. */
    record Req(Map<String, String> form, JSONObject params, List<Upload> uploads) {
        String p(String key) {
            String v = params.getString(key);
            return v == null ? "" : v;
        }

        boolean has(String key) {
            return !p(key).trim().isEmpty();
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(p(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long l(String key) {
            try {
                return Long.parseLong(p(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    record Upload(String field, String filename, byte[] bytes) {
    }

    JSONObject call(String name, Req r) {
        return switch (name) {
            case "login" -> login(r);
            case "register" -> register(r);
            case "getPassword" -> getPassword(r);
            case "phonecode" -> phonecode(r);
            case "phoneregister" -> phoneregister(r);
            case "findpassword" -> findpassword(r);
            case "updatepassword" -> updatepassword(r);
            case "feedback" -> feedback(r);
            case "correct" -> correct(r);
            case "medicalSort" -> ok("root", arr(rows("medicalSort")));
            case "medicalInfo" -> medicalInfo(r);
            case "appUpdate" -> ok("data", s.db.getJSONObject("appUpdate"));
            case "installed" -> installed(r);
            case "favorites" -> favorites(r);
            case "addFavorite" -> addFavorite(r);
            case "collectlist" -> collectlist(r);
            case "collection" -> collection(r);
            case "newhomepush" -> homeItems(r, true);
            case "newchannelinfo" -> homeItems(r, false);
            case "news" -> page(r, newest(where("articles", a -> r.p("objectType").equals(a.getString("type"))), "addtime"),
                    a -> pick(a, "id", "objectid", "type", "title", "content", "image", "state", "addtime", "description"));
            case "newtotalComment" -> ok("data", comments(r).size());
            case "getCommentList" -> getCommentList(r);
            case "addComment" -> addComment(r);
            case "topic" -> page(r, newest(rows("topics"), "addtime"), t -> pick(t, "id", "title", "opening", "content", "ending", "image", "addtime"));
            case "forumBoard" -> forumBoard();
            case "forumList" -> forumList(r);
            case "microTopic" -> page(r, newest(rows("microTopics"), "addtime"), w -> with(pick(w, "wid", "title", "content", "image", "addtime", "authorid", "introduce"),
                    "replycount", replies("3", w.getString("wid")).size()));
            case "replyList" -> replyList(r);
            case "reply" -> reply(r);
            case "replypost" -> replypost(r);
            case "postslist" -> postslist(r);
            case "followuser" -> page(r, newest(rows("feeds"), "dateline"), this::feed);
            case "feedslist" -> page(r, newest(where("feeds", f -> r.p("uuid").equals(f.getString("uid"))), "dateline"), this::feed);
            case "feedview" -> feedview(r);
            case "postsview" -> postsview(r);
            case "sendNotice" -> sendNotice(r);
            case "privNotice" -> privNotice(r);
            case "privNoticeList" -> privNoticeList(r);
            case "sysNotice" -> sysNotice(r);
            case "delNotice" -> delNotice(r);
            case "pushmessage" -> pushmessage(r);
            case "userinfo" -> userinfo(r);
            case "userEdit" -> userEdit(r);
            case "followmethod" -> followmethod(r);
            case "followlistmember" -> follows(r, "uid", "followuid", "followuid", "fusername");
            case "followinglist" -> follows(r, "followuid", "uid", "uid", "username");
            case "searchUser" -> searchUser(r);
            case "medreportCheckUser" -> medreportCheckUser(r);
            case "addDoctorUserinfo" -> addDoctorUserinfo(r);
            case "getHospitalByArea" -> ok("root", arr(where("hospitals", h -> r.p("area").equals(h.getString("area"))).stream().map(h -> pick(h, "id", "name")).toList()));
            case "medreportGetListByBarcode" -> reportList(newest(where("reports", x -> x.getString("barcode").equalsIgnoreCase(r.p("barcode"))), "time"), 1000, 1);
            case "medreportGetListByTime" -> reportsOf(r, x -> seconds(x) >= r.l("begintime") && seconds(x) <= r.l("endtime"), r.i("size", 30), r.i("page", 1));
            case "medreportGetListByName" -> reportsOf(r, x -> r.has("name") && x.getString("name").contains(r.p("name").trim()), 1000, 1);
            default -> null;
        };
    }

    // ---- accounts ----

    private JSONObject login(Req r) {
        JSONObject u = find("users", "username", r.p("username"));
        if (u == null) {
            return fail(102, "用户不存在");
        }
        if (!u.getString("password").equalsIgnoreCase(r.p("password"))) {
            return fail(1, "密码错误");
        }
        return ok("data", with(pick(u, USER), "hoscode", u.getString("hoscode")));
    }

    private JSONObject register(Req r) {
        if (!r.has("username") || !r.has("password")) {
            return fail(1, "用户名和密码不能为空");
        }
        if (find("users", "username", r.p("username")) != null) {
            return fail(1, "用户名已存在");
        }
        String uid = newUser(r, "").getString("uid");
        return ok("data", obj("id", uid, "uid", uid));
    }

    private JSONObject newUser(Req r, String phone) {
        return add("users", obj("uid", nextId("users", "uid"), "username", r.p("username"), "password", r.p("password"),
                "nickname", r.p("username"), "email", r.p("email"), "phone", phone, "image", "", "remark", "", "isReport", "0",
                "reportArea", "", "state", "1", "hoscode", "", "credits", "0", "extcredits2", "0"));
    }

    /** The email recovery: a new password goes to the user's mailbox (stored and printed). */
    private JSONObject getPassword(Req r) {
        JSONObject u = find("users", "username", r.p("username"));
        if (u == null || !r.p("email").equalsIgnoreCase(u.getString("email"))) {
            return fail(102, "用户名与邮箱不匹配");
        }
        String password = code();
        u.put("password", StandInServer.md5(password));
        send("mails", obj("to", u.getString("email"), "time", now(),
                "text", u.getString("username") + "，您的新密码是 " + password + "，请登录后修改。"));
        return ok("errorMsg", "新密码已发送到您的邮箱");
    }

    private JSONObject phonecode(Req r) {
        if (!r.p("phone").matches("1\\d{10}")) {
            return fail(1, "手机号码格式不正确");
        }
        sms(r.p("phone"), "");
        return ok();
    }

    private JSONObject phoneregister(Req r) {
        if (!r.has("username") || !r.has("password")) {
            return fail(1, "用户名和密码不能为空");
        }
        if (find("users", "username", r.p("username")) != null) {
            return fail(1, "用户名已存在");
        }
        if (!codeOk(r.p("phone"), r.p("code"))) {
            return fail(1, "验证码错误或已过期");
        }
        useCodes(r.p("phone"));
        return ok("data", pick(newUser(r, r.p("phone")), USER));
    }

    private JSONObject findpassword(Req r) {
        JSONObject u = find("users", "username", r.p("username"));
        if (u == null) {
            return fail(102, "用户不存在");
        }
        if (!r.p("mobile").equals(u.getString("phone"))) {
            return fail(1, "手机号码与帐号不匹配");
        }
        sms(r.p("mobile"), u.getString("uid"));
        return ok("data", u.getString("uid"));
    }

    private JSONObject updatepassword(Req r) {
        JSONObject u = user(r.p("uid"));
        if (u == null) {
            return fail(102, "用户不存在");
        }
        if (!r.has("password") || !codeOk(u.getString("phone"), r.p("code"))) {
            return fail(1, "验证码错误或已过期");
        }
        useCodes(u.getString("phone"));
        u.put("password", r.p("password"));
        return ok();
    }

    /** The SMS gateway: the code is stored (table "sms") and printed. */
    private void sms(String phone, String uid) {
        String code = code();
        send("sms", obj("phone", phone, "code", code, "uid", uid, "time", now(), "text", "您的验证码是" + code + "，10分钟内有效。"));
    }

    private boolean codeOk(String phone, String code) {
        List<JSONObject> sent = where("sms", x -> x.getString("phone").equals(phone));
        JSONObject last = sent.isEmpty() ? null : sent.get(sent.size() - 1);
        return last != null && last.getString("code").equals(code) && now() - last.getLongValue("time") <= CODE_TTL;
    }

    private void useCodes(String phone) {
        s.table("sms").removeIf(x -> phone.equals(((JSONObject) x).getString("phone")));
    }

    // ---- more menu, knowledge update, app ----

    private JSONObject feedback(Req r) {
        if (!r.has("content")) {
            return fail(1, "反馈内容不能为空");
        }
        add("feedback", obj("uid", r.p("uid"), "content", r.p("content"), "contact", r.p("contact"), "time", now()));
        return ok("errorMsg", "感谢您的反馈！");
    }

    private JSONObject correct(Req r) {
        if (!r.has("content")) {
            return fail(1, "纠错内容不能为空");
        }
        add("corrections", obj("uid", r.p("uid"), "objectId", r.p("objectId"), "objectType", r.p("objectType"),
                "title", r.p("title"), "content", r.p("content"), "time", now()));
        return ok("errorMsg", "感谢您的纠错！");
    }

    private JSONObject medicalInfo(Req r) {
        long since = r.l("lastupdatetime");
        int type = r.i("type", 0);
        return ok("root", arr(where("medicalInfo", m -> m.getLongValue("uptime") > since && (type == 0 || m.getIntValue("type") == type))));
    }

    private JSONObject installed(Req r) {
        add("installs", obj("imei", r.p("imei"), "platform", r.p("platform"), "time", now()));
        return ok();
    }

    // ---- favorites: forum posts (objectType 2) and boards (1); news ----

    private JSONObject favorites(Req r) {
        String uid = r.p("uid");
        if (user(uid) == null) {
            return fail(100, "未登录");
        }
        return page(r, newest(where("favorites", f -> uid.equals(f.getString("uid"))), "addtime"), f -> {
            JSONObject post = "2".equals(f.getString("objectType")) ? find("posts", "id", f.getString("objectId")) : null;
            JSONObject board = "1".equals(f.getString("objectType")) ? find("boards", "bid", f.getString("objectId")) : null;
            String author = post == null ? "" : post.getString("uid");
            return with(pick(f, "favid", "objectId", "objectType", "title", "addtime", "state"), "uid", post == null ? uid : author,
                    "content", post != null ? post.getString("content") : board != null ? board.getString("content") : "",
                    "fuid", author, "nickname", nick(author),
                    "image", post != null ? avatar(author) : board != null ? board.getString("image") : "");
        });
    }

    /** Adds a favorite (state "0"; data.favid), or deletes the one whose favid and objectType are sent (state "3"). */
    private JSONObject addFavorite(Req r) {
        String uid = r.p("uid");
        if (user(uid) == null) {
            return fail(100, "未登录");
        }
        if ("3".equals(r.p("state"))) {
            JSONObject f = first("favorites", x -> uid.equals(x.getString("uid")) && r.p("favid").equals(x.getString("favid"))
                    && r.p("objectType").equals(x.getString("objectType")));
            if (f == null) {
                return fail(404, "收藏不存在");
            }
            s.table("favorites").remove(f);
            return ok();
        }
        JSONObject f = first("favorites", x -> uid.equals(x.getString("uid")) && r.p("objectId").equals(x.getString("objectId"))
                && r.p("objectType").equals(x.getString("objectType")));
        if (f == null) {
            f = add("favorites", obj("favid", nextId("favorites", "favid"), "uid", uid, "objectId", r.p("objectId"),
                    "objectType", r.p("objectType"), "title", r.p("title"), "addtime", now(), "state", "0"));
        }
        return ok("data", obj("favid", f.getString("favid")));
    }

    private JSONObject collectlist(Req r) {
        String uid = r.p("uid");
        if (user(uid) == null) {
            return fail(100, "未登录");
        }
        return ok("data", arr(newest(where("newsFavorites", f -> uid.equals(f.getString("uid"))), "addtime").stream()
                .map(f -> pick(f, "id", "newsId", "categoryId", "url", "title", "description", "thumb")).toList()));
    }

    /** Adds a news favorite when no id is sent (data = its id), else deletes the favorite with that id. */
    private JSONObject collection(Req r) {
        String uid = r.p("uid");
        if (user(uid) == null) {
            return fail(100, "未登录");
        }
        if (r.has("id")) {
            JSONObject f = first("newsFavorites", x -> uid.equals(x.getString("uid")) && r.p("id").equals(x.getString("id")));
            if (f == null) {
                return fail(404, "收藏不存在");
            }
            s.table("newsFavorites").remove(f);
            return ok();
        }
        JSONObject f = first("newsFavorites", x -> uid.equals(x.getString("uid")) && r.p("url").equals(x.getString("url")));
        if (f == null) {
            f = add("newsFavorites", obj("id", nextId("newsFavorites", "id"), "uid", uid, "newsId", r.p("nid"), "categoryId", r.p("catid"),
                    "url", r.p("url"), "title", r.p("title"), "description", r.p("description"), "thumb", r.p("thumb"), "addtime", now()));
        }
        return ok("data", f.getString("id"));
    }

    // ---- home feed and news ----

    /** The home feed (every item, its fields inside "data") or one channel's items, flat; not for a removed account. */
    private JSONObject homeItems(Req r, boolean home) {
        if (r.has("uid") && !"0".equals(r.p("uid")) && user(r.p("uid")) == null) {
            return fail(102, "用户不存在");
        }
        int channel = r.i("type", 0);
        List<JSONObject> items = newest(home ? rows("news") : where("news", n -> n.getIntValue("channel") == channel), "publishTime");
        return page(r, items, n -> home
                ? obj("id", n.getString("id"), "categoryId", n.getString("categoryId"), "url", newsUrl(n), "type", n.getIntValue("type"),
                        "data", pick(n, "title", "description", "publishTime", "thumb", "thumb2", "thumb3"))
                : with(pick(n, "id", "categoryId", "type", "title", "description", "publishTime", "thumb", "thumb2", "thumb3"), "url", newsUrl(n)));
    }

    private String newsUrl(JSONObject n) {
        return s.host() + "/html/news/" + n.getString("id") + ".html";
    }

    /** The page a news item's url names, or null. */
    String newsPage(String path) {
        Matcher m = NEWS_PAGE.matcher(path);
        JSONObject n = m.matches() ? find("news", "id", m.group(1)) : null;
        return n == null ? null : "<html><head><meta charset=\"utf-8\"><title>" + n.getString("title") + "</title></head><body><h3>"
                + n.getString("title") + "</h3><p>" + n.getString("publishTime") + "</p>" + n.getString("content") + "</body></html>";
    }

    private List<JSONObject> comments(Req r) {
        return newest(where("comments", c -> r.p("id").equals(c.getString("newsId")) && r.p("catid").equals(c.getString("catid"))), "commentTime");
    }

    private JSONObject getCommentList(Req r) {
        return page(r, comments(r), c -> obj("userId", c.getString("uid"), "userName", nick(c.getString("uid")), "image", avatar(c.getString("uid")),
                "commentTime", c.getString("commentTime"), "content", c.getString("content")));
    }

    private JSONObject addComment(Req r) {
        if (user(r.p("uid")) == null) {
            return fail(100, "未登录");
        }
        if (!r.has("content")) {
            return fail(1, "评论内容不能为空");
        }
        add("comments", obj("cid", nextId("comments", "cid"), "newsId", r.p("id"), "catid", r.p("catid"), "uid", r.p("uid"),
                "content", r.p("content"), "ip", r.p("ip"), "commentTime", String.valueOf(now())));
        return ok();
    }

    // ---- forum, topics, micro-topics, feeds ----

    private JSONObject forumBoard() {
        JSONArray root = new JSONArray();
        for (JSONObject g : rows("boardGroups")) {
            root.add(with(pick(g, "bid", "title", "content", "addtime", "sort"), "lists", arr(where("boards", b -> g.getString("bid").equals(b.getString("group")))
                    .stream().map(b -> with(pick(b, "bid", "title", "content", "image", "sort"),
                            "count", String.valueOf(where("posts", p -> b.getString("bid").equals(p.getString("bid"))).size()))).toList())));
        }
        return ok("root", root);
    }

    private JSONObject forumList(Req r) {
        if (find("boards", "bid", r.p("bid")) == null) {
            return fail(306, "版面不存在");
        }
        return page(r, newest(where("posts", p -> r.p("bid").equals(p.getString("bid"))), "addtime"), p -> {
            String uid = p.getString("uid");
            return with(pick(p, "id", "uid", "bid", "title", "content", "readcount", "addtime", "top", "hot"), "nikename", nick(uid),
                    "uid_image", avatar(uid), "replycount", String.valueOf(replies("2", p.getString("id")).size()));
        });
    }

    /** Replies to a topic (objectType 1), a post (2) or a micro-topic (3), newest first. */
    private List<JSONObject> replies(String type, String id) {
        return newest(where("replies", x -> type.equals(x.getString("objectType")) && id.equals(x.getString("id"))), "addtime");
    }

    private JSONObject target(String type, String id) {
        return switch (type) {
            case "1" -> find("topics", "id", id);
            case "2" -> find("posts", "id", id);
            case "3" -> find("microTopics", "wid", id);
            default -> null;
        };
    }

    private JSONObject replyList(Req r) {
        JSONObject target = target(r.p("objectType"), r.p("objectId"));
        if (target == null) {
            return fail(313, "帖子不存在");
        }
        if ("2".equals(r.p("objectType")) && r.i("pageIndex", 1) == 1) {
            target.put("readcount", String.valueOf(target.getIntValue("readcount") + 1));
        }
        return page(r, replies(r.p("objectType"), r.p("objectId")), x -> {
            String uid = x.getString("uid");
            return obj("rid", x.getString("rid"), "id", x.getString("id"), "reply", x.getString("content"), "replytime", x.getIntValue("addtime"),
                    "addtime", x.getIntValue("addtime"), "uid", uid, "uid_image", avatar(uid), "nickname", nick(uid), "comment", "");
        });
    }

    /** A new thread in board bid (objectType 2, a title and no id), or a reply to the object id. */
    private JSONObject reply(Req r) {
        String uid = r.p("uid");
        if (user(uid) == null) {
            return fail(100, "未登录");
        }
        if (!r.has("content") && r.uploads().isEmpty()) {
            return fail(310, "正文太短");
        }
        boolean thread = "2".equals(r.p("objectType")) && !r.has("id");
        if (thread && (!r.has("title") || find("boards", "bid", r.p("bid")) == null)) {
            return r.has("title") ? fail(306, "版面不存在") : fail(308, "标题为空");
        }
        if (!thread && target(r.p("objectType"), r.p("id")) == null) {
            return fail(313, "帖子不存在");
        }
        String content = r.p("content") + images(r);
        if (thread) {
            return ok("data", obj("id", add("posts", obj("id", nextId("posts", "id"), "bid", r.p("bid"), "uid", uid, "title", r.p("title"),
                    "content", content, "addtime", now(), "top", "0", "hot", "0", "readcount", "0")).getString("id")));
        }
        return ok("data", obj("rid", add("replies", obj("rid", nextId("replies", "rid"), "objectType", r.p("objectType"), "id", r.p("id"),
                "bid", r.p("bid"), "uid", uid, "content", content, "addtime", now())).getString("rid")));
    }

    /** Uploaded pictures, stored and named in the text as images. */
    private String images(Req r) {
        StringBuilder html = new StringBuilder();
        for (Upload u : r.uploads()) {
            html.append("<br/><img src=\"").append(s.saveUpload(u)).append("\"/>");
        }
        return html.toString();
    }

    /** A new feed post (objectType 1) or a reply to feed tid (objectType 0). */
    private JSONObject replypost(Req r) {
        String uid = r.p("authorid");
        if (user(uid) == null) {
            return fail(100, "未登录");
        }
        if (!r.has("content") && r.uploads().isEmpty()) {
            return fail(310, "正文太短");
        }
        boolean post = "1".equals(r.p("objectType"));
        if (!post && find("feeds", "tid", r.p("tid")) == null) {
            return fail(313, "帖子不存在");
        }
        String content = r.p("content") + images(r);
        if (post) {
            return ok("data", obj("tid", add("feeds", obj("tid", nextId("feeds", "tid"), "uid", uid, "content", content,
                    "dateline", String.valueOf(now()), "note", content, "type", "1")).getString("tid")));
        }
        add("feedReplies", obj("rid", nextId("feedReplies", "rid"), "tid", r.p("tid"), "authorid", uid, "content", content, "dateline", String.valueOf(now())));
        return ok();
    }

    private JSONObject feed(JSONObject f) {
        String uid = f.getString("uid");
        return with(pick(f, "tid", "uid", "content", "dateline", "note", "type"), "username", nick(uid), "uid_image", avatar(uid));
    }

    private JSONObject postslist(Req r) {
        JSONObject u = r.has("uuid") ? user(r.p("uuid")) : find("users", "nickname", r.p("nickname"));
        if (u == null) {
            return fail(102, "用户不存在");
        }
        String uid = u.getString("uid");
        return page(r, newest(where("posts", p -> uid.equals(p.getString("uid"))), "addtime"), p -> {
            List<JSONObject> rs = replies("2", p.getString("id"));
            return obj("tid", p.getString("id"), "username", nick(uid), "uid_image", avatar(uid), "subject", p.getString("title"),
                    "lastpost", (rs.isEmpty() ? p : rs.get(0)).getString("addtime"));
        });
    }

    private JSONObject feedview(Req r) {
        JSONObject f = find("feeds", "tid", r.p("tid"));
        if (f == null) {
            return fail(313, "帖子不存在");
        }
        return detail(r, f.getString("tid"), "", f.getString("uid"), f.getString("content"), f.getString("dateline"),
                newest(where("feedReplies", x -> r.p("tid").equals(x.getString("tid"))), "dateline"));
    }

    private JSONObject postsview(Req r) {
        JSONObject p = find("posts", "id", r.p("tid"));
        if (p == null) {
            return fail(313, "帖子不存在");
        }
        return detail(r, p.getString("id"), p.getString("bid"), p.getString("uid"), p.getString("content"), p.getString("addtime"),
                replies("2", p.getString("id")).stream().map(x -> obj("authorid", x.getString("uid"), "content", x.getString("content"),
                        "dateline", x.getString("addtime"))).toList());
    }

    /** A feed or post with one page of its replies; "reply" is the JSON text of that page. */
    private JSONObject detail(Req r, String tid, String bid, String uid, String content, String dateline, List<JSONObject> replies) {
        JSONArray reply = new JSONArray();
        for (JSONObject x : slice(replies, r.i("pageSize", 20), r.i("pageIndex", 1))) {
            String author = x.getString("authorid");
            reply.add(obj("authorid", author, "author", nick(author), "content", x.getString("content"), "uid_image", avatar(author),
                    "dateline", x.getString("dateline")));
        }
        return with(ok("root", obj("tid", tid, "bid", bid, "authorid", uid, "author", nick(uid), "uid_image", avatar(uid),
                "content", content, "dateline", dateline, "reply", reply.toJSONString())), "total", replies.size(), "pageIndex", r.i("pageIndex", 1));
    }

    // ---- private messages and system notices ----

    /** Sends to the conversation id, or (no id, or "0") to the conversation with user "to", new if none. */
    private JSONObject sendNotice(Req r) {
        String uid = r.p("uid");
        String to = r.p("to");
        if (user(uid) == null) {
            return fail(100, "未登录");
        }
        if (!r.has("content")) {
            return fail(1, "请输入私信内容");
        }
        JSONObject c = null;
        if (r.has("id") && !"0".equals(r.p("id"))) {
            c = find("conversations", "id", r.p("id"));
            if (c == null || !in(c, uid)) {
                return fail(404, "会话不存在");
            }
        } else if (user(to) == null) {
            return fail(102, "用户不存在");
        } else if (to.equals(uid)) {
            return fail(103, "无法对自己进行操作");
        } else {
            c = first("conversations", x -> in(x, uid) && in(x, to));
            if (c == null) {
                c = add("conversations", obj("id", nextId("conversations", "id"), "a", uid, "b", to, "hidden", new JSONArray()));
            }
        }
        hidden(c).clear();
        add("messages", obj("id", nextId("messages", "id"), "lid", c.getString("id"), "from_uid", uid, "to_uid", other(c, uid),
                "content", r.p("content"), "sendtime", now()));
        return ok("data", obj("id", c.getString("id")));
    }

    private static boolean in(JSONObject conversation, String uid) {
        return uid.equals(conversation.getString("a")) || uid.equals(conversation.getString("b"));
    }

    private static String other(JSONObject conversation, String uid) {
        return uid.equals(conversation.getString("a")) ? conversation.getString("b") : conversation.getString("a");
    }

    private static JSONArray hidden(JSONObject row) {
        if (row.getJSONArray("hidden") == null) {
            row.put("hidden", new JSONArray());
        }
        return row.getJSONArray("hidden");
    }

    /** A notice row as Notice.parseList reads it (the sender under "form" too); who = the user shown. */
    private JSONObject notice(String id, JSONObject m, String title, String who) {
        return obj("id", id, "sendtime", m.getIntValue("sendtime"), "title", title, "addtime", m.getIntValue("sendtime"), "content", m.getString("content"),
                "from_uid", m.getString("from_uid"), "form", m.getString("from_uid"), "to_uid", m.getString("to_uid"), "image", avatar(who), "nickname", nick(who));
    }

    private List<JSONObject> messages(String lid) {
        return newest(where("messages", m -> lid.equals(m.getString("lid"))), "sendtime");
    }

    /** The user's conversations, each by its last message; none at all answers 49 暂无数据. */
    private JSONObject privNotice(Req r) {
        String uid = r.p("uid");
        if (user(uid) == null) {
            return fail(100, "未登录");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : where("conversations", x -> in(x, uid) && !hidden(x).contains(uid))) {
            List<JSONObject> ms = messages(c.getString("id"));
            if (!ms.isEmpty()) {
                rows.add(notice(c.getString("id"), ms.get(0), "", other(c, uid)));
            }
        }
        return rows.isEmpty() ? fail(49, "暂无数据") : page(r, newest(rows, "sendtime"), x -> x);
    }

    /** One page of a conversation: the newest messages, shown oldest first. */
    private JSONObject privNoticeList(Req r) {
        String uid = r.p("uid");
        if (user(uid) == null) {
            return fail(100, "未登录");
        }
        JSONObject c = find("conversations", "id", r.p("lid"));
        JSONObject page = page(r, c == null || !in(c, uid) ? List.of() : messages(c.getString("id")),
                m -> notice(m.getString("id"), m, "", m.getString("from_uid")));
        Collections.reverse(page.getJSONArray("root"));
        return page;
    }

    private boolean sysFor(JSONObject n, String uid) {
        return (uid.equals(n.getString("uid")) || "0".equals(n.getString("uid"))) && !hidden(n).contains(uid);
    }

    private JSONObject sysNotice(Req r) {
        String uid = r.p("uid");
        if (user(uid) == null) {
            return fail(100, "未登录");
        }
        List<JSONObject> rows = newest(where("sysNotices", n -> sysFor(n, uid)), "addtime");
        return rows.isEmpty() ? fail(49, "暂无数据") : page(r, rows, n -> notice(n.getString("id"),
                obj("sendtime", n.getIntValue("addtime"), "content", n.getString("content"), "from_uid", "0", "to_uid", uid), n.getString("title"), "0"));
    }

    /** Removes a conversation (objectType 1) or a system notice (2) from the user's lists. */
    private JSONObject delNotice(Req r) {
        String uid = r.p("uid");
        if (user(uid) == null) {
            return fail(100, "未登录");
        }
        boolean priv = "1".equals(r.p("objectType"));
        JSONObject x = find(priv ? "conversations" : "sysNotices", "id", r.p("objectid"));
        if (x == null || (priv ? !in(x, uid) : !sysFor(x, uid))) {
            return fail(404, "消息不存在");
        }
        hidden(x).add(uid);
        return ok();
    }

    /** data "1" when a message or notice for the user came after lasttime, else "0". */
    private JSONObject pushmessage(Req r) {
        String uid = r.p("uid");
        long since = r.l("lasttime");
        boolean unread = !where("messages", m -> uid.equals(m.getString("to_uid")) && m.getLongValue("sendtime") > since).isEmpty()
                || !where("sysNotices", n -> sysFor(n, uid) && n.getLongValue("addtime") > since).isEmpty();
        return ok("data", unread ? "1" : "0");
    }

    // ---- profiles and following ----

    private JSONObject userinfo(Req r) {
        JSONObject u = r.has("uuid") ? user(r.p("uuid")) : null;
        if (u == null) {
            u = first("users", x -> r.p("nickname").equals(x.getString("nickname")) || r.p("nickname").equals(x.getString("username")));
        }
        if (u == null) {
            return fail(102, "用户不存在");
        }
        String id = u.getString("uid");
        return ok("data", with(pick(u, "uid", "username", "nickname", "credits", "extcredits2"), "uid_image", u.getString("image"),
                "type", isFollowing(r.p("uid"), id) ? "1" : "0",
                "threads", String.valueOf(where("posts", p -> id.equals(p.getString("uid"))).size()),
                "feeds", String.valueOf(where("feeds", f -> id.equals(f.getString("uid"))).size()),
                "following", String.valueOf(where("follows", f -> id.equals(f.getString("uid"))).size()),
                "follower", String.valueOf(where("follows", f -> id.equals(f.getString("followuid"))).size())));
    }

    private JSONObject userEdit(Req r) {
        JSONObject u = user(r.p("uid"));
        if (u == null) {
            return fail(100, "未登录");
        }
        for (String key : new String[]{"email", "phone", "remark", "address"}) {
            if (r.params().containsKey(key)) {
                u.put(key, r.p(key));
            }
        }
        JSONObject data = new JSONObject();
        if (!r.uploads().isEmpty()) {
            u.put("image", s.saveUpload(r.uploads().get(0)));
            data.put("image", u.getString("image"));
        }
        return ok("data", data);
    }

    private boolean isFollowing(String uid, String followuid) {
        return first("follows", f -> uid.equals(f.getString("uid")) && followuid.equals(f.getString("followuid"))) != null;
    }

    /** Follows (type "1") or unfollows (type "0") user followuid. */
    private JSONObject followmethod(Req r) {
        String uid = r.p("uid");
        String followuid = r.p("followuid");
        if (user(uid) == null) {
            return fail(100, "未登录");
        }
        if (user(followuid) == null) {
            return fail(102, "用户不存在");
        }
        if (uid.equals(followuid)) {
            return fail(103, "无法对自己进行操作");
        }
        s.table("follows").removeIf(f -> uid.equals(((JSONObject) f).getString("uid")) && followuid.equals(((JSONObject) f).getString("followuid")));
        if ("1".equals(r.p("type"))) {
            add("follows", obj("uid", uid, "followuid", followuid, "addtime", now()));
        }
        return ok();
    }

    /** Whom uuid follows (matched on "uid") or uuid's fans (matched on "followuid"); type "1" = I follow them. */
    private JSONObject follows(Req r, String match, String shown, String idKey, String nameKey) {
        return page(r, newest(where("follows", f -> r.p("uuid").equals(f.getString(match))), "addtime"), f -> {
            String id = f.getString(shown);
            return obj(idKey, id, nameKey, nick(id), "img", avatar(id), "type", isFollowing(r.p("uid"), id) ? "1" : "0");
        });
    }

    private JSONObject searchUser(Req r) {
        String key = r.p("searchKey").trim();
        if (key.isEmpty()) {
            return fail(1, "请输入搜索内容");
        }
        return page(r, where("users", u -> !r.p("uid").equals(u.getString("uid"))
                && (u.getString("username").contains(key) || u.getString("nickname").contains(key))), u -> pick(u, USER));
    }

    // ---- lab reports ----

    private JSONObject medreportCheckUser(Req r) {
        JSONObject a = first("hospitalAccounts", x -> x.getString("account").equalsIgnoreCase(r.p("logid")));
        if (a == null || !a.getString("password").equals(r.p("password"))) {
            return fail(1, "查询帐号或密码错误");
        }
        return ok();
    }

    private JSONObject addDoctorUserinfo(Req r) {
        JSONObject u = user(r.p("uid"));
        if (u == null) {
            return fail(100, "未登录");
        }
        if (!r.has("name") || !r.has("dep")) {
            return fail(1, "请填写姓名和科室");
        }
        if (find("hospitals", "id", r.p("code")) == null) {
            return fail(404, "医院不存在");
        }
        u.put("realname", r.p("name"));
        u.put("hoscode", r.p("code"));
        u.put("dept", r.p("dep"));
        return ok();
    }

    /** Reports of the hospital account uid (their barcodes start with it) that match, newest first. */
    private JSONObject reportsOf(Req r, Predicate<JSONObject> match, int size, int index) {
        String account = r.p("uid");
        if (first("hospitalAccounts", a -> a.getString("account").equalsIgnoreCase(account)) == null) {
            return fail(101, "没有权限");
        }
        return reportList(newest(where("reports", x -> x.getString("barcode").toUpperCase().startsWith(account.toUpperCase()) && match.test(x)), "time"), size, index);
    }

    private JSONObject reportList(List<JSONObject> rows, int size, int index) {
        JSONObject page = page(rows, size, index, x -> with(pick(x, "id", "barcode", "name", "sex", "age", "doctor", "sample", "dept"),
                "time", x.getString("time").substring(0, 10)));
        return rows.isEmpty() ? with(page, "errorMsg", "没有查询到报告单") : page;
    }

    private static long seconds(JSONObject report) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(report.getString("time")).getTime() / 1000;
        } catch (ParseException e) {
            throw new IllegalStateException("report time " + report.getString("time"), e);
        }
    }

    /** The report-detail page, or null when there is no such report. */
    String reportPage(String id) {
        JSONObject x = find("reports", "id", id);
        if (x == null) {
            return null;
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>报告单详情</title></head><body><h3>检验报告单</h3><p>");
        for (String[] f : new String[][]{{"条形码", "barcode"}, {"姓名", "name"}, {"性别", "sex"}, {"年龄", "age"}, {"标本", "sample"},
                {"科室", "dept"}, {"送检医生", "doctor"}, {"检验时间", "time"}}) {
            html.append(f[0]).append("：").append(x.getString(f[1])).append("<br/>");
        }
        html.append("</p><table border=\"1\"><tr><th>项目</th><th>结果</th><th>单位</th><th>参考范围</th></tr>");
        for (Object item : x.getJSONArray("items")) {
            html.append("<tr>");
            for (Object cell : (JSONArray) item) {
                html.append("<td>").append(cell).append("</td>");
            }
            html.append("</tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    // ---- the store and the envelopes ----

    static JSONObject obj(Object... keysAndValues) {
        return with(new JSONObject(true), keysAndValues);
    }

    static JSONObject with(JSONObject o, Object... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    /** The named fields of a row, "" for those it lacks. */
    static JSONObject pick(JSONObject row, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String key : keys) {
            o.put(key, row.containsKey(key) ? row.get(key) : "");
        }
        return o;
    }

    static JSONObject ok() {
        return obj("success", 1, "result", 1, "errorCode", 0, "errorMsg", "");
    }

    static JSONObject ok(String key, Object value) {
        return with(ok(), key, value);
    }

    static JSONObject fail(int code, String msg) {
        return obj("success", 0, "result", 0, "errorCode", code, "errorMsg", msg);
    }

    private static JSONArray arr(List<JSONObject> rows) {
        return new JSONArray(new ArrayList<>(rows));
    }

    private static <T> List<T> slice(List<T> rows, int size, int index) {
        int from = (int) Math.min(rows.size(), Math.max(0, (long) (index - 1) * size));
        return rows.subList(from, (int) Math.min(rows.size(), (long) from + Math.max(0, size)));
    }

    private JSONObject page(Req r, List<JSONObject> rows, Function<JSONObject, JSONObject> map) {
        return page(rows, r.i("pageSize", 20), r.i("pageIndex", 1), map);
    }

    /** One page of rows under "root", with "total" (all rows) and "pageIndex" (the page asked for). */
    private static JSONObject page(List<JSONObject> rows, int size, int index, Function<JSONObject, JSONObject> map) {
        return with(ok("root", arr(slice(rows, size, index).stream().map(map).toList())), "total", rows.size(), "pageIndex", index);
    }

    private List<JSONObject> rows(String table) {
        return where(table, x -> true);
    }

    private List<JSONObject> where(String table, Predicate<JSONObject> test) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : s.table(table)) {
            if (test.test((JSONObject) o)) {
                rows.add((JSONObject) o);
            }
        }
        return rows;
    }

    private JSONObject first(String table, Predicate<JSONObject> test) {
        List<JSONObject> rows = where(table, test);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private JSONObject find(String table, String key, String value) {
        return first(table, x -> value.equals(x.getString(key)));
    }

    /** Newest first by the field (seconds or "yyyy-MM-dd HH:mm"); of equal ones, the later stored first. */
    private static List<JSONObject> newest(List<JSONObject> rows, String key) {
        List<JSONObject> sorted = new ArrayList<>(rows);
        Collections.reverse(sorted);
        sorted.sort(Comparator.comparing((JSONObject x) -> String.valueOf(x.get(key))).reversed());
        return sorted;
    }

    private JSONObject add(String table, JSONObject row) {
        s.table(table).add(row);
        return row;
    }

    /** Stores what a gateway (SMS, mail) would send, and prints it. */
    private void send(String table, JSONObject row) {
        add(table, row);
        System.out.println("[stand-in " + table + "] " + row.toJSONString());
    }

    private String nextId(String table, String key) {
        long max = 0;
        for (JSONObject x : rows(table)) {
            try {
                max = Math.max(max, Long.parseLong(x.getString(key)));
            } catch (NumberFormatException e) {
                // ids that are not numbers take no part
            }
        }
        return String.valueOf(max + 1);
    }

    private JSONObject user(String uid) {
        return uid.isEmpty() || "0".equals(uid) ? null : find("users", "uid", uid);
    }

    private String nick(String uid) {
        JSONObject u = user(uid);
        return u == null ? "" : u.getString("nickname");
    }

    private String avatar(String uid) {
        JSONObject u = user(uid);
        return u == null ? "" : u.getString("image");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String code() {
        return String.format("%06d", random.nextInt(1000000));
    }
}
