/*
 * Checks JsonUtil's mapping, and ProtocalScheduler's handler contract, against the app as App sets
 * it up for tests. Every test starts from App.reset and ends with App.settle. Requests report back
 * through handlers built like the app's own, each an anonymous subclass. Those handlers store what
 * they received in the shared static outcome, and await() polls for it and then clears it. If the
 * call did not arrive on the main looper, answer() stores a marker string instead, so a delivery
 * on the wrong thread fails the instanceof and cast checks.
 */
package com.vellanex.Ucare.protocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.host.App;
import com.vellanex.Ucare.protocal.api.core.consultation.chat.list;
import com.vellanex.Ucare.protocal.api.core.consultation.chat.listsingle;
import com.vellanex.Ucare.protocal.api.core.member.newMsgRemind;
import com.vellanex.Ucare.protocal.api.core.query.version;
import com.vellanex.Ucare.protocal.api.core.registrations.loadDataFilesThree;
import com.vellanex.Ucare.protocal.api.core.signdata.last;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: JSON mapping, where and how answers arrive, requests during a login. */
@RunWith(RobolectricTestRunner.class)
public class ProtocalTest {

    @After
    public void tearDown() {
        App.settle();
    }

    @Before
    public void setUp() {
        App.reset();
    }

    @Test
    public void jsonMapsNestedListsArraysAndDatesBothWays() throws Exception {
        // The payload nests list, then first, then second, and it also carries an "unknown" key
        // that the model lacks, so parsing must skip fields it does not know rather than fail.
        loadDataFilesThree.Response tree = JsonUtil.fromJson("{\"wsTree4\":{\"list\":[{\"id\":1,\"name\":\"病史\","
                + "\"first\":[{\"id\":2,\"multiple\":true,\"second\":[{\"id\":3,\"checked\":true},{\"id\":4}]}]}],"
                + "\"unknown\":5}}", loadDataFilesThree.Response.class);
        assertEquals("病史", tree.wsTree4.list.get(0).name);
        assertTrue(tree.wsTree4.list.get(0).first.get(0).multiple);
        assertEquals(4, tree.wsTree4.list.get(0).first.get(0).second.get(1).id);
        // The second element has no "checked" key, and assertNull can only pass here if checked is
        // a reference type left null, not a primitive defaulting to false.
        assertNull(tree.wsTree4.list.get(0).first.get(0).second.get(1).checked);

        // value arrives as the string "120.5" but is read back as a number, and addtime arrives as
        // epoch milliseconds but is read back as a Date.
        last.Response readings = JsonUtil.fromJson("{\"LIST\":{\"HealthSignData\":[{\"value\":\"120.5\","
                + "\"addtime\":1700000000000,\"type\":1}]}}", last.Response.class);
        assertEquals(120.5, readings.LIST.HealthSignData[0].value, 0);
        assertEquals(new Date(1700000000000L), readings.LIST.HealthSignData[0].addtime);

        WsObject.WsHealthSignData reading = new WsObject.WsHealthSignData();
        reading.addtime = new Date(1600000000000L);
        JSONObject written = new JSONObject(JsonUtil.toJson(reading));
        assertEquals(1600000000000L, written.getLong("addtime"));
        // value was never set, so it must be left out of the written JSON, not written as null or
        // zero.
        assertFalse(written.has("value"));
        // The Date survives the round trip through milliseconds unchanged.
        assertEquals(reading.addtime, JsonUtil.fromJson(written.toString(), WsObject.WsHealthSignData.class).addtime);
    }

    @Test
    public void anObjectReadsAsAOneElementListAndAListAsItsFirstElement() throws Exception {
        // one gives a single object where list.Response expects a list, and two gives an array
        // where listsingle.Response expects a single object.
        String one = "{\"LIST\":{\"OnlineConsultationDetail\":{\"content\":\"你好\",\"who\":1}}}";
        String two = "{\"LIST\":{\"OnlineConsultationDetail\":[{\"content\":\"一\"},{\"content\":\"二\"}]}}";
        assertEquals("你好", JsonUtil.fromJson(one, list.Response.class).LIST.OnlineConsultationDetail.get(0).content);
        assertEquals(1, JsonUtil.fromJson(one, list.Response.class).LIST.OnlineConsultationDetail.size());
        assertEquals("一", JsonUtil.fromJson(two, listsingle.Response.class).LIST.OnlineConsultationDetail.content);
        // For a single-object field, an empty array reads as null rather than failing.
        assertNull(JsonUtil.fromJson("{\"LIST\":{\"OnlineConsultationDetail\":[]}}", listsingle.Response.class)
                .LIST.OnlineConsultationDetail);
    }

    /** What a handler was given, as the app's handlers are written: an anonymous subclass per call. */
    private static final AtomicReference<Object> outcome = new AtomicReference<>();

    /**
     * getAndSet clears the stored answer, so the next await waits for a fresh one instead of
     * seeing this one again.
     */
    private static Object await() {
        App.waitFor(() -> outcome.get() != null);
        return outcome.getAndSet(null);
    }

    private static void answer(Object value) {
        outcome.set(Looper.myLooper() == Looper.getMainLooper() ? value : "not on the main thread");
    }

    private static ProtocalScheduler.Handler<version.Response> versionHandler() {
        return new ProtocalScheduler.Handler<version.Response>() {
            @Override
            protected void onSuccess(version.Response response) {
                answer(response);
            }

            @Override
            protected void onFailed(WsObject.WsResult result) {
                answer(result);
            }
        };
    }

    private static ProtocalScheduler.Handler<newMsgRemind.Response> flagsHandler() {
        return new ProtocalScheduler.Handler<newMsgRemind.Response>() {
            @Override
            protected void onSuccess(newMsgRemind.Response response) {
                answer(response);
            }

            @Override
            protected void onFailed(WsObject.WsResult result) {
                answer(result);
            }
        };
    }

    @Test
    public void answersArriveOnTheMainThreadAndFailuresAlwaysCarryAResult() {
        // version needs no login and must reach onSuccess.
        version.send(new version.Request(), versionHandler());
        assertTrue(await() instanceof version.Response);

        // With nothing done before it in this test, this request ends in onFailed; the test only
        // demands that the result carries a msg.
        newMsgRemind.send(new newMsgRemind.Request(), flagsHandler());
        assertNotNull(((WsObject.WsResult) await()).msg);

        // A URL that gives no usable answer must still end in onFailed with a WsResult whose msg
        // is set, never in silence.
        ProtocalScheduler.send("http://127.0.0.1:9/none", ProtocalScheduler.HttpMethod.GET, null, versionHandler());
        assertNotNull(((WsObject.WsResult) await()).msg);
    }

    @Test
    public void aCancelledAnswerIsDroppedAndTheHandlerCanBeSentAgain() {
        // outcome is static, so any leftover answer from an earlier test is cleared first.
        outcome.set(null);
        ProtocalScheduler.Handler<version.Response> handler = versionHandler();
        version.send(new version.Request(), handler);
        assertTrue(handler.isTransacting());
        handler.cancel();
        assertFalse(handler.isTransacting());
        // Advancing 300 ms gives the cancelled answer time to arrive; a null outcome shows it was
        // dropped and not delivered.
        App.advance(300);
        assertNull(outcome.get());
        // After cancel the same handler object can be sent again and works as new.
        version.send(new version.Request(), handler);
        assertTrue(await() instanceof version.Response);
    }

    @Test
    public void requestsSentDuringALoginWaitForItsAnswer() {
        App.register("13900000201", "secret1");
        outcome.set(null);
        // set starts a login that is still open, which isRefreshing shows; the request below is
        // sent during it and must wait for it to finish, then succeed.
        TokenMaintainer.set("13900000201", "secret1", null);
        assertTrue(TokenMaintainer.isRefreshing());
        newMsgRemind.send(new newMsgRemind.Request(), flagsHandler());
        assertTrue(await() instanceof newMsgRemind.Response);
        assertTrue(TokenMaintainer.isAvailable());

        TokenMaintainer.resetAllState();
        // With the wrong password, the request that waited on the login gets a WsResult, and the
        // token stays unavailable.
        TokenMaintainer.set("13900000201", "wrong", null);
        newMsgRemind.send(new newMsgRemind.Request(), flagsHandler());
        assertTrue(await() instanceof WsObject.WsResult);
        assertFalse(TokenMaintainer.isAvailable());
    }

    @Test
    public void aPageOfOneArchivesReportsOrTipsKeepsEveryItem() throws Exception {
        // Unlike chat's listsingle, which keeps only the first element, these page types must keep
        // the whole array; finding "two" after a round trip shows the second item survived.
        String reports = "{\"LIST\":{\"HealthReport\":[{\"content\":\"one\"},{\"content\":\"two\"}]}}";
        String tips = "{\"LIST\":{\"HealthTip\":[{\"title\":\"one\"},{\"title\":\"two\"}]}}";
        assertTrue(JsonUtil.toJson(JsonUtil.fromJson(reports,
                com.vellanex.Ucare.protocal.api.core.report.listsingle.Response.class)).contains("two"));
        assertTrue(JsonUtil.toJson(JsonUtil.fromJson(tips,
                com.vellanex.Ucare.protocal.api.core.tip.listsingle.Response.class)).contains("two"));
    }
}
