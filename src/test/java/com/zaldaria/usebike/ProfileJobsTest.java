/*
 * Tests of the profile screen and the rows it opens, run against the local server and checked
 * against its user records. Most steps open screens with Launcher.started and Launcher.open. When
 * a screen returns a result, the test hands it back to the caller with receiveResult by hand; a
 * few steps reuse PayJobsTest.next. The static `main` keeps the map opened by profile, so a test
 * can check the map's avatar too. Before each test, Glide's static singletons are cleared by
 * reflection.
 */
package com.zaldaria.usebike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.android.bike.activity.DepositActivity;
import com.android.bike.activity.LoginActivity;
import com.android.bike.activity.MainActivity;
import com.android.bike.activity.UrlActivity;
import com.android.bike.maintain.MainMaintainActivity;
import com.android.bike.profile.*;
import com.android.bike.profit.MainProfitActivity;
import com.android.bike.utils.SPUser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.xyd.baselibrary.activity.LoadUrlActivity;
import com.xyd.baselibrary.widget.MyAlertDialog;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Set by each profile call to the map it opens, so it always refers to the latest map.
     */
    static MainActivity main;

    @BeforeClass
    public static void server() {
        Server.ensureRunning();
    }

    /** Each test is a fresh phone: Glide's singleton must not keep the previous one's cache folder. */
    @Before
    public void freshGlide() throws Exception {
        // getDeclaredField throws if Glide lacks a field of that name, which would fail every test
        // here before it runs.
        Field glide = Glide.class.getDeclaredField("glide"), cache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        glide.setAccessible(true);
        // Static fields take null as the target; nulling them makes Glide build a new instance on
        // its next use.
        glide.set(null, null);
        cache.setAccessible(true);
        cache.set(null, null);
    }

    /** Logs in from the launcher; returns the map's intent. */
    static Intent login(String phone) {
        Activity login = LoginJobsTest.withCode(phone);
        login.findViewById(R.id.next).performClick();
        // Returns the map's intent without opening it, so the caller decides when to open it, as
        // profile does.
        return Launcher.started(login, MainActivity.class);
    }

    /** A new phone from the launcher: its account is made, it passes the real-name check and opens the map. */
    static Intent newRider(String phone, String idNumber) {
        Activity login = LoginJobsTest.withCode(phone);
        login.findViewById(R.id.next).performClick();
        RealNameActivity realName = Launcher.open(Launcher.started(login, RealNameActivity.class));
        LoginJobsTest.type(realName, R.id.edit_user_name, "赵六");
        LoginJobsTest.type(realName, R.id.edit_user_code, idNumber);
        realName.findViewById(R.id.confirm).performClick();
        // Only checks that the deposit screen was started. The map intent is built directly, so
        // the rider reaches the map without paying.
        Launcher.started(realName, DepositActivity.class);
        return new Intent(realName, MainActivity.class);
    }

    /** Opens the map, waits for the user's info it caches and opens the profile from the map's avatar. */
    static ProfileActivity profile(Intent map) {
        // Clears the stored info first, so the wait below can only end with info this map fetched.
        SPUser.saveUserInfo("");
        main = Launcher.open(map);
        Launcher.until(() -> !SPUser.getUserInfo().isEmpty());
        main.findViewById(R.id.head).performClick();
        return Launcher.open(Launcher.started(main, ProfileActivity.class));
    }

    /** Taps a row and opens the screen it starts. */
    static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        return Launcher.open(Launcher.started(from, screen));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits until the image view shows a picture that Glide loaded. */
    static void shown(ImageView view) {
        // Checking getCurrent() waits past any placeholder shown before the loaded picture.
        Launcher.until(() -> view.getDrawable() != null && view.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
    }

    /** Confirms the next confirmation dialog. */
    static void confirm() {
        // Waits for a showing MyAlertDialog, so an older or other kind of dialog is not tapped by
        // mistake.
        Launcher.until(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    /** A paged list: waits for its rows, then pulls up for more, which the short last page ends. */
    static RecyclerView paged(Activity screen, int rows) {
        RecyclerView list = screen.findViewById(R.id.data);
        Launcher.until(() -> list.getChildCount() == rows);
        ((BGARefreshLayout) screen.findViewById(R.id.refreshLayout)).beginLoadingMore();
        // The toast is read right after the pull, so the no-more-data message must already be the
        // latest toast.
        assertEquals(screen.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        return list;
    }

    static JSONArray shares(String phone) {
        JSONArray shares = Server.user(phone).getJSONArray("shares");
        // Returns an empty array when the user has never shared, so callers can call size()
        // without a null check.
        return shares == null ? new JSONArray() : shares;
    }

    @Test
    public void profileShowsUserAndOpensEachRow() {
        ProfileActivity profile = profile(login("13800000002"));
        assertEquals("运维小李", text(profile, R.id.tv_user_alias));
        assertEquals("13800000002", text(profile, R.id.tv_mobile_phone));
        shown(profile.findViewById(R.id.head));
        // The two arrays pair up by index, row i with screen i, and must stay the same length. The
        // profile stays open while each row is tapped.
        int[] rows = {R.id.toolbar_right_title, R.id.profile_tab, R.id.my_wallet, R.id.my_travel, R.id.my_credit,
                R.id.my_message, R.id.invite_friend, R.id.introduction, R.id.operation, R.id.profit};
        Class<?>[] screens = {SettingActivity.class, PersonInformationActivity.class, MyWalletActivity.class,
                MyTravelListActivity.class, MyCreditScoreActivity.class, MyMessageActivity.class, InviteFriendActivity.class,
                UserGuidenceActivity.class, MainMaintainActivity.class, MainProfitActivity.class};
        for (int i = 0; i < rows.length; i++)
            open(profile, rows[i], (Class<? extends Activity>) screens[i]);
    }

    @Test
    public void changeAvatarFromCamera() throws Exception {
        // Storage is reported as mounted, so the app takes its camera path, which writes to
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProfileActivity profile = profile(login("13800000001"));
        PersonInformationActivity info = open(profile, R.id.profile_tab, PersonInformationActivity.class);
        info.findViewById(R.id.head_info).performClick();
        // The photo choice appears in a popup window, found through the application's shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo).performClick();
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a small PNG to the file the camera intent names, as a camera would, before
        // reporting RESULT_OK.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        LoginJobsTest.toast(info, info.getString(R.string.head_upload_success));
        // The server names the stored photo with a prefix tied to the user.
        assertTrue(Server.user("13800000001").getString("user_photos").startsWith("head_1001_"));
        // neither had an avatar before: the picture they now load is the new one
        shown(profile.findViewById(R.id.head));
        shown(main.findViewById(R.id.head));
    }

    @Test
    public void changeNicknameAndPhone() {
        // The ID number given here must match the one entered later when changing the phone
        // number.
        ProfileActivity profile = profile(newRider("13700000001", "110101199501011233"));
        PersonInformationActivity info = open(profile, R.id.profile_tab, PersonInformationActivity.class);
        info.findViewById(R.id.my_nickname).performClick();
        Intent asked = Launcher.started(info, NickNameActivity.class);
        NickNameActivity nick = Launcher.open(asked);
        LoginJobsTest.type(nick, R.id.et_nickname, "小赵");
        nick.findViewById(R.id.toolbar_right_title).performClick();
        // Launcher.open does not send results back, so the nickname screen's result is given to
        // the info screen by hand.
        shadowOf(info).receiveResult(asked, Activity.RESULT_OK, shadowOf(nick).getResultIntent());
        Launcher.until(() -> "小赵".equals(text(profile, R.id.tv_user_alias)));
        assertEquals("小赵", Server.user("13700000001").getString("user_alias"));

        info.findViewById(R.id.bind_number).performClick();
        asked = Launcher.started(info, ModifyPhoneNumberActivity.class);
        ModifyPhoneNumberActivity modify = Launcher.open(asked);
        LoginJobsTest.type(modify, R.id.edit_phone_number, "13700000002");
        modify.findViewById(R.id.get_identify_code).performClick();
        // Polls the server's admin query until the code it sent to the new number is available.
        Launcher.until(() -> !Server.admin("code 13700000002").isEmpty());
        LoginJobsTest.type(modify, R.id.edit_code, Server.admin("code 13700000002"));
        // A wrong ID number is refused first; the one from the real-name check then succeeds.
        LoginJobsTest.type(modify, R.id.edit_text, "440305198808084566");
        modify.findViewById(R.id.bn_submit).performClick();
        LoginJobsTest.toast(modify, "身份证号码与实名信息不符");
        LoginJobsTest.type(modify, R.id.edit_text, "110101199501011233");
        modify.findViewById(R.id.bn_submit).performClick();
        Launcher.until(modify::isFinishing);
        shadowOf(info).receiveResult(asked, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals("13700000002", SPUser.getPhoneNum());
        Launcher.until(() -> "13700000002".equals(text(profile, R.id.tv_mobile_phone)));
        // The nickname carries over to the record under the new number.
        assertEquals("小赵", Server.user("13700000002").getString("user_alias"));
    }

    @Test
    public void settings() {
        ProfileActivity profile = profile(login("13800000002"));
        shown(profile.findViewById(R.id.head));
        SettingActivity setting = open(profile, R.id.toolbar_right_title, SettingActivity.class);
        // The cache size text is digits, a point, one digit, an optional K and then B.
        assertTrue(text(setting, R.id.tv_data).matches("\\d+\\.\\dK?B"));
        setting.findViewById(R.id.ll_clear_cache).performClick();
        confirm();
        assertEquals("0.0B", text(setting, R.id.tv_data));

        // The first check finds an update and, once confirmed, fails to download it, so no package
        // file is left.
        setting.findViewById(R.id.ll_check_version).performClick();
        confirm();
        LoginJobsTest.toast(setting, setting.getString(R.string.service_error));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "usbike/sharebike.apk").exists());
        // once the update is installed, the app is the server's latest version
        shadowOf(setting.getPackageManager()).getInternalMutablePackageInfo(setting.getPackageName()).versionName = "1.0.1";
        setting.findViewById(R.id.ll_check_version).performClick();
        LoginJobsTest.toast(setting, "已是当前最新版本！");

        setting.findViewById(R.id.logout).performClick();
        confirm();
        Launcher.started(setting, LoginActivity.class);
        // Logging out clears both the token and the cached user info.
        assertEquals("", SPUser.getToken());
        assertEquals("", SPUser.getUserInfo());
    }

    @Test
    public void helpPagesAndAbout() throws Exception {
        UserGuidenceActivity guide = open(profile(login("13800000003")), R.id.introduction, UserGuidenceActivity.class);
        RecyclerView list = guide.findViewById(R.id.data);
        Launcher.until(() -> list.getChildCount() == 6);
        // The null entry marks row 4, which opens the About screen instead of a page.
        String[] pages = {"H5/sightup.html", "H5/money.html", "H5/lock.html", "H5/returncar.html", null, "H5/yhxy.html"};
        for (int i = 0; i < pages.length; i++) {
            list.getChildAt(i).findViewById(R.id.guidence_ll).performClick();
            if (pages[i] == null) {
                assertEquals("版本 v1.0.0", text(Launcher.open(Launcher.started(guide, AboutActivity.class)), R.id.tv_version));
                continue;
            }
            Intent page = Launcher.started(guide, LoadUrlActivity.class);
            assertEquals("file:///android_asset/" + pages[i], page.getStringExtra("url"));
            // Opening the asset throws if the page is missing from the app's assets, so each
            // address points to a real file.
            guide.getAssets().open(pages[i]).close();
            Launcher.open(page);
        }
    }

    @Test
    public void inviteFriends() {
        InviteFriendActivity invite = open(profile(login("13800000003")), R.id.invite_friend, InviteFriendActivity.class);
        assertEquals("UB1003", text(invite, R.id.tv_invite_code));
        invite.findViewById(R.id.weixin).performClick();
        // Tapping the WeChat button makes the server record one share of type "0", and the app
        // starts a chooser.
        Launcher.until(() -> shares("13800000003").size() == 1);
        assertEquals("0", shares("13800000003").getJSONObject(0).getString("share_type"));
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void messages() {
        MyMessageActivity messages = open(profile(login("13800000003")), R.id.my_message, MyMessageActivity.class);
        // This user has two messages, and the first one opens a web page.
        RecyclerView list = paged(messages, 2);
        list.getChildAt(0).findViewById(R.id.msg_item_rl).performClick();
        Intent page = Launcher.started(messages, UrlActivity.class);
        assertEquals("http://app.company.example:8080/promo_1.html", page.getStringExtra("url"));
        Launcher.open(page);
    }

    @Test
    public void maintainerApplicationSubmittedAgain() {
        OprationActivity intro = open(profile(login("13800000003")), R.id.operation, OprationActivity.class);
        intro.findViewById(R.id.bn_submit).performClick();
        OperationPhoneActivity phone = PayJobsTest.next(intro, OperationPhoneActivity.class);
        LoginJobsTest.type(phone, R.id.edit_code, "000000"); // no code was sent for it
        phone.findViewById(R.id.next).performClick();
        FileUploadActivity upload = PayJobsTest.next(phone, FileUploadActivity.class);
        MaintainJobsTest.photo(upload, R.id.positive, true);
        MaintainJobsTest.photo(upload, R.id.negative, false);
        MaintainJobsTest.photo(upload, R.id.all, true);
        // The loop runs twice, showing that a repeated submit gets the same answer on the code.
        for (int i = 0; i < 2; i++) { // each submit sends the photos and the server answers on the code
            ShadowToast.reset();
            upload.findViewById(R.id.submit).performClick();
            LoginJobsTest.toast(upload, "验证码错误或已失效");
        }
    }

    @Test
    public void credit() {
        MyCreditScoreActivity score = open(profile(login("13800000001")), R.id.my_credit, MyCreditScoreActivity.class);
        // The score, its rating and the last change are all shown from the seed user's record.
        assertEquals("100", text(score, R.id.tv_credit_score));
        assertEquals("信用极好", text(score, R.id.tv_credit_evaluate));
        assertEquals("+2", text(score, R.id.tv_prev_credit));
        MyCreditDetailsActivity details = open(score, R.id.tv_credit_details, MyCreditDetailsActivity.class);
        RecyclerView list = paged(details, 1);
        assertEquals("规范停车", ((TextView) list.getChildAt(0).findViewById(R.id.tv_type)).getText().toString());
    }

    @Test
    public void tripsWithPathAndShare() {
        MyTravelListActivity trips = open(profile(login("13800000001")), R.id.my_travel, MyTravelListActivity.class);
        RecyclerView list = paged(trips, 1);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_bike_code)).getText().toString().contains("10000002"));
        list.getChildAt(0).findViewById(R.id.trip_item_rl).performClick();
        MyTravelDetailsActivity trip = Launcher.open(Launcher.started(trips, MyTravelDetailsActivity.class));
        AMap map = ((MapView) trip.findViewById(R.id.map)).getMap();
        Launcher.until(() -> !map.getPolylines().isEmpty());
        // The trip's path is drawn as one line of three points, and the last point's latitude is
        // checked to 1e-9.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        assertEquals(22.6612, map.getPolylines().get(0).getPoints().get(2).latitude, 1e-9);
        // Counts the existing shares first, so the check holds whatever shares this user already
        // has.
        int before = shares("13800000001").size();
        trip.findViewById(R.id.qq).performClick();
        Launcher.until(() -> shares("13800000001").size() == before + 1);
        assertEquals("2", shares("13800000001").getJSONObject(before).getString("share_type"));
    }
}
