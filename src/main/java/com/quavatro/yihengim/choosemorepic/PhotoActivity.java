/*
 * Lets the user pick gallery pictures in two stages within one screen. queryAibums groups the
 * media store rows into albums for a list; a tap on an album swaps that list for a grid of the
 * album's pictures, backed by LocalImageAdapter. The shared selected list collects ticks across
 * albums. The right title button ends the screen with selected as the result, and so does the
 * single picture LocalImageActivity returns when ChooseSendFileActivity is the caller. The
 * activity registers with the application on create and unregisters on destroy.
 */
package com.quavatro.yihengim.choosemorepic;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.weight.choosemorepic.PhotoAibum;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.activity.talk.ChooseSendFileActivity;
import com.quavatro.yihengim.activity.talk.LocalImageActivity;
import com.quavatro.yihengim.adapter.LocalImageAdapter;
import com.quavatro.yihengim.entities.SendFile;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Picks gallery pictures: the albums of the media store, then an album's pictures, where taps
 * tick and untick up to "max_select_count" less "selected_count". The title bar's button returns
 * the ticked ones as "gl_arr" (ArrayList of PhotoItem). For the file chooser an album opens
 * LocalImageActivity, whose one picture is returned.
 */
public class PhotoActivity extends BaseActivity {

	/**
	 * After an album tap the grid is shown and this list is gone; onBackPressed reverses that by
	 * checking the grid's visibility.
	 */
	private ListView albumList;
	private GridView photoGrid;
	private TextView title;
	private ArrayList<PhotoAibum> aibums = new ArrayList<PhotoAibum>();
	/**
	 * Ticks from all albums; each new LocalImageAdapter gets this same list, so ticks survive
	 * switching albums and are returned together.
	 */
	private ArrayList<PhotoItem> selected = new ArrayList<PhotoItem>();
	/**
	 * Set only when an album is opened in the grid; the grid's click handler reads its items
	 * through it.
	 */
	private LocalImageAdapter adapter;
	/**
	 * Remaining allowance, fixed in onCreate and compared against selected.size() on every new
	 * tick.
	 */
	private int maxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		QYXApplication.getInstance_2().addActivity(this);
		// For example, with the default max of 9 and 3 already chosen, 9 − 3 leaves room for 6
		// more.
		maxCount = getIntent().getIntExtra("max_select_count", 9) - getIntent().getIntExtra("selected_count", 0);
		initView();
		initListener();
		backListener();
		// Albums are queried last because queryAibums sets the adapter on albumList, which
		// initView must already have found.
		queryAibums();
	}

	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.title_textview);
		title.setText(R.string.choose_image_file);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.sure);
		albumList = (ListView) findViewById(R.id.album_list);
		photoGrid = (GridView) findViewById(R.id.photo_grid);
	}

	@Override
	protected void initListener() {
		albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoAibum aibum = aibums.get(position);
				// getCallingActivity is null when the screen was not started for a result, so
				// ordinary launches skip this branch and open the grid here.
				if (getCallingActivity() != null && getCallingActivity().getClassName().equals(ChooseSendFileActivity.class.getName())) {
					// a picture sent as a file is picked in the album's own screen
					startActivityForResult(new Intent(PhotoActivity.this, LocalImageActivity.class).putExtra("aibum", aibum), 1);
					return;
				}
				title.setText(aibum.getName());
				// A new adapter is made for each album but shares the same selected list, so ticks
				// made in earlier albums still show and count.
				adapter = new LocalImageAdapter(PhotoActivity.this, aibum, selected);
				photoGrid.setAdapter(adapter);
				albumList.setVisibility(View.GONE);
				photoGrid.setVisibility(View.VISIBLE);
			}
		});
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoItem item = adapter.getItem(position);
				// Tapping a ticked picture always unticks it, even at the limit. A new tick is
				// refused once selected.size() reaches maxCount: with maxCount 6, the seventh tap
				// shows the photo_max_select toast with 6 filled in.
				if (selected.contains(item)) {
					selected.remove(item);
				} else if (selected.size() < maxCount) {
					selected.add(item);
				} else {
					QYXApplication.showToast(MessageFormat.format(getResources().getString(R.string.photo_max_select), maxCount));
				}
				// The grid is redrawn in every branch, so its tick marks follow the list.
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing ticked, the button does nothing and the screen stays open.
				if (selected.size() > 0) {
					Intent data = new Intent();
					data.putExtra("gl_arr", selected);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}

	/** Groups the media store's pictures by album, in the store's order. */
	private void queryAibums() {
		LinkedHashMap<String, PhotoAibum> byName = new LinkedHashMap<String, PhotoAibum>();
		// Columns are read by index in this projection order: 0 path, 1 display name, 2 size, 3
		// album name. No selection or sort order is given, so the store's default order sets both
		// the album order and the picture order.
		Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media.DATA, Media.DISPLAY_NAME, Media.SIZE, Media.BUCKET_DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String bucket = cursor.getString(3);
				// The LinkedHashMap keeps albums in the order their first picture appears, and
				// each later picture is appended to its own album.
				if (!byName.containsKey(bucket)) {
					byName.put(bucket, new PhotoAibum(bucket));
				}
				// The raw size column is passed through SendFile.getFileSize before it is stored
				// in the PhotoItem.
				byName.get(bucket).getBitList().add(new PhotoItem(cursor.getString(0), cursor.getString(1), new SendFile().getFileSize(cursor.getString(2))));
			}
			// When query returns null, nothing is added and the album list stays empty.
			cursor.close();
		}
		aibums.addAll(byName.values());
		ArrayList<String> names = new ArrayList<String>();
		for (PhotoAibum aibum : aibums) {
			// Labels are the album name plus its picture count, e.g. "Camera (42)".
			names.add(aibum.getName() + " (" + aibum.getBitList().size() + ")");
		}
		albumList.setAdapter(new ArrayAdapter<String>(this, R.layout.custom_contenxt_menu_item, names));
	}

	/** The picture picked in the album's screen, returned as the only one. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On cancel nothing changes, and this screen stays at the album list.
		if (resultCode == RESULT_OK) {
			SendFile picked = data.getParcelableExtra("send_file");
			// The picked SendFile's path, name and size become a PhotoItem, which is added to
			// selected before the whole list is returned.
			selected.add(new PhotoItem(picked.filePath, picked.fileName, picked.fileSize));
			setResult(RESULT_OK, new Intent().putExtra("gl_arr", selected));
			finish();
		}
	}

	/** Back from an album's pictures returns to the albums; the ticks stay. */
	@Override
	public void onBackPressed() {
		if (photoGrid.getVisibility() == View.VISIBLE) {
			photoGrid.setVisibility(View.GONE);
			albumList.setVisibility(View.VISIBLE);
			title.setText(R.string.choose_image_file);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes itself from the application's activity list, pairing with the addActivity call
		// in onCreate.
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
}
