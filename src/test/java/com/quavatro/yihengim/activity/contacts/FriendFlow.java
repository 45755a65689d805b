/*
 * Reads what another user's socket receives and what a list on screen displays. notice() takes the
 * next message from a RawClient and parses its content as JSON. shown() gathers the row texts of
 * an AdapterView.
 */
package com.quavatro.yihengim.activity.contacts;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgTalkRecv;
import com.quavatro.yihengim.RawClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** What another user's socket gets, and what lists show. */
public class FriendFlow {
	/** The content JSON of the next message the other user's socket gets. */
	public static JSONObject notice(RawClient client) throws Exception {
		MsgBase m = client.read();
		// The message must be a MsgTalkRecv, otherwise the cast throws. Its content must be a JSON
		// object string.
		return new JSONObject(((MsgTalkRecv) m).content);
	}

	/** The text of each row (headers and footers left out): a row that is a text view, else its text view nameId. */
	public static List<String> shown(AdapterView<?> list, int nameId) {
		List<String> texts = new ArrayList<String>();
		// ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added.
		// Unwrapping it counts only data rows, so positions match the data.
		Adapter rows = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		// With no adapter the loop does not run and the list comes back empty.
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			// Passing a null convertView makes the adapter build a fresh row, so the text reflects
			// the adapter's current data.
			View row = rows.getView(i, null, list);
			TextView text = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(nameId);
			// Rows that are neither a TextView nor contain nameId are skipped, so the result can
			// be shorter than the row count.
			if (text != null) texts.add(text.getText().toString());
		}
		return texts;
	}
}
