/*
 * Drives the device screens end to end under Robolectric: the indicator screen opens my devices, a
 * type is picked, the Bluetooth search lists bonded and found devices, and the bound device opens
 * the link screen, with DeviceStandIn acting as the device. indicator logs in a fresh account,
 * open performs one user action and builds the activity that action started, bind and link chain
 * those steps, and measure feeds one model's frames and then checks what reached the readings
 * queue file. Every test starts from App.reset, cleared stored data and no queue file, and
 * App.settle runs after each.
 */
package com.vellanex.Ucare.MyCenter;

import static com.vellanex.Ucare.MyCenter.DeviceStandIn.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vellanex.Ucare.Chart.EcgCharView;
import com.vellanex.Ucare.Data.MyUntilData;
import com.vellanex.Ucare.Data.MyXMLParse;
import com.vellanex.Ucare.Indicator.IndicatorActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.host.App;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshListView;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.signdata.last;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs G1 to G6: my devices, a device type chosen, searched and bound, each model measured on the
 * link screen through the device stand-in (DeviceStandIn), the readings uploaded on leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * Every test registers and logs in with this password; only the phone number changes, so each
     * test works on its own account.
     */
    private static final String PWD = "device8";

    /** What a device says, through the socket (classic) or the GATT service (BLE). */
    private interface Talk {
        /**
         * Called once by measure after the link screen reaches its linked status; exactly one
         * argument is non-null, classic for socket models and ble for the two BLE scales.
         */
        void run(DeviceStandIn.Classic classic, DeviceStandIn.Ble ble) throws Exception;
    }

    @After
    public void tearDown() {
        App.settle();
    }

    @Before
    public void setUp() {
        // The static mHealthShared, the stored data and the queue file are all cleared, so
        // queuedBy in one test never sees lines left by an earlier one.
        App.reset();
        IndicatorActivity.mHealthShared = null;
        MyUntilData.deleteAllData();
        queue().delete();
    }

    /**
     * queuedBy treats a missing file as no readings, and measure waits for this file to disappear
     * after a classic device goes off.
     */
    private static File queue() {
        return new File(MyUntilData.getFilePath("mymeasurement.txt"));
    }

    private static IndicatorActivity indicator(String phone) {
        App.register(phone, PWD);
        // The screen returned is the current activity of the login result's local activity
        // manager; any other current activity fails the cast with ClassCastException.
        return (IndicatorActivity) App.login(phone, PWD).getLocalActivityManager().getCurrentActivity();
    }

    /** Does what a user does on {@code from}, then starts the activity that it asked for. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Runnable action, Class<T> type) {
        // Drains the started-activity queue first, so the intent read after the action cannot be
        // an older start left over from a previous step.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        action.run();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the target from the very intent that was started and runs setup, so the new
        // screen sees the extras its caller put in.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.mydeviceListView);
    }

    private static Runnable tap(Activity activity, int row) {
        // Clicks with a null view and uses the row as the id; returning a Runnable lets open run
        // the click only after the queue is drained.
        return () -> list(activity).performItemClick(null, row, row);
    }

    /** The values of one column of a device list, row by row. */
    private static List<Object> column(Activity activity, String key) {
        List<Object> out = new ArrayList<>();
        ListView rows = list(activity);
        // A list with no adapter yields an empty column. Each item must be a Map, or the cast
        // throws.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            out.add(((Map<?, ?>) rows.getAdapter().getItem(i)).get(key));
        }
        return out;
    }

    /** My devices -> bind: the type's row, then the device's row among the bonded and found ones. */
    private static void bind(ActivityController<MyDeviceActivity> my, String type, String mac) {
        MyDeviceActivity devices = my.get();
        SelectDeviceTypeActivity select = open(devices, () -> App.click(devices, R.id.btn_right),
                SelectDeviceTypeActivity.class).get();
        // If the type is not in R.array.type, indexOf gives -1 and the tap goes to row -1.
        int row = Arrays.asList(select.getResources().getStringArray(R.array.type)).indexOf(type);
        SearchDeviceActivity search = open(select, tap(select, row), SearchDeviceActivity.class).get();
        // The device is chosen by its "mac" column, so it must already be listed, either as bonded
        // or as found during a search.
        tap(search, column(search, "mac").indexOf(mac)).run();
        assertTrue(search.isFinishing());
        // Pausing and resuming my devices makes the list show the new binding, as the first test
        // checks after the same two calls.
        my.pause().resume();
    }

    /** The indicator screen's right button, the device bound, then tapped: the link screen. */
    private static LinkDeviceActivity link(IndicatorActivity indicator, String type, String mac) {
        ActivityController<MyDeviceActivity> my = open(indicator, () -> App.click(indicator, R.id.btn_right),
                MyDeviceActivity.class);
        bind(my, type, mac);
        // The bound device's row is found by its mac in the detail column, not by its position.
        return open(my.get(), tap(my.get(), column(my.get(), "myDeviceNameTextViewDetail").indexOf(mac)),
                LinkDeviceActivity.class).get();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The queued readings of one device, "code=value" in order (an ECG's samples for its value). */
    private static String queuedBy(String device) {
        StringBuilder out = new StringBuilder();
        List<String> lines;
        try {
            // A queue file that was never written counts as empty, so a device with nothing queued
            // yields "" rather than an error.
            lines = queue().exists() ? Files.readAllLines(queue().toPath()) : new ArrayList<String>();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String line : lines) {
            // Field 1 must match mac plus type exactly, the identifier measure passes in. Field 0
            // is the code, and the value is field 4 for "first" and field 3 otherwise. Two
            // matching lines give, for example, "dbp=80 sbp=120". A line with too few fields
            // throws ArrayIndexOutOfBoundsException.
            String[] f = line.split(";");
            if (f[1].equals(device)) {
                out.append(out.length() > 0 ? " " : "").append(f[0]).append('=').append(f[0].equals("first") ? f[4] : f[3]);
            }
        }
        return out.toString();
    }

    /**
     * One model through the screens: bound, linked, its frames fed in and the shown values waited
     * for (view id, text pairs), then the user leaves ("upload" where asked) and the readings queued
     * for that device are checked.
     */
    private static void measure(IndicatorActivity indicator, String type, String mac, Talk talk,
                                              String queued, Object... shown) throws Exception {
        BluetoothDevice device = DeviceStandIn.device(mac, type);
        DeviceStandIn.bond(device);
        boolean ble = type.equals("BT-Tizhongj") || type.equals("BeiT-Zhifangcheng");
        DeviceStandIn.Classic classic = ble ? null : new DeviceStandIn.Classic();
        DeviceStandIn.Ble scale = ble ? new DeviceStandIn.Ble(device, type) : null;
        LinkDeviceActivity link = link(indicator, type, mac);
        // No frame is exchanged until the status shows R.string.my_close_link, so talk never runs
        // before the link screen reaches that state.
        App.waitFor(() -> text(link, R.id.statusTextView).equals(link.getString(R.string.my_close_link)));
        talk.run(classic, scale);
        App.waitFor(() -> {
            // shown alternates view id (Integer) and expected text. All pairs must match in the
            // same check, and an odd-length shown throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < shown.length; i += 2) {
                if (!text(link, (Integer) shown[i]).equals(shown[i + 1])) {
                    return false;
                }
            }
            return true;
        });
        App.click(link, R.id.back_button);
        if (!ble) {
            // Runs the main looper first so the dialog raised by the back click exists before
            // getLatestAlertDialog reads it; the BLE scales are left without looking for a dialog.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("是否上传健康数据?", shadowOf(ask).getMessage());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Read right after the dialog's answer is handled, before the upload's answer can come.
        AtomicReference<String> now = new AtomicReference<>();
        // queuedBy returns "" rather than null, so the wait ends even when nothing was queued and
        // the empty string is then compared.
        new Handler(Looper.getMainLooper()).post(() -> now.set(queuedBy(mac + type)));
        App.waitFor(() -> now.get() != null);
        assertEquals(queued, now.get());
        assertTrue(link.isFinishing());
        // Only a classic device is switched off, after which the test waits until the queue file
        // no longer exists so the next measure starts without queued lines.
        if (classic != null) {
            classic.off();
            App.waitFor(() -> !queue().exists());
        }
    }

    /**
     * Walks the whole path once: a bonded device is listed before any search, discovery adds the
     * found one, the bonded device found again is not listed twice, and the device in row 1 is
     * bound and then linked.
     */
    @Test
    public void aTypeIsChosenADeviceFoundAndBoundThenLinkedFromMyDevices() {
        IndicatorActivity indicator = indicator("13800000001");
        BluetoothDevice bonded = DeviceStandIn.device("00:11:22:33:44:01", "Meter A");
        BluetoothDevice nearby = DeviceStandIn.device("00:11:22:33:44:02", "Meter B");
        DeviceStandIn.bond(bonded);
        ActivityController<MyDeviceActivity> my = open(indicator, () -> App.click(indicator, R.id.btn_right),
                MyDeviceActivity.class);
        // With nothing bound yet, indi_textView is visible on my devices.
        assertEquals(View.VISIBLE, my.get().findViewById(R.id.indi_textView).getVisibility());

        SelectDeviceTypeActivity select = open(my.get(), () -> App.click(my.get(), R.id.btn_right),
                SelectDeviceTypeActivity.class).get();
        List<String> names = Arrays.asList(select.getResources().getStringArray(R.array.name));
        // The type screen lists all 13 names of R.array.name, in array order.
        assertEquals(13, names.size());
        assertEquals(names, column(select, "myDeviceNameTextView"));
        SearchDeviceActivity search = open(select, tap(select, names.indexOf("血糖仪 HC-601B")),
                SearchDeviceActivity.class).get();
        assertEquals("HC-601B", search.getIntent().getStringExtra("type"));
        assertEquals(Arrays.asList("Meter A"), column(search, "name"));

        App.click(search, R.id.btn_search);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals(search.getString(R.string.search_device_ing), text(search, R.id.tv_search));
        DeviceStandIn.found(nearby);
        DeviceStandIn.found(bonded);
        // The discovery-finished broadcast is sent by hand and the looper idled, so the search
        // screen's receiver runs before its list and label are read.
        search.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Meter A", "Meter B"), column(search, "name"));
        assertEquals(search.getString(R.string.search_device), text(search, R.id.tv_search));
        tap(search, 1).run();
        assertTrue(search.isFinishing());

        my.pause().resume();
        assertEquals(Arrays.asList("血糖仪 HC-601B"), column(my.get(), "myDeviceNameTextView"));
        // The newly bound device is the only row, identified by its mac in the detail column.
        assertEquals(Arrays.asList("00:11:22:33:44:02"), column(my.get(), "myDeviceNameTextViewDetail"));
        LinkDeviceActivity link = open(my.get(), tap(my.get(), 0), LinkDeviceActivity.class).get();
        assertEquals("HC-601B", link.getIntent().getStringExtra("type"));
        assertEquals("00:11:22:33:44:02", link.getIntent().getStringExtra("mac"));
        assertEquals("血糖仪 HC-601B", text(link, R.id.textview_device_name));
        // Opening the link screen from my devices finishes my devices.
        assertTrue(my.get().isFinishing());
    }

    // What the apps' classes write: FT family probes and requests, the BLE scales' request writes.
    private static final byte[] E100_PROBE = bytes(true, 0x4f, 2, 0, 0, 3, 0, 1, 0xfc, 0);
    private static final byte[] E100_START = bytes(true, 0x4f, 2, 0, 0, 3, 0, 1, 0xfe, 0);
    private static final byte[] E100_REQUEST = bytes(true, 0x5f, 2, 0, 0, 6, 0, 1, 0, 5, 0xfa, 0xfa, 0);
    private static final byte[] SEARCH = bytes(true, 0x4f, 0xff, 0xff, 0xff, 2, 0xff, 0xff, 0);
    private static final byte[] TIZHONG_REQUEST = bytes(false, 0xa5, 0, 0, 0x19, 0xaf, 0x13);
    private static final byte[] ZHIFANG_REQUEST = bytes(false, 0xfd, 0x53, 0x40, 0, 0x40, 0x99, 0xaf);

    /**
     * Builds a zero-filled array with the given bytes set: frame(7, 3, 90) is seven zeros except
     * byte 3 = 90. Values are cast to byte, so 0xfc keeps its low eight bits, and an index past
     * length throws.
     */
    private static byte[] frame(int length, int... indexValuePairs) {
        byte[] out = new byte[length];
        for (int i = 0; i < indexValuePairs.length; i += 2) {
            out[indexValuePairs[i]] = (byte) indexValuePairs[i + 1];
        }
        return out;
    }

    /** The E100's data frame: body 00 01 00 05 00, then the samples, then the XOR. */
    private static byte[] e100Data(int first, int... samples) {
        // e100Data(0x40, 72, 80) gives 13 ints: 0x40, 2, 0, 0, 7, 0, 1, 0, 5, 0, 72, 80, 0. The
        // length field is samples plus 5, samples start at index 10, and the last slot stays 0
        // before bytes takes over.
        int[] f = new int[11 + samples.length];
        f[0] = first;
        f[1] = 2;
        f[4] = samples.length + 5;
        f[6] = 1;
        f[8] = 5;
        System.arraycopy(samples, 0, f, 10, samples.length);
        return bytes(true, f);
    }

    private static byte[] e100Ack(int first) {
        // The first byte is 0x50 plus the data frame's low nibble: e100Ack(0x40) starts with 0x50
        // and e100Ack(0x5f) with 0x5f.
        return bytes(true, 0x50 + (first & 0x0f), 2, 0, 0, 3, 0, 1, 0xfe, 0);
    }

    @Test
    public void everyModelsReadingIsShownAndQueuedOnce() throws Exception {
        // All thirteen models are measured on one login. Each gets its own mac, so queuedBy(mac +
        // type) only picks up that model's lines.
        IndicatorActivity in = indicator("13800000003");
        int value = R.id.resultTextView, value1 = R.id.resultTextView1, value2 = R.id.resultTextView2;
        measure(in, "FT-E100", "00:11:22:33:45:01", (c, b) -> c.expect(E100_PROBE)
                        .send(bytes(true, 0x5f, 2, 0, 0, 4, 0, 1, 0xfc, 2, 0)).expect(E100_START).expect(E100_REQUEST)
                        .send(e100Data(0x40, 72, 80, 96, 110, 123)).expect(e100Ack(0x40)),
                "first=0.59,0.65,0.78,0.89,1.00 hr=72", R.id.ecgTextView, "心率:72");
        measure(in, "HC-201B", "00:11:22:33:45:02", (c, b) -> c.send(bytes(false, 0xa5, 1,
                        0xa5, 3, 75, 0, 5, 0x01, 0xf4, 0xff, 0x06, 0x03, 0xe8, 0, 0, 0, 0xfa, 0xa5, 4, 75)),
                "first=0.50,-0.25,1.00,0.00,0.25 hr=75.0", R.id.ecgTextView, "心率:75");
        // The three ASCII pairs at bytes 6 to 11 come out as 120, 80 and 72, the same hex reading
        // of two characters that the A0 = 160 case below checks.
        measure(in, "HC-503B", "00:11:22:33:45:03", (c, b) -> c.send(frame(32, 6, '7', 7, '8', 8, '5', 9, '0', 10, '4', 11, '8')),
                "dbp=80 sbp=120 mailv=72", value, "120", value1, "80", value2, "72");
        measure(in, "FT-P202", "00:11:22:33:45:04", (c, b) -> c.expect(SEARCH).send(bytes(true, 0x5f, 3, 0, 0, 2, 0, 0, 0))
                        .expect(bytes(true, 0x5f, 3, 0, 0, 3, 0, 1, 0xfe, 0)).send(frame(29, 16, 128, 17, 85, 19, 66)),
                "dbp=85 sbp=128 mailv=66", value, "128", value1, "85", value2, "66");
        measure(in, "BT-xueyj", "00:11:22:33:45:05", (c, b) -> c.send(frame(6)).send(frame(7, 2, 0xfc, 3, 135, 4, 88, 5, 70)),
                "dbp=88 sbp=135 mailv=70", value, "135", value1, "88", value2, "70");
        measure(in, "HC-601B", "00:11:22:33:45:06", (c, b) -> c.send(frame(12, 7, 0, 8, 108)),
                "xuetang=6.0", value, "6.00");
        measure(in, "FT-5D-8B", "00:11:22:33:45:07", (c, b) -> c.send(frame(8, 0, 0x5f, 1, 6))
                        .expect(bytes(true, 0x4f, 6, 0, 0, 3, 0, 0, 0xfe, 0)).send(frame(27, 7, 6, 10, 72)),
                "xuetang=7.2", value, "7.2");
        // The shown values are the second frame's, while the queued pair matches neither frame's
        // pair, so the queue string is pinned apart from the screen.
        measure(in, "HC-801B", "00:11:22:33:45:08", (c, b) -> c.send(bytes(false, 0x80, 0, 0, 70, 97, 0x80, 0, 0, 73, 98)),
                "mailv=71 xueyang=97", value, "73", value1, "98");
        measure(in, "FT-C100", "00:11:22:33:45:09", (c, b) -> c.expect(E100_START)
                        .send(bytes(true, 0x5f, 2, 0, 0, 5, 0, 1, 0xfd, 96, 68, 0)),
                "mailv=68 xueyang=96", value, "68", value1, "96");
        measure(in, "U102", "00:11:22:33:45:10", (c, b) -> c.expect(SEARCH).send(frame(8, 0, 0x5f, 1, 7))
                        .expect(bytes(true, 0x5f, 0xff, 0xff, 0xff, 3, 0xff, 0xff, 0xfe, 0))
                        .send(frame(38, 7, 0x0c, 15, 0x03, 16, 0xf5, 17, 6, 18, 0x80, 19, 1, 20, '+', 22, '-', 24, '-',
                                28, '+', 32, '-', 34, '-', 35, 1, 36, '+'))
                        .expect(bytes(true, 0x5f, 0x0c, 0, 0, 4, 0, 1, 0xff, 0, 0)),
                "sg=1.013 ph=6.5 pro=30.0 glu=0.0 ket=0.0 ubg=16.0 leu=0.0 bld=0.0 vc=1.4",
                value, "1.013", value1, "6.500", value2, "30.000", R.id.resultTextView8, "1.400");
        measure(in, "HC-301B", "00:11:22:33:45:11", (c, b) -> c.send(bytes(true, 0xaa, 1, 1, 48, 170, 0x02, 0x8f,
                        0, 210, 0, 226, 0x06, 0x0e, 2, 2, 0)),
                "basalmetabolism=1550 fatcontent=21.0 bodymass=2 tizhi=2 weight=65.5", value,
                "用户编号:1\n身高 : 170 单位 cm\n体重 : 65.5 kg\n年龄 : 48 岁\n性别 : 男\n脂肪含量 : 21.0%\nBMI : 22.6%"
                        + "\n基础代谢 : 1550 Kcal\n体质指数 : 标准\n体型指数 : 标准");
        // Both scales must queue this same string, though their frames put the fields at different
        // offsets.
        String scale = "weight=65.5 fatcontent=21.0 shuifen=53.0 jirou=45.00 gutou=3.00 kaluli=1600";
        measure(in, "BT-Tizhongj", "00:11:22:33:45:12", (c, b) -> {
            b.answerWrite(TIZHONG_REQUEST);
            b.notify(frame(20, 0, 0x5a, 5, 2, 6, 0x8f, 9, 210, 10, 2, 11, 0x12, 12, 1, 13, 0xc2, 15, 30, 16, 6, 17, 0x40));
        }, scale, R.id.resultTextView5, "65.50", R.id.resultTextView4, "21.00", R.id.resultTextView1, "3.00", value, "1600");
        measure(in, "BeiT-Zhifangcheng", "00:11:22:33:45:13", (c, b) -> {
            b.answerWrite(ZHIFANG_REQUEST);
            b.notify(frame(20, 0, 0xff, 1, 2, 2, 0x8f, 11, 210, 12, 2, 13, 0x12, 14, 1, 15, 0xc2, 16, 30, 18, 6, 19, 0x40));
        }, scale, R.id.resultTextView5, "65.50", R.id.resultTextView3, "53.00", R.id.resultTextView2, "45.00", value, "1600");
    }

    @Test
    public void leavingWithUploadSendsTheReadingsWhichThenShowOnTheCards() throws Exception {
        IndicatorActivity in = indicator("13800000004");
        measure(in, "HC-503B", "00:11:22:33:46:01", (c, b) -> c.send(frame(32, 6, '7', 7, '8', 8, '5', 9, '0', 10, '4', 11, '8')),
                "dbp=80 sbp=120 mailv=72", R.id.resultTextView, "120");
        // Waits for the toast that follows the upload after the dialog's positive answer.
        App.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        AtomicReference<WsObject.WsHealthSignData[]> onServer = new AtomicReference<>();
        // Only onSuccess sets the reference, so an unsuccessful reply leaves the wait below to
        // App.waitFor.
        last.send(TokenMaintainer.getArchiveId(), new last.Request(), new ProtocalScheduler.Handler<last.Response>() {
            @Override
            protected void onSuccess(last.Response response) {
                onServer.set(response.LIST.HealthSignData);
            }
        });
        App.waitFor(() -> onServer.get() != null);
        List<String> readings = new ArrayList<>();
        for (WsObject.WsHealthSignData d : onServer.get()) {
            // Values come back as floats, and the device identifier is mac plus type, the same key
            // queuedBy uses.
            readings.add(d.signcode + "=" + d.value + " " + d.deviceidentifier);
        }
        assertEquals(Arrays.asList("dbp=80.0 00:11:22:33:46:01HC-503B", "sbp=120.0 00:11:22:33:46:01HC-503B",
                "mailv=72.0 00:11:22:33:46:01HC-503B"), readings);

        ListView cards = ((PullToRefreshListView) in.findViewById(R.id.listView)).getRefreshableView();
        // Kept by identity, so the wait ends only when the refresh sets a new adapter object.
        Object before = cards.getAdapter();
        ((PullToRefreshListView) in.findViewById(R.id.listView)).doPullRefreshing(true, 0);
        App.advance(10);
        App.waitFor(() -> cards.getAdapter() != before);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            // Card views are built straight from the adapter, and only blood-pressure cards are
            // read, giving their two name and value pairs.
            View card = cards.getAdapter().getView(i, null, cards);
            if (text(card, R.id.title_en_view).equals("血压")) {
                shown.add(text(card, R.id.view_name1) + text(card, R.id.grid_value1_textview_1));
                shown.add(text(card, R.id.view_name2) + text(card, R.id.grid_value1_textview_2));
            }
        }
        assertEquals(Arrays.asList("收缩压:120", "舒张压:80"), shown);
    }

    @Test
    public void malformedOrPartialFramesAreHandledAsEachParserDoes() throws Exception {
        IndicatorActivity in = indicator("13800000005");
        int value = R.id.resultTextView, value1 = R.id.resultTextView1, status = R.id.statusTextView;
        String down = in.getString(R.string.my_search_device);
        // One-shot parsers: a bad frame ends the exchange with nothing shown or queued.
        measure(in, "HC-301B", "00:11:22:33:47:01", (c, b) -> c.send(bytes(false, 0xaa, 1, 1, 48, 170, 2, 0x8f, 0, 210,
                0, 226, 6, 14, 2, 2, 0)), "", status, down, value, "");
        measure(in, "U102", "00:11:22:33:47:02", (c, b) -> c.expect(SEARCH).send(frame(8, 0, 0x5f, 1, 7))
                .expect(bytes(true, 0x5f, 0xff, 0xff, 0xff, 3, 0xff, 0xff, 0xfe, 0))
                .send(frame(38, 7, 0x0b, 15, 3, 16, 0xf5)), "", status, down, value, "");
        measure(in, "FT-5D-8B", "00:11:22:33:47:03", (c, b) -> c.send(frame(8, 1, 6))
                .expect(bytes(true, 0x4f, 6, 0, 0, 3, 0, 0, 0xfe, 0)).send(frame(27, 7, 5, 10, 72)), "", status, down, value, "");
        measure(in, "FT-P202", "00:11:22:33:47:04", (c, b) -> c.expect(SEARCH).send(frame(8, 0, 0x5f, 1, 3))
                .expect(bytes(true, 0x5f, 3, 0, 0, 3, 0, 1, 0xfe, 0)).send(frame(29, 16, 128, 17, 85)), "", status, down, value, "");
        // Checked after all four, since showedToast matches any toast raised so far.
        assertTrue(ShadowToast.showedToast("设备版本过旧，请更换最新血压计"));
        // A frame arriving in pieces is put together.
        measure(in, "HC-601B", "00:11:22:33:47:05", (c, b) -> {
            c.send(frame(5));
            // The pause makes the two pieces arrive apart, so the parser must join five and seven
            // bytes into one reading.
            Thread.sleep(100);
            c.send(frame(7, 3, 90));
        }, "xuetang=5.0", value, "5.00");
        // Streams: noise is skipped up to the next header; dropped frames leave no reading.
        measure(in, "HC-801B", "00:11:22:33:47:06", (c, b) -> c.send(bytes(false, 1, 2, 0x80, 0, 0, 72, 96, 0x80, 0, 0, 0, 97)),
                "mailv=72 xueyang=96", value, "72", value1, "96");
        // Three frames are sent, but only the last one's values are shown and queued.
        measure(in, "FT-C100", "00:11:22:33:47:07", (c, b) -> c.expect(E100_START)
                        .send(bytes(false, 0x5f, 2, 0, 0, 5, 0, 1, 0xfd, 99, 99, 0))
                        .send(bytes(true, 0x5f, 2, 0, 0, 5, 0, 1, 0xfd, 0, 60, 0))
                        .send(bytes(true, 0x5f, 2, 0, 0, 5, 0, 1, 0xfd, 95, 64, 0)),
                "mailv=64 xueyang=95", value, "64", value1, "95");
        measure(in, "HC-201B", "00:11:22:33:47:08", (c, b) -> c.send(bytes(false, 0, 0x11, 0xa5, 2, 80, 2, 0x01, 0xf4,
                0, 0xfa, 0x7f, 0x7f, 0x7f, 0x7f, 0xa5, 4, 80)), "first=0.50,0.25 hr=80.0", R.id.ecgTextView, "心率:80");
        // E100: a frame headed 0x5f is acknowledged but not shown; the heart rate is clamped to 150.
        measure(in, "FT-E100", "00:11:22:33:47:09", (c, b) -> c.expect(E100_PROBE)
                        .send(bytes(true, 0x5f, 2, 0, 0, 4, 0, 1, 0xfc, 1, 0)).expect(E100_START).expect(E100_REQUEST)
                        .send(e100Data(0x5f, 50, 50)).expect(e100Ack(0x5f)).send(e100Data(0x40, 200, 100)).expect(e100Ack(0x40)),
                "first=1.63,0.81 hr=150", R.id.ecgTextView, "心率:150");
        // BLE: a frame of another kind, or still measuring, is ignored; pounds become kilograms.
        measure(in, "BT-Tizhongj", "00:11:22:33:47:10", (c, b) -> {
            b.answerWrite(TIZHONG_REQUEST);
            b.notify(frame(20, 0, 0x5b, 5, 2, 6, 0x8f));
            // The first notify carries another leading byte and is passed over; only the second
            // yields a reading.
            b.notify(frame(20, 0, 0x5a, 5, 2, 6, 0x8f, 7, 1, 17, 100));
        }, "weight=29.710145 fatcontent=0.0 shuifen=0.0 jirou=.00 gutou=.00 kaluli=100", R.id.resultTextView5, "29.71");
        measure(in, "BeiT-Zhifangcheng", "00:11:22:33:47:11", (c, b) -> {
            b.answerWrite(ZHIFANG_REQUEST);
            b.notify(frame(20, 0, 0xff, 1, 2, 2, 0x8f, 12, 0xf0));
            b.notify(frame(20, 0, 0xff, 1, 3, 2, 0x20, 19, 100));
        }, "weight=80.0 fatcontent=0.0 shuifen=0.0 jirou=.00 gutou=.00 kaluli=100", R.id.resultTextView5, "80.00");
    }

    @Test
    public void bindingKeepsOneDevicePerTypeInDeviceXml() throws Exception {
        IndicatorActivity indicator = indicator("13800000002");
        DeviceStandIn.bond(DeviceStandIn.device("00:11:22:33:44:11", "A"), DeviceStandIn.device("00:11:22:33:44:12", "B"),
                DeviceStandIn.device("00:11:22:33:44:13", "C"));
        ActivityController<MyDeviceActivity> my = open(indicator, () -> App.click(indicator, R.id.btn_right),
                MyDeviceActivity.class);
        bind(my, "HC-601B", "00:11:22:33:44:11");
        bind(my, "HC-503B", "00:11:22:33:44:12");
        bind(my, "HC-601B", "00:11:22:33:44:13");
        assertEquals(Arrays.asList("00:11:22:33:44:13", "00:11:22:33:44:12"),
                column(my.get(), "myDeviceNameTextViewDetail"));
        WsObject.WsDevice[] saved = MyXMLParse.readDevice(new FileInputStream(MyUntilData.getFilePath("device.xml")));
        assertEquals(2, saved.length);
        assertEquals("HC-601B", saved[0].type);
        assertEquals("00:11:22:33:44:13", saved[0].mac);
        assertEquals("血压计 HC-503B", saved[1].name);
    }

    @Test
    public void withoutItsFolderTheAppKeepsNoDevicesAndNoReadings() {
        // Points external storage at a directory that does not exist. After that, no device list
        // is read back and an added measurement leaves hasMeasurement false.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing/storage").toPath());
        MyUntilData.deleteAllData();
        assertEquals(null, MyUntilData.getWsDevice());
        com.vellanex.Ucare.Data.UploadMeasurment.addMeasurement("0C:HC-201B", "tiwen", "36.9", "36.9", null, "2020-01-01 10:00:00");
        assertEquals(false, MyUntilData.hasMeasurement());
    }

    @Test
    public void theEcgChartsTimerStopsWhenItsScreenIsDestroyed() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // The chart's screen is destroyed before any value is set. One value set afterwards must
        // still be the only entry in bufferList a second later, so nothing takes it off once the
        // screen is gone.
        EcgCharView chart = new EcgCharView(screen.get(), 0);
        screen.get().setContentView(chart);
        screen.pause().stop().destroy();
        chart.setValue(new float[20], 72);
        Thread.sleep(1000);
        // Reads the private field by name through reflection, so renaming bufferList breaks this
        // test.
        assertEquals(1, ReflectionHelpers.<List<?>>getField(chart, "bufferList").size());
    }

    @Test
    public void badRepliesEndTheExchangeAndEveryDigitAndNibbleReadsRight() throws Exception {
        IndicatorActivity in = indicator("13800000006");
        int value = R.id.resultTextView, value1 = R.id.resultTextView1, status = R.id.statusTextView;
        String down = in.getString(R.string.my_search_device);
        // A search reply right in one byte only is no reply: no connect request follows.
        measure(in, "U102", "00:11:22:33:48:01", (c, b) -> c.expect(SEARCH).send(frame(8, 1, 7)), "", status, down);
        measure(in, "FT-P202", "00:11:22:33:48:02", (c, b) -> c.expect(SEARCH).send(frame(8, 0, 0x5f)), "", status, down);
        // HC-503B: the stream ending early ends the exchange; a letter as the high digit counts (A0 = 160).
        measure(in, "HC-503B", "00:11:22:33:48:03", (c, b) -> {
            // Ten zero bytes and then the device off, well short of the 32-byte frame a full
            // HC-503B reading uses.
            c.send(frame(10));
            c.off();
        }, "", status, down);
        // Pairs "A0", "5A" and "A0" give 160, 90 and 160.
        measure(in, "HC-503B", "00:11:22:33:48:04", (c, b) -> c.send(frame(32, 6, 'A', 7, '0', 8, '5', 9, 'A', 10, 'A', 11, '0')),
                "dbp=90 sbp=160 mailv=160", value, "160", value1, "90", R.id.resultTextView2, "160");
        // E100: a frame whose body holds no sample is acknowledged and passed over.
        measure(in, "FT-E100", "00:11:22:33:48:05", (c, b) -> c.expect(E100_PROBE)
                        .send(bytes(true, 0x5f, 2, 0, 0, 4, 0, 1, 0xfc, 2, 0)).expect(E100_START).expect(E100_REQUEST)
                        .send(bytes(true, 0x40, 2, 0, 0, 4, 0, 1, 0, 5, 0)).expect(e100Ack(0x40))
                        .send(e100Data(0x40, 72, 80)).expect(e100Ack(0x40)),
                "first=0.59,0.65 hr=72", R.id.ecgTextView, "心率:72");
        // BT-xueyj: the error frame's toast is shown and the exchange ends.
        measure(in, "BT-xueyj", "00:11:22:33:48:06", (c, b) -> c.send(frame(6)).send(frame(7, 2, 0xfd)), "", status, down);
        assertTrue(ShadowToast.showedToast(""));
        // BeiT-Zhifangcheng: byte 12's upper nibble is the high part of the fat.
        measure(in, "BeiT-Zhifangcheng", "00:11:22:33:48:07", (c, b) -> {
            b.answerWrite(ZHIFANG_REQUEST);
            b.notify(frame(20, 0, 0xff, 1, 2, 2, 0x8f, 11, 0x2c, 12, 0x12, 13, 0x12, 19, 100));
        }, "weight=65.5 fatcontent=30.0 shuifen=53.0 jirou=.00 gutou=.00 kaluli=100", R.id.resultTextView4, "30.00");
    }

    @Test
    public void leavingTheLinkScreenClosesTheScalesGattClient() {
        IndicatorActivity in = indicator("13800000007");
        BluetoothDevice device = DeviceStandIn.device("00:11:22:33:49:01", "BT-Tizhongj");
        DeviceStandIn.bond(device);
        DeviceStandIn.Ble scale = new DeviceStandIn.Ble(device, "BT-Tizhongj");
        ActivityController<MyDeviceActivity> my = open(in, () -> App.click(in, R.id.btn_right), MyDeviceActivity.class);
        bind(my, "BT-Tizhongj", "00:11:22:33:49:01");
        ActivityController<LinkDeviceActivity> link = open(my.get(), tap(my.get(), 0), LinkDeviceActivity.class);
        App.waitFor(() -> text(link.get(), R.id.statusTextView).equals(link.get().getString(R.string.my_close_link)));
        App.click(link.get(), R.id.back_button);
        link.pause().stop().destroy();
        assertTrue(scale.closed());
    }

    @Test
    public void aClosedSearchScreenKeepsNoReceiver() {
        // Counts the application's registered receivers before the search screen exists, so the
        // count after it is destroyed must come back to the same number.
        int before = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        // Built with no intent extras and closed with the back button, so no search or binding
        // takes place.
        ActivityController<SearchDeviceActivity> search = Robolectric.buildActivity(SearchDeviceActivity.class).setup();
        App.click(search.get(), R.id.back_button);
        search.pause().stop().destroy();
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }
}
