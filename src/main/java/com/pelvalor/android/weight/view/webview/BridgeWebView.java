package com.pelvalor.android.weight.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView with a bridge between the page's JavaScript and BridgeHandlers registered by name.
 * It enables JavaScript, sets its own WebViewClient and injects the page side after each page
 * load.
 *
 * Contract with the pages (the office pages use only this):
 * - the page waits for the document event "WebViewJavascriptBridgeReady" (or finds
 *   window.WebViewJavascriptBridge already there);
 * - WebViewJavascriptBridge.callHandler(name, data, function(responseString){...}) runs the
 *   handler registered under name (the default handler when none is), data being a string or an
 *   object sent as JSON; the handler's onCallBack(string) reaches the function, also later (after
 *   another screen returned), once;
 * - WebViewJavascriptBridge.send(data, callback) goes to the default handler;
 * - WebViewJavascriptBridge.init(function(data, responseCallback){...}) receives the app's
 *   send(data[, callback]).
 * Wire format: the page calls BridgeNative.postMessage(json) with {handlerName, data, callbackId}
 * or {responseId, responseData}; the app calls WebViewJavascriptBridge._handleMessageFromNative
 * with the same kinds of objects.
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {
	private static final String PAGE_SIDE = "(function(){if(window.WebViewJavascriptBridge)return;"
			+ "var cbs={},seq=0,onMessage=null;"
			+ "function str(d){return d==null?'':typeof d=='string'?d:JSON.stringify(d);}"
			+ "function post(m,cb){if(cb){m.callbackId='page_'+(++seq);cbs[m.callbackId]=cb;}"
			+ "BridgeNative.postMessage(JSON.stringify(m));}"
			+ "var b=window.WebViewJavascriptBridge={"
			+ "callHandler:function(name,data,cb){post({handlerName:name,data:str(data)},cb);},"
			+ "send:function(data,cb){post({data:str(data)},cb);},"
			+ "init:function(h){onMessage=h;},"
			+ "_handleMessageFromNative:function(m){"
			+ "if(m.responseId){var cb=cbs[m.responseId];delete cbs[m.responseId];if(cb)cb(m.responseData);return;}"
			+ "var id=m.callbackId;if(onMessage)onMessage(m.data,function(r){if(id)post({responseId:id,responseData:str(r)});});}};"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');e.bridge=b;"
			+ "document.dispatchEvent(e);})();";

	private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
	private final Map<String, CallBackFunction> callbacks = new HashMap<String, CallBackFunction>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private BridgeHandler defaultHandler = new DefaultHandler();
	private int callbackSeq;

	public BridgeWebView(Context context) {
		super(context);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(this, "BridgeNative");
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				evaluateJavascript(PAGE_SIDE, null);
			}
		});
	}

	public void registerHandler(String name, BridgeHandler handler) {
		handlers.put(name, handler);
	}

	public void setDefaultHandler(BridgeHandler handler) {
		defaultHandler = handler;
	}

	@Override
	public void send(String data) {
		send(data, null);
	}

	@Override
	public void send(String data, CallBackFunction responseCallback) {
		JSONObject message = new JSONObject();
		try {
			message.put("data", data);
			if (responseCallback != null) {
				String id = "app_" + (++callbackSeq);
				callbacks.put(id, responseCallback);
				message.put("callbackId", id);
			}
		} catch (JSONException e) {
			return;
		}
		toPage(message);
	}

	/** Where the page's messages arrive (on the JavaScript thread); handled on the main thread. */
	@JavascriptInterface
	public void postMessage(final String json) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				dispatch(json);
			}
		});
	}

	private void dispatch(String json) {
		JSONObject message;
		try {
			message = new JSONObject(json);
		} catch (JSONException e) {
			return;
		}
		String responseId = message.optString("responseId");
		if (responseId.length() > 0) {
			CallBackFunction function = callbacks.remove(responseId);
			if (function != null) {
				function.onCallBack(message.optString("responseData"));
			}
			return;
		}
		BridgeHandler handler = handlers.get(message.optString("handlerName"));
		if (handler == null) {
			handler = defaultHandler;
		}
		final String callbackId = message.optString("callbackId");
		handler.handler(message.optString("data"), new CallBackFunction() {
			@Override
			public void onCallBack(String data) {
				if (callbackId.length() == 0) {
					return;
				}
				JSONObject response = new JSONObject();
				try {
					response.put("responseId", callbackId);
					response.put("responseData", data);
				} catch (JSONException e) {
					return;
				}
				toPage(response);
			}
		});
	}

	private void toPage(final JSONObject message) {
		Runnable call = new Runnable() {
			@Override
			public void run() {
				evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + message + ");", null);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			call.run();
		} else {
			mainHandler.post(call);
		}
	}
}
