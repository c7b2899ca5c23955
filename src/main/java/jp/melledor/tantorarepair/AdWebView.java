/*
 * Shows a web page as an ad, anchored bottom-centre in the given layout, and keeps two public
 * flags for its owner to poll: isAdLoaded is set when a page finishes and isAdClick is set when a
 * link leaves the view. The protected constructor sets up the client and attaches the view, so a
 * subclass can load its own content. The public constructor then loads the URL.
 */
package jp.melledor.tantorarepair;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

/**
 * A web page shown as an ad at the bottom centre of the parent layout. A link followed in the
 * ad opens in the browser and counts as a click.
 */
public class AdWebView extends WebView {
    public boolean isAdLoaded = false;
    public boolean isAdClick = false;
    private RelativeLayout parent;

    public AdWebView(Context context, String url, RelativeLayout parent, int widthPx, int heightPx) {
        this(context, parent, widthPx, heightPx);
        loadUrl(url);
    }

    protected AdWebView(Context context, RelativeLayout parent, int widthPx, int heightPx) {
        super(context);
        this.parent = parent;
        getSettings().setJavaScriptEnabled(true);
        // Every link followed inside the ad goes to the browser. Returning true keeps this view on
        // its current page.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                isAdLoaded = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openInBrowser(url);
                return true;
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthPx, heightPx);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The view attaches itself to parent here, which is why removeView has to detach it from
        // that same parent.
        parent.addView(this, params);
    }

    void openInBrowser(String url) {
        // The flag is set before the browser is started, and nothing in this class clears it
        // again.
        isAdClick = true;
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void removeView() {
        parent.removeView(this);
    }
}
