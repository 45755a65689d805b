package com.pelvalor.android.database;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbConstantTest {

    @Test
    public void schemaCreatesAndKeepsGroupMembersUnique() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        for (boolean index : new boolean[] { false, true }) {
            for (Field f : DbConstant.class.getFields()) {
                if (f.getName().startsWith("CREATE_") && f.getName().contains("INDEX") == index) {
                    db.execSQL((String) f.get(null));
                }
            }
        }
        ContentValues member = new ContentValues();
        member.put("group_id", "7");
        member.put("cust_id", "42");
        assertTrue(db.insert("GROUP_TALK_CUST", null, member) > 0);
        assertEquals(-1, db.insert("GROUP_TALK_CUST", null, member));
        member.put("cust_id", "43");
        assertTrue(db.insert("GROUP_TALK_CUST", null, member) > 0);
        db.close();
    }
}
