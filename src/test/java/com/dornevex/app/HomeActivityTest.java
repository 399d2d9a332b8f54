/*
 * Drives the home screen in Robolectric. start builds the activity with or without preset
 * permissions, scan feeds a camera frame holding a QR code to the scanner, and next, assertOpens
 * and assertWeb wait for and check the activity it starts. Private state, such as the scanner, its
 * camera and the location singleton, is reached by reflection.
 */
package com.dornevex.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dornevex.app.activity.HistoryActivity;
import com.dornevex.app.activity.LoginActivity;
import com.dornevex.app.activity.NewsActivity;
import com.dornevex.app.activity.QrRetDetailsActivity;
import com.dornevex.app.baidulocation.LocationManager;
import com.dornevex.app.util.CRequest;
import com.dornevex.app.util.SharedPreferencesUtil;
import com.dornevex.stub.StubServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * SRV is the base for expected web addresses; P0 is the first prompt, which is shown first and
     * again after each rotation cycle.
     */
    static final String SRV = "http://127.0.0.1:8088/", P0 = "请将摄像头对准包装上的防伪码";
    ActivityController<HomeActivity> ctl;
    HomeActivity home;

    @Before
    public void setUp() {
        TestSupport.startServers();
        // The location singleton is static and outlives a test, so it is cleared to keep one
        // test's instance from reaching the next.
        ReflectionHelpers.setStaticField(LocationManager.class, "sInstance", null);
    }

    /**
     * With grant false no permission is preset, which leaves the activity to request them; the
     * window is given focus after setup.
     */
    void start(boolean grant) {
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        ctl = Robolectric.buildActivity(HomeActivity.class).setup().windowFocusChanged(true);
        home = ctl.get();
    }

    Object scanner() {
        return ReflectionHelpers.getField(home, "mPriberioScanManage");
    }

    Camera cam() {
        return ReflectionHelpers.getField(scanner(), "mCamera");
    }

    // 640x480 NV21 preview frame holding a QR code
    void scan(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // An NV21 frame is a 640x480 luma plane plus half as many chroma bytes: 307200 + 153600 =
        // 460800. Every byte starts white (255) and each dark module is set to 0 in the luma
        // plane, with the 400x400 code centred by the offsets (640 - 400) / 2 = 120 and (480 -
        // 400) / 2 = 40.
        byte[] f = new byte[640 * 480 * 3 / 2];
        Arrays.fill(f, (byte) 255);
        for (int y = 0; y < 400; y++)
            for (int x = 0; x < 400; x++) if (m.get(x, y)) f[(y + 40) * 640 + x + 120] = 0;
        // The frame goes through the preview callback registered on the scanner's camera, so this
        // works only once the camera is open.
        shadowOf(cam()).invokePreviewCallback(f);
    }

    Intent next() {
        // peekNextStartedActivity only looks, so after the wait the intent is taken once; a later
        // null check then proves nothing else started.
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    void assertOpens(Class<?> c) {
        assertEquals(c.getName(), next().getComponent().getClassName());
    }

    void assertWeb(String url) {
        Intent i = next();
        assertEquals(CommonWebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("验证结果", i.getStringExtra("title"));
        assertEquals(url, i.getStringExtra("url"));
    }

    void idle(int s) {
        // idleFor advances the main looper's clock, so delayed posts such as the prompt rotation
        // and the return timer fire without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    void waitPrompt() {
        TestSupport.waitFor(() -> P0.equals(((TextView) home.findViewById(R.id.txt_prompt)).getText().toString()));
    }

    static void back(android.app.Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void promptsRotateThenReturnUrlOpens() {
        start(true);
        waitPrompt();
        TextView p = home.findViewById(R.id.txt_prompt);
        // Timeline from the first prompt: after 3 s the second prompt shows, at 9 s it is back to
        // P0 with nothing opened, and at 30 s the web page for the prompt path opens.
        idle(3);
        assertEquals("保持手机稳定，距离约 10 厘米", p.getText().toString());
        idle(6);
        assertEquals(P0, p.getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
        idle(21);
        assertWeb(SRV + "prompt");
    }

    @Test
    public void priberioCodeCheckedOnceAndScanningGoesOn() throws Exception {
        start(true);
        scan("http://127.0.0.1:8088/c?pid=000123&code=h1");
        scan("http://127.0.0.1:8088/c?pid=000123&code=h1"); // ignored until decodeReset
        // A single log entry under the tag shows the repeated frame was not sent for checking
        // again.
        assertEquals(1, ShadowLog.getLogsForTag("tag").size());
        // Leading zeros are dropped from the pid on the way to the result page: 000123 becomes
        // 123, and below, 000 becomes an empty pid.
        assertWeb(SRV + "result?pid=123&code=h1");
        scan("http://127.0.0.1:8088/c?pid=000&code=h2");
        assertWeb(SRV + "result?pid=&code=h2");
        ((com.sun.net.httpserver.HttpServer) ReflectionHelpers.getStaticField(StubServer.class, "server")).stop(0);
        // With the server stopped and its field cleared, nothing answers, so the next check fails
        // and the failure toast must show.
        ReflectionHelpers.setStaticField(StubServer.class, "server", null); // back end down
        try {
            scan("http://127.0.0.1:8088/c?pid=1&code=h3");
            TestSupport.waitFor(() -> "扫码失败!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The servers start again in finally, so later tests find them even when the wait
            // above fails.
            TestSupport.startServers();
        }
    }

    @Test
    public void qrTabShowsTextAndCopiesIt() throws Exception {
        start(true);
        // On the QR tab a plain text code opens the details screen with that text instead of being
        // checked.
        home.findViewById(R.id.txt_qr).performClick();
        scan("hello qr");
        Intent i = next();
        QrRetDetailsActivity d = Robolectric.buildActivity(QrRetDetailsActivity.class, i).setup().get();
        assertEquals("hello qr", ((TextView) d.findViewById(R.id.txt_qr_content)).getText().toString());
        d.findViewById(R.id.btn_save).performClick();
        ClipboardManager cm = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello qr", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsTorchAndZoom() {
        start(true);
        View ms = home.findViewById(R.id.txt_ms), qr = home.findViewById(R.id.txt_qr);
        ImageView sdt = home.findViewById(R.id.img_sdt);
        qr.performClick();
        assertEquals(R.drawable.shape_left_round_normal, shadowOf(ms.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.shape_right_round_pressed, shadowOf(qr.getBackground()).getCreatedFromResId());
        ms.performClick();
        assertEquals(R.drawable.shape_left_round_pressed, shadowOf(ms.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.shape_right_round_normal, shadowOf(qr.getBackground()).getCreatedFromResId());
        sdt.performClick();
        assertEquals(R.mipmap.scan_sdt_open, shadowOf(sdt.getDrawable()).getCreatedFromResId());
        // The torch button switches the camera flash mode between torch and off, together with the
        // icon.
        assertEquals("torch", cam().getParameters().getFlashMode());
        sdt.performClick();
        assertEquals(R.mipmap.scan_sdt_close, shadowOf(sdt.getDrawable()).getCreatedFromResId());
        assertEquals("off", cam().getParameters().getFlashMode());
        Camera.Parameters p = cam().getParameters();
        // Zoom support is forced into the camera parameters with a maximum of 10 and a zoom of 0;
        // one capture click then leaves the zoom at 2.
        p.set("zoom-supported", "true");
        p.set("max-zoom", 10);
        p.setZoom(0);
        home.findViewById(R.id.iv_capture).performClick();
        assertEquals(2, cam().getParameters().getZoom());
    }

    @Test
    public void permissionsThenScannerAndLocationStart() {
        // With no preset grants, the activity must request all four permissions in PERMS order and
        // must not open the camera.
        start(false);
        assertArrayEquals(PERMS, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertNull(cam());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // The result arrives between pause and resume, as when a system dialog covers the screen;
        // new int[4] is all zeros, which is PERMISSION_GRANTED for each entry.
        ctl.pause();
        home.onRequestPermissionsResult(1, PERMS, new int[4]);
        ctl.resume();
        assertNotNull(cam());
        android.location.Address a = new android.location.Address(java.util.Locale.CHINA);
        a.setAddressLine(0, "南山区");
        // The geocoder inside the location singleton gets one address and the location service
        // gets one fix, so the location flow runs with no device.
        shadowOf((android.location.Geocoder) ReflectionHelpers.getField(LocationManager.getInstance(home), "mGeocoder"))
                .setFromLocation(Arrays.asList(a));
        Location l = new Location("gps");
        l.setLatitude(22.5);
        l.setLongitude(113.9);
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(getMainLooper()).idle();
        assertEquals("113.9", SharedPreferencesUtil.getString(home, "longitude", null));
        // A second home screen, built after the fix was handled, finds the latitude and the
        // address already on its scanner.
        start(true);
        assertEquals(22.5, (double) ReflectionHelpers.getField(scanner(), "mLatitude"), 0);
        assertEquals("南山区", ReflectionHelpers.getField(scanner(), "mAddress"));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        start(true);
        // A second activity is open so the test can show that exiting finishes every activity, not
        // only home.
        QrRetDetailsActivity other = Robolectric.buildActivity(QrRetDetailsActivity.class).setup().get();
        back(home);
        // The first back press only warns with a toast; the second press, sent straight after,
        // finishes both activities.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing() && other.isFinishing());
    }

    @Test
    public void webPageScreen() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)
                .putExtra("title", "T").putExtra("url", SRV + "prompt");
        CommonWebViewActivity w = Robolectric.buildActivity(CommonWebViewActivity.class, i).setup().get();
        WebView wv = w.findViewById(R.id.content_wb);
        ProgressBar pb = w.findViewById(R.id.progressbar);
        assertEquals("T", ((TextView) w.findViewById(R.id.middle_title)).getText().toString());
        assertEquals(SRV + "prompt", shadowOf(wv).getLastLoadedUrl());
        assertTrue(wv.getSettings().getJavaScriptEnabled());
        assertSame(w, shadowOf(wv).getJavascriptInterface("android"));
        // Page start shows the progress bar, a progress of 40 sets it to 40, and page finish hides
        // it.
        shadowOf(wv).getWebViewClient().onPageStarted(wv, "u", null);
        assertEquals(View.VISIBLE, pb.getVisibility());
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 40);
        assertEquals(40, pb.getProgress());
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "u");
        assertEquals(View.GONE, pb.getVisibility());
        boolean[] done = {false};
        // The alert handler returns true after confirming the JsResult and showing the message in
        // a dialog; done records the confirmation.
        assertTrue(shadowOf(wv).getWebChromeClient().onJsAlert(wv, "u", "hi", new JsResult(r -> done[0] = true)));
        assertTrue(done[0] && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("hi", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // With two history entries, the first back press goes back inside the WebView and keeps
        // the screen open; the second finishes it.
        shadowOf(wv).pushEntryToHistory(SRV + "prompt");
        shadowOf(wv).pushEntryToHistory(SRV + "result");
        back(w);
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertFalse(w.isFinishing());
        back(w);
        assertTrue(w.isFinishing());
    }

    @Test
    public void newsAndHistoryEntries() {
        start(true);
        // The news entry always opens news; the history entry opens login until a user_id is
        // stored, here 3, and opens history after that.
        home.findViewById(R.id.zx_llty).performClick();
        assertOpens(NewsActivity.class);
        home.findViewById(R.id.llyt_lsjl).performClick();
        assertOpens(LoginActivity.class);
        SharedPreferencesUtil.setInt(home, "user_id", 3);
        home.findViewById(R.id.llyt_lsjl).performClick();
        assertOpens(HistoryActivity.class);
    }

    @Test
    public void codeParamsParsed() {
        HashMap<String, String> m = new HashMap<>();
        m.put("pid", "000123");
        m.put("code", "a b");
        // URLRequest percent-decodes values, so a%20b becomes "a b", and it keeps leading zeros;
        // an address with no query gives an empty map.
        assertEquals(m, CRequest.URLRequest("http://h/c?pid=000123&code=a%20b"));
        assertTrue(CRequest.URLRequest("http://h/c").isEmpty());
    }

    @Test
    public void returnTimerCancelledByPauseAndQrTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        for (boolean qr : new boolean[] {true, false}) {
            // The controller is stepped by hand so that the QR tab can be chosen after create but
            // before start and resume.
            ctl = Robolectric.buildActivity(HomeActivity.class).create();
            home = ctl.get();
            if (qr) home.findViewById(R.id.txt_qr).performClick();
            ctl.start();
            waitPrompt(); // arrives before the first resume
            ctl.resume();
            // 31 s covers one 30 s return period with a second to spare.
            idle(31);
            if (!qr) assertWeb(SRV + "prompt");
            assertNull(shadowOf(home).getNextStartedActivity()); // never in QR mode, else once
        }
        // From here on the last, scan-mode controller is used: while it is paused, 31 s pass with
        // nothing started, and after resume the page opens at 30 s.
        ctl.pause();
        idle(31);
        assertNull(shadowOf(home).getNextStartedActivity());
        ctl.resume();
        idle(30);
        assertWeb(SRV + "prompt");
        // Switching to the QR tab stops the timer for 31 s; switching back to scan mode starts it
        // again, and the page opens after 30 s.
        home.findViewById(R.id.txt_qr).performClick();
        idle(31);
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.txt_ms).performClick();
        idle(30);
        assertWeb(SRV + "prompt");
    }
}
