/*
 * Part of the stand-in for the app's backend (see StubServer): sign data (readings and their
 * definitions), reports and tips. State is guarded by the StubServer.class monitor.
 */
package stub.server;

import static stub.server.StubServer.DATA;
import static stub.server.StubServer.list;
import static stub.server.StubServer.obj;
import static stub.server.StubServer.result;
import static stub.server.StubServer.route;
import static stub.server.StubServer.str;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import stub.server.StubServer.Fail;
import stub.server.StubServer.Raw;
import stub.server.StubServer.Req;

class HealthRoutes {

    /** Sign definitions by signcode, in the data file's order. */
    private static final Map<String, JSONObject> signs = new LinkedHashMap<String, JSONObject>();
    private static final List<JSONObject> readings = new ArrayList<JSONObject>();
    /** Per archive: the highest reading id that signdata/last has shown. */
    private static final Map<Integer, Integer> seenReading = new HashMap<Integer, Integer>();
    private static final List<JSONObject> reports = new ArrayList<JSONObject>();
    private static final List<String> pdfMd5 = new ArrayList<String>();
    /** "archive:tip" pairs. */
    private static final Set<String> favourites = new HashSet<String>(), read = new HashSet<String>();

    static void register() {
        JSONArray defs = DATA.optJSONArray("signs");
        for (int i = 0; i < defs.length(); i++) signs.put(defs.optJSONObject(i).optString("signcode"), defs.optJSONObject(i));
        for (byte[] pdf : StubServer.pdfs) pdfMd5.add(StubServer.md5(pdf));

        // sign data
        route("GET", "/member/api/signdata/list/signinfo/{A}", false, r -> {
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (JSONObject s : signs.values()) {
                out.add(obj("type", s.optInt("type", 1), "status", 1, "signcode", str(s, "signcode"), "signname", str(s, "signname"),
                        "signtype", str(s, "signtype"), "typcode", str(s, "typcode"), "unit", str(s, "unit"), "memo", str(s, "memo")));
            }
            return list("HealthSignInfo", out);
        });
        route("GET", "/member/api/signdata/last/{A}", false, r -> {
            int a = self(r);
            int max = 0;
            for (JSONObject d : readings) if (d.getInt("archiveId") == a) max = Math.max(max, d.getInt("id"));
            seenReading.put(a, max);
            return list("HealthSignData", latest(a));
        });
        route("GET", "/member/api/signdata/friendlast/{A}/{F}", false, r -> {
            MemberRoutes.allow(r.i("F"), self(r), "indicators");
            return list("HealthSignData", latest(r.i("F")));
        });
        route("GET", "/member/api/signdata/list/{owner}/{code}/{page}/{size}", false, r -> {
            MemberRoutes.allow(r.i("owner"), r.user.archiveId, "indicators");
            List<JSONObject> all = readings(r.i("owner"), r.s("code"), Long.MIN_VALUE, Long.MAX_VALUE);
            Collections.reverse(all);
            int size = Math.max(r.i("size"), 0), from = Math.min(Math.max(r.i("page") - 1, 0) * size, all.size());
            return list("HealthSignData", all.subList(from, Math.min(from + size, all.size())));
        });
        route("GET", "/core/api/signdata/statistics/{owner}/{code}/{from}/{to}", false, r -> {
            MemberRoutes.allow(r.i("owner"), r.user.archiveId, "indicators");
            int[] n = new int[4];
            for (JSONObject d : readings(r.i("owner"), r.s("code"), r.l("from"), r.l("to"))) n[Math.min(d.getInt("status"), 3)]++;
            return obj("HealthStatistic", obj("signcode", r.s("code"), "normal", n[1], "warning", n[2], "alarm", n[3],
                    "archiveId", r.i("owner")));
        });
        route("GET", "/member/api/signdata/detail/{owner}/{id}", false, r -> {
            MemberRoutes.allow(r.i("owner"), r.user.archiveId, "indicators");
            for (JSONObject d : readings) {
                if (d.getInt("id") == r.i("id") && d.getInt("archiveId") == r.i("owner")) return obj("HealthSignData", d);
            }
            throw new Fail(404, "记录不存在");
        });
        route("GET", "/member/api/signdata/trend/{A}/{code}/{from}/{to}", false,
                r -> trend(readings(self(r), r.s("code"), r.l("from"), r.l("to"))));
        route("GET", "/member/api/signdata/friendtrend/{A}/{F}/{code}/{from}/{to}", false, r -> {
            MemberRoutes.allow(r.i("F"), self(r), "indicators");
            return trend(readings(r.i("F"), r.s("code"), r.l("from"), r.l("to")));
        });
        route("POST", "/member/api/signdata/data/{A}", false, r -> {
            JSONObject wrap = r.json().optJSONObject("LIST");
            Object items = wrap == null ? null : wrap.opt("HealthSignData");
            JSONArray in = items instanceof JSONArray ? (JSONArray) items : new JSONArray();
            if (items instanceof JSONObject) in.put(items);
            int added = 0;
            for (int i = 0; i < in.length(); i++) {
                if (in.optJSONObject(i) != null && addReading(self(r), in.optJSONObject(i))) added++;
            }
            return result(1, "已保存 " + added + " 条");
        });

        // reports
        route("GET", "/member/api/report/last/{A}", false, r -> {
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (JSONObject rep : reportsOf(r.i("A"))) {
                rep.put("seen", true);
                out.add(reportItem(rep));
            }
            return list("HealthReport", out);
        });
        route("GET", "/member/api/report/friendlast/{A}/{F}", false, r -> {
            MemberRoutes.allow(r.i("F"), r.i("A"), "report");
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (JSONObject rep : reportsOf(r.i("F"))) out.add(reportItem(rep));
            return list("HealthReport", out);
        });
        route("GET", "/core/api/report/last/{A}", false, r -> lastReport(r.i("A")));
        route("GET", "/core/api/report/last/{A}/{src}", false, r -> {
            MemberRoutes.allow(r.i("src"), r.i("A"), "report");
            return lastReport(r.i("src"));
        });
        route("GET", "/member/api/report/score/{A}/{report}/{score}/{orgid}", false, r -> {
            int score = r.i("score");
            for (JSONObject rep : reportsOf(r.i("A"))) {
                if (rep.getInt("reportid") != r.i("report")) continue;
                if (score < 1 || score > 5) return result(0, "评分应为 1-5 星");
                if (rep.getInt("score") > 0) return result(0, "该报告已评分");
                rep.put("score", score);
                MemberRoutes.rate(rep.getInt("orgid"), score);
                return result(1, "评分成功");
            }
            return result(0, "报告不存在");
        });

        // tips
        route("GET", "/member/api/tip/list/{A}/{type}/{page}/{size}", false, r -> {
            int a = r.i("A");
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (JSONObject t : tips()) {
                int fav = favourites.contains(a + ":" + t.getInt("id")) ? 1 : 0;
                if (r.i("type") == 1 && fav == 0) continue;
                out.add(obj("id", t.getInt("id"), "title", str(t, "title"), "tags", str(t, "tags"), "type", fav, "isfavorite", fav,
                        "isread", read.contains(a + ":" + t.getInt("id")) ? 1 : 0, "archiveId", a, "content", str(t, "content"),
                        "addtime", StubServer.STARTED - t.optInt("daysAgo") * StubServer.DAY));
            }
            int size = Math.max(r.i("size"), 0), from = Math.min(Math.max(r.i("page") - 1, 0) * size, out.size());
            // no tips: no LIST, which the tip screens read as "no data"
            return from == out.size() ? new JSONObject() : list("HealthTip", out.subList(from, Math.min(from + size, out.size())));
        });
        route("GET", "/member/api/tip/like/{A}/{tip}", false, r -> {
            if (tip(r.i("tip")) == null) return result(0, "提示不存在");
            favourites.add(r.i("A") + ":" + r.i("tip"));
            return result(1, "收藏成功");
        });
        route("GET", "/member/api/tip/unlike/{A}/{tip}", false, r -> {
            return favourites.remove(r.i("A") + ":" + r.i("tip")) ? result(1, "已取消收藏") : result(0, "未收藏该提示");
        });
        route("GET", "/member/tip/apptipshow/{tip}/{A}.do", true, r -> {
            JSONObject t = tip(r.i("tip"));
            if (t == null) throw new Fail(404, "提示不存在");
            read.add(r.i("A") + ":" + r.i("tip"));
            String title = str(t, "title").replace("&", "&amp;").replace("<", "&lt;");
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                    + title + "</h2>" + str(t, "content") + "</body></html>";
            return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    // ---------------------------------------------------------------- sign data

    /** {A}: the caller's own archive; another member's is refused. */
    private static int self(Req r) throws Fail {
        if (r.i("A") != r.user.archiveId) throw new Fail(403, "无权访问该档案");
        return r.i("A");
    }

    /** No readings in the range: LIST without HealthSignData (the history screen charts every array it gets). */
    private static JSONObject trend(List<JSONObject> found) {
        return found.isEmpty() ? obj("LIST", new JSONObject()) : list("HealthSignData", found);
    }

    /** The archive's readings of one signcode with addtime in [from, to], oldest first. */
    private static List<JSONObject> readings(int archive, String code, long from, long to) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject d : readings) {
            long t = d.getLong("addtime");
            if (d.getInt("archiveId") == archive && code.equals(d.getString("signcode")) && t >= from && t <= to) out.add(d);
        }
        Collections.sort(out, (x, y) -> Long.compare(x.optLong("addtime"), y.optLong("addtime")));
        return out;
    }

    /** The newest reading of each signcode. */
    private static List<JSONObject> latest(int archive) throws JSONException {
        Map<String, JSONObject> last = new LinkedHashMap<String, JSONObject>();
        for (JSONObject d : readings) {
            JSONObject seen = last.get(d.getString("signcode"));
            if (d.getInt("archiveId") == archive && (seen == null || d.getLong("addtime") >= seen.getLong("addtime"))) {
                last.put(d.getString("signcode"), d);
            }
        }
        return new ArrayList<JSONObject>(last.values());
    }

    /** Stores one uploaded reading unless it is incomplete or already stored (the app re-sends). */
    private static boolean addReading(int archive, JSONObject in) throws JSONException {
        String code = str(in, "signcode"), values = str(in, "values"), device = str(in, "deviceidentifier");
        long t = StubServer.time(in.opt("addtime"));
        Double value = number(in.opt("value")), interval = number(in.opt("interval"));
        if (code == null || t == Long.MIN_VALUE || (value == null && values == null)) return false;
        for (JSONObject d : readings) {
            if (d.getInt("archiveId") == archive && code.equals(d.getString("signcode")) && d.getLong("addtime") == t
                    && Objects.equals(device, str(d, "deviceidentifier")) && Objects.equals(values, str(d, "values"))
                    && Objects.equals(value, number(d.opt("value")))) {
                return false;
            }
        }
        JSONObject s = signs.get(code);
        String name = str(s, "signname");
        readings.add(obj("id", StubServer.nextId("reading"), "archiveId", archive, "signcode", code, "addtime", t,
                "value", value, "values", values, "interval", interval, "deviceidentifier", device,
                "signname", name != null ? name : str(in, "signname"), "signtype", str(s, "signtype"),
                "typecode", str(s, "typcode"), "unit", str(s, "unit"), "type", s == null ? 1 : s.optInt("type", 1),
                "status", status(s, value)));
        return true;
    }

    private static Double number(Object v) {
        try {
            double d;
            if (v instanceof Number) d = ((Number) v).doubleValue();
            else if (v instanceof String) d = Double.parseDouble((String) v);
            else return null;
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** 1 normal (inside "normal"), 2 warning (inside "warning"), 3 alarm; 1 without a range. */
    private static int status(JSONObject sign, Double v) {
        JSONArray normal = sign == null ? null : sign.optJSONArray("normal");
        if (normal == null || v == null || (v >= normal.optDouble(0) && v <= normal.optDouble(1))) return 1;
        JSONArray warning = sign.optJSONArray("warning");
        return warning != null && v >= warning.optDouble(0) && v <= warning.optDouble(1) ? 2 : 3;
    }

    static boolean newReadings(int archive) {
        Integer seen = seenReading.get(archive);
        for (JSONObject d : readings) {
            if (d.optInt("archiveId") == archive && d.optInt("id") > (seen == null ? 0 : seen)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- reports

    /** A new member gets a copy of each report of the data file. */
    static void giveReports(int archive) {
        JSONArray given = DATA.optJSONArray("reports");
        for (int i = 0; i < given.length(); i++) {
            JSONObject g = given.optJSONObject(i);
            reports.add(obj("reportid", StubServer.nextId("report"), "archiveId", archive, "pdf", i, "orgid", g.optInt("orgid"),
                    "goodid", g.optInt("goodsid"), "overview", str(g, "overview"), "percentage", g.optInt("percentage"),
                    "text", str(g, "text"), "addtime", StubServer.STARTED - g.optInt("daysAgo") * StubServer.DAY,
                    "score", 0, "seen", false));
        }
    }

    /** Newest first. */
    private static List<JSONObject> reportsOf(int archive) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject rep : reports) if (rep.optInt("archiveId") == archive) out.add(rep);
        Collections.sort(out, (x, y) -> Long.compare(y.optLong("addtime"), x.optLong("addtime")));
        return out;
    }

    private static JSONObject reportItem(JSONObject rep) throws JSONException {
        int pdf = rep.getInt("pdf"), orgid = rep.getInt("orgid");
        return obj("reportid", rep.getInt("reportid"), "addtime", rep.getLong("addtime"), "goodid", rep.getInt("goodid"),
                "orgid", orgid, "goodname", str(MemberRoutes.goods(rep.getInt("goodid")), "goodsname"),
                "organizationname", str(MemberRoutes.org(orgid), "organizationname"), "overview", str(rep, "overview"),
                "percentage", rep.getInt("percentage"), "score", rep.getInt("score"), "level", MemberRoutes.orgScore(orgid),
                "contentmd5", pdfMd5.get(pdf), "content", StubServer.BASE + "/member/report/pdf/" + pdf + ".pdf");
    }

    private static JSONObject lastReport(int archive) throws JSONException {
        List<JSONObject> all = reportsOf(archive);
        if (all.isEmpty()) return new JSONObject();
        JSONObject rep = all.get(0);
        JSONObject org = MemberRoutes.org(rep.getInt("orgid"));
        return obj("HealthReport", obj("id", rep.getInt("reportid"), "content", str(rep, "text"), "overview", str(rep, "overview"),
                "archiveId", archive, "addtime", rep.getLong("addtime"), "score", rep.getInt("score"),
                "consultantid", org == null ? 0 : org.optInt("consultantid")));
    }

    static boolean newReports(int archive) {
        for (JSONObject rep : reports) if (rep.optInt("archiveId") == archive && !rep.optBoolean("seen")) return true;
        return false;
    }

    // ---------------------------------------------------------------- tips

    /** Newest first. */
    private static List<JSONObject> tips() {
        JSONArray all = DATA.optJSONArray("tips");
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) out.add(all.optJSONObject(i));
        Collections.sort(out, (x, y) -> Integer.compare(x.optInt("daysAgo"), y.optInt("daysAgo")));
        return out;
    }

    private static JSONObject tip(int id) {
        for (JSONObject t : tips()) if (t.optInt("id") == id) return t;
        return null;
    }

    static boolean unreadTips(int archive) {
        for (JSONObject t : tips()) if (!read.contains(archive + ":" + t.optInt("id"))) return true;
        return false;
    }
}
