package jp.melledor.tantorarepair;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * An ad drawn from html when it is given, else from the page at adUrl. A tap opens linkUrl in
 * the browser and counts as a click.
 */
public class AdDirectWebView extends AdWebView {

    @SuppressLint("ClickableViewAccessibility")
    public AdDirectWebView(Context context, String adUrl, final String linkUrl, String html,
            RelativeLayout parent, int widthPx, int heightPx) {
        super(context, parent, widthPx, heightPx);
        if (html != null && html.length() > 0) {
            loadDataWithBaseURL(adUrl, html, "text/html", "UTF-8", null);
        } else {
            loadUrl(adUrl);
        }
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    openInBrowser(linkUrl);
                }
                return true;
            }
        });
    }
}
