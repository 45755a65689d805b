/*
 * Serializable group of workbench applications: a numeric id, a name and its apps, in a list that
 * starts empty rather than null.
 */
package com.quavatro.yihengim.activity.oa;

import java.io.Serializable;
import java.util.ArrayList;

public class AppGroupEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/*
	 * 应用的分组ID
	 */
	public int groupid;
	
	/*
	 * 应用的分组名称
	 */
	public String groupname;
	
	/*
	 * 应用的链表
	 */
	public ArrayList<AppEntity> arrayList = new ArrayList<AppEntity>();
	
}
