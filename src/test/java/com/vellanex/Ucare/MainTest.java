/*
 * Tests the main screen after register and login through App. It covers which tab is current and
 * how the tab titles are coloured, the red dots on the tabs as set by the server, the update
 * dialog driven by StubServer's version, and how push messages delivered through PushAgent end up
 * as notifications or broadcasts. Every test starts with App.reset and ends with App.settle and a
 * server version of 1 again, so a raised version cannot carry into the next test. Each test
 * registers its own phone number, so accounts never clash within a run.
 */
package com.vellanex.Ucare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.vellanex.Ucare.Indicator.IndicatorActivity;
import com.vellanex.Ucare.Service.ServiceActivity;
import com.vellanex.Ucare.host.App;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.api.core.report.list;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.StubServer;

/** Jobs A8 to A11: the main tabs, their red dots, the update check and push messages. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() {
        App.reset();
    }

    @After
    public void tearDown() {
        // Settling lets work still pending from the test finish before the version is restored and
        // the next reset runs.
        App.settle();
        StubServer.setVersion(1);
    }

    /**
     * The index is the tab's position in the TabWidget, counting from 0.
     */
    private static View tab(MainActivity main, int index) {
        return ((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(index);
    }

    /**
     * Only VISIBLE counts as a dot, so INVISIBLE and GONE both read as no dot.
     */
    private static boolean dot(MainActivity main, int index) {
        return tab(main, index).findViewById(R.id.red_dot).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theChosenTabTurnsBlueAndTabThreeHoldsTheConsultations() {
        App.register("13900000101", "secret1");
        MainActivity main = App.login("13900000101", "secret1");
        int blue = main.getResources().getColor(R.color.blue);
        int gray = main.getResources().getColor(R.color.gray);
        // After login the host shows tab 0, whose hosted activity is IndicatorActivity, and its
        // title starts blue.
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof IndicatorActivity);
        assertEquals(blue, ((TextView) tab(main, 0).findViewById(R.id.tab_indicator_title)).getCurrentTextColor());

        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
        // Switching to tab 3 swaps the hosted activity. The title colours then show the chosen tab
        // in blue and the tab left behind in gray.
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof ServiceActivity);
        assertEquals(blue, ((TextView) tab(main, 3).findViewById(R.id.tab_indicator_title)).getCurrentTextColor());
        assertEquals(gray, ((TextView) tab(main, 0).findViewById(R.id.tab_indicator_title)).getCurrentTextColor());
    }

    @Test
    public void redDotsFollowTheServerAndAreReadAgainOnTheBroadcast() {
        App.register("13900000102", "secret2");
        MainActivity main = App.login("13900000102", "secret2");
        // The dots come from a server reply after login, so the test waits for tab 2's dot before
        // it checks the other tabs.
        App.waitFor(() -> dot(main, 2));
        assertTrue(dot(main, 1));
        assertTrue(!dot(main, 0) && !dot(main, 3));

        // The report list request is sent and awaited first. When the broadcast then makes
        // MainActivity read the dots again, the server's reply clears tab 2's dot while tab 1's
        // stays.
        AtomicBoolean listed = new AtomicBoolean();
        list.send(TokenMaintainer.getArchiveId(), new list.Request(),
                new ProtocalScheduler.Handler<list.Response>() {
                    @Override
                    protected void onSuccess(list.Response response) {
                        listed.set(true);
                    }
                });
        App.waitFor(listed::get);
        // This action and the reportinfo extra of 1 match the broadcast that the push path sends
        // in the background test below.
        main.sendBroadcast(new Intent("com.vellanex.Ucare.Main").putExtra("reportinfo", 1));
        App.waitFor(() -> !dot(main, 2));
        assertTrue(dot(main, 1));
    }

    @Test
    public void aNewerServerVersionOffersTheUpdate() {
        App.register("13900000103", "secret3");
        // The version is raised after registering and before login, so the check that runs after
        // login sees 2. tearDown puts it back to 1.
        StubServer.setVersion(2);
        MainActivity main = App.login("13900000103", "secret3");
        // The dialog appears only after the version reply arrives, so the test waits until one
        // exists before reading its message.
        App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(R.string.app_update_txt),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theInstalledVersionOffersNoUpdate() {
        App.register("13900000104", "secret4");
        MainActivity main = App.login("13900000104", "secret4");
        // Waiting for tab 2's dot gives login's server round trips time to finish. Without it, the
        // null check could pass only because the version reply had not yet arrived.
        App.waitFor(() -> dot(main, 2));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Returns the first recorded broadcast with the Main action, or null if the app sent none.
     */
    private static Intent redDotBroadcast() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.vellanex.Ucare.Main".equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Only custom is set. Its JSON holds a Result object with a counter such as reportinfo,
     * tipsinfo or goodfriendinfo, plus the content text.
     */
    private static UMessage message(String custom) {
        UMessage message = new UMessage();
        message.custom = custom;
        return message;
    }

    @Test
    public void aPushMessageInTheBackgroundBecomesANotification() {
        Context app = RuntimeEnvironment.getApplication();
        PushAgent.getInstance(app).deliver(message("{\"Result\":{\"reportinfo\":1,\"content\":\"报告已出\"}}"));
        // No running task is set in the ActivityManager shadow, so for this test the app is not in
        // the foreground and the message has to become a notification.
        App.waitFor(() -> !shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The title is a fixed string, while the text is taken from the message's content field.
        assertEquals("新消息提醒", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("报告已出", notification.extras.getString(Notification.EXTRA_TEXT));
        // Besides the notification, the counter is still broadcast to the main screen under its
        // own extra name.
        assertEquals(1, redDotBroadcast().getIntExtra("reportinfo", 0));
    }

    @Test
    public void aPushMessageInTheForegroundOnlyBroadcastsUnlessItIsAFriendRequest() {
        Context app = RuntimeEnvironment.getApplication();
        // Making MainActivity the top activity of the only running task puts the app in the
        // foreground for the push handler.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        PushAgent.getInstance(app).deliver(message("{\"Result\":{\"tipsinfo\":1,\"content\":\"新知识\"}}"));
        App.waitFor(() -> redDotBroadcast() != null);
        assertEquals(1, redDotBroadcast().getIntExtra("tipsinfo", 0));
        // A tips message in the foreground gives the broadcast only and posts no notification.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // A goodfriendinfo message is notified even in the foreground. The wait below is the only
        // check of this.
        PushAgent.getInstance(app).deliver(message("{\"Result\":{\"goodfriendinfo\":2,\"content\":\"好友请求\"}}"));
        App.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
