/*
 * Sends each kind of message from the chat screen and checks three things: what the peer receives
 * through the stub servers, what the MSG table stores and what the row shows. Emoji and GIF cells
 * are tapped in pager panels. Pictures come back from the gallery or camera screens as activity
 * results. Voice is recorded by holding a button while the test writes the recorder's file itself.
 * uploadedAndSent yields the sent JSON for a given category once the upload is done.
 */
package com.quavatro.yihengim.activity.talk;

import static com.quavatro.yihengim.TestSupport.column;
import static com.quavatro.yihengim.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.message.type.AccountType;
import com.pelvalor.android.protocol.QyxMsg;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.CameraActivity;
import com.quavatro.yihengim.choosemorepic.PhotoActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Texts, emoji, built-in GIFs, pictures and voice sent from the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {
	private ChatSession s;
	private MessageListActivity chat;

	@Before
	public void setUp() throws Exception {
		s = new ChatSession();
		chat = s.openChat(s.peer.custId, "1");
	}

	@After
	public void tearDown() throws Exception {
		s.close();
	}

	/** Taps the cell of the first page of a panel's pager. */
	private void tapPanelCell(int pagerId, int gridId, int cell) {
		// Idling 100 ms lets the pager build its pages first; child 0 is taken as the first page,
		// and the click passes no view, only the cell position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ViewPager pager = (ViewPager) chat.findViewById(pagerId);
		AdapterView<?> grid = (AdapterView<?>) ((ViewGroup) pager.getChildAt(0)).findViewById(gridId);
		grid.performItemClick(null, cell, cell);
	}

	private JSONObject peerGets() throws Exception {
		return s.peerGets();
	}

	@Test
	public void textWithAnEmojiIsStoredSentAndMarkedSentAndAnEmptyOneIsNot() throws Exception {
		chat.findViewById(R.id.action_show_emoji_panel).performClick();
		tapPanelCell(R.id.emoji_list, R.id.emoji_grid, 0);
		EditText edit = (EditText) chat.findViewById(R.id.editText);
		// Tapping an emoji cell puts its code in the box as a bracketed name followed by one
		// space, which is the form the pattern checks.
		String emoji = edit.getText().toString();
		assertTrue(emoji, emoji.matches("\\[[^\\[\\]]+\\] "));
		edit.append("ok");
		chat.findViewById(R.id.send_btn).performClick();

		// The peer gets the raw text with the bracket code rather than an image.
		assertEquals(emoji + "ok", peerGets().getString("content"));
		QyxMsg sent = ChatSession.messages(chat).get(0);
		// The test waits until the message counts as sent before it checks the stored row and the
		// hidden send status.
		s.waitSent(sent);
		assertEquals(emoji + "ok", column("SELECT content FROM MSG WHERE msg_no=?", sent.msg_no));
		assertEquals(String.valueOf(AccountType.FRIEND), column("SELECT cust_type FROM MSG WHERE msg_no=?", sent.msg_no));
		View row = ChatSession.lastRow(chat);
		assertEquals(View.GONE, row.findViewById(R.id.send_status).getVisibility());
		// The row draws the bracket code as exactly one image span.
		CharSequence shown = ((TextView) row.findViewById(R.id.sent_text)).getText();
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);

		// Sending empties the box and hides the send button, and a click on the hidden button adds
		// no message and no database row.
		assertEquals("", edit.getText().toString());
		assertEquals(View.GONE, chat.findViewById(R.id.send_btn).getVisibility());
		chat.findViewById(R.id.send_btn).performClick();
		assertEquals(1, ChatSession.messages(chat).size());
		assertEquals("1", column("SELECT count(*) FROM MSG"));
	}

	@Test
	public void builtInGifIsSentByItsName() throws Exception {
		chat.findViewById(R.id.action_show_emoji_panel).performClick();
		chat.findViewById(R.id.gif_switch).performClick();
		// Cell 1 sends the GIF whose name carries index 2, as category 16 with the file name as
		// its content.
		tapPanelCell(R.id.gif_list, R.id.yutumei_gridview, 1);
		JSONObject got = peerGets();
		assertEquals(16, got.getInt("type"));
		assertEquals("yutumei_2.gif", got.getString("content"));
		s.waitSent(ChatSession.messages(chat).get(0));
		assertNotNull(((ImageView) ChatSession.lastRow(chat).findViewById(R.id.sent_gif)).getDrawable());
	}

	@Test
	public void galleryPictureIsScaledUploadedAndSent() throws Exception {
		ChatSession.MediaStoreRows.register();
		Map<String, Object> row = new HashMap<String, Object>();
		// The picture is 1600x1200, while the SIZE column holds only the media store's value.
		row.put(MediaStore.Images.Media.DATA, ChatSession.picture("a.jpg", 1600, 1200).getPath());
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "a.jpg");
		row.put(MediaStore.Images.Media.SIZE, "2048");
		row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
		ChatSession.MediaStoreRows.images.add(row);
		ChatSession.more(chat, 2);
		PhotoActivity gallery = s.startChild(chat, PhotoActivity.class);
		((ListView) gallery.findViewById(R.id.album_list)).performItemClick(null, 0, 0);
		((GridView) gallery.findViewById(R.id.photo_grid)).performItemClick(null, 0, 0);
		gallery.findViewById(R.id.title_right_layout).performClick();
		s.returnResult(gallery, chat);

		JSONObject got = s.uploadedAndSent(chat, 2);
		// The 1600x1200 picture is scaled by 0.45 to 720x540, which keeps its 4:3 shape.
		assertEquals("720", got.getString("width"));
		assertEquals("540", got.getString("height"));
	}

	@Test
	public void cameraPictureIsUploadedAndSent() throws Exception {
		ChatSession.more(chat, 1);
		CameraActivity camera = s.startChild(chat, CameraActivity.class);
		// The camera screen asks for a capture into the file named by EXTRA_OUTPUT, and the test
		// writes an 800x600 JPEG there before returning RESULT_OK.
		Intent capture = shadowOf(camera).getNextStartedActivity();
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg",
				new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		// Confirming on the camera screen returns the picture to the chat.
		camera.findViewById(R.id.title_right_layout).performClick();
		s.returnResult(camera, chat);

		// Only the height is checked; 540 is 600 scaled by a factor of 0.9.
		assertEquals("540", s.uploadedAndSent(chat, 2).getString("height"));
	}

	private void touch(View v, int action) {
		// The event has a down time and event time of 0 at point 1,1 with no meta state, and the
		// same times are used for the down and up events.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	/** Holds the voice button for about this long, the microphone writing the recorder's file. */
	private void holdToRecord(long millis) throws Exception {
		// Switches the input to voice so that the hold button shows.
		chat.findViewById(R.id.audio_switch_btn).performClick();
		View button = chat.findViewById(R.id.sendAudio);
		assertEquals(View.VISIBLE, button.getVisibility());
		touch(button, MotionEvent.ACTION_DOWN);
		// After 250 ms of holding, the recording view must be showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.recode_view).getVisibility());
		// The test writes the recorder's file itself, so the uploaded bytes are known in advance.
		Files.write(new File(QYXApplication.config.getRecorderPath()).toPath(), "#!AMR voice".getBytes("UTF-8"));
		// This is a real sleep rather than a looper idle, so the hold lasts this long in
		// wall-clock time.
		Thread.sleep(millis);
		touch(button, MotionEvent.ACTION_UP);
	}

	@Test
	public void recordedVoiceIsUploadedAndSentWithItsLength() throws Exception {
		holdToRecord(2100);
		JSONObject got = s.uploadedAndSent(chat, 4);
		// A 2100 ms hold must give at least 2 seconds, and the uploaded bytes must equal the file
		// written during the hold.
		assertTrue(got.getInt("second") >= 2);
		assertEquals("#!AMR voice", new String(s.servers.state.files.get(got.getString("fileid")).data, "UTF-8"));
	}

	@Test
	public void voiceOfASecondOrLessIsNotSent() throws Exception {
		// A 0 ms hold is too short: a toast says so, no message is listed and the button accepts
		// presses again.
		holdToRecord(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app().getString(R.string.record_too_short), ShadowToast.getTextOfLatestToast());
		assertTrue(ChatSession.messages(chat).isEmpty());
		assertTrue(chat.findViewById(R.id.sendAudio).isEnabled());
	}

	private static android.content.Context app() {
		return QYXApplication.getAppContext();
	}
}
