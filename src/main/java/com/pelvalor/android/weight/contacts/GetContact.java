/*
 * Reads the device address book through the contacts provider and reports SIM state. Getcontacts
 * walks every contact, sorted by localized display name, and queries the phone table for contacts
 * that have a number. It builds one ContactEntity per contact. readSIMCard maps the telephony SIM
 * state to a SIMStatus code.
 */
package com.pelvalor.android.weight.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

/**
 * @说明：获取通讯录联系人信息工具类
 */

 
public class GetContact {
	
	public  ArrayList<ContactEntity> Getcontacts(Context mContext) {
		try{
			Cursor cur = mContext.getContentResolver().query(Contacts.CONTENT_URI, null, null, null,
					Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			//cur为空时返回null
			 if(cur == null)
		            return null;
		        // An empty address book also gives null rather than an empty list.
		        if(!cur.moveToFirst()) {  //游标移到开头
		            cur.close();
		            return null;
		        }
			 ArrayList<ContactEntity> tmpList = new ArrayList<ContactEntity>();
			 ContactEntity info = null;
			 Cursor phoneCursor = null;
			 try{
			 	int idIndex = cur.getColumnIndex(Contacts._ID);
			 	int nameIndex = cur.getColumnIndex(Contacts.DISPLAY_NAME);
			 	do {

			 		info = new ContactEntity();

			 		String contactId = cur.getString(idIndex);

			 		String disPlayName = cur.getString(nameIndex);
			 		
			 		// HAS_PHONE_NUMBER is above zero only for contacts with at least one number.
			 		// Contacts without one are still added, with mobilePhone left null.
			 		int numberIndex = cur.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
			 		int isHasPhone = cur.getInt(numberIndex);
			 		 
			 		info.name = disPlayName;
			 		if (isHasPhone > 0) {
			 			// Runs one extra query per contact with a number, filtered by its id, so
			 			// the cost grows with the number of such contacts.
			 			phoneCursor = mContext
			 					.getContentResolver()
			 					.query(Phone.CONTENT_URI,
			 							null,
			 							Phone.CONTACT_ID + " = " + contactId,
			 							null,
			 							null);
			 			
			 			// Only the first phone row is read, so a contact with several numbers
			 			// keeps just one.
			 			if(phoneCursor.moveToNext()){
			 			String phoneNumber = phoneCursor.getString(phoneCursor
			 							.getColumnIndex(Phone.NUMBER));
				
			 			info.mobilePhone = phoneNumber;
			 			
			
			 			}
			 		
			 			if (phoneCursor != null)
							phoneCursor.close();
			
			 		}
			 		tmpList.add(info);

			 	} while (cur.moveToNext());
			 	if (cur != null) 
			 		cur.close();
			 	info = null;
			 		
					return tmpList;
				
			 }catch(Exception e){
			 	cur.close();
			 	if (phoneCursor != null)
			 		phoneCursor.close();
			 }
			 // on a failure while reading, return the contacts read so far
			 return tmpList;
		}catch(Exception e){
			
		}
		
		// Reached only when an exception escapes the inner handler, for example from the first
		// query or moveToFirst.
		return null;
				
	 
		
	}
	
	public int readSIMCard(Context mContext) {   
		    
            int simState = SIMStatus.UNKNOWN_STATUS;
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(mContext.TELEPHONY_SERVICE);   
            StringBuffer sb = new StringBuffer();   
            // States not listed below return UNKNOWN_STATUS, as SIM_STATE_UNKNOWN does.
            switch (tm.getSimState()) {                     //getSimState()取得sim的状态 有下面6中状态  
            case TelephonyManager.SIM_STATE_ABSENT:  
                sb.append("\u65e0\u5361");
                simState = SIMStatus.NO_SIM;
            break;    
            case TelephonyManager.SIM_STATE_UNKNOWN:
            	simState = SIMStatus.UNKNOWN_STATUS;
            break;    
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:    
            	simState = SIMStatus.NEED_UNLOCK_NETWORK_PIN;
            break;     
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:    
            	simState = SIMStatus.NEED_UNLOCK_PIN;
            break;     
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:   
            	simState = SIMStatus.NEED_UNLOCK_PUK;
            break;     
            case TelephonyManager.SIM_STATE_READY:   
            	simState = SIMStatus.NORMAL;
            break;    
            }    
          return simState;   }   

}
