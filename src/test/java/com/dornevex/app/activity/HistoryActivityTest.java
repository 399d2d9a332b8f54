/*
 * Tests the history, profile and logout screens against the servers. setUp signs in a new user
 * through the API, gives it a profile and twelve checked codes, stores its id and opens history
 * from the home entry. post sends form requests directly, so tests can change server data and read
 * it back outside the UI.
 */
package com.dornevex.app.activity;

import static com.dornevex.app.TestSupport.*;
import static com.dornevex.app.util.SharedPreferencesUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.bumptech.glide.load.Transformation;
import com.dornevex.app.*;
import com.dornevex.app.network.NetApi;
import com.google.gson.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import okhttp3.*;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private String uid;
    private HomeActivity home;
    private HistoryActivity h;

    /**
     * kv holds name-value pairs in order and must have an even length; the call runs synchronously
     * on the test thread, and the reply is parsed as a JSON object.
     */
    private JsonObject post(String url, String... kv) throws Exception {
        FormBody.Builder b = new FormBody.Builder().add("access_token", NetApi.ACCESS_TOKEN_VALUE);
        for (int i = 0; i < kv.length; i += 2) b.add(kv[i], kv[i + 1]);
        Response r = new OkHttpClient().newCall(new Request.Builder().url(url).post(b.build()).build()).execute();
        return JsonParser.parseString(r.body().string()).getAsJsonObject();
    }

    private void check(int from, int to) throws Exception {
        // Checks the pids from through to, inclusive, each with the address A plus the pid, so pid
        // 12 is checked with A12.
        for (int p = from; p <= to; p++) post(NetApi.CHECK_NUMBER, "user_id", uid, "pid", "" + p, "addr", "A" + p);
    }

    private String user() throws Exception {
        JsonObject u = post(NetApi.GET_USER_INFO, "user_id", uid).getAsJsonObject("data");
        return u.get("nickname").getAsString() + u.get("mobile").getAsString() + u.get("addr").getAsString();
    }

    private Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private String text(Object v, int id) {
        View p = v instanceof View ? (View) v : ((Activity) v).getWindow().getDecorView();
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    private RecyclerView rv() {
        return h.findViewById(R.id.content_rv);
    }

    private int n() {
        return rv().getAdapter().getItemCount();
    }

    private View row(int pos) {
        return rv().getLayoutManager().findViewByPosition(pos);
    }

    @Before
    public void setUp() throws Exception {
        startServers();
        // The nanoTime suffix makes each run's unionid new; the login reply carries the user's id
        // in msg.
        uid = post(NetApi.WX_LOGIN, "unionid", "h" + System.nanoTime(), "headimgurl", NetApi.urlImage + "avatar.png").get("msg").getAsString();
        post(NetApi.UPDATE_USER_INFO, "user_id", uid, "nickname", "Ann", "mobile", "138", "addr", "Rd");
        check(1, 12);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        setInt(home, "user_id", Integer.parseInt(uid));
        h = Robolectric.buildActivity(HistoryActivity.class, click(home, R.id.llyt_lsjl)).setup().get();
        // Setup is ready once the profile name is shown and the first row is laid out.
        waitFor(() -> "Ann".equals(text(h, R.id.nick_name_tv)) && row(0) != null);
    }

    @Test
    public void profileShowsNameAndRoundAvatar() {
        Object req = h.findViewById(R.id.header_iv).getTag();
        assertEquals(NetApi.urlImage + "avatar.png", getField(req, "model"));
        assertEquals(R.mipmap.moremtupian, (int) getField(req, "placeholderResourceId"));
        // The avatar request is read from the view's tag and must load the user's avatar with the
        // placeholder and a circle transform.
        assertTrue(((Transformation) getField(req, "transformation")).getId().endsWith(".GlideCircleTransform"));
    }

    @Test
    public void historyPagesRefreshesOpensRows() throws Exception {
        View r = row(0);
        // Row 0 is the newest check: content 12, address A12 and a time starting with a 20xx year,
        // which join as 12A1220.. and match the pattern.
        assertTrue((text(r, R.id.txt_content) + text(r, R.id.txt_addree) + text(r, R.id.txt_create_time)).matches("12A1220\\d\\d-.*"));
        r.performClick();
        Intent i = shadowOf(h).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class, shadowOf(i).getIntentClass());
        assertTrue(i.getStringExtra("url").endsWith("/result?pid=12"));
        assertEquals(h.getString(R.string.code_str1), i.getStringExtra("title"));
        // A scroll to the end loads one more page, for 12 rows. After ten more checks a second
        // scroll loads nothing, so the count stays 12 even after 500 ms.
        rv().scrollBy(0, 100000);
        waitFor(() -> n() == 12);
        check(13, 22);
        rv().scrollBy(0, 100000);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(12, n());
        rv().scrollBy(0, -100000);
        long t = SystemClock.uptimeMillis();
        // A pull gesture on the refresh layout: action codes 0, 2 and 1 are DOWN, MOVE and UP,
        // dragging from y 10 to 400 with event times 10 ms apart. The refresh then shows 10 rows
        // headed by pid 22.
        for (int[] e : new int[][]{{0, 10}, {2, 40}, {2, 400}, {1, 400}}) // DOWN, MOVE, MOVE, UP
            h.findViewById(R.id.refreshLayout).dispatchTouchEvent(MotionEvent.obtain(t, t += 10, e[0], 50, e[1], 0));
        waitFor(() -> n() == 10 && row(0) != null && "22".equals(text(row(0), R.id.txt_content)));
    }

    @Test
    public void logoutAsksThenForgetsUser() {
        assertEquals(h.getString(R.string.code_str10), text(h, R.id.right_text));
        h.findViewById(R.id.right_text).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_cancel).performClick();
        // Cancel closes the dialog and changes nothing: the screen stays open and user_id is still
        // set.
        assertFalse(d.isShowing() || h.isFinishing() || getInt(h, "user_id") < 0);
        h.findViewById(R.id.right_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // Confirming finishes the screen and stores -1 as user_id, after which the history entry
        // opens login again.
        assertTrue(h.isFinishing() && getInt(h, "user_id") == -1);
        assertEquals(LoginActivity.class, shadowOf(click(home, R.id.llyt_lsjl)).getIntentClass());
    }

    private UserInfoActivity edit() {
        return Robolectric.buildActivity(UserInfoActivity.class, click(h, R.id.header_iv)).setup().get();
    }

    /**
     * f gives the name, phone and address in that order; any further entries are ignored.
     */
    private void save(UserInfoActivity u, String... f) {
        int[] ids = {R.id.edt_name, R.id.edt_phone, R.id.edt_addr};
        for (int k = 0; k < 3; k++) ((EditText) u.findViewById(ids[k])).setText(f[k]);
        u.findViewById(R.id.tv_save).performClick();
    }

    private void toast(int res) {
        waitFor(() -> h.getString(res).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editSavesAndHistoryReloads() throws Exception {
        UserInfoActivity u = edit();
        assertEquals("Ann138Rd", text(u, R.id.edt_name) + text(u, R.id.edt_phone) + text(u, R.id.edt_addr));
        save(u, "Bob", "139", "Rd2");
        toast(R.string.code_str12);
        assertTrue(u.isFinishing());
        assertEquals("Bob139Rd2", user());
        waitFor(() -> "Bob".equals(text(h, R.id.nick_name_tv)));
    }

    @Test
    public void editValidatesInOrderAndFails() throws Exception {
        UserInfoActivity u = edit();
        // Each case fills the fields before it and leaves the next one blank, so the toasts come
        // in field order; a single space counts as blank.
        for (String[] c : new String[][]{{" ", "", "", "请填写昵称"}, {"B", " ", "", "请填写手机号码"}, {"B", "1", " ", "请填写地址"}}) {
            save(u, c);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Ann138Rd", user());
        // With user_id 99999 the save request fails, so code_str5 is shown and the edit screen
        // stays open.
        setInt(h, "user_id", 99999);
        save(u = edit(), "B", "1", "R");
        toast(R.string.code_str5);
        assertFalse(u.isFinishing());
    }
}
