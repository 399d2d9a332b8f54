/*
 * Tests how WXEntryActivity handles WeChat sign-in answers against the local stub servers, which
 * setUp starts before each test. The first test goes from HomeActivity's history entry to
 * LoginActivity and finds that the WeChat button only shows a toast. It then feeds a successful
 * answer and checks that both screens close, the new user's id is stored and HistoryActivity
 * opens. The second test feeds failing answers, including one sent while the sign-in service is
 * stopped, and checks that each closes the activity with its message. It ends by checking that
 * onReq logs the request.
 */
package com.dornevex.app.wxapi;

import static com.dornevex.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.dornevex.app.HomeActivity;
import com.dornevex.app.R;
import com.dornevex.app.TestSupport;
import com.dornevex.app.activity.HistoryActivity;
import com.dornevex.app.activity.LoginActivity;
import com.dornevex.app.util.SharedPreferencesUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.List;
import java.util.Scanner;

import com.dornevex.stub.WeChatStub;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServers();
    }

    private static WXEntryActivity wx() {
        return Robolectric.buildActivity(WXEntryActivity.class).setup().get();
    }

    /**
     * Calls onResp directly on a freshly built activity, with a SendAuth response carrying the
     * given error and auth codes, and returns that activity for the checks.
     */
    private static WXEntryActivity answer(int err, String code) {
        WXEntryActivity wx = wx();
        SendAuth.Resp r = new SendAuth.Resp();
        r.errCode = err;
        r.code = code;
        wx.onResp(r);
        return wx;
    }

    private static void fails(int err, String code, int msg) {
        // The reset means the latest toast can only come from this answer; the test waits for
        // finishing rather than checking at once, since finishing may follow asynchronous work.
        ShadowToast.reset();
        WXEntryActivity wx = answer(err, code);
        waitFor(() -> wx.isFinishing());
        assertEquals(wx.getString(msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatLoginStoresUserAndOpensHistory() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.llyt_lsjl).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
        assertEquals(login.getString(R.string.code_str8), ((TextView) login.findViewById(R.id.middle_title)).getText().toString());
        login.findViewById(R.id.we_chat_tv).performClick();
        // With no WeChat app present, the button only shows this toast and starts nothing.
        assertEquals(login.getString(R.string.not_install_we_chat), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The code is unique to this run, so the user stored for unionid_ plus this code can be
        // matched below.
        String code = "c" + System.nanoTime();
        WXEntryActivity wx = answer(BaseResp.ErrCode.ERR_OK, code);
        waitFor(() -> login.isFinishing());
        assertTrue(wx.isFinishing());
        int id = SharedPreferencesUtil.getInt(login, "user_id");
        // Reads the stored user back from the stub back end's api/user/info with its fixed token;
        // the \\A delimiter makes next() return the whole body.
        String user = new Scanner(new URL("http://127.0.0.1:8088/api/user/info?access_token=dornevex_app_token&user_id=" + id).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(user, user.contains("\"unionid\":\"unionid_" + code + "\""));
        assertEquals(HistoryActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedAnswersCloseWithMessageAndRequestsAreLogged() {
        fails(BaseResp.ErrCode.ERR_USER_CANCEL, "c", R.string.login_cancel);
        fails(BaseResp.ErrCode.ERR_OK, "", R.string.login_fail);
        fails(BaseResp.ErrCode.ERR_OK, "bad", R.string.login_fail);
        ((com.sun.net.httpserver.HttpServer) ReflectionHelpers.getStaticField(WeChatStub.class, "server")).stop(0);
        // Stopping WeChatStub's server and clearing its field leaves sign-in with no service,
        // which must still end in login_fail; the finally block restarts the servers for later
        // tests.
        ReflectionHelpers.setStaticField(WeChatStub.class, "server", null); // sign-in service down
        try {
            fails(BaseResp.ErrCode.ERR_OK, "c", R.string.login_fail);
        } finally {
            TestSupport.startServers();
        }
        SendAuth.Req req = new SendAuth.Req();
        req.transaction = "t1";
        wx().onReq(req);
        List<LogItem> logs = ShadowLog.getLogsForTag("WXEntryActivity");
        LogItem log = logs.get(logs.size() - 1);
        assertEquals(Log.ERROR, log.type);
        assertTrue(log.msg, log.msg.startsWith("baseReq:{") && log.msg.contains("\"transaction\":\"t1\""));
    }
}
