/*
 * Tests the rider map under Robolectric: bikes near a GPS fix, picking and reserving a bike,
 * cancelling, the promotion and share flow, the role switch and the feedback entries. Each test
 * except roleSwitch logs in through map, which logs the previous user out, sets the fix and waits
 * for the fetched user info. marker then finds a bike's marker by the exact position the server
 * reports for that bike code. Reservations stay on the server between tests, so each test here
 * that reserves a bike cancels it again; bookedBike in MaintainJobsTest reuses reserve and map.
 */
package com.zaldaria.usebike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zaldaria.usebike.MaintainJobsTest.shown;
import static com.zaldaria.usebike.MaintainJobsTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.android.bike.activity.DepositActivity;
import com.android.bike.activity.FaultReportActivity;
import com.android.bike.activity.MainActivity;
import com.android.bike.activity.ReportActivity;
import com.android.bike.activity.UrlActivity;
import com.android.bike.profile.OprationActivity;
import com.android.bike.profile.ProfitActivity;
import com.android.bike.profit.MainProfitActivity;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.StringUtil;
import com.android.bike.view.LastestActivitiesDialog;
import com.android.bike.view.ShareDialog;
import com.xyd.baselibrary.activity.LoadUrlActivity;
import com.xyd.baselibrary.widget.MyAlertDialog;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    /**
     * The same coordinates as MaintainJobsTest.here. seeBikesNearMe expects the camera to start on
     * this point.
     */
    static final LatLng CENTRE = new LatLng(22.659166, 114.071238);

    @BeforeClass
    public static void server() {
        Server.ensureRunning();
    }

    /** The phone's GPS reports this position. */
    static void gps(LatLng at) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is turned on before the fix is reported, so the fix goes out through an
        // enabled provider.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(at.latitude);
        fix.setLongitude(at.longitude);
        fix.setTime(System.currentTimeMillis());
        // The fix carries both the wall-clock time and the elapsed-realtime stamp of now, so
        // neither time on it is left at zero.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
    }

    /** Logs in from the launcher at the seeded centre and waits for the map to have the user's info. */
    static MainActivity map(String phone) {
        // Clears the stored login, so the code login below starts from a logged-out app.
        SPUser.cleanLogin(); // the user before logs out
        // Earlier toasts are cleared, so toast checks in the test see only what this login and map
        // produce.
        ShadowToast.reset();
        gps(CENTRE);
        Activity login = LoginJobsTest.withCode(phone);
        login.findViewById(R.id.next).performClick();
        // Tapping next starts the rider map. Launcher.started picks up that intent, and fetched
        // waits until the map holds the user info.
        return MaintainJobsTest.fetched(Launcher.open(Launcher.started(login, MainActivity.class)));
    }

    static AMap amap(Activity main) {
        return ((MapView) main.findViewById(R.id.map)).getMap();
    }

    /** The marker drawn where the stand-in has the bike. */
    static Marker marker(Activity main, String code) {
        // Reads the bike's coordinates from the server and compares them exactly, with ==. A
        // marker drawn at a rounded position would not be found, and null is returned.
        JSONObject bike = JSON.parseObject(Server.admin("bike " + code));
        LatLng at = new LatLng(bike.getDoubleValue("latitude"), bike.getDoubleValue("longitude"));
        for (Marker m : amap(main).getMarkers())
            if (m.getPosition().latitude == at.latitude && m.getPosition().longitude == at.longitude)
                return m;
        return null;
    }

    /** Taps a bike's marker and waits for the bike panel. */
    static View pick(MainActivity main, String code) {
        // Waits until the marker exists and then looks it up again for the click, because the
        // first lookup happens inside the wait.
        Launcher.until(() -> marker(main, code) != null);
        amap(main).performMarkerClick(marker(main, code));
        return shown(main, R.id.order_bike_view);
    }

    /** Reserves a bike from its panel and waits for the reservation panel. */
    static View reserve(MainActivity main, String code) {
        pick(main, code).findViewById(R.id.btn_order_soon).performClick();
        // The reservation panel appears only if the server accepts the order. A refused order
        // leaves the wait polling.
        return shown(main, R.id.order_success);
    }

    /** Cancels the reservation the map shows, as the user confirms it. */
    static void cancel(MainActivity main) {
        ShadowToast.reset();
        // The cancel button asks for confirmation first. The MyAlertDialog that is showing is
        // confirmed, and then the success toast is awaited.
        shown(main, R.id.order_success).findViewById(R.id.btn_order_cancel).performClick();
        dialog(MyAlertDialog.class).findViewById(R.id.tv_confirm).performClick();
        LoginJobsTest.toast(main, "取消预约用车成功");
    }

    /** The shares the stand-in has recorded for the user. */
    static JSONArray shares(String phone) {
        JSONArray list = Server.user(phone).getJSONArray("shares");
        // A user the server has no share list for gives an empty array, so comparing sizes works
        // for a first share too.
        return list == null ? new JSONArray() : list;
    }

    @SuppressWarnings("unchecked")
    static <T extends Dialog> T dialog(Class<T> type) {
        // Returns the first dialog of the type that is still showing, in the order the shadow
        // records them. If there is none, it fails the test.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (type.isInstance(d) && d.isShowing())
                return (T) d;
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void seeBikesNearMe() {
        MainActivity main = map("13800000001");
        Launcher.until(() -> marker(main, "10000001") != null);
        LatLng target = amap(main).getCameraPosition().target;
        assertEquals(CENTRE.latitude, target.latitude, 1e-9);
        assertEquals(CENTRE.longitude, target.longitude, 1e-9);
        // Every seeded bike in the search radius of the centre must be drawn, and the far bike
        // must not be.
        for (String code : "10000002 10000003 10000004 10000005 10000006 20000168".split(" "))
            assertTrue(code, marker(main, code) != null);
        assertNull(marker(main, "10000009"));

        // Moving the camera far away triggers a new search that finds nothing. The no-bikes toast
        // shows, and the old markers are cleared.
        amap(main).moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(22.6712, 114.12))); // 3.2 km from 10000009
        LoginJobsTest.toast(main, "附近暂无单车");
        assertNull(marker(main, "10000001"));
        amap(main).moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(22.6748, 114.12))); // 400 m on: no search by itself
        // The refresh button searches around the camera's current target and finds the far bike.
        main.findViewById(R.id.refresh).performClick();
        Launcher.until(() -> marker(main, "10000009") != null);
    }

    @Test
    public void pickBike() {
        PayJobsTest.fund("13800000002", 0);
        PayJobsTest.fund("13800000001", 0);
        // A second rider reserves a bike first. It shows as taken when the first rider taps it.
        reserve(map("13800000002"), "10000002");
        MainActivity main = map("13800000001");
        Launcher.until(() -> marker(main, "10000001") != null);
        main.findViewById(R.id.refresh).performClick();
        // The refresh search is still pending when the marker is tapped, so the panel must open
        // anyway.
        amap(main).performMarkerClick(marker(main, "10000001")); // while the search is on its way
        View panel = shown(main, R.id.order_bike_view);
        // The expected text is derived like the app's: the straight-line distance from CENTRE to
        // the marker, formatted through StringUtil.getDistance.
        float metres = AMapUtils.calculateLineDistance(CENTRE, marker(main, "10000001").getPosition());
        assertFalse(text(panel, R.id.tv_location).isEmpty());
        assertEquals("约" + StringUtil.getDistance(metres) + "m", text(panel, R.id.tv_distance));
        assertTrue(text(panel, R.id.tv_time).matches("\\d+min"));

        // A tap on empty map hides the bike panel.
        amap(main).performMapClick(CENTRE);
        assertEquals(View.GONE, panel.getVisibility());
        Launcher.until(() -> marker(main, "10000002") != null);
        amap(main).performMarkerClick(marker(main, "10000002"));
        assertEquals("车辆已被预约", ShadowToast.getTextOfLatestToast());
        // The second rider logs back in and cancels, so the bike is unreserved at the end.
        cancel(map("13800000002"));
    }

    @Test
    public void reserveBike() {
        PayJobsTest.fund("13800000001", 0);
        MainActivity main = map("13800000001");
        View panel = reserve(main, "10000001");
        assertEquals("10000001", text(panel, R.id.tv_bike_num));
        assertEquals("15:00", text(panel, R.id.tv_clock));
        // After one idle minute the clock should read 14:00. The pattern accepts 14:00 to 14:09
        // for ticks that fall late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(text(panel, R.id.tv_clock), text(panel, R.id.tv_clock).matches("14:0\\d"));
        // The server's order for the bike must carry the id of the user who reserved it.
        assertEquals(1001, JSON.parseObject(Server.admin("bike 10000001")).getJSONObject("order").getIntValue("user_id"));
        cancel(main);
        // Reserved again: the new hold counts down from 15:00 at the same pace.
        reserve(main, "10000001");
        // Checks the same panel view as before. It must reset to the full fifteen minutes for the
        // new reservation.
        assertEquals("15:00", text(panel, R.id.tv_clock));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(text(panel, R.id.tv_clock), text(panel, R.id.tv_clock).matches("14:0\\d"));
        cancel(main);

        MainActivity noDeposit = map("13800000003");
        // This user cannot reserve. The order button must show the unpaid-deposit toast instead of
        // the reservation panel.
        pick(noDeposit, "10000003").findViewById(R.id.btn_order_soon).performClick();
        assertEquals(noDeposit.getString(R.string.un_pay_deposit), ShadowToast.getTextOfLatestToast());
        // After one second of idle time the map moves on to the deposit screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Launcher.started(noDeposit, DepositActivity.class);
    }

    @Test
    public void cancelReservation() {
        PayJobsTest.fund("13800000001", 0);
        MainActivity before = map("13800000001");
        reserve(before, "10000001");
        // The app is reopened before the phone has a fix: the reservation shows all the same.
        RideJobsTest.destroy(before);
        // The closed map no longer asks the phone's GPS for fixes.
        assertTrue(shadowOf((LocationManager) before.getSystemService(Context.LOCATION_SERVICE)).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // The last known GPS fix is cleared, so the reopened map starts without a position.
        shadowOf((LocationManager) before.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // The app is reopened from the launcher, which moves straight on to the rider map because
        // the login is still stored.
        MainActivity main = Launcher.open(Launcher.started(Launcher.start(), MainActivity.class));
        assertEquals("10000001", text(shown(main, R.id.order_success), R.id.tv_bike_num));
        LoginJobsTest.toast(main, "定位中,请稍后再试");
        // A fix is given only now, before the cancel.
        gps(CENTRE);
        cancel(main);
        assertEquals(View.GONE, main.findViewById(R.id.order_success).getVisibility());
        // The bike's JSON on the server no longer has an order key. A later pick then opens the
        // normal bike panel.
        assertFalse(JSON.parseObject(Server.admin("bike 10000001")).containsKey("order"));
        pick(main, "10000001");
    }

    @Test
    public void promotion() {
        MainActivity main = map("13800000001");
        // Waits for the promotion dialog the map shows after login. Tapping its image opens the
        // promotion page.
        Launcher.until(() -> ShadowDialog.getLatestDialog() instanceof LastestActivitiesDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_content).performClick();
        Intent page = Launcher.started(main, UrlActivity.class);
        assertEquals("http://app.company.example:8080/promo_1.html", page.getStringExtra("url"));
        UrlActivity promo = Launcher.open(page);
        // The number of shares is read before sharing. The new share is then the entry at that
        // index.
        int before = shares("13800000001").size();
        promo.findViewById(R.id.toolbar_right_btn).performClick();
        dialog(ShareDialog.class).findViewById(R.id.weixin).performClick();
        LoginJobsTest.toast(promo, "分享成功");
        // The toast alone does not prove the share was recorded, so the server's list is polled
        // until it grows.
        Launcher.until(() -> shares("13800000001").size() > before);
        assertEquals("0", shares("13800000001").getJSONObject(before).getString("share_type"));
    }

    @Test
    public void billingRules() {
        MainActivity main = map("13800000001");
        // The rules link on the bike panel opens the bundled billing page in the web-page screen.
        pick(main, "10000001").findViewById(R.id.tv_rule_cast).performClick();
        Intent rules = Launcher.started(main, LoadUrlActivity.class);
        assertEquals("file:///android_asset/H5/rule_cast.html", rules.getStringExtra("url"));
        Launcher.open(rules);
    }

    @Test
    public void roleSwitch() {
        gps(CENTRE);
        // This logs in without map, so no earlier login is cleared here.
        MainActivity main = MaintainJobsTest.fetched(PayJobsTest.login("13800000001"));
        Launcher.until(() -> marker(main, "10000001") != null);
        main.findViewById(R.id.bn_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_bike).performClick();
        // The share-bike entry starts nothing, since the user is already on the rider map.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        MaintainJobsTest.operation(main, OprationActivity.class);
        main.findViewById(R.id.bn_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_profit).performClick();
        ProfitActivity agreement = PayJobsTest.next(main, ProfitActivity.class);
        agreement.findViewById(R.id.bn_submit).performClick();
        // Submitting the agreement closes it, and the adopter map is the next screen started.
        PayJobsTest.closed(agreement);
        MainProfitActivity adopter = PayJobsTest.next(main, MainProfitActivity.class);
        // Back from the adopter map, which clears the markers it shares with this map.
        adopter.onBackPressed();
        PayJobsTest.closed(adopter);
        // The adopter map cleared the shared markers when it closed, so the rider map must draw
        // them again.
        Launcher.until(() -> marker(main, "10000001") != null);
    }

    @Test
    public void feedback() {
        MainActivity main = map("13800000001");
        main.findViewById(R.id.custom_service).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fualt_ll).performClick();
        // Both feedback entries of the customer-service dialog pass user_role 1 to the screen they
        // open.
        assertEquals("1", Launcher.started(main, FaultReportActivity.class).getStringExtra("user_role"));
        main.findViewById(R.id.custom_service).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report_ll).performClick();
        assertEquals("1", Launcher.started(main, ReportActivity.class).getStringExtra("user_role"));
    }
}
