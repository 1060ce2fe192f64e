// Stand-in for xUtils' DbUtils: a small object store over SQLite. One table per bean class,
// named after the class, a TEXT column per String field, the field "id" the primary key.
// (The app's beans, Jsoncache, hold only String fields.)
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context, String dbName) {
		return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	/** Writes the bean, replacing the row with the same id. */
	public void replace(Object entity) throws DbException {
		try {
			ContentValues values = new ContentValues();
			for (Field f : fields(entity.getClass())) {
				values.put(f.getName(), (String) f.get(entity));
			}
			db.replaceOrThrow(table(entity.getClass()), null, values);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/**
	 * A missing table is created here and gives an empty list, while xUtils' findAll gives null
	 * when the bean's table does not exist yet.
	 */
	public <T> List<T> findAll(Class<T> cls) throws DbException {
		return find(cls, null, null);
	}

	/** The bean with this id, or null. */
	public <T> T findById(Class<T> cls, Object id) throws DbException {
		List<T> found = find(cls, "\"id\" = ?", new String[] { String.valueOf(id) });
		return found.isEmpty() ? null : found.get(0);
	}

	private <T> List<T> find(Class<T> cls, String where, String[] args) throws DbException {
		List<T> result = new ArrayList<T>();
		try {
			List<Field> fields = fields(cls);
			Cursor c = db.query(table(cls), null, where, args, null, null, null);
			try {
				while (c.moveToNext()) {
					T bean = cls.getDeclaredConstructor().newInstance();
					for (Field f : fields) {
						f.set(bean, c.getString(c.getColumnIndexOrThrow(f.getName())));
					}
					result.add(bean);
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return result;
	}

	/** The table's name, made first if it is not there. */
	private String table(Class<?> cls) {
		String name = "\"" + cls.getSimpleName() + "\"";
		StringBuilder columns = new StringBuilder();
		for (Field f : fields(cls)) {
			columns.append(columns.length() == 0 ? "" : ", ").append('"').append(f.getName())
					.append("\" TEXT").append("id".equals(f.getName()) ? " PRIMARY KEY" : "");
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (" + columns + ")");
		return name;
	}

	private static List<Field> fields(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : cls.getDeclaredFields()) {
			// Only String fields become columns here, unlike xUtils' DbUtils, which also stores
			// numeric, boolean and date fields; other fields are never written or read.
			if (!Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}
}
