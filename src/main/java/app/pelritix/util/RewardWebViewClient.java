/*
 * Web client for the reward flow that injects a script into each finished page, keeps every
 * navigation inside the same WebView and records whether the thank-you page was reached; it also
 * receives the bridge callbacks.
 */
package app.pelritix.util;

import android.annotation.TargetApi;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class RewardWebViewClient extends WebViewClient implements JsBridge.BridgeListener {

    private String requestMethod = "GET";
    private String payload = "";
    private boolean thankYouReached = false;

    @Override
    public void onPageFinished(WebView view, String url) {
        // Runs on every finished page, since each new document loses the scripts injected into the
        // previous one.
        view.loadUrl("javascript: " + JsBridge.loadScript());
    }

    @Override
    @TargetApi(11)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request){
        if (requestMethod.equals("POST")) {
        } else if (requestMethod.equals("GET")) {
        }
        return super.shouldInterceptRequest(view, request);  // default implementation
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A manual load plus returning true keeps the link in this WebView instead of handing it
        // to another app.
        view.stopLoading();
        view.loadUrl(url);
        if (url != null) {
            if (url.startsWith("https://app.example/thank_you/") || "https://app.example/thank_you/".equalsIgnoreCase(url)) {
                // Once set, the flag is never cleared for this client.
                thankYouReached = true;
            }
        }
        return true;
    }

    @Override
    public void onAjaxRequest(JsBridge.AjaxRequest request) {
        requestMethod = request.getUrl();
    }

    @Override
    public void onSubmitRequest(JsBridge.SubmitRequest request) {
        requestMethod = request.getExtra();
    }

    @Override
    public void onPressSubmit(String submit) {
        payload = submit;
    }

    public boolean isThankYouReached() {
        return thankYouReached;
    }
}
