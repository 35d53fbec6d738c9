/*
 * Shows the shop's web page in a full-screen WebView with JavaScript on, and on each creation
 * sends the stored push token through HTTPSendToken when one is stored but not yet marked as sent,
 * only logging what the send reports.
 */
package seltedor.seatech.customproject;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import seltedor.seatech.customproject.misc.Utils;
import seltedor.seatech.customproject.storage.TokenStorage;
import seltedor.seatech.customproject.transport.HTTPSendToken;
import seltedor.seatech.customproject.transport.UiHandler;

/**
 * The signed-in main screen: the shop's web page. Sends the FCM token while it is not yet sent.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getString(R.string.web_url));

        TokenStorage tokenStorage = TokenStorage.getStorage(this);
        // An empty hasRegister next to a non-empty regisId is the stored-but-unsent state; a token
        // refresh clears hasRegister, so the next creation of this screen sends the new token.
        if (tokenStorage.getHasregister().isEmpty() && !tokenStorage.getRegisId().isEmpty()) {
            new HTTPSendToken(this, new UiHandler() {
                @Override
                public void onChange(Type type, Object message) {
                    Utils.showLog(WebViewActivity.this, type + ": " + message);
                }
            }).execute();
        }
    }
}
