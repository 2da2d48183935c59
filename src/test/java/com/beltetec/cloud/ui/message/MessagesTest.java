/*
 * Runs the message center, the notify list, the notice list and the notice detail against server
 * answers. Answers arrive off the main thread, so waitFor keeps running the main looper until the
 * expected UI state appears. The center test installs its own dispatcher, which records every
 * request; the notice tests use answer with JSON built by page.
 */
package com.beltetec.cloud.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltetec.cloud.R;
import com.beltetec.cloud.ServerTest;
import com.beltetec.cloud.util.TimeUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.xuexiang.xui.widget.textview.badge.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The message screens as the app opens them, answered by the test server.
 */
public class MessagesTest extends ServerTest {
    /**
     * Used as createTime for the newest message and for every notice; expected texts are formatted
     * from it with the same formatters rather than written out.
     */
    private static final long NEWEST = 1767355200000L;

    @Test
    public void centerShowsUnreadAndNotifyMessagesMarkAllRead() throws Exception {
        // Copy-on-write because the dispatcher adds from the server's thread while the test reads.
        List<String> seen = new CopyOnWriteArrayList<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String path = r.getRequestUrl().encodedPath().substring("/app-api".length());
                seen.add(r.getMethod() + " " + path + " " + r.getRequestUrl().query());
                // Data is chosen by path suffix: unread-count 3, two unread (9 at NEWEST, 8 at
                // 1000), one page entry, and true for anything else, such as update-all-read.
                String data = path.endsWith("unread-count") ? "3"
                        : path.endsWith("unread-list") ? "[{\"id\":9,\"templateContent\":\"新\",\"createTime\":" + NEWEST
                        + "},{\"id\":8,\"templateContent\":\"旧\",\"createTime\":1000}]"
                        : path.endsWith("my-page") ? "{\"list\":[{\"id\":9,\"templateContent\":\"续费成功\",\"createTime\":"
                        + NEWEST + "}],\"total\":1}" : "true";
                return new MockResponse().setBody("{\"code\":0,\"msg\":\"\",\"data\":" + data + "}");
            }
        });
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        View root = center.getWindow().getDecorView();
        // Formatted in the default time zone, like the newest unread item's date on screen.
        String date = new SimpleDateFormat("yyyy.MM.dd").format(new Date(NEWEST));
        // Waits until a badge described as "3" and the newest date are both shown.
        waitFor(() -> find(root, "3", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) instanceof BadgeView
                && find(root, date, View.FIND_VIEWS_WITH_TEXT) != null);

        center.findViewById(R.id.stv_notify_message).performClick();
        // Opening notify messages removes the badge.
        assertNull(find(root, "3", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION));
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(NotifyMessageActivity.class.getName(), next.getComponent().getClassName());
        NotifyMessageActivity notify = Robolectric.buildActivity(NotifyMessageActivity.class, next).setup().get();
        ListView list = notify.findViewById(R.id.lv_notify_message);
        waitFor(() -> list.getCount() == 1);
        // Each row's text is the content and the formatted time, joined by a newline.
        assertEquals("续费成功\n" + TimeUtil.formatNoticeTime(NEWEST), list.getItemAtPosition(0));
        // update-all-read has no query, so query() is null and is recorded as "null".
        assertTrue(seen.toString(), seen.contains("PUT /system/notify-message/update-all-read null"));
        assertTrue(seen.toString(), seen.contains("GET /system/notify-message/my-page pageNo=1&pageSize=20"));
    }

    @Test
    public void noticesPageLoadMoreAndEmptyState() throws Exception {
        // The first page holds notices 1 to 20 of 21 in total.
        answer(0, "", page(1, 20, 21));
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertEquals("GET /system/notice/my-page-app pageNo=1&pageSize=20", sent());
        RecyclerView rv = notices.findViewById(R.id.rv_device_manager);
        waitFor(() -> rv.getAdapter().getItemCount() == 20);

        // The second page holds only notice 21; load more must ask for pageNo 2.
        answer(0, "", page(21, 21, 21));
        ((SmartRefreshLayout) notices.findViewById(R.id.refresh_layout)).autoLoadMore();
        // Advancing the clock 2 s lets the refresh layout run its timed load-more step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("GET /system/notice/my-page-app pageNo=2&pageSize=20", sent());
        waitFor(() -> rv.getAdapter().getItemCount() == 21);

        // An empty list with total 0: refresh asks for page 1 again, shows the stateful view and
        // hides the list.
        answer(0, "", "{\"list\":[],\"total\":0}");
        ((SmartRefreshLayout) notices.findViewById(R.id.refresh_layout)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("GET /system/notice/my-page-app pageNo=1&pageSize=20", sent());
        waitFor(() -> notices.findViewById(R.id.ll_stateful).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rv.getVisibility());
    }

    @Test
    public void noticeOpensItsDetail() throws Exception {
        answer(0, "", page(1, 1, 1));
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertEquals("GET /system/notice/my-page-app pageNo=1&pageSize=20", sent());
        RecyclerView rv = notices.findViewById(R.id.rv_device_manager);
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The detail answer for notice 1, the item clicked.
        answer(0, "", "{\"id\":1,\"title\":\"公告1\",\"content\":\"<p>正文</p>\",\"createTime\":" + NEWEST + "}");
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
                shadowOf(notices).getNextStartedActivity()).setup().get();
        assertEquals("GET /system/notice/get id=1", sent());
        assertEquals("公告1", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(TimeUtil.formatNoticeTime(NEWEST), ((TextView) detail.findViewById(R.id.tv_time)).getText().toString());
        WebView web = detail.findViewById(R.id.tv_content);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The content is loaded wrapped in body tags.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<body><p>正文</p></body>"));
    }

    /** A page of notices numbered from..to, each created at NEWEST, of total. */
    private static String page(int from, int to, int total) {
        StringBuilder list = new StringBuilder();
        for (int i = from; i <= to; i++) {
            // A comma goes before every item but the first; for example, page(21, 21, 21) gives
            // one item, id 21, with total 21.
            list.append(i > from ? "," : "").append("{\"id\":").append(i).append(",\"title\":\"公告").append(i)
                    .append("\",\"createTime\":").append(NEWEST).append('}');
        }
        return "{\"list\":[" + list + "],\"total\":" + total + "}";
    }

    private static View find(View root, String text, int flags) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, flags);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Runs the main looper (its clock too) until the condition holds, failing after 5 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline of 5000 ms; each round advances the looper 20 ms and sleeps 5 ms
        // of real time so server threads can deliver.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }
}
