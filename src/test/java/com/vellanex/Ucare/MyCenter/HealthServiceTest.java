package com.vellanex.Ucare.MyCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.vellanex.Ucare.MainActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.Util.HealthDateUtils;
import com.vellanex.Ucare.host.App;
import com.vellanex.Ucare.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import billing.PaymentStandIn;

/** Jobs F1 to F5: the service catalogue, my services, orders, placing an order and paying it. */
@RunWith(RobolectricTestRunner.class)
public class HealthServiceTest {

    @Before
    public void setUp() {
        // Runs before every test. Each test also registers its own phone number (13700000001 to
        // 13700000007), so members from different tests never share orders or services.
        App.reset();
    }

    @After
    public void unpaid() {
        App.settle();
        PaymentStandIn.setAnswerPaid(false);
    }

    /** Logs a new member in and opens my center from the indicator screen's back button. */
    private static MyCenterActivity center(String phone) {
        // The password is built from the phone, for example 13700000001 gives pass13700000001, so
        // login only needs the phone.
        App.register(phone, "pass" + phone);
        MainActivity main = App.login(phone, "pass" + phone);
        Activity indicator = main.getLocalActivityManager().getCurrentActivity();
        // the first-login guide opened on the way: left behind
        while (shadowOf(indicator).getNextStartedActivity() != null || shadowOf(main).getNextStartedActivity() != null) {
        }
        App.click(indicator, R.id.back_button);
        MyCenterActivity center = App.next(indicator, MyCenterActivity.class);
        // The health service row existing is taken as the sign that the center screen has laid out
        // its entries.
        App.waitFor(() -> center.findViewById(R.id.mycenter_health_service_TV) != null);
        return center;
    }

    /** A list screen's rows once its first load has come in. */
    private static ListView rows(Activity screen) {
        // The rows live in the refreshable ListView inside the pull-to-refresh wrapper, not in the
        // wrapper itself.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
        // The clock is moved half a second before waiting for at least one row. The other list
        // helpers below also advance 500 ms after a load before reading rows.
        App.advance(500);
        App.waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static View row(ListView list, int i) {
        // Binds the row fresh with no view to recycle. Listeners set by the adapter are therefore
        // on the returned view, so clicks on its children work.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Written by history and read by back, which pauses and resumes this same controller. A test
     * must call history before back, or back dereferences null.
     */
    private ActivityController<BuyHistoryActivity> historyScreen;

    /** The catalogue row's buy button: the goods' order history. */
    private BuyHistoryActivity history(MyCenterActivity center, int row) {
        App.click(center, R.id.mycenter_health_service_TV);
        HealthServiceActivity catalogue = App.next(center, HealthServiceActivity.class);
        // The row index picks the goods. Row 0 is the first catalogue entry, which the first test
        // shows is 健康管理年度服务.
        row(rows(catalogue), row).findViewById(R.id.bt_buy).performClick();
        // The history screen is built through a controller from the catalogue's start intent, not
        // through App.next, so that the controller can be kept for back.
        historyScreen = Robolectric.buildActivity(BuyHistoryActivity.class, shadowOf(catalogue).getNextStartedActivity()).setup();
        BuyHistoryActivity history = historyScreen.get();
        // listviewtwo holds the service rows that the tests later read as opened or not opened. At
        // least one row must exist before the screen counts as loaded.
        App.waitFor(() -> ((ListView) history.findViewById(R.id.listviewtwo)).getAdapter().getCount() > 0);
        App.advance(500);
        return history;
    }

    /** History's continue button (after the option rows) leads to the order form. */
    private static BuyServiceActivity orderForm(BuyHistoryActivity history) {
        ViewGroup content = (ViewGroup) history.findViewById(R.id.ly_content);
        // The option rows come first in ly_content, and the last child is the continue button.
        content.getChildAt(content.getChildCount() - 1).performClick();
        return App.next(history, BuyServiceActivity.class);
    }

    private static CheckBox option(BuyServiceActivity form, int i) {
        // Each option is a group whose first child is the check box. i counts from 0 in the form's
        // order, and the test lists show option 0 at 30 and option 1 at 50 per purchase.
        return (CheckBox) ((ViewGroup) ((ViewGroup) form.findViewById(R.id.ly_content)).getChildAt(i)).getChildAt(0);
    }

    private static ListView orders(BuyHistoryActivity history) {
        return (ListView) history.findViewById(R.id.listview);
    }

    /** Places an order for the given options and count; answers the payment screen it opens. */
    private static SelectPaymentMethodsActivity order(BuyHistoryActivity history, String count, int... options) {
        BuyServiceActivity form = orderForm(history);
        for (int i : options) {
            option(form, i).setChecked(true);
        }
        // et_date takes the purchase count, not a date. The total shown is the count times the sum
        // of the ticked option prices.
        App.type(form, R.id.et_date, count);
        App.click(form, R.id.bt_submit);
        // The payment screen is awaited rather than taken at once, because submitting sends the
        // order before payment opens.
        return App.awaitNext(form, SelectPaymentMethodsActivity.class);
    }

    private static void pay(SelectPaymentMethodsActivity payment, String toast) {
        // The zhifubao button starts the payment. Whether it reports paid or unpaid comes from
        // PaymentStandIn's answer at that moment.
        App.click(payment, R.id.zhifubao);
        // The payment screen finishing marks the payment as answered. The toast it left is checked
        // afterwards.
        App.waitFor(payment::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Comes back to the history screen (it reloads on resume) until its newest order has the status. */
    private View back(BuyHistoryActivity history, String status) {
        // Pausing and then resuming the kept controller makes the history screen reload its
        // orders, as the helper's comment says.
        historyScreen.pause().resume();
        // Waits until row 0, the newest order, reads 订单状态： followed by the wanted status. Counts
        // alone would not show that the status changed.
        App.waitFor(() -> orders(history).getAdapter().getCount() > 0
                && text(row(orders(history), 0), R.id.tv_order_status).equals("订单状态：" + status));
        App.advance(500);
        return row(orders(history), 0);
    }

    @Test
    public void theCatalogueListsTheGoodsWithOrganisationScoreAndPrices() {
        MyCenterActivity center = center("13700000001");
        App.click(center, R.id.mycenter_health_service_TV);
        HealthServiceActivity catalogue = App.next(center, HealthServiceActivity.class);
        ListView list = rows(catalogue);
        // Two goods are listed for every member.
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("健康管理年度服务", text(first, R.id.tv_goods_name));
        assertEquals("康宁健康管理中心", text(first, R.id.tv_organization_name));
        assertEquals("专属健康管家、在线咨询与定期报告", text(first, R.id.tv_memo));
        // the organisation's score (other tests' ratings move it)
        assertTrue(((RatingBar) first.findViewById(R.id.score)).getRating() > 0);
        // Child 0 of ly_content is skipped. Child 1 is an option row holding a label view and a
        // price view.
        ViewGroup option = (ViewGroup) ((ViewGroup) first.findViewById(R.id.ly_content)).getChildAt(1);
        assertEquals("健康报告:", ((TextView) option.getChildAt(0)).getText().toString());
        assertEquals("50元/次", ((TextView) option.getChildAt(1)).getText().toString());
    }

    @Test
    public void anOrderPlacedFromTheFormCarriesItsTotalToPayment() {
        BuyHistoryActivity history = history(center("13700000002"), 0);
        // A new member starts with no orders, so any row appearing later comes from this test.
        assertEquals(0, orders(history).getAdapter().getCount());
        SelectPaymentMethodsActivity payment = order(history, "3", 0, 1);
        // Worked total: count 3 with options 0 and 1 gives 3 × (30 + 50) = 240.
        assertEquals("240", text(payment.getWindow().getDecorView(), R.id.tv_rmb));
        assertEquals("健康管理年度服务", text(payment.getWindow().getDecorView(), R.id.tv_goods_name));
        // The order id is passed to the payment screen as the orderid extra, and a new one starts
        // with UC.
        assertTrue(payment.getIntent().getStringExtra("orderid").startsWith("UC"));
    }

    @Test
    public void anUnpaidPaymentIsReportedAndTheOrderStaysUnpaid() {
        BuyHistoryActivity history = history(center("13700000003"), 1);
        SelectPaymentMethodsActivity payment = order(history, "2", 1);
        pay(payment, "支付未完成");
        View order = back(history, "未付费");
        // The order row shows the same id that the payment screen received, and the count of 2
        // appears as the service period.
        assertEquals("订单号：" + payment.getIntent().getStringExtra("orderid"), text(order, R.id.tv_order_number));
        assertEquals("您购买的服务周期：2次", text(order, R.id.tv_serviec_cyc));
        // An unpaid order keeps its to_pay button visible, and the ordered option's service row
        // (index 1) stays 未开通 (not opened).
        assertEquals(View.VISIBLE, order.findViewById(R.id.to_pay).getVisibility());
        View service = row((ListView) history.findViewById(R.id.listviewtwo), 1);
        assertEquals("未开通", text(service, R.id.tv_health_advisory_service_select));
    }

    @Test
    public void aPaidOrderOpensItsServiceAndListsItInMyServices() {
        MyCenterActivity center = center("13700000004");
        BuyHistoryActivity history = history(center, 0);
        pay(order(history, "2", 0), "支付未完成");
        // to_pay on the unpaid order reopens payment for that order. The total is unchanged: 2 ×
        // 30 = 60.
        back(history, "未付费").findViewById(R.id.to_pay).performClick();
        SelectPaymentMethodsActivity payment = App.next(history, SelectPaymentMethodsActivity.class);
        assertEquals("60", text(payment.getWindow().getDecorView(), R.id.tv_rmb));
        PaymentStandIn.setAnswerPaid(true);
        pay(payment, "支付成功");
        View order = back(history, "已付费");
        // Expected dates: the pay date is today, and for a count of 2 the service ends two months
        // later, both formatted by HealthDateUtils.getStringDateShort.
        Calendar day = Calendar.getInstance();
        String today = HealthDateUtils.getStringDateShort(day.getTimeInMillis());
        day.add(Calendar.MONTH, 2);
        String end = HealthDateUtils.getStringDateShort(day.getTimeInMillis());
        assertEquals("付款日期：" + today, text(order, R.id.tv_pay_date));
        assertEquals("服务结束日期:" + end, text(order, R.id.tv_service_end_date));
        // Once paid, the to_pay button is gone. Only the bought option's service row (0) opens,
        // with the same end date, and row 1 stays not opened.
        assertEquals(View.GONE, order.findViewById(R.id.to_pay).getVisibility());
        ListView services = (ListView) history.findViewById(R.id.listviewtwo);
        assertEquals("已开通", text(row(services, 0), R.id.tv_health_advisory_service_select));
        assertEquals("在线咨询到期日期：" + end, text(row(services, 0), R.id.tv_health_advisory_end_date));
        assertEquals("未开通", text(row(services, 1), R.id.tv_health_advisory_service_select));

        // My services then lists exactly the one paid goods, and its buy button leads back to the
        // buy history.
        App.click(center, R.id.mycenter_my_health_service_TV);
        MyHealthServiceActivity mine = App.next(center, MyHealthServiceActivity.class);
        ListView list = rows(mine);
        assertEquals(1, list.getAdapter().getCount());
        View item = row(list, 0);
        assertEquals("健康管理年度服务", text(item, R.id.tv_goods_name));
        item.findViewById(R.id.bt_buy).performClick();
        App.next(mine, BuyHistoryActivity.class);
    }

    @Test
    public void theTotalFollowsOptionsAndCountAndACountBelowOneSendsNoOrder() {
        BuyServiceActivity form = orderForm(history(center("13700000005"), 0));
        // Submitting with nothing ticked asks the member to choose a service. With an option
        // ticked but an empty count, or a count of 0, it reports that the count cannot be below 1.
        App.click(form, R.id.bt_submit);
        assertEquals("请选择要购买的服务", ShadowToast.getTextOfLatestToast());
        option(form, 0).setChecked(true);
        App.click(form, R.id.bt_submit);
        assertEquals("购买次数不能小于1次", ShadowToast.getTextOfLatestToast());
        App.type(form, R.id.et_date, "0");
        App.click(form, R.id.bt_submit);
        assertEquals("购买次数不能小于1次", ShadowToast.getTextOfLatestToast());
        // A second passes with no start request, so no order or payment screen followed any of the
        // three refusals.
        App.advance(1000);
        assertNull(shadowOf(form).getNextStartedActivity());

        App.type(form, R.id.et_date, "2");
        // The total follows each change. Count 2 with option 0 gives 60 (2 × 30); adding option 1
        // gives 160 (2 × 80); dropping option 0 leaves 100 (2 × 50).
        assertEquals("60", text(form.getWindow().getDecorView(), R.id.tv_rmb));
        option(form, 1).setChecked(true);
        assertEquals("160", text(form.getWindow().getDecorView(), R.id.tv_rmb));
        option(form, 0).setChecked(false);
        assertEquals("100", text(form.getWindow().getDecorView(), R.id.tv_rmb));
    }

    @Test
    public void aHistoryReloadedWithANewOrderTakesATouchAtOnce() {
        BuyHistoryActivity history = history(center("13700000006"), 0);
        pay(order(history, "1", 0), "支付未完成");
        // The first order must show before the second is placed, so that the reload at 242 is the
        // one that adds the second row.
        back(history, "未付费");
        pay(order(history, "1", 1), "支付未完成");
        historyScreen.pause().resume();
        App.waitFor(() -> orders(history).getAdapter().getCount() == 2);
        // the member's first touch (the window enters touch mode) before half a second is up
        orders(history).onTouchModeChanged(true);
        App.advance(500);
        assertEquals(2, orders(history).getCount());
    }

    /** The member scrolls the list to its end, drags it further up and lets go. */
    private static void pullUp(PullToRefreshListView view) {
        // Scrolls the rows by the wrapper's height to bring the list to its end before the drag.
        view.getRefreshableView().scrollListBy(view.getHeight());
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 10 },
                { MotionEvent.ACTION_UP, 10 } }) {
            // All three events share the time t, at x 20. The finger goes down at y 300 and moves
            // to y 10, an upward drag of 290 pixels, and then lifts there.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 20, e[1], 0));
        }
    }

    @Test
    public void aPullUpReloadsBothServiceListsAndEndsItsRefresh() {
        MyCenterActivity center = center("13700000007");
        App.click(center, R.id.mycenter_health_service_TV);
        Activity catalogue = App.next(center, HealthServiceActivity.class);
        App.click(center, R.id.mycenter_my_health_service_TV);
        // The catalogue is opened from the center first and my services second. Each is then
        // checked the same way, with its first load settled before the pull.
        for (Activity screen : new Activity[] { catalogue, App.next(center, MyHealthServiceActivity.class) }) {
            PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.listview);
            App.advance(500);
            App.settle();
            pullUp(pull);
            // The wrapper's private flag is read by reflection. It is true right after the release
            // and false once the reload has settled, so the refresh both starts and ends.
            assertTrue(ReflectionHelpers.<Boolean>getField(pull, "mPullUpRefreshing"));
            App.settle();
            assertFalse(ReflectionHelpers.<Boolean>getField(pull, "mPullUpRefreshing"));
        }
    }
}
