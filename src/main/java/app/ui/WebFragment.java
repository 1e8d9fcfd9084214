/*
 * Shows the web page named by the "link" argument in a WebView that it creates in code, with
 * JavaScript and DOM storage turned on. Link clicks load inside the same view. The lifecycle
 * callbacks pass pause and resume on to the WebView and destroy it together with the fragment's
 * view.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.sydania.news.widget.VideoEnabledWebChromeClient;
import com.sydania.news.widget.VideoEnabledWebView;

/** The internal browser: shows the page of the argument {@code "link"} and follows its links in place. */
public final class WebFragment extends Fragment
{
    /**
     * Set in onCreateView; the lifecycle methods below assume it was created there.
     */
    private VideoEnabledWebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        webView = new VideoEnabledWebView(inflater.getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Returning false lets the WebView load every clicked URL itself, so links open here
        // instead of in an external app.
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return false;
            }
        });
        webView.setWebChromeClient(new VideoEnabledWebChromeClient(webView, container, null, webView));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // With no arguments or no "link", the view stays blank and nothing is loaded.
        Bundle args = getArguments();
        String link = args != null ? args.getString("link") : null;
        if (link != null)
        {
            webView.loadUrl(link);
        }
        return webView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Keeps the WebView's own pause and resume in step with the fragment.
        webView.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroyView()
    {
        // Destroys the WebView when the view is torn down; onCreateView builds a new one if the
        // view is created again.
        webView.destroy();
        super.onDestroyView();
    }
}
