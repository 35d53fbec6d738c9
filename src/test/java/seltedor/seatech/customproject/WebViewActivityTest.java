/*
 * Starts WebViewActivity with a stored user and a token not yet marked sent. It checks that the
 * screen loads the shop page and that, once its background calls are drained, the token has been
 * sent to the web service.
 */
package seltedor.seatech.customproject;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import seltedor.seatech.customproject.storage.TokenStorage;
import seltedor.seatech.customproject.storage.UserStorage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static seltedor.seatech.customproject.TestSupport.app;
import static seltedor.seatech.customproject.TestSupport.finishCalls;

/** The signed-in screen. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsTheShopPageAndSendsTheTokenNotYetSent() throws Exception {
        TestSupport.useWebService();
        UserStorage.getStorage(app()).setUserID("21");
        TokenStorage.getStorage(app()).setRegisId("token-21");

        WebViewActivity screen = Robolectric.setupActivity(WebViewActivity.class);
        // The WebView is taken as the first child of the content frame, so wrapping it in another
        // view would break this lookup.
        WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://shop.example/", shadowOf(page).getLastLoadedUrl());
        // Draining the serial executor and main looper lets the send started while the screen was
        // set up finish before the assertion.
        finishCalls();
        assertEquals("1", TokenStorage.getStorage(app()).getHasregister());
    }
}
