/*
 * Checks two things on the login screen. Asking for a code with no phone number typed only shows a
 * toast. The agreement link opens the bundled page, and the next button stays disabled while the
 * agreement box is unchecked.
 */
package com.zaldaria.usebike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.xyd.baselibrary.activity.LoadUrlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    @Test
    public void emptyNumberIsRefusedAndAgreementOpens() {
        Activity login = Launcher.start();
        // With the phone field still empty, the code request stops at validation, and the latest
        // toast must be the prompt to enter a number.
        login.findViewById(R.id.get_identify_code).performClick();
        assertEquals(login.getString(R.string.please_input_new_phone_number), ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.tv_user_agreement).performClick();
        // getNextStartedActivity returns the intent the agreement tap produced. The test then
        // checks that the intent targets the web-page screen with the asset URL.
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(LoadUrlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("file:///android_asset/H5/yhxy.html", page.getStringExtra("url"));
    }

    @Test
    public void loginNeedsTheAgreement() {
        Activity login = Launcher.start();
        LoginJobsTest.type(login, R.id.edit_phone_number, "13800000001");
        // This unchecks the agreement before the code is typed, so both fields are filled and the
        // checkbox is the only thing keeping next disabled.
        login.findViewById(R.id.agree).performClick();
        LoginJobsTest.type(login, R.id.edit_code, "123456");
        assertFalse(login.findViewById(R.id.next).isEnabled());
        login.findViewById(R.id.agree).performClick();
        assertTrue(login.findViewById(R.id.next).isEnabled());
    }
}
