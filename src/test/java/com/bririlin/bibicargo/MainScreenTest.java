/*
 * Covers the bottom navigation screen, its home and messages destinations, and the web page screen
 * against the test server. Some tests hang listeners on the shared request queue of
 * ApplicationControl to wait for a reply whose effect is not checked on screen. The home test maps
 * each grid entry to the screen it opens. The web test compares each page type with the URL its
 * WebView loaded and with the server's page text.
 */
package com.bririlin.bibicargo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.bririlin.bibicargo.bibi.ApplicationControl;
import com.bririlin.bibicargo.bibi.BiBiCargoOrderListActivity;
import com.bririlin.bibicargo.bibi.BiBiClaimActivity;
import com.bririlin.bibicargo.bibi.BiBiGoodsListActivity;
import com.bririlin.bibicargo.bibi.BiBiGoodsRegisterActivity;
import com.bririlin.bibicargo.bibi.BottomNavigationActivity;
import com.bririlin.bibicargo.bibi.ComputeMoneyActivity;
import com.bririlin.bibicargo.bibi.LocalMailAllListActivity;
import com.bririlin.bibicargo.bibi.LoginActivity;
import com.bririlin.bibicargo.bibi.R;
import com.bririlin.bibicargo.bibi.ShiDaWebViewActivity;
import com.bririlin.bibicargo.bibi.WarehouseAddressActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J6 main screen, J7 home, J8 messages and J21 the web pages. */
public class MainScreenTest extends AppTestCase {

    @Test
    public void bottomBarSwitchesBetweenHomeAndMessages() {
        logIn();
        BottomNavigationActivity main = start(BottomNavigationActivity.class);
        BottomNavigationView navView = main.findViewById(R.id.nav_view);
        // There are two menu items, home first and messages second, and home is shown at start.
        assertEquals("首頁", navView.getMenu().getItem(0).getTitle());
        assertEquals("消息", navView.getMenu().getItem(1).getTitle());
        NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment);
        assertEquals(R.id.navigation_home, nav.getCurrentDestination().getId());

        // Switching to messages goes through the navigation controller, hence the wait for its
        // destination.
        navView.setSelectedItemId(R.id.navigation_dashboard);
        waitFor(() -> nav.getCurrentDestination().getId() == R.id.navigation_dashboard);
        assertEquals("消息列表", text(main, R.id.tv_title));

        // back on home: its view is made again and asks for its banners again
        main.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> main.findViewById(R.id.GridView) != null && ((GridView) main.findViewById(R.id.GridView)).getAdapter() != null);
        // The banner's second child shows the position over the total: 1 of 2 banners.
        assertEquals("1/2", ((TextView) ((Banner) main.findViewById(R.id.banner)).getChildAt(1)).getText().toString());
        ((GridView) main.findViewById(R.id.GridView)).performItemClick(null, 0, 0);
        assertEquals(5, ((List<?>) nextStarted(main, BiBiGoodsRegisterActivity.class).getSerializableExtra("ExpressCompanyList")).size());
    }

    @Test
    public void homeClosedBeforeItsAnswerArrives() {
        logIn();
        // A one-element array lets the lambda flag that a request finished.
        boolean[] answered = {false};
        ApplicationControl.getInstance().getRequestQueue().addRequestFinishedListener(request -> answered[0] = true);
        // The activity is built, paused, stopped and destroyed while the lock is held; the wait
        // then succeeds once the late reply has gone through the queue without failing the test.
        synchronized (server) { // the server answers once the screen is gone
            Robolectric.buildActivity(BottomNavigationActivity.class).setup().pause().stop().destroy();
        }
        waitFor(() -> answered[0]);
    }

    @Test
    public void homeShowsBannersNewsAndTheNineEntries() {
        logIn();
        BottomNavigationActivity main = start(BottomNavigationActivity.class);
        // The notice area becomes visible once the news has loaded, showing the newest title.
        waitFor(() -> main.findViewById(R.id.notice_layout).getVisibility() == View.VISIBLE);
        assertEquals("旺角自取點延長營業時間", text(main, R.id.news_title_tv));
        Banner banner = main.findViewById(R.id.banner);
        assertEquals("1/2", ((TextView) banner.getChildAt(1)).getText().toString());

        GridView grid = main.findViewById(R.id.GridView);
        assertEquals(9, grid.getAdapter().getCount());
        // The expected screen for each of the nine grid positions in order; positions 6 and 8 both
        // open the web page screen.
        Class<?>[] opens = {BiBiGoodsRegisterActivity.class, BiBiGoodsListActivity.class, WarehouseAddressActivity.class,
                BiBiClaimActivity.class, BiBiCargoOrderListActivity.class, LocalMailAllListActivity.class,
                ShiDaWebViewActivity.class, ComputeMoneyActivity.class, ShiDaWebViewActivity.class};
        for (int i = 0; i < opens.length; i++) {
            grid.performItemClick(null, i, 0);
            Intent next = nextStarted(main, opens[i]);
            // Only some entries are checked for extras: 0 for the express companies, and 6 and 8
            // for the web page type.
            if (i == 0) {
                assertEquals(5, ((List<?>) next.getSerializableExtra("ExpressCompanyList")).size());
            } else if (i == 6 || i == 8) {
                assertEquals(i == 6 ? "teach" : "question", next.getStringExtra("webViewType"));
            }
        }
        // The notice's detail button opens the web page screen with the news type.
        click(main, R.id.notice_look_detail_bt);
        assertEquals("news", nextStarted(main, ShiDaWebViewActivity.class).getStringExtra("webViewType"));
    }

    @Test
    public void messagesListTheNewsNewestFirstAndOpenOne() {
        logIn();
        BottomNavigationActivity main = start(BottomNavigationActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        waitFor(() -> main.findViewById(R.id.list) != null);
        ListView list = main.findViewById(R.id.list);
        // Three news rows appear; tapping the first opens it by newId 3.
        waitFor(() -> adapter(list) != null && adapter(list).getCount() == 3);
        assertEquals("旺角自取點延長營業時間", ((TextView) row(list, 0).findViewById(R.id.tv_text)).getText().toString());

        tapRow(list, 0);
        Intent open = nextStarted(main, ShiDaWebViewActivity.class);
        assertEquals("newsById", open.getStringExtra("webViewType"));
        assertEquals(3, open.getIntExtra("newId", 0));
    }

    @Test
    public void messagesWithNoLoginOpenLogin() {
        boolean[] answered = {false};
        // Flags only replies to the news list request, ignoring any other requests that finish
        // first.
        ApplicationControl.getInstance().getRequestQueue()
                .addRequestFinishedListener(request -> answered[0] |= request.getUrl().endsWith("/NewsManage/list"));
        BottomNavigationActivity main = start(BottomNavigationActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        waitFor(() -> answered[0]); // the server's 405 reply reaches a list that was never set up
        // Two toasts appear, the expired-state one during handling and the expired-login one last,
        // and the login screen is started.
        assertTrue(ShadowToast.showedToast("登錄狀態失效，請重新登錄"));
        assertEquals("登錄失效，請重新登錄", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webPagesLoadFromTheServer() {
        // Each page type paired with the title its screen shows.
        String[][] pages = {{"teach", "新手入門"}, {"question", "常見問題"}, {"news", "快訊"}, {"tiaokuanxieyi", "條款協議"}};
        for (String[] page : pages) {
            ShiDaWebViewActivity web = start(ShiDaWebViewActivity.class, "webViewType", page[0]);
            assertEquals(page[1], text(web, R.id.tv_title));
            String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
            // Each type loads the server's /app/Web path with the type appended.
            assertEquals(server.url() + "/app/Web/" + page[0], url);
        }
        // fetch reads the pages straight from the server to check their content.
        assertTrue(fetch("/app/Web/teach").contains("預報貨物"));
        assertTrue(fetch("/app/Web/news").contains("旺角自取點延長營業時間"));

        // The newsById type takes the id from the newId extra and sends it as the id query
        // parameter.
        ShiDaWebViewActivity news = start(ShiDaWebViewActivity.class, "webViewType", "newsById", "newId", 2);
        assertEquals("消息詳情", text(news, R.id.tv_title));
        String url = shadowOf((WebView) news.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(server.url() + "/app/Web/newsById?id=2", url);
        assertTrue(fetch("/app/Web/newsById?id=2").contains("海運派送新線路上線"));
    }
}
