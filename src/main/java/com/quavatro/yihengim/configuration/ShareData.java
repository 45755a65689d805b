/*
 * Records which chat and which page are current for the whole process. The values are static
 * fields, so the singleton's accessors and direct static access see the same data. The instance is
 * created lazily with double-checked locking on a volatile field.
 */
package com.quavatro.yihengim.configuration;

import com.quavatro.yihengim.QYXApplication;

public class ShareData {
    /**
     * 是否主页面
     */
    public static boolean IS_TAB_PAGE = false;
    /**
     * 当前聊天ID
     */
    public static String CUR_CHAT_ID;
    /**
     * 当前页面
     */
    public static QYXApplication.PAGE CUR_PAGE;

    private volatile static ShareData instance;

    public static ShareData getInstance() {
        if (instance == null) {
            synchronized (ShareData.class) {
                // The second check stops two threads that both saw null from each creating an
                // instance.
                if (instance == null) {
                    instance = new ShareData();
                }
            }
        }
        return instance;
    }

    public void setChatId(String chat_id) {
        CUR_CHAT_ID = chat_id;
    }

    public String getChatId() {
        return CUR_CHAT_ID;
    }

    public void setCurPage(QYXApplication.PAGE page) {
        CUR_PAGE = page;
    }

    public QYXApplication.PAGE getCurPage() {
        return CUR_PAGE;
    }
}
