package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.NewsMessageEntity;

import java.util.ArrayList;

public class NewsMsgManager {
	
	private final String tableName = "NEWS";
	
	/**
	 * 获取所有系统消息数据
	 * @return
	 */
	public ArrayList<NewsMessageEntity> queryAll(){
		ArrayList<NewsMessageEntity> list = new ArrayList<NewsMessageEntity>();
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper()
				.select(tableName);
		if(cursor != null){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(serNewsMessageEntity(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
	public ArrayList<NewsMessageEntity> queryNews(String msg_type,int page,int offset){
		String whereStr = " msg_type = "+msg_type;
		Cursor cursor = 
				QuaviViaApplication.getInstance().getDbHelper()
				.queryLimit(page, offset, tableName, "_id",whereStr);
		ArrayList<NewsMessageEntity> list = new ArrayList<NewsMessageEntity>();
		if(cursor!=null){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(0,serNewsMessageEntity(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * 插入数据库
	 * @return 
	 */
	public boolean insertNews(NewsMessageEntity news){
		boolean isInsert = false;
		boolean result = queryExists(news.msg_no);
		ContentValues cv = new ContentValues();
		if(!result){
			cv.put("from_cust_id", news.from_cust_id);
			cv.put("from_cust_name", news.from_cust_name);
			cv.put("time", news.time);
			cv.put("news_json",news.newsJson);
			cv.put("msg_type", news.msg_type);
			cv.put("msg_no", news.msg_no);
			QuaviViaApplication.getInstance().getDbHelper()
					.insert(tableName, cv);
			isInsert = true;
		}
		return isInsert;
		
	}
	
	/**
	 * 根据消息编码判断消息是否存在
	 * @param msg_no
	 * @return
	 */
	public boolean queryExists(String msg_no){
		String selection = "msg_no = ?";
		String[] selectionArgs = new String[]{msg_no};
		boolean result = false;
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper()
				.select(tableName, null, selection, selectionArgs, null,
						null, null);
		if(cursor != null){
			if(cursor.getCount()>0){
				result = true;
			}
			cursor.close();
		}
		return result;
	}
	
	/**
	 * 根据编号删除所有该编号对应的消息
	 * @param from_cust_id
	 */
	public void deleteAllByCustId(long from_cust_id){

		String where = "from_cust_id=?";
		String[] whereValue = {from_cust_id+""};
		QuaviViaApplication
				.getInstance()
				.getDbHelper()
				.delete(tableName, where, whereValue);
	}
	
	
	/**
	 * 根据id删除一条新闻
	 */
	public void deleteNewsById(int _id){
		String where = "_id=?";
		String[] whereValue = {_id+""};
		QuaviViaApplication
				.getInstance()
				.getDbHelper()
				.delete(tableName, where, whereValue);
	}
	
	/**
	 * 创建系统消息对象
	 * @param cursor
	 * @return
	 */
	private NewsMessageEntity serNewsMessageEntity(Cursor cursor){
		NewsMessageEntity newsItem = new NewsMessageEntity();
		newsItem.from_cust_id = cursor.getLong(cursor.getColumnIndex("from_cust_id"));
		newsItem.id = cursor.getInt(cursor.getColumnIndex("id"));
		newsItem.from_cust_name = cursor.getString(cursor.getColumnIndex("from_cust_name"));
		newsItem.newsJson = cursor.getString(cursor.getColumnIndex("news_json"));
		newsItem.time = cursor.getString(cursor.getColumnIndex("time"));
		newsItem.msg_type = cursor.getInt(cursor.getColumnIndex("msg_type"));
		newsItem.msg_no = cursor.getString(cursor.getColumnIndex("msg_no"));
		return newsItem;
	}
}
