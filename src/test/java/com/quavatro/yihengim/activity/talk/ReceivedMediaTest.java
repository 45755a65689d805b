/*
 * Drives a chat with a peer through local stub servers and checks what becomes of media the peer
 * sends. setUp builds a session, puts the device on Wi-Fi and opens the chat, and tearDown closes
 * the session. peerSends stores bytes on the file server, sends a message naming them by id and
 * hash, and waits until the chat lists it. storedPath then reads the file's path from the MSG
 * table, which stays empty until a download ends. Pictures and voice are fetched without a tap,
 * and files only from the download screen.
 */
package com.quavatro.yihengim.activity.talk;

import static com.quavatro.yihengim.TestSupport.column;
import static com.quavatro.yihengim.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.utilities.FileUtils;
import com.pelvalor.android.utilities.Utils;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.views.PictureShowActivity;
import com.quavivia.android.http.media.Player;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Pictures, voice and files received in a chat: downloaded, played, opened and shown full screen. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedMediaTest {
	private ChatSession s;
	private MessageListActivity chat;

	@Before
	public void setUp() throws Exception {
		s = new ChatSession();
		// on Wi-Fi (the host's default network is a slow mobile one, where nothing is fetched by itself)
		ConnectivityManager cm = (ConnectivityManager) s.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is Wi-Fi with subtype 0 and is both available and connected, so the shadow
		// reports it as the active network for every test here.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		chat = s.openChat(s.peer.custId, "1");
	}

	@After
	public void tearDown() throws Exception {
		s.close();
	}

	/** The peer uploads these bytes and sends them in a message of this category; returns the message as the chat shows it. */
	private QyxMsg peerSends(int category, byte[] data, String more) throws Exception {
		// storeFile returns the new file's id at index 0 and its hash at index 1, and both go into
		// the message so the client can fetch the file.
		String[] idAndHash = s.servers.state.storeFile("x", data);
		// Counting first lets the wait spot the one new message, which is then the one at index
		// before (0 in an empty chat), so the chat must list messages in arrival order.
		int before = ChatSession.messages(chat).size();
		// The content is empty, and more must begin with a comma because it is pasted in after the
		// sender's id as further JSON fields.
		s.peerClient.send(s.me.custId, "{\"type\":" + category + ",\"content\":\"\",\"fileid\":\"" + idAndHash[0] + "\",\"filehash\":\""
				+ idAndHash[1] + "\",\"from_cust_id\":" + s.peer.custId + more + "}");
		waitFor(() -> ChatSession.messages(chat).size() == before + 1);
		return ChatSession.messages(chat).get(before);
	}

	private static byte[] jpeg(int w, int h) throws Exception {
		return Files.readAllBytes(ChatSession.picture("p" + w + ".jpg", w, h).toPath());
	}

	private static String storedPath(QyxMsg m) {
		return column("SELECT file_path FROM MSG WHERE msg_no=?", m.msg_no);
	}

	@Test
	public void receivedPictureAndVoiceAreDownloadedByThemselves() throws Exception {
		byte[] picture = jpeg(64, 48);
		// The picture goes as category 2 with its width and height, and the voice below as
		// category 4 with its length in seconds; neither message is tapped before the wait.
		QyxMsg p = peerSends(2, picture, ",\"width\":\"64\",\"height\":\"48\"");
		byte[] voice = "#!AMR hello".getBytes("UTF-8");
		QyxMsg v = peerSends(4, voice, ",\"second\":3");
		// Both paths start empty and are filled once the downloads end, and the bytes on disk must
		// then equal the uploaded ones exactly.
		waitFor(() -> !TextUtils.isEmpty(storedPath(p)) && !TextUtils.isEmpty(storedPath(v)));
		assertArrayEquals(picture, Utils.getBytesFromFile(new File(storedPath(p))));
		assertArrayEquals(voice, Utils.getBytesFromFile(new File(storedPath(v))));
	}

	@Test
	public void tappedVoiceIsFetchedMarkedReadAndPlayed() throws Exception {
		// Every source gets a 3000 ms length and no preparation delay, so the shadow player can
		// prepare and start the voice at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		QyxMsg v = peerSends(4, "#!AMR hello".getBytes("UTF-8"), ",\"second\":3");
		View row = ChatSession.lastRow(chat);
		// The row shows the message's second field as 3 followed by two apostrophes.
		assertEquals("3''", ((TextView) row.findViewById(R.id.received_duration)).getText().toString());
		row.findViewById(R.id.group).performClick();
		// The tap fetches the voice and starts the shared player, and the wait ends once the
		// player reports that it is playing.
		waitFor(() -> Player.getInstance().GetIsPlaying());
		// The same tap sets have_read to 1 in the database and hides the unread marker in the
		// redrawn row.
		assertEquals("1", column("SELECT have_read FROM MSG WHERE msg_no=?", v.msg_no));
		assertEquals(View.GONE, ChatSession.lastRow(chat).findViewById(R.id.received_read_status).getVisibility());
	}

	@Test
	public void receivedFileIsDownloadedOnRequestAndOpened() throws Exception {
		// A file message carries its name and size, and it is not fetched by itself even on Wi-Fi.
		QyxMsg f = peerSends(6, "pdf bytes".getBytes("UTF-8"), ",\"name\":\"report.pdf\",\"size\":\"9\"");
		ChatSession.lastRow(chat).findViewById(R.id.group).performClick();
		DownloadFileActivity screen = s.startChild(chat, DownloadFileActivity.class);
		Button button = (Button) screen.findViewById(R.id.download_file_btn);
		// While the file is not on disk the button offers a download, and its label turns to the
		// open label once the download ends.
		assertEquals(screen.getString(R.string.download_file), button.getText().toString());
		button.performClick();
		waitFor(() -> button.getText().toString().equals(screen.getString(R.string.open_file)));
		String path = storedPath(f);
		assertEquals("pdf bytes", new String(Utils.getBytesFromFile(new File(path)), "UTF-8"));
		// The in-memory message at index 0 gets the same path, which the row needs before it can
		// show the downloaded status.
		waitFor(() -> path.equals(ChatSession.messages(chat).get(0).file_path));
		assertEquals(chat.getString(R.string.downloaded_received_file),
				((TextView) ChatSession.lastRow(chat).findViewById(R.id.download_status)).getText().toString());

		// The second tap opens the file with a view intent that carries the file's Uri and a MIME
		// type matching the .pdf name.
		button.performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(new File(path)), open.getData());
		assertEquals("application/pdf", open.getType());
	}

	@Test
	public void fileCachedUnderItsHashOpensTheCachedCopy() throws Exception {
		QyxMsg f = peerSends(6, "pdf bytes".getBytes("UTF-8"), ",\"name\":\"report.pdf\",\"size\":\"9\"");
		// A copy named after the file hash, with the pdf extension and in the folder FileUtils
		// resolves for this name, counts as already downloaded.
		File cached = new FileUtils("HongGuanJia").getFile(f.file_hash, "pdf");
		Files.write(cached.toPath(), "pdf bytes".getBytes("UTF-8"));
		ChatSession.lastRow(chat).findViewById(R.id.group).performClick();
		DownloadFileActivity screen = s.startChild(chat, DownloadFileActivity.class);
		// One tap is enough here, because the screen opens the cached copy instead of downloading
		// first.
		screen.findViewById(R.id.download_file_btn).performClick();
		assertEquals(Uri.fromFile(cached), shadowOf(screen).getNextStartedActivity().getData());
	}

	@Test
	public void tappedPictureShowsFullScreenAmongTheChatsPictures() throws Exception {
		// Two pictures are sent, so the full-screen pager holds all of the chat's pictures and
		// starts at the tapped one, index 1.
		peerSends(2, jpeg(64, 48), ",\"width\":\"64\",\"height\":\"48\"");
		peerSends(2, jpeg(32, 24), ",\"width\":\"32\",\"height\":\"24\"");
		ChatSession.lastRow(chat).findViewById(R.id.received_image).performClick();
		PictureShowActivity show = s.startChild(chat, PictureShowActivity.class);
		ViewPager pager = (ViewPager) show.findViewById(R.id.picture_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// Idling the main looper lets the pager build its pages; the last child is taken as the
		// tapped picture's page, whose bitmap loads in the background.
		shadowOf(Looper.getMainLooper()).idle();
		View page = pager.getChildAt(pager.getChildCount() - 1);
		waitFor(() -> ((android.widget.ImageView) page).getDrawable() instanceof BitmapDrawable);
		assertTrue(((BitmapDrawable) ((android.widget.ImageView) page).getDrawable()).getBitmap().getWidth() > 0);
	}
}
