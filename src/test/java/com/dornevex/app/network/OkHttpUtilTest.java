/*
 * Checks that OkHttpUtil.postDataAsync reports both a refused connection and an unparseable reply
 * through onError on the main thread, and never through onResponse.
 */
package com.dornevex.app.network;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.dornevex.app.TestSupport;
import com.dornevex.app.bean.CodePromptBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilTest {

    @Test
    public void deadPortAndNonJsonAnswerReachOnErrorOnMainThread() {
        TestSupport.startServers();
        final List<Exception> errors = new ArrayList<>();
        // Nothing listens on loopback port 1, so the first post cannot connect; the stub's result
        // path answers with an HTML page, which cannot parse as a CodePromptBean.
        for (String url : new String[]{"http://127.0.0.1:1/", "http://127.0.0.1:8088/result"}) {
            OkHttpUtil.postDataAsync(url, new OkHttpUtil.ResultCallback<CodePromptBean>() {
                @Override
                public void onError(Request request, Exception e) {
                    assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                    errors.add(e);
                }

                @Override
                public void onResponse(CodePromptBean response) {
                    fail("answer parsed");
                }
            }, new HashMap<String, String>());
        }
        // Passes once both posts have reached onError.
        TestSupport.waitFor(() -> errors.size() == 2);
    }
}
