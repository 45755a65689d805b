/*
 * Builds ContentValues by reflection. Public fields, inherited ones included, become columns of
 * the same name, and the boxed primitive types go to their own put overloads. Everything else is
 * stored through toString, so every mapped column needs a matching public field.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** ContentValues of an entity: one value per public non-static field, named like the field. */
public class ObjSqlReserver {
	public static ContentValues getContentValuesByObj(Object obj) throws IllegalAccessException {
		ContentValues cv = new ContentValues();
		// Private and protected fields are ignored by getFields, so they never reach the database.
		for (Field f : obj.getClass().getFields()) {
			// _id is the table's own row key
			if (Modifier.isStatic(f.getModifiers()) || f.getName().equals("_id")) {
				continue;
			}
			Object v = f.get(obj);
			// A null field writes SQL NULL, so on update an unset String clears the stored value.
			if (v == null) {
				cv.putNull(f.getName());
			} else if (v instanceof Long) {
				cv.put(f.getName(), (Long) v);
			} else if (v instanceof Integer) {
				cv.put(f.getName(), (Integer) v);
			} else if (v instanceof Short) {
				cv.put(f.getName(), (Short) v);
			} else if (v instanceof Byte) {
				cv.put(f.getName(), (Byte) v);
			} else if (v instanceof Boolean) {
				cv.put(f.getName(), (Boolean) v);
			} else if (v instanceof Double) {
				cv.put(f.getName(), (Double) v);
			} else if (v instanceof Float) {
				cv.put(f.getName(), (Float) v);
			} else {
				// Strings, Character values and any other objects are stored as their toString
				// text.
				cv.put(f.getName(), v.toString());
			}
		}
		return cv;
	}
}
