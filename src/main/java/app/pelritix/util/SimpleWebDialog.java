/*
 * Shows a URL in a full-screen web dialog with exit and refresh buttons and no result. It builds
 * the dialog from the simple_web_dialog layout, enables JavaScript and optional zoom, and keeps
 * every link inside the same WebView. On dismiss it calls the given listener, if there is one, and
 * then pauses and destroys the WebView.
 */
package app.pelritix.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.pelritix.R;

public class SimpleWebDialog {

    public static WebView openSimpleWebDialog(Context context, String url, final DialogInterface.OnDismissListener onDismissListener, boolean enableZoom) {

        final Dialog dialog = new Dialog(context);
        // Must come before setContentView, because window features cannot be requested after the
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setContentView(R.layout.simple_web_dialog);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        final WebView webView = (WebView) dialog.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(enableZoom);
        webView.getSettings().setBuiltInZoomControls(enableZoom);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Zoom gestures follow enableZoom, but the on-screen zoom buttons stay hidden either way.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportMultipleWindows(true);

        (dialog.findViewById(R.id.exitbtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        (dialog.findViewById(R.id.refreshbtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
            }
        });

        // Plain client with no thank-you tracking, so only a plain onDismiss reaches the listener,
        // even if it is a DialogResultListener.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Stopping first cancels the pending navigation; loading the URL here and
                // returning true keeps the page out of external apps.
                view.stopLoading();
                view.loadUrl(url);
                return true;
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(dialog);
                }
                // After destroy the returned WebView is unusable, so callers must drop their
                // reference once the dialog closes.
                webView.onPause();
                webView.destroy();
            }
        });
        dialog.show();

        webView.loadUrl(url);

        return webView;
    }
}
