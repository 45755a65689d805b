/*
 * Serializable department record passed between screens as an intent extra; is_selected carries
 * the choice state kept by DepartmentsAdapter.
 */
package com.quavatro.yihengim.activity.company;

import java.io.Serializable;

/**
 * 部门实体类
 */
public class DepartmentEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int departid;

	public String departname;

	public int pid;

	public int custnum;

	public int entid;

	public int isleaf;// 0-非叶子，1-叶子

	public String pdepartname;

	public boolean is_selected = false;
}
