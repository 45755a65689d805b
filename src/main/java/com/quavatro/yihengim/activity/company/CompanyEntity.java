/*
 * Serializable record of one company as the lists use it; an _iscreator of 1 marks rows that get
 * the manage button.
 */
package com.quavatro.yihengim.activity.company;

import java.io.Serializable;

public class CompanyEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public int entid;
	public String entname;
	public String logo;
	public String custid;
	public int status;
	public String createtime;
	public String updatetime;
	public String owner;
	public int _iscreator;

}
