/*
 * Answers the forum's request paths by a route key, reading and changing the shared JSON
 * collections of StubServer; handle returns a result passed through fok or ffail, or null for a
 * key it does not know. The caller is found by matching the request's token against forumUsers,
 * but several routes take a user id from the parameters instead. Topics keep likers, collectors,
 * voters and horses as arrays of user ids: mark edits these arrays and has tests them, and
 * topicJson turns them, along with the reply count, into list items. member and signOn create a
 * forum user on first use, keyed by a SHA-1 of the shop customer's id. gold changes a user's coins
 * and adds an entry to goldRecords.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static stubserver.StubServer.*;

/**
 * Server stand-in, forum part (paths under /share/api/): modules, topics, replies, favourites, likes,
 * votes, private letters and notifications, gold coins and sign-in, activities.
 */
class ForumRoutes {

    static Object handle(String key, Req q) throws Exception {
        JSONObject me = user(q);
        switch (key) {
            case "index/allSection":
                return fok(db.getJSONArray("forumModules"));
            case "user/applogin": {
                JSONObject u = member(q.p("userid"));
                String nick = utf8(q.p("nickname"));
                u.put("nickname", nick.isEmpty() ? q.p("username") : nick).put("avatar", q.p("avatar"))
                        .put("username", q.p("username")).put("token", "ft" + sha1(u.getString("id") + System.nanoTime()));
                return fok(userJson(u).put("token", u.getString("token")));
            }
            case "index/allBBS": {
                String sid = "";
                JSONArray mods = db.getJSONArray("forumModules");
                for (int i = 0; i < mods.length(); i++) {
                    if (mods.getJSONObject(i).getString("tab").equals(q.p("tab"))) {
                        sid = mods.getJSONObject(i).getString("id");
                    }
                }
                JSONArray hits = topics(sid, null);
                sort(hits, q.p("condition"), q.p("order"));
                JSONObject d = new JSONObject().put("page", page(hits, q.i("p", 1), 10));
                if (sid.equals("1")) {
                    d.put("bannar", db.getJSONArray("forumBanners")).put("notice", db.getJSONObject("notice"))
                            .put("notice1", db.getJSONObject("notice1"));
                }
                return fok(d);
            }
            case "client/topicDetail": {
                JSONObject t = find("topics", "id", q.p("tid"));
                if (t == null) {
                    return ffail("帖子不存在");
                }
                t.put("view", t.optInt("view") + 1);
                String viewer = q.p("id");
                JSONObject mod = find("forumModules", "id", String.valueOf(t.getInt("s_id")));
                JSONObject topic = topicJson(t).put("content", t.getString("content")).put("apply_good", t.optString("apply_good", "0"));
                return fok(new JSONObject().put("shareurl", "http://forum.example/page/topic-" + t.getString("id") + ".html")
                        .put("shareimgurl", "http://img.shop.example/BANNER/share_logo.png").put("sharecontent", t.getString("title"))
                        .put("admitJoin", "1".equals(mod.getString("id")) ? "1" : "0")
                        .put("s_id", mod.getString("id")).put("s_name", mod.getString("name"))
                        .put("thumbsup", String.valueOf(has(t, "likers", viewer)))
                        .put("iscollect", String.valueOf(has(t, "collectors", viewer)))
                        .put("ballot", has(t, "voters", viewer) ? "true" : "false").put("topic", topic));
            }
            case "reply/getAllReplyByTopicIdPage": {
                JSONArray out = new JSONArray();
                JSONArray rs = list("replies");
                for (int i = 0; i < rs.length(); i++) {
                    JSONObject r = rs.getJSONObject(i);
                    if (r.getString("tid").equals(q.p("tid"))) {
                        out.put(replyJson(r));
                    }
                }
                return fok(page(out, q.i("page", 1), 10));
            }
            case "reply/create": {
                JSONObject t = find("topics", "id", q.p("tid"));
                if (me == null || t == null || q.p("content").trim().isEmpty()) {
                    return ffail(me == null ? "用户未成功登录" : "回复内容不能为空");
                }
                JSONObject r = new JSONObject().put("id", nextId("reply", 900)).put("tid", t.getString("id"))
                        .put("author_id", me.getString("id")).put("content", q.p("content")).put("in_time", now())
                        .put("quote", q.p("replyid"));
                list("replies").put(r);
                JSONObject quoted = find("replies", "id", q.p("replyid"));
                notify(t.getString("author_id"), "reply", me, t, r, "回复了你的帖子");
                if (quoted != null && !quoted.getString("author_id").equals(t.getString("author_id"))) {
                    notify(quoted.getString("author_id"), "reply", me, t, r, "引用了你的回复");
                }
                return fok(gold(me, 1, "回复奖励", t.getString("id")));
            }
            case "topic/create":
            case "topic/update": {
                JSONObject t = key.equals("topic/create") ? new JSONObject() : find("topics", "id", q.p("topicId"));
                if (me == null || t == null || (t.has("author_id") && !t.getString("author_id").equals(me.getString("id")))) {
                    return ffail(me == null ? "用户未成功登录" : "帖子不存在");
                }
                if (q.p("title").trim().isEmpty() || q.p("content").trim().isEmpty()) {
                    return ffail("标题和内容不能为空");
                }
                JSONObject module = find("forumModules", "id", q.p("sid"));
                if (module == null || module.getInt("show_status") == 2) {
                    return ffail("该版块暂不允许发帖");
                }
                if (!t.has("id")) {
                    t.put("id", nextId("topic", 600)).put("author_id", me.getString("id")).put("in_time", now());
                    list("topics").put(t);
                }
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("<img[^>]*src=['\"]([^'\"]+)").matcher(q.p("content"));
                JSONArray images = new JSONArray();
                while (m.find()) {
                    images.put(m.group(1));
                }
                t.put("s_id", q.i("sid", 2)).put("title", q.p("title")).put("content", q.p("content")).put("imageList", images)
                        .put("modify_time", now());
                if (!q.p("aid").isEmpty()) {
                    t.put("activit_id", q.p("aid")).put("serial_number", String.valueOf(topics("1", null).length()));
                }
                return fok(gold(me, 5, key.equals("topic/create") ? "发帖奖励" : "编辑帖子", t.getString("id")));
            }
            case "topic/addPic": {
                byte[] file = q.files.get("fileList");
                if (me == null || file == null) {
                    return ffail("上传图片失败");
                }
                String path = "/upload/forum/" + nextId("upload", 0) + ".jpg";
                uploads.put(path, file);
                return fok("http://img.shop.example" + path);
            }
            case "topic/forappTopicDelete": {
                JSONObject t = find("topics", "id", q.p("tid"));
                if (me == null || t == null || !t.getString("author_id").equals(me.getString("id"))) {
                    return ffail("删除失败");
                }
                remove(list("topics"), t);
                return fok("删除成功");
            }
            case "topic/applyGoodTopic": {
                JSONObject t = find("topics", "id", q.p("topicId"));
                if (t == null) {
                    return ffail("帖子不存在");
                }
                t.put("apply_good", "1");
                return fok("已提交加精申请");
            }
            case "reply/delete": {
                JSONObject r = find("replies", "id", q.p("id"));
                if (me == null || r == null || !r.getString("author_id").equals(me.getString("id"))) {
                    return ffail("删除失败");
                }
                remove(list("replies"), r);
                return fok("删除成功");
            }
            case "topic/report": {
                list("reports").put(new JSONObject().put("tid", q.p("tid")).put("rid", q.p("rid")).put("fromuid", q.p("fromuid"))
                        .put("reason", utf8(q.p("reason"))).put("contents", utf8(q.p("contents"))));
                return fok("举报成功");
            }
            case "collect":
            case "collect/delete": {
                JSONObject t = find("topics", "id", q.p("tid"));
                if (me == null || t == null) {
                    return ffail("failed");
                }
                mark(t, "collectors", me.getString("id"), key.equals("collect"));
                return fok("success");
            }
            case "thumbsup":
            case "thumbsup/delete": {
                JSONObject t = find("topics", "id", q.p("bbs_id"));
                if (me == null || t == null) {
                    return ffail("用户未成功登录");
                }
                if (key.equals("thumbsup") && has(t, "likers", me.getString("id"))) {
                    return ffail("您已点赞过");
                }
                mark(t, "likers", me.getString("id"), key.equals("thumbsup"));
                return fok(key.equals("thumbsup") ? gold(me, 1, "点赞奖励", t.getString("id")) : "取消成功");
            }
            case "ballot/oneSafe": {
                JSONObject t = find("topics", "id", q.p("tid"));
                JSONObject voter = find("forumUsers", "id", q.p("uid"));
                if (t == null || voter == null) {
                    return ffail("请先登录后投票");
                }
                if (has(t, "voters", voter.getString("id"))) {
                    return ffail("您已投过票");
                }
                mark(t, "voters", voter.getString("id"), true);
                return fok(gold(voter, 1, "投票奖励", t.getString("id")));
            }
            case "topic/getTopicByUserIdPage":
                return fok(page(topics(null, q.p("userId")), q.i("page", 1), q.i("pageSize", 10)));
            case "collect/getCollectByUserIdPage": {
                JSONArray out = new JSONArray();
                JSONArray ts = list("topics");
                for (int i = 0; i < ts.length(); i++) {
                    if (has(ts.getJSONObject(i), "collectors", q.p("userId"))) {
                        out.put(topicJson(ts.getJSONObject(i)));
                    }
                }
                return fok(page(out, q.i("page", 1), q.i("pageSize", 10)));
            }
            case "user": {
                JSONObject u = find("forumUsers", "id", q.p("id"));
                if (u == null) {
                    return ffail("获取用户信息失败");
                }
                int collected = 0;
                JSONArray ts = list("topics");
                for (int i = 0; i < ts.length(); i++) {
                    collected += has(ts.getJSONObject(i), "collectors", u.getString("id")) ? 1 : 0;
                }
                return fok(new JSONObject().put("mission", today().equals(u.optString("signed"))).put("sign_total", u.optInt("sign_total"))
                        .put("collectCount", collected).put("topicCount", topics(null, u.getString("id")).length())
                        .put("user", userJson(u)));
            }
            case "notification/countNotReadReplyAndSystemNotify": {
                int n = 0;
                JSONArray ns = list("notifications");
                for (int i = 0; me != null && i < ns.length(); i++) {
                    JSONObject o = ns.getJSONObject(i);
                    n += o.getString("to").equals(me.getString("id")) && !o.getString("kind").equals("letter") && o.getInt("read") == 0 ? 1 : 0;
                }
                return fok(n);
            }
            case "notification/getAllReplyNotificationByUserIdPage":
            case "notification/getAllPrivateNotificationByUserIdPage":
            case "notification/getAllSystemNotificationByUserIdPage": {
                String kind = key.contains("Reply") ? "reply" : key.contains("Private") ? "letter" : "system";
                JSONArray out = new JSONArray();
                JSONArray ns = list("notifications");
                for (int i = ns.length() - 1; i >= 0; i--) {
                    JSONObject o = ns.getJSONObject(i);
                    if (o.getString("to").equals(q.p("userId")) && o.getString("kind").equals(kind)) {
                        JSONObject r = new JSONObject(o.toString());
                        r.remove("to");
                        r.remove("kind");
                        out.put(r);
                    }
                }
                return fok(page(out, q.i("page", 1), q.i("pagesize", 10)));
            }
            case "search/searchTopic": {
                String text = q.p("content").replace("%20", " ").trim();
                JSONArray out = new JSONArray();
                JSONArray ts = list("topics");
                for (int i = 0; i < ts.length(); i++) {
                    JSONObject t = ts.getJSONObject(i);
                    JSONObject author = find("forumUsers", "id", t.getString("author_id"));
                    if ((q.p("aid").isEmpty() || q.p("aid").equals(t.optString("activit_id")))
                            && (t.getString("title").contains(text) || text.equals(t.optString("serial_number"))
                            || (author != null && author.optString("nickname").contains(text)))) {
                        out.put(topicJson(t));
                    }
                }
                return fok(new JSONObject().put("page", page(out, q.i("p", 1), 10)));
            }
            case "reply/createPrivateMessage": {
                JSONObject from = find("forumUsers", "id", q.p("userId"));
                if (from == null || find("forumUsers", "id", q.p("toUserId")) == null || q.p("sendcontent").isEmpty()) {
                    return ffail("服务器异常，发送失败");
                }
                list("notifications").put(new JSONObject().put("to", q.p("toUserId")).put("kind", "letter").put("read", 0)
                        .put("in_time", now()).put("content", q.p("sendcontent")).put("quote_content", "")
                        .put("avatar", from.optString("avatar")).put("from_author_id", from.getString("id"))
                        .put("nickname", from.optString("nickname")).put("id", nextId("notification", 0))
                        .put("message", q.p("sendcontent")).put("author_id", from.getString("id")).put("rid", "")
                        .put("title", "").put("tid", ""));
                return fok("发送成功");
            }
            case "mission/daily": {
                JSONObject u = find("forumUsers", "id", q.p("id"));
                if (u == null) {
                    return ffail("签到失败");
                }
                if (today().equals(u.optString("signed"))) {
                    return ffail("今天已经签到过了");
                }
                u.put("signed", today()).put("sign_total", u.optInt("sign_total") + 1);
                JSONObject d = gold(u, 10, "每日签到", "");
                return fok(d.put("gold_total", u.getInt("gold")).put("sign_total", u.getInt("sign_total")));
            }
            case "gold/myGold": {
                JSONObject u = find("forumUsers", "id", q.p("id"));
                return u == null ? ffail("用户不存在") : fok(new JSONObject().put("mission", today().equals(u.optString("signed")))
                        .put("sign_total", u.optInt("sign_total")).put("gold_total", u.getInt("gold")));
            }
            case "gold/goldPage": {
                JSONArray out = new JSONArray();
                JSONArray gs = list("goldRecords");
                for (int i = gs.length() - 1; i >= 0; i--) {
                    if (gs.getJSONObject(i).getString("uid").equals(q.p("id"))) {
                        out.put(gs.getJSONObject(i));
                    }
                }
                return fok(page(out, q.i("p", 1), q.i("size", 20)));
            }
            case "user/rankingList": {
                java.util.List<JSONObject> us = new java.util.ArrayList<>();
                JSONArray all = list("forumUsers");
                for (int i = 0; i < all.length(); i++) {
                    us.add(all.getJSONObject(i));
                }
                sortBy(us, "gold");
                JSONArray out = new JSONArray();
                for (int i = 0; i < us.size(); i++) {
                    out.put(pick(us.get(i), "id", "nickname", "avatar", "username", "score", "gold").put("rangeNum", i + 1));
                }
                return fok(page(out, q.i("p", 1), 20));
            }
            case "bole":
            case "bole/topicByNum": {
                JSONArray out = new JSONArray();
                JSONArray ts = list("topics");
                for (int i = 0; i < ts.length(); i++) {
                    JSONObject t = ts.getJSONObject(i);
                    if (q.p("aid").equals(t.optString("activit_id"))
                            && (key.equals("bole") || t.optString("serial_number").equals(q.p("num").replace("%20", " ").trim()))) {
                        JSONObject b = pick(topicJson(t), "id", "title", "nickname", "avatar", "author_id", "s_id", "activit_id", "image")
                                .put("one_img", topicJson(t).getString("image"))
                                .put("bole_count", String.valueOf(t.has("horses") ? t.getJSONArray("horses").length() : 0))
                                .put("bole_flag", has(t, "horses", q.p("uid")) ? "yes" : "no");
                        out.put(b);
                    }
                }
                if (key.equals("bole/topicByNum")) {
                    return fok(out.length() > 0 ? out.get(0) : JSONObject.NULL);
                }
                return fok(new JSONObject().put("boleGold", 10).put("theme", "黑马评选").put("text", "选出你心中的黑马")
                        .put("ruleHtml", "http://forum.example/page/bole-rule.html").put("page", page(out, q.i("p", 1), q.i("size", 20))));
            }
            case "bole/selectHorse": {
                JSONObject t = find("topics", "id", q.p("tid"));
                JSONObject u = find("forumUsers", "id", q.p("uid"));
                if (t == null || u == null || has(t, "horses", u.getString("id"))) {
                    return ffail(u == null ? "请先登录" : "您已选过该作品");
                }
                if (u.getInt("gold") < 10) {
                    return ffail("金币不足");
                }
                mark(t, "horses", u.getString("id"), true);
                gold(u, -10, "选择黑马", t.getString("id"));
                return fok("选择黑马成功");
            }
            case "activity/getEndedActivitives":
                return fok(db.getJSONArray("activities"));
            case "activity/getAllEndedActivityAward":
                return fok(db.getJSONArray("activities"));
            case "activity": {
                JSONObject a = find("activities", "id", q.p("id"));
                JSONArray ts = new JSONArray();
                JSONArray all = list("topics");
                for (int i = 0; i < all.length(); i++) {
                    if (q.p("id").equals(all.getJSONObject(i).optString("activit_id"))) {
                        ts.put(topicJson(all.getJSONObject(i)));
                    }
                }
                return fok(new JSONObject().put("activtyimg", a == null ? "" : a.getString("theme_img"))
                        .put("activityurl", "http://forum.example/page/activity-" + q.p("id") + ".html")
                        .put("shareUrl", "http://forum.example/page/activity-" + q.p("id") + ".html")
                        .put("app_img", a == null ? "" : a.getString("app_img")).put("pagetopic", page(ts, q.i("p", 1), 10)));
            }
            case "activity/getWinner":
            case "activity/getAllWinnerAndEventawardByActivityId": {
                boolean winner = key.endsWith("getWinner");
                JSONObject a = find("activities", "id", winner ? q.p("aid") : q.p("activityId"));
                JSONArray awards = a == null || !a.has("awards") ? new JSONArray() : a.getJSONArray("awards");
                JSONArray out = new JSONArray();
                for (int i = 0; i < awards.length(); i++) {
                    JSONObject w = awards.getJSONObject(i);
                    JSONArray ts = new JSONArray();
                    for (int k = 0; k < w.getJSONArray("topics").length(); k++) {
                        JSONObject t = find("topics", "id", w.getJSONArray("topics").getString(k));
                        if (t != null) {
                            ts.put(topicJson(t).put("topic_id", t.getString("id")));
                        }
                    }
                    out.put(winner ? new JSONObject().put("catagory", w.getString("catagory")).put("awardList",
                            new JSONArray().put(new JSONObject().put("award", w.getString("name")).put("topicList", ts)))
                            : pick(w, "name", "number", "content").put("awardList", ts));
                }
                return fok(winner ? out : new JSONObject().put("eventAwardlist", out));
            }
            default:
                return null;
        }
    }

    /** The forum user of the shop customer whose id has this SHA-1 key, made on first use. */
    static JSONObject member(String key) throws Exception {
        JSONObject u = find("forumUsers", "key", key);
        if (u == null) {
            u = new JSONObject().put("id", nextId("forumUser", 9100)).put("key", key).put("score", 0)
                    .put("gold", 0).put("gender", "男").put("address", "").put("in_time", now());
            list("forumUsers").put(u);
        }
        return u;
    }

    /** Single sign-on: the shop's login answer carries the customer's forum user id and a forum token. */
    static JSONObject signOn(JSONObject c) throws Exception {
        JSONObject u = member(sha1(c.getString("id")));
        if (u.optString("token").isEmpty()) {
            u.put("nickname", c.optString("nickName")).put("avatar", c.optString("photo")).put("username", c.optString("phone"))
                    .put("token", "ft" + sha1(u.getString("id") + System.nanoTime()));
        }
        return u;
    }

    /** Text that the app sent as UTF-8 bytes read one character a byte, read back as UTF-8. */
    private static String utf8(String sent) throws Exception {
        return new String(sent.getBytes("ISO-8859-1"), "UTF-8");
    }

    /** The forum user named by the request's token, or null. */
    private static JSONObject user(Req q) throws Exception {
        return q.p("token").isEmpty() ? null : find("forumUsers", "token", q.p("token"));
    }

    private static JSONObject userJson(JSONObject u) throws Exception {
        return pick(u, "id", "nickname", "avatar", "score", "in_time", "gender", "address", "open_id", "thirdlogin_type",
                "expire_time", "password", "url", "username", "email", "signature").put("score", u.optInt("gold"))
                .put("mission", today().equals(u.optString("signed")) ? "1" : "0");
    }

    /** Topics of a module and/or an author, newest first, as list items (T). */
    private static JSONArray topics(String sid, String author) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray ts = list("topics");
        for (int i = ts.length() - 1; i >= 0; i--) {
            JSONObject t = ts.getJSONObject(i);
            if ((sid == null || String.valueOf(t.getInt("s_id")).equals(sid)) && (author == null || t.getString("author_id").equals(author))) {
                out.put(topicJson(t));
            }
        }
        return out;
    }

    static JSONObject topicJson(JSONObject t) throws Exception {
        JSONObject a = find("forumUsers", "id", t.getString("author_id"));
        JSONObject mod = find("forumModules", "id", String.valueOf(t.getInt("s_id")));
        int replies = 0;
        JSONArray rs = list("replies");
        for (int i = 0; i < rs.length(); i++) {
            replies += rs.getJSONObject(i).getString("tid").equals(t.getString("id")) ? 1 : 0;
        }
        JSONArray images = t.optJSONArray("imageList") == null ? new JSONArray() : t.getJSONArray("imageList");
        return pick(t, "id", "title", "author_id", "in_time", "display_time", "modify_time", "original_url", "activit_id", "serial_number")
                .put("nickname", a == null ? "" : a.optString("nickname")).put("avatar", a == null ? "" : a.optString("avatar"))
                .put("tab", mod == null ? "" : mod.getString("tab")).put("sectionName", mod == null ? "" : mod.getString("name"))
                .put("s_id", t.getInt("s_id")).put("reply_count", replies).put("view", t.optInt("view"))
                .put("vote_count", t.has("likers") ? t.getJSONArray("likers").length() : 0)
                .put("good", t.optInt("good")).put("top", t.optInt("top")).put("reposted", 0).put("show_status", 1)
                .put("image", images.length() > 0 ? images.getString(0) : "").put("imageList", images)
                .put("ballot_count", String.valueOf(t.has("voters") ? t.getJSONArray("voters").length() : 0));
    }

    private static JSONObject replyJson(JSONObject r) throws Exception {
        JSONObject a = find("forumUsers", "id", r.getString("author_id"));
        JSONObject quoted = find("replies", "id", r.optString("quote"));
        JSONObject qa = quoted == null ? null : find("forumUsers", "id", quoted.getString("author_id"));
        return pick(r, "id", "tid", "author_id", "in_time", "content").put("nickname", a == null ? "" : a.optString("nickname"))
                .put("avatar", a == null ? "" : a.optString("avatar")).put("quote", r.optString("quote"))
                .put("quote_content", quoted == null ? "" : quoted.getString("content"))
                .put("quote_author_nickname", qa == null ? "" : qa.optString("nickname"))
                .put("imageurl", JSONObject.NULL).put("quote_imageurl", JSONObject.NULL);
    }

    private static JSONObject page(JSONArray all, int p, int size) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = (p - 1) * size; i >= 0 && i < all.length() && i < p * size; i++) {
            list.put(all.get(i));
        }
        int pages = Math.max(1, (all.length() + size - 1) / size);
        return new JSONObject().put("list", list).put("pageNumber", p).put("pageSize", size).put("totalRow", all.length())
                .put("totalPage", pages).put("firstPage", p == 1).put("lastPage", p >= pages);
    }

    private static void sort(JSONArray a, String condition, final String order) throws Exception {
        if (condition.isEmpty()) {
            return;
        }
        final String field = condition.equals("time") ? "in_time" : condition.equals("vote") ? "reply_count"
                : condition.equals("thump") ? "vote_count" : "view";
        java.util.List<JSONObject> l = new java.util.ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.getJSONObject(i));
        }
        java.util.Collections.sort(l, new java.util.Comparator<JSONObject>() {
            public int compare(JSONObject x, JSONObject y) {
                int c = x.optString(field).length() != y.optString(field).length() && !field.equals("in_time")
                        ? Integer.compare(x.optInt(field), y.optInt(field)) : x.optString(field).compareTo(y.optString(field));
                return order.equals("up") ? c : -c;
            }
        });
        for (int i = 0; i < l.size(); i++) {
            a.put(i, l.get(i));
        }
    }

    private static void sortBy(java.util.List<JSONObject> l, final String field) {
        java.util.Collections.sort(l, new java.util.Comparator<JSONObject>() {
            public int compare(JSONObject x, JSONObject y) {
                return Integer.compare(y.optInt(field), x.optInt(field));
            }
        });
    }

    private static boolean has(JSONObject t, String set, String id) throws Exception {
        return id != null && !id.isEmpty() && t.has(set) && t.getJSONArray(set).toString().contains("\"" + id + "\"");
    }

    private static void mark(JSONObject t, String set, String id, boolean on) throws Exception {
        if (!t.has(set)) {
            t.put(set, new JSONArray());
        }
        JSONArray a = t.getJSONArray(set);
        for (int i = a.length() - 1; i >= 0; i--) {
            if (a.getString(i).equals(id)) {
                a.remove(i);
            }
        }
        if (on) {
            a.put(id);
        }
    }

    /** Changes a forum user's coins, records it, and answers with the reward object. */
    private static JSONObject gold(JSONObject u, int n, String why, String tid) throws Exception {
        u.put("gold", u.optInt("gold") + n);
        list("goldRecords").put(new JSONObject().put("id", nextId("gold", 0)).put("date", now()).put("uid", u.getString("id"))
                .put("operate", why).put("num", n).put("op_type", n > 0 ? "1" : "2").put("rid", "").put("tid", tid));
        String text = why + (n >= 0 ? " +" : " ") + n + "金币";
        return new JSONObject().put("description_gold", n > 0 ? text : "").put("description", text);   // coins won: the coin screen
    }

    private static void notify(String to, String kind, JSONObject from, JSONObject t, JSONObject r, String message) throws Exception {
        if (to.equals(from.getString("id"))) {
            return;
        }
        list("notifications").put(new JSONObject().put("to", to).put("kind", kind).put("read", 0).put("in_time", now())
                .put("content", r.getString("content")).put("quote_content", "").put("avatar", from.optString("avatar"))
                .put("from_author_id", from.getString("id")).put("nickname", from.optString("nickname"))
                .put("id", nextId("notification", 0)).put("message", message).put("author_id", from.getString("id"))
                .put("rid", r.getString("id")).put("title", t.getString("title")).put("tid", t.getString("id")));
    }
}
