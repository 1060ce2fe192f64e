/*
 * Robolectric tests that drive the indicator screens end to end. They register and log in members
 * through App and queue readings through UploadMeasurment the way a device does, then push them to
 * the server. The cards, history charts, ECG lists and a friend's shared view are read back from
 * the views and, through ReflectionHelpers, from the charts' private fields. Every test uses its
 * own phone number so that server accounts never clash, and setUp clears local data and the static
 * fields the screens share. network sends requests to an unreachable address to reach the failure
 * paths. The last groups test the stored-data rules, the chart drawing and the screens' lifecycle
 * directly.
 */
package com.vellanex.Ucare.Indicator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vellanex.Ucare.Chart.CurveView;
import com.vellanex.Ucare.Chart.MLineEcgCharView;
import com.vellanex.Ucare.Data.HealthObj;
import com.vellanex.Ucare.Data.MyUntilData;
import com.vellanex.Ucare.Data.UploadMeasurment;
import com.vellanex.Ucare.Hint.FirstLoginActivity;
import com.vellanex.Ucare.MainActivity;
import com.vellanex.Ucare.MyCenter.MySharedFriendActivity_new;
import com.vellanex.Ucare.MyCenter.my_Morepages_PreferenceActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.host.App;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshListView;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.member.getbyname;
import com.vellanex.Ucare.protocal.api.core.member.sendsharefriendmsg;
import com.vellanex.Ucare.protocal.api.core.member.sendsharefriendzhibiao;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs B1 to B8: the indicator cards, history chart, manual entry, ECG, choosing cards, a friend's cards. */
@RunWith(RobolectricTestRunner.class)
public class IndicatorTest {

    /**
     * The one password that every test account registers and logs in with.
     */
    private static final String PWD = "pw1234";
    /**
     * 86 400 000 ms; upload multiplies it by a day count that may be fractional.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @After
    public void tearDown() {
        App.settle();
    }

    @Before
    public void setUp() {
        // Static fields outlive a single test in the same process, so the shared friend data and
        // the history selection go back to their defaults along with the local data.
        App.reset();
        MyUntilData.deleteAllData();
        IndicatorActivity.mHealthShared = null;
        HistoryActivity.select = 0;
    }

    // ------------------------------------------------------------ helpers

    /** A new member logs in; tab 0 has its sign definitions, its first refresh not yet run. */
    private static IndicatorActivity open(String phone) {
        App.register(phone, PWD);
        return tab(App.login(phone, PWD));
    }

    private static IndicatorActivity tab(MainActivity main) {
        // The current activity of the main screen's local activity manager is tab 0; the wait then
        // holds until the sign definitions have loaded, so that find and card can match titles.
        IndicatorActivity indicators = (IndicatorActivity) main.getLocalActivityManager().getCurrentActivity();
        App.waitFor(() -> MyUntilData.getTypeMeasurement() != null);
        return indicators;
    }

    /** The app's own login call, without screens (for the other member of a test). */
    private static void as(String phone) {
        // The previous member's state is dropped first so that the login below is a fresh one;
        // isAvailable turning true marks that requests now go out as this member.
        TokenMaintainer.resetAllState();
        TokenMaintainer.set(phone, PWD, null);
        App.waitFor(TokenMaintainer::isAvailable);
    }

    /** Readings {code, value or waveform, days ago} queued and sent as a device's are. */
    private static void upload(Object... readings) {
        // Readings come in triples, so upload("tiwen", 36.6, 0) queues one reading dated now, and
        // a day count of 0.5 sets the time back 43 200 000 ms. The value string is passed twice,
        // and every reading uses the same device address.
        for (int i = 0; i < readings.length; i += 3) {
            String v = String.valueOf(readings[i + 1]);
            Date at = new Date(System.currentTimeMillis() - (long) (((Number) readings[i + 2]).doubleValue() * DAY));
            UploadMeasurment.addMeasurement("0C:HC-201B", (String) readings[i], v, v, null, MyUntilData.getDateFormat().format(at));
        }
        // The queue must reach the server, or the test stops here.
        assertTrue(send());
    }

    private static boolean send() {
        AtomicReference<Boolean> ok = new AtomicReference<>();
        // The upload reports through a Boolean callback; the wait holds until it is set, and the
        // value, true on success, is returned.
        MyUntilData.uploadDataToserver(ok::set);
        App.waitFor(() -> ok.get() != null);
        return ok.get();
    }

    /** Points the app's requests at a closed port (down) or back at the server. */
    private static void network(boolean up) {
        // Requests read server_url from this context when they start. After network(false), new
        // requests go to port 1 on localhost, where the connection fails; requests already under
        // way are not affected.
        ProtocalScheduler.setContext(up ? RuntimeEnvironment.getApplication() : new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                Resources r = super.getResources();
                return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Every other string resolves as usual.
                        return id == R.string.server_url ? "http://localhost:1" : super.getString(id);
                    }
                };
            }
        });
    }

    private static ListView cards(IndicatorActivity indicators) {
        return ((PullToRefreshListView) indicators.findViewById(R.id.listView)).getRefreshableView();
    }

    /** Runs the pull-down refresh (after {@code delay} ms) and waits for the rebuilt cards or the failure dialog. */
    private static void refresh(IndicatorActivity indicators, long delay) {
        // The adapter and dialog seen before are kept, so the wait below ends only on a new
        // adapter or a new failure dialog.
        Object before = cards(indicators).getAdapter();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no delay the pull refresh is started by hand; with a delay the clock is advanced so
        // that the refresh the screen schedules itself can run.
        if (delay == 0) ((PullToRefreshListView) indicators.findViewById(R.id.listView)).doPullRefreshing(true, 0);
        App.advance(delay);
        App.waitFor(() -> cards(indicators).getAdapter() != before || ShadowAlertDialog.getLatestAlertDialog() != dialog);
    }

    /** The position of the card of that sign type, -1 if none. */
    private static int find(IndicatorActivity indicators, String signtype) {
        ListView list = cards(indicators);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Cards are identified by the text of title_en_view, which holds the sign type, such
            // as 血压.
            if (signtype.equals(text(list.getAdapter().getView(i, null, list), R.id.title_en_view))) return i;
        }
        return -1;
    }

    private static View card(IndicatorActivity indicators, String signtype) {
        int at = find(indicators, signtype);
        // A missing card fails the test with its name rather than with a bad index later.
        assertTrue("no card " + signtype, at >= 0);
        return cards(indicators).getAdapter().getView(at, null, cards(indicators));
    }

    private static <T extends Activity> T tap(IndicatorActivity indicators, String signtype, Class<T> next) {
        int at = find(indicators, signtype);
        cards(indicators).performItemClick(null, at, at);
        // App.next returns the activity that the tap started, as the requested class.
        return App.next(indicators, next);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void draw(View v) {
        // Drawing on an 800 x 600 bitmap runs onDraw, so any drawing error fails the test.
        v.draw(new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
    }

    /** The length of each series that the history chart holds. */
    private static List<Integer> series(HistoryActivity history, int count) {
        // mCurveView and mhealthSignDatas are private, so they are read by reflection.
        CurveView chart = ReflectionHelpers.getField(history, "mCurveView");
        // The wait ends when the progress bar is gone and the chart holds exactly count series; a
        // null list counts as zero.
        App.waitFor(() -> history.findViewById(R.id.ll_pb).getVisibility() == View.GONE
                && count == (ReflectionHelpers.<List<?>>getField(chart, "mhealthSignDatas") == null ? 0
                        : ReflectionHelpers.<List<?>>getField(chart, "mhealthSignDatas").size()));
        draw(chart);
        List<Object[]> data = ReflectionHelpers.getField(chart, "mhealthSignDatas");
        List<Integer> out = new ArrayList<>();
        // Each series is an Object[] of points, so its length is the number of readings in the
        // range shown.
        for (Object[] s : data == null ? new ArrayList<Object[]>() : data) out.add(s.length);
        return out;
    }

    private static EcgActivity ecgList(IndicatorActivity indicators, int count) {
        EcgActivity ecg = tap(indicators, "心电", EcgActivity.class);
        ListView rows = (ListView) ecg.findViewById(R.id.listview_ecgs);
        // The list loads from the server, so the wait is on the expected row count.
        App.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
        return ecg;
    }

    // ------------------------------------------------------------ B1 to B8

    @Test
    public void cardsShowEachGroupsLatestValueWithUnitStatusAndDate() {
        IndicatorActivity indicators = open("13300000001");
        // Glucose has 5.2 from two days ago and 7.5 from today; the card must show the newer
        // value, rounded to 8. Both blood pressure parts are from yesterday.
        upload("xuetang", 5.2, 2, "xuetang", 7.5, 0, "sbp", 121, 1, "dbp", 79, 1);
        refresh(indicators, 500);

        View glucose = card(indicators, "血糖");
        assertEquals("8", text(glucose, R.id.grid_value_textview));
        assertEquals("mmol/L", text(glucose, R.id.unit_view));
        assertEquals("预警", text(glucose, R.id.tv_status));
        // Dated labels begin with 今天 for today and 昨天 for yesterday, followed by the time.
        assertTrue(text(glucose, R.id.tv_date).startsWith("今天 "));
        assertEquals("(Glucose)", text(glucose, R.id.title_view));

        View pressure = card(indicators, "血压");
        // The pressure card shows both parts in its second value row instead of one figure.
        assertEquals(View.VISIBLE, pressure.findViewById(R.id.ll_value_2).getVisibility());
        String shown = text(pressure, R.id.view_name1) + text(pressure, R.id.grid_value1_textview_1) + " "
                + text(pressure, R.id.view_name2) + text(pressure, R.id.grid_value1_textview_2);
        // The two label and value pairs may come in either order, so only their presence is
        // checked.
        assertTrue(shown, shown.contains("收缩压:121") && shown.contains("舒张压:79"));
        assertTrue(text(pressure, R.id.tv_date).startsWith("昨天 "));
        // A sign with no readings shows -- in place of a value.
        assertEquals("--", text(card(indicators, "体温"), R.id.grid_value_textview));
    }

    @Test
    public void aFailedLoadOffersCancelAndRetry() {
        IndicatorActivity indicators = open("13300000002");
        // The reading is uploaded while the network still works; only the refresh after it fails.
        upload("tiwen", 36.6, 0);
        network(false);
        refresh(indicators, 500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(indicators.getString(R.string.health_get_fail), shadowOf(dialog).getMessage().toString());
        // The positive button gives up, and the cards appear without the server's values, so 体温
        // shows --.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> cards(indicators).getAdapter() != null);
        assertEquals("--", text(card(indicators, "体温"), R.id.grid_value_textview));

        refresh(indicators, 0);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A second failure opens a new dialog rather than reusing the first.
        assertTrue(again != dialog);
        network(true);
        Object before = cards(indicators).getAdapter();
        // The negative button retries, this time with the network back, and 36.6 shows as 37.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.waitFor(() -> cards(indicators).getAdapter() != before);
        assertEquals("37", text(card(indicators, "体温"), R.id.grid_value_textview));
    }

    @Test
    public void theHistoryChartShowsEachRange() {
        IndicatorActivity indicators = open("13300000003");
        // Pressure pairs that are 2, 10, 25 and 100 days old. The default range holds only the
        // 2-day pair, and two weeks, a month and half a year each add one more pair, giving 2, 3
        // and 4 points per series.
        upload("sbp", 118, 2, "dbp", 76, 2, "sbp", 131, 10, "dbp", 85, 10, "sbp", 142, 25, "dbp", 92, 25,
                "sbp", 125, 100, "dbp", 81, 100, "tizhi", 2, 1);
        refresh(indicators, 500);
        HistoryActivity history = tap(indicators, "血压", HistoryActivity.class);
        assertEquals("血压" + history.getString(R.string.health_history), ((TextView) history.findViewById(R.id.center_text)).getText().toString());
        // Two series, one for each pressure part.
        assertEquals(asList(1, 1), series(history, 2));
        // the chart draws its lines and labels in white: its part of the screen is dark
        View chartPart = (View) history.findViewById(R.id.cureviewHorizontalScrollView).getParent();
        assertEquals(history.getResources().getColor(R.color.project_bg), ((ColorDrawable) chartPart.getBackground()).getColor());
        int[][] ranges = { { R.id.button_twoweek, 2 }, { R.id.button_onemonth, 3 }, { R.id.button_halfyear, 4 } };
        for (int[] range : ranges) {
            App.click(history, range[0]);
            assertEquals(asList(range[1], range[1]), series(history, 2));
        }
        // mType is compared as a plain value: 1 for the 血压 chart and, below, 3 for the 体质 chart.
        assertEquals(1, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(history, "mCurveView"), "mType"));
        HistoryActivity bars = tap(indicators, "体质", HistoryActivity.class);
        assertEquals(asList(1), series(bars, 1));
        assertEquals(3, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(bars, "mCurveView"), "mType"));
    }

    @Test
    public void aValueEnteredByHandShowsOnItsCardDatedToday() {
        IndicatorActivity indicators = open("13300000004");
        refresh(indicators, 500);
        HistoryActivity history = tap(indicators, "体温", HistoryActivity.class);
        // With no readings the chart holds no series.
        assertEquals(emptyList(), series(history, 0));
        App.click(history, R.id.btn_right);
        AddValueActivity add = App.next(history, AddValueActivity.class);
        App.type(add, R.id.value1_editText, "38.4");
        App.click(add, R.id.submit_button);
        // Success is taken from the toast, because the upload runs in the background.
        App.waitFor(() -> add.getString(R.string.upload_success).equals(ShadowToast.getTextOfLatestToast()));
        // A value entered by hand leaves nothing in the upload queue once it has been sent.
        assertFalse(MyUntilData.hasMeasurement());

        refresh(indicators, 0);
        View temperature = card(indicators, "体温");
        // 38.4 rounds to 38, is marked 预警 and is dated today.
        assertEquals("38", text(temperature, R.id.grid_value_textview));
        assertEquals("预警", text(temperature, R.id.tv_status));
        assertTrue(text(temperature, R.id.tv_date).startsWith("今天 "));
    }

    @Test
    public void theEcgCardListsTheRecordings() {
        IndicatorActivity indicators = open("13300000005");
        // Two ECG recordings, the first 2.4 hours old and the second a day old, each a
        // comma-separated waveform under its own code.
        upload("first", "0.1,0.8,-0.2,0.1", 0.1, "second", "0.2,1.1,-0.3", 1);
        refresh(indicators, 500);
        ListView rows = (ListView) ecgList(indicators, 2).findViewById(R.id.listview_ecgs);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            shown.add(text(row, R.id.zhibiao_textview) + " " + text(row, R.id.jieguo_textview));
            // Each row's date has the form yyyy-MM-dd HH:mm, to the minute.
            assertTrue(text(row, R.id.jilu_textview).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        }
        // The row order is not asserted, so the rows are sorted before they are compared.
        Collections.sort(shown);
        assertEquals(asList("导联I 正常", "导联II 正常"), shown);
    }

    @Test
    public void aRecordingOpensAsATrace() {
        IndicatorActivity indicators = open("13300000006");
        upload("first", "0.1,0.8,-0.2,0.1", 0.1, "second", "0.2,1.1,-0.3", 1);
        refresh(indicators, 500);
        EcgActivity ecg = ecgList(indicators, 2);
        ListView rows = (ListView) ecg.findViewById(R.id.listview_ecgs);
        // The 导联I row is found by its label in whichever position it has, and its trace must hold
        // exactly the four samples uploaded under first.
        int at = text(rows.getAdapter().getView(0, null, rows), R.id.zhibiao_textview).equals("导联I") ? 0 : 1;
        rows.performItemClick(null, at, at);
        EcgDetailActivity detail = App.next(ecg, EcgDetailActivity.class);
        App.waitFor(() -> ReflectionHelpers.getField(detail, "mMLineEcgCharView") != null);
        MLineEcgCharView trace = ReflectionHelpers.getField(detail, "mMLineEcgCharView");
        List<HashMap<String, Object>> values = ReflectionHelpers.getField(trace, "valuesObjList");
        // The samples are compared as floats with zero tolerance.
        assertArrayEquals(new float[] { 0.1f, 0.8f, -0.2f, 0.1f }, (float[]) values.get(0).get("value"), 0f);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linearlayout_ecg).getVisibility());
        draw(trace);
    }

    @Test
    public void aGroupHiddenInTheSettingsLeavesTheCards() throws Exception {
        IndicatorActivity indicators = open("13300000007");
        refresh(indicators, 500);
        assertTrue(find(indicators, "体温") >= 0);

        // The settings entry is found by its preference title 指标管理, not by its position.
        PreferenceActivity settings = Robolectric.setupActivity(my_Morepages_PreferenceActivity.class);
        ListView prefs = settings.getListView();
        int at = 0;
        while (!"指标管理".equals(String.valueOf(((Preference) prefs.getAdapter().getItem(at)).getTitle()))) at++;
        prefs.performItemClick(null, at, at);
        MoreActivity more = App.next(settings, MoreActivity.class);
        ListView rows = (ListView) more.findViewById(R.id.listview);
        int row = 0;
        while (!"体温".equals(text(rows.getAdapter().getView(row, null, rows), R.id.more_item_textview))) row++;
        // The row's selectedButton switches 体温 off.
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.selectedButton).performClick();
        // The change must also reach datamy.xml, where the tiwen element carries
        // isVisable="false".
        App.waitFor(() -> !((HealthObj) MyUntilData.getTypeMeasurement().get("temperature").get(0)).isVisable);
        assertTrue(new String(Files.readAllBytes(Paths.get(MyUntilData.getFilePath("datamy.xml"))), "UTF-8")
                .matches("(?s).*<tiwen [^>]*isVisable=\"false\".*"));

        refresh(indicators, 0);
        // After the next refresh the hidden group has no card, while 血压 stays.
        assertEquals(-1, find(indicators, "体温"));
        assertTrue(find(indicators, "血压") >= 0);
    }

    @Test
    public void aFriendsCardsShowOnceTheFriendShares() {
        // Two members: the first looks up the second by phone number, the second accepts with
        // refuse 0, and the second then uploads readings as itself.
        App.register("13300000008", PWD);
        App.register("13300000009", PWD);
        as("13300000008");
        int me = TokenMaintainer.getArchiveId();
        AtomicReference<WsObject.WsVerificationCodeOne> answer = new AtomicReference<>();
        getbyname.send("13300000009", new getbyname.Request(), new ProtocalScheduler.Handler<getbyname.Response>() {
            @Override
            protected void onSuccess(getbyname.Response response) {
                answer.set(response.Result);
            }
        });
        App.waitFor(() -> answer.get() != null);
        as("13300000009");
        int friend = TokenMaintainer.getArchiveId();
        sendsharefriendmsg.Request accept = new sendsharefriendmsg.Request();
        // customerid is the signed-in member (the second) and friendid is the first.
        accept.send.customerid = friend;
        accept.send.friendid = me;
        accept.send.refuse = 0;
        answer.set(null);
        sendsharefriendmsg.send(accept, new ProtocalScheduler.Handler<sendsharefriendmsg.Response>() {
            @Override
            protected void onSuccess(sendsharefriendmsg.Response response) {
                answer.set(response.Result);
            }
        });
        App.waitFor(() -> answer.get() != null);
        // The server must answer the acceptance with code 1.
        assertEquals(1, answer.get().code);
        upload("tiwen", 37.9, 0.5, "sbp", 150, 3, "dbp", 95, 3, "first", "0.3,0.9,-0.1", 1);

        MySharedFriendActivity_new friends = friendsOf("13300000008");
        // The two are friends but nothing is shared yet, so the link to the friend's indicators
        // stays hidden.
        assertEquals(View.GONE, friendRow(friends).findViewById(R.id.friend_share_zhibiao).getVisibility());

        as("13300000009");
        sendsharefriendzhibiao.Request share = new sendsharefriendzhibiao.Request();
        share.shareselect.customerid = friend;
        share.shareselect.friendid = me;
        // Shares indicators (1) but not reports (0).
        share.shareselect.sharefriendindicators = 1;
        share.shareselect.sharefriendindreport = 0;
        answer.set(null);
        sendsharefriendzhibiao.send(share, new ProtocalScheduler.Handler<sendsharefriendzhibiao.Response>() {
            @Override
            protected void onSuccess(sendsharefriendzhibiao.Response response) {
                answer.set(response.Result);
            }
        });
        App.waitFor(() -> answer.get() != null);

        friends = friendsOf("13300000008");
        View link = friendRow(friends).findViewById(R.id.friend_share_zhibiao);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        IndicatorActivity shared = App.next(friends, IndicatorActivity.class);
        refresh(shared, 500);
        // The friend's 37.9 shows as 38, and the add button is hidden on a friend's screens.
        assertEquals("38", text(card(shared, "体温"), R.id.grid_value_textview));
        assertEquals(View.GONE, shared.findViewById(R.id.btn_right).getVisibility());

        HistoryActivity history = tap(shared, "血压", HistoryActivity.class);
        // The 3-day-old pressure pair falls in the default range, giving one point per series.
        assertEquals(asList(1, 1), series(history, 2));
        assertEquals(View.GONE, history.findViewById(R.id.btn_right).getVisibility());
        ListView rows = (ListView) ecgList(shared, 1).findViewById(R.id.listview_ecgs);
        assertEquals("导联I", text(rows.getAdapter().getView(0, null, rows), R.id.zhibiao_textview));
        shared.onBackPressed();
        // Leaving the friend's screen clears mHealthShared.
        assertNull(IndicatorActivity.mHealthShared);
    }

    @Test
    public void theFirstLoginOverlayShowsOnce() {
        IndicatorActivity indicators = open("13300000010");
        // The first login opens the overlay over the indicator tab, and tapping its content closes
        // it.
        FirstLoginActivity overlay = App.next(indicators, FirstLoginActivity.class);
        ((android.view.ViewGroup) overlay.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(overlay.isFinishing());

        IndicatorActivity again = tab(App.login("13300000010", PWD));
        // A second login of the same member starts nothing.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    // ------------------------------------------------------------ the rules beneath them

    @Test
    public void newerReadingsReplaceTheStoredOnesAndAFriendsStayInMemory() throws Exception {
        // Runs without the server: a plain activity initialises the data layer, and one definition
        // maps tiwen to the temperature group.
        Activity act = Robolectric.setupActivity(Activity.class);
        MyUntilData.init(act);
        WsObject.WsHealthSignInfo def = new WsObject.WsHealthSignInfo();
        def.type = 1;
        def.signcode = "tiwen";
        def.signname = "体温";
        def.signtype = "体温";
        def.typcode = "temperature";
        def.unit = "℃";
        MyUntilData.setConfig(new WsObject.WsHealthSignInfo[] { def });
        long now = System.currentTimeMillis();
        // Of these four readings 36.6 from a day ago wins: the older 39.1 loses to it, the newer
        // reading with no value is skipped, and vc has no definition.
        MyUntilData.setLastData(new WsObject.WsHealthSignData[] { reading("tiwen", 36.6, now - DAY, 1),
                reading("tiwen", 39.1, now - 2 * DAY, 3), reading("tiwen", null, now, 1), reading("vc", 1.0, now, 1) });
        HealthObj t = (HealthObj) MyUntilData.getMeasureData(act).get("tiwen");
        assertEquals("37", t.strValue);
        assertEquals(MyUntilData.getDateFormat().format(new Date(now - DAY)), t.strDate);
        MyUntilData.setLastData(new WsObject.WsHealthSignData[] { reading("tiwen", 38.2, now, 2) });
        // A newer reading updates the same HealthObj in place, so the object fetched earlier now
        // shows 38 and status 2.
        assertEquals("38", t.strValue);
        assertEquals(2, t.status);

        // While mHealthShared is set, readings go to a separate set: its 体温 shows 35, and the
        // member's own object still shows 38 once the field is cleared.
        IndicatorActivity.mHealthShared = new WsObject.WsHealthShare();
        MyUntilData.setLastData(new WsObject.WsHealthSignData[] { reading("tiwen", 35.4, now, 3) });
        assertEquals("35", ((HealthObj) MyUntilData.getMeasureData(act).get("tiwen")).strValue);
        IndicatorActivity.mHealthShared = null;
        assertEquals("38", t.strValue);

        // datamy.xml brings the values, names and choices back at the next start
        t.isVisable = false;
        MyUntilData.writeMeasureData();
        Path file = Paths.get(MyUntilData.getFilePath("datamy.xml"));
        byte[] saved = Files.readAllBytes(file);
        // The saved bytes are written back after deleteAllData, so the reload below can only come
        // from what was saved.
        MyUntilData.deleteAllData();
        Files.write(file, saved);
        HealthObj back = (HealthObj) MyUntilData.getMeasureData(act).get("tiwen");
        assertEquals("38", back.strValue);
        assertEquals(t.strDate, back.strDate);
        // Name, unit, group code and Type come back from the file together with the value, date
        // and hidden flag.
        assertEquals("体温 ℃ temperature 1", back.strName + " " + back.strUnit + " " + back.strTypecode + " " + back.Type);
        assertFalse(back.isVisable);
        assertEquals(back, MyUntilData.getTypeMeasurement().get("temperature").get(0));
        // vc, which has no definition, still has an entry, but one without a value.
        assertNull(((HealthObj) MyUntilData.getMeasureData(act).get("vc")).strValue);
    }

    /**
     * Builds one server reading; value may be null for a reading without a number.
     */
    private static WsObject.WsHealthSignData reading(String code, Double value, long at, int status) {
        WsObject.WsHealthSignData d = new WsObject.WsHealthSignData();
        d.signcode = code;
        d.value = value;
        d.addtime = new Date(at);
        d.status = status;
        return d;
    }

    @Test
    public void theUploadQueueIsKeptOnFailureAndDeletedOnSuccess() {
        IndicatorActivity indicators = open("13300000011");
        String now = MyUntilData.getDateFormat().format(new Date());
        // One reading is queued before the network goes down.
        UploadMeasurment.addMeasurement("0C:HC-201B", "tiwen", "36.9", "36.9", null, now);
        network(false);
        // A failed upload leaves the queue in place.
        assertFalse(send());
        assertTrue(MyUntilData.hasMeasurement());
        // A second reading joins the kept one, and both go up in one successful send, after which
        // the queue is empty.
        UploadMeasurment.addMeasurement("0C:HC-201B", "xuetang", "5.1", "5.1", null, now);
        network(true);
        assertTrue(send());
        assertFalse(MyUntilData.hasMeasurement());
        // With nothing queued the call returns false, and a null callback is accepted.
        assertFalse(MyUntilData.uploadDataToserver(null));
        refresh(indicators, 500);
        // 36.9 shows as 37 and 5.1 as 5.
        assertEquals("37", text(card(indicators, "体温"), R.id.grid_value_textview));
        assertEquals("5", text(card(indicators, "血糖"), R.id.grid_value_textview));
    }

    @Test
    public void manualEntrySkipsAnEmptyFieldAndNeedsAValueAndADate() {
        IndicatorActivity indicators = open("13300000012");
        refresh(indicators, 500);
        AddValueActivity add = addValue(indicators, "血压");
        // Submitting with no value shows please_input_paremeter, keeps the screen open and queues
        // nothing.
        App.click(add, R.id.submit_button);
        assertEquals(add.getString(R.string.please_input_paremeter), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertFalse(MyUntilData.hasMeasurement());

        add = addValue(indicators, "血压");
        App.type(add, R.id.value1_editText, "120");
        // A value with the date cleared gets the same toast.
        App.type(add, R.id.date_Button, "");
        App.click(add, R.id.submit_button);
        assertEquals(add.getString(R.string.please_input_paremeter), ShadowToast.getTextOfLatestToast());
        assertFalse(MyUntilData.hasMeasurement());

        add = addValue(indicators, "血压");
        // The second field's name is read from the form, because the card may show the two parts
        // in another order.
        String second = ((TextView) add.findViewById(R.id.value2_textview)).getText().toString();
        App.type(add, R.id.value2_editText, "77");
        App.click(add, R.id.submit_button);
        // A final copy of the reassigned add, so that the lambda can capture it.
        AddValueActivity sent = add;
        App.waitFor(() -> sent.getString(R.string.upload_success).equals(ShadowToast.getTextOfLatestToast()));
        refresh(indicators, 0);
        View pressure = card(indicators, "血压");
        // firstShown tells which card slot carries the second field's name: 77 must be in that
        // slot, and the other slot shows --.
        boolean firstShown = second.contains(text(pressure, R.id.view_name1).replace(":", ""));
        assertEquals("77", text(pressure, firstShown ? R.id.grid_value1_textview_1 : R.id.grid_value1_textview_2));
        assertEquals("--", text(pressure, firstShown ? R.id.grid_value1_textview_2 : R.id.grid_value1_textview_1));
    }

    private static AddValueActivity addValue(IndicatorActivity indicators, String signtype) {
        HistoryActivity history = tap(indicators, signtype, HistoryActivity.class);
        App.click(history, R.id.btn_right);
        return App.next(history, AddValueActivity.class);
    }

    // ------------------------------------------------------------ helpers of B7

    private static MySharedFriendActivity_new friendsOf(String phone) {
        // Local data is cleared so that the login below starts this member afresh, and activities
        // started earlier, such as an unhandled first-login overlay, are drained so that they are
        // not taken for the ones this helper starts.
        MyUntilData.deleteAllData();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the first login's overlay, left open
        }
        tab(App.login(phone, PWD));
        MySharedFriendActivity_new friends = Robolectric.setupActivity(MySharedFriendActivity_new.class);
        // The friends screen loads after a delay; 500 ms lets the load run, and the member has
        // exactly one friend.
        App.advance(500);
        ListView rows = ((PullToRefreshListView) friends.findViewById(R.id.listview)).getRefreshableView();
        App.waitFor(() -> rows.getAdapter().getCount() == 1);
        return friends;
    }

    private static View friendRow(MySharedFriendActivity_new friends) {
        ListView rows = ((PullToRefreshListView) friends.findViewById(R.id.listview)).getRefreshableView();
        return rows.getAdapter().getView(0, null, rows);
    }

    @Test
    public void aReadingQueuedWhileAnUploadIsUnderWayStaysQueued() {
        App.register("13300000013", PWD);
        as("13300000013");
        String now = MyUntilData.getDateFormat().format(new Date());
        UploadMeasurment.addMeasurement("0C:HC-201B", "tiwen", "36.9", "36.9", null, now);
        AtomicReference<Boolean> ok = new AtomicReference<>();
        MyUntilData.uploadDataToserver(ok::set);
        // Queued after the upload has begun: when that upload ends, the queue must still hold this
        // reading, and a second send must empty it.
        UploadMeasurment.addMeasurement("0C:HC-201B", "xuetang", "5.1", "5.1", null, now);
        App.waitFor(() -> ok.get() != null);
        assertTrue(MyUntilData.hasMeasurement());
        assertTrue(send());
        assertFalse(MyUntilData.hasMeasurement());
    }

    // ------------------------------------------------------------ the charts

    /** The history chart once it holds {@code count} series, drawn on a canvas that records it. */
    private static ShadowCanvas drawn(HistoryActivity history, int count) {
        series(history, count);
        // A fresh canvas, so that its shadow records only this one draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
        ((View) ReflectionHelpers.getField(history, "mCurveView")).draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void theHistoryChartScalesOneOrCloseReadingsAndSetsBarsSideBySide() {
        IndicatorActivity indicators = open("13300000031");
        // One reading each for the 体质 chart's two series and for pulse, plus two close
        // temperatures, 36.5 and 37.1.
        upload("tizhi", 2, 1, "bodymass", 3, 1, "mailv", 72, 1, "tiwen", 36.5, 1, "tiwen", 37.1, 2);
        refresh(indicators, 500);
        ShadowCanvas bars = drawn(tap(indicators, "体质", HistoryActivity.class), 2);
        // The two bars of the 体质 chart start 35 apart, at 105 and 140, and their tops are real
        // numbers even with one reading per series.
        assertEquals(asList(105f, 140f), asList(bars.getDrawnRect(0).left, bars.getDrawnRect(1).left));
        assertFalse(Float.isNaN(bars.getDrawnRect(0).top) || Float.isNaN(bars.getDrawnRect(1).top));
        ShadowCanvas pulse = drawn(tap(indicators, "脉率", HistoryActivity.class), 1);
        // A single pulse reading still gets a finite vertical position.
        assertFalse(Float.isNaN(pulse.getDrawnCircle(0).centerY));
        ShadowCanvas temperature = drawn(tap(indicators, "体温", HistoryActivity.class), 1);
        HashSet<String> ruler = new HashSet<>();
        // The first six texts drawn on the temperature chart are all different, so the close
        // readings do not collapse the ruler into repeated labels.
        for (int i = 0; i < 6; i++) ruler.add(temperature.getDrawnTextEvent(i).text);
        assertEquals(6, ruler.size());
    }

    @Test
    public void theFinestZoomTicksEveryHourOfTheSpan() {
        CurveView chart = new CurveView(RuntimeEnvironment.getApplication());
        // A fixed end time, with a span of seven days before it.
        long end = new GregorianCalendar(2026, 0, 15, 12, 0).getTimeInMillis();
        chart.setParamter(4, end, end - 7 * DAY, 0, 200.0, 50.0, 1);
        List<Date> ticks = ReflectionHelpers.getField(chart, "mBottomDateList");
        // The last tick in mBottomDateList must fall exactly on the chart's earliest time.
        assertEquals((long) ReflectionHelpers.getField(chart, "mMinTime"), ticks.get(ticks.size() - 1).getTime());
    }

    @Test
    public void fourEcgTracesDrawAndInvalidSamplesSetNoRange() {
        MLineEcgCharView trace = new MLineEcgCharView(RuntimeEnvironment.getApplication(),
                new LinearLayout(RuntimeEnvironment.getApplication()), 800, 600);
        List<HealthObj> readings = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            HealthObj reading = new HealthObj();
            reading.strName = "导联" + i;
            // Every lead holds the sample 1000, which must not count toward the range.
            reading.strValue = "0.1,0.5,1000,-0.3";
            readings.add(reading);
        }
        trace.setValues(readings);
        draw(trace);
        // mHeightMax stays at 0.7, far below the 1000 sample.
        assertEquals(0.7f, (float) ReflectionHelpers.getField(trace, "mHeightMax"), 1e-4f);
    }

    // ------------------------------------------------------------ screens in their lifecycle

    @Test
    public void theEntryScreenStaysOpenOnAFailedUploadAndClosesOnceItsRetrySucceeds() {
        IndicatorActivity indicators = open("13300000401");
        refresh(indicators, 500);
        AddValueActivity add = addValue(indicators, "体温");
        App.type(add, R.id.value1_editText, "36.8");
        network(false);
        // Submitting with the network down keeps the screen open and shows upload_fail.
        App.click(add, R.id.submit_button);
        assertFalse(add.isFinishing());
        App.waitFor(() -> add.getString(R.string.upload_fail).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        network(true);
        // The negative button retries after the network is back; the success toast follows and the
        // screen finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.waitFor(() -> add.getString(R.string.upload_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(add.isFinishing());
    }

    @Test
    public void aRangeLeftBeforeItsAnswersKeepsItsOwnCurveAndTheZoomButtonsWiden() {
        IndicatorActivity indicators = open("13300000402");
        upload("sbp", 118, 2, "dbp", 76, 2, "sbp", 131, 10, "dbp", 85, 10);
        refresh(indicators, 500);
        HistoryActivity history = tap(indicators, "血压", HistoryActivity.class);
        assertEquals(asList(1, 1), series(history, 2));
        App.click(history, R.id.button_twoweek);
        // The two-week answers arrive after the range is back on one week, and the one-week curve
        // must stay.
        App.click(history, R.id.button_oneweek); // back before the two weeks' answers came
        App.settle();
        assertEquals(asList(1, 1), series(history, 2));
        App.click(history, R.id.button_twoweek);
        // Choosing two weeks again loads both pairs, giving 2 points per series.
        assertEquals(asList(2, 2), series(history, 2));

        View chart = ReflectionHelpers.getField(history, "mCurveView");
        int width = chart.getLayoutParams().width;
        // imageButton_up must widen the chart's layout.
        App.click(history, R.id.imageButton_up);
        assertTrue(chart.getLayoutParams().width > width);
    }

    @Test
    public void theIndicatorScreenLetsGoOfItsReceiverWhenDestroyed() {
        App.register("13300000403", PWD);
        as("13300000403");
        Robolectric.buildActivity(IndicatorActivity.class).create().destroy();
        for (Object w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // getRegisteredReceivers returns Robolectric's wrappers, whose broadcastReceiver field
            // holds the receiver itself; none of them may still be a RedDotReceiver.
            assertFalse(ReflectionHelpers.getField(w, "broadcastReceiver") instanceof IndicatorActivity.RedDotReceiver);
        }
    }
}
