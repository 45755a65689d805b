/*
 * Shows the photos of one album, passed in the launching intent, as a grid and returns the chosen
 * photo to the caller. Tapping a cell copies that photo's path, name and size into mSendFile and
 * highlights the cell through the adapter. The title-bar send button then hands mSendFile back
 * under the "send_file" extra with RESULT_OK and finishes. The activity registers itself with the
 * application object in onCreate and unregisters in onDestroy.
 */
package com.quavatro.yihengim.activity.talk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvalor.android.weight.choosemorepic.PhotoAibum;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.adapter.LocalImageAdapter;
import com.quavatro.yihengim.entities.SendFile;

public class LocalImageActivity extends BaseActivity
{
	private GridView mGridView;
	private PhotoAibum aibum;
	private LocalImageAdapter adapter;
	private TextView title;
	private TextView sendTextView;
	/**
	 * Null until a grid cell is tapped, so the send button does nothing before a selection; each
	 * later tap replaces it with a new object.
	 */
	private SendFile mSendFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_image_grid);
		QYXApplication.getInstance_2().addActivity(this);

		mGridView = (GridView) findViewById(R.id.local_image_gridview);
		title = (TextView) findViewById(R.id.title_textview);
		sendTextView = (TextView) findViewById(R.id.title_right_tv);
		sendTextView.setText(getResources().getString(R.string.send_file));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);

		// The album arrives as an extra under "aibum"; when it is absent the title falls back to a
		// generic prompt and the adapter is built with null.
		aibum = (PhotoAibum) getIntent().getExtras().get("aibum");
		if (aibum != null)
		{
			title.setText(aibum.getName());
		}
		else
		{
			title.setText(getResources().getString(R.string.choose_send_image));
		}
		adapter = new LocalImageAdapter(this, aibum);
		mGridView.setAdapter(adapter);

		mGridView.setOnItemClickListener(gvItemClickListener);
		backListener();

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
	}

	@Override
	protected void onDestroy()
	{
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}

	private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The grid has no header, so position indexes the album's list directly; e.g. the
			// third cell, position 2, reads getBitList().get(2).
			PhotoItem gridItem = aibum.getBitList().get(position);
			mSendFile = new SendFile();
			if (gridItem != null)
			{
				mSendFile.filePath = gridItem.getPath();
				mSendFile.fileName = gridItem.getName();
				mSendFile.fileSize = gridItem.getSize();
			}
			adapter.setSelectImage(position);
		}
	};

	/**
	 * Left empty; the views and listeners are set up directly in onCreate.
	 */
	@Override
	protected void initView()
	{
	}

	@Override
	protected void initListener()
	{
	}
}
