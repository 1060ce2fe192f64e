/*
 * Registers and logs in a member so that MainActivity starts collection. It then reads back, from
 * StubServer.analytics(type), the records whose user_guid matches the install's guid, which is
 * read from the "com.vellanex.analyze" preferences. Location is driven from outside: fixes are
 * injected through Robolectric's LocationManager shadow, and addresses through the Geocoder shadow
 * held by the client that VellanexAnalyze started. Waiting is done with App.waitFor polls, because
 * records arrive asynchronously.
 */
package com.vellanex.analyze.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TabHost;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.vellanex.Ucare.MainActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.host.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

/** Job H1: screen actions, the session's duration and the install record reach the server. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** VellanexAnalyze asks for a fix every two minutes. */
    private static final long SCAN_SPAN = 2 * 60 * 1000;

    /**
     * Set by open() after login; mine() counts only records carrying this guid, which shuts out
     * any record that does not belong to this install.
     */
    private String guid;

    @After
    public void tearDown() {
        App.settle();
    }

    @Before
    public void setUp() {
        App.reset();
    }

    @Test
    public void aScreenThatComesForwardSendsAnActionRecord() throws Exception {
        MainActivity main = open("13900090001");
        JSONObject first = awaitRecord(1, "IndicatorActivity");
        assertEquals("43894191934634", first.getString("appkey"));
        assertEquals("android", first.getJSONObject("action").getString("os"));

        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
        // Tab index 2 brings ReportHistoryActivity forward, and that alone must produce a second
        // action record.
        awaitRecord(1, "ReportHistoryActivity");
    }

    @Test
    public void pausingTheMainScreenSendsTheSessionsDuration() throws Exception {
        MainActivity main = open("13900090002");
        // Before the pause no duration record exists, because only pausing the main screen sends
        // one.
        assertTrue(mine(3).isEmpty());
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        JSONObject duration = awaitRecord(3, null).getJSONObject("duration");
        long length = duration.getLong("duration");
        assertTrue(length >= 0);
        // The reported duration must equal endtime minus starttime exactly, not be measured on its
        // own.
        assertEquals(duration.getLong("endtime") - duration.getLong("starttime"), length);
        assertEquals(1, mine(3).size());
    }

    @Test
    public void aNetworkFixWithACitySendsTheInstallRecordAndOneWithoutACityNone() throws Exception {
        MainActivity main = open("13900090003");
        LocationClient client = client();
        List<BDLocation> seen = new ArrayList<>();
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                seen.add(location);
            }

            @Override
            public void onReceivePoi(BDLocation poiLocation) {
            }
        });
        // This first network fix arrives before any address is set on the geocoder, so it has no
        // city and must send no install record; the final count of one install record confirms
        // that.
        fix(LocationManager.NETWORK_PROVIDER, 31.5, 121.5);
        App.waitFor(() -> seen.size() == 1);

        geocodeTo(client, "浙江省", "杭州市", "文三路");
        // Advancing one scan span before each fix keeps the fixes as far apart as the client was
        // asked to space them.
        App.advance(SCAN_SPAN);
        fix(LocationManager.NETWORK_PROVIDER, 30.25, 120.25);
        JSONObject install = awaitRecord(2, null);
        assertEquals(1, mine(2).size());
        // 30.25 is the latitude of the second fix, the first fix that carried a city.
        assertEquals(30.25, install.getJSONObject("location").getDouble("lat"), 1e-9);
        assertEquals("杭州市", install.getJSONObject("location").getString("city"));
        assertEquals("文三路", install.getJSONObject("location").getString("street"));
        assertEquals("43894191934634", install.getJSONObject("install").getString("appkey"));

        // The fix stays with later records, and the client has stopped listening.
        App.advance(SCAN_SPAN);
        // This third fix must not reach the listener, since the client stopped after the install
        // record; seen therefore stays at two.
        fix(LocationManager.NETWORK_PROVIDER, 29.5, 119.5);
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
        JSONObject action = awaitRecord(1, "ServiceActivity");
        // The province still comes from the geocoded second fix, which later records keep
        // carrying.
        assertEquals("浙江省", action.getJSONObject("location").getString("province"));
        assertEquals(2, seen.size());
        assertEquals(1, mine(2).size());
    }

    @Test
    public void aGpsFixSendsTheInstallRecordWithItsCoordinatesOnly() throws Exception {
        open("13900090004");
        geocodeTo(client(), "上海市", "上海市", "南京东路");
        fix(LocationManager.GPS_PROVIDER, 31.25, 121.5);
        JSONObject location = awaitRecord(2, null).getJSONObject("location");
        assertEquals(121.5, location.getDouble("lng"), 1e-9);
        // The geocoder had an address ready, so a missing city shows that a GPS fix sends
        // coordinates only, whatever the lookup found.
        assertFalse(location.has("city"));
    }

    /** Registers and logs in a member; the main screen starts the collection for this install. */
    private MainActivity open(String phone) {
        App.register(phone, "secret");
        MainActivity main = App.login(phone, "secret");
        guid = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.vellanex.analyze", Context.MODE_PRIVATE).getString("guid", null);
        return main;
    }

    /** The location client that the main screen started. */
    private static LocationClient client() {
        // Reads VellanexAnalyze's static client by reflection, so it only exists once the main
        // screen has started collection.
        return ReflectionHelpers.getStaticField(VellanexAnalyze.class, "mLocationClient");
    }

    /** The address that the client's Geocoder finds for every fix from now on. */
    private static void geocodeTo(LocationClient client, String province, String city, String street) {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setThoroughfare(street);
        // The shadow of the client's own private Geocoder is set, so every later getFromLocation
        // call returns just this one address.
        ShadowGeocoder geocoder = Shadow.extract(ReflectionHelpers.<Geocoder>getField(client, "geocoder"));
        geocoder.setFromLocation(Collections.singletonList(address));
    }

    private static void fix(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix gets the current time and elapsed time, which keeps it from looking stale;
        // LocationClient.requestLocation picks among last known fixes by getTime.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    /** The records of this install with the type (1 action, 2 install, 3 duration). */
    private List<JSONObject> mine(int type) {
        // Each type keeps its user_guid under a different part: 1 uses action, 2 uses install, and
        // any other number is treated as duration.
        String part = type == 1 ? "action" : type == 2 ? "install" : "duration";
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject record : StubServer.analytics(type)) {
            if (guid.equals(record.optJSONObject(part).optString("user_guid"))) {
                mine.add(record);
            }
        }
        return mine;
    }

    private JSONObject awaitRecord(int type, String actionName) {
        List<JSONObject> found = new ArrayList<>();
        App.waitFor(() -> {
            for (JSONObject record : mine(type)) {
                // A null actionName accepts any record of the type; the first match is kept, and
                // returning true ends the wait.
                if (actionName == null || actionName.equals(record.optString("actionname"))) {
                    found.add(record);
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    @Test
    public void theNextStartSendsNoSecondInstallRecord() throws Exception {
        open("13900090005");
        geocodeTo(client(), "上海市", "上海市", "南京东路");
        fix(LocationManager.GPS_PROVIDER, 31.25, 121.5);
        awaitRecord(2, null);

        // A second MainActivity in the same app data stands for the next start; it keeps the same
        // guid, so mine() still matches its records.
        MainActivity next = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        geocodeTo(client(), "上海市", "上海市", "南京东路");
        fix(LocationManager.GPS_PROVIDER, 31.5, 121.25);
        ((TabHost) next.findViewById(R.id.tabhost)).setCurrentTab(2);
        awaitRecord(1, "ReportHistoryActivity");
        // Gives a second install record, if one were sent, time to arrive before counting; the
        // action record awaited above shows collection did run.
        Thread.sleep(500);
        assertEquals(1, mine(2).size());
    }
}
