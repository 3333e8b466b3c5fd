/*
 * Lets page JavaScript pass form and request data to Java: once an instance is added to a WebView,
 * the @JavascriptInterface methods wrap their arguments and forward them to the BridgeListener
 * given at construction. loadScript supplies the script text from a raw resource.
 */
package app.pelritix.util;

import android.webkit.JavascriptInterface;

import app.pelritix.JustRewardApplication;
import app.pelritix.R;

import com.aerserv.sdk.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;

public class JsBridge {

    public interface BridgeListener {
        void onAjaxRequest(AjaxRequest request);
        void onSubmitRequest(SubmitRequest request);
        void onPressSubmit(String submit);
    }

    /**
     * Shared by all instances and read from the resource at most once, as long as that read
     * succeeds.
     */
    private static String scriptCache;

    public static class AjaxRequest {
        private String url;
        private String data;

        public AjaxRequest(String url, String data) {
            this.url = url;
            this.data = data;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class SubmitRequest {
        private String url;
        private String data;
        private String extra;

        public SubmitRequest(String url, String data, String extra) {
            this.url = url;
            this.data = data;
            this.extra = extra;
        }

        public String getData() {
            return data;
        }

        public String getExtra() {
            return extra;
        }
    }

    private BridgeListener listener;

    /**
     * The listener must be non-null, since every bridge call dereferences it.
     */
    public JsBridge(BridgeListener listener) {
        this.listener = listener;
    }

    public static String loadScript() {
        // On IOException the cache stays null, null is returned, and the next call tries the raw
        // resource again.
        if (scriptCache == null) {
            try {
                InputStream stream = JustRewardApplication.getInstance().getResources().openRawResource(R.raw.post_interceptor);
                scriptCache = IOUtils.inputStreamToString(stream, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return scriptCache;
    }

    /**
     * The WebView calls these on its own background thread, not the UI thread, so listeners must
     * not touch views directly.
     */
    @JavascriptInterface
    public void customAjax(String url, String data) {
        listener.onAjaxRequest(new AjaxRequest(url, data));
    }

    @JavascriptInterface
    public void customSubmit(String url, String data, String extra) {
        listener.onSubmitRequest(new SubmitRequest(url, data, extra));
    }

    @JavascriptInterface
    public void pressSubmit(String submit_button) {
        listener.onPressSubmit(submit_button);
    }
}
