/*
 * Exercises my center and the screens it opens through the running app under Robolectric: the
 * member header, the record form and its surveys, the health archive sections, friends and their
 * requests, the settings rows, the change-password screen and screen recreation. Every test starts
 * from App.reset and logs members in through the login helpers, which clear the saved login and
 * drain leftover start requests. Screens are then followed by taking their start intents off the
 * shadow queue with started and building them with open. Because several screens answer
 * asynchronously, the helpers wait on list counts, toasts, finishing or handlers becoming idle,
 * rather than reading state straight after a click.
 */
package com.vellanex.Ucare.MyCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellanex.Ucare.Indicator.IndicatorActivity;
import com.vellanex.Ucare.MainActivity;
import com.vellanex.Ucare.PortalActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.host.App;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshListView;
import com.vellanex.Ucare.protocal.ProtocalScheduler;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs E1 to E10: my center, reached from the indicator screen's back button. */
@RunWith(RobolectricTestRunner.class)
public class MyCenterTest {

    @After
    public void tearDown() {
        // Lets pending work finish after each test so it does not spill into the next one's reset.
        App.settle();
    }

    @Before
    public void setUp() {
        App.reset();
    }

    /** Logs in and walks from the indicator tab's back button to my center. */
    private static MyCenterActivity center(String phone, String pwd) {
        // Login first, then the walk to my center. The member must already be registered; member
        // does both steps.
        return center(login(phone, pwd));
    }

    /** The login screen, the saved login forgotten: one found there logs in again half a second later. */
    private static PortalActivity portal() {
        // Clearing the saved login before showing the login screen stops a stored login from
        // signing in on its own half a second later.
        new PortalActivity.LoginStatics(RuntimeEnvironment.getApplication()).clear();
        return App.portal();
    }

    /** Logs in again, past the screens that an earlier login asked for. */
    private static MainActivity login(String phone, String pwd) {
        // Clearing the saved login before logging in lets a second member sign in while the first
        // member's login is still stored.
        new PortalActivity.LoginStatics(RuntimeEnvironment.getApplication()).clear();
        // The empty body is deliberate: each check of the condition pops one start request left by
        // an earlier login, until none remain.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // passed over
        }
        return App.login(phone, pwd);
    }

    private static MyCenterActivity center(MainActivity main) {
        Activity indicator = main.getLocalActivityManager().getCurrentActivity();
        // Fails early if the current tab is not the indicator screen, whose back button is the way
        // into my center.
        assertTrue(indicator instanceof IndicatorActivity);
        App.click(indicator, R.id.back_button);
        MyCenterActivity center = open(indicator, MyCenterActivity.class);
        // textView2 is the row that myCenterShowsNameLevelAndPoints reads the member's name from.
        // Its presence is taken as the screen having been laid out.
        App.waitFor(() -> center.findViewById(R.id.textView2) != null);
        return center;
    }

    private static MyCenterActivity member(String phone, String pwd) {
        App.register(phone, pwd);
        return center(phone, pwd);
    }

    /** The app's request to start that activity, passing over others it started. */
    private static Intent started(Activity from, Class<? extends Activity> cls) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
            // Fails with the wanted class name once the queue runs dry. Requests for other screens
            // are consumed and lost, so a later lookup cannot find them.
            assertNotNull("not started: " + cls.getSimpleName(), intent);
        } while (!cls.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        // setup runs the activity through create, start and resume, so its views and first loads
        // are in place.
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    private static <T extends Activity> T row(Activity from, int id, Class<T> cls) {
        App.click(from, id);
        return open(from, cls);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitToast(String text) {
        App.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The check box or radio button with that text under root. */
    private static CompoundButton choice(View root, String text) {
        // Depth-first search, returning the first match in child order, or null when none has that
        // exact text. The text must match in full.
        if (root instanceof CompoundButton && text.equals(((CompoundButton) root).getText().toString())) {
            return (CompoundButton) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                CompoundButton b = choice(((ViewGroup) root).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static ListView list(Activity a, int listId) {
        View v = a.findViewById(listId);
        // The same list id can be a pull-to-refresh wrapper on one screen and a plain ListView on
        // another. This hides that difference.
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    private static Adapter loaded(Activity a, int listId, int count) {
        ListView list = list(a, listId);
        // Waits for an exact count, so it also serves to wait for a list to empty, as after a
        // request is refused.
        App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list.getAdapter();
    }

    /** A row of a list whose adapter sets its own click listeners. */
    private static View item(Activity a, int listId, int count, int position) {
        // A null convertView makes the adapter build a fresh row. Listeners it sets are on that
        // row, so clicks on its children reach the app.
        return loaded(a, listId, count).getView(position, null, list(a, listId));
    }

    /** Confirms the app's own dialog (MyDialog, MyRemarksDialog), typing the input if it asks for one. */
    private static void okDialog(String input) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A null input means the dialog is only confirmed. An empty string is typed, so the
        // empty-input check can be tested.
        if (input != null) ((TextView) d.findViewById(R.id.id_edit_text)).setText(input);
        d.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void myCenterShowsNameLevelAndPoints() {
        MyCenterActivity center = member("13600000001", "pass0001");
        assertEquals("13600000001", text(center, R.id.textView2));
        assertEquals("普通会员", text(center, R.id.member));
        // A new member shows the phone as name, 普通会员 as level and 0 points.
        assertEquals("0", text(center, R.id.integer));
    }

    @Test
    public void aRecordIsSavedAndReadBackWithThePickedBirthDate() {
        MyCenterActivity center = member("13600000002", "pass0002");
        MyRecordActivity record = row(center, R.id.mycenter_record_TV, MyRecordActivity.class);
        TextView birth = (TextView) record.findViewById(R.id.birth);
        // The birth field fills itself once the record has loaded. Clicking submit before then
        // could race the load.
        App.waitFor(() -> birth.length() > 0);
        App.click(record, R.id.submit);
        // Submitting with no name is refused with 请填写名字, before any other field is looked at.
        assertEquals("请填写名字", ShadowToast.getTextOfLatestToast());

        App.type(record, R.id.name, "李四");
        App.type(record, R.id.work, "教师");
        App.click(record, R.id.sex_female);
        birth.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so 2 is March: the field reads 1985-03-14.
        picker.updateDate(1985, 2, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> "1985-03-14".equals(birth.getText().toString()));
        App.click(record, R.id.submit);
        // The saved record is then read back on a freshly opened record screen.
        waitToast("更新成功");

        MyRecordActivity again = row(center, R.id.mycenter_record_TV, MyRecordActivity.class);
        App.waitFor(() -> "李四".equals(text(again, R.id.name)));
        assertEquals("1985-03-14", text(again, R.id.birth));
        assertEquals("教师", text(again, R.id.work));
        assertTrue(((CompoundButton) again.findViewById(R.id.sex_female)).isChecked());
    }

    /** Opens the survey group at that position and returns the questionnaire's view. */
    private static View survey(MyCenterActivity center, int group) {
        MyRecordActivity record = row(center, R.id.mycenter_record_TV, MyRecordActivity.class);
        App.waitFor(() -> ((TextView) record.findViewById(R.id.birth)).length() > 0);
        // The record screen lists exactly two survey groups, with 生活习惯 first.
        ListAdapter groups = (ListAdapter) loaded(record, R.id.listview, 2);
        assertEquals("生活习惯", groups.getItem(0));
        ((ListView) record.findViewById(R.id.listview)).performItemClick(null, group, group);
        App.waitFor(() -> record.getWindow().getDecorView().findViewWithTag("send") != null);
        // The questionnaire's root is taken as the parent of the view tagged send.
        return (View) record.getWindow().getDecorView().findViewWithTag("send").getParent();
    }

    @Test
    public void surveyAnswersAreStoredAndShownAgain() {
        MyCenterActivity center = member("13600000003", "pass0003");
        View habits = survey(center, 0);
        choice(habits, "偶尔").performClick();
        habits.findViewWithTag("send").performClick();
        waitToast("更新成功");
        View diet = survey(center, 1);
        choice(diet, "清淡").performClick();
        choice(diet, "偏甜").performClick();
        diet.findViewWithTag("send").performClick();
        // Two toasts mean both sends were answered: the diet send's success is counted rather than
        // waited on by text, since it repeats the first toast's text.
        App.waitFor(() -> ShadowToast.shownToastCount() == 2);

        habits = survey(center, 0);
        assertTrue(choice(habits, "偶尔").isChecked());
        // Besides the chosen answers being kept, unchosen answers stay unchecked, which rules out
        // every box simply being restored as checked.
        assertFalse(choice(habits, "从不").isChecked());
        diet = survey(center, 1);
        assertTrue(choice(diet, "清淡").isChecked() && choice(diet, "偏甜").isChecked());
        assertFalse(choice(diet, "偏咸").isChecked());
    }

    private static HealthArchivestwo section(MyCenterActivity center, int position) {
        HealthArchives archives = row(center, R.id.mycenter_device_TV, HealthArchives.class);
        // The archive list has exactly three sections. The row is built unrecycled so that its
        // click reaches the adapter's listener.
        item(archives, R.id.list_view, 3, position).performClick();
        return open(archives, HealthArchivestwo.class);
    }

    private static void send(HealthArchivestwo section) {
        section.findViewById(333).performClick();
        // The section screen finishing is taken as its answers having been sent.
        App.waitFor(section::isFinishing);
    }

    @Test
    public void anArchiveAnswerUntickedIsGoneAndOtherSectionsKeepTheirs() {
        MyCenterActivity center = member("13600000004", "pass0004");
        HealthArchivestwo diseases = section(center, 0);
        diseases.findViewById(333).performClick();
        // Sending with nothing ticked is refused with 选项不能为空, and the screen stays open.
        assertEquals("选项不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(diseases.isFinishing());
        choice(diseases.findViewById(R.id.content), "高血压").performClick();
        choice(diseases.findViewById(R.id.content), "糖尿病").performClick();
        send(diseases);
        HealthArchivestwo family = section(center, 1);
        choice(family.findViewById(R.id.content), "有").performClick();
        send(family);

        diseases = section(center, 0);
        assertTrue(choice(diseases.findViewById(R.id.content), "高血压").isChecked());
        CompoundButton diabetes = choice(diseases.findViewById(R.id.content), "糖尿病");
        assertTrue(diabetes.isChecked());
        // Unticks one of two saved answers. The reload below must drop it and keep the other,
        // while section 1's answer is untouched.
        diabetes.performClick();
        send(diseases);

        diseases = section(center, 0);
        assertTrue(choice(diseases.findViewById(R.id.content), "高血压").isChecked());
        assertFalse(choice(diseases.findViewById(R.id.content), "糖尿病").isChecked());
        assertTrue(choice(section(center, 1).findViewById(R.id.content), "有").isChecked());
    }

    private static MySharedFriendActivity_new friends(String phone, String pwd) {
        MySharedFriendActivity_new friends = row(center(phone, pwd), R.id.mycenter_shared_friend_TV,
                MySharedFriendActivity_new.class);
        // The friends screen is ready once its handler has no transaction running.
        App.waitFor(() -> !friends.mhandler.isTransacting());
        return friends;
    }

    /** The friend requests screen, once it has loaded them. */
    private static MySharedFriendActivity_new_msg requests(MySharedFriendActivity_new friends) {
        MySharedFriendActivity_new_msg msg = row(friends, R.id.btn_right, MySharedFriendActivity_new_msg.class);
        // Likewise, the requests screen is ready once its handler is idle.
        App.waitFor(() -> !msg.handler.isTransacting());
        return msg;
    }

    private static void request(MySharedFriendActivity_new from, String login) {
        App.click(from, R.id.add_friend);
        okDialog(login);
        // The toast 好友请求已发送 confirms the request went out.
        waitToast("好友请求已发送");
    }

    private static void tick(MySharedFriendActivity_new friends, View friend, int box) {
        ((CompoundButton) friend.findViewById(box)).performClick();
        SharedFriendActivityAdapter adapter = (SharedFriendActivityAdapter) list(friends, R.id.listview).getAdapter();
        // Each tick starts its own transaction on the adapter's handler. The next tick or read
        // waits for it to finish.
        App.waitFor(() -> !adapter.handler.isTransacting());
    }

    @Test
    public void twoMembersBecomeFriendsShareTheirReportsAndPartAgain() {
        App.register("13600000005", "pass0005");
        App.register("13600000006", "pass0006");
        MySharedFriendActivity_new mine = friends("13600000005", "pass0005");
        App.click(mine, R.id.add_friend);
        // An empty friend login is refused with 请输入内容 before any request is made.
        okDialog("");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        request(mine, "13600000006");
        // The scheduler's static goodfriendinfo reads 0 after the request, and 1 once the asked
        // member has logged in. The red dot on their center follows from that.
        App.waitFor(() -> ProtocalScheduler.goodfriendinfo == 0);

        MainActivity main = login("13600000006", "pass0006");
        App.waitFor(() -> ProtocalScheduler.goodfriendinfo == 1);
        MyCenterActivity theirCenter = center(main);
        assertEquals(View.VISIBLE, theirCenter.findViewById(R.id.red_dian).getVisibility());
        MySharedFriendActivity_new theirs = row(theirCenter, R.id.mycenter_shared_friend_TV, MySharedFriendActivity_new.class);
        MySharedFriendActivity_new_msg msg = requests(theirs);
        View asking = item(msg, R.id.listview, 1, 0);
        assertEquals("13600000005", ((TextView) asking.findViewById(R.id.tv_name)).getText().toString());
        asking.findViewById(R.id.bt_add).performClick();
        okDialog("老同学");
        // Accepting with the remark 老同学 empties the request list. The friend then appears under
        // that remark after refreshAdapter.
        loaded(msg, R.id.listview, 0);

        theirs.refreshAdapter();
        View friend = item(theirs, R.id.listview, 1, 0);
        assertEquals("老同学", ((TextView) friend.findViewById(R.id.name)).getText().toString());
        // Before the boxes are ticked, the share-report entry is hidden. Ticking both boxes grants
        // the asking member both kinds of share.
        assertEquals(View.GONE, friend.findViewById(R.id.friend_share_report).getVisibility());
        tick(theirs, friend, R.id.cb_sharefriend_zhibiao);
        tick(theirs, friend, R.id.cb_sharefriend_report);

        mine = friends("13600000005", "pass0005");
        View me = item(mine, R.id.listview, 1, 0);
        assertEquals("13600000006", ((TextView) me.findViewById(R.id.name)).getText().toString());
        // On the asking member's side the other member shows by phone, with their own share box
        // unticked, yet the shared entries still open.
        assertFalse(((CompoundButton) me.findViewById(R.id.cb_sharefriend_zhibiao)).isChecked());
        me.findViewById(R.id.friend_share_zhibiao).performClick();
        started(mine, IndicatorActivity.class);
        assertNotNull(IndicatorActivity.mHealthShared);
        // Cleared so that the static set by opening the shared indicator does not carry into later
        // tests.
        IndicatorActivity.mHealthShared = null;
        me.findViewById(R.id.friend_share_report).performClick();
        FriendReportActivity reports = open(mine, FriendReportActivity.class);
        App.advance(500);
        // The friend report list has two reports, the newest first with the title 季度随访报告.
        View latest = item(reports, R.id.listview, 2, 0);
        assertEquals("季度随访报告", ((TextView) latest.findViewById(R.id.tv_title)).getText().toString());

        me.findViewById(R.id.delete).performClick();
        loaded(mine, R.id.listview, 0);
        // Deleting on one side removes the friendship on both sides.
        assertEquals(0, list(friends("13600000006", "pass0006"), R.id.listview).getAdapter().getCount());
    }

    @Test
    public void aRefusedRequestMakesNoFriends() {
        App.register("13600000007", "pass0007");
        App.register("13600000008", "pass0008");
        request(friends("13600000007", "pass0007"), "13600000008");
        MySharedFriendActivity_new_msg msg = requests(friends("13600000008", "pass0008"));
        item(msg, R.id.listview, 1, 0).findViewById(R.id.bt_remove).performClick();
        // Refusing only needs confirmation, so nothing is typed.
        okDialog(null);
        loaded(msg, R.id.listview, 0);
        assertEquals(0, list(friends("13600000007", "pass0007"), R.id.listview).getAdapter().getCount());
        // After a refusal neither side has a friend, and the refused request does not come back.
        assertEquals(0, list(requests(friends("13600000008", "pass0008")), R.id.listview).getAdapter().getCount());
    }

    private static my_Morepages_PreferenceActivity settings(String phone, String pwd) {
        my_Morepages_PreferenceActivity settings = row(member(phone, pwd), R.id.mycenter_statement_TV,
                my_Morepages_PreferenceActivity.class);
        // The preference list is ready once it has an adapter.
        App.waitFor(() -> settings.getListView().getAdapter() != null);
        return settings;
    }

    /** Taps the settings row with that title. */
    private static Preference pref(PreferenceActivity settings, String title) {
        ListView list = settings.getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Object p = rows.getItem(i);
            // Titles are matched by prefix, because some carry text after the label (the version
            // row holds its number).
            if (p instanceof Preference && String.valueOf(((Preference) p).getTitle()).startsWith(title)) {
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
                return (Preference) p;
            }
        }
        // A missing row fails the test instead of returning null.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void aReminderAlarmPostsItsNotificationAndSwitchingOffCancelsIt() {
        my_Morepages_PreferenceActivity settings = settings("13600000009", "pass0009");
        assertEquals("版本号 　: v1.0", String.valueOf(pref(settings, "版本号").getTitle()));
        pref(settings, "早上提醒");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the morning reminder to 7:30 and confirms it.
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        long wait = alarm.triggerAtTime - SystemClock.elapsedRealtime();
        // The reminder repeats daily on the elapsed clock, and its first trigger falls within the
        // next day from now.
        assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY);

        alarms.fireAlarm(alarm);
        NotificationManager notes = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        App.waitFor(() -> shadowOf(notes).getNotification(AlarmReceiver1.ID) != null);
        Notification note = shadowOf(notes).getNotification(AlarmReceiver1.ID);
        assertEquals("健康闹钟", note.extras.getString(Notification.EXTRA_TITLE));
        // The notification is identified by AlarmReceiver1.ID. Its content intent carries morning
        // under the key morning.
        assertEquals("morning", shadowOf(note.contentIntent).getSavedIntent().getStringExtra("morning"));

        pref(settings, "提醒开关");
        // The first tap on the switch leaves the alarm scheduled and the second cancels it. The
        // expected state alternates with each tap.
        assertFalse(alarms.getScheduledAlarms().isEmpty());
        pref(settings, "提醒开关");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void loggingOutForgetsTheLoginAndReturnsToTheLoginScreen() {
        my_Morepages_PreferenceActivity settings = settings("13600000010", "pass0010");
        assertNotNull(new PortalActivity.LoginStatics(settings).load());
        SecurityManager before = System.getSecurityManager();
        // System.exit becomes a SecurityException carrying its status. checkPermission is emptied
        // so that every other check, including restoring the old manager, still passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            pref(settings, "退出登录");
            // Reached only if logging out returned without exiting.
            throw new AssertionError("the app did not end its process");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The saved login is gone, and the login screen was started with FLAG_ACTIVITY_CLEAR_TOP.
        assertNull(new PortalActivity.LoginStatics(settings).load());
        assertTrue((started(settings, PortalActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aChangedPasswordLogsInWhereTheOldOneNoLongerDoes() {
        my_Morepages_PreferenceActivity settings = settings("13600000011", "pass0011");
        pref(settings, "修改密码");
        ChangePwdActivity change = open(settings, ChangePwdActivity.class);
        assertEquals("13600000011", text(change, R.id.userlogin_username));
        App.type(change, R.id.current_pwd, "wrong011");
        App.type(change, R.id.new_pwd, "next0011");
        App.type(change, R.id.new_pwd_check, "next0011");
        App.click(change, R.id.submit_button);
        // A wrong current password is rejected with its own dialog message before the new
        // passwords are compared.
        assertEquals(change.getString(R.string.changepwd_dialog_current_pwd_err), dialogMessage());
        App.type(change, R.id.current_pwd, "pass0011");
        App.type(change, R.id.new_pwd_check, "next0012");
        App.click(change, R.id.submit_button);
        // With the current password right, a confirmation that differs from the new password gets
        // the new-password error.
        assertEquals(change.getString(R.string.changepwd_dialog_new_pwd_err), dialogMessage());

        App.type(change, R.id.new_pwd_check, "next0011");
        App.click(change, R.id.submit_button);
        String ok = change.getString(R.string.changepwd_dialog_change_pwd_ok);
        App.waitFor(() -> ok.equals(dialogMessage()));
        // The negative button dismisses the success dialog, and the change screen then finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.waitFor(change::isFinishing);

        PortalActivity portal = portal();
        App.type(portal, R.id.username, "13600000011");
        App.type(portal, R.id.pwd, "pass0011");
        App.click(portal, R.id.rl_log);
        // The old password now fails with 账号或密码错误, while login with the new one goes through.
        App.waitFor(() -> "账号或密码错误".equals(dialogMessage()));
        login("13600000011", "next0011");
    }

    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    @Test
    public void theAboutPageOpensFromSettingsAndCloses() {
        my_Morepages_PreferenceActivity settings = settings("13600000012", "pass0012");
        pref(settings, "关于我们");
        AboutUsServiceActivity about = open(settings, AboutUsServiceActivity.class);
        assertEquals(about.getString(R.string.about_us_service), text(about, R.id.center_text));
        App.click(about, R.id.back_button);
        assertTrue(about.isFinishing());
    }

    @Test
    public void theDialogsInEditModeGiveWhatIsTyped() {
        App.register("13600000020", "pass0020");
        MySharedFriendActivity_new friends = friends("13600000020", "pass0020");
        App.click(friends, R.id.add_friend);
        com.vellanex.Ucare.Util.MyDialog add = (com.vellanex.Ucare.Util.MyDialog) ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.id_edit_text)).setText("13600000021");
        // In edit mode each dialog's getContent returns what was typed into id_edit_text.
        assertEquals("13600000021", add.getContent());

        com.vellanex.Ucare.Util.MyRemarksDialog remarks =
                new com.vellanex.Ucare.Util.MyRemarksDialog(friends, R.style.MyDialog, true, "", null);
        remarks.show();
        ((TextView) remarks.findViewById(R.id.id_edit_text)).setText("老同学");
        assertEquals("老同学", remarks.getContent());
    }

    @Test
    public void aPasswordChangeAnsweredAfterBackKeepsTheNewPasswordAndShowsNoDialog() {
        my_Morepages_PreferenceActivity settings = settings("13600000013", "pass0013");
        pref(settings, "修改密码");
        ChangePwdActivity change = open(settings, ChangePwdActivity.class);
        App.type(change, R.id.current_pwd, "pass0013");
        App.type(change, R.id.new_pwd, "next0013");
        App.type(change, R.id.new_pwd_check, "next0013");
        App.click(change, R.id.submit_button);
        // Leaves the screen before the change is answered. The answer must not show a dialog on
        // the closed screen, yet the new password is still stored.
        App.click(change, R.id.back_button);
        App.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("next0013", TokenMaintainer.getPassword());
    }

    /** Binds the first row again as a recycled one still showing another person's photo. */
    private static void rebindShowsDefaultHead(Activity a, int count) {
        ListView list = list(a, R.id.listview);
        View row = item(a, R.id.listview, count, 0);
        ImageView head = (ImageView) row.findViewById(R.id.iv_head);
        // A red drawable stands for another person's photo left on the recycled row.
        head.setImageDrawable(new ColorDrawable(Color.RED));
        list.getAdapter().getView(0, row, list);
        // Rebinding position 0 with that row as convertView must put back the default_icon
        // resource, since the person has no photo.
        assertEquals(R.drawable.default_icon, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recycledRowsOfPeopleWithoutPhotoShowTheDefaultHead() {
        App.register("13600000014", "pass0014");
        App.register("13600000015", "pass0015");
        request(friends("13600000014", "pass0014"), "13600000015");
        MySharedFriendActivity_new theirs = friends("13600000015", "pass0015");
        MySharedFriendActivity_new_msg msg = requests(theirs);
        // Checked on the request list first, then on the friend list once the request is accepted.
        rebindShowsDefaultHead(msg, 1);
        item(msg, R.id.listview, 1, 0).findViewById(R.id.bt_add).performClick();
        okDialog("老同学");
        loaded(msg, R.id.listview, 0);
        theirs.refreshAdapter();
        rebindShowsDefaultHead(theirs, 1);
    }

    /** How many fragments the screen shows in its container, and how many it holds. */
    private static String shown(Activity a) {
        ViewGroup box = (ViewGroup) a.findViewById(R.id.container);
        int shown = 0;
        for (int i = 0; i < box.getChildCount(); i++) {
            shown += box.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        // For example, "1 of 2" means the container holds two fragment views and one of them is
        // visible.
        return shown + " of " + box.getChildCount();
    }

    @Test
    public void recreatedScreensStillShowOneFragmentAtATime() {
        MyCenterActivity first = member("13600000016", "pass0016");
        App.click(first, R.id.mycenter_record_TV);
        ActivityController<MyRecordActivity> record = Robolectric.buildActivity(MyRecordActivity.class,
                started(first, MyRecordActivity.class)).setup();
        loaded(record.get(), R.id.listview, 2);
        // Recreation rebuilds the record screen. Once the list reloads, opening a survey must
        // still leave only that one of the two fragments visible.
        record.recreate();
        loaded(record.get(), R.id.listview, 2);
        list(record.get(), R.id.listview).performItemClick(null, 0, 0);
        App.waitFor(() -> record.get().getWindow().getDecorView().findViewWithTag("send") != null);
        assertEquals("1 of 2", shown(record.get()));

        // my center is built without a start intent and recreated at once. Switching to the
        // account fragment and back to the center view must still show one of two.
        ActivityController<MyCenterActivity> center = Robolectric.buildActivity(MyCenterActivity.class).setup().recreate();
        center.get().launchmMyAccountFrament();
        center.get().launchCenterView();
        App.settle();
        assertEquals("1 of 2", shown(center.get()));
    }
}
