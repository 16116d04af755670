/*
 * Robolectric tests of the adopter side of the app. A rider logs in, switches role and accepts the
 * adoption agreement, then uses the adopter map, the purchase screen, the income screens, the
 * daily bike records, the income centre and feedback. The static helpers chain together: agreed
 * yields the adopter map's intent, adopter opens it and waits for two known bikes' markers, and
 * adopt turns a marker tap into the purchase screen's intent. returns hands a finished screen's
 * result back to the screen that opened it. The tests check outcomes against the user records that
 * Server keeps.
 */
package com.zaldaria.usebike;

import static com.zaldaria.usebike.MaintainJobsTest.aMap;
import static com.zaldaria.usebike.MaintainJobsTest.marker;
import static com.zaldaria.usebike.MaintainJobsTest.rows;
import static com.zaldaria.usebike.MaintainJobsTest.tap;
import static com.zaldaria.usebike.MaintainJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.android.bike.activity.FaultReportActivity;
import com.android.bike.activity.MainActivity;
import com.android.bike.profile.InviteFriendActivity;
import com.android.bike.profile.PersonInformationActivity;
import com.android.bike.profile.ProfitActivity;
import com.android.bike.profit.CarDetailListActivity;
import com.android.bike.profit.FeedBackActivity;
import com.android.bike.profit.InComeCenterActivity;
import com.android.bike.profit.InComeListActivity;
import com.android.bike.profit.ListFunctionActivity;
import com.android.bike.profit.MainProfitActivity;
import com.android.bike.profit.MyCarListActivity;
import com.android.bike.profit.MyInComeActivity;
import com.android.bike.profit.PurchaseProfitActivity;
import com.android.bike.profit.PurchaseProfitSuccessActivity;
import com.xyd.baselibrary.activity.LoadUrlActivity;
import com.zaldaria.usebike.wxapi.WXPayEntryActivity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

/**
 * Runs under Robolectric so activities, dialogs and toasts work on the JVM without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfitJobsTest {
    /**
     * Runs once before all tests of the class, because each test logs in against Server and reads
     * its records back.
     */
    @BeforeClass
    public static void server() {
        Server.ensureRunning();
    }

    /** Logs in at the city centre, accepts the adoption agreement from the role switch and opens the adopter map. */
    static MainProfitActivity adopter(String phone) {
        MainProfitActivity map = Launcher.open(agreed(phone));
        // Both adoptable bikes near the centre must have markers before the map is handed back, so
        // callers can tap either one at once. The coordinates 22.6602, 114.0695 and 22.6575,
        // 114.0712 are the ones the tests below tap and look for.
        Launcher.until(() -> marker(map, 22.6602, 114.0695) != null && marker(map, 22.6575, 114.0712) != null);
        return map;
    }

    /** Logs in at the city centre and accepts the adoption agreement from the role switch; returns the adopter map's intent. */
    static Intent agreed(String phone) {
        // The position is set before login, so the map and any later report carry the centre's
        // latitude 22.659166.
        MaintainJobsTest.here();
        MainActivity main = MaintainJobsTest.login(phone);
        // The right-hand title button opens the role dialog, and its share-profit entry starts the
        // agreement screen.
        main.findViewById(R.id.bn_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_profit).performClick();
        Intent agreement = Launcher.started(main, ProfitActivity.class);
        ProfitActivity profit = Launcher.open(agreement);
        // Submitting accepts the agreement and finishes the screen. Its result must be delivered
        // to main by hand, because Robolectric does not do that itself, and only then does main
        // start the adopter map.
        profit.findViewById(R.id.bn_submit).performClick();
        returns(main, agreement, profit);
        return Launcher.started(main, MainProfitActivity.class);
    }

    /** Pulls a list down (or up) with the server down: each pull asks again, and the user is told that it failed. */
    static void pulled(Activity list, boolean down) {
        // The toast record is cleared first so the assertion sees only a toast raised by this
        // pull, not one left over from an earlier step.
        ShadowToast.reset();
        BGARefreshLayout layout = list.findViewById(R.id.refreshLayout);
        // beginRefreshing is a pull down and beginLoadingMore is a pull up; either one makes the
        // screen request its data again.
        if (down) layout.beginRefreshing();
        else layout.beginLoadingMore();
        // Expects the service-error toast. Callers run this inside Server.offline so that the
        // request fails.
        LoginJobsTest.toast(list, list.getString(R.string.service_error));
    }

    /** Hands a finished screen's result back to the screen that opened it for one. */
    static void returns(Activity caller, Intent opened, Activity done) {
        // A result is only final once the screen has finished, so a screen that stayed open fails
        // here.
        assertTrue(done.isFinishing());
        // receiveResult calls the caller's onActivityResult for the request that started the
        // opened intent, passing the finished screen's code and data.
        shadowOf(caller).receiveResult(opened, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    static void pick(RecyclerView list, int row) {
        // The click goes to the row's item_content view rather than the row itself. row is an
        // index among the laid-out children, so that row must already be on screen.
        list.getChildAt(row).findViewById(R.id.item_content).performClick();
    }

    /** Taps an adoptable bike on the map and its dialog's adopt button; returns the purchase screen's intent. */
    static Intent adopt(MainProfitActivity map, double lat, double lng) {
        // Simulates a tap on the marker found at these exact coordinates.
        aMap(map).performMarkerClick(marker(map, lat, lng));
        // The bike's dialog is the latest dialog shown, and its submit button asks to adopt the
        // bike.
        ShadowDialog.getLatestDialog().findViewById(R.id.bn_submit).performClick();
        return Launcher.started(map, PurchaseProfitActivity.class);
    }

    /** The bundled page that a tap opened: titled, and headed in its asset, with this title. */
    static void page(Activity from, String title) throws IOException {
        // The page screen gets its title and url as extras on the intent that the tap started.
        Intent page = Launcher.started(from, LoadUrlActivity.class);
        assertEquals(title, page.getStringExtra("title"));
        try (InputStream in = from.getAssets().open(page.getStringExtra("url").replace("file:///android_asset/", ""))) {
            // The asset must hold an h1 heading equal to the title, which ties the page shown to
            // the title passed with it.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>" + title + "</h1>"));
        }
        // Opening the page checks that the screen starts with these extras.
        Launcher.open(page);
    }

    /**
     * Scans the user's adoptions array on the server for the bike code and returns null when there
     * is none. adoptBike relies on that null to show a cancelled order left nothing behind.
     */
    static JSONObject adoption(String phone, String bike) {
        for (Object o : Server.user(phone).getJSONArray("adoptions"))
            if (bike.equals(((JSONObject) o).getString("bike_code"))) return (JSONObject) o;
        return null;
    }

    @Test
    public void adopterMap() {
        MainProfitActivity map = adopter("13800000001");
        assertNull(marker(map, 22.6598, 114.0718)); // 10000001 is not for adoption
        // The my-bikes tab shows its underline and limits the map to the bikes this user holds.
        map.findViewById(R.id.ll_my_car).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.v_my_car).getVisibility());
        Launcher.until(() -> marker(map, 22.6602, 114.0695) == null); // this user holds none in force
        map.findViewById(R.id.ll_all_car_usable).performClick();
        Launcher.until(() -> marker(map, 22.6602, 114.0695) != null);
        // Moves the camera about 0.04 degrees north and 0.05 degrees east of the first bike. The
        // map then asks for bikes around the new target, so the markers near the centre go away.
        aMap(map).moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(22.70, 114.12)));
        Launcher.until(() -> marker(map, 22.6602, 114.0695) == null); // the bikes follow the map
    }

    /**
     * Covers a tab tap made after onCreate but before onStart and onResume: the activity is only
     * created, and the rest of the lifecycle runs afterwards.
     */
    @Test
    public void tabTappedWhileTheMapLoads() {
        // The activity is built by hand rather than opened, so the test controls when each
        // lifecycle step runs.
        ActivityController<MainProfitActivity> loading = Robolectric.buildActivity(MainProfitActivity.class, agreed("13800000001")).create();
        MainProfitActivity map = loading.get();
        map.findViewById(R.id.ll_all_car_usable).performClick(); // before the map has loaded
        // The remaining lifecycle steps, in the order the system would run them.
        loading.start().postCreate(null).resume().visible();
        Launcher.until(() -> marker(map, 22.6602, 114.0695) != null); // the bikes come once it has
    }

    @Test
    public void adoptBike() {
        // Money goes into the wallet before login so the wallet payment at the end can go through.
        PayJobsTest.fund("13800000004", 1000);
        MainProfitActivity map = adopter("13800000004");
        Intent buying = adopt(map, 22.6575, 114.0712);
        PurchaseProfitActivity buy = Launcher.open(buying);
        // The terms list must show two rows and the payment list three. The picks below rely on
        // their order, index 0, 1 and 2.
        RecyclerView terms = rows(buy, R.id.money, 2), methods = rows(buy, R.id.recharge_type, 3);
        // Submitting before choosing a term is rejected with a toast.
        buy.findViewById(R.id.bn_submit).performClick();
        assertEquals("请选择收益期限", ShadowToast.getTextOfLatestToast());

        // With a term chosen, a payment that never completes cancels the order. The cancel toast
        // shows, and the server keeps no adoption for bike 10000006, the bike tapped at 22.6575,
        // 114.0712.
        pick(terms, 0);
        pick(methods, 1); // Alipay: unpaid
        buy.findViewById(R.id.bn_submit).performClick();
        LoginJobsTest.toast(buy, "取消订单成功");
        assertNull(adoption("13800000004", "10000006"));
        // Cleared so the next toast check cannot match the cancellation toast from the first
        // attempt.
        ShadowToast.reset();
        pick(methods, 0); // WeChat: unpaid
        // The second method goes through the payment entry screen. Opening it without a completed
        // payment leads to the same cancellation.
        Launcher.open(tap(buy, R.id.bn_submit, WXPayEntryActivity.class));
        LoginJobsTest.toast(buy, "取消订单成功");
        assertNull(adoption("13800000004", "10000006"));

        // Paying from the wallet completes the purchase. The success screen names the bike, the
        // adoption's status becomes 1 and the wallet balance drops to 0.
        pick(methods, 2); // the wallet
        Intent done = tap(buy, R.id.bn_submit, PurchaseProfitSuccessActivity.class);
        PurchaseProfitSuccessActivity success = Launcher.open(done);
        assertTrue(text(success, R.id.tv_bikeid).contains("10000006"));
        assertEquals("1", adoption("13800000004", "10000006").getString("status"));
        assertEquals(0.0, Server.user("13800000004").getDoubleValue("recharge"), 0.001);
        // The go-to-my-bikes button finishes the success screen and then the purchase screen.
        // Their results are handed back innermost first, so the map receives the purchase screen's
        // result last.
        success.findViewById(R.id.bn_go_my_card).performClick();
        returns(buy, done, success);
        returns(map, buying, buy);
        // That result lands the map on its my-bikes tab, where the newly adopted bike shows and
        // the other bike does not.
        assertEquals(View.VISIBLE, map.findViewById(R.id.v_my_car).getVisibility());
        Launcher.until(() -> marker(map, 22.6575, 114.0712) != null && marker(map, 22.6602, 114.0695) == null);
        map.findViewById(R.id.ll_all_car_usable).performClick(); // another bike: the wallet row shows the server's balance
        Launcher.until(() -> marker(map, 22.6602, 114.0695) != null);
        // A new purchase screen's third payment row must show the balance read back from the
        // server after the first purchase.
        RecyclerView again = rows(Launcher.open(adopt(map, 22.6602, 114.0695)), R.id.recharge_type, 3);
        assertEquals("我的钱包(余额:" + Server.user("13800000004").getDoubleValue("recharge") + "元)", text(again.getChildAt(2), R.id.charge_type));
    }

    @Test
    public void income() throws IOException {
        // On the adopter map, the scan button opens the income screen.
        MyInComeActivity mine = Launcher.open(tap(adopter("13800000001"), R.id.scan, MyInComeActivity.class));
        TextView tips = mine.findViewById(R.id.tv_income);
        ((Spanned) tips.getText()).getSpans(0, tips.length(), ClickableSpan.class)[0].onClick(tips);
        page(mine, "收益规则");
        // The totals load from the server, so the test waits for the text before parsing it.
        Launcher.until(() -> !text(mine, R.id.tv_total_income).isEmpty());
        assertTrue(Double.parseDouble(text(mine, R.id.tv_total_income)) > 0);
        assertEquals(text(mine, R.id.tv_total_income), text(mine, R.id.tv_carryover_income)); // all from an ended term
        // The current and history lists share InComeListActivity. The title shows which one
        // opened; the history holds one row with the order number, and the current list stays
        // empty.
        InComeListActivity now = Launcher.open(tap(mine, R.id.btn_income_new, InComeListActivity.class));
        assertEquals(mine.getString(R.string.income_title_now), now.getTitle().toString());
        InComeListActivity history = Launcher.open(tap(mine, R.id.btn_income_his, InComeListActivity.class));
        assertTrue(text(rows(history, R.id.data, 1).getChildAt(0), R.id.tv_order_no).contains("AD202611010001"));
        assertEquals(0, ((RecyclerView) now.findViewById(R.id.data)).getChildCount());
    }

    @Test
    public void myBikesAndRecords() {
        // The head button opens the income centre, and its trip entry opens the list of adopted
        // bikes.
        InComeCenterActivity centre = Launcher.open(tap(adopter("13800000001"), R.id.head, InComeCenterActivity.class));
        MyCarListActivity bikes = Launcher.open(tap(centre, R.id.my_travel, MyCarListActivity.class));
        RecyclerView list = rows(bikes, R.id.data, 1);
        assertTrue(text(list.getChildAt(0), R.id.tv_adopt_bikeid).contains("10000005"));
        // Tapping a bike's row opens that bike's daily records.
        list.getChildAt(0).findViewById(R.id.trip_item_rl).performClick();
        CarDetailListActivity records = Launcher.open(Launcher.started(bikes, CarDetailListActivity.class));
        RecyclerView days = records.findViewById(R.id.data);
        Launcher.until(() -> days.getAdapter().getItemCount() == 10);
        ((BGARefreshLayout) records.findViewById(R.id.refreshLayout)).beginLoadingMore(); // pull up at the end
        // The first page holds 10 days. Loading more must add exactly the remaining 2 days, not
        // repeat the first page.
        Launcher.until(() -> days.getAdapter().getItemCount() == 12); // a 12-day term, 10 a page
    }

    @Test
    public void listsPullAgainAfterAFailedPull() {
        // The records, the bike list and the income history are each opened and loaded while the
        // server is up, so every list has data before its requests start failing.
        MainProfitActivity map = adopter("13800000001");
        InComeCenterActivity centre = Launcher.open(tap(map, R.id.head, InComeCenterActivity.class));
        MyCarListActivity bikes = Launcher.open(tap(centre, R.id.my_travel, MyCarListActivity.class));
        rows(bikes, R.id.data, 1).getChildAt(0).findViewById(R.id.trip_item_rl).performClick();
        CarDetailListActivity records = Launcher.open(Launcher.started(bikes, CarDetailListActivity.class));
        Launcher.until(() -> ((RecyclerView) records.findViewById(R.id.data)).getAdapter().getItemCount() == 10);
        MyInComeActivity mine = Launcher.open(tap(map, R.id.scan, MyInComeActivity.class));
        InComeListActivity history = Launcher.open(tap(mine, R.id.btn_income_his, InComeListActivity.class));
        rows(history, R.id.data, 1);
        // Every request fails inside offline. The records are pulled up, then pulled down, and the
        // bike list and the history are each pulled down twice, so a failed pull must not block
        // the next one.
        Server.offline(() -> {
            pulled(records, false); // up at the end of a full page
            for (Activity list : new Activity[]{records, bikes, bikes, history, history})
                pulled(list, true);
        });
    }

    @Test
    public void incomeCentreGuideAndFeedback() throws IOException {
        MainProfitActivity map = adopter("13800000001");
        InComeCenterActivity centre = Launcher.open(tap(map, R.id.head, InComeCenterActivity.class));
        // The alias shown for this account is checked against a fixed value.
        assertEquals("骑行者", text(centre, R.id.tv_user_alias));
        // These entries are only checked to start the right screen; those screens are not opened
        // here.
        tap(centre, R.id.profile_tab, PersonInformationActivity.class);
        tap(centre, R.id.my_wallet, MyInComeActivity.class);
        tap(centre, R.id.my_travel, MyCarListActivity.class);
        tap(centre, R.id.invite_friend, InviteFriendActivity.class);
        ListFunctionActivity guide = Launcher.open(tap(centre, R.id.my_credit, ListFunctionActivity.class));
        // The guide must show one topic for each entry of the user_guider array.
        RecyclerView topics = rows(guide, R.id.data, guide.getResources().getStringArray(R.array.user_guider).length);
        // Each topic opens a bundled page whose title and heading match the topic's own text.
        for (int i = 0; i < topics.getChildCount(); i++) {
            topics.getChildAt(i).findViewById(R.id.guidence_ll).performClick();
            page(guide, text(topics.getChildAt(i), R.id.problem));
        }

        // The items and the screens line up by index: fault report, guide and feedback. The
        // service dialog is opened again for each item, and screen ends up as the feedback screen.
        int[] items = {R.id.fualt_ll, R.id.report_ll, R.id.report_third};
        Class<?>[] screens = {FaultReportActivity.class, ListFunctionActivity.class, FeedBackActivity.class};
        Activity screen = null;
        for (int i = 0; i < items.length; i++) {
            map.findViewById(R.id.custom_service).performClick();
            ShadowDialog.getLatestDialog().findViewById(items[i]).performClick();
            screen = Launcher.open(Launcher.started(map, screens[i].asSubclass(Activity.class)));
        }
        // Feedback is sent and the screen closes.
        LoginJobsTest.type(screen, R.id.et_des_infos, "收益什么时候到账");
        screen.findViewById(R.id.bn_submit).performClick();
        LoginJobsTest.toast(screen, "反馈成功");
        assertTrue(screen.isFinishing());
        // The first entry of the user's reports is read, so this report is taken to be the user's
        // first. The server stores role 1, the typed text and the latitude set at login.
        JSONObject sent = Server.user("13800000001").getJSONArray("reports").getJSONObject(0);
        assertEquals("1 收益什么时候到账 22.659166", sent.getString("user_role") + " " + sent.getString("des_infos") + " " + sent.getString("report_lat"));
    }
}
