/*
 * Lists the device's audio files from the media store so the user can pick one to send, and
 * returns the choice to the caller. onCreate sets up the title bar and, when the "is_music" extra
 * is true or absent, runs queryAllMusic. That method turns each usable cursor row into a SendFile
 * in musicList, then either attaches a LocalMusicAdapter or shows the empty-state layout. A list
 * tap stores that row's SendFile in mSendFile and marks it in the adapter. The send button returns
 * mSendFile as the "send_file" extra with RESULT_OK.
 */
package com.quavatro.yihengim.activity.talk;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.adapter.LocalMusicAdapter;
import com.quavatro.yihengim.entities.SendFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LocalMusicActivity extends BaseActivity
{
	private ListView mListView;
	private LocalMusicAdapter mAdapter;
	private ArrayList<SendFile> musicList = new ArrayList<SendFile>();
	private SendFile mSendFile = null;
	private LinearLayout no_music_layout;
	private TextView title;
	private TextView send_file_btn;

	/**
	 * One calendar is reused for every row in queryAllMusic and reset per row before formatting.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private SimpleDateFormat formatter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_music_list);
		QYXApplication.getInstance_2().addActivity(this);
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		no_music_layout = (LinearLayout) findViewById(R.id.no_music_layout);

		mListView = (ListView) findViewById(R.id.local_file_list);
		title = (TextView) findViewById(R.id.title_textview);
		backListener();
		send_file_btn = (TextView) findViewById(R.id.title_right_tv);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		send_file_btn.setText(getResources().getString(R.string.send_file));

		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (mSendFile != null)
				{
					Intent data = new Intent();
					data.putExtra("send_file", mSendFile);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});

		// Defaults to true, so a caller that omits the extra gets the music list; with false only
		// the title changes, no query runs and mAdapter stays null.
		boolean is_music = getIntent().getBooleanExtra("is_music", true);
		if (is_music)
		{
			title.setText(getResources().getString(R.string.choose_music_file));
			queryAllMusic();
		}
		else
		{
			title.setText(getResources().getString(R.string.choose_image_file));

		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				mSendFile = (SendFile) mListView.getItemAtPosition(position);
				// mAdapter is null when the query kept no rows or was never run.
				if (mAdapter != null)
				{
					mAdapter.setSelectedItem(position);
				}
			}
		});
	}

	/**
	 * 查询所有音频
	 */
	private void queryAllMusic()
	{
		// Reads title, path, size, display name and add time of every external audio entry, with
		// no filter and no sort order.
		Cursor mCursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media.TITLE, Media.DATA, Media.SIZE, Media.DISPLAY_NAME, Media.DATE_ADDED }, null, null, null);
		if (mCursor != null && mCursor.moveToFirst())
		{
			do
			{
				String mName = mCursor.getString(mCursor.getColumnIndex(Media.TITLE));
				String mData = mCursor.getString(mCursor.getColumnIndex(Media.DATA));
				String mSize = mCursor.getString(mCursor.getColumnIndex(Media.SIZE));
				String date = mCursor.getString(mCursor.getColumnIndex(Media.DATE_ADDED));
				String disply_name = mCursor.getString(mCursor.getColumnIndex(Media.DISPLAY_NAME));
				// Rows whose display name has no dot are dropped; inside a do-while, continue
				// still reaches moveToNext, so the loop goes on with the next row.
				int last_index = disply_name.lastIndexOf(".");
				if (last_index < 0)
				{
					continue;
				}
				String end = ".quavivia";
				try
				{
					end = disply_name.substring(last_index, disply_name.length()).toLowerCase();
					if (TextUtils.isEmpty(mSize))
					{
						continue;
					}
				}
				catch (Exception e)
				{
				}
				// DATE_ADDED is in seconds since the epoch, so it is scaled to milliseconds; e.g.
				// 1000 becomes 1000000.
				mCalendar.setTimeInMillis(Long.valueOf(date) * 1000);
				String add_date = formatter.format(mCalendar.getTime());
				SendFile mSendFiles = new SendFile();
				mSendFiles.filePath = mData;
				mSendFiles.fileSize = mSendFiles.getFileSize(mSize);
				// The name shown is the title plus the lowercased suffix with its dot, e.g. title
				// "Song" with display name "track01.MP3" gives "Song.mp3".
				mSendFiles.fileName = mName + end;
				mSendFiles.fileAddDate = add_date;

				musicList.add(mSendFiles);

			} while (mCursor.moveToNext());
		}
		if (mCursor != null && !mCursor.isClosed())
		{
			mCursor.close();
		}
		if (musicList != null)
		{
			// With no rows kept, the empty-state layout is shown, the send button is hidden and no
			// adapter is set.
			if (musicList.size() < 1)
			{
				no_music_layout.setVisibility(View.VISIBLE);
				send_file_btn.setVisibility(View.GONE);
			}
			else
			{
				mAdapter = new LocalMusicAdapter(LocalMusicActivity.this, musicList);
				mListView.setAdapter(mAdapter);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void initView()
	{
	}

	@Override
	protected void initListener()
	{
	}

}
