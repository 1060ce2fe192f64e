/*
 * Drives tab 3 end to end against StubServer and PaymentStandIn: the consultation list, ratings,
 * the organisation picker, the new-consultation form with its picture upload, and both chat
 * screens with their polling. The helpers build on each other: member leads to picker, picker to
 * form, and form to consult. consult leaves a created theme and its open chat. Each step knows a
 * request was answered by waiting until a ProtocalScheduler.Handler stops transacting.
 * StubServer.reply queues an answer on a theme, which the chats show only after a poll; the tests
 * advance 10000 ms to reach one.
 */
package com.vellanex.Ucare.Service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.vellanex.Ucare.Hint.FirstLoginActivity;
import com.vellanex.Ucare.MainActivity;
import com.vellanex.Ucare.MyCenter.SelectPaymentMethodsActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.Util.MyDBUtils;
import com.vellanex.Ucare.host.App;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshListView;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.consultation.theme.listsingle;
import com.vellanex.Ucare.protocal.api.core.member.SubmitBuyServiceInfoActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import billing.PaymentStandIn;
import stub.server.StubServer;

/** Jobs D1 to D6: the consultations on tab 3, their rating, the organisations, a new one, the chats. */
@RunWith(RobolectricTestRunner.class)
public class ConsultationTest {

    @Before
    public void setUp() {
        App.reset();
    }

    @After
    public void tearDown() {
        App.settle();
        PaymentStandIn.setAnswerPaid(false);
    }

    /** A new member, logged in, on tab 3; paid: has bought and paid organisation 1's service. */
    private static ServiceActivity member(String phone, boolean paid) {
        App.register(phone, "pw1234");
        MainActivity main = App.login(phone, "pw1234");
        // A new member's first login starts FirstLoginActivity. getNextStartedActivity also takes
        // that intent off the application's queue, so it does not interfere with later reads.
        assertEquals(FirstLoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        if (paid) {
            pay();
        }
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
        // Tab 3's content is a child activity of the LocalActivityManager, so the current activity
        // after the switch is the ServiceActivity.
        return (ServiceActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    /** Buys goods 1 (online consultation, one month) and pays it on the payment screen. */
    private static void pay() {
        // Builds a purchase of product 11 within goods 1 from organisation 1 for one cycle, sent
        // for the member's archive id.
        SubmitBuyServiceInfoActivity.Request buy = new SubmitBuyServiceInfoActivity.Request();
        WsObject.WsBuyServiceone item = new WsObject.WsBuyServiceone();
        item.productid = 11;
        buy.Buyservice.buylist = Collections.singletonList(item);
        buy.Buyservice.goodsid = 1;
        buy.Buyservice.orgid = 1;
        buy.Buyservice.cycle = 1;
        // The order id arrives in the handler's callback, so it is carried out through an
        // AtomicReference and waited for.
        AtomicReference<String> order = new AtomicReference<>();
        SubmitBuyServiceInfoActivity.send(TokenMaintainer.getArchiveId(), buy,
                new ProtocalScheduler.Handler<SubmitBuyServiceInfoActivity.Response>() {
                    @Override
                    protected void onSuccess(SubmitBuyServiceInfoActivity.Response response) {
                        order.set(response.Result.orderid);
                    }
                });
        App.waitFor(() -> order.get() != null);
        // Set before the click, so the payment screen is given a paid answer for the order with
        // amount "30" and finishes. The wait on isFinishing confirms it.
        PaymentStandIn.setAnswerPaid(true);
        SelectPaymentMethodsActivity payment = Robolectric.buildActivity(SelectPaymentMethodsActivity.class,
                new Intent().putExtra("orderid", order.get()).putExtra("rmb", "30")).setup().get();
        App.click(payment, R.id.zhifubao);
        App.waitFor(payment::isFinishing);
    }

    private static void settle(ProtocalScheduler.Handler<?> handler) {
        // Returns once the handler's request has been answered, when isTransacting turns false.
        App.waitFor(() -> !handler.isTransacting());
    }

    /** Pulls the list down and waits for its answer. */
    private static ListView pull(Activity screen, ProtocalScheduler.Handler<?> handler) {
        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.listview);
        // Starts a refresh as a user pull would, then waits for the given handler's request to
        // finish. It returns the inner ListView, whose adapter holds the new data.
        pull.doPullRefreshing(true, 0);
        App.advance(0);
        settle(handler);
        return pull.getRefreshableView();
    }

    private static View row(ListView list, int position) {
        // Passing no convertView builds a fresh row, so each call shows the adapter's current data
        // rather than a recycled view.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** "new consultation" on tab 3: the organisation picker, its list loaded. */
    private static StartConsultingActivity picker(ServiceActivity service) {
        App.click(service, R.id.btn_new_consult);
        // The picker loads its organisations after it starts. Waiting on its mHandler makes the
        // list complete before anyone reads it.
        StartConsultingActivity picker = App.next(service, StartConsultingActivity.class);
        App.advance(500);
        settle(picker.mHandler);
        return picker;
    }

    /** Picks the first organisation: the new consultation's form. */
    private static MyConsultActivity form(ServiceActivity service) {
        StartConsultingActivity picker = picker(service);
        ListView orgs = ((PullToRefreshListView) picker.findViewById(R.id.listview)).getRefreshableView();
        // Clicking the first organisation finishes the picker and opens the form for it.
        orgs.performItemClick(row(orgs, 0), 0, 0);
        assertTrue(picker.isFinishing());
        return App.next(picker, MyConsultActivity.class);
    }

    /** Opens a consultation on the topic from tab 3: its chat. */
    private static MyConsultOnlineActivity consult(ServiceActivity service, String topic) {
        MyConsultActivity form = form(service);
        App.type(form, R.id.consult_edit, topic);
        App.click(form, R.id.btn_ok);
        MyConsultOnlineActivity chat = App.awaitNext(form, MyConsultOnlineActivity.class);
        // mListHandler is private, so it is read by reflection. Waiting on it means the chat's
        // first list load has finished before the test sends or polls.
        settle(ReflectionHelpers.getField(chat, "mListHandler"));
        return chat;
    }

    private static int themeId(Activity chat) {
        // The theme id the chat was opened with, defaulting to 0. StubServer.reply uses it to
        // target this consultation.
        return chat.getIntent().getIntExtra("themeId", 0);
    }

    @Test
    public void theListShowsEachConsultationWithItsDateAndAnUnreadDotUntilItIsRead() {
        // a new install: no list kept by another test's app
        ReflectionHelpers.setStaticField(MyDBUtils.class, "dbutils", null);
        ServiceActivity service = member("13500000001", true);
        // Waits for the first list load, which for a new member holds nothing, so the no-data view
        // shows.
        settle(service.mHandler);
        assertEquals(View.VISIBLE, service.findViewById(R.id.ly_if_notdata).getVisibility());
        MyConsultOnlineActivity chat = consult(service, "血压偏高怎么办");
        // The reply is queued before the pull, so the new row comes back unread with its red dot
        // visible.
        StubServer.reply(themeId(chat), "请每天早晚各测一次");

        View row = row(pull(service, service.mHandler), 0);
        assertEquals("血压偏高怎么办", text(row, R.id.tv_title));
        // The date column shows today's date as yyyy-MM-dd for a consultation opened today.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row, R.id.date));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_red_dian).getVisibility());

        // Opening the row starts ServiceOnlineActivity. The second pull comes only after that chat
        // has loaded its messages, and by then the dot is gone.
        row.performClick();
        ServiceOnlineActivity thread = App.next(service, ServiceOnlineActivity.class);
        App.waitFor(() -> thread.dataList != null);
        row = row(pull(service, service.mHandler), 0);
        assertEquals(View.GONE, row.findViewById(R.id.iv_red_dian).getVisibility());

        // Offline, a new start shows the list kept from the last answer.
        shadowOf((ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, a fresh ServiceActivity shows the network-lost toast and fills
        // its list from the locally kept copy. The copy is the last answer, which holds the topic.
        // The static MyDBUtils instance was cleared at the start so that the copy comes from this
        // test alone.
        ServiceActivity offline = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        assertEquals("网络连接中断", ShadowToast.getTextOfLatestToast());
        ListView kept = ((PullToRefreshListView) offline.findViewById(R.id.listview)).getRefreshableView();
        assertEquals("血压偏高怎么办", text(row(kept, 0), R.id.tv_title));
    }

    @Test
    public void aRatingIsStoredAndTheRatedRowIsReadOnly() {
        ServiceActivity service = member("13500000002", true);
        consult(service, "运动后膝盖疼");
        ListView list = pull(service, service.mHandler);
        RatingBar stars = (RatingBar) row(list, 0).findViewById(R.id.score);
        // An unrated row's bar still accepts input.
        assertFalse(stars.isIndicator());

        // Calls the listener directly with fromUser true, as a touch on four stars would. The wait
        // is on the adapter's own handler, which carries the rating request.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4f, true);
        settle(((ConsultListAdapter) list.getAdapter()).mHandler);
        assertEquals("评分成功", ShadowToast.getTextOfLatestToast());

        stars = (RatingBar) row(pull(service, service.mHandler), 0).findViewById(R.id.score);
        // After a new pull, the rated row shows the stored 4 stars as an indicator, so it can no
        // longer be changed.
        assertTrue(stars.isIndicator());
        assertEquals(4f, stars.getRating(), 0f);
    }

    @Test
    public void theOrganisationsOfferedAreThoseWhoseServiceWasPaidFor() {
        ServiceActivity service = member("13500000003", false);
        StartConsultingActivity picker = picker(service);
        ListView orgs = ((PullToRefreshListView) picker.findViewById(R.id.listview)).getRefreshableView();
        // An unpaid member is offered no organisation at all.
        assertEquals(0, orgs.getAdapter().getCount());

        pay();
        pull(picker, picker.mHandler);
        // After paying, pulling the picker's own list brings exactly one organisation, with a
        // rating above zero.
        assertEquals(1, orgs.getAdapter().getCount());
        View row = row(orgs, 0);
        assertEquals("康宁健康管理中心", text(row, R.id.tv_org_name));
        assertTrue(((RatingBar) row.findViewById(R.id.score)).getRating() > 0);

        orgs.performItemClick(row, 0, 0);
        // The chosen organisation's id, 1, reaches the form as the "orgid" extra.
        assertEquals(1, App.next(picker, MyConsultActivity.class).getIntent().getIntExtra("orgid", 0));
    }

    @Test
    public void aConsultationOpensWithTopicCallFlagAndPictureAndIsThenListed() throws Exception {
        ServiceActivity service = member("13500000004", true);
        MyConsultActivity form = form(service);
        App.click(form, R.id.btn_ok);
        // Submitting with no topic is refused with a toast before any request.
        assertEquals("请填写咨询主题", ShadowToast.getTextOfLatestToast());

        App.type(form, R.id.consult_edit, "饭后胸闷");
        ((CheckBox) form.findViewById(R.id.need_call)).setChecked(true);
        App.click(form, R.id.add_picture);
        App.click(form, R.id.btn_ok);
        // Once add_picture has started a pick, submitting before any upload has finished is
        // refused with a toast asking to wait.
        assertEquals("图片正在上传请稍等片刻", ShadowToast.getTextOfLatestToast());

        File picture = new File(form.getCacheDir(), "chest.png");
        // A real 8 by 8 PNG on disk is what the upload reads. The byte comparison below checks the
        // server holds exactly these bytes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        Uri uri = Uri.parse("content://gallery/images/7");
        // The form resolves the picked content URI to a file path through a query. This cursor
        // reports one row, and every column holds the file's path.
        shadowOf(form.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return picture.getPath();
            }

            @Override
            public void close() {
            }
        });
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The pick must be ACTION_GET_CONTENT. Answering it with RESULT_OK and the content URI
        // starts the upload, which the toast wait confirms.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        App.waitFor(() -> "文件上传成功".equals(ShadowToast.getTextOfLatestToast()));

        App.click(form, R.id.btn_ok);
        MyConsultOnlineActivity chat = App.awaitNext(form, MyConsultOnlineActivity.class);
        // A complete submit finishes the form and opens the chat, titled with the topic.
        assertTrue(form.isFinishing());
        assertEquals("饭后胸闷", text(chat.getWindow().getDecorView(), R.id.center_text));

        AtomicReference<WsObject.WsOnlineConsultationTheme> opened = new AtomicReference<>();
        // Reads the stored theme back through listsingle. Its id matches the chat's themeId,
        // needcall is 1 from the checked box, and its image URL serves the same bytes as the file.
        listsingle.send(1, 1, new listsingle.Request(), new ProtocalScheduler.Handler<listsingle.Response>() {
            @Override
            protected void onSuccess(listsingle.Response response) {
                opened.set(response.LIST.OnlineConsultationTheme);
            }
        });
        App.waitFor(() -> opened.get() != null);
        assertEquals(themeId(chat), (int) opened.get().id);
        assertEquals(1, (int) opened.get().needcall);
        try (InputStream in = new URL(opened.get().images).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
        // The new consultation also heads the list on tab 3.
        assertEquals("饭后胸闷", text(row(pull(service, service.mHandler), 0), R.id.tv_title));
    }

    @Test
    public void theNewConsultationsChatSendsAndPollsForTheAnswer() {
        MyConsultOnlineActivity chat = consult(member("13500000005", true), "睡眠不好");
        App.click(chat, R.id.btn_send);
        // An empty message is refused with the null_message toast and nothing is added.
        assertEquals(chat.getString(R.string.null_message), ShadowToast.getTextOfLatestToast());

        ListView list = (ListView) chat.findViewById(R.id.listview);
        App.type(chat, R.id.text_words, "晚上总醒");
        App.click(chat, R.id.btn_send);
        App.waitFor(() -> list.getAdapter().getCount() == 1);
        // The send answers later, so the wait is on the row count. The input is then cleared and
        // the message shows on the member's side.
        assertEquals("", text(chat.getWindow().getDecorView(), R.id.text_words));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.talk_me).getVisibility());

        // The poll asks from the first shown message's time on and shows the answer in place of
        // its list: the first message stays.
        StubServer.reply(themeId(chat), "建议规律作息");
        // One poll period after the reply is queued, the answer follows the member's message: two
        // rows, the doctor's second.
        App.advance(10000);
        App.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("晚上总醒", text(row(list, 0), R.id.talk_me_word));
        View answer = row(list, 1);
        assertEquals(View.VISIBLE, answer.findViewById(R.id.talk_doctor).getVisibility());
        assertEquals("建议规律作息", text(answer, R.id.talk_doctor_word));
    }

    @Test
    public void theChatFromTheListSendsAndReplacesItsListOnlyWhenAPollBringsMore() {
        ServiceActivity service = member("13500000006", true);
        consult(service, "体检报告看不懂");
        row(pull(service, service.mHandler), 0).performClick();
        ServiceOnlineActivity chat = App.next(service, ServiceOnlineActivity.class);
        // The private list handler is read by reflection, so the test can wait for each poll's
        // request.
        ProtocalScheduler.Handler<?> lists = ReflectionHelpers.getField(chat, "mListHandler");
        App.waitFor(() -> chat.dataList != null);

        App.type(chat, R.id.text_words, "哪一项偏高？");
        App.click(chat, R.id.btn_send);
        App.waitFor(() -> chat.dataList.size() == 1);
        ListView list = (ListView) chat.findViewById(R.id.listview);
        assertEquals("哪一项偏高？", text(row(list, 0), R.id.talk_me_word));

        // Keeps the shown list object. A poll with nothing new must leave this same instance,
        // while the poll that brings the reply replaces it with a new list of two.
        List<WsObject.WsOnlineConsultationDetail> shown = chat.dataList;
        App.advance(10000);
        settle(lists);
        assertSame(shown, chat.dataList);

        StubServer.reply(themeId(chat), "血脂略高");
        App.advance(10000);
        settle(lists);
        assertNotSame(shown, chat.dataList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("血脂略高", text(row(list, 1), R.id.talk_doctor_word));
    }

    @Test
    public void todaysMessagesShowTheirTimeAndOlderOnesTheirDateAndTime() {
        // Two messages are built by hand and fed straight to the adapter with no server. who 1 is
        // on 4 March 2020 at 09:05; who 2 is today at 00:07, a time that stays within today.
        Calendar old = Calendar.getInstance();
        old.set(2020, Calendar.MARCH, 4, 9, 5);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 7);
        List<WsObject.WsOnlineConsultationDetail> words = new ArrayList<>();
        for (Object[] w : new Object[][] { { 1, old }, { 2, today } }) {
            WsObject.WsOnlineConsultationDetail word = new WsObject.WsOnlineConsultationDetail();
            word.who = (Integer) w[0];
            word.content = "x";
            word.addtime = ((Calendar) w[1]).getTime();
            words.add(word);
        }
        ConsultOnlineAdapter adapter = new ConsultOnlineAdapter(RuntimeEnvironment.getApplication());
        adapter.addData(words);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setAdapter(adapter);
        // The older message shows date and time in the me_date column of who 1. Today's shows only
        // its time in the doctor column of who 2.
        assertEquals("2020-03-04 09:05", text(row(list, 0), R.id.me_date));
        assertEquals("00:07", text(row(list, 1), R.id.talk_doctor_date));
    }

    @Test
    public void anOrganisationWithoutLogoShowsThePlaceholderNotARecycledRowsLogo() {
        StartConsultingActivity picker = Robolectric.buildActivity(StartConsultingActivity.class).setup().get();
        // An organisation whose fields are all left empty has no logo.
        StarConsultingAdapter adapter = new StarConsultingAdapter(picker);
        adapter.addData(Collections.singletonList(new WsObject.WsSelectionMechanism()));
        View row = adapter.getView(0, null, null);
        ImageView logo = (ImageView) row.findViewById(R.id.iv_org_logo);
        // Puts a bitmap in the row's logo, then binds the same position again with that row as
        // convertView, as list recycling would. The logo must go back to default_icon rather than
        // keep the bitmap.
        logo.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        adapter.getView(0, row, null);
        assertEquals(R.drawable.default_icon, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    /** A cancelled pick, a picture without a file path and a failed upload all leave the form to submit. */
    @Test
    public void theFormSubmitsAfterAPickBringsNoUploadedPicture() {
        MyConsultActivity form = Robolectric.buildActivity(MyConsultActivity.class).setup().get();
        App.type(form, R.id.consult_edit, "头晕");
        ProtocalScheduler.Handler<?> adding = ReflectionHelpers.getField(form, "mHandler");
        // Three picks in turn: a cancelled one, a cursor whose path is null, and a path with no
        // file behind it. After each, the form must still start its add request on the private
        // mHandler.
        for (String path : new String[] { "cancel", null, "/no/such/picture.png" }) {
            // Concatenation turns the null case into a URI ending in "null", so each of the three
            // has its own URI and its own cursor.
            Uri uri = Uri.parse("content://gallery/images/" + path);
            shadowOf(form.getContentResolver()).setCursor(uri, new BaseCursor() {
                @Override
                public boolean moveToFirst() {
                    return true;
                }

                @Override
                public String getString(int column) {
                    return path;
                }

                @Override
                public void close() {
                }
            });
            App.click(form, R.id.add_picture);
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(),
                    "cancel".equals(path) ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent().setData(uri));
            settle(form.mUploadPicHandler);
            App.click(form, R.id.btn_ok);
            assertTrue(adding.isTransacting());
            // Waiting for the add request lets the next round start from an idle form.
            settle(adding);
        }
    }

    @Test
    public void theNewConsultationsChatPollsAfterAFailedFirstLoadAndAfterComingBack() {
        MyConsultOnlineActivity chat = consult(member("13500000007", true), "头痛");
        // Reaches TokenMaintainer's singleton and its mToken by reflection. Swapping in "stale"
        // makes the rebuilt chat's first load the failed one, and the real token is put back
        // before the next step.
        Object tokens = ReflectionHelpers.getStaticField(TokenMaintainer.class, "mTokenMaintainer");
        String token = ReflectionHelpers.getField(tokens, "mToken");
        ReflectionHelpers.setField(tokens, "mToken", "stale");
        ActivityController<MyConsultOnlineActivity> again =
                Robolectric.buildActivity(MyConsultOnlineActivity.class, chat.getIntent()).setup();
        settle(ReflectionHelpers.getField(again.get(), "mListHandler"));
        ReflectionHelpers.setField(tokens, "mToken", token);
        // After a pause and resume with the real token, one poll period must bring the queued
        // answer. Polling survives both the failed first load and the return.
        again.pause().resume();
        StubServer.reply(themeId(chat), "多喝水");
        App.advance(10000);
        ListView list = (ListView) again.get().findViewById(R.id.listview);
        App.waitFor(() -> list.getAdapter().getCount() == 1);

        // A poll that fails once the screen is in the background queues no other.
        ReflectionHelpers.setField(tokens, "mToken", "stale");
        // The stale token makes the next poll fail while the screen pauses. Once everything has
        // run, no message with what 1 is left on mHandler.
        App.advance(10000);
        again.pause();
        App.settle();
        assertFalse(((Handler) ReflectionHelpers.getField(again.get(), "mHandler")).hasMessages(1));
        ReflectionHelpers.setField(tokens, "mToken", token);
    }

    @Test
    public void theChatFromTheListOpenedOfflinePollsOnceOnlineAndStopsWhenLeft() {
        ServiceActivity service = member("13500000008", true);
        consult(service, "咳嗽");
        row(pull(service, service.mHandler), 0).performClick();
        // Takes the intent the row click started, without running it, so the thread can be built
        // while offline.
        Intent open = shadowOf(service).getNextStartedActivity();
        ConnectivityManager network = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The thread is set up with no network, and the network is restored before the poll. The
        // poll alone must fill dataList.
        shadowOf(network).setActiveNetworkInfo(null);
        ActivityController<ServiceOnlineActivity> thread = Robolectric.buildActivity(ServiceOnlineActivity.class, open).setup();
        shadowOf(network).setActiveNetworkInfo(online);
        App.advance(10000);
        App.waitFor(() -> thread.get().dataList != null);

        // Leaving through the back button and taking the thread through pause, stop and destroy
        // must leave no message with what 1 on its mHandler.
        App.click(thread.get(), R.id.back_button);
        thread.pause().stop().destroy();
        App.settle();
        assertFalse(((Handler) ReflectionHelpers.getField(thread.get(), "mHandler")).hasMessages(1));
    }
}
