package talrivik.com.rzcard.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import talrivik.com.buscard.R;

/**
 * Shows one web page inside the app; the head panel takes the page's title.
 */
public class BaseWebActivity extends CardBaseActivity {

    private static final String EXTRA_URL = "url";

    private WebView mWebView;

    public static void protocolStart(Activity activity, String url) {
        Intent intent = new Intent(activity, BaseWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_base_web);
        mWebView = (WebView) findViewById(R.id.base_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView, not in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                initHeadLay(title);
            }
        });
    }

    @Override
    protected void initVariables() {
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    /** Back goes through the page history first. */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
