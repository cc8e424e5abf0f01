package com.bririlin.bibicargo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.NetworkDispatcher;
import com.bririlin.bibicargo.stub.StubServer;
import com.bririlin.bibicargo.ui.widget.AutoListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Each test gets a fresh stand-in server on a free port, and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String PHONE = "91234567";
    protected static final String PASSWORD = "123456";
    protected StubServer server;
    private Set<Thread> threadsBefore;

    @Before
    public void startServer() throws IOException {
        server = new StubServer(0);
        System.setProperty("bibicargo.host", server.url());
        threadsBefore = volleyThreads();
    }

    @After
    public void stopServer() {
        server.stop();
        // the app's screens share one request queue: its 4 network threads are all this test may start
        Set<Thread> started = volleyThreads();
        started.removeAll(threadsBefore);
        assertTrue("request queues left running: " + started.size() / 4, started.size() <= 4);
    }

    private static Set<Thread> volleyThreads() {
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(thread -> !(thread instanceof NetworkDispatcher));
        return threads;
    }

    /** Points the app at a port where nothing listens, as when the network is down; online() undoes it. */
    protected static void offline() {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("bibicargo.host", "http://127.0.0.1:" + closed.getLocalPort());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected void online() {
        System.setProperty("bibicargo.host", server.url());
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences settings() {
        return context().getSharedPreferences("jrdr.setting", Context.MODE_PRIVATE);
    }

    /** Logs the demo user in on the server and stores the session as the login screen does. */
    protected String logIn() {
        JsonObject login = post("/app/UserCenter/Login", "telephone", PHONE, "password", PASSWORD)
                .getAsJsonObject("LoginResponse");
        String token = login.get("token").getAsString();
        settings().edit().putString("token", token).putString("userId", "1")
                .putString("nickname", "陳大文").putString("telephone", PHONE).commit();
        return token;
    }

    /** A form POST (or a GET with no pairs) straight to the server, as a JSON object. */
    protected JsonObject post(String path, String... pairs) {
        return JsonParser.parseString(fetch(path, pairs)).getAsJsonObject();
    }

    protected String fetch(String path, String... pairs) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            if (pairs.length > 0) {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i < pairs.length; i += 2) {
                    body.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                            .append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
                }
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(bytes);
            }
            return bytes.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static Intent intent(Class<?> cls, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        Bundle bundle = new Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                bundle.putInt((String) extras[i], (Integer) extras[i + 1]);
            } else {
                bundle.putSerializable((String) extras[i], (Serializable) extras[i + 1]);
            }
        }
        return intent.putExtras(bundle);
    }

    protected <T extends Activity> T start(Class<T> cls, Object... extras) {
        return start(intent(cls, extras));
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the next activity that this one starts. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static Intent nextStarted(Activity activity, Class<?> cls) {
        Intent next = nextStarted(activity);
        org.junit.Assert.assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick() || view instanceof android.widget.CompoundButton);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The data adapter behind a list, without the header and footer rows. */
    protected static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The view of data row index as a person sees it: the list is laid out and the row is on screen. */
    protected static View row(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue("list not shown", list.isShown() && list.getHeight() > 0);
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue("row " + index + " not laid out", row != null && row.getHeight() > 0);
        // a list inside a scrolling page: scroll the page to the row
        row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()), true);
        assertTrue("row " + index + " not on screen", row.getGlobalVisibleRect(new android.graphics.Rect()));
        return row;
    }

    /** Taps data row index as a person would; lists with a header row count it first. */
    protected static void tapRow(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(row(list, index), position, list.getItemIdAtPosition(position));
    }

    /** Hands a picker's result back to the screen that asked for it. */
    protected static void returnResult(Activity picker, Activity caller, Intent request) {
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(picker);
        shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** The text of a paging list's top row (下拉刷新, 正在刷新…) and bottom row (上拉加載更多, 已全部加載). */
    protected static String header(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
    }

    protected static String footer(ListView list) {
        return ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getText().toString();
    }

    /** Scrolls to the bottom row and lets go, as a person asks for the next page. */
    protected static void loadMore(AutoListView list) {
        waitFor(() -> {
            list.scrollListBy(2000);
            return list.getLastVisiblePosition() == list.getAdapter().getCount() - 1;
        });
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Scrolls the list to its top, drags it down and lets go. */
    protected static void pullDown(ListView list) {
        waitFor(() -> {
            list.scrollListBy(-2000);
            return list.getFirstVisiblePosition() == 0;
        });
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
    }
}
