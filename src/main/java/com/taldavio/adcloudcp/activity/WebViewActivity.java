/*
 * Shows a web page whose title and address come from the launching intent, in a WebView built in
 * code. The view is created with the application context, added to a layout, and given JavaScript,
 * wide viewport and zoom. Three static helpers hold the activity through weak references: the page
 * client clears pageLoaded when a load starts, the chrome client drives the progress bar and sets
 * pageLoaded at 100, and the download listener hands download links to another app. onDestroy
 * tears the WebView down before the base class finishes.
 */
package com.taldavio.adcloudcp.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;

import java.lang.ref.WeakReference;

/**
 * 项目名称：AdCloudCp
 * <p>
 * 说明:Web浏览界面
 */
public class WebViewActivity extends BaseViewActivity {

    private WebView webView;
    private LinearLayout rootLayout;
    private ProgressBar progressBar;
    /**
     * Shared with the helper clients: false while a page loads, true once progress reaches 100,
     * which keeps the bar hidden for later reports about the same page.
     */
    boolean pageLoaded = false;

    @Override
    protected int getTitleType() {
        return 5;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initViews() {

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");

        setTitleText(title);

        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        rootLayout = (LinearLayout) this.findViewById(R.id.root_layout);
        // Created with the application context rather than the activity and added to root_layout
        // by hand instead of being declared in the layout.
        webView = new WebView(getApplicationContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(webView, lp);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        // The value is a percentage, so 100 starts the page at its normal scale.
        webView.setInitialScale(100);
        webView.setWebViewClient(new WebViewPageClient(this));
        webView.setWebChromeClient(new WebViewChromeClient(this));
        webView.setDownloadListener(new WebViewDownloadListener(this));

        webView.loadUrl(url);
    }

    /**
     * The weak reference lets the activity be collected even while the WebView still holds this
     * client; each callback checks for null first.
     */
    private static class WebViewChromeClient extends WebChromeClient {
        private WeakReference<WebViewActivity> activityRef = null;

        public WebViewChromeClient(WebViewActivity activity) {
            activityRef = new WeakReference<WebViewActivity>(activity);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            WebViewActivity activity = activityRef.get();
            if (activity != null) {
                // Example: a report of 40 while loading shows the bar at 40; a report of 100 sets
                // pageLoaded and hides it; any later report for that page takes the else branch
                // and keeps it hidden.
                if (!activity.pageLoaded) {
                    if (activity.progressBar.getVisibility() != View.VISIBLE) {
                        activity.progressBar.setVisibility(View.VISIBLE);
                    }

                    activity.progressBar.setProgress(newProgress);
                } else {
                    activity.progressBar.setVisibility(View.GONE);
                }

                // Checked after the branch above, so the report that reaches 100 both sets the bar
                // and then hides it.
                if (newProgress >= 100) {
                    activity.pageLoaded = true;

                    activity.progressBar.setVisibility(View.GONE);
                }
            }

            super.onProgressChanged(view, newProgress);
        }
    }

    private static class WebViewPageClient extends WebViewClient {
        private WeakReference<WebViewActivity> activityRef = null;

        public WebViewPageClient(WebViewActivity activity) {
            activityRef = new WeakReference<WebViewActivity>(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each clicked link in this same WebView and returns true, so the system does
            // not open it in another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            WebViewActivity activity = activityRef.get();
            if (activity != null) {
                // Reset here so the progress bar shows again for a new page or a followed link.
                activity.pageLoaded = false;
            }
        }
    }

    private static class WebViewDownloadListener implements DownloadListener {
        private WeakReference<WebViewActivity> activityRef = null;

        public WebViewDownloadListener(WebViewActivity activity) {
            activityRef = new WeakReference<WebViewActivity>(activity);
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String
                contentDisposition, String mimetype, long contentLength) {
            WebViewActivity activity = activityRef.get();
            if (activity != null) {
                try {
                    // Downloads are not fetched inside the app; the address is offered to whatever
                    // app handles ACTION_VIEW for it.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();

                    AdCloudApplication.showToast(activity.getString(R.string.text_no_browser_tips));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears cache and history and removes child views before destroy, then detaches the view
        // from the layout; the WebView cannot be used after destroy.
        webView.clearCache(true);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
        rootLayout.removeAllViews();

        super.onDestroy();
    }
}
