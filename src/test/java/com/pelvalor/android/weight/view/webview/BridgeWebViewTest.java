/*
 * Plays the page's side of the JavaScript bridge. A message is posted through the interface
 * registered as "BridgeNative", then the test checks that the named handler gets its data and that
 * the handler's answer is evaluated back into the page.
 */
package com.pelvalor.android.weight.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeWebViewTest {
    private String received;

    @Test
    public void pageCallReachesNamedHandlerAndItsAnswerReachesThePageCallback() {
        BridgeWebView webView = new BridgeWebView(RuntimeEnvironment.getApplication());
        webView.registerHandler("updateTitle", (data, function) -> {
            received = data;
            function.onCallBack("{\"ok\":1}");
        });
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // what the page's WebViewJavascriptBridge.callHandler('updateTitle', 'Leave', cb) posts
        BridgeWebView page = (BridgeWebView) shadowOf(webView).getJavascriptInterface("BridgeNative");
        page.postMessage("{\"handlerName\":\"updateTitle\",\"data\":\"Leave\",\"callbackId\":\"page_1\"}");
        // Runs anything postMessage queued on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Leave", received);
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The answer goes back through the page's _handleMessageFromNative entry point.
        assertTrue(js, js.startsWith("WebViewJavascriptBridge._handleMessageFromNative("));
        // responseId repeats the page's callbackId, and responseData carries the handler's JSON as
        // an escaped string, not as an object.
        assertTrue(js, js.contains("\"responseId\":\"page_1\"") && js.contains("\"responseData\":\"{\\\"ok\\\":1}\""));
    }
}
