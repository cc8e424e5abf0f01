/*
 * Builds the page address from the host and the webViewType extra, sets the title for each of the
 * five known types, and loads the page in the WebView. Any other type still loads host + /app/Web/
 * + type, but no title is set here.
 */
package com.bririlin.bibicargo.bibi;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bririlin.bibicargo.utils.ApiUtils;

/**
 * Shows one of the server's pages: teach, question, news, newsById (with newId) or
 * tiaokuanxieyi, named by the "webViewType" extra.
 */
@ContentView(R.layout.activity_web_view)
public class ShiDaWebViewActivity extends BaseActivity {

    @ViewInject(R.id.webView)
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setBackButtonVISIBLE();
        // A missing extra gives null, and the address then ends in /app/Web/null.
        String webViewType = getIntent().getStringExtra("webViewType");
        String url = ApiUtils.getHost() + "/app/Web/" + webViewType;
        if ("teach".equals(webViewType)) {
            setTopTitle("新手入門");
        } else if ("question".equals(webViewType)) {
            setTopTitle("常見問題");
        } else if ("news".equals(webViewType)) {
            setTopTitle("快訊");
        } else if ("newsById".equals(webViewType)) {
            setTopTitle("消息詳情");
            // Only newsById adds a query: newId 42 gives .../app/Web/newsById?id=42, and a missing
            // newId sends id=0.
            url = url + "?id=" + getIntent().getIntExtra("newId", 0);
        } else if ("tiaokuanxieyi".equals(webViewType)) {
            setTopTitle("條款協議");
        }
        // Setting a WebViewClient keeps link taps loading inside this WebView instead of passing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
