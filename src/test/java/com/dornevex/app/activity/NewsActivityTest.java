/*
 * Tests the news list, its banner and article details. The list request is served by the servers,
 * or by a handler that canned adds to the same server. Each test opens news from the home entry
 * and waits for the first rows. close removes any added handler so that it does not outlive the
 * test.
 */
package com.dornevex.app.activity;

import static com.dornevex.app.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornevex.app.HomeActivity;
import com.dornevex.app.R;
import com.dornevex.app.TestSupport;
import com.dornevex.app.bean.NewsBean;
import com.dornevex.app.util.Utils;
import com.dornevex.stub.StubServer;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;
import com.youth.banner.Banner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    NewsActivity a;
    RecyclerView rv;
    HttpContext ctx;
    /**
     * body and pages are written on the test thread and read or added to on the server's handler
     * thread, hence volatile and a copy-on-write list.
     */
    volatile String body;
    List<String> pages = new CopyOnWriteArrayList<>();

    @Before
    public void open() {
        TestSupport.startServers();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.zx_llty).performClick();
        a = Robolectric.buildActivity(NewsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        rv = a.findViewById(R.id.content_rv);
        waitFor(() -> rv.getChildCount() > 0);
    }

    @After
    public void close() {
        if (ctx != null) ctx.getServer().removeContext(ctx);
    }

    String text(int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    int rows() {
        return rv.getAdapter().getItemCount();
    }

    void end(int n) {
        rv.scrollBy(0, 100000);
        waitFor(() -> rows() == n);
    }

    void pull() {
        rv.scrollBy(0, -100000);
        View l = a.findViewById(R.id.refreshLayout);
        int[] act = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The gesture steps y from 10 to 40 to 400 across DOWN, MOVE, MOVE and UP, then idles the
        // looper so the refresh starts.
        for (int i = 0; i < 4; i++) l.dispatchTouchEvent(MotionEvent.obtain(0, i, act[i], 50, i < 1 ? 10 : i < 2 ? 40 : 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // 本测试的 article/list 回答换成 body,记下请求的页码
    void canned(String b) throws Exception {
        body = b;
        Field f = StubServer.class.getDeclaredField("server");
        f.setAccessible(true);
        // The handler is added to the running server, found by reflection. pages records only the
        // page form value, or the whole request body if it has none.
        ctx = ((HttpServer) f.get(null)).createContext("/api/article/list", ex -> {
            pages.add(new String(ex.getRequestBody().readAllBytes()).replaceAll(".*\\bpage=(\\d+).*", "$1"));
            byte[] r = body.getBytes("UTF-8");
            ex.sendResponseHeaders(200, r.length);
            ex.getResponseBody().write(r);
            ex.close();
        });
    }

    /**
     * Builds a list reply of n identical items with the given total and last_page, for example
     * list(9, 9, 1) for a single short page.
     */
    static String list(int n, int total, int last) {
        return "{\"code\":0,\"data\":{\"total\":" + total + ",\"last_page\":" + last + ",\"data\":["
                + String.join(",", Collections.nCopies(n, "{\"id\":1,\"name\":\"a\",\"create_time\":\"0\"}")) + "]}}";
    }

    @Test
    public void listShowsRefreshesAndPages() {
        // The first page holds 10 rows and a load-more adds 2, for 12 in all; a refresh goes back
        // to the first 10.
        assertEquals(10, rows());
        assertEquals("量子云码防伪技术简介", text(0, R.id.txt_content));
        assertEquals(Utils.getTime("1704067200"), text(0, R.id.txt_create_time));
        end(12);
        rv.scrollBy(0, 100000);
        assertEquals("隐私与数据安全", text(rv.getChildCount() - 1, R.id.txt_content));
        pull();
        waitFor(() -> rows() == 10);
        end(12);
    }

    @Test
    public void bannerShowsTurnsAndOpensArticle() {
        Banner b = a.findViewById(R.id.banner);
        waitFor(() -> b.getChildCount() == 2 && ((ImageView) b.getChildAt(0)).getDrawable() != null
                && ((ImageView) b.getChildAt(1)).getDrawable() != null);
        // The banner turns every 3 s, so items 0, 1 and 2 follow in turn; the click on the second
        // child during item 1 opens the article with id 5.
        for (int k = 0; k < 3; k++) {
            assertEquals(k, b.getCurrentItem());
            if (k == 1) b.getChildAt(1).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        }
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(5, ((NewsBean) i.getSerializableExtra("data")).id);
    }

    @Test
    public void rowOpensDetailsWithHtml() throws Exception {
        rv.getChildAt(1).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), i.getComponent().getClassName());
        NewsDetailsActivity d = Robolectric.buildActivity(NewsDetailsActivity.class, i).setup().get();
        assertEquals("如何辨别商品真伪", ((TextView) d.findViewById(R.id.middle_title)).getText().toString());
        WebView w = d.findViewById(R.id.webview);
        waitFor(() -> shadowOf(w).getLastLoadData() != null);
        // The article HTML is loaded as Base64 data, so it is decoded with the default flags
        // before the body text is searched for.
        String html = new String(android.util.Base64.decode(shadowOf(w).getLastLoadData().data, 0), "UTF-8");
        assertTrue(html, html.contains("这是第 2 篇资讯的正文"));
    }

    @Test
    public void fewerThanTenOrLastPageEndsLoadingMore() throws Exception {
        // Page trace: the pull asks for page 1 and gets 9 rows, which ends loading more, so the
        // scroll asks for nothing. The next pull asks for page 1 of 3, the scrolls ask for pages 2
        // and 3, the scroll past page 3 asks for nothing, and the last pull asks for page 1,
        // giving 1, 1, 2, 3, 1.
        canned(list(9, 9, 1));
        pull();
        waitFor(() -> rows() == 9);
        rv.scrollBy(0, 100000);
        body = list(10, 30, 3);
        pull();
        waitFor(() -> rows() == 10);
        end(20);
        end(30);
        rv.scrollBy(0, 100000);
        pull();
        waitFor(() -> pages.size() >= 5);
        assertEquals(Arrays.asList("1", "1", "2", "3", "1"), pages);
    }

    @Test
    public void badAnswerShowsToast() throws Exception {
        // Each bad reply (an error code, null data or a non-numeric id) makes a refresh show
        // code_str5, while the 10 rows loaded earlier stay.
        canned("");
        for (String b : new String[]{"{\"code\":1}", "{\"code\":0,\"data\":null}", "{\"code\":0,\"data\":{\"data\":[{\"id\":\"x\"}]}}"}) {
            body = b;
            ShadowToast.reset();
            pull();
            waitFor(() -> a.getString(R.string.code_str5).equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(10, rows());
    }
}
