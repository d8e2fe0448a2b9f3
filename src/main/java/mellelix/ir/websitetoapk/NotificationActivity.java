/*
 * Shows HTML pushed as a notification's content in a full-screen WebView created in code. The HTML
 * comes from the "notifyContent" intent extra and is loaded with an empty base URL, with
 * JavaScript enabled and all caching disabled so stale content is never shown. When the extra is
 * absent, the WebView is never added and the screen shows only the layout.
 */
package mellelix.ir.websitetoapk;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.datisweb.website2app.R;

public class NotificationActivity extends Activity
{
    private WebView webView;
    private RelativeLayout mContainerView;

    /**
     * Must run after setContentView, because it looks up the container view from the inflated
     * layout.
     */
    public void ShowWebView() {
        webView = new WebView(NotificationActivity.this);
        final RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainerView = findViewById(R.id.RelativeLayout1);

        webView.getSettings().setJavaScriptEnabled(true);
        // Cache mode, app cache and clearCache together keep each notification's HTML from reusing
        // earlier content.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.clearCache(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
            }
        });

        if (getIntent().hasExtra("notifyContent")) {
            final String notifyContent = getIntent().getStringExtra("notifyContent");
            webView.loadDataWithBaseURL("", notifyContent, "text/html", "UTF-8", "");
            mContainerView.addView(webView, webViewLayoutParams);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        
        ShowWebView();
    }
}
