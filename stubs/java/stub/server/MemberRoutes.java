/*
 * Part of the stand-in for the app's backend (see StubServer): consultations, the member's record
 * and questionnaires, friends and what they share, goods, orders and service periods. State is
 * guarded by the StubServer.class monitor.
 */
package stub.server;

import static stub.server.StubServer.DATA;
import static stub.server.StubServer.archives;
import static stub.server.StubServer.arr;
import static stub.server.StubServer.list;
import static stub.server.StubServer.name;
import static stub.server.StubServer.nextId;
import static stub.server.StubServer.obj;
import static stub.server.StubServer.result;
import static stub.server.StubServer.route;
import static stub.server.StubServer.str;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import stub.server.StubServer.Account;
import stub.server.StubServer.Fail;

class MemberRoutes {

    private static final List<JSONObject> themes = new ArrayList<JSONObject>(), messages = new ArrayList<JSONObject>();
    private static final List<JSONObject> orders = new ArrayList<JSONObject>();
    private static final Map<Integer, List<Integer>> ratings = new HashMap<Integer, List<Integer>>();
    /** archive -> survey library id -> answer ("[1, 3]"). */
    private static final Map<Integer, Map<Integer, String>> surveys = new HashMap<Integer, Map<Integer, String>>();
    /** archive -> the option ids ticked in the archive questionnaire. */
    private static final Map<Integer, Set<Integer>> ticked = new HashMap<Integer, Set<Integer>>();
    /** "a:f" -> what a shares with friend f {indicators, report} and a's remark for f. */
    private static final Map<String, JSONObject> friends = new LinkedHashMap<String, JSONObject>();
    /** Pending friend requests {from, to}. */
    private static final List<int[]> requests = new ArrayList<int[]>();

    static void register() {
        consultationRoutes();
        recordRoutes();
        friendRoutes();
        goodsRoutes();
    }

    // ---------------------------------------------------------------- consultations

    private static void consultationRoutes() {
        route("GET", "/member/api/healthconsultation/list/{A}", false, r -> {
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (JSONObject t : themesOf(r.i("A"))) {
                out.add(obj("title", str(t, "title"), "score", t.getInt("score"), "startdate", t.getLong("addtime"),
                        "orgid", t.getInt("orgid"), "themeid", t.getInt("id"), "redpoint", unread(t)));
            }
            // no consultations: no LIST, which ServiceActivity reads as "no data"
            return out.isEmpty() ? new JSONObject() : list("Advisorylist", out);
        });
        route("GET", "/member/api/healthconsultation/score/{score}/{A}/{theme}", false, r -> {
            JSONObject t = theme(r.i("A"), r.i("theme"));
            int score = r.i("score");
            if (score < 1 || score > 5) return result(0, "评分应为 1-5 星");
            if (t.getInt("score") > 0) return result(0, "该咨询已评分");
            t.put("score", score);
            rate(t.getInt("orgid"), score);
            return result(1, "评分成功");
        });
        route("GET", "/member/api/healthconsultation/selectorganization/{A}", false, r -> {
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (int orgid : servedBy(r.i("A"))) {
                JSONObject org = org(orgid);
                out.add(obj("logourl", str(org, "logourl"), "organizationname", str(org, "organizationname"),
                        "score", orgScore(orgid), "orgid", orgid));
            }
            return list("Selectorganization", out);
        });
        route("POST", "/member/api/consultation/theme/add/{A}", false, r -> {
            JSONObject in = r.json().optJSONObject("OnlineConsultationTheme");
            int a = r.i("A"), orgid = in == null ? 0 : in.optInt("orgid");
            String title = str(in, "title");
            if (title == null || title.trim().isEmpty()) return result(0, "咨询主题不能为空");
            if (!servedBy(a).contains(orgid)) return result(0, "未购买该机构的服务");
            int id = nextId("theme");
            themes.add(obj("id", id, "title", title, "addtime", System.currentTimeMillis(), "archiveId", a,
                    "archiveusername", name(a), "needcall", in.optInt("needcall"), "consultantid", org(orgid).optInt("consultantid"),
                    "orgid", orgid, "status", 1, "score", 0, "images", str(in, "images"), "readUpTo", 0));
            return result(1, "咨询已提交");
        });
        route("GET", "/member/api/consultation/theme/list/{A}/{page}/{size}", false, r -> {
            List<JSONObject> all = new ArrayList<JSONObject>();
            for (JSONObject t : themesOf(r.i("A"))) {
                JSONObject o = StubServer.copy(t);
                o.remove("readUpTo");
                all.add(o);
            }
            int size = Math.max(r.i("size"), 0), from = Math.min(Math.max(r.i("page") - 1, 0) * size, all.size());
            return list("OnlineConsultationTheme", all.subList(from, Math.min(from + size, all.size())));
        });
        route("GET", "/member/api/consultation/chat/list/{A}/{theme}", false,
                r -> chat(theme(r.i("A"), r.i("theme")), Long.MIN_VALUE));
        // From the given time on, that time included: the app shows the answer in place of its list.
        route("GET", "/member/api/consultation/chat/list/{A}/{theme}/{since}", false,
                r -> chat(theme(r.i("A"), r.i("theme")), r.l("since")));
        route("POST", "/member/api/consultation/chat/add/{A}/{theme}", false, r -> {
            JSONObject t = theme(r.i("A"), r.i("theme"));
            JSONObject in = r.json().optJSONObject("OnlineConsultationDetail");
            String content = str(in, "content");
            if (content == null || content.trim().isEmpty()) return result(0, "消息不能为空");
            addMessage(t, content, 1, str(archives.get(r.i("A")), "photo"));
            StubServer.log("consultation " + t.getInt("id") + " has a new message for " + str(org(t.getInt("orgid")), "organizationname"));
            return result(1, "发送成功");
        });
    }

    private static List<JSONObject> themesOf(int archive) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject t : themes) if (t.optInt("archiveId") == archive) out.add(t);
        Collections.reverse(out);
        return out;
    }

    private static JSONObject theme(int archive, int id) throws Fail {
        for (JSONObject t : themes) if (t.optInt("id") == id && t.optInt("archiveId") == archive) return t;
        throw new Fail(404, "咨询不存在");
    }

    /** The thread's messages from the time on, oldest first; the member has now read them. */
    private static JSONObject chat(JSONObject theme, long since) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject m : messages) {
            if (m.getInt("themeid") != theme.getInt("id")) continue;
            theme.put("readUpTo", Math.max(theme.getInt("readUpTo"), m.getInt("id")));
            if (m.getLong("addtime") >= since) out.add(m);
        }
        return list("OnlineConsultationDetail", out);
    }

    /** who: 1 the member, 2 the consultant. */
    private static void addMessage(JSONObject theme, String content, int who, String photo) {
        JSONObject org = org(theme.optInt("orgid"));
        messages.add(obj("id", nextId("message"), "themeid", theme.optInt("id"), "content", content,
                "addtime", System.currentTimeMillis(), "who", who, "photo", photo, "doctorheadurl", str(org, "consultantphoto")));
    }

    static void reply(int themeId, String content) {
        for (JSONObject t : themes) {
            if (t.optInt("id") == themeId) {
                addMessage(t, content, 2, str(org(t.optInt("orgid")), "consultantphoto"));
                return;
            }
        }
        throw new IllegalArgumentException("no consultation " + themeId);
    }

    private static boolean unread(JSONObject theme) {
        for (JSONObject m : messages) {
            if (m.optInt("themeid") == theme.optInt("id") && m.optInt("who") == 2 && m.optInt("id") > theme.optInt("readUpTo")) return true;
        }
        return false;
    }

    static boolean unreadConsultations(int archive) {
        for (JSONObject t : themesOf(archive)) if (unread(t)) return true;
        return false;
    }

    // ---------------------------------------------------------------- the member's record

    private static void recordRoutes() {
        route("GET", "/core/api/member/info/{A}", false, r -> {
            JSONObject a = archive(r.i("A"));
            JSONObject out = StubServer.copy(a);
            if (!out.has("birthday")) out.put("birthday", 0L);
            List<JSONObject> answers = new ArrayList<JSONObject>();
            Map<Integer, String> mine = surveys.get(r.i("A"));
            if (mine != null) {
                for (Map.Entry<Integer, String> e : mine.entrySet()) {
                    answers.add(obj("archiveId", r.i("A"), "surveylibraryid", e.getKey(), "value", e.getValue()));
                }
            }
            out.put("HealthArchiveSurvey", arr(answers));
            return obj("HealthArchive", out);
        });
        // The same URL saves either the basic record or the survey answers, told apart by the body.
        route("POST", "/core/api/member/info/{A}", false, r -> {
            JSONObject a = archive(r.i("A"));
            JSONObject in = r.json().optJSONObject("HealthArchive");
            if (in == null) throw new Fail(400, "请求格式错误");
            if (in.has("HealthArchiveSurvey")) {
                JSONArray answers = in.optJSONArray("HealthArchiveSurvey");
                Map<Integer, String> mine = surveys.get(r.i("A"));
                if (mine == null) surveys.put(r.i("A"), mine = new TreeMap<Integer, String>());
                for (int i = 0; answers != null && i < answers.length(); i++) {
                    JSONObject s = answers.optJSONObject(i);
                    if (s != null && s.has("surveylibraryid")) mine.put(s.optInt("surveylibraryid"), str(s, "value"));
                }
                return result(1, "问卷已保存");
            }
            for (Iterator<String> keys = in.keys(); keys.hasNext();) {
                String k = keys.next();
                if (k.equals("id") || k.equals("loginname") || in.isNull(k)) continue;
                if (!k.equals("birthday")) a.put(k, in.get(k));
                else if (StubServer.time(in.get(k)) != Long.MIN_VALUE) a.put(k, StubServer.time(in.get(k)));
            }
            return result(1, "保存成功");
        });
        route("GET", "/core/api/member/investigation", false, r -> {
            JSONArray all = DATA.optJSONArray("survey");
            List<Object> out = new ArrayList<Object>();
            for (int i = 0; i < all.length(); i++) out.add(all.opt(i));
            return list("SurveyLibrary", out);
        });
        // Also used during registration, before the member has a token.
        route("GET", "/member/api/account/registration/submit/info/files/{id}", true, r -> {
            Set<Integer> mine = ticked.get(r.i("id"));
            JSONArray tree = StubServer.copy(DATA).getJSONArray("archiveTree");
            for (int i = 0; i < tree.length(); i++) {
                JSONArray questions = tree.getJSONObject(i).getJSONArray("first");
                for (int j = 0; j < questions.length(); j++) {
                    JSONArray options = questions.getJSONObject(j).getJSONArray("second");
                    for (int k = 0; k < options.length(); k++) {
                        JSONObject o = options.getJSONObject(k);
                        o.put("checked", mine != null && mine.contains(o.getInt("id")));
                    }
                }
            }
            return obj("wsTree4", obj("list", tree));
        });
        route("POST", "/member/api/account/registration/submit/info/filesfilecontent", true, r -> {
            JSONObject in = r.json().optJSONObject("Submit");
            if (in == null || archives.get(in.optInt("customerid")) == null) return result(0, "用户不存在");
            Set<Integer> ids = new LinkedHashSet<Integer>();
            String checkid = str(in, "checkid");
            for (String id : checkid == null ? new String[0] : checkid.split(",")) {
                if (id.trim().matches("\\d+")) ids.add(Integer.valueOf(id.trim()));
            }
            ticked.put(in.optInt("customerid"), ids);
            return result(1, "保存成功");
        });
    }

    private static JSONObject archive(int id) throws Fail {
        JSONObject a = archives.get(id);
        if (a == null) throw new Fail(404, "档案不存在");
        return a;
    }

    // ---------------------------------------------------------------- friends and sharing

    private static void friendRoutes() {
        route("GET", "/member/api/myfriends/list/{A}", false, r -> {
            int a = r.i("A");
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (Map.Entry<String, JSONObject> e : friends.entrySet()) {
                if (!e.getKey().startsWith(a + ":")) continue;
                int f = Integer.parseInt(e.getKey().substring(e.getKey().indexOf(':') + 1));
                JSONObject mine = e.getValue(), theirs = friends.get(f + ":" + a);
                String remarks = str(mine, "remarks");
                out.add(obj("name", name(f), "friendid", f, "nickname", remarks == null || remarks.isEmpty() ? null : remarks,
                        "imgurl", str(archives.get(f), "photo"), "remarks", remarks,
                        "sharefriendindicators", mine.optInt("indicators"), "sharefriendindreport", mine.optInt("report"),
                        "fieldshareyoudindicators", theirs == null ? 0 : theirs.optInt("indicators"),
                        "fieldshareyoudinreport", theirs == null ? 0 : theirs.optInt("report")));
            }
            return obj("myfriendlist", obj("field", arr(out)));
        });
        route("GET", "/member/api/myfriends/list/addfriend/{login}/{A}", false, r -> {
            int a = r.i("A");
            Account to = StubServer.accounts.get(r.s("login"));
            if (to == null) return result(0, "该用户不存在");
            if (to.archiveId == a) return result(0, "不能添加自己为好友");
            if (friends.containsKey(a + ":" + to.archiveId)) return result(0, "对方已是您的好友");
            for (int[] q : requests) if (q[0] == a && q[1] == to.archiveId) return result(1, "好友请求已发送");
            requests.add(new int[] { a, to.archiveId });
            return result(1, "好友请求已发送");
        });
        route("GET", "/member/api/myfriends/list/msgreminder/{A}", false, r -> {
            int a = r.i("A");
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (int[] q : requests) {
                if (q[1] == a) {
                    out.add(obj("ucsername", a, "friendid", q[0], "friendname", name(q[0]),
                            "photo", str(archives.get(q[0]), "photo"), "refuse", 0));
                }
            }
            return list("msgreminder", out);
        });
        // refuse: 1 refuses, 0 accepts (as the app sends it).
        route("POST", "/member/api/myfriends/list/msgreminder/confirmationmsg/{A}", false, r -> {
            int a = r.i("A");
            JSONObject in = r.json().optJSONObject("send");
            int from = in == null ? 0 : in.optInt("friendid");
            int[] request = null;
            for (int[] q : requests) if (q[0] == from && q[1] == a) request = q;
            if (request == null) return result(0, "好友请求不存在");
            requests.remove(request);
            if (in.optInt("refuse") == 1) return result(1, "已拒绝");
            friends.put(a + ":" + from, obj("remarks", str(in, "remarks"), "indicators", 0, "report", 0));
            if (!friends.containsKey(from + ":" + a)) friends.put(from + ":" + a, obj("indicators", 0, "report", 0));
            return result(1, "已添加好友");
        });
        route("POST", "/member/api/myfriends/list/share/{A}", false, r -> {
            JSONObject in = r.json().optJSONObject("shareselect");
            JSONObject mine = in == null ? null : friends.get(r.i("A") + ":" + in.optInt("friendid"));
            if (mine == null) return result(0, "对方不是您的好友");
            mine.put("indicators", in.optInt("sharefriendindicators") == 1 ? 1 : 0);
            mine.put("report", in.optInt("sharefriendindreport") == 1 ? 1 : 0);
            return result(1, "共享设置成功");
        });
        route("GET", "/member/api/myfriends/list/deletefriend/{F}/{A}", false, r -> {
            int a = r.i("A"), f = r.i("F");
            if (friends.remove(a + ":" + f) == null) return result(0, "对方不是您的好友");
            friends.remove(f + ":" + a);
            return result(1, "已删除好友");
        });
    }

    /** The owner's own data, or a friend's that the owner shares with the viewer (indicators / report). */
    static void allow(int owner, int viewer, String what) throws Fail {
        JSONObject share = friends.get(owner + ":" + viewer);
        if (owner != viewer && (share == null || share.optInt(what) != 1)) throw new Fail(403, "对方未向您共享");
    }

    static boolean pendingFriends(int archive) {
        for (int[] q : requests) if (q[1] == archive) return true;
        return false;
    }

    // ---------------------------------------------------------------- goods, orders, organisations

    private static void goodsRoutes() {
        route("GET", "/member/api/goods/mycenter/healthservice/{A}", false, r -> {
            List<JSONObject> out = new ArrayList<JSONObject>();
            JSONArray all = DATA.optJSONArray("goods");
            for (int i = 0; i < all.length(); i++) out.add(goodsItem(all.optJSONObject(i)));
            return list("HealthService", out);
        });
        route("GET", "/member/api/goods/mycenter/myhealthservice/{A}", false, r -> {
            Set<Integer> bought = new LinkedHashSet<Integer>();
            for (JSONObject o : ordersOf(r.i("A"), 0)) if (o.getInt("servicestatus") == 2) bought.add(o.getInt("goodsid"));
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (int g : bought) out.add(goodsItem(goods(g)));
            return list("MyhealthService", out);
        });
        route("GET", "/member/api/goods/mycenter/healthservice/buyhistory/{goods}/{A}", false, r -> {
            JSONObject g = goods(r.i("goods"));
            if (g == null) throw new Fail(404, "服务不存在");
            List<JSONObject> history = new ArrayList<JSONObject>(), status = new ArrayList<JSONObject>();
            List<JSONObject> mine = ordersOf(r.i("A"), r.i("goods"));
            for (JSONObject o : mine) {
                history.add(obj("buyservice", o.getString("buyservice"), "orderid", o.getString("orderid"), "dealPrice", o.getInt("dealPrice"),
                        "paymentdate", o.opt("paymentdate"), "enddate", o.opt("enddate"), "servicestatus", o.getInt("servicestatus"),
                        "founddate", o.getLong("founddate"), "servicecyc", o.getInt("cycle")));
            }
            JSONArray options = g.getJSONArray("buyoptions");
            long now = System.currentTimeMillis();
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = options.getJSONObject(i);
                long start = Long.MAX_VALUE, end = Long.MIN_VALUE;
                for (JSONObject o : mine) {
                    if (o.getInt("servicestatus") == 2 && o.getLong("enddate") > now
                            && contains(o.getJSONArray("products"), option.getInt("productid"))) {
                        start = Math.min(start, o.getLong("startdate"));
                        end = Math.max(end, o.getLong("enddate"));
                    }
                }
                boolean open = end != Long.MIN_VALUE;
                status.add(obj("servicename", str(option, "name"), "startdate", open ? start : null, "enddate", open ? end : null,
                        "servicestatus", open ? 1 : 0));
            }
            return obj("LIST", obj("Buyhistor", arr(history), "Servicestatus", arr(status)));
        });
        route("POST", "/member/api/goods/mycenter/healthservice/buyservice/{A}", false, r -> {
            JSONObject in = r.json().optJSONObject("Buyservice");
            JSONObject g = in == null ? null : goods(in.optInt("goodsid"));
            if (g == null) return result(0, "服务不存在");
            int cycle = in.optInt("cycle");
            if (cycle < 1) return result(0, "购买周期至少为 1");
            JSONArray buylist = in.optJSONArray("buylist"), products = new JSONArray();
            List<String> names = new ArrayList<String>();
            int price = 0;
            for (int i = 0; buylist != null && i < buylist.length(); i++) {
                JSONObject option = option(g, buylist.optJSONObject(i) == null ? 0 : buylist.optJSONObject(i).optInt("productid"));
                if (option == null) return result(0, "服务项目不存在");
                products.put(option.getInt("productid"));
                names.add(option.getString("name"));
                price += option.getInt("priceofmonth");
            }
            if (names.isEmpty()) return result(0, "请选择服务项目");
            String orderid = String.format("UC%08d", nextId("order"));
            orders.add(obj("orderid", orderid, "archiveId", r.i("A"), "goodsid", g.getInt("goodsid"),
                    "buyservice", g.getString("goodsname") + "（" + String.join("、", names) + "）", "products", products,
                    "cycle", cycle, "dealPrice", price * cycle, "founddate", System.currentTimeMillis(), "servicestatus", 1,
                    "invoicetitle", str(in, "invoicetitle"), "billingdetails", str(in, "billingdetails"), "address", str(in, "address")));
            JSONObject res = result(1, "订单已创建");
            res.getJSONObject("Result").put("orderid", orderid);
            return res;
        });
        // The payment went through: the order is paid and its service period opens.
        route("GET", "/member/api/goods/mycenter/healthservice/buyservice/submitpay/{A}/{order}", false, r -> {
            JSONObject o = order(r.i("A"), r.s("order"));
            if (o == null) return result(0, "订单不存在");
            if (o.getInt("servicestatus") == 2) return result(1, "订单已支付");
            long now = System.currentTimeMillis(), start = now;
            for (JSONObject p : ordersOf(r.i("A"), o.getInt("goodsid"))) {
                if (p.getInt("servicestatus") == 2) start = Math.max(start, p.getLong("enddate"));
            }
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(start);
            end.add(Calendar.MONTH, o.getInt("cycle"));
            o.put("servicestatus", 2).put("paymentdate", now).put("startdate", start).put("enddate", end.getTimeInMillis());
            return result(1, "支付成功");
        });
        // The payment did not go through (cancelled): the status is kept, the order stays unpaid.
        route("GET", "/member/api/goods/mycenter/healthservice/buyservice/paymentstatus/{A}/{status}/{order}", false, r -> {
            JSONObject o = order(r.i("A"), r.s("order"));
            if (o == null) return result(0, "订单不存在");
            o.put("paymentstatus", r.i("status"));
            return result(1, o.getInt("servicestatus") == 2 ? "订单已支付" : "订单未支付");
        });
    }

    /** The archive's orders, newest first; goodsid 0: all goods. */
    private static List<JSONObject> ordersOf(int archive, int goodsid) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : orders) {
            if (o.optInt("archiveId") == archive && (goodsid == 0 || o.optInt("goodsid") == goodsid)) out.add(o);
        }
        Collections.reverse(out);
        return out;
    }

    private static boolean contains(JSONArray ids, int id) {
        for (int i = 0; i < ids.length(); i++) if (ids.optInt(i) == id) return true;
        return false;
    }

    private static JSONObject order(int archive, String orderid) {
        for (JSONObject o : orders) if (o.optInt("archiveId") == archive && o.optString("orderid").equals(orderid)) return o;
        return null;
    }

    /** Organisations whose service the member has paid for and that has not ended. */
    private static Set<Integer> servedBy(int archive) {
        Set<Integer> out = new LinkedHashSet<Integer>();
        for (JSONObject o : ordersOf(archive, 0)) {
            if (o.optInt("servicestatus") == 2 && o.optLong("enddate") > System.currentTimeMillis()) {
                out.add(goods(o.optInt("goodsid")).optInt("orgid"));
            }
        }
        return out;
    }

    /** The member's points: one per yuan paid. */
    static int paidTotal(int archive) {
        int total = 0;
        for (JSONObject o : ordersOf(archive, 0)) if (o.optInt("servicestatus") == 2) total += o.optInt("dealPrice");
        return total;
    }

    private static JSONObject goodsItem(JSONObject g) {
        int orgid = g.optInt("orgid");
        JSONObject org = org(orgid);
        List<JSONObject> options = new ArrayList<JSONObject>();
        JSONArray all = g.optJSONArray("buyoptions");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.optJSONObject(i);
            options.add(obj("name", str(o, "name"), "priceofmonth", o.optInt("priceofmonth"), "productid", o.optInt("productid")));
        }
        return obj("goodsid", g.optInt("goodsid"), "goodsname", str(g, "goodsname"), "memo", str(g, "memo"),
                "logourl", org == null ? "" : org.optString("logourl"), "orgid", orgid, "organizationname", str(org, "organizationname"),
                "buyoptionslist", arr(options), "orgscore", orgScore(orgid));
    }

    private static JSONObject option(JSONObject goods, int productid) {
        JSONArray all = goods.optJSONArray("buyoptions");
        for (int i = 0; i < all.length(); i++) if (all.optJSONObject(i).optInt("productid") == productid) return all.optJSONObject(i);
        return null;
    }

    static JSONObject goods(int goodsid) {
        return find("goods", "goodsid", goodsid);
    }

    static JSONObject org(int orgid) {
        return find("organizations", "orgid", orgid);
    }

    private static JSONObject find(String table, String key, int id) {
        JSONArray all = DATA.optJSONArray(table);
        for (int i = 0; i < all.length(); i++) if (all.optJSONObject(i).optInt(key) == id) return all.optJSONObject(i);
        return null;
    }

    /** The members' ratings of the organisation (reports and consultations), averaged; else its listed score. */
    static double orgScore(int orgid) {
        List<Integer> given = ratings.get(orgid);
        if (given == null) return org(orgid) == null ? 0 : org(orgid).optDouble("score", 0);
        double sum = 0;
        for (int s : given) sum += s;
        return Math.round(sum / given.size() * 10) / 10.0;
    }

    static void rate(int orgid, int score) {
        List<Integer> given = ratings.get(orgid);
        if (given == null) ratings.put(orgid, given = new ArrayList<Integer>());
        given.add(score);
    }
}
