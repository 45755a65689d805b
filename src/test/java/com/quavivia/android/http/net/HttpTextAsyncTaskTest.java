package com.quavivia.android.http.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.quavatro.yihengim.TestSupport;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.GetSocketInvokeItem;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class HttpTextAsyncTaskTest {
	private StubServers servers;
	private final List<Object> heard = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		servers = StubServers.start();
	}

	@After
	public void tearDown() throws Exception {
		servers.stop();
	}

	private OnHttpRequestTextListener listener() {
		return new OnHttpRequestTextListener() {
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				heard.add(item);
			}

			public void OnFail(boolean isCache, String reason) {
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				heard.add(reason);
			}

			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}
		};
	}

	@Test
	public void queuedItemGetsItsParsedResultOnTheMainThread() throws Exception {
		GetSocketInvokeItem item = new GetSocketInvokeItem();
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), listener());
		TestSupport.waitFor(() -> !heard.isEmpty());
		assertSame(item, heard.get(0));
		assertEquals(0, item.getOutput().status);
		assertEquals("127.0.0.1", item.getOutput().ip);
		assertEquals(servers.socket.port(), item.getOutput().port);
	}

	@Test
	public void failingCallReachesOnFailWithAReadableReason() throws Exception {
		BaseHttpInvokeItem item = new BaseHttpInvokeItem();
		item.SetUrl(servers.api.baseUrl() + "No/Such/action");
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item), listener());
		TestSupport.waitFor(() -> !heard.isEmpty());
		assertTrue(String.valueOf(heard.get(0)), String.valueOf(heard.get(0)).contains("HTTP 404"));
	}

	@Test
	public void rawTextInTheQueryReachesTheServerAsWritten() throws Exception {
		servers.api.register("Test/Test/echo", r -> ApiServer.fail(0, r.get("q")));
		BaseHttpInvokeItem item = new BaseHttpInvokeItem();
		item.SetUrl(servers.api.baseUrl() + "Test/Test/echo?q=张 三%2B1&x=1");
		assertTrue(new HttpText(item).Start());
		assertEquals("张 三+1", item.getOutput().msg);
	}

	@Test
	public void typeFourFallsBackToTheKeptAnswer() throws Exception {
		com.quavivia.android.http.cache.HttpTextCache.getInstance().SetCachePath(
				System.getProperty("java.io.tmpdir") + "/textcache-" + System.nanoTime());
		GetSocketInvokeItem item = new GetSocketInvokeItem();
		HttpText first = new HttpText(item).SetRequestType(4);
		assertTrue(first.Start());
		servers.stop();
		GetSocketInvokeItem again = new GetSocketInvokeItem();
		HttpText second = new HttpText(again).SetRequestType(4);
		assertTrue(second.Start());
		assertTrue(second.IsCache());
		assertEquals(servers.socket.port(), again.getOutput().port);
		servers = StubServers.start();
	}
}
