/*
 * One phone contact; GetContact fills the name and the first phone number found.
 */
package com.pelvalor.android.weight.contacts;

/**
 * @说明：联系人实体类
 */
 
public class ContactEntity {

    public String name;
    
    /**手机号码*/
    public String mobilePhone;
    
    public int auth_type_id = 1;
    
    public String id;

    public int typeId;

    public int tag = 0;
    
}
