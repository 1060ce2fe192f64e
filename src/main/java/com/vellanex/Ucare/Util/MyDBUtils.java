/*
 * Keeps one process-wide xUtils DbUtils handle on a database named "mysql" and offers save and
 * lookup by id, catching and printing any DbException instead of throwing it.
 */
package com.vellanex.Ucare.Util;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.vellanex.Ucare.TokenMaintainer;

public class MyDBUtils {

	private DbUtils db;
	private Context context;
	private static MyDBUtils dbutils;

	/**
	 * Double-checked lazy creation: only the first caller's Context is kept, and later arguments
	 * are ignored.
	 */
	public static MyDBUtils getInstance(Context context) {
		if (dbutils == null) {
			synchronized (TokenMaintainer.class) {
				if (dbutils == null) {
					dbutils = new MyDBUtils(context);
				}
			}
		}
		return dbutils;
	}

	private MyDBUtils(Context context) {
		this.context = context;
		if (db == null) {
			db = DbUtils.create(context, "mysql");
		}
	}

	/**
	 * 保存数据
	 */
	public <T> void saveData(Object object) {
		try {
			// replace inserts the object as a row, or overwrites the row that has the same id.
			db.replace(object);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按Id拿数据
	 */
	public <T> T getData(Class<T> cls, String pid) {
		T findById = null;
		try {
			db.findAll(cls);
			// findById stays null when no row matches or when either query throws.
			findById = db.findById(cls, pid);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return findById;
	}
}
