package com.quavatro.yihengim.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.message.MessageUtils;
import com.pelvalor.android.message.type.MsgContentType;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.utilities.DateUtils;
import com.pelvalor.android.utilities.FileUtils;
import com.pelvalor.android.utilities.Utils;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.configuration.APIConfiguration;

import org.json.JSONObject;

public class QyxMessageUtils extends MessageUtils {
	private TalkMsgManager mTalkMsgManager;
	private FileUtils fileUtils;
	
	public QyxMessageUtils(){
		mTalkMsgManager = new TalkMsgManager();
		fileUtils = new FileUtils( QuaviViaApplication.getInstance().getAppName());
	}

	@Override
	protected JSONObject sendMsgContentJson(QyxMsg mQyxMsg) {
		return new JSONObject();
	}

	@Override
	protected QyxMsg receiveMsgContentJson(JSONObject json, QyxMsg mQyxMsg) {
		return  mQyxMsg;
	}
	
	@Override
	protected boolean isSaveToSystemInfo(int messageContentType) {
		return true;
	}
	
	@Override
	protected boolean isSaveToTalkMsgInfo(int messageContentType) {
		return true;
	}
	
	@Override
	protected String getTopMsgLastMsgContent(int messageContentType) {
		return QYXApplication.GetMsgContentTypeName(messageContentType);
	}
	
	private class DownloadEnlosureAsyncTask extends AsyncTask<Void,Void,Void>{
		private long id;
		private String url;
		private int category;
		private String path;
		
		public DownloadEnlosureAsyncTask(String _url,int _category,long _id){
			url = _url;
			category =_category;
			id=_id;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if (category == MsgContentType.AUDIO) {
				// 录音目录
				path = fileUtils.downloadFile(url, "amr",DateUtils.getCurrentMills() + ".amr",null);
			}else if (category == MsgContentType.PIC) {
				path = fileUtils.downloadFile(url, "jpg",DateUtils.getCurrentMills() + ".jpg",null);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (!TextUtils.isEmpty(path)) {
				mTalkMsgManager.updateMsgFilePath(id, path);
			}
		}
		
	}

	@Override
	protected void downloadMsgEnclosure(QyxMsg qyxMsg) {
		if (!TextUtils.isEmpty(qyxMsg.file_id) && !TextUtils.isEmpty(qyxMsg.file_hash)
				&& Utils.getNetworkType(QYXApplication.getAppContext()) != 0
				&& Utils.getNetworkType(QYXApplication.getAppContext()) != 2) {
			String url = APIConfiguration.getFileDownloadPath(qyxMsg.file_id, qyxMsg.file_hash);
			new DownloadEnlosureAsyncTask(url, qyxMsg.category, qyxMsg._id).execute();
		}
		
	}

}
