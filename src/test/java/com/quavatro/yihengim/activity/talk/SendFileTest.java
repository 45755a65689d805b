/*
 * Sends a file to the peer from each screen the chooser offers: the app's download folder, folders
 * of the storage, the media store's music and the gallery's albums. setUp registers shadow
 * media-store rows, opens the chat and then the chooser through entry 4 of the chat's more panel.
 * Each test writes real files under the external storage and picks one. The result then passes
 * from the source screen to the chooser and on to the chat, which uploads the file and sends a
 * category 6 message with its name and size.
 */
package com.quavatro.yihengim.activity.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavatro.yihengim.R;
import com.quavatro.yihengim.choosemorepic.PhotoActivity;
import com.quavatro.yihengim.entities.SendFile;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** A file sent from each source screen of the file chooser: uploaded, then sent with its name and size. */
@RunWith(RobolectricTestRunner.class)
public class SendFileTest {
	private ChatSession s;
	private MessageListActivity chat;
	private ChooseSendFileActivity chooser;

	@Before
	public void setUp() throws Exception {
		s = new ChatSession();
		ChatSession.MediaStoreRows.register();
		chat = s.openChat(s.peer.custId, "1");
		ChatSession.more(chat, 4);
		chooser = s.startChild(chat, ChooseSendFileActivity.class);
	}

	@After
	public void tearDown() throws Exception {
		s.close();
	}

	/**
	 * Writes the text as UTF-8 under the external storage and creates any missing folders; its
	 * byte count is the size the message must carry, for example 9 for pdf bytes.
	 */
	private static File file(String path, String text) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/** Taps the list's row whose file has this name. */
	private static void tap(AdapterView<?> list, String name) {
		// Rows are matched by SendFile.fileName, and the click passes no view, so the list's
		// listener must work from the position alone; a name that is not found fails the test with
		// that name.
		for (int i = 0; i < list.getCount(); i++) {
			if (((SendFile) list.getItemAtPosition(i)).fileName.equals(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name);
	}

	/** The source's result goes back through the chooser to the chat, which uploads and sends it. */
	private void sent(Activity source, String name, int size) throws Exception {
		// Results go back one step at a time, source to chooser and then chooser to chat, the
		// order in which the real screens would finish.
		s.returnResult(source, chooser);
		s.returnResult(chooser, chat);
		JSONObject got = s.uploadedAndSent(chat, 6);
		assertEquals(name, got.getString("name"));
		// The size travels as a string holding the byte count.
		assertEquals(String.valueOf(size), got.getString("size"));
	}

	@Test
	public void fileFromTheDownloadedFiles() throws Exception {
		// The file lies in the app's own download folder, which the downloaded-files list shows.
		file("HongGuanJia/download/report.pdf", "pdf bytes");
		chooser.findViewById(R.id.choose_download_file_layout).performClick();
		DownloadedFileListActivity list = s.startChild(chooser, DownloadedFileListActivity.class);
		tap((ListView) list.findViewById(R.id.download_file_list), "report.pdf");
		// The right-hand title action confirms the ticked file and finishes with it as the result.
		list.findViewById(R.id.title_right_tv).performClick();
		sent(list, "report.pdf", 9);
	}

	/** Picks Documents/plan.txt through the storage's folders and confirms it. */
	private FolderListActivity pickPlanFromAFolder() throws Exception {
		// The storage must read as mounted before the folder list opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chooser.findViewById(R.id.choose_other_file_layout).performClick();
		FolderListActivity folders = s.startChild(chooser, FolderListActivity.class);
		ListView list = (ListView) folders.findViewById(R.id.files);
		// The first tap enters the Documents folder, and the second ticks the file inside it.
		tap(list, "Documents");
		tap(list, "plan.txt");
		folders.findViewById(R.id.title_right_layout).performClick();
		return folders;
	}

	@Test
	public void fileFromAFolderOfTheStorage() throws Exception {
		file("Documents/plan.txt", "plan");
		sent(pickPlanFromAFolder(), "plan.txt", 4);
	}

	@Test
	public void backAtAStorageRootReachedThroughALinkCloses() throws Exception {
		File real = Environment.getExternalStorageDirectory();
		// The storage directory becomes a link named sdcard beside the real one, so its path
		// differs from the path it resolves to.
		ShadowEnvironment.setExternalStorageDirectory(Files.createSymbolicLink(new File(real.getParentFile(), "sdcard").toPath(), real.toPath()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chooser.findViewById(R.id.choose_other_file_layout).performClick();
		FolderListActivity folders = s.startChild(chooser, FolderListActivity.class);
		// Back at the root must close the screen rather than move to a parent folder, even though
		// the root was reached through the link.
		folders.onBackPressed();
		assertTrue(folders.isFinishing());
	}

	@Test
	public void fileGoneBeforeTheChatReadsItSendsNothing() throws Exception {
		File plan = file("Documents/plan.txt", "plan");
		FolderListActivity folders = pickPlanFromAFolder();
		// The file is deleted after the pick but before the results go back, so the chat finds
		// nothing to read and lists no message.
		plan.delete();
		s.returnResult(folders, chooser);
		s.returnResult(chooser, chat);
		assertTrue(ChatSession.messages(chat).isEmpty());
	}

	@Test
	public void musicFromTheMediaStore() throws Exception {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put(MediaStore.Audio.Media.TITLE, "Song");
		// The file holds 8 bytes, which matches the SIZE column.
		row.put(MediaStore.Audio.Media.DATA, file("Music/song.mp3", "ID3 song").getPath());
		row.put(MediaStore.Audio.Media.SIZE, "8");
		row.put(MediaStore.Audio.Media.DISPLAY_NAME, "song.MP3");
		row.put(MediaStore.Audio.Media.DATE_ADDED, "1700000000");
		ChatSession.MediaStoreRows.audio.add(row);
		chooser.findViewById(R.id.choose_music_file_layout).performClick();
		LocalMusicActivity music = s.startChild(chooser, LocalMusicActivity.class);
		// The list shows the title with the display name's extension in lower case, so Song plus
		// .MP3 gives Song.mp3, which is also the name that is sent.
		tap((ListView) music.findViewById(R.id.local_file_list), "Song.mp3");
		music.findViewById(R.id.title_right_layout).performClick();
		sent(music, "Song.mp3", 8);
	}

	@Test
	public void pictureFromAnAlbumOfTheGallery() throws Exception {
		File picture = ChatSession.picture("a.jpg", 64, 48);
		Map<String, Object> row = new HashMap<String, Object>();
		row.put(MediaStore.Images.Media.DATA, picture.getPath());
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "a.jpg");
		row.put(MediaStore.Images.Media.SIZE, String.valueOf(picture.length()));
		row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
		ChatSession.MediaStoreRows.images.add(row);
		chooser.findViewById(R.id.choose_image_file_layout).performClick();
		PhotoActivity gallery = s.startChild(chooser, PhotoActivity.class);
		((ListView) gallery.findViewById(R.id.album_list)).performItemClick(null, 0, 0);
		// Picking an album opens its pictures on a new screen, and that screen's result must reach
		// the gallery first; the gallery then answers the chooser inside sent.
		LocalImageActivity album = s.startChild(gallery, LocalImageActivity.class);
		((AdapterView<?>) album.findViewById(R.id.local_image_gridview)).performItemClick(null, 0, 0);
		album.findViewById(R.id.title_right_layout).performClick();
		s.returnResult(album, gallery);
		// The size sent is the JPEG's real length, the same value placed in the SIZE column.
		sent(gallery, "a.jpg", (int) picture.length());
	}
}
