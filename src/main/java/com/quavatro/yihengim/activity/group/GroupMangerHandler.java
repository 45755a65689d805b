/*
 * Wraps the group-chat server calls. Each public method builds an invoke item and queues it on the
 * shared HTTP task queue; getNewGroup instead runs the request synchronously on its own thread.
 * The reply is handed to a caller-supplied listener as a status code, with -1 standing for a null
 * output or a failed request. Where the server returns status 0, some methods also write the
 * change into the local database managers held as fields. Leaving or deleting a group clears the
 * group row, its members, its messages and its top-list entry, then sends broadcasts. Bulk local
 * writes run on AsyncTask subclasses or plain threads that share those same manager fields.
 */
package com.quavatro.yihengim.activity.group;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpText;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.utilities.Utils;
import com.quavatro.yihengim.BroadcastAction;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.callback.IGetGroupMembersListener;
import com.quavatro.yihengim.callback.IRemoveGroupMemberListener;
import com.quavatro.yihengim.callback.OnGetGroupTalk;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.CreateGroupInvokeItem;
import com.quavatro.yihengim.invokeitems.GetGroupMessageDetail;
import com.quavatro.yihengim.invokeitems.GroupAddPersonInvokeItem;
import com.quavatro.yihengim.invokeitems.contacts.MyGroupsInvokItem;
import com.quavatro.yihengim.invokeitems.talk.ApplyJoinGroupInvokeItem;
import com.quavatro.yihengim.invokeitems.talk.AutoJoinGroupInvokeItem;
import com.quavatro.yihengim.invokeitems.talk.CheckExitInGroupInvokeItem;
import com.quavatro.yihengim.invokeitems.talk.DeleteGroupInvokeItem;
import com.quavatro.yihengim.invokeitems.talk.GetGroupMembersListInvokeItem;
import com.quavatro.yihengim.invokeitems.talk.QuitGroupTalkInvokeItem;
import com.quavatro.yihengim.invokeitems.talk.RemoveGroupMemberInvokeItem;
import com.quavatro.yihengim.invokeitems.talk.SearchGroupsInvokeItem;
import com.quavatro.yihengim.invokeitems.talk.SetGroupNewManagerInvokeItem;
import com.quavatro.yihengim.invokeitems.talk.UpdateGroupInfoInvokeItem;

import java.util.ArrayList;

public class GroupMangerHandler {
	/**
	 * Used by updateGroupInfo, exitGroup, deleteGroup and UpdateGroupInfoTask; getNewGroup and
	 * insertDB create their own local GroupTalkDbManager instead.
	 */
	private GroupTalkDbManager groupTalkDbManager = null;
	private GroupMemberManager groupMemberManager = null;
	/**
	 * Shared by delDBmsg, which deletes messages, and UpdateNameInTalkMsgTask, which renames
	 * message senders.
	 */
	private TalkMsgManager talkMsgManager = null;
	/**
	 * Only delDBmsg uses this, to drop the group's top-list entry.
	 */
	private TopListMsgManager topListMsgManager = null;
	/**
	 * Only the type 2 branch of updateGroupInfo uses this field; getNewGroup declares a local
	 * variable with the same name that hides it.
	 */
	private GroupMemberManager mGroupMemberManager = null;

	/**
	 * Creates every manager eagerly, so none of the fields is null after construction; the two
	 * GroupMemberManager fields are separate instances.
	 */
	public GroupMangerHandler() {
		groupTalkDbManager = new GroupTalkDbManager();
		groupMemberManager = new GroupMemberManager();
		topListMsgManager = new TopListMsgManager();
		talkMsgManager = new TalkMsgManager();
		mGroupMemberManager = new GroupMemberManager();
	}


	/**
	 * Request type 0. Null output reports -1 with empty msg and chatId, and OnFail reports -1 with
	 * the failure reason and no toast. Otherwise the listener receives the server's status, msg
	 * and chatId, and the server msg is then shown as a toast.
	 */
	public void createGroup(String groupName, String receive_cust_id,
			final IGroupManagerResultListener mIGroupManagerResultListener) {
		CreateGroupInvokeItem item = new CreateGroupInvokeItem(groupName,
				receive_cust_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean isCache, final String cacheFilePath) {
						CreateGroupInvokeItem.CreateGroupResult result = ((CreateGroupInvokeItem) item)
								.getOutput();
						if (result == null) {
							mIGroupManagerResultListener.onGroupManagerResult(-1, "", "");
							return;
						}
						// The local group row is written before the listener runs, so the caller's
						// callback comes after the insert has been issued; any nonzero status
						// leaves the database untouched.
						if (result.status == 0) { 
							insertDB(result);
						} 
						
						mIGroupManagerResultListener.onGroupManagerResult(
								result.status, result.msg, result.chatId);
						QYXApplication.showToast(result.msg);
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						mIGroupManagerResultListener.onGroupManagerResult(-1,
								reason, "");

					}
				});
	}

	/**
	 * Makes no local database change. The listener gets the server status and msg, or -1 with an
	 * empty msg both when the output is null and when the request fails, in which case the failure
	 * reason is dropped.
	 */
	public void addGroupMembers(String group_id, String receive_cust_id,
			final IGroupResultListener mIAddGroupMemberResultListener) { 
		GroupAddPersonInvokeItem item = new GroupAddPersonInvokeItem(group_id,
				receive_cust_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean isCache, final String cacheFilePath) {
						GroupAddPersonInvokeItem.GroupAddPersonInvokeItemResult result = ((GroupAddPersonInvokeItem) item)
								.getOutPut();
						if (result != null) {
							mIAddGroupMemberResultListener.onGroupResult(
									result.status, result.msg);
						} else {
							mIAddGroupMemberResultListener.onGroupResult(-1, "");
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) { 
						mIAddGroupMemberResultListener.onGroupResult( -1, "");
					}
				});
	}

	/**
	 * Everything runs on a new thread, including the blocking HttpText request with type 4 and
	 * both listener callbacks. Callers must not touch UI objects directly inside the
	 * OnGetGroupTalk callbacks.
	 */
	public void getNewGroup(final String chatId, final OnGetGroupTalk mGetGroupTalk) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager(); 
				// The stored row is read first and then updated in place. Fields the response does
				// not set, such as is_top or created_date, keep their stored values when the row
				// is re-inserted. A non-numeric chatId makes Long.valueOf throw and ends the
				// thread with no callback.
				GroupTalkEntity groupTalk = groupTalkDbManager.getSingleCircle(Long.valueOf(chatId));
				GetGroupMessageDetail item = new GetGroupMessageDetail(chatId); 
				new HttpText(item).SetRequestType(4).Start();
				final GetGroupMessageDetail.GetGroupMessageDetailResult result = item.getOutput();
				String body = item.GetResponseBody();
				 
				// An empty response body takes the else branch: a "fail" broadcast without
				// chat_id, then onFailed("fail"). A non-empty body with null output or nonzero
				// status only calls onFailed and sends no broadcast.
				if(!TextUtils.isEmpty(body)){
					if(result != null && result.status == 0){
						GroupMemberManager mGroupMemberManager = new GroupMemberManager();
						groupTalk.group_id = result.groupTalk.group_id;
						groupTalk.has_count = result.groupTalk.has_count;
						groupTalk.group_name = result.groupTalk.group_name;
						// is_admin is reset to 0 and set to 1 only when the current user's id
						// string equals the creator id as a string. For example, creator 1024 with
						// getCustId() "1024" gives 1; "01024" gives 0.
						groupTalk.is_admin = 0;
						if(QYXApplication.getCustId().equals(result.groupTalk.creator_cust_id+"")){
							groupTalk.is_admin = 1;
						}
						groupTalk.group_info_json = result.groupTalk.group_info_json;
						groupTalk.join_status = result.groupTalk.join_status;
						groupTalk.max_count = result.groupTalk.max_count;
						groupTalk.my_name_in_group = result.groupTalk.my_name_in_group;
						groupTalk.introduce = result.groupTalk.introduce;
						groupTalk.creator_cust_id = result.groupTalk.creator_cust_id;
						groupTalk.creator_cust_name = result.groupTalk.creator_cust_name;
						groupTalkDbManager.insertFor(groupTalk);
						if(result.participants != null){
							// Renames message senders for this chat in the background, in parallel
							// with the member writes below.
							new UpdateNameInTalkMsgTask(chatId,result.participants).execute();
							for (GroupMemberEntity p : result.participants) {
								p.group_id = result.groupTalk.group_id;
								// The creator gets role "1" and everyone else "0". For example,
								// creator_cust_id 1024 makes the member with cust_id 1024 role "1"
								// and member 2048 role "0".
								if (p.cust_id == Long.valueOf(result.groupTalk.creator_cust_id)) {
									p.role = "1";
								} else {
									p.role = "0";
								}
								mGroupMemberManager.insertFor(p);
							}
							// Each id in deleteCustIdArr is removed from this group's local
							// members. This, and the success broadcast, run only when participants
							// is non-null.
							for(long cust_id : result.deleteCustIdArr){
								mGroupMemberManager.deleteGroupMember(result.groupTalk.group_id+"", cust_id+"");
							}
							Intent intent = new Intent(BroadcastAction.GET_TALKDETAIL_ACTION);
							intent.putExtra("status", "success");
							// chat_id is put as an Integer parsed from the decimal form of
							// group_id, so a group id above Integer.MAX_VALUE makes
							// Integer.valueOf throw here, before the broadcast and the listener
							// call.
							intent.putExtra("chat_id",Integer.valueOf(result.groupTalk.group_id+""));
							intent.putExtra("name", result.groupTalk.group_name);
							QYXApplication.getAppContext().sendBroadcast(intent);
						}  
						if(mGetGroupTalk != null){
							mGetGroupTalk.onSucceeful("success", result);
						}
					}else{
						if(mGetGroupTalk != null){
							// The failure code is the server status as a string, such as "3", or
							// "fail" when the output could not be read.
							mGetGroupTalk.onFailed(result != null ? result.status+"" : "fail");
						}
					}
				}else{
					Intent intent = new Intent(BroadcastAction.GET_TALKDETAIL_ACTION);
					intent.putExtra("status", "fail");
					QYXApplication.getAppContext().sendBroadcast(intent);
					if(mGetGroupTalk != null){
						mGetGroupTalk.onFailed("fail");
					}
				}
			}
		}).start();
	}

	/**
	 * Makes no local change. The outcome reaches the caller as a bare status through
	 * IRemoveGroupMemberListener, with the server msg or failure reason shown as a toast; null
	 * output yields -1.
	 */
	public void applyJoinGroup(String chatId,
			final IRemoveGroupMemberListener mRemoveGroupMemberListener) {
		ApplyJoinGroupInvokeItem item = new ApplyJoinGroupInvokeItem(chatId);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean isCache, final String cacheFilePath) {
						ApplyJoinGroupInvokeItem.ApplyJoinGroupInvokeItemResult result = ((ApplyJoinGroupInvokeItem) item)
								.getOutput();
						int status = -1;
						if (result != null) {
							QYXApplication.showToast(result.msg);
							status = result.status; 
						}
						mRemoveGroupMemberListener.onRemoveGroupMemberResult(status); 
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						QYXApplication.showToast(reason);
						mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
					}
				});
	}
	/**
	 * Shows no toast. The listener gets the server status and msg, -1 with an empty msg for null
	 * output, or -1 with the failure reason.
	 */
	public void checkExitInGroup(String chatId, final IAutoJoinListener mIAutoJoinListener) {
		CheckExitInGroupInvokeItem item = new CheckExitInGroupInvokeItem(chatId);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean isCache, final String cacheFilePath) {
						CheckExitInGroupInvokeItem.CheckExitInGroupInvokeItemResult result = ((CheckExitInGroupInvokeItem) item)
								.getOutput();
						int status = -1;
						if (result != null) {
							status = result.status; 
						}
						mIAutoJoinListener.onAutoJoinResult(status, result != null ? result.msg : "");
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						mIAutoJoinListener.onAutoJoinResult(-1, reason);
					}
				});
	
	}
	/**
	 * Same callback contract as checkExitInGroup but also toasts the server msg. Even status 0
	 * writes nothing locally.
	 */
	public void autoJoinGroup(String chatId, final IAutoJoinListener mIAutoJoinListener) {
		AutoJoinGroupInvokeItem item = new AutoJoinGroupInvokeItem(chatId);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean isCache, final String cacheFilePath) {
						AutoJoinGroupInvokeItem.AutoJoinGroupInvokeItemResult result = ((AutoJoinGroupInvokeItem) item)
								.getOutput();
						int status = -1;
						if (result != null) {
							QYXApplication.showToast(result.msg);
							status = result.status; 
						}
						mIAutoJoinListener.onAutoJoinResult(status, result != null ? result.msg : "");
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						mIAutoJoinListener.onAutoJoinResult(-1, reason);
					}
				});
	}

	/**
	 * The listener is optional and is called before the local update. Only status 0 touches the
	 * database. Type 1 renames the group row and broadcasts a top-message refresh through
	 * getInstance_2(). Type 2 renames the current user in the member table. Any other type changes
	 * only the server.
	 */
	public void updateGroupInfo(final String chat_id, final String name,
			final int type, final IGroupResultListener mGroupResultListener) {
		UpdateGroupInfoInvokeItem item = new UpdateGroupInfoInvokeItem(chat_id,
				name, type);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean isCache, String cacheFilePath) {
						UpdateGroupInfoInvokeItem.UpdateGroupInfoInvokeItemResult result = ((UpdateGroupInfoInvokeItem) item)
								.getOutput();
						if (result != null) {
							if (mGroupResultListener != null) {
								mGroupResultListener.onGroupResult(
										result.status, result.msg);
							}
							if (result.status == 0) {
								// type 1 renames the group, type 2 changes the own name in the group
								if (type == 1) {
									groupTalkDbManager.updateGroupName(
											Long.valueOf(chat_id), name);
									QYXApplication
											.getInstance_2()
											.sendBroadcast(
													new Intent(
															BroadcastAction.TAKEING_MSG_TOP_MSG));
								} else if (type == 2) {
									mGroupMemberManager.updateName(chat_id,
											QYXApplication.getCustId(), name);
								}
							}
						} else {
							if (mGroupResultListener != null) {
								mGroupResultListener.onGroupResult(-1, "");
							}
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						if (mGroupResultListener != null) {
							mGroupResultListener.onGroupResult(-1, reason);
						}
					}
				});
	}

	/**
	 * Makes no local role change for the new manager; the caller receives only the status, and the
	 * server msg or failure reason appears as a toast.
	 */
	public void setGroupNewManager(String chatId, String custId,
			final IRemoveGroupMemberListener mRemoveGroupMemberListener) {
		SetGroupNewManagerInvokeItem item = new SetGroupNewManagerInvokeItem(
				chatId, custId);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean isCache, String cacheFilePath) {
						SetGroupNewManagerInvokeItem.SetGroupNewManagerInvokeItemResult result = ((SetGroupNewManagerInvokeItem) item)
								.getOutput();
						int status = -1;
						if (result != null) {
							QYXApplication.showToast(result.msg);
							status = result.status; 
						}
						mRemoveGroupMemberListener
								.onRemoveGroupMemberResult(status);
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						QYXApplication.showToast(reason);
						mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
					}
				});
	}

	/**
	 * On status 0 the removed ids are deleted from the local member table for chatId; any other
	 * status leaves it intact.
	 */
	public void removeGroupMember(final String chatId, final String user_id,
			final IRemoveGroupMemberListener mRemoveGroupMemberListener) {
		RemoveGroupMemberInvokeItem item = new RemoveGroupMemberInvokeItem(
				chatId, user_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean isCache, String cacheFilePath) {
						RemoveGroupMemberInvokeItem.RemoveGroupMemberInvokeItemResult result = ((RemoveGroupMemberInvokeItem) item)
								.getOutput();
						int status = -1;
						if (result != null) {
							status = result.status;
							if (status == 0) {
								// user_id may hold several comma-separated ids
								if (user_id.indexOf(",") > 0) {
									String[] ids = user_id.split(",");
									for (int i = 0, size = ids.length; i < size; i++) {
										// Member deletes here, in exitGroup, deleteGroup and
										// updateGroupMembers go through the groupMemberManager
										// field. updateGroupInfo and the constructor's
										// mGroupMemberManager use a separate instance.
										groupMemberManager.deleteGroupMember(
												chatId, ids[i]);
									}
								} else {
									groupMemberManager.deleteGroupMember(
											chatId, user_id);
								}
							}
							// The toast appears for every non-null result, including nonzero
							// statuses; a null output reports -1 with no toast.
							QYXApplication.showToast(result.msg);
						}
						mRemoveGroupMemberListener
								.onRemoveGroupMemberResult(status);
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						QYXApplication.showToast(reason);
						mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
					}
				});
	}

	/**
	 * After leaving, the local copy of the group is removed only when the server returns status 0.
	 */
	public void exitGroup(final String chat_id,
			final IRemoveGroupMemberListener mRemoveGroupMemberListener) {
		QuitGroupTalkInvokeItem item = new QuitGroupTalkInvokeItem(chat_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean isCache, String cacheFilePath) {
						HttpInvokeResult result = ((QuitGroupTalkInvokeItem) item)
								.getOutput();
						// The listener is called for a non-null result; OnFail reports -1.
						if (result != null) {
							mRemoveGroupMemberListener
									.onRemoveGroupMemberResult(result.status);
							// Cleanup order is the group row, all its members, then messages and
							// top-list via delDBmsg, then a CLEAR_TALK_MSG_ACTION broadcast.
							// delDBmsg sends that same action as well, so receivers get it twice
							// per exit.
							if (result.status == 0) {
								groupTalkDbManager.deleteGroup(Long
										.valueOf(chat_id));
								groupMemberManager
										.deleteGroupAllMembers(Long
												.valueOf(chat_id));
								delDBmsg(chat_id);
								Intent intent = new Intent();
								intent.setAction(BroadcastAction.CLEAR_TALK_MSG_ACTION);
								QYXApplication.getAppContext().sendBroadcast(
										intent);
							}
							QYXApplication.showToast(result.msg);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						QYXApplication.showToast(reason);
						mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
					}
				});
	}

	/**
	 * Deletes the group on the server and mirrors the removal locally; the caller sees only the
	 * status code.
	 */
	public void deleteGroup(final String chat_id,
			final IRemoveGroupMemberListener mRemoveGroupMemberListener) {
		DeleteGroupInvokeItem item = new DeleteGroupInvokeItem(chat_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean isCache, final String cacheFilePath) {
						DeleteGroupInvokeItem.DeleteGroupResult result = ((DeleteGroupInvokeItem) item)
								.getOutput();
						if (result != null) {
							mRemoveGroupMemberListener
									.onRemoveGroupMemberResult(result.status);
							QYXApplication.showToast(result.msg);
						}

						// The same local cleanup as exitGroup, run only when the server reports
						// status 0. The listener is skipped on a null result; OnFail reports -1.
						if (result != null && result.status == 0) {
							groupTalkDbManager.deleteGroup(Long
									.valueOf(chat_id));
							groupMemberManager
									.deleteGroupAllMembers(Long
											.valueOf(chat_id));
							delDBmsg(chat_id);
							Intent intent = new Intent();
							intent.setAction(BroadcastAction.CLEAR_TALK_MSG_ACTION);
							QYXApplication.getAppContext().sendBroadcast(intent);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						QYXApplication.showToast(reason);
						mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
					}
				});
	}

	/**
	 * Deletes every stored message of the chat and its top-list entry, passing 2 as the second
	 * argument, then broadcasts CLEAR_TALK_MSG_ACTION followed by CLEAR_MSG_ACTION. chatId must be
	 * numeric or Long.valueOf throws before anything is deleted.
	 */
	private void delDBmsg(String chatId) {

		talkMsgManager.deleteCircleAllMsg(Long.valueOf(chatId));
		topListMsgManager.deleteByMsg(Long.valueOf(chatId), 2);
		Intent update_top = new Intent(BroadcastAction.CLEAR_TALK_MSG_ACTION);
		QYXApplication.getAppContext().sendBroadcast(update_top);
		Intent intent = new Intent();
		intent.setAction(BroadcastAction.CLEAR_MSG_ACTION);
		QYXApplication.getAppContext().sendBroadcast(intent);
	}

	/**
	 * Request type 4. Only status 0 stores the members and calls the listener. A null output or
	 * nonzero status calls nothing, and OnFail only shows a toast, so callers cannot rely on a
	 * callback arriving.
	 */
	public void getGroupMembers(final String group_id, final String creator_cust_id,
			final IGetGroupMembersListener getGroupMembersListener) {
		GetGroupMembersListInvokeItem item = new GetGroupMembersListInvokeItem(
				group_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(4),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean isCache, String cacheFilePath) {
						GetGroupMembersListInvokeItem.GetGroupMembersListInvokeItemResult result = ((GetGroupMembersListInvokeItem) item)
								.getOutput();

						if (result != null && result.status == 0) {
							// updateGroupMembers starts its own thread and returns at once. The
							// listener therefore receives the same entity objects that thread is
							// still modifying (group_id, role) and inserting.
							updateGroupMembers(group_id, creator_cust_id, result.participants);
							getGroupMembersListener.getGroupMembers(result.participants);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						QYXApplication.showToast(reason);
					}
				});
	}


	/**
	 * Reuses IGetMyGroupsListener for search results, which are not stored locally. A null output
	 * gives no callback; failure shows a toast and reports -1, the reason and a null list.
	 */
	public void searchGroupsByKeyWord(
			final String keyWord,final int page,
			final IGetMyGroupsListener mSearchGroupsListener) {
		SearchGroupsInvokeItem item = new SearchGroupsInvokeItem(keyWord,page);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(4),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean isCache, final String cacheFilePath) {
						SearchGroupsInvokeItem.SearchGroupsInvokeItemResult result = ((SearchGroupsInvokeItem) item)
								.getOutput(); 
						if(result != null && mSearchGroupsListener != null){
							mSearchGroupsListener.onGetMyGroupsResult(result.status, result.msg, result.groups);
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						QYXApplication.showToast(reason);
						if(mSearchGroupsListener != null){
							mSearchGroupsListener.onGetMyGroupsResult(-1, reason, null);
						}
					}
				});
	}

	/**
	 * A non-empty group list is written to the local table by UpdateGroupInfoTask in the
	 * background while the listener receives the same list. A null output reports -1, an empty msg
	 * and null.
	 */
	public void getMyGroups(final IGetMyGroupsListener mGroupsListener) {
		MyGroupsInvokItem item = new MyGroupsInvokItem();
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(4),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean isCache, final String cacheFilePath) {
						MyGroupsInvokItem.MyGroupsInvokItemResult result = ((MyGroupsInvokItem) item)
								.getOutput();

						if (result != null) {
							if (result.groups != null && result.groups.size() > 0) {
								new UpdateGroupInfoTask(result.groups).execute();
							}
							if (mGroupsListener != null) {
								mGroupsListener.onGetMyGroupsResult(
										result.status, result.msg, result.groups);
							}
						} else {
							if (mGroupsListener != null) {
								mGroupsListener.onGetMyGroupsResult(-1, "", null);
							}
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						if (mGroupsListener != null) {
							mGroupsListener.onGetMyGroupsResult(-1, reason,
									null);
						}
					}
				});
	}
	/**
	 * Builds a fresh row from the create response: the creator is marked admin with is_admin 1,
	 * join_status 1, is_top 0, and created_date set to the current time. A non-numeric chatId
	 * makes Long.valueOf throw inside OnSuccess before the listener is called.
	 */
	private void insertDB(CreateGroupInvokeItem.CreateGroupResult result) {
		GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager(); 
		GroupTalkEntity groupTalk = new GroupTalkEntity();
		groupTalk.group_id = Long.valueOf(result.chatId);
		groupTalk.group_name = result.name;
		groupTalk.created_date = Utils.getCurrentTimeMills(); 
		groupTalk.is_top = 0; 
		groupTalk.is_admin = 1; 
		groupTalk.max_count = result.cust_max_count; 
		groupTalk.join_status = 1; 
		groupTalk.has_count = result.cust_count; 
		groupTalkDbManager.insertFor(groupTalk);
	}
	/**
	 * When status is -1 from a null output or a failure, chatId is the empty string.
	 */
	public interface IGroupManagerResultListener {
		void onGroupManagerResult(int status, String msg, String chatId);
	}

	public interface IGroupResultListener {
		void onGroupResult(int status, String msg);
	}

	public interface IGetMyGroupsListener {
		void onGetMyGroupsResult(int status, String msg,
				ArrayList<GroupTalkEntity> groups);
	}
	public interface IAutoJoinListener {
		void onAutoJoinResult(int status,String msg); 
	}
	/**
	 * Inserts each group through the handler's groupTalkDbManager field on the AsyncTask
	 * background thread; nothing runs afterwards. getMyGroups starts it only with a non-null,
	 * non-empty list.
	 */
	private class UpdateGroupInfoTask extends
	AsyncTask<Void, Void, Void> {
		private ArrayList<GroupTalkEntity> arrayList = null;
		public UpdateGroupInfoTask(ArrayList<GroupTalkEntity> groups) {
			arrayList = groups;
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0, size = arrayList.size(); i < size; i++) {
				groupTalkDbManager.insertFor(arrayList.get(i));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}
	/**
	 * Does nothing when the creator id is empty or there are no members. Otherwise a new thread
	 * stamps each member with group_id and a role ("1" for the creator, "0" otherwise) and inserts
	 * it through the groupMemberManager field. Non-numeric ids make Long.valueOf throw inside that
	 * thread.
	 */
	private void updateGroupMembers(final String group_id, final String creator_cust_id,
			final ArrayList<GroupMemberEntity> members) {

		if (!TextUtils.isEmpty(creator_cust_id) && members != null && members.size() > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (GroupMemberEntity p : members) {
						p.group_id = Long.valueOf(group_id);
						if (p.cust_id == Long.valueOf(creator_cust_id)) {
							p.role = "1";
						} else {
							p.role = "0";
						}
						groupMemberManager.insertFor(p);
					}
				}
			}).start();
		}

	}
	/**
	 * For each participant, sets the stored sender name of that cust_id's messages in chat_id to
	 * the participant's nick_name, one update per member, on the AsyncTask background thread.
	 */
	private class UpdateNameInTalkMsgTask extends
	AsyncTask<Void, Void, Void> {
		private String chat_id;
		private ArrayList<GroupMemberEntity> arrayList;
		public UpdateNameInTalkMsgTask(String chatId,ArrayList<GroupMemberEntity> lists) {
			chat_id = chatId;
			this.arrayList = lists;
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0, size = arrayList.size(); i < size; i++) {
				talkMsgManager.updateMsgFromCustNameByCustId(arrayList.get(i).nick_name, arrayList.get(i).cust_id+"", chat_id);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

}
