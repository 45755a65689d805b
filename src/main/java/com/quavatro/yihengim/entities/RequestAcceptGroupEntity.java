/*
 * Serializable notice record with id, message number, content, time, type and the sender's id and
 * name. No constructor sets them.
 */
package com.quavatro.yihengim.entities;

import java.io.Serializable;

public class RequestAcceptGroupEntity implements Serializable {
    /**
     * 入群请求通过相关details
     */
    private static final long serialVersionUID = 1L;
    public int notice_id;
    public String msg_no;
    public String content;
    public String msg_time;
    public int msg_type;
    public String from_cust_id;
    public String from_cust_name;
}
