/*
 * Robolectric tests of the rider's report screens, reached from the map's service dialog: a fault
 * report with a gallery photo, a misuse report, a report opened twice before the first location,
 * and the description length limit. report logs in at the centre and opens a screen. choose
 * toggles a type, scan delivers a bike code through the scanner screen, and lastReport reads the
 * newest report the server holds for a bike. As the tests check, submit is enabled only once both
 * a bike and a type are set.
 */
package com.zaldaria.usebike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.bike.activity.FaultReportActivity;
import com.android.bike.activity.MainActivity;
import com.android.bike.activity.ReportActivity;
import com.android.bike.activity.ScanCodeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs under Robolectric so the report screens, their dialog, popups and toasts work on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
    /**
     * Runs once before all tests, because each test logs in and reads reports back from Server.
     */
    @BeforeClass
    public static void server() {
        Server.ensureRunning();
    }

    /** A rider at the city centre opens a report screen from the map's service button. */
    static Activity report(int entry, Class<? extends Activity> screen) {
        // The position is set before login so the report carries the centre's latitude 22.659166.
        MaintainJobsTest.here();
        MainActivity main = Launcher.open(ProfileJobsTest.login("13800000001"));
        main.findViewById(R.id.custom_service).performClick();
        // The dialog entry id decides which report screen starts, so the caller must pass the
        // class that matches the entry: fualt_ll leads to FaultReportActivity and report_ll to
        // ReportActivity.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        return Launcher.open(Launcher.started(main, screen));
    }

    /** Taps the type at this position (tapping again unchooses it). */
    static void choose(Activity report, int position) {
        RecyclerView types = report.findViewById(R.id.fault_type);
        // Waits until the types list has laid out at least position + 1 rows.
        Launcher.until(() -> types.getChildCount() > position);
        types.getChildAt(position).performClick();
    }

    /** Scans the bike's QR code with the scanner screen. */
    static void scan(Activity report, String bike) throws Exception {
        // The camera is primed with a QR payload that carries the bike code as its id parameter.
        MaintainJobsTest.camera("http://app.company.example/bike?id=" + bike);
        report.findViewById(R.id.scan_to).performClick();
        Intent scanning = Launcher.started(report, ScanCodeActivity.class);
        ScanCodeActivity scan = Launcher.open(scanning);
        // The scanner finishes by itself after decoding. Its result is then passed back by hand
        // with RESULT_OK, so the report screen reads the code.
        Launcher.until(scan::isFinishing);
        shadowOf(report).receiveResult(scanning, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
    }

    static JSONObject lastReport(String bike) {
        // Reads the bike's data through the server's admin command and returns the last entry of
        // its reports, which is the newest one.
        JSONArray reports = JSON.parseObject(Server.admin("bike " + bike)).getJSONArray("reports");
        return reports.getJSONObject(reports.size() - 1);
    }

    @Test
    public void faultReportWithGalleryPhoto() throws Exception {
        Activity report = report(R.id.fualt_ll, FaultReportActivity.class);
        View submit = report.findViewById(R.id.bn_submit);
        // A type alone leaves submit disabled, and scanning the bike then enables it.
        choose(report, 0);
        assertFalse(submit.isEnabled());
        scan(report, "10000001");
        assertEquals("10000001", ((TextView) report.findViewById(R.id.tv_bike_code)).getText().toString());
        assertTrue(submit.isEnabled());
        // Types 0 and 2 are both chosen; the server later records them as event_type 5.
        choose(report, 2);
        LoginJobsTest.type(report, R.id.et_des_infos, "车锁打不开");

        // the gallery holds a picture and answers with its entry
        report.findViewById(R.id.add_picture).performClick();
        // The add-picture popup is a popup window, so it is fetched from the application shadow;
        // its from_album entry starts a pick intent.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.from_album).performClick();
        Intent pick = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Inserting into the media store gives a content URI whose DATA column names a file path.
        // The test writes a real 8x8 PNG at that path so the app has an image to read.
        ContentValues entry = new ContentValues();
        entry.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_0001.png");
        entry.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri picked = report.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entry);
        try (Cursor c = report.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            File photo = new File(c.getString(0));
            photo.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Answers the pick with the URI as data, as a gallery would.
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // the camera is opened too, then cancelled: the gallery photo stays the one sent
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        report.findViewById(R.id.add_picture).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo).performClick();
        Intent shot = shadowOf(report).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        shadowOf(report).receiveResult(shot, Activity.RESULT_CANCELED, null);

        submit.performClick();
        LoginJobsTest.toast(report, "反馈成功");
        assertTrue(report.isFinishing());
        // The server's record shows the chosen types' code, the typed text, the centre latitude
        // and a photo name that begins with a prefix holding the bike code.
        JSONObject sent = lastReport("10000001");
        assertEquals("5", sent.getString("event_type"));
        assertEquals("车锁打不开", sent.getString("des_infos"));
        assertEquals("22.659166", sent.getString("report_lat"));
        assertTrue(sent.getString("live_photos").startsWith("event_1001_10000001_"));
    }

    @Test
    public void misuseReport() throws Exception {
        Activity report = report(R.id.report_ll, ReportActivity.class);
        View submit = report.findViewById(R.id.bn_submit);
        // Here the bike is scanned first. Submit stays disabled until a type is chosen and turns
        // disabled again when that type is unchosen.
        scan(report, "10000002");
        assertFalse(submit.isEnabled());
        choose(report, 0);
        assertTrue(submit.isEnabled());
        choose(report, 0);
        assertFalse(submit.isEnabled());
        // Types 1 and 2 end up chosen, recorded as event_type 384, and no photo name is sent.
        choose(report, 1);
        choose(report, 2);
        submit.performClick();
        LoginJobsTest.toast(report, "反馈成功");
        assertTrue(report.isFinishing());
        JSONObject sent = lastReport("10000002");
        assertEquals("384", sent.getString("event_type"));
        assertEquals("", sent.getString("live_photos"));
    }

    /** Two report screens opened before the first fix: the later one gets it, and a later fix crashes nothing. */
    @Test
    public void reportOpenedTwiceBeforeAFix() throws Exception {
        // Location permission is granted but no position is given yet, so neither screen has a
        // location when it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Launcher.open(ProfileJobsTest.login("13800000001"));
        main.findViewById(R.id.custom_service).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fualt_ll).performClick();
        // The first screen is closed at once. A location arriving after that must not reach it or
        // crash the app.
        Launcher.open(Launcher.started(main, FaultReportActivity.class)).finish();
        main.findViewById(R.id.custom_service).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report_ll).performClick();
        Activity report = Launcher.open(Launcher.started(main, ReportActivity.class));
        // A position at the centre arrives only after both screens have opened, and the report
        // still sends the centre latitude.
        MaintainJobsTest.here();
        MapJobsTest.gps(MapJobsTest.CENTRE); // a later fix
        scan(report, "10000002");
        choose(report, 0);
        report.findViewById(R.id.bn_submit).performClick();
        LoginJobsTest.toast(report, "反馈成功");
        assertEquals("22.659166", lastReport("10000002").getString("report_lat"));
    }

    @Test
    public void descriptionLimit() {
        Activity report = report(R.id.fualt_ll, FaultReportActivity.class);
        EditText des = report.findViewById(R.id.et_des_infos);
        TextView counter = report.findViewById(R.id.number_limit);
        // Each appended character lowers the counter by 2 here: one character gives 138/140.
        assertEquals("140/140", counter.getText().toString());
        des.append("好");
        assertEquals("138/140", counter.getText().toString());
        // The loop makes 70 more appends, 71 in all, yet the text stays at 70 characters. The last
        // append is refused, the counter reads 0/140 and the limit toast shows.
        for (int i = 1; i < 71; i++)
            des.append("好");
        assertEquals(70, des.length());
        assertEquals("0/140", counter.getText().toString());
        assertEquals(report.getString(R.string.number_have_limited), ShadowToast.getTextOfLatestToast());
    }
}
