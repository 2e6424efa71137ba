/*
 * Reads and updates the local SQLite knowledge base through one shared instance. Every query goes
 * through db(), which opens the file at MyApplication.getDbSDPath() when needed, so the next call
 * after close() reopens it. Category reads filter medical_sort by type and by the parent id fid,
 * with 0 for the top level. Entry reads, counts and paged searches query medical_info with bound
 * arguments, and the save methods write rows one by one with replace.
 */
package com.normenix.alabmed.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.normenix.alabmed.Constant;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.model.Medical;
import com.normenix.alabmed.model.MedicalDetail;
import com.normenix.alabmed.model.PageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识库 (appdbV1.0.4.sqlite, unpacked by Startup from assets/alabmed.zip).
 * Tables: medical_sort (categories) and medical_info (entries); type is 1 检验产品, 2 科室,
 * 3 指南, 4 标本 in both, and only categories with state 1 are shown.
 * The file is opened on first use and again after close(), and never created here: Startup
 * unpacks the database only while the file is missing.
 */
public class MyDatabase {
	private static final int TYPE_GUIDE = 3;
	private static MyDatabase instance;
	private SQLiteDatabase db;

	private MyDatabase() {
	}

	public static synchronized MyDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new MyDatabase();
		}
		return instance;
	}

	/**
	 * Shares the instance lock with close() and the save methods, so opening and closing do not
	 * interleave; a closed or never-opened handle is replaced with a new one.
	 */
	private synchronized SQLiteDatabase db() {
		if (db == null || !db.isOpen()) {
			// OPEN_READWRITE serves the writes in the save methods and runSQL; without
			// CREATE_IF_NECESSARY, the open throws when the file is missing.
			db = SQLiteDatabase.openDatabase(MyApplication.getDbSDPath(), null,
					SQLiteDatabase.OPEN_READWRITE
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		return db;
	}

	public synchronized void close() {
		if (db != null) {
			db.close();
			// Clearing the field makes db() open a new handle on the next query.
			db = null;
		}
	}

	public void runSQL(String sql) {
		db().execSQL(sql);
	}

	/** 0 when the column is absent or NULL */
	public int getIntFromCursor(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? 0 : cursor.getInt(index);
	}

	/** null when the column is absent or NULL */
	public String getStringFromCursor(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	/** 检验产品: the top-level groups, each with its sub-categories in subList (maybe empty) */
	public List<Medical> getCheckProductCategory() {
		// Runs one query for the top level and then one per group, so 5 groups cost 6 queries;
		// sub-categories are those whose fid equals the group id.
		List<Medical> groups = getCategory(Constant.TYPE_CHECKPRODUCT, 0);
		for (Medical group : groups) {
			group.subList = getCategory(Constant.TYPE_CHECKPRODUCT, group.id);
		}
		return groups;
	}

	public List<Medical> getDepartmentCategory() {
		return getCategory(Constant.TYPE_DEPARTMENT, 0);
	}

	public List<Medical> getSampleCategory() {
		return getCategory(Constant.TYPE_SAMPLE, 0);
	}

	public List<Medical> getGuideCategory() {
		return getCategory(TYPE_GUIDE, 0);
	}

	/**
	 * fid selects the parent: 0 for top-level categories, or a category id for its children.
	 * Ordering by sort and then id fixes the order when sort values tie.
	 */
	private List<Medical> getCategory(int type, int fid) {
		Cursor cursor = db().rawQuery(
				"SELECT * FROM medical_sort WHERE type=? AND fid=? AND state=1 ORDER BY sort, id",
				new String[] { String.valueOf(type), String.valueOf(fid) });
		// The try/finally closes the cursor even when parsing throws; the later queries follow the
		// same pattern.
		try {
			return Medical.parseCategory(cursor);
		} finally {
			cursor.close();
		}
	}

	public List<MedicalDetail> getMedicalListByCateId(int categoryId) {
		Cursor cursor = db().rawQuery(
				"SELECT * FROM medical_info WHERE category_id=? ORDER BY sort, id",
				new String[] { String.valueOf(categoryId) });
		try {
			return MedicalDetail.parseList(cursor);
		} finally {
			cursor.close();
		}
	}

	/** The entry, or null when there is none; type 0 accepts any type. */
	public MedicalDetail getMedicalDetail(int categoryId, int id, int type) {
		String sql = "SELECT * FROM medical_info WHERE category_id=? AND id=?";
		String[] args;
		// The statement gains a placeholder only when type is non-zero, so the argument array must
		// grow with it.
		if (type == 0) {
			args = new String[] { String.valueOf(categoryId), String.valueOf(id) };
		} else {
			sql += " AND type=?";
			args = new String[] { String.valueOf(categoryId), String.valueOf(id),
					String.valueOf(type) };
		}
		Cursor cursor = db().rawQuery(sql, args);
		try {
			return cursor.getCount() > 0 ? MedicalDetail.parse(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/** Number of entries in the search scope whose title, keys or tags hold the keywords. */
	public int getSearchCount(String keywords, int scope) {
		// searchWhere holds exactly three placeholders, which match the three patterns from
		// likeArgs.
		Cursor cursor = db().rawQuery(
				"SELECT COUNT(*) FROM medical_info WHERE " + searchWhere(scope),
				likeArgs(keywords));
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Pages 1..pageIndex of the matches, 20 rows a page: "加载更多" asks for the next page and
	 * shows the list it gets in place of the one it had.
	 */
	public List<MedicalDetail> search(String keywords, int pageIndex, int scope) {
		String[] like = likeArgs(keywords);
		// Ordering from type down to id makes each larger LIMIT return the earlier pages unchanged
		// at its head. The arguments follow the placeholders: three LIKE patterns, then the limit.
		// For example, pageIndex 3 gives LIMIT 60, and pageIndex 0 gives LIMIT 0 and an empty
		// list.
		Cursor cursor = db().rawQuery(
				"SELECT * FROM medical_info WHERE " + searchWhere(scope)
						+ " ORDER BY type, category_id, sort, id LIMIT ?",
				new String[] { like[0], like[1], like[2],
						String.valueOf(pageIndex * PageBean.PAGE_COUNT) });
		try {
			return MedicalDetail.parseList(cursor);
		} finally {
			cursor.close();
		}
	}

	/** 更新数据: stores the categories the server sent, replacing rows with the same id */
	public synchronized void saveCategories(List<Medical> list) {
		// Each row is written by its own replace() with no enclosing transaction, so rows already
		// written stay if a later one fails. replace() reports a failed row by returning -1
		// instead of throwing, and the loop goes on.
		for (Medical m : list) {
			ContentValues values = new ContentValues();
			values.put("id", m.id);
			values.put("title", m.title);
			values.put("level", m.level);
			values.put("type", m.type);
			values.put("fid", m.fid);
			values.put("state", m.state);
			values.put("sort", m.sort);
			values.put("instime", m.instime);
			values.put("image", m.image);
			values.put("info", m.info);
			db().replace("medical_sort", null, values);
		}
	}

	/** 更新数据: stores the entries the server sent, replacing rows with the same category and id */
	public synchronized void saveDetails(List<MedicalDetail> list) {
		for (MedicalDetail m : list) {
			ContentValues values = new ContentValues();
			values.put("id", m.id);
			values.put("category_id", m.category_id);
			values.put("title", m.title);
			values.put("introduce", m.introduce);
			values.put("require", m.require);
			values.put("rvalue", m.rvalue);
			values.put("keys", m.keys);
			values.put("tags", m.tags);
			values.put("pathogenesis", m.pathogenesis);
			values.put("diagnosis", m.diagnosis);
			values.put("therapy", m.therapy);
			values.put("content", m.content);
			values.put("note", m.note);
			values.put("chemical", m.chemical);
			values.put("source", m.source);
			values.put("version", m.version);
			values.put("url", m.url);
			values.put("admin_id", m.admin_id);
			values.put("sort", m.sort);
			values.put("instime", m.instime);
			values.put("uptime", m.uptime);
			values.put("type", m.type);
			db().replace("medical_info", null, values);
		}
	}

	/** Scopes are SearchActivity's modes: 2 guides only, 4 check products/departments/samples, others all. */
	private static String searchWhere(int scope) {
		String where = "(title LIKE ? OR keys LIKE ? OR tags LIKE ?)";
		if (scope == Constant.TYPE_SEARCH_GUIDE) {
			// The type filters are numbers joined into the SQL text rather than bound, so only the
			// LIKE placeholders need values; for example, the guide scope adds AND type=3.
			return where + " AND type=" + TYPE_GUIDE;
		} else if (scope == Constant.TYPE_SEARCH_PATH) {
			return where + " AND type IN (" + Constant.TYPE_CHECKPRODUCT + ","
					+ Constant.TYPE_DEPARTMENT + "," + Constant.TYPE_SAMPLE + ")";
		}
		return where;
	}

	private static String[] likeArgs(String keywords) {
		// Wraps the keywords for a substring match: abc becomes %abc%. Empty keywords give %%,
		// which matches every non-NULL value, and null becomes %null% through string
		// concatenation.
		String like = "%" + keywords + "%";
		return new String[] { like, like, like };
	}
}
