/*
 * Builds Medical category records from two sources: database cursors and a JSON response. The
 * cursor parsers read each row's columns through the helper returned by MyApplication.getDb().
 * parseCategory keeps every row, while parseSubCategory keeps only rows whose fid is 0. parseList
 * reads the same fields from the response's root array. Unlike the other models' parsers, it
 * answers a failed response with an empty list instead of an exception. Records come back flat,
 * and none of these methods fills subList.
 */
package com.normenix.alabmed.model;

import android.database.Cursor;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Medical implements Serializable{

	private static final long serialVersionUID = 2922336509259625226L;
	//id
	public int id;
	//名字
	public String title;
	//层级
	public int level;
	//类型：1科室,2体系,3疾病
	public int type;
	//父类id
	public int fid;
	//图片URL
	public String image;
	//说明信息
	public String info;
	//状态：0未启用,1启用
	public int state;
	//排序
	public int sort;
	//插入时间
	public int instime;
	//子类别列表
	public List<Medical> subList;

	public static List<Medical> parseCategory(Cursor cursor){
		// Stays null when the cursor is null, so callers must tell "no cursor" (null) apart from
		// "no rows" (empty list).
		List<Medical> val = null;
		if(cursor != null){
			val = new ArrayList<Medical>();
			// moveToNext starts from the cursor's current position, so a cursor that has already
			// moved forward yields only the rows after it. The cursor is not closed here.
			while(cursor.moveToNext()){
				Medical category = new Medical();
				category.id = MyApplication.getDb().getIntFromCursor(cursor, "id");
				category.title = MyApplication.getDb().getStringFromCursor(cursor, "title");
				category.level = MyApplication.getDb().getIntFromCursor(cursor, "level");
				category.type = MyApplication.getDb().getIntFromCursor(cursor, "type");
				category.fid = MyApplication.getDb().getIntFromCursor(cursor, "fid");
				category.state = MyApplication.getDb().getIntFromCursor(cursor, "state");
				category.sort = MyApplication.getDb().getIntFromCursor(cursor, "sort");
				category.instime = MyApplication.getDb().getIntFromCursor(cursor, "instime");
				category.image = MyApplication.getDb().getStringFromCursor(cursor, "image");
				category.info = MyApplication.getDb().getStringFromCursor(cursor, "info");
				val.add(category);
			}
		}
		return val;
	}
	
	/**
	 * @param cursor
	 * @return  所有类别 （只加载一级类别）
	 */
	public static List<Medical> parseSubCategory(Cursor cursor){
		List<Medical> val = null;
		if(cursor != null){
			val = new ArrayList<Medical>();
			while(cursor.moveToNext()){
				Medical medical = new Medical();
				medical.id = MyApplication.getDb().getIntFromCursor(cursor, "id");
				medical.title = MyApplication.getDb().getStringFromCursor(cursor, "title");
				medical.level = MyApplication.getDb().getIntFromCursor(cursor, "level");
				medical.type = MyApplication.getDb().getIntFromCursor(cursor, "type");
				medical.fid = MyApplication.getDb().getIntFromCursor(cursor, "fid");
				medical.state = MyApplication.getDb().getIntFromCursor(cursor, "state");
				medical.sort = MyApplication.getDb().getIntFromCursor(cursor, "sort");
				medical.instime = MyApplication.getDb().getIntFromCursor(cursor, "instime");
				medical.image = MyApplication.getDb().getStringFromCursor(cursor, "image");
				medical.info = MyApplication.getDb().getStringFromCursor(cursor, "info");
				// Keeps only rows with fid 0; for example, rows with fid 0, 3, 0 give a list of
				// two. Other rows are still fully read before being dropped.
				if(medical.fid == 0){
					val.add(medical);
				}
			}
		}
		return val;
	}
	
	
	/**
	 * @param json  获取完整的数据 不同层次要自己去拆分
	 * @return  所有的类别；请求失败时返回空列表
	 * @throws DxyException
	 */
	public static List<Medical> parseList(JSONObject json) throws DxyException{
		// Any success value other than 1 falls through to the empty list at the end.
		if(AppUtil.getJsonIntegerValue(json, "success", 0) == 1){
			List<Medical> val = new ArrayList<Medical>();
		    JSONArray jsonArray = AppUtil.getJsonArray(json, "root");
		    for(int i = 0; i < jsonArray.length(); i ++){
		    	JSONObject obj = AppUtil.getJsonObject(jsonArray, i);
		    	Medical category = new Medical();
		    	category.id = AppUtil.getJsonIntegerValue(obj, "id");
		    	category.title = AppUtil.getJsonStringValue(obj, "title");
		    	category.level = AppUtil.getJsonIntegerValue(obj, "level");
		    	category.type = AppUtil.getJsonIntegerValue(obj, "type");
		    	category.fid = AppUtil.getJsonIntegerValue(obj, "fid");
		    	category.image = AppUtil.getJsonStringValue(obj, "image");
		    	category.info = AppUtil.getJsonStringValue(obj, "info");
		    	category.state = AppUtil.getJsonIntegerValue(obj, "state");
		    	category.sort = AppUtil.getJsonIntegerValue(obj, "sort");
		    	category.instime = AppUtil.getJsonIntegerValue(obj, "instime");
		    	val.add(category);
		    }
			return val;
		}
		// A failed response returns an empty list, the same result as a successful response with
		// an empty root, so the caller cannot tell the two apart.
		return new ArrayList<Medical>();
	}

	@Override
	public String toString() {
		// subList is printed through the list's own toString, which prints each nested Medical in
		// turn when the list is set.
		return "Medical [id=" + id + ", title=" + title + ", level=" + level
				+ ", type=" + type + ", fid=" + fid + ", image=" + image
				+ ", info=" + info + ", state=" + state + ", sort=" + sort
				+ ", instime=" + instime + ", subList=" + subList + "]";
	}
	
	
	
}
