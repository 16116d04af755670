/*
 * Robolectric tests of paying the deposit, topping up and reading the wallet, driven through the
 * app's screens against a local server whose user records are read back to check the amounts. The
 * helpers next and closed replay the system's activity lifecycle by hand. next finds the intent
 * the current screen started, builds that activity and stops the screen under it; closed destroys
 * a finished screen, brings back the one under it and hands it any result. The static `opened` map
 * links each screen to its controller, opener and start request, and the @After hook clears it
 * along with the two payment flags that decide whether a payment succeeds.
 */
package com.zaldaria.usebike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.bike.activity.DepositActivity;
import com.android.bike.activity.MainActivity;
import com.android.bike.profile.DepositRechargeActivity;
import com.android.bike.profile.DepositSuccessActivity;
import com.android.bike.profile.MyWalletActivity;
import com.android.bike.profile.ProfileActivity;
import com.android.bike.profile.RealNameActivity;
import com.android.bike.profile.RechargeActivity;
import com.android.bike.profile.RegisterSuccessActivity;
import com.android.bike.profile.WalletDetailActivity;
import com.android.bike.profile.WalletNotecaseActivity;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.Utility;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zaldaria.usebike.wxapi.WXPayEntryActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /** Screens opened by next(): their controller, the screen that started them and how. */
    static final Map<Activity, Object[]> opened = new HashMap<>();

    @BeforeClass
    public static void server() {
        // Runs once before any test in the class, so every login and payment below has a server to
        // talk to.
        Server.ensureRunning();
    }

    @After
    public void unpaid() {
        // Both flags go back to false after each test, so a payment left set to succeed cannot
        // make the next test's failing payment pass.
        PayTask.testPaid = false;
        PayReq.testPaid = false;
        // Drops the controllers of the previous test's screens, so next and closed do not stop or
        // resume screens from another test.
        opened.clear();
    }

    /** Opens the screen that `from` starts next, as the system does (`from` stops); whileLoading runs between its creation and its showing. */
    static <T extends Activity> T next(Activity from, Class<T> type, Consumer<T> whileLoading) {
        // A one-element array lets the lambda below store the intent it finds, since a lambda may
        // only capture effectively final locals.
        IntentForResult[] started = new IntentForResult[1];
        // Taking the next started activity removes it from the shadow's queue, so each call sees a
        // new start; this polls until `from` has started something.
        Launcher.until(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        // Fails at once if `from` started a different screen than the caller expects.
        assertEquals(type.getName(), started[0].intent.getComponent().getClassName());
        // Only a screen opened through next has a controller here; a screen from the login helpers
        // is left running.
        if (opened.containsKey(from))
            ((ActivityController<?>) opened.get(from)[0]).pause().stop();
        // The activity is built from the intent `from` sent, so it gets the same extras. It is
        // only created here, so whileLoading sees it before onStart and onResume.
        ActivityController<T> c = Robolectric.buildActivity(type, started[0].intent).create();
        if (whileLoading != null)
            whileLoading.accept(c.get());
        // Completes start, post-create, resume and visibility, then records controller, opener and
        // request so closed can undo them later.
        opened.put(c.start().postCreate(null).resume().visible().get(), new Object[]{c, from, started[0]});
        return c.get();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        return next(from, type, null);
    }

    /** Waits until the screen finishes; then the system's part: it goes, the screen under it comes back, with its result if it asked for one. */
    static void closed(Activity screen) {
        // Polls until the screen calls finish, for example after a back tap or a server answer.
        Launcher.until(screen::isFinishing);
        // The loop walks down the chain. After closing a screen it moves to that screen's opener
        // and closes it too, if that opener is also finishing and was opened through next. It
        // stops at the first screen that stays or was opened some other way.
        for (Object[] o; screen.isFinishing() && (o = opened.remove(screen)) != null; screen = (Activity) o[1]) {
            ((ActivityController<?>) o[0]).pause().stop().destroy();
            IntentForResult started = (IntentForResult) o[2];
            // When the opener was not opened through next, there is no controller to restart, but
            // its result is still delivered below.
            ActivityController<?> under = opened.containsKey(o[1]) ? (ActivityController<?>) opened.get(o[1])[0] : null;
            // The screen underneath is restarted before the result arrives and resumed after it,
            // in the order Android uses, where onActivityResult comes between onStart and
            // onResume.
            if (under != null)
                under.restart().start();
            // A negative request code means the screen was started without asking for a result, so
            // nothing is delivered.
            if (started.requestCode >= 0)
                shadowOf((Activity) o[1]).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            if (under != null)
                under.resume();
        }
    }

    static MainActivity login(String phone) {
        // withCode leaves the login screen with a valid SMS code entered, and the next button
        // sends it.
        Activity login = LoginJobsTest.withCode(phone);
        login.findViewById(R.id.next).performClick();
        return home(login);
    }

    /** The map the login screen opens, once it has the user's info (before it, the map refuses a scan). */
    static MainActivity home(Activity any) {
        return MaintainJobsTest.fetched(next(any, MainActivity.class));
    }

    /** A new rider signs up from the launcher: SMS code, real-name check, then the deposit screen. */
    static DepositActivity signUp(String phone) {
        Activity login = LoginJobsTest.withCode(phone);
        login.findViewById(R.id.next).performClick();
        RealNameActivity realName = next(login, RealNameActivity.class);
        LoginJobsTest.type(realName, R.id.edit_user_name, "陈七");
        // The fixed prefix plus the phone's last three digits gives each phone its own ID number;
        // for example, 13660000001 ends in "001".
        LoginJobsTest.type(realName, R.id.edit_user_code, "110105900101" + phone.substring(8));
        realName.findViewById(R.id.confirm).performClick();
        return next(realName, DepositActivity.class);
    }

    /** A new rider who leaves the deposit screen unpaid, on the map. */
    static MainActivity rider(String phone) {
        DepositActivity deposit = signUp(phone);
        // The left button leaves the deposit screen without paying. The map is then taken from the
        // intent the deposit screen started.
        deposit.findViewById(R.id.left_button).performClick();
        closed(deposit);
        return home(deposit);
    }

    /** Pays the deposit on the sign-up's deposit screen, the payment reaching the server too; then on to the map. */
    static MainActivity paid(DepositActivity deposit, String phone) {
        // Waits for the price to load before paying, so the payment is made against the shown
        // amount.
        shows(deposit, R.id.tv_deposit_amount, "299.00元");
        // Set before pay so that the Alipay payment on row 1 reports success.
        PayTask.testPaid = true;
        pay(deposit, 1);
        RegisterSuccessActivity success = next(deposit, RegisterSuccessActivity.class);
        success.findViewById(R.id.bn_submit).performClick();
        closed(success);
        // The map is taken from what the success screen started after its button was tapped.
        return home(success);
    }

    static MyWalletActivity wallet(MainActivity main) {
        // The profile stays open under the wallet; later next and closed calls rely on that chain.
        main.findViewById(R.id.head).performClick();
        ProfileActivity profile = next(main, ProfileActivity.class);
        profile.findViewById(R.id.my_wallet).performClick();
        return next(profile, MyWalletActivity.class);
    }

    /** Tops up the first option (100, 20 given) by WeChat set paid. */
    static void topUp(MyWalletActivity wallet) {
        wallet.findViewById(R.id.recharge).performClick();
        RechargeActivity recharge = next(wallet, RechargeActivity.class);
        // Waits until the three amount options are laid out before paying. pay then uses row 0 of
        // the method list, WeChat, which goes through WXPayEntryActivity.
        Launcher.until(() -> ((RecyclerView) recharge.findViewById(R.id.money)).getChildCount() == 3);
        PayReq.testPaid = true;
        pay(recharge, 0);
        // Closing the recharge screen restarts and resumes the wallet, so it can show the new
        // balance.
        closed(recharge);
    }

    /**
     * Gives a user of the seed the deposit (unless paid before) and top-ups of 100 until the balance is at least
     * `balance`, paid through the app with the billing stand-ins set paid, as the user would pay; then logs out.
     */
    static void fund(String phone, double balance) {
        // Reads the server's record each time. When the deposit and balance are already enough, no
        // screen is opened at all.
        if (Server.user(phone).getDoubleValue("deposit") > 0 && Server.user(phone).getDoubleValue("recharge") >= balance)
            return;
        MapJobsTest.gps(MapJobsTest.CENTRE); // where the test's map will be: this map has no reason to search again
        MainActivity main = login(phone);
        // The map's scan button leads to the deposit screen only while the server shows no
        // deposit.
        if (Server.user(phone).getDoubleValue("deposit") == 0) {
            main.findViewById(R.id.scan).performClick();
            DepositRechargeActivity deposit = next(main, DepositRechargeActivity.class);
            shows(deposit, R.id.tv_deposit_amount, "299.00元");
            PayTask.testPaid = true;
            pay(deposit, 1);
            closed(deposit);
        }
        // The wallet is opened only when a top-up is needed; otherwise it stays null and the loop
        // below cannot run, because it tests the same condition. For example, a balance of 0 and a
        // target of 100 take one top-up.
        MyWalletActivity wallet = Server.user(phone).getDoubleValue("recharge") < balance ? wallet(main) : null;
        while (Server.user(phone).getDoubleValue("recharge") < balance)
            topUp(wallet);
        // Payments are switched back to failing, so the test that called fund starts from the
        // usual state.
        PayTask.testPaid = PayReq.testPaid = false;
        // Forgets these screens and drains the map's queue of started intents, so a later next on
        // a map does not find them first.
        opened.clear();
        while (shadowOf(main).getNextStartedActivity() != null) ; // those screens were opened above
        // Clears the stored login, so the caller's own login starts from the launcher.
        SPUser.cleanLogin();
    }

    /** Picks a pay method (row 0 WeChat, 1 Alipay) and pays; WeChat hands its answer to the app's result screen. */
    static void pay(Activity screen, int method) {
        ((RecyclerView) screen.findViewById(R.id.recharge_type)).getChildAt(method).performClick();
        screen.findViewById(R.id.recharge).performClick();
        // Only WeChat opens the result screen. It is closed at once, so the paying screen gets its
        // answer through closed.
        if (method == 0)
            closed(next(screen, WXPayEntryActivity.class));
    }

    static void fails(Activity screen, int method) {
        // Resets the toasts, so the check below can only see the toast from this payment.
        ShadowToast.reset();
        pay(screen, method);
        LoginJobsTest.toast(screen, "支付失败");
    }

    static JSONObject lastOrder(String phone) {
        // fastjson returns null for a missing key, so this fails when the user has no orders yet,
        // and also when the list is empty.
        JSONArray orders = Server.user(phone).getJSONArray("orders");
        return orders.getJSONObject(orders.size() - 1);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        // Searches from the decor view, so the lookup covers the whole window.
        return text(screen.getWindow().getDecorView(), id);
    }

    static void shows(Activity screen, int id, String expected) {
        // Polls instead of asserting once, because the text is filled in when a server answer
        // arrives.
        Launcher.until(() -> expected.equals(text(screen, id)));
    }

    @Test
    public void payDeposit() {
        // This seed user has no deposit. With the payment flags false after @After, the WeChat
        // payment fails and the server still shows 0.
        MainActivity main = login("13800000003");
        main.findViewById(R.id.scan).performClick();
        DepositRechargeActivity scan = next(main, DepositRechargeActivity.class);
        shows(scan, R.id.tv_deposit_amount, "299.00元");
        fails(scan, 0);
        assertEquals(0, Server.user("13800000003").getDoubleValue("deposit"), 0);
        // Backs out of the deposit screen, and closed resumes the map beneath it.
        scan.findViewById(R.id.left_button).performClick();
        closed(scan);

        // Logs out so the second half can sign up a new phone from the launcher and fail with
        // Alipay this time.
        SPUser.cleanLogin();
        String phone = "13660000001";
        DepositActivity signUp = signUp(phone);
        shows(signUp, R.id.tv_deposit_amount, "299.00元");
        fails(signUp, 1);
        assertEquals(0, Server.user(phone).getDoubleValue("deposit"), 0);
        // paid returns the map and wallet opens the wallet from it, so the deposit label is read
        // from the wallet opened after a real payment.
        assertEquals("押金299.0元", text(wallet(paid(signUp, phone)), R.id.tv_deposit));
        assertEquals(299, Server.user(phone).getDoubleValue("deposit"), 0);
    }

    @Test
    public void topUp() {
        String phone = "13660000002";
        MyWalletActivity wallet = wallet(rider(phone));
        wallet.findViewById(R.id.recharge).performClick();
        ShadowToast.reset();
        // The hook taps pay before the screen shows, while no options are loaded. The checks below
        // show that this early tap raises no toast and creates no order.
        RechargeActivity recharge = next(wallet, RechargeActivity.class, r -> r.findViewById(R.id.recharge).performClick());
        RecyclerView options = recharge.findViewById(R.id.money);
        Launcher.until(() -> options.getChildCount() == 3);
        assertNull(ShadowToast.getLatestToast());
        assertNull(Server.user(phone).get("orders"));
        assertEquals("50元\n送5元", text(options.getChildAt(1), R.id.charge));

        options.getChildAt(1).performClick();
        // A failed Alipay payment still leaves an order on the server, recording the chosen option
        // as 50.00 paid and 5.00 given, with no deposit part.
        fails(recharge, 1);
        JSONObject order = lastOrder(phone);
        assertEquals("0 50.00 5.00", order.getString("charge_deposit") + " " + order.getString("charge_amount") + " " + order.getString("present_amount"));
        PayReq.testPaid = true;
        // WeChat set to succeed pays the same chosen option, and closing the recharge screen lets
        // the wallet show the new amounts.
        pay(recharge, 0);
        closed(recharge);
        assertEquals("50.00元", text(wallet, R.id.tv_recharge));
        assertEquals("5.00元", text(wallet, R.id.tv_present));
        assertEquals(50, Server.user(phone).getDoubleValue("recharge"), 0);
    }

    @Test
    public void wallet() {
        // fund may do nothing when the seed already has enough, so the expected texts are built
        // from the server's values rather than fixed numbers.
        fund("13800000001", 100);
        MyWalletActivity wallet = wallet(login("13800000001"));
        JSONObject user = Server.user("13800000001");
        assertEquals(Utility.formatDouble(user.getDoubleValue("recharge")) + "元", text(wallet, R.id.tv_recharge));
        assertEquals(Utility.formatDouble(user.getDoubleValue("present")) + "元", text(wallet, R.id.tv_present));
        assertEquals("押金" + user.getDoubleValue("deposit") + "元", text(wallet, R.id.tv_deposit));
    }

    @Test
    public void refundDeposit() {
        String phone = "13660000004";
        MyWalletActivity wallet = wallet(paid(signUp(phone), phone));
        wallet.findViewById(R.id.tv_deposit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        DepositSuccessActivity done = next(wallet, DepositSuccessActivity.class);
        assertEquals("299.0元", text(done, R.id.tv_deposit));
        assertEquals(wallet.getString(R.string.deposit_0), text(wallet, R.id.tv_deposit));
        assertEquals(0, Server.user(phone).getDoubleValue("deposit"), 0);
    }

    @Test
    public void ledger() {
        String phone = "13660000005";
        MyWalletActivity wallet = wallet(rider(phone));
        // Eleven top-ups make eleven income entries, one more than the first page shows.
        for (int i = 0; i < 11; i++)
            topUp(wallet);
        wallet.findViewById(R.id.tv_recharge_detail).performClick();
        WalletDetailActivity detail = next(wallet, WalletDetailActivity.class);
        List<Fragment> pages = detail.getSupportFragmentManager().getFragments();
        RecyclerView income = pages.get(0).getView().findViewById(R.id.rl_recyclerview);
        BGARefreshLayout pull = pages.get(0).getView().findViewById(R.id.rl_bgarefreshlayout);
        // Waits for ten items in the adapter and at least one laid-out row before reading row 0.
        Launcher.until(() -> income.getAdapter().getItemCount() == 10 && income.getChildCount() > 0);
        assertEquals("余额充值 100.00元", text(income.getChildAt(0), R.id.tv_des) + " " + text(income.getChildAt(0), R.id.tv_amount));
        // Loading more brings the eleventh entry; refreshing reloads only the first page of ten.
        pull.beginLoadingMore();
        Launcher.until(() -> income.getAdapter().getItemCount() == 11);
        pull.beginRefreshing();
        Launcher.until(() -> income.getAdapter().getItemCount() == 10);

        detail.findViewById(R.id.ll_expenditure).performClick();
        // The expenditure tab is the second fragment; this user has spent nothing, so it shows its
        // empty view.
        View empty = pages.get(1).getView().findViewById(R.id.ll_no_data);
        Launcher.until(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void walletNotes() {
        MyWalletActivity wallet = wallet(login("13800000001"));
        wallet.findViewById(R.id.tv_wallet_notecase).performClick();
        // Opening the notes screen is checked only by its title.
        assertEquals(wallet.getString(R.string.wallet_notecase), next(wallet, WalletNotecaseActivity.class).getTitle());
    }
}
