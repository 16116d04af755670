/*
 * Robolectric tests of riding: unlocking by a scanned code or over Bluetooth LE, tracking GPS
 * positions during a ride, ending with the fare screen, sharing a trip, and resuming a ride after
 * the app is killed. The system's part is played by hand. services binds a real UartService before
 * each test, and until passes each started service intent to one SocketNetWork held in the static
 * socket field, built on first use. scan, riding, ride, move, lock and fare chain a login, an
 * unlock, movement and a lock done on the server. The tests then check Server's user records and
 * the uploaded tracks.
 */
package com.zaldaria.usebike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.android.bike.activity.CyclingFinishActivity;
import com.android.bike.activity.LoginActivity;
import com.android.bike.activity.MainActivity;
import com.android.bike.activity.ScanCodeActivity;
import com.android.bike.activity.UnlockBikeLoadingActivity;
import com.android.bike.view.ShareDialog;
import com.network.bluetooth.UartService;
import com.network.socket.SocketNetWork;
import com.xyd.baselibrary.activity.LoadUrlActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs under Robolectric so activities, services, Bluetooth and the main looper can be driven from
 * the test.
 */
@RunWith(RobolectricTestRunner.class)
public class RideJobsTest {
    /**
     * Every test rides as this one account.
     */
    static final String RIDER = "13800000001";

    @BeforeClass
    public static void server() {
        Server.ensureRunning();
    }

    /** The ride socket's service, once the app has started it. */
    static SocketNetWork socket;

    /** The rider has paid the deposit; the system binds the lock's service for the unlock screen. */
    @Before
    public void services() {
        // Adds money to the rider's wallet before each test.
        PayJobsTest.fund(RIDER, 10);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric cannot bind a service by itself, so the binder of a created UartService is
        // registered for that component and the unlock screen's bindService connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class),
                Robolectric.buildService(UartService.class).create().get().onBind(null));
        socket = null;
    }

    /** Launcher.until, also playing the system's part for the ride socket: its starts run on its worker thread. */
    static void until(BooleanSupplier condition) {
        // Every pending service start is drained on each poll before the condition is checked, so
        // a start issued while waiting still reaches the socket. onStartCommand is called directly
        // with start id 1.
        Launcher.until(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (socket == null)
                    socket = Robolectric.buildIntentService(SocketNetWork.class).create().get();
                socket.onStartCommand(i, 0, 1);
            }
            return condition.getAsBoolean();
        });
    }

    /** The system ends a screen that has finished. */
    static void destroy(Activity screen) {
        // Robolectric does not destroy finished activities by itself. This runs a screen's
        // onDestroy the way the system would.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
    }

    /** Scans a QR code holding the bike's code from the map: the unlock screen it leads to. */
    static UnlockBikeLoadingActivity scan(MainActivity main, String code) throws Exception {
        // The camera is primed with a QR payload that carries the bike code as its id parameter.
        MaintainJobsTest.camera("http://app.company.example/bike?id=" + code);
        main.findViewById(R.id.scan).performClick();
        Intent scanning = Launcher.started(main, ScanCodeActivity.class);
        ScanCodeActivity scan = Launcher.open(scanning);
        Launcher.until(scan::isFinishing);
        // The scanner's own result code and data go back to the map, which then starts the unlock
        // screen.
        shadowOf(main).receiveResult(scanning, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        return Launcher.open(Launcher.started(main, UnlockBikeLoadingActivity.class));
    }

    /** Waits for the unlock, hands its result back to the map and returns the ring the map rides with. */
    static View riding(MainActivity main, UnlockBikeLoadingActivity unlock) {
        // This uses until rather than Launcher.until, so socket starts made during the unlock get
        // served. After its result reaches the map, the unlock screen is destroyed and the map's
        // ride ring is returned.
        until(unlock::isFinishing);
        shadowOf(main).receiveResult(unlock.getIntent(), shadowOf(unlock).getResultCode(), shadowOf(unlock).getResultIntent());
        destroy(unlock);
        return MaintainJobsTest.shown(main, R.id.view_bike_ring);
    }

    /** Logs in and rides a bike unlocked by its code. */
    static MainActivity ride(String code) throws Exception {
        MainActivity main = MapJobsTest.map(RIDER);
        riding(main, scan(main, code));
        return main;
    }

    /** Two seconds later the phone's GPS reports the rider further north. */
    static void move(double north) {
        // Idling the main looper for two seconds lets time-based tracking run before the new
        // position arrives. north is added to the centre's latitude, and the longitude stays the
        // same.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MapJobsTest.gps(new LatLng(MapJobsTest.CENTRE.latitude + north, MapJobsTest.CENTRE.longitude));
    }

    /** The rider locks the bike (at the stand-in); waits until the app has reported the ride. */
    static void lock(String code) {
        // The lock is done through the server's admin command. The wait ends once the user's
        // record no longer holds a ride.
        Server.admin("lock " + code);
        until(() -> !Server.user(RIDER).containsKey("ride"));
    }

    /** The rider locks the bike where it now stands: the fare screen the map opens. */
    static CyclingFinishActivity fare(MainActivity main, String code, double north) {
        // The bike is locked at the centre's latitude plus north, where the last move left the
        // rider.
        Server.admin("lock " + code + " " + (MapJobsTest.CENTRE.latitude + north) + " " + MapJobsTest.CENTRE.longitude);
        until(() -> !Server.user(RIDER).containsKey("ride"));
        // After the ride ends, the map starts the fare screen.
        return Launcher.open(Launcher.started(main, CyclingFinishActivity.class));
    }

    @Test
    public void scanToUnlock() throws Exception {
        MainActivity main = MapJobsTest.map(RIDER);
        UnlockBikeLoadingActivity unknown = scan(main, "99999999");
        until(unknown::isFinishing);
        assertEquals("车辆编号不存在", ShadowToast.getTextOfLatestToast());
        destroy(unknown);

        View ring = riding(main, scan(main, "10000001"));
        assertEquals("10000001", MaintainJobsTest.text(ring, R.id.tv_bike_num));
        assertEquals("10000001", Server.user(RIDER).getJSONObject("ride").getString("bike_code"));
        main.findViewById(R.id.scan).performClick();
        assertEquals(main.getString(R.string.opration_tips), ShadowToast.getTextOfLatestToast());
        lock("10000001");
    }

    @Test
    public void bluetoothUnlock() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        MainActivity main = MapJobsTest.map(RIDER);
        UnlockBikeLoadingActivity unlock = scan(main, "10000004");

        // The lock: it advertises its name, takes the connection, offers its service and answers the command.
        until(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        BluetoothDevice lock = adapter.getRemoteDevice("C4:BE:84:10:00:04");
        shadowOf(lock).setName("UB-LOCK-0004");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(lock, -60, new byte[0]);
        until(() -> !shadowOf(lock).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(lock).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UartService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic answer = new BluetoothGattCharacteristic(UartService.READ_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        answer.addDescriptor(new BluetoothGattDescriptor(UartService.DEC_2, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(UartService.CONFIG_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(answer);
        service.addCharacteristic(command);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(lock).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        until(() -> command.getValue() != null);
        answer.setValue("OPEN OK".getBytes(StandardCharsets.UTF_8));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, answer);

        View ring = riding(main, unlock);
        assertEquals("10000004", MaintainJobsTest.text(ring, R.id.tv_bike_num));
        assertEquals("10000004", Server.user(RIDER).getJSONObject("ride").getString("bike_code"));
        lock("10000004");
    }

    @Test
    public void ride() throws Exception {
        MainActivity main = ride("10000001");
        // Three positions, 0.001, 0.002 and 0.003 degrees north of the centre, each two seconds
        // after the last.
        for (int i = 1; i <= 3; i++)
            move(0.001 * i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The track holds exactly those three points.
        assertEquals(3, MapJobsTest.amap(main).getPolylines().get(0).getPoints().size());
        // The distance runs along the track: from 0.001 to 0.003 north is 0.002 degrees of
        // latitude, about 0.111 km for each 0.001, which gives 0.22 km.
        assertEquals("0.22公里", MaintainJobsTest.text(main.findViewById(R.id.view_bike_ring), R.id.tv_distance));
        // Beside the track the map keeps the rider's own marker, the ride's start and the centre pin.
        LatLng centre = MapJobsTest.amap(main).getCameraPosition().target;
        // The latitudes are compared with == because each marker must hold the exact value that
        // was set.
        for (double latitude : new double[]{MapJobsTest.CENTRE.latitude + 0.003, MapJobsTest.CENTRE.latitude + 0.001, centre.latitude})
            assertTrue(String.valueOf(latitude), MapJobsTest.amap(main).getMarkers().stream().anyMatch(m -> m.getPosition().latitude == latitude));
        lock("10000001");
    }

    @Test
    public void endRide() throws Exception {
        MainActivity main = ride("10000002");
        move(0.001);
        move(0.002);
        // Two moves, then a lock at the last position. The fare screen's total and base amounts
        // must equal the server's record, and the uploaded track must hold those 2 points.
        CyclingFinishActivity fare = fare(main, "10000002", 0.002);
        JSONObject record = lastTrip();
        assertEquals(record.getString("fee_amount") + "元", MaintainJobsTest.text(fare.findViewById(android.R.id.content), R.id.price_all));
        assertEquals(record.getString("base_amount") + "元", MaintainJobsTest.text(fare.findViewById(android.R.id.content), R.id.price_now));
        assertEquals(2, fixes(record));

        riding(main, scan(main, "10000002")); // a second ride in the same session: a track of its own
        move(0.003);
        move(0.004);
        fare(main, "10000002", 0.004);
        // The second track holds only its own 2 points. The length from 0.003 to 0.004 north is
        // 0.001 degrees, or 0.11 km.
        assertEquals(2, fixes(lastTrip()));
        assertEquals("0.11", lastTrip().getString("total_cycling"));
    }

    /** The rider's last trip at the stand-in. */
    static JSONObject lastTrip() {
        // The last element of the records array is the latest trip.
        JSONArray records = Server.user(RIDER).getJSONArray("records");
        return records.getJSONObject(records.size() - 1);
    }

    /** The number of fixes in the track uploaded with a trip. */
    static int fixes(JSONObject record) throws Exception {
        // The track is a zip fetched from the server. Its first entry is a JSON array of points,
        // and its size is returned.
        try (ZipInputStream zip = new ZipInputStream(new URL("http://app.rental-service.example:8080/" + record.getString("travel_path")).openStream())) {
            zip.getNextEntry();
            return JSON.parseArray(new String(zip.readAllBytes(), StandardCharsets.UTF_8)).size();
        }
    }

    @Test
    public void checkBeforeEnding() throws Exception {
        MainActivity main = ride("10000003");
        // The close-tips link on the ride ring opens the bundled help page, titled with the third
        // entry of the question array.
        main.findViewById(R.id.tv_close_tips).performClick();
        Intent help = Launcher.started(main, LoadUrlActivity.class);
        assertEquals("file:///android_asset/H5/money.html", help.getStringExtra("url"));
        assertEquals(main.getResources().getStringArray(R.array.question)[2], help.getStringExtra("title"));
        Launcher.open(help);
        lock("10000003");
    }

    @Test
    public void shareTrip() throws Exception {
        MainActivity main = ride("10000002");
        move(0.001);
        CyclingFinishActivity fare = fare(main, "10000002", 0.001);
        // The share count is taken first, so the new share is the entry at index before.
        int before = MapJobsTest.shares(RIDER).size();
        fare.findViewById(R.id.btn_share).performClick();
        // Sharing through this dialog entry shows a toast and adds one share to the server, stored
        // with share_type 2.
        MapJobsTest.dialog(ShareDialog.class).findViewById(R.id.qq).performClick();
        LoginJobsTest.toast(fare, "分享成功");
        Launcher.until(() -> MapJobsTest.shares(RIDER).size() > before);
        assertEquals("2", MapJobsTest.shares(RIDER).getJSONObject(before).getString("share_type"));
    }

    @Test
    public void resume() throws Exception {
        MainActivity before = ride("10000003");
        // The phone ends the app mid-ride: its screen, its ride socket and the thread reading it go.
        destroy(before);
        // The socket is closed, and its reader pool, read by reflection from a private field, is
        // shut down and awaited so that no thread of the old socket keeps running. Idling runs any
        // work already posted to the main thread before the socket is dropped.
        socket.closeSocket();
        ExecutorService reader = ReflectionHelpers.getField(socket, "scheduledThreadPool");
        reader.shutdown();
        assertTrue(reader.awaitTermination(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        socket = null;

        // The app restarts at the login screen, which goes on to start the map by itself.
        Activity start = Launcher.start();
        assertTrue(start instanceof LoginActivity);
        MainActivity main = Launcher.open(Launcher.started(start, MainActivity.class));
        // The map learns from the server that a ride is in progress and shows the ring with that
        // bike's code.
        until(() -> main.findViewById(R.id.view_bike_ring).getVisibility() == View.VISIBLE);
        assertEquals("10000003", MaintainJobsTest.text(main.findViewById(R.id.view_bike_ring), R.id.tv_bike_num));
        lock("10000003");
    }
}
