/*
 * Robolectric tests of the wallet's bank-card flows against the test server: binding a card with
 * an SMS code, unbinding it, withdrawing, and choosing the withdrawal card. Each test uses a phone
 * number of its own. It drives screens by clicking views and follows each started screen with
 * next. It checks both what the screens show and the user record the server returns. The helpers
 * cards, addCard, bind and withdraw run the add-card screens in their fixed order and are shared
 * between tests.
 */
package com.zaldaria.usebike;

import static com.zaldaria.usebike.PayJobsTest.closed;
import static com.zaldaria.usebike.PayJobsTest.next;
import static com.zaldaria.usebike.PayJobsTest.rider;
import static com.zaldaria.usebike.PayJobsTest.shows;
import static com.zaldaria.usebike.PayJobsTest.text;
import static com.zaldaria.usebike.PayJobsTest.topUp;
import static com.zaldaria.usebike.PayJobsTest.wallet;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.profile.MyWalletActivity;
import com.android.bike.profile.WithdrawalsActivity;
import com.android.bike.profile.bankcard.AddBankCardActivity;
import com.android.bike.profile.bankcard.BankCardChooseListActivity;
import com.android.bike.profile.bankcard.BankCardInformationActivity;
import com.android.bike.profile.bankcard.BankCardListActivity;
import com.android.bike.profile.bankcard.BankCardPhoneNumActivity;
import com.android.bike.utils.SPUser;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.wx.wheelview.widget.WheelView;
import com.xyd.baselibrary.widget.MyAlertDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BankJobsTest {
    @BeforeClass
    public static void server() {
        // Starts the test server once for the class, before any test sends a request.
        Server.ensureRunning();
    }

    @After
    public void unpaid() {
        // These flags are static and shared with the PayJobsTest helpers, so they are cleared to
        // keep one test's payment state out of the next.
        PayReq.testPaid = false;
        PayJobsTest.opened.clear();
    }

    /** The card list, from the wallet's right title; waits for its rows (the cards and the add row). */
    static RecyclerView cards(MyWalletActivity wallet, int rows) {
        wallet.findViewById(R.id.toolbar_right_title).performClick();
        RecyclerView list = next(wallet, BankCardListActivity.class).findViewById(R.id.recharge);
        // Rows include the trailing add row, so a count of 1 means no card is bound yet.
        Launcher.until(() -> list.getChildCount() == rows);
        return list;
    }

    /** The add-card steps the caller opened: number (the holder is filled in), bank from the picker, the phone, the agreement; returns the code step once the code was sent. */
    static BankCardPhoneNumActivity addCard(Activity caller, String card, int bank) {
        AddBankCardActivity add = next(caller, AddBankCardActivity.class);
        LoginJobsTest.type(add, R.id.et_bank_card, card);
        add.findViewById(R.id.next).performClick();
        BankCardInformationActivity info = next(add, BankCardInformationActivity.class);
        info.findViewById(R.id.tv_bank_name).performClick();
        // The latest dialog is the bank picker that the click above opened.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.wheelview)).performItemClick(null, bank, bank);
        picker.findViewById(R.id.tv_sure).performClick();
        // The card's phone is the stored login phone, so the code the server sends can later be
        // read back under SPUser.getPhoneNum().
        LoginJobsTest.type(info, R.id.et_bank_telno, SPUser.getPhoneNum());
        ((CheckBox) info.findViewById(R.id.agree)).setChecked(true);
        // Clearing old toasts keeps a send-code toast left from login from satisfying the check
        // below before the new code is sent.
        ShadowToast.reset();
        info.findViewById(R.id.recharge).performClick();
        BankCardPhoneNumActivity code = next(info, BankCardPhoneNumActivity.class);
        LoginJobsTest.toast(code, code.getString(R.string.send_code_success));
        return code;
    }

    static void enter(BankCardPhoneNumActivity code, String digits) {
        LoginJobsTest.type(code, R.id.edit_code, digits);
        code.findViewById(R.id.recharge).performClick();
    }

    /** Binds a card with the code sent; the add-card steps close back to the caller. */
    static void bind(Activity caller, String card, int bank) {
        BankCardPhoneNumActivity code = addCard(caller, card, bank);
        // The admin command returns the code the server last sent to that phone.
        enter(code, Server.admin("code " + SPUser.getPhoneNum()));
        closed(code);
    }

    /** Withdraws the amount typed, or all with amount null; the screen closes back to the wallet. */
    static void withdraw(WithdrawalsActivity out, String amount) {
        if (amount == null) {
            out.findViewById(R.id.tv_all_withdraw).performClick();
        } else {
            LoginJobsTest.type(out, R.id.et_withdraw, amount);
            out.findViewById(R.id.recharge).performClick();
        }
        closed(out);
    }

    static JSONObject lastEntry(String phone) {
        JSONArray ledger = Server.user(phone).getJSONArray("charge_infos");
        return ledger.getJSONObject(ledger.size() - 1);
    }

    @Test
    public void bindCard() {
        String phone = "13660000011";
        RecyclerView list = cards(wallet(rider(phone)), 1);
        list.getChildAt(0).performClick();
        BankCardPhoneNumActivity code = addCard((Activity) list.getContext(), "6222021234567890123", 2);
        String sent = Server.admin("code " + phone);
        // Picks a code that surely differs from the one sent: 111111 when the sent code is 000000,
        // otherwise 000000.
        enter(code, "000000".equals(sent) ? "111111" : "000000");
        LoginJobsTest.toast(code, "验证码错误或已失效");
        enter(code, sent);
        closed(code);
        // After the bind, the list holds the card row and the add row.
        Launcher.until(() -> list.getChildCount() == 2);
        // The card row shows the first four and last four digits with the middle masked, while the
        // server keeps the full number.
        assertEquals("中国银行 6222 **** **** 0123", text(list.getChildAt(0), R.id.tv_bank_name) + " " + text(list.getChildAt(0), R.id.tv_bank_card));
        assertEquals("6222021234567890123", Server.user(phone).getJSONArray("bank_cards").getJSONObject(0).getString("bank_card"));
    }

    @Test
    public void unbindCard() {
        String phone = "13660000012";
        RecyclerView list = cards(wallet(rider(phone)), 1);
        list.getChildAt(0).performClick();
        bind((Activity) list.getContext(), "6222021234567890123", 0);
        Launcher.until(() -> list.getChildCount() == 2);
        // The delete action asks through a MyAlertDialog, and only its confirm sends the unbind.
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Launcher.until(() -> list.getChildCount() == 1);
        assertEquals(0, Server.user(phone).getJSONArray("bank_cards").size());
    }

    @Test
    public void withdraw() {
        String phone = "13660000013";
        MyWalletActivity wallet = wallet(rider(phone));
        // The assertions below imply the top-up leaves 100.00: withdrawing 30 leaves 70.00.
        topUp(wallet);
        wallet.findViewById(R.id.tv_withdrawals).performClick();
        WithdrawalsActivity out = next(wallet, WithdrawalsActivity.class);
        // With no card bound, the withdrawal screen asks first, and confirming opens the add-card
        // steps from that screen.
        Launcher.until(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        bind(out, "6222021234567890123", 2);
        // The new card becomes the current one, shown as the bank name and its last four digits.
        shows(out, R.id.tv_current_bank, "中国银行(0123)");
        LoginJobsTest.type(out, R.id.et_withdraw, "25");
        out.findViewById(R.id.recharge).performClick();
        // 25 is not a multiple of 10, so it is refused with a toast and the screen stays open.
        assertEquals("请输入10元整数倍金额", ShadowToast.getTextOfLatestToast());

        withdraw(out, "30");
        assertEquals("70.00元", text(wallet, R.id.tv_recharge));
        // The newest ledger entry names the card, and its amount is the number 30.0.
        assertEquals("提现至中国银行(0123) 30.0", lastEntry(phone).getString("des") + " " + lastEntry(phone).get("amount"));
        wallet.findViewById(R.id.tv_withdrawals).performClick();
        out = next(wallet, WithdrawalsActivity.class);
        shows(out, R.id.tv_current_bank, "中国银行(0123)");
        // Withdrawing everything takes the remaining 70.00 down to 0.00.
        withdraw(out, null);
        assertEquals("0.00元", text(wallet, R.id.tv_recharge));
        assertEquals(0, Server.user(phone).getDoubleValue("recharge"), 0);
    }

    @Test
    public void chooseCard() {
        String phone = "13660000014";
        MyWalletActivity wallet = wallet(rider(phone));
        topUp(wallet);
        RecyclerView list = cards(wallet, 1);
        list.getChildAt(0).performClick();
        bind((Activity) list.getContext(), "6222021234567890123", 0);
        Launcher.until(() -> list.getChildCount() == 2);
        // Row 1 is the add row here, since one card is already bound above it.
        list.getChildAt(1).performClick();
        bind((Activity) list.getContext(), "6225880012340456", 4);

        wallet.findViewById(R.id.tv_withdrawals).performClick();
        WithdrawalsActivity out = next(wallet, WithdrawalsActivity.class);
        // With two cards bound, the withdrawal screen starts on the first one bound (bank index 0,
        // ending 0123).
        shows(out, R.id.tv_current_bank, "工商银行(0123)");
        out.findViewById(R.id.tv_current_bank).performClick();
        BankCardChooseListActivity choose = next(out, BankCardChooseListActivity.class);
        RecyclerView cards = choose.findViewById(R.id.recharge);
        Launcher.until(() -> cards.getChildCount() == 2);
        cards.getChildAt(1).performClick();
        // Going back returns the chosen card to the withdrawal screen.
        choose.onBackPressed();
        closed(choose);
        assertEquals("招商银行(0456)", text(out, R.id.tv_current_bank));
        // 10 is the smallest amount that passes the multiple-of-10 rule.
        withdraw(out, "10");
        assertEquals("提现至招商银行(0456)", lastEntry(phone).getString("des"));
    }
}
