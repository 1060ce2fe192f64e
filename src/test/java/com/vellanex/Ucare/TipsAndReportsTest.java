/*
 * Drives the tips and reports tabs end to end under Robolectric: each test registers its own phone
 * number with StubServer, logs in through the portal, and switches MainActivity's TabHost to tab 1
 * for tips or tab 2 for reports. The helpers find rows by position or title inside the
 * PullToRefreshListView and wait until the screen's ProtocalScheduler handler stops transacting.
 * They also act as the member would, by pulling to refresh, tapping stars or pressing the download
 * button. Some tests call the server directly over HTTP to change its state behind the app, then
 * compare the cached list with the fresh answer. setUp clears login state, and tearDown drains
 * requests still in flight so that no answer reaches the next test.
 */
package com.vellanex.Ucare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.vellanex.Ucare.Hint.CollectionActivity;
import com.vellanex.Ucare.Hint.HintListActivity;
import com.vellanex.Ucare.Hint.InfoActivity;
import com.vellanex.Ucare.Jsoncache.Jiankangzhishi;
import com.vellanex.Ucare.Report.ReportActivity;
import com.vellanex.Ucare.Report.ReportDownloadActivity;
import com.vellanex.Ucare.Report.ReportHistoryActivity;
import com.vellanex.Ucare.Report.RoundProgressBar;
import com.vellanex.Ucare.Util.MdSecurityUtil;
import com.vellanex.Ucare.Util.MyDBUtils;
import com.vellanex.Ucare.Util.NetworkDetector;
import com.vellanex.Ucare.host.App;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshListView;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs C1 to C7: tips (list, cache, reading, favourites) and reports (history, rating, PDF). */
@RunWith(RobolectricTestRunner.class)
public class TipsAndReportsTest {

    /**
     * Tip titles the server is expected to return; FIRST must be the newest tip, since the list
     * test expects it in row 0.
     */
    private static final String FIRST = "高血压患者的日常饮食", SECOND = "如何正确测量血压";
    /**
     * Report titles in list order: NEWER is expected at adapter position 0 and OLDER at position
     * 1.
     */
    private static final String NEWER = "季度随访报告", OLDER = "年度体检报告";
    /**
     * Every test uses this one password but a distinct phone number, because the server keeps its
     * accounts for the whole run and registering the same number twice would clash.
     */
    private static final String PWD = "c-jobs-pw";

    @After
    public void tearDown() {
        // Waits for the request executor to empty and lets the last answers in, so that a late
        // callback never touches the next test's screens.
        App.settle();
    }

    @Before
    public void setUp() {
        // Starts StubServer if needed and clears TokenMaintainer, so every test begins logged out.
        App.reset();
    }

    /** Main's tab n, as the member switches to it. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T tab(MainActivity main, int n) {
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(n);
        // setCurrentTab makes the LocalActivityManager start the tab's embedded activity, so the
        // current activity is that tab's screen; the unchecked cast relies on the caller asking
        // for the right type for n.
        return (T) main.getLocalActivityManager().getCurrentActivity();
    }

    /** A new member logs in and opens the tips tab, which loads the list half a second later. */
    private static HintListActivity tips(String phone) {
        App.register(phone, PWD);
        // The tips list loads only after a delayed post, so the clock is moved on 500 ms first;
        // otherwise loaded() would see no request in flight and return before anything was asked.
        HintListActivity hints = tab(App.login(phone, PWD), 1);
        App.advance(500);
        loaded(hints);
        return hints;
    }

    /** A new member logs in and opens the reports tab, which loads the list at once. */
    private static ReportHistoryActivity reports(String phone) {
        App.register(phone, PWD);
        // Unlike tips, the reports list asks the server when the tab opens, so no clock advance is
        // needed before waiting.
        ReportHistoryActivity reports = tab(App.login(phone, PWD), 2);
        loaded(reports);
        return reports;
    }

    /** Waits until the screen has the server's answers to what it asked. */
    private static void loaded(Activity screen) {
        // Reads the private mHandler by reflection. The condition holds at once if no request has
        // been sent yet, so callers must make sure the request has started before they call this.
        ProtocalScheduler.Handler<?> handler = ReflectionHelpers.getField(screen, "mHandler");
        App.waitFor(() -> !handler.isTransacting());
    }

    private static ListView list(Activity screen) {
        // getRefreshableView returns the inner ListView that holds the adapter and the laid-out
        // rows.
        return ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
    }

    private static View row(Activity screen, int position) {
        ListView list = list(screen);
        // Children exist only for rows that have been laid out, and getChildAt counts from the
        // first visible row, not from adapter position 0.
        App.waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static View row(Activity screen, String title) {
        ListView list = list(screen);
        // Waits until at least one row is laid out; the scan then covers visible children only, so
        // a row scrolled out of view fails with "no row".
        row(screen, 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.title))) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static boolean unread(View row) {
        // A row counts as unread when its red_dian view is VISIBLE; GONE and INVISIBLE both count
        // as read.
        return row.findViewById(R.id.red_dian).getVisibility() == View.VISIBLE;
    }

    private static WsObject.WsNewHealthReport report(ReportHistoryActivity screen, int position) {
        // Reads the adapter's data rather than the drawn row, so it works for positions that are
        // not on screen.
        return (WsObject.WsNewHealthReport) list(screen).getAdapter().getItem(position);
    }

    /** The member pulls the list down and lets go; the screen reloads. */
    private static void pull(Activity screen) {
        View view = screen.findViewById(R.id.listview);
        // All three events share one timestamp. The finger goes down at y=10 and is dragged to
        // y=300, a 290-pixel pull, then released; the reload is then awaited like a first load.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 300 },
                { MotionEvent.ACTION_UP, 300 } }) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 20, e[1], 0));
        }
        loaded(screen);
    }

    /** The member's finger lifted at this fraction of the stars' width. */
    private static void touch(RatingBar bar, float fraction) {
        // The x position is a fraction of the bar's laid-out width: a fraction of 0.7 on a
        // 200-pixel bar lifts at x=140, and y is always the vertical middle.
        float x = bar.getWidth() * fraction, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event at the same point, so the bar sees a tap
        // rather than a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static InfoActivity open(Activity list, String title) {
        row(list, title).performClick();
        // The row's click starts InfoActivity by intent; next() checks the class and builds it,
        // because Robolectric does not start it on its own.
        return App.next(list, InfoActivity.class);
    }

    private static CollectionActivity favourites(HintListActivity hints) {
        App.click(hints, R.id.btn_right);
        CollectionActivity favourites = App.next(hints, CollectionActivity.class);
        // Like the tips tab, the favourites list loads after a 500 ms delay, so the clock is
        // advanced before waiting for the answer.
        App.advance(500);
        loaded(favourites);
        return favourites;
    }

    /** The member taps the report's row, then the download button. */
    private static ReportDownloadActivity download(ReportHistoryActivity reports, int position) {
        row(reports, position).performClick();
        ReportDownloadActivity screen = App.next(reports, ReportDownloadActivity.class);
        // Clears earlier toasts so that awaitToast and the null checks see only what this download
        // shows.
        ShadowToast.reset();
        App.click(screen, R.id.rl_button);
        return screen;
    }

    private static void awaitToast(String text) {
        // Only the latest toast is compared, so an earlier match that a different toast has
        // replaced is never seen.
        App.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Another client (a browser, another device) asks the server: GET, or POST with a JSON body. */
    private static String http(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A null body means a GET. Otherwise the body is written as UTF-8 and sent as a POST
        // before the status is read.
        if (json != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String server() {
        // The base URL comes from the same string resource, server_url, so the direct calls reach
        // the same server as the screens.
        return RuntimeEnvironment.getApplication().getString(R.string.server_url);
    }

    private static void setOnline(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The last argument sets isConnected, so setOnline(false) gives a present but disconnected
        // Wi-Fi network; this is not the same case as having no network info at all.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** The sweep of the ring's progress arc as the bar draws it. */
    private static float sweep(RoundProgressBar bar) {
        // Draws into a fresh 64x64 bitmap, so the shadow canvas holds only this one draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
        // Takes the last arc drawn, which these tests treat as the progress arc; for example, 72%
        // progress gives 360 * 72 / 100 = 259.2 degrees.
        return drawn.getDrawnArc(drawn.getArcPaintHistoryCount() - 1).sweepAngle;
    }

    // ---------------------------------------------------------------- tips

    @Test
    public void theTipsTabListsEveryTipNewestFirstWithItsDateLabelAndUnreadDot() {
        HintListActivity hints = tips("13400000001");
        View first = row(hints, 0);
        // The test server is expected to return exactly four tips for a new member.
        assertEquals(4, list(hints).getAdapter().getCount());
        assertEquals(FIRST, text(first, R.id.title));
        assertTrue(text(first, R.id.date).matches("\\d{4}-\\d{2}-\\d{2}"));
        // btn_favorite_hint2 is the row label for a tip that is not a favourite; btn_is_hint is
        // shown once it is one.
        assertEquals(hints.getString(R.string.btn_favorite_hint2), text(first, R.id.tv_collection));
        assertTrue(unread(first));
    }

    @Test
    public void theLastTipListIsShownFirstOnTheNextLaunchThenTheServersAnswer() throws Exception {
        HintListActivity hints = tips("13400000002");
        // The tip starts unread for this new member; the direct call below reads it outside the
        // app.
        assertTrue(unread(row(hints, FIRST)));
        // read elsewhere: the server now counts it as read, the cached answer does not
        http(server() + "/member/tip/apptipshow/1/" + TokenMaintainer.getArchiveId() + ".do", null);

        // At the second login the tips tab shows the list stored by the first visit, before its
        // own delayed request is made.
        HintListActivity again = tab(App.login("13400000002", PWD), 1);
        assertEquals(4, list(again).getAdapter().getCount());
        // Still unread: this is the cached answer from before the tip was read elsewhere.
        assertTrue(unread(row(again, FIRST)));
        App.advance(500);
        loaded(again);
        // After the 500 ms delay the fresh server answer replaces the cache, and the dot goes
        // away.
        assertFalse(unread(row(again, FIRST)));
    }

    @Test
    public void offlineTheTipListSaysTheConnectionIsDown() {
        // The connection is down before login, so the tips tab's load finds no network and shows
        // the toast instead of asking the server.
        setOnline(false);
        tips("13400000003");
        assertEquals("网络连接中断", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkDetectorNeedsAConnectedActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        setOnline(true);
        assertTrue(NetworkDetector.detect(context));
        setOnline(false);
        assertFalse(NetworkDetector.detect(context));
        // Having no active network at all must also count as offline, not only a disconnected one.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetworkDetector.detect(context));
    }

    @Test
    public void theJsonCacheReplacesTheRowWithTheSameIdAndFindsNoneForAnotherId() {
        MyDBUtils db = MyDBUtils.getInstance(RuntimeEnvironment.getApplication());
        Jiankangzhishi bean = new Jiankangzhishi();
        bean.id = "cache-test";
        bean.json = "{\"old\":1}";
        db.saveData(bean);
        bean.json = "{\"new\":2}";
        // Saving a second time under the same id replaces the row instead of adding another, so
        // reading it back gives the newer JSON.
        db.saveData(bean);
        assertEquals("{\"new\":2}", db.getData(Jiankangzhishi.class, "cache-test").json);
        // An id that was never saved gives null, not an empty bean.
        assertNull(db.getData(Jiankangzhishi.class, "no-such-id"));
    }

    @Test
    public void aTipOpensItsPageFromTheServerAndThenCountsAsRead() throws Exception {
        HintListActivity hints = tips("13400000004");
        InfoActivity info = open(hints, SECOND);
        String url = shadowOf((WebView) info.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The page URL is built from the tip's id and the member's archive id; it is the same
        // pattern the cache test uses to mark a tip read.
        assertEquals(server() + "/member/tip/apptipshow/2/" + TokenMaintainer.getArchiveId() + ".do", url);
        String page = http(url, null);
        // Fetching the same URL directly checks that the server serves the tip's own page.
        assertTrue(page.contains(SECOND) && page.contains("袖带与心脏同高"));

        App.click(info, R.id.back_button);
        // The back button finishes InfoActivity rather than starting another screen.
        assertTrue(info.isFinishing());
        pull(hints);
        // The refreshed list shows only the opened tip as read; FIRST, which was never opened,
        // keeps its dot.
        assertFalse(unread(row(hints, SECOND)));
        assertTrue(unread(row(hints, FIRST)));
    }

    @Test
    public void aTipIsFavouritedThenUnfavouritedFromItsPage() {
        HintListActivity hints = tips("13400000005");
        InfoActivity info = open(hints, FIRST);
        Button button = (Button) info.findViewById(R.id.btn_right);
        // The page's button shows btn_favorite_hint before favouriting and btn_hate_hint after,
        // and the label switches back with each tap.
        assertEquals(info.getString(R.string.btn_favorite_hint), button.getText().toString());

        button.performClick();
        awaitToast("收藏成功");
        assertEquals(info.getString(R.string.btn_hate_hint), button.getText().toString());
        // The list row changes only after a reload, so the test pulls before checking the label.
        pull(hints);
        assertEquals(hints.getString(R.string.btn_is_hint), text(row(hints, FIRST), R.id.tv_collection));

        button.performClick();
        awaitToast("取消收藏");
        assertEquals(info.getString(R.string.btn_favorite_hint), button.getText().toString());
        pull(hints);
        assertEquals(hints.getString(R.string.btn_favorite_hint2), text(row(hints, FIRST), R.id.tv_collection));
    }

    @Test
    public void myFavouritesListOnlyTheFavouritedTipsOrSayThereAreNone() {
        HintListActivity hints = tips("13400000006");
        CollectionActivity none = favourites(hints);
        assertEquals(0, list(none).getAdapter().getCount());
        // An empty favourites list shows the ly_if_notdata view rather than an empty list only.
        assertEquals(View.VISIBLE, none.findViewById(R.id.ly_if_notdata).getVisibility());
        // Finishing it means the next favourites() call takes a newly started screen from the tips
        // screen's intent queue.
        none.finish();

        App.click(open(hints, SECOND), R.id.btn_right);
        awaitToast("收藏成功");
        CollectionActivity favourites = favourites(hints);
        View row = row(favourites, SECOND);
        assertEquals(1, list(favourites).getAdapter().getCount());
        assertEquals(favourites.getString(R.string.btn_is_hint), text(row, R.id.tv_collection));
        InfoActivity info = open(favourites, SECOND);
        // A page opened from the favourites list already knows the tip is a favourite and offers
        // to remove it.
        assertEquals(info.getString(R.string.btn_hate_hint), ((Button) info.findViewById(R.id.btn_right)).getText().toString());
    }

    // ---------------------------------------------------------------- reports

    @Test
    public void theReportsTabShowsEachReportWithItsRingOrganisationStarsAndOverview() {
        ReportHistoryActivity reports = reports("13400000101");
        View first = row(reports, 0);
        assertEquals(2, list(reports).getAdapter().getCount());
        assertEquals("【" + NEWER + "】", text(first, R.id.tv_title));
        assertEquals("【" + OLDER + "】", text(row(reports, 1), R.id.tv_title));
        // The grade text and the ring come from the same value: 72 gives "72%" and an arc of 259.2
        // degrees.
        assertEquals("72%", text(first, R.id.tv_grade));
        assertEquals(360f * 72 / 100, sweep((RoundProgressBar) first.findViewById(R.id.roundProgressBar)), 0.01f);
        assertEquals("安心家庭医生服务站", text(first, R.id.tv_org_name));
        RatingBar level = (RatingBar) first.findViewById(R.id.iv_level);
        // The level stars are only for display: they must have a rating and be in indicator mode
        // so the member cannot change them.
        assertTrue(level.getRating() > 0 && level.isIndicator());
        assertTrue(text(first, R.id.tv_date).matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    @Test
    public void theLastReportListIsShownFirstOnTheNextLaunch() {
        // Keeps the newest report's id, so the cached list at the next login can be checked
        // against it.
        int newest = report(reports("13400000102"), 0).reportid;
        // There is no loaded() here: the list must come from the cache at once, before any answer
        // from the server.
        ReportHistoryActivity again = tab(App.login("13400000102", PWD), 2);
        assertEquals(2, list(again).getAdapter().getCount());
        assertEquals(newest, (int) report(again, 0).reportid);
    }

    @Test
    public void theRingShowsProgressOverMaxKeptBetweenNothingAndFull() {
        RoundProgressBar bar = new RoundProgressBar(RuntimeEnvironment.getApplication());
        bar.layout(0, 0, 64, 64);
        bar.setProgress(150);
        // A progress of 150 is above the maximum and draws as a full 360-degree ring.
        assertEquals(360f, sweep(bar), 0.01f);
        bar.setProgress(-5);
        // A negative progress draws an empty ring instead of an arc the wrong way round.
        assertEquals(0f, sweep(bar), 0.01f);
    }

    @Test
    public void starsOnAnUnratedReportAreStoredAndTheRowBecomesReadOnly() {
        ReportHistoryActivity reports = reports("13400000103");
        // An unrated report's score bar starts editable at 0.
        RatingBar stars = (RatingBar) row(reports, 0).findViewById(R.id.score);
        assertFalse(stars.isIndicator());
        assertEquals(0f, stars.getRating(), 0f);

        touch(stars, 0.7f);
        // The rating reached depends on the number of stars and the step size, so only a rating of
        // at least one star is required.
        int given = (int) stars.getRating();
        assertTrue(given >= 1);
        awaitToast("评分成功");
        // Waits for the reload after the rating answer, so report(...) reads the score as the
        // server now stores it.
        loaded(reports); // the list as the server now has it
        assertEquals(given, (int) report(reports, 0).score);
        RatingBar rated = (RatingBar) row(reports, 0).findViewById(R.id.score);
        assertTrue(rated.isIndicator());
        assertEquals(given, (int) rated.getRating());
        touch(rated, 0.1f);
        // Touching a bar in indicator mode must leave its rating unchanged.
        assertEquals(given, (int) rated.getRating());
        // Only the rated report becomes read-only; the other row stays editable.
        assertFalse(((RatingBar) row(reports, 1).findViewById(R.id.score)).isIndicator());
    }

    @Test
    public void theReportPdfIsSavedWithItsMd5AndOpenedAndNotFetchedAgainWhileItMatches() {
        ReportHistoryActivity reports = reports("13400000104");
        ReportDownloadActivity screen = download(reports, 0);
        assertEquals(NEWER, text(screen, R.id.tx_report_name));
        // The status reads downloading_report while the fetch runs and download_review once it is
        // done.
        assertEquals(screen.getString(R.string.downloading_report), text(screen, R.id.tx_status));
        awaitToast("文件下载成功");
        assertEquals(screen.getString(R.string.download_review), text(screen, R.id.tx_status));
        // A successful download asks for a viewer with an ACTION_VIEW intent of type
        // application/pdf that points at the saved file.
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File file = new File(view.getData().getPath());
        assertEquals(NEWER + ".pdf", file.getName());
        // The saved file's MD5 must equal the contentmd5 the server gave for the report; the next
        // tap relies on this check.
        assertEquals(report(reports, 0).contentmd5, MdSecurityUtil.md5sum(file.getPath()));

        ShadowToast.reset();
        App.click(screen, R.id.rl_button); // answered at once, without the network
        // Because the file still matches, the success toast is shown at once, without waiting for
        // the looper.
        assertEquals("文件下载成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.fromFile(file), shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void aPdfWithAnotherMd5IsFetchedAnewAndARefusedTokenFails() throws Exception {
        ReportHistoryActivity reports = reports("13400000105");
        ReportDownloadActivity screen = download(reports, 1);
        awaitToast("文件下载成功");
        File file = new File(shadowOf(screen).getNextStartedActivity().getData().getPath());
        String md5 = MdSecurityUtil.md5sum(file.getPath());
        // Overwriting the file changes its MD5, so it no longer matches the report's contentmd5.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("damaged".getBytes(StandardCharsets.UTF_8));
        }
        ShadowToast.reset();
        App.click(screen, R.id.rl_button);
        // No toast appears at once, unlike the matching case, because a mismatch starts a fresh
        // fetch.
        assertNull(ShadowToast.getTextOfLatestToast());
        awaitToast("文件下载成功");
        // The fetched file is the same PDF as before, so its MD5 matches the first download again.
        assertEquals(md5, MdSecurityUtil.md5sum(file.getPath()));
        assertEquals(Uri.fromFile(file), shadowOf(screen).getNextStartedActivity().getData());

        // the member logs in on another device: the server's new token makes this one stale
        http(server() + "/member/api/account/login", "{\"Account\":{\"user\":\"13400000105\",\"pwd\":\""
                + MdSecurityUtil.getMd("13400000105" + PWD) + "\"}}");
        screen.finish();
        // The new download uses the token that the server has now replaced.
        ReportDownloadActivity other = download(reports, 0);
        // The server refuses it; the app shows the failure toast and returns the status to
        // download_review.
        awaitToast("文件下载失败");
        assertEquals(other.getString(R.string.download_review), text(other, R.id.tx_status));
        Intent last = shadowOf(other).getNextStartedActivity(); // no viewer asked for
        assertTrue(last == null || !Intent.ACTION_VIEW.equals(last.getAction()));
    }

    @Test
    public void withNoPdfViewerTheDownloadedReportSaysSoInsteadOfCrashing() {
        ReportHistoryActivity reports = reports("13400000401");
        // With checkActivities on, startActivity throws ActivityNotFoundException when nothing
        // handles the intent, as on a device with no PDF viewer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        download(reports, 0);
        awaitToast("没有可打开PDF的应用");
    }

    @Test
    public void aHandedInReportIsShownAgainAfterARotationAndForgottenOnceClosed() {
        WsObject.WsHealthReport report = new WsObject.WsHealthReport();
        report.overview = OLDER;
        report.score = 4;
        report.consultantid = 7;
        // The report is handed to ReportActivity through a static setter before launch; the true
        // flag marks it as handed in, so the test expects btn_right to be hidden.
        ReportActivity.set(report, true);
        ActivityController<ReportActivity> screen = Robolectric.buildActivity(ReportActivity.class).setup();
        // recreate() rebuilds the activity as a rotation does; the overview survives because it is
        // kept in the static field, not in the intent.
        screen.recreate();
        assertEquals(OLDER, text(screen.get(), R.id.report_overview));
        assertEquals(View.GONE, screen.get().findViewById(R.id.btn_right).getVisibility());
        screen.get().finish();
        screen.pause().stop().destroy();
        // Destroying the screen after finish() must clear the static mReport, so the report is not
        // shown to a later launch.
        assertNull(ReflectionHelpers.getStaticField(ReportActivity.class, "mReport"));
    }

    @Test
    public void aSecondTapCancelsTheDownload() throws Exception {
        ReportDownloadActivity screen = download(reports("13400000106"), 0);
        // A second tap while downloading cancels the fetch and sets the status back to
        // download_review.
        App.click(screen, R.id.rl_button);
        assertEquals(screen.getString(R.string.download_review), text(screen, R.id.tx_status));
        // Forty 25 ms sleeps give about one second of real time, with the looper idled each time,
        // so that a fetch that kept running could finish; no toast must appear.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            App.advance(0);
        }
        assertNull(ShadowToast.getTextOfLatestToast()); // neither fetched nor failed
    }
}
