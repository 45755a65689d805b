/*
 * Runs the contacts tab: a friend list grouped under the first letter of each friend's sort key, a
 * list of the user's companies, a search box that filters friends by nickname, and a popup menu
 * that opens other screens. The view is inflated and wired once, then reused on later onCreateView
 * calls. Friends come from FriendDB in refresh, which posts to myHandler, whose messages run
 * initData to group and sort them into friendsAdapter. A receiver registered in onResume and
 * unregistered in onDestroy reloads friends or companies, or updates the new-friends badge, on
 * broadcasts. The host activity must implement FragmentCallBack, because onAttach casts it.
 */
package com.quavatro.yihengim.fragment;

import android.app.Activity;
import android.common.ChinesePinyinUtility;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.weight.view.MyListView;
import com.quavatro.yihengim.BroadcastAction;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.company.CompanyAdapter;
import com.quavatro.yihengim.activity.company.CompanyEntity;
import com.quavatro.yihengim.activity.company.CompanyHandle;
import com.quavatro.yihengim.activity.company.CreateCompanyActivity;
import com.quavatro.yihengim.activity.company.DepartmentsListActivity;
import com.quavatro.yihengim.activity.contacts.NewFriendsActivity;
import com.quavatro.yihengim.activity.contacts.SearchFriendsActivity;
import com.quavatro.yihengim.activity.contacts.UserDetailActivity;
import com.quavatro.yihengim.activity.group.AddGroupMemberActivity;
import com.quavatro.yihengim.activity.group.MyGroupsActivity;
import com.quavatro.yihengim.activity.group.SearchGroupsActivity;
import com.quavatro.yihengim.adapter.UserListAdatper;
import com.quavatro.yihengim.adapter.UserSortListAdapter;
import com.quavatro.yihengim.callback.FragmentCallBack;
import com.quavatro.yihengim.callback.IPopupWindowListener;
import com.quavatro.yihengim.entities.PopupEntity;
import com.quavatro.yihengim.views.MyPopupWindow;
import com.yiheng.oa.zxing.CaptureActivity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

/**
 * 通讯录界面
 * 
 */
public class ContactsFragment extends Fragment implements FragmentCallBack {

	/**
	 * Registered lazily in onResume; the null check there keeps it from being registered more than
	 * once per fragment instance.
	 */
	private showMsgBroadcastReceiver msgBroadcastReceiver = null;
	private MyListView user_listview;
	private MyListView company_contacts_listview;
	/**
	 * Raw friend rows from FriendDB; stays null until the first refresh, and onResume uses that
	 * null to decide whether to load.
	 */
	private ArrayList<FriendEntity> friends;
	/**
	 * Grouped, sorted friend list shown in user_listview; created in initView and filled by
	 * initData through setData.
	 */
	private UserSortListAdapter friendsAdapter = null;
	private EditText search_edittext;
	private ListView search_result_listview;
	/**
	 * Rebuilt from scratch on every search that has at least one match.
	 */
	private UserListAdatper adapter = null;
	private TextView total_contacts;
	private TextView unreadRequestCountText; // 新朋友数量控件, 红点
	private LinearLayout new_friends;
	private RelativeLayout my_groups_layout;
	private TextView noDataText;
	/**
	 * Used only by getCompanyContacts, which passes it a listener that rebuilds mCompanyAdapter on
	 * each result.
	 */
	private CompanyHandle mCompanyHandle = new CompanyHandle();
	private CompanyAdapter mCompanyAdapter = null;
	private Button create_company_btn;

	private ScrollView scroll_view;
	private FragmentCallBack mFragmentCallBack;

	private MyPopupWindow myPopupWindow;
	// 缓存Fragment view
	private View view;

	/*
	 * 刷新联系人列表的Handler
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			// Both message codes rebuild the grouped list; refresh sends 0 on its first load and 1
			// when forced.
			if (msg.what == 0) {
				initData();
			} else if (msg.what == 1) {
				initData();
			}
			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// here.
			return false;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Setup runs only when there is no cached view, so listeners, the popup and the company
		// request are created once per fragment instance.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_contacts_layout,
					container, false);
			initView();
			initLisenter();
			getCompanyContacts();
		}
		// A cached view may still belong to the container from an earlier onCreateView, and
		// returning a view that already has a parent would throw, so it is detached first.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		return view;
	}

	private void initView() {
		total_contacts = (TextView) view.findViewById(R.id.total_contacts_tv);
		scroll_view = (ScrollView) view.findViewById(R.id.scroll_view);
		((TextView) view.findViewById(R.id.title_textview))
				.setText(getResources().getString(R.string.main_contacts));
		view.findViewById(R.id.back_layout).setVisibility(View.GONE);
		view.findViewById(R.id.title_right_iv_layout).setVisibility(
				View.VISIBLE);

		search_edittext = (EditText) view.findViewById(R.id.search_edittext);
		user_listview = (MyListView) view.findViewById(R.id.user_listview);
		company_contacts_listview = (MyListView) view
				.findViewById(R.id.company_contacts_listview);
		search_result_listview = (ListView) view
				.findViewById(R.id.search_result_listview);
		noDataText = (TextView) view.findViewById(R.id.no_data_text);
		create_company_btn = (Button) view
				.findViewById(R.id.create_company_btn);
		// 新朋友请求数量
		unreadRequestCountText = (TextView) view
				.findViewById(R.id.unread_request_count);
		// 新朋友
		new_friends = (LinearLayout) view.findViewById(R.id.new_friends_layout);
		my_groups_layout = (RelativeLayout) view
				.findViewById(R.id.my_groups_layout);

		// Each item carries its code from getPopData, and the listener maps that code to the
		// screen to open.
		myPopupWindow = new MyPopupWindow(getActivity(), getPopData(),
				new IPopupWindowListener() {

					@Override
					public void itemClick(int position) {
						// These numbers match the third PopupEntity argument set in getPopData: 1
						// to 5.
						if (position == 1) {
							// 发起群聊
							Intent startChatIntent = new Intent(getActivity(),
									AddGroupMemberActivity.class);
							startActivity(startChatIntent);
						} else if (position == 2) {
							// 加好友
							Intent addFriendIntent = new Intent(getActivity(),
									SearchFriendsActivity.class);
							startActivity(addFriendIntent);
						} else if (position == 3) {
							// 查找群
							Intent serchGroupIntent = new Intent(getActivity(),
									SearchGroupsActivity.class);
							startActivity(serchGroupIntent);
						} else if (position == 4) {
							// 扫一扫
							Intent sweepActivity = new Intent(getActivity(),
									CaptureActivity.class);
							startActivity(sweepActivity);
						} else if (position == 5) {
							// 创建企业
							Intent intent = new Intent(getActivity(),
									CreateCompanyActivity.class);
							startActivity(intent);
						}
					}
				});

		// The adapter starts empty and only gets rows when initData calls setData.
		friendsAdapter = new UserSortListAdapter();
		user_listview.setAdapter(friendsAdapter);
	}

	/**
	 * Order of adding sets the menu order; the third constructor argument is the code that
	 * itemClick switches on.
	 */
	private ArrayList<PopupEntity> getPopData() {
		ArrayList<PopupEntity> data = new ArrayList<PopupEntity>();

		PopupEntity entity1 = new PopupEntity(R.drawable.icon_start_chat,
				R.string.start_group, 1);
		PopupEntity entity2 = new PopupEntity(R.drawable.icon_add_friends,
				R.string.add_friends, 2);
		PopupEntity entity3 = new PopupEntity(R.drawable.icon_search_group,
				R.string.search_group, 3);
		PopupEntity entity4 = new PopupEntity(R.drawable.icon_sweep_white,
				R.string.sweep, 4);
		PopupEntity entity5 = new PopupEntity(R.drawable.icon_create_company,
				R.string.create_company, 5);
		data.add(entity1);
		data.add(entity2);
		data.add(entity3);
		data.add(entity4);
		data.add(entity5);
		return data;
	}

	private void initLisenter() {
		view.findViewById(R.id.title_right_iv_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the popup anchored to the tapped title-bar view.
						if (myPopupWindow != null)
							myPopupWindow.show(v);
					}
				});

		// 新的朋友
		new_friends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						NewFriendsActivity.class);
				// Opening the new-friends screen counts as reading the requests: the host is told
				// to clear its count, the badge is hidden, and the global flag is cleared so
				// onResume no longer recomputes it.
				getActivity().startActivity(intent);
				mFragmentCallBack.updateMsgCount("gone", 0);
				unreadRequestCountText.setVisibility(View.GONE);
				QYXApplication.IS_SHOW_NEW_FRIENDS = false;
			}
		});

		// 我的群组
		my_groups_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						MyGroupsActivity.class);
				getActivity().startActivity(intent);

			}
		});

		// 选中用户
		user_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int arg2, long arg3) {
						// The adapter turns the list position into a friend; when it returns null
						// the tap does nothing.
						FriendEntity item = friendsAdapter
								.getFriendsHashMapItem(arg2);
						if (item != null) {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									UserDetailActivity.class);
							intent.putExtra("cust_id", item.cust_id);
							startActivity(intent);
						}
					}

				});

		// 搜索好友后选中用户
		search_result_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int arg2, long arg3) {
						// Search results come from the current UserListAdatper, so the item is
						// taken from whichever adapter is attached to the list.
						FriendEntity item = (FriendEntity) arg0.getAdapter()
								.getItem(arg2);
						Intent intent = new Intent();
						if (item != null) {
							intent.setClass(getActivity(),
									UserDetailActivity.class);
							intent.putExtra("cust_id", item.cust_id);
							startActivity(intent);
						}
					}
				});

		search_edittext.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filtering runs on every keystroke, and an emptied field brings back the normal
				// contact view.
				searchTextInUsers(s);
			}
		});

		company_contacts_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int arg2, long arg3) {

						// Passes the company id and its name, the name going in as
						// "superior_department" for the departments screen.
						CompanyEntity mCompanyEntity = (CompanyEntity) arg0
								.getAdapter().getItem(arg2);
						Intent intent = new Intent();
						if (mCompanyEntity != null) {
							intent.setClass(getActivity(),
									DepartmentsListActivity.class);
							intent.putExtra("entid", mCompanyEntity.entid);
							intent.putExtra("superior_department",
									mCompanyEntity.entname);
							startActivity(intent);
						}
					}
				});

		create_company_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 创建企业
				Intent intent = new Intent(getActivity(),
						CreateCompanyActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 搜索好友
	 */
	private void searchTextInUsers(CharSequence str) {
		// Any non-empty query hides the normal scroll view; the else branch below restores it and
		// hides the results and the no-data text.
		if (!(str == null || str.length() <= 0)) {
			scroll_view.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(str)) {
				FriendEntity friend;
				ArrayList<FriendEntity> matches = new ArrayList<FriendEntity>();
				// Matching is a plain substring test on the nickname; with nickname "Anna" and
				// query "an", the lowercased nickname "anna" contains "an", so it matches.
				for (FriendEntity user : friends) {
					// 姓名作为搜索的关键字
					String combinedKey = user.nick_name;
					// The first test lowercases both sides; the second compares the nickname as
					// stored with the lowercased query.
					if (user.nick_name
							.toLowerCase(Locale.getDefault())
							.contains(
									str.toString().toLowerCase(
											Locale.getDefault()))
							|| combinedKey.contains(str.toString()
									.toLowerCase(Locale.getDefault()))) {
						// Each match is reloaded from FriendDB by cust_id rather than taken from
						// the in-memory list.
						friend = FriendDB.getFriend(user.cust_id);
						matches.add(friend);
					}
				}
				if (matches.size() > 0) {
					noDataText.setVisibility(View.GONE);
					search_result_listview.setVisibility(View.VISIBLE);
					adapter = new UserListAdatper(getActivity(), matches);
					// Clearing the adapter first makes the list drop its old rows before the new
					// result set is attached.
					search_result_listview.setAdapter(null);
					search_result_listview.setAdapter(adapter);
				} else {
					search_result_listview.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);
				}
			} else {
				noDataText.setVisibility(View.GONE);
			}
		} else {
			search_result_listview.setVisibility(View.GONE);
			scroll_view.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
		}
	}

	/*
	 * 刷新联系人列表
	 */
	private void refresh(boolean isRefresh) {
		// Loads friends when forced or when nothing is loaded yet, then queues a rebuild of the
		// grouped list on myHandler.
		if (isRefresh || friends == null) {
			friends = null;
			friends = FriendDB.getFriends();

			Message rmsg = myHandler.obtainMessage();
			rmsg.what = 0;
			myHandler.sendMessage(rmsg);
		}
		// When isRefresh is true both blocks run, so the list is read again and a second rebuild
		// is queued with code 1; on a first load with isRefresh false only the block above runs.
		if (isRefresh) {
			friends = null;
			friends = FriendDB.getFriends();
			myHandler.sendEmptyMessage(1);
		}
		// The total is taken from the friends list just loaded, not from the grouped adapter data,
		// which is built later on the handler.
		total_contacts.setText(MessageFormat.format(
				getResources().getString(R.string.total_contacts),
				friends.size()));
	}

	/*
	 * 设置新好友
	 */
	private void SetNewFriends() {
		// Badge text caps at two digits: a count of 5 shows "5", a count of 150 shows "99+", and 0
		// or less hides the badge.
		int count = QYXApplication.config.getIsNewFriend();
		if (count > 0) {
			if (count <= 99) {
				unreadRequestCountText.setText(String.valueOf(count));
			} else {
				unreadRequestCountText.setText("99+");
			}
			unreadRequestCountText.setVisibility(View.VISIBLE);
		} else {
			unreadRequestCountText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The badge is recomputed only while the global flag is set; tapping "new friends" clears
		// it.
		if (QYXApplication.IS_SHOW_NEW_FRIENDS) {
			SetNewFriends();
		}

		// Friends are read from the database only on the first resume; later changes arrive
		// through the broadcasts registered below.
		if (friends == null)
			refresh(false);
		if (msgBroadcastReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BroadcastAction.SHOW_NEW_FRIENDS_ACTION);
			intentFilter.addAction(BroadcastAction.DELETE_FRIEND_ACTION);
			intentFilter.addAction(BroadcastAction.ADD_FRIEND_ACTION);
			intentFilter.addAction(BroadcastAction.ACTION_REFRESH_FRIEND);
			intentFilter.addAction(BroadcastAction.ACTION_REFRESH_ORG);
			intentFilter.addAction(BroadcastAction.ACTION_REFRESH_AVATAR);
			msgBroadcastReceiver = new showMsgBroadcastReceiver();
			getActivity().registerReceiver(msgBroadcastReceiver, intentFilter);
		}
	}

	public class showMsgBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Deleting, adding and the explicit refresh action all force a full reload and regroup
			// of the friend list.
			if (intent.getAction().equals(BroadcastAction.DELETE_FRIEND_ACTION)) {
				refresh(true);
			} else if (intent.getAction().equals(BroadcastAction.ADD_FRIEND_ACTION)) {
				refresh(true);
			} else if (intent.getAction().equals(BroadcastAction.ACTION_REFRESH_FRIEND)) {
				refresh(true);
			} else if (intent.getAction().equals(BroadcastAction.SHOW_NEW_FRIENDS_ACTION)) {
				// Shows the broadcast's "count" string as it is, without the 99+ cap that
				// SetNewFriends applies.
				if (unreadRequestCountText != null) {
					unreadRequestCountText.setVisibility(View.VISIBLE);
					unreadRequestCountText.setText(intent
							.getStringExtra("count"));
				}
			} else if (intent.getAction().equals(BroadcastAction.ACTION_REFRESH_ORG)) {
				getCompanyContacts();
			} else if (intent.getAction().equals(BroadcastAction.ACTION_REFRESH_AVATAR)) {
				// A new avatar only needs the existing rows redrawn, so the data is not reloaded.
				if (friendsAdapter != null) {
					friendsAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host activity does not implement FragmentCallBack; the
		// new-friends click relies on this reference.
		mFragmentCallBack = (FragmentCallBack) activity;
		super.onAttach(activity);
	}

	@Override
	public void updateMsgCount(String text, int count) {
		// The arguments are ignored; any call just re-reads the count from config and updates the
		// badge.
		SetNewFriends();
	}

	@Override
	public void onDestroy() {
		// Unregisters from the activity that onResume registered it with.
		if (msgBroadcastReceiver != null)
			getActivity().unregisterReceiver(msgBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 对list进行排序
	 */
	private void initData() {
		// Groups friends into buckets keyed by one lowercase character, then sorts those keys for
		// the adapter's section order.
		ChinesePinyinUtility chinesePinyinUtility = new ChinesePinyinUtility();
		HashMap<String, ArrayList<FriendEntity>> friendsByKey = new HashMap<String, ArrayList<FriendEntity>>();
		ArrayList<String> sortedKeys = new ArrayList<String>();
		// A null or empty friends list empties the adapter.
		if (friends != null && friends.size() > 0) {
			for (FriendEntity user : friends) {
				char indexChar = 0;
				String tempNamePinyin;
				String originName;
				// Uses the stored pinyin name when present, otherwise the nickname, as the source
				// for the sort key.
				if (!TextUtils.isEmpty(user.pinyin_name)) {
					tempNamePinyin = user.pinyin_name;
				} else {
					tempNamePinyin = user.nick_name;
				}
				originName = tempNamePinyin;
				if (!TextUtils.isEmpty(originName.trim())) {
					tempNamePinyin = chinesePinyinUtility
							.getSortKey(tempNamePinyin);
					// The bucket key is the lowercased first character of the sort key; a sort key
					// starting with "Z" goes into bucket "z".
					indexChar = tempNamePinyin.toLowerCase(Locale.getDefault())
							.charAt(0);
				}

				ArrayList<FriendEntity> keyFriends = friendsByKey
						.get(String.valueOf(indexChar));
				if (keyFriends == null) {
					keyFriends = new ArrayList<FriendEntity>();
					friendsByKey.put(String.valueOf(indexChar), keyFriends);
				}

				// Buckets hold new entities that copy only cust_id and nick_name, not the loaded
				// rows themselves.
				FriendEntity cust = new FriendEntity();
				cust.cust_id = user.cust_id;
				cust.nick_name = user.nick_name;
				keyFriends.add(cust);
			}

			ArrayList<String> keys = new ArrayList<String>();
			keys.addAll(friendsByKey.keySet());
			// Every key is a one-character string, so the comparison falls to compareToIgnoreCase;
			// the empty-string branches cover keys with no characters.
			Collections.sort(keys, new Comparator<String>() {

				@Override
				public int compare(String lhs, String rhs) {
					if (!TextUtils.isEmpty(lhs))
						return lhs.compareToIgnoreCase(rhs);
					else if (!TextUtils.isEmpty(rhs))
						return -1;
					else
						return 0;
				}
			});

			sortedKeys.addAll(keys);

		}
		// Called even when there are no friends, so an empty list clears the adapter's old
		// sections.
		friendsAdapter.setData(sortedKeys, friendsByKey);
	}

	/**
	 * 获取我的企业列表
	 */
	private void getCompanyContacts() {
		// The result callback replaces the company adapter each time, so ACTION_REFRESH_ORG
		// broadcasts can call this again safely.
		mCompanyHandle.getMyCompanyList(1, 0,
				new CompanyHandle.IGetMyCompanyListener() {

					@Override
					public void onGetCompanyResult(int resultState,
							String message,
							ArrayList<CompanyEntity> myCompanyArrayList) {
						// With at least one company the list is shown and the create button
						// hidden; a null or empty result gives an empty list and shows the button
						// instead.
						if (myCompanyArrayList != null
								&& myCompanyArrayList.size() > 0) {
							mCompanyAdapter = new CompanyAdapter(
									getActivity(), myCompanyArrayList, false);
							company_contacts_listview
									.setAdapter(mCompanyAdapter);
							create_company_btn.setVisibility(View.GONE);

						} else {
							mCompanyAdapter = new CompanyAdapter(
									getActivity(), new ArrayList<CompanyEntity>(), false);
							company_contacts_listview
									.setAdapter(mCompanyAdapter);
							create_company_btn.setVisibility(View.VISIBLE);
						}
					}
				});
	}
}
