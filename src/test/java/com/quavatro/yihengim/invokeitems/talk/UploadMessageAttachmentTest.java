package com.quavatro.yihengim.invokeitems.talk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelvalor.android.utilities.FileUtils;
import com.pelvalor.android.utilities.Utils;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.TestSupport;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.SendFileResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServerState;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class UploadMessageAttachmentTest {
	private StubServers servers;

	@Before
	public void setUp() throws Exception {
		servers = StubServers.start();
		TestSupport.login(ServerState.DEMO_MOBILE, ServerState.DEMO_PASSWORD);
	}

	@After
	public void tearDown() throws Exception {
		servers.stop();
	}

	@Test
	public void uploadedFileComesBackFromItsDownloadUrl() throws Exception {
		byte[] data = "voice 语音 bytes".getBytes("UTF-8");
		final List<SendFileResult> results = new ArrayList<SendFileResult>();
		final boolean[] failed = new boolean[1];
		new UploadMessageAttachment(data, "amr", QYXApplication.getAppContext(), new OnAttachedListener() {
			public void onAttached(SendFileResult result, boolean isFailed) {
				failed[0] = isFailed;
				results.add(result);
			}
		}, String.valueOf(servers.state.addAccount("13900000002", "secret2", "peer").custId));
		TestSupport.waitFor(() -> !results.isEmpty());
		assertFalse(failed[0]);
		SendFileResult result = results.get(0);
		assertEquals(0, result.getStatus());
		assertEquals(String.valueOf(data.length), result.getFileSize());
		String path = new FileUtils("HongGuanJia").downloadFile(
				APIConfiguration.getFileDownloadPath(result.getFileId(), result.getFileHash()), "amr", "v.amr", null);
		assertArrayEquals(data, Utils.getBytesFromFile(new File(path)));
	}
}
