/*
 * Drives the maintainer side of the app end to end under Robolectric, against the local test
 * server that each class makes sure is running. Static helpers log a user in, place the phone at
 * the city centre, open screens by tapping and following the intents they start, and find map
 * markers through AMap; MapJobsTest reuses several of them. swap chains the helpers together: it
 * paints a QR picture for the camera, feeds the scan screen's result back to the map, binds a
 * Bluetooth service, runs the socket service three times, then feeds the unlock result back. Tests
 * share the server's state, so what one reserves or swaps is visible to the next.
 */
package com.zaldaria.usebike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.android.bike.activity.MainActivity;
import com.android.bike.activity.ScanCodeActivity;
import com.android.bike.activity.UnlockBikeLoadingActivity;
import com.android.bike.maintain.MainMaintainActivity;
import com.android.bike.maintain.MaintainAccountActivity;
import com.android.bike.maintain.MaintainCreditScoreActivity;
import com.android.bike.maintain.MaintainGuideActivity;
import com.android.bike.maintain.MaintainInComeCenterActivity;
import com.android.bike.maintain.MaintainIncomeDetailActivity;
import com.android.bike.maintain.MaintainTaskActivity;
import com.android.bike.maintain.TaskGuidenceActivity;
import com.android.bike.profile.FileUploadActivity;
import com.android.bike.profile.InviteFriendActivity;
import com.android.bike.profile.MyCreditDetailsActivity;
import com.android.bike.profile.OperationPhoneActivity;
import com.android.bike.profile.OprationActivity;
import com.android.bike.profile.PersonInformationActivity;
import com.android.bike.profile.UploadFailActivity;
import com.android.bike.profile.UploadSuccessActivity;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.Utility;
import com.android.bike.view.BikeTaskSuccessDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.network.bluetooth.UartService;
import com.network.entity.req.UserGetInfoReq;
import com.network.socket.SocketNetWork;
import com.xyd.baselibrary.activity.LoadUrlActivity;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MaintainJobsTest {
    @BeforeClass
    public static void server() {
        // Runs once before the tests of this class, so every helper that calls Server.admin or
        // Server.user finds the server up.
        Server.ensureRunning();
    }

    /** Logs in from the launcher and opens the rider map. */
    static MainActivity login(String phone) {
        // ProfileJobsTest.login returns the intent of the rider map, and main opens it and waits
        // for the user info.
        return main(ProfileJobsTest.login(phone));
    }

    /** Opens the rider map and waits for the user's info it fetches. */
    static MainActivity main(Intent intent) {
        return fetched(Launcher.open(intent));
    }

    /** Waits until a map screen holds the user's info it fetched (what its role switch and avatar read). */
    static <T extends Activity> T fetched(T screen) {
        // This reads the private field by reflection and polls until the screen's own fetch has
        // stored a value there. The generic type lets callers keep the concrete screen class
        // without a cast.
        Launcher.until(() -> ReflectionHelpers.getField(screen, "userGetInfoReq") != null);
        return screen;
    }

    /** Taps a view and returns the intent of the screen it starts. */
    static Intent tap(Activity from, int id, Class<? extends Activity> screen) {
        from.findViewById(id).performClick();
        // The click only records the start of the next screen. Launcher.started picks up that
        // intent, and the caller decides whether to open it.
        return Launcher.started(from, screen);
    }

    /** The role switch's "operation" entry, and the screen it opens. */
    static Intent operation(MainActivity main, Class<? extends Activity> expected) {
        // bn_right shows the role-switch dialog. The entry is looked up in the latest dialog, so
        // no other dialog may open between the click and the lookup.
        main.findViewById(R.id.bn_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_operation).performClick();
        return Launcher.started(main, expected);
    }

    /** The phone's position: the city centre. */
    static void here() {
        // The fine-location permission is granted before the fix is simulated. The coordinates are
        // the same as MapJobsTest.CENTRE.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.659166);
        fix.setLongitude(114.071238);
        // Stamps the fix with the current wall-clock time, so it carries a fresh time rather than
        // zero.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** A certified maintainer at the city centre opens the maintainer map from the role switch. */
    static MainMaintainActivity maintainer() {
        // The fix is set before the login, so the maintainer map already has a position when it
        // opens.
        here();
        // Runs the chain login, then the role switch's operation entry, then the maintainer map,
        // then waiting for its user info. The account must already be a certified maintainer, or
        // the switch opens another screen and Launcher.started would not find
        // MainMaintainActivity.
        MainMaintainActivity map = fetched(Launcher.open(operation(login("13800000002"), MainMaintainActivity.class)));
        // Waits for the markers at both positions the tests rely on, so callers can tap them
        // straight away.
        Launcher.until(() -> marker(map, 22.663, 114.0742) != null && marker(map, 22.662, 114.071) != null);
        return map;
    }

    static AMap aMap(Activity screen) {
        // Each call looks the map up again from the screen's map view, so it always reads the map
        // of the screen that is passed in.
        return ((MapView) screen.findViewById(R.id.map)).getMap();
    }

    static Marker marker(Activity screen, double lat, double lng) {
        // Positions match within 1e-6 degrees on each axis. For example, a marker at 22.6620004
        // still matches 22.662. The first match in getMarkers order wins, and null means no marker
        // is there yet.
        for (Marker m : aMap(screen).getMarkers())
            if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) return m;
        return null;
    }

    static View shown(Activity screen, int id) {
        View view = screen.findViewById(id);
        // Polls until the view becomes visible and returns the same view object. Its visibility
        // can change again after the helper returns.
        Launcher.until(() -> view.getVisibility() == View.VISIBLE);
        return view;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        // Searches the whole window's decor view, so any view the screen has inflated can be read.
        return text(screen.getWindow().getDecorView(), id);
    }

    static RecyclerView rows(Activity screen, int id, int count) {
        RecyclerView list = screen.findViewById(id);
        // Waits for an exact count of laid-out children. A list that settles with more or fewer
        // rows keeps the wait going.
        Launcher.until(() -> list.getChildCount() == count);
        return list;
    }

    /** Fills one photo slot from the camera or the gallery, answering as that app does. */
    static void photo(FileUploadActivity upload, int slot, boolean camera) {
        upload.findViewById(slot).performClick();
        // The slot tap opens a popup with camera and album choices, and the latest popup window is
        // taken to be that one.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(camera ? R.id.take_photo : R.id.from_album).performClick();
        // The chosen entry starts an activity for a result. The test takes its intent and builds
        // the answer a camera or gallery app would give.
        Intent asked = shadowOf(upload).getNextStartedActivityForResult().intent, answer = new Intent();
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
            // The camera answer carries the 64 by 48 bitmap itself in the data extra.
            answer.putExtra("data", picture);
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            // The gallery answer is a content URI. Its last segment is the slot's view id, so each
            // slot gets its own URI and its own registered stream of PNG bytes.
            answer.setData(Uri.parse("content://media/external/images/media/" + slot));
            shadowOf(upload.getContentResolver()).registerInputStream(answer.getData(), new ByteArrayInputStream(png.toByteArray()));
        }
        // Delivering RESULT_OK with the matching request intent runs the upload screen's own
        // result handling for that slot.
        shadowOf(upload).receiveResult(asked, Activity.RESULT_OK, answer);
    }

    /** The number of files in a zip the stand-in serves. */
    static int entries(String name) throws Exception {
        int n = 0;
        // The zip is read as a stream from the local test server. For example, three filled photo
        // slots should give a count of 3.
        try (ZipInputStream zip = new ZipInputStream(new URL("http://127.0.0.1:8080/" + name).openStream())) {
            while (zip.getNextEntry() != null) n++;
        }
        return n;
    }

    /** The camera sees a QR code with this text (lib_zxing's stand-in reads the picture file). */
    static void camera(String code) throws Exception {
        // Encodes the text as a 240 by 240 QR matrix. Each set module becomes a black pixel and
        // every other pixel white.
        BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++)
            for (int y = 0; y < 240; y++) image.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        File png = File.createTempFile("bike", ".png");
        ImageIO.write(image, "png", png);
        // The scanner reads this system property to find the picture. It stays set for the rest of
        // the JVM until another call to camera replaces it.
        System.setProperty("usebike.camera.image", png.getPath());
    }

    /** Plays the system's part for the ride socket: runs the next start of it (the lock's bind is skipped). */
    static void socket() {
        // The one-element array lets the lambda store the intent it found, because a lambda may
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedService removes each intent it returns, so starts of other services are
        // skipped until one for SocketNetWork turns up.
        Launcher.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && next[0].getComponent().getClassName().equals(SocketNetWork.class.getName()));
        // Builds the service from that intent and runs one start command with start id 1, standing
        // in for what the system would do.
        Robolectric.buildIntentService(SocketNetWork.class, next[0]).create().startCommand(0, 1);
    }

    /** Taps bike 20000168 and reserves it for a swap; returns the reserved-task panel. */
    static View reserve(MainMaintainActivity map) {
        Launcher.until(() -> marker(map, 22.662, 114.071) != null);
        // The marker is looked up again after the wait, so the click goes to the marker that is
        // drawn now.
        aMap(map).performMarkerClick(marker(map, 22.662, 114.071));
        // The order button is on the bike panel, which only shows after the marker tap.
        shown(map, R.id.view_bike_order_task).findViewById(R.id.btn_order_soon).performClick();
        return shown(map, R.id.view_order_task_success);
    }

    /** Scans a bike's code from the map and unlocks it for a swap; returns the task panel, drawn for that bike. */
    static View swap(MainMaintainActivity map, String code) throws Exception {
        camera("http://app.company.example/bike?id=" + code);
        // tap returns the scan intent. That same intent is later passed to receiveResult, so the
        // map sees a reply to its own request.
        Intent scanning = tap(map, R.id.scan, ScanCodeActivity.class);
        ScanCodeActivity scan = Launcher.open(scanning);
        Launcher.until(scan::isFinishing);
        // The scanner finishes on its own once it has decoded the picture. Its result intent is
        // then handed to the map as if the system had returned it.
        shadowOf(map).receiveResult(scanning, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        Intent unlocking = Launcher.started(map, UnlockBikeLoadingActivity.class);
        // The unlock screen must receive the decoded bike code, not the full URL painted into the
        // QR code.
        assertEquals(code, unlocking.getStringExtra("result"));
        Application app = RuntimeEnvironment.getApplication();
        // Registers a real UartService binder under its component name, so the unlock screen's
        // bindService call connects without a system service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class),
                Robolectric.buildService(UartService.class).create().get().onBind(null));
        UnlockBikeLoadingActivity unlock = Launcher.open(unlocking);
        for (int i = 0; i < 3; i++) socket(); // connect, user_use_bike, then wait for the push
        Launcher.until(unlock::isFinishing);
        // Before the map gets the result, the server must already show a ride for this bike on the
        // maintainer's account.
        assertEquals(code, Server.user("13800000002").getJSONObject("ride").getString("bike_code"));
        shadowOf(map).receiveResult(unlocking, Activity.RESULT_OK, shadowOf(unlock).getResultIntent());
        View task = shown(map, R.id.view_bike_task_begin);
        // The task panel may show before its fields are filled, so the wait is on the bike number.
        Launcher.until(() -> code.equals(text(task, R.id.tv_bike_num)));
        return task;
    }

    /** The task-done dialogs on screen. */
    static List<Dialog> done() {
        List<Dialog> shown = new ArrayList<>();
        // Keeps only success dialogs that are still showing. Dismissed ones stay in
        // getShownDialogs, and without this filter a back-pressed dialog would still be counted.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof BikeTaskSuccessDialog && d.isShowing()) shown.add(d);
        return shown;
    }

    static void idle(int seconds) {
        // Advances the main looper's clock by the given seconds and runs the tasks that fall due,
        // such as countdown ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static boolean reserved(String bike) {
        // A bike counts as reserved when the server's JSON for it has an order key. That key
        // disappears when the reservation is cancelled.
        return Server.admin("bike " + bike).contains("\"order\"");
    }

    /** Waits until the rider map holds the user's info with this operation_cert, which its role switch routes on. */
    static void routesOn(MainActivity main, String cert) {
        // Polls the same private field that fetched reads until its operation_cert equals the
        // expected value. Each fresh fetch of the user info replaces the object in that field.
        Launcher.until(() -> cert.equals(ReflectionHelpers.<UserGetInfoReq>getField(main, "userGetInfoReq").operation_cert));
    }

    /** The maintainer's income centre, opened from the map's avatar. */
    static MaintainInComeCenterActivity centre(MainMaintainActivity map) {
        return Launcher.open(tap(map, R.id.head, MaintainInComeCenterActivity.class));
    }

    @Test
    public void apply() throws Exception {
        // The applicant logs in through PayJobsTest and is not certified yet, so the role switch
        // should open the application intro.
        MainActivity main = fetched(PayJobsTest.login("13800000003"));
        operation(main, OprationActivity.class);
        OprationActivity intro = PayJobsTest.next(main, OprationActivity.class); // the screen the switch opened
        intro.findViewById(R.id.bn_submit).performClick();
        OperationPhoneActivity phone = PayJobsTest.next(intro, OperationPhoneActivity.class);
        // Reads the login code now, so the wait below can tell when the server has issued the new
        // code for this screen.
        String loginCode = Server.admin("code 13800000003");
        phone.findViewById(R.id.get_identify_code).performClick();
        // Polls until the server's stored code differs from the login code. The code typed next is
        // then the one just requested.
        Launcher.until(() -> !loginCode.equals(Server.admin("code 13800000003")));
        LoginJobsTest.type(phone, R.id.edit_code, Server.admin("code 13800000003"));
        phone.findViewById(R.id.next).performClick();
        FileUploadActivity upload = PayJobsTest.next(phone, FileUploadActivity.class);
        upload.findViewById(R.id.submit).performClick(); // no photos yet: the zip is never made
        LoginJobsTest.toast(upload, upload.getString(R.string.network_failer));
        // The three slots are filled by camera, gallery, then camera, so both answer paths in
        // photo are exercised.
        photo(upload, R.id.positive, true);
        photo(upload, R.id.negative, false);
        photo(upload, R.id.all, true);
        upload.findViewById(R.id.submit).performClick();
        UploadSuccessActivity review = PayJobsTest.next(upload, UploadSuccessActivity.class);
        // After the upload the server holds the application as pending with operation_cert 2, and
        // its zip must hold one file per photo.
        assertEquals("2", Server.user("13800000003").getString("operation_cert"));
        assertEquals(3, entries(Server.user("13800000003").getString("operation_photos")));

        // Each time the user is back on the same map, its role switch routes on the new state.
        review.findViewById(R.id.bn_submit).performClick();
        PayJobsTest.closed(review);
        // Waits for the map to refetch and hold cert 2. Only then should the switch route to the
        // review screen.
        routesOn(main, "2");
        operation(main, UploadSuccessActivity.class);
        review = PayJobsTest.next(main, UploadSuccessActivity.class);
        // The server refuses the application before review is left, so the next refetch brings
        // cert 3 and the switch routes to the failure screen.
        Server.admin("refuse 13800000003");
        review.findViewById(R.id.bn_submit).performClick();
        PayJobsTest.closed(review);
        routesOn(main, "3");
        operation(main, UploadFailActivity.class);
    }

    @Test
    public void maintainerMap() {
        MainMaintainActivity map = maintainer();
        // Copies the current markers before the pan. The contains checks below then compare
        // against the old marker objects, not the redrawn ones.
        List<Marker> drawn = new ArrayList<>(aMap(map).getMarkers());
        aMap(map).moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(22.66, 114.072))); // a pan: the same bikes and points
        Launcher.until(() -> Stream.of(marker(map, 22.663, 114.0742), marker(map, 22.662, 114.071))
                .allMatch(m -> m != null && !drawn.contains(m))); // drawn again, the old ones gone
        // An equal count after the redraw means the old markers were removed, not left beside the
        // new ones.
        assertEquals(drawn.size(), aMap(map).getMarkers().size());
        aMap(map).performMarkerClick(marker(map, 22.663, 114.0742));
        // Tapping the marker at the other position opens the message panel. Its count field must
        // show the value the server sends for that point.
        assertEquals("12", text(shown(map, R.id.view_bike_message), R.id.tv_count));
    }

    @Test
    public void reserveAndCancelTask() {
        MainMaintainActivity map = maintainer();
        // reserve taps the bike at the second waited position, and the panel must show that bike's
        // number.
        View task = reserve(map);
        assertEquals("20000168", text(task, R.id.tv_bike_num));
        assertTrue(reserved("20000168"));
        task.findViewById(R.id.btn_order_cancel).performClick();
        LoginJobsTest.toast(map, "取消预约换电成功");
        assertEquals(View.GONE, task.getVisibility());
        assertFalse(reserved("20000168"));
        // The clock text is read after the cancel. If the countdown were still running, three idle
        // seconds would change it.
        String clock = text(task, R.id.tv_clock);
        idle(3);
        assertEquals(clock, text(task, R.id.tv_clock)); // the countdown stopped with the order
        assertEquals(View.GONE, task.getVisibility());

        // Reserved again, then a tap on empty map (no bike selected any more) before the cancel.
        ShadowToast.reset();
        reserve(map);
        // A tap on empty map clears the selected bike. The cancel below must still work on the
        // reservation the panel shows.
        aMap(map).performMapClick(new LatLng(22.66, 114.072));
        task.findViewById(R.id.btn_order_cancel).performClick();
        LoginJobsTest.toast(map, "取消预约换电成功");
        assertFalse(reserved("20000168"));

        // A cancel that cannot reach the server says so.
        reserve(map);
        // While the server cannot be reached, the cancel should report a service error instead of
        // succeeding.
        Server.offline(() -> {
            task.findViewById(R.id.btn_order_cancel).performClick();
            LoginJobsTest.toast(map, map.getString(R.string.service_error));
        });
    }

    /** While the server is down, an order and a wage refresh say so, and the refresh can be pulled again. */
    @Test
    public void serverDownToasts() {
        MainMaintainActivity map = maintainer();
        // The wage list screen is opened first and its rows are loaded while the server is up.
        // Only the later refreshes then run against a server that is down.
        MaintainAccountActivity account = Launcher.open(tap(centre(map), R.id.my_account, MaintainAccountActivity.class));
        MaintainIncomeDetailActivity wages = Launcher.open(tap(account, R.id.tv_income_detail, MaintainIncomeDetailActivity.class));
        RecyclerView list = wages.findViewById(R.id.rl_recyclerview);
        Launcher.until(() -> list.getChildCount() > 0);
        aMap(map).performMarkerClick(marker(map, 22.662, 114.071));
        View order = shown(map, R.id.view_bike_order_task);
        Server.offline(() -> {
            order.findViewById(R.id.btn_order_soon).performClick();
            LoginJobsTest.toast(map, map.getString(R.string.service_error));
            BGARefreshLayout refresh = wages.findViewById(R.id.rl_bgarefreshlayout);
            // Two pulls in a row: each resets the toasts first, so the second check proves the
            // second pull also failed with a toast. That shows a failed refresh does not block the
            // next one.
            for (int pull = 0; pull < 2; pull++) {
                ShadowToast.reset();
                refresh.beginRefreshing();
                LoginJobsTest.toast(wages, wages.getString(R.string.service_error));
            }
        });
    }

    /** A tap on a bike another user has reserved, after a tap on a free one, is told so and orders nothing. */
    @Test
    public void bookedBike() {
        // The rider account is prepared and reserves a bike through the rider map. The maintainer
        // who logs in next sees that bike as taken.
        PayJobsTest.fund("13800000001", 0);
        MapJobsTest.reserve(MapJobsTest.map("13800000001"), "10000002");
        SPUser.cleanLogin(); // the rider logs out, the maintainer logs in on the same phone
        ShadowToast.reset();
        MainMaintainActivity map = maintainer();
        // The first tap is on a free bike and leaves its order panel showing. The second tap, on
        // the reserved bike, must close that panel.
        aMap(map).performMarkerClick(marker(map, 22.662, 114.071));
        View order = shown(map, R.id.view_bike_order_task);
        Launcher.until(() -> marker(map, 22.6585, 114.0701) != null);
        aMap(map).performMarkerClick(marker(map, 22.6585, 114.0701));
        LoginJobsTest.toast(map, "车辆已被预约");
        assertEquals(View.GONE, order.getVisibility());
    }

    /** A map the user has left no longer follows the phone's position. */
    @Test
    public void leaveMap() {
        MainMaintainActivity map = maintainer();
        // The map is finished and then destroyed, and two seconds pass, before the next GPS fix
        // arrives. By then the map should have stopped listening.
        map.finish();
        RideJobsTest.destroy(map);
        idle(2);
        MapJobsTest.gps(new LatLng(22.6601, 114.0721));
        Launcher.until(() -> true);
        // No marker was drawn at the new fix, so the destroyed map did not react to it.
        assertNull(marker(map, 22.6601, 114.0721));
    }

    @Test
    public void swapTask() throws Exception {
        MainMaintainActivity map = maintainer();
        // The recharge balance is read before the task, so the wage credited when the task ends
        // can be checked against it.
        double balance = Server.user("13800000002").getDoubleValue("recharge");
        View task = swap(map, "20000168");
        Launcher.until(() -> text(task, R.id.tv_clock).startsWith("00:29:")); // the server's 30 minutes
        // The route line and the marker at the other waited point show that the map is guiding to
        // that point for the swap.
        assertTrue(marker(map, 22.663, 114.0742) != null && !aMap(map).getPolylines().isEmpty()); // the route to the exchange point

        // Locking the bike through the server ends the task. The map should then show the success
        // dialog on its own.
        Server.admin("lock 20000168");
        Dialog[] done = new Dialog[1];
        // The lambda keeps the dialog it found in the array, so the test can press the check-task
        // button on it afterwards.
        Launcher.until(() -> (done[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof BikeTaskSuccessDialog).findFirst().orElse(null)) != null);
        Launcher.until(() -> !SPUser.getMaintainInfo().contains("use_bikecode")); // the saved info is fetched again
        done[0].findViewById(R.id.btn_check_task).performClick();
        // The check-task button opens the task list. With the task done, the current-task section
        // is hidden.
        MaintainTaskActivity tasks = Launcher.open(Launcher.started(map, MaintainTaskActivity.class));
        assertEquals(View.GONE, tasks.findViewById(R.id.ll_current_task).getVisibility());
        MaintainAccountActivity account = Launcher.open(tap(centre(map), R.id.my_account, MaintainAccountActivity.class));
        // Compares against the string resource filled with the formatted sum. For example, a
        // recharge of 10.0 should show as the balance of Utility.formatDouble(13.0).
        assertEquals(account.getString(R.string.balance, Utility.formatDouble(balance + 3)), text(account, R.id.tv_recharge)); // task_wage
    }

    /**
     * The scanned bike is the one swapped; the map opened again before a fix still shows the task; the done
     * dialog closed with back leaves the map open; the next order's clock starts at 15 minutes and ticks alone.
     */
    @Test
    public void swapAnotherBike() throws Exception {
        MainMaintainActivity map = maintainer();
        swap(map, "10000003");
        LocationManager manager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        // With no last known fix, the second map opens without a position and must show the
        // waiting-for-location toast.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        MainMaintainActivity again = fetched(Launcher.open(new Intent(map, MainMaintainActivity.class)));
        LoginJobsTest.toast(again, "定位中,请稍后再试");
        // Even without a position, the second map must still show the running task panel from the
        // server's data.
        assertEquals(View.VISIBLE, again.findViewById(R.id.view_bike_task_begin).getVisibility());
        again.finish(); // back to the first map: the two would share the bike markers
        RideJobsTest.destroy(again);

        Server.admin("lock 10000003");
        Launcher.until(() -> done().size() == 1);
        // Each task-done dialog is closed with back, not with its button.
        for (Dialog d : done()) d.onBackPressed();
        idle(12); // past the dialog's 10 s countdown
        assertFalse(map.isFinishing());

        View order = reserve(map);
        // A new reservation's clock starts at fifteen minutes, unlike the thirty of a swap task.
        assertEquals("00:15:00", text(order, R.id.tv_clock));
        idle(3);
        String clock = text(order, R.id.tv_clock); // one count at a time; the server's answer may take a second off
        assertTrue(clock, clock.matches("00:14:5[6-8]"));
        order.findViewById(R.id.btn_order_cancel).performClick();
        LoginJobsTest.toast(map, "取消预约换电成功");
    }

    @Test
    public void taskList() {
        MainMaintainActivity map = maintainer();
        reserve(map);
        MaintainTaskActivity tasks = Launcher.open(tap(centre(map), R.id.my_task, MaintainTaskActivity.class));
        // The task list must settle at exactly one row, for the bike just reserved.
        RecyclerView list = rows(tasks, R.id.rv_task, 1);
        assertTrue(text(list.getChildAt(0), R.id.tv_bike_code).contains("20000168"));
        // Cancelling from the row hides the appointment section and frees the bike on the server.
        list.getChildAt(0).findViewById(R.id.tv_cancel_task).performClick();
        Launcher.until(() -> tasks.findViewById(R.id.ll_appointment_tasks).getVisibility() == View.GONE);
        assertFalse(reserved("20000168"));
        Intent notes = tap(tasks, R.id.toolbar_right_title, MaintainGuideActivity.class);
        // The notes button in the toolbar opens the guide screen with the bundled task-notes page.
        assertEquals("file:///android_asset/html/TaskNotes.html", notes.getStringExtra("url"));
        Launcher.open(notes);
    }

    @Test
    public void incomeCentre() {
        MaintainInComeCenterActivity centre = centre(maintainer());
        assertEquals("运维小李", text(centre, R.id.tv_user_alias));
        assertTrue(text(centre, R.id.tv_mobile_phone).contains("13800000002"));
        ImageView head = centre.findViewById(R.id.head);
        // The avatar counts as loaded once the image view holds a bitmap drawable with the width
        // of the server's picture. Until then it may hold the placeholder drawable.
        Launcher.until(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 4);
        // Each of these taps only checks which screen the entry starts; none of these screens is
        // opened.
        tap(centre, R.id.profile_tab, PersonInformationActivity.class);
        tap(centre, R.id.my_task, MaintainTaskActivity.class);
        tap(centre, R.id.my_credit, MaintainCreditScoreActivity.class);
        tap(centre, R.id.invite_friend, InviteFriendActivity.class);
        tap(centre, R.id.introduction, TaskGuidenceActivity.class);
        MaintainAccountActivity account = Launcher.open(tap(centre, R.id.my_account, MaintainAccountActivity.class));
        MaintainIncomeDetailActivity wages = Launcher.open(tap(account, R.id.tv_income_detail, MaintainIncomeDetailActivity.class));
        RecyclerView list = wages.findViewById(R.id.rl_recyclerview);
        Launcher.until(() -> list.getChildCount() > 0);
        // The list must hold one row per entry in the server's wages array for the maintainer. The
        // last row must name the bike from the seeded history.
        assertEquals(Server.user("13800000002").getJSONArray("wages").size(), list.getChildCount());
        assertTrue(text(list.getChildAt(list.getChildCount() - 1), R.id.tv_bike_des).contains("10000003"));
    }

    @Test
    public void creditAndGuides() {
        MaintainInComeCenterActivity centre = centre(maintainer());
        MaintainCreditScoreActivity credit = Launcher.open(tap(centre, R.id.my_credit, MaintainCreditScoreActivity.class));
        // The score and the previous change must match what the server returns for this
        // maintainer.
        assertEquals("95", text(credit, R.id.tv_credit_score));
        assertEquals("-5", text(credit, R.id.tv_prev_credit));
        Launcher.open(tap(credit, R.id.tv_credit_details, MyCreditDetailsActivity.class));
        Launcher.open(tap(credit, R.id.toolbar_right_title, LoadUrlActivity.class));

        TaskGuidenceActivity guide = Launcher.open(tap(centre, R.id.introduction, TaskGuidenceActivity.class));
        RecyclerView topics = guide.findViewById(R.id.data);
        // Waits for at least five topic rows, so the child at index 4 exists before it is tapped.
        Launcher.until(() -> topics.getChildCount() > 4);
        topics.getChildAt(4).findViewById(R.id.guidence_ll).performClick();
        Intent page = Launcher.started(guide, LoadUrlActivity.class);
        // The fifth topic opens the bundled about page in the web-page screen.
        assertEquals("file:///android_asset/H5/about.html", page.getStringExtra("url"));
        Launcher.open(page);
    }
}
