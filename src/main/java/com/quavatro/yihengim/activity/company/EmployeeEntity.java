/*
 * Employee record extending the base user entity with a position and the int selection flag
 * EmployeeAdapter reads.
 */
package com.quavatro.yihengim.activity.company;

import com.quavatro.yihengim.entities.QYXUserEntity;

import java.io.Serializable;

/**
 * 公司员工实体类
 * 	职务字段扩展
 */
public class EmployeeEntity extends QYXUserEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String position;//职务
	public int is_selected = -1;// 1-选中，其他-未选中
}
