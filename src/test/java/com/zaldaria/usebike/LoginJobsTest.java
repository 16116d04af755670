/*
 * Robolectric tests of sign-in: asking for an SMS code, logging in with it, rejecting a wrong
 * code, the real-name check of a new user, and a stale login that falls back to the login screen.
 * Screens start through Launcher as the phone would start them, and codes are read back through
 * the test server's admin command. Results are checked on the latest toast, the next started
 * screen, the values SPUser stores and the server's user record.
 */
package com.zaldaria.usebike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.android.bike.activity.DepositActivity;
import com.android.bike.activity.LoginActivity;
import com.android.bike.activity.MainActivity;
import com.android.bike.profile.RealNameActivity;
import com.android.bike.utils.SPUser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    @BeforeClass
    public static void server() {
        Server.ensureRunning();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void toast(Activity screen, String expected) {
        // Only the latest toast is compared, so an identical toast left from earlier also
        // satisfies the wait.
        Launcher.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Asks for a code from the login screen and types it in, as the user reads it from the SMS. */
    static Activity withCode(String phone) {
        Activity login = Launcher.start();
        type(login, R.id.edit_phone_number, phone);
        login.findViewById(R.id.get_identify_code).performClick();
        toast(login, login.getString(R.string.send_code_success));
        // The admin command returns the code the server sent to this number, standing in for
        // reading the SMS.
        type(login, R.id.edit_code, Server.admin("code " + phone));
        return login;
    }

    @Test
    public void getCode() {
        Activity login = Launcher.start();
        type(login, R.id.edit_phone_number, "1390000");
        login.findViewById(R.id.get_identify_code).performClick();
        assertEquals(login.getString(R.string.please_input_right_phone_number), ShadowToast.getTextOfLatestToast());
        // An empty reply means no code was stored for the short number, so the request never
        // reached the server.
        assertEquals("", Server.admin("code 1390000"));

        login = withCode("13900000001");
        TextView button = login.findViewById(R.id.get_identify_code);
        // Once a code was sent, the button stops taking clicks.
        assertEquals(false, button.isClickable());
    }

    @Test
    public void certifiedUserLogsIn() {
        Activity login = withCode("13800000001");
        login.findViewById(R.id.next).performClick();
        Launcher.started(login, MainActivity.class);
        assertEquals("13800000001", SPUser.getPhoneNum());
        // The server already knows this number as user 1001, and its token has 32 characters.
        assertEquals(1001, SPUser.getUserId());
        assertEquals(32, SPUser.getToken().length());
    }

    @Test
    public void wrongCodeShowsServerMessage() {
        Activity login = withCode("13800000003");
        // Types a code that surely differs from the one sent: 111111 when the sent code is 000000,
        // otherwise 000000.
        type(login, R.id.edit_code, "000000".equals(Server.admin("code 13800000003")) ? "111111" : "000000");
        login.findViewById(R.id.next).performClick();
        // The error text comes from the server, so the wait is for any toast other than the
        // send-code success.
        Launcher.until(() -> ShadowToast.getTextOfLatestToast() != null
                && !login.getString(R.string.send_code_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty token shows that nothing was saved for the failed login.
        assertEquals("", SPUser.getToken());
    }

    @Test
    public void newUserPassesRealNameCheck() {
        Activity login = withCode("13900000002");
        login.findViewById(R.id.next).performClick();
        RealNameActivity realName = Launcher.open(Launcher.started(login, RealNameActivity.class));

        type(realName, R.id.edit_user_name, "赵六");
        realName.findViewById(R.id.confirm).performClick();
        // A name alone is refused with the ID-number prompt, and no next screen starts.
        assertEquals(realName.getString(R.string.please_input_idcard), ShadowToast.getTextOfLatestToast());

        type(realName, R.id.edit_user_code, "110101199003077352");
        realName.findViewById(R.id.confirm).performClick();
        Launcher.started(realName, DepositActivity.class);
        // The server record now holds the ID number that was typed.
        assertEquals("110101199003077352", Server.user("13900000002").getString("user_code"));
    }

    @Test
    public void staleLoginReturnsToLogin() {
        // Stores a login whose token the server won't accept, then opens the real-name screen
        // directly.
        SPUser.savePhoneNum("13800000003");
        SPUser.saveUserId(1003);
        SPUser.saveToken("stale");
        RealNameActivity realName = Launcher.open(new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), RealNameActivity.class));
        type(realName, R.id.edit_user_name, "王五");
        type(realName, R.id.edit_user_code, "11010519491231002X");
        realName.findViewById(R.id.confirm).performClick();
        Launcher.started(realName, LoginActivity.class);
        // After the rejection, the stored token is cleared and the user id is back to 0.
        assertEquals("", SPUser.getToken());
        assertEquals(0, SPUser.getUserId());
    }
}
