/*
 * Exercises the priberio SDK's helper classes under Robolectric against the local stub servers.
 * Decode reports go through DecodeInfoReporter and are read back from the stub's decodeinfos list.
 * NetClient posts are checked through ResponseObserver for a body, an HTTP error and a failed
 * connection. Preference, toast and log helpers follow, and then BaseFragment and
 * BaseDialogFragment are driven by a FragmentManager through small subclasses defined below.
 */
package com.priberio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.*;
import android.preference.PreferenceManager;
import android.support.v4.app.*;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import butterknife.Unbinder;
import com.dornevex.app.R;
import com.dornevex.app.TestSupport;
import com.google.gson.*;
import com.priberio.decode.network.pojo.Decodeinfo;
import com.priberio.decode.utils.*;
import com.priberio.lib.base.fragment.BaseFragment;
import com.priberio.lib.net.NetClient;
import com.priberio.lib.net.callback.ResponseCallback;
import com.priberio.lib.net.environment.NetEnvironment;
import com.priberio.lib.net.observer.ResponseObserver;
import com.priberio.lib.ui.dialog.base.BaseDialogFragment;
import com.priberio.lib.utils.log.LogUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.util.*;
import okhttp3.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import retrofit2.HttpException;

@RunWith(RobolectricTestRunner.class)
public class SdkLibraryTest {
    /**
     * Holds what post's callback delivers: a body String or a Throwable.
     */
    List<Object> got = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.startServers();
    }

    @After
    public void tearDown() {
        // System properties last for the whole JVM, so the server and debug switches that tests
        // set are cleared here.
        System.clearProperty("priberio.server");
        System.clearProperty("priberio.debug");
    }

    static JsonArray reports() {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:8088/decodeinfos").build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void reportsCountBandsAndUploadToServer() {
        int n = reports().size();
        DecodeInfoReporter r = DecodeInfoReporter.getInstance();
        r.init();
        r.report("qr", "t1", "0", "50", "500", "v", "w", "x", 1);
        r.report("qr", "t2", "3", "51", "501", "v", "w", "x", 2);
        r.report("qr", "t3", "", "300", "500", "v", "w", "x", 3);
        r.report("qr", "t4", "0", "301", "501", "v", "w", "x", 4);
        r.upload();
        // Upload is asynchronous, so the test waits for the stored list to grow; entry n is then
        // the first report this test sent.
        TestSupport.waitFor(() -> reports().size() > n);
        JsonObject o = reports().get(n).getAsJsonObject();
        assertEquals("t4 4", o.get("T").getAsString() + " " + o.get("aa"));
        String c = "";
        for (String k : "ab ac y z Q R w x".split(" ")) c += o.get(k) + " ";
        assertEquals("2 2 1 1 1 1 2 2 ", c);
    }

    void post(String path) {
        // Cleared first, so the wait below ends only on this call's own result.
        got.clear();
        // Posts an empty Decodeinfo, subscribing on the io scheduler and delivering into got on
        // the main thread.
        new NetClient().create(NetEnvironment.getCurrent()).post(path, new Decodeinfo())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver(new ResponseCallback() {
                    public void onSubscribe(Disposable d) {}
                    public void onSuccess(String body) { got.add(body); }
                    public void onError(Throwable t) { got.add(t); }
                }));
        TestSupport.waitFor(() -> !got.isEmpty());
    }

    @Test
    public void responseObserverHandsBodyHttpErrorAndFailedConnection() {
        post("decodeinfos/insert");
        assertTrue(got.get(0).toString().contains("success"));
        // An unknown path gets the stub's 404, which arrives in onError as an HttpException.
        post("nothing");
        assertEquals(404, ((HttpException) got.get(0)).code());
        // Port 1 on loopback has no listener, so the post fails to connect and onError gets an
        // IOException.
        System.setProperty("priberio.server", "http://127.0.0.1:1/");
        post("decodeinfos/insert");
        assertTrue(got.get(0) instanceof IOException);
    }

    @Test
    public void prefsToastAndLog() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(SpUtil.imeiKey.contains(Build.BRAND + "_" + Build.MODEL));
        SpUtil.putString2(app, SpUtil.imeiKey, "8612");
        SpUtil.putLong2(app, SpUtil.imeiTimeKey, 42L);
        // putString2 stores the value in the default shared preferences, which are read here
        // without SpUtil.
        assertEquals("8612", PreferenceManager.getDefaultSharedPreferences(app).getString(SpUtil.imeiKey, null));
        assertEquals("8612 42", SpUtil.getString2(app, SpUtil.imeiKey) + " " + SpUtil.getLong2(app, SpUtil.imeiTimeKey));
        ToastUtil.show(app, "a");
        Toast t = ShadowToast.getLatestToast();
        assertNotEquals(Gravity.CENTER, t.getGravity());
        // showCentered reuses the last Toast object and changes its text and gravity in place.
        ToastUtil.showCentered(app, "b");
        assertSame(t, ShadowToast.getLatestToast());
        assertEquals("b", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, t.getGravity());
        // This call logs nothing because priberio.debug is not set yet. Each later entry adds its
        // level and message; Log.DEBUG, INFO, WARN and ERROR are 3, 4, 5 and 6, giving 3d4i5w6e.
        LogUtil.debug("Sdk", "off");
        System.setProperty("priberio.debug", "true");
        LogUtil.debug("Sdk", "d");
        LogUtil.info("Sdk", "i");
        LogUtil.warn("Sdk", "w");
        LogUtil.error("Sdk", "e");
        String s = "";
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Sdk")) s += l.type + l.msg;
        assertEquals("3d4i5w6e", s);
    }

    public static class F extends BaseFragment {
        TextView tv;
        int inits, firsts;
        /**
         * tv must already be set when initViews runs, and only F_ViewBinding assigns it.
         */
        public void initViews(Bundle b) { inits++; tv.setText("bound"); }
        public int getContainerId() { return R.id.we_chat_tv; }
        public int getLayoutId() { return R.layout.activity_login_layout; }
        protected void onFirstVisible() { firsts++; }
    }

    // as butterknife's processor would generate
    public static class F_ViewBinding implements Unbinder {
        /**
         * Butter Knife finds this class by the target's name plus _ViewBinding and calls this
         * (target, View) constructor.
         */
        public F_ViewBinding(F f, View v) { f.tv = (TextView) v.findViewById(R.id.we_chat_tv); }
        public void unbind() {}
    }

    public static class D extends BaseDialogFragment {
        /**
         * The fragment framework re-creates dialog fragments through a public no-argument
         * constructor.
         */
        public D() {}
        D(boolean c, boolean o) { cancelable = c; cancelOnTouchOutside = o; }
    }

    @Test
    public void baseFragmentAndDialog() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fm = a.getSupportFragmentManager();
        F shown = new F(), hidden = new F();
        // hidden is hidden in the same transaction that adds it, so only shown gets a
        // first-visible call, which gives 1 1 0 below.
        fm.beginTransaction().add(android.R.id.content, shown).add(android.R.id.content, hidden).hide(hidden).commitNow();
        assertEquals("bound", ((TextView) a.findViewById(R.id.we_chat_tv)).getText().toString());
        assertEquals("1 1 0", shown.inits + " " + shown.firsts + " " + hidden.firsts);
        // After show, hide and show again, hidden counts its first visibility only once, so both
        // counts end at 1.
        fm.beginTransaction().show(hidden).commitNow();
        fm.beginTransaction().hide(hidden).commitNow();
        fm.beginTransaction().show(hidden).commitNow();
        assertEquals("1 1", shown.firsts + " " + hidden.firsts);
        fm.beginTransaction().replace(android.R.id.content, new F()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        fm.popBackStackImmediate(); // views rebuilt without a new attach
        // activity is a BaseFragment field read by reflection; after the pop it must still be a.
        assertSame(a, org.robolectric.util.ReflectionHelpers.getField(shown, "activity"));
        for (boolean b : new boolean[] {false, true}) {
            D d = new D(b, b);
            d.show(fm, "d" + b);
            // Idling the main looper runs the show transaction, so getDialog returns the built
            // dialog; the first round expects both flags false and the second expects both true.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog sd = shadowOf(d.getDialog());
            assertTrue(d.getDialog().isShowing());
            assertEquals(b + " " + b, sd.isCancelable() + " " + sd.isCancelableOnTouchOutside());
        }
    }
}
