/*
 * Maps medical detail records from either a local database cursor or a JSON response into one flat
 * Serializable object, and turns a single object into ordered label/value rows for display. Cursor
 * parsing reads each column by name through the application's database helper. JSON parsing walks
 * the "root" array only when "success" equals 1; any other value yields an empty list rather than
 * an exception. The two construct methods each pick six text fields in a fixed order, substitute
 * "无" for any field AppUtil.isNotEmpty rejects, and return the rows as NameValue pairs.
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

public class MedicalDetail implements Serializable{

		/**
		 * Changing this constant makes instances serialized under the current value fail to
		 * deserialize.
		 */
		private static final long serialVersionUID = 7277784720018881834L;
		public int id;
		public int category_id;
		public String title;
		public String introduce;
		public String require;
		public String rvalue;
		public String keys;
		public String pathogenesis;
		public String diagnosis;
		public String therapy;
		public String content;
		public String note;
		public String chemical;
		public String source;
		public String version;
		public String url;
		public int admin_id;
		public int sort;
		public String tags;
		/**
		 * Both cursor and JSON parsing fill instime and uptime through int getters, so their
		 * values never exceed the int range despite the long type.
		 */
		public long instime;
		public long uptime;
		public int type;
		
		
		/**
		 * Reads the row after the cursor's current position, so callers pass the cursor before the
		 * row they want. A null cursor, or one with no row after its position, returns an item with
		 * every int 0 and every string null.
		 */
		public static MedicalDetail parse(Cursor cursor){
			// The item is created before the cursor check, so callers get a non-null object even
			// when no row is read.
			MedicalDetail item = new MedicalDetail();
	

		// moveToNext moves onto the row read below; a cursor already placed on the wanted row would
		// have that row skipped.
		if (null != cursor && cursor.moveToNext()) {
			
				item.id = MyApplication.getDb().getIntFromCursor(cursor, "id");
				item.category_id = MyApplication.getDb().getIntFromCursor(cursor, "category_id");
				item.admin_id = MyApplication.getDb().getIntFromCursor(cursor, "admin_id");
				item.sort = MyApplication.getDb().getIntFromCursor(cursor, "sort");			
				// instime and uptime come through getIntFromCursor and are widened to long on
				// assignment.
				item.instime = MyApplication.getDb().getIntFromCursor(cursor, "instime");
				item.uptime = MyApplication.getDb().getIntFromCursor(cursor, "uptime");	
				item.title= MyApplication.getDb().getStringFromCursor(cursor,"title");
				item.introduce = MyApplication.getDb().getStringFromCursor(cursor,"introduce");
				item.require = MyApplication.getDb().getStringFromCursor(cursor,"require");
				item.rvalue= MyApplication.getDb().getStringFromCursor(cursor,"rvalue");
				item.keys = MyApplication.getDb().getStringFromCursor(cursor,"keys");	
				item.pathogenesis= MyApplication.getDb().getStringFromCursor(cursor,"pathogenesis");
				item.diagnosis = MyApplication.getDb().getStringFromCursor(cursor,"diagnosis");				
				item.therapy= MyApplication.getDb().getStringFromCursor(cursor,"therapy");
				item.content = MyApplication.getDb().getStringFromCursor(cursor,"content");
				item.note= MyApplication.getDb().getStringFromCursor(cursor,"note");
				item.chemical = MyApplication.getDb().getStringFromCursor(cursor,"chemical");				
				item.source= MyApplication.getDb().getStringFromCursor(cursor,"source");
				item.version = MyApplication.getDb().getStringFromCursor(cursor,"version");
				item.url = MyApplication.getDb().getStringFromCursor(cursor,"url");
				item.type = MyApplication.getDb().getIntFromCursor(cursor, "type");
				item.tags = MyApplication.getDb().getStringFromCursor(cursor,"tags");
			
		}
		
		return item;
			
		}

			/**
			 * 将一个Cursor解析转换成相应对象的列表
			 * @param cursor
			 * @return
			 */
			public static List<MedicalDetail> parseList(Cursor cursor){		
				// A null cursor gives an empty, non-null list, so callers can iterate the result
				// without a null check.
				List<MedicalDetail> list = new ArrayList<MedicalDetail>();
				if(cursor==null)
					return list;
				
		// Reading starts at the row after the cursor's current position and continues to the end,
		// leaving the cursor past its last row; nothing here closes it. The column mapping matches
		// parse(Cursor) and must be changed in both places together.
		while (cursor.moveToNext()) {
				MedicalDetail item = new MedicalDetail();
			item.id = MyApplication.getDb().getIntFromCursor(cursor, "id");
			item.category_id = MyApplication.getDb().getIntFromCursor(cursor, "category_id");
			item.admin_id = MyApplication.getDb().getIntFromCursor(cursor, "admin_id");
			item.sort = MyApplication.getDb().getIntFromCursor(cursor, "sort");			
			item.instime = MyApplication.getDb().getIntFromCursor(cursor, "instime");
			item.uptime = MyApplication.getDb().getIntFromCursor(cursor, "uptime");	
			item.title= MyApplication.getDb().getStringFromCursor(cursor,"title");
			item.introduce = MyApplication.getDb().getStringFromCursor(cursor,"introduce");
			item.require = MyApplication.getDb().getStringFromCursor(cursor,"require");
			item.rvalue= MyApplication.getDb().getStringFromCursor(cursor,"rvalue");
			item.keys = MyApplication.getDb().getStringFromCursor(cursor,"keys");	
			item.pathogenesis= MyApplication.getDb().getStringFromCursor(cursor,"pathogenesis");
			item.diagnosis = MyApplication.getDb().getStringFromCursor(cursor,"diagnosis");				
			item.therapy= MyApplication.getDb().getStringFromCursor(cursor,"therapy");
			item.content = MyApplication.getDb().getStringFromCursor(cursor,"content");
			item.note= MyApplication.getDb().getStringFromCursor(cursor,"note");
			item.chemical = MyApplication.getDb().getStringFromCursor(cursor,"chemical");				
			item.source= MyApplication.getDb().getStringFromCursor(cursor,"source");
			item.version = MyApplication.getDb().getStringFromCursor(cursor,"version");
			item.url = MyApplication.getDb().getStringFromCursor(cursor,"url");
			item.type = MyApplication.getDb().getIntFromCursor(cursor, "type");
			item.tags = MyApplication.getDb().getStringFromCursor(cursor,"tags");
				list.add(item);
		      }

				return list;
			}

		/**
		 * Unlike the other list parsers in this package, a "success" value other than 1 returns an
		 * empty list instead of building an ErrorType and throwing. A response with three elements
		 * in "root" yields three items in array order.
		 */
		public static List<MedicalDetail> parseList(JSONObject json) throws DxyException {
			int success = AppUtil.getJsonIntegerValue(json, "success", 0);
			List<MedicalDetail> list = new ArrayList<>();
			if (success == 1) {
				JSONArray array = AppUtil.getJsonArray(json, "root");

				for (int i = 0; i < array.length(); i++) {

					// Each array element fills a new item, so no state carries over from one
					// element to the next.
					JSONObject jsonValue = AppUtil.getJsonObject(array, i);
					MedicalDetail item = new MedicalDetail();
					item.id = AppUtil.getJsonIntegerValue(jsonValue, "id");
					item.category_id = AppUtil
							.getJsonIntegerValue(jsonValue, "category_id");
					item.admin_id = AppUtil.getJsonIntegerValue(jsonValue,
							"admin_id");
					item.sort = AppUtil.getJsonIntegerValue(jsonValue, "sort");
					item.instime = AppUtil.getJsonIntegerValue(jsonValue,
							"instime");
					item.uptime = AppUtil.getJsonIntegerValue(jsonValue,
							"uptime");
					item.title = AppUtil.getJsonStringValue(jsonValue, "title");
					item.introduce = AppUtil.getJsonStringValue(jsonValue,
							"introduce");
					item.require = AppUtil.getJsonStringValue(jsonValue,
							"require");
					item.rvalue = AppUtil
							.getJsonStringValue(jsonValue, "rvalue");
					item.keys = AppUtil.getJsonStringValue(jsonValue, "keys");
					item.tags = AppUtil.getJsonStringValue(jsonValue, "tags");
					item.pathogenesis = AppUtil.getJsonStringValue(jsonValue,
							"pathogenesis");
					item.diagnosis = AppUtil.getJsonStringValue(jsonValue,
							"diagnosis");
					item.therapy = AppUtil.getJsonStringValue(jsonValue,
							"therapy");
					item.content = AppUtil.getJsonStringValue(jsonValue,
							"content");
					item.note = AppUtil.getJsonStringValue(jsonValue, "note");
					item.chemical = AppUtil.getJsonStringValue(jsonValue,
							"chemical");
					item.source = AppUtil.getJsonStringValue(jsonValue,
							"source");
					item.version = AppUtil.getJsonStringValue(jsonValue,
							"version");
					item.url = AppUtil.getJsonStringValue(jsonValue, "url");
					item.type = AppUtil.getJsonIntegerValue(jsonValue, "type");

					list.add(item);
				}
			}

			return list;
		}

		@Override
		public String toString() {
			// Lists all 22 instance fields, including the long text fields, so the output can be
			// very large for full records.
			return "MedicalDetail [id=" + id + ", category_id=" + category_id
					+ ", title=" + title + ", introduce=" + introduce
					+ ", require=" + require + ", rvalue=" + rvalue + ", keys="
					+ keys + ", pathogenesis=" + pathogenesis + ", diagnosis="
					+ diagnosis + ", therapy=" + therapy + ", content="
					+ content + ", note=" + note + ", chemical=" + chemical
					+ ", source=" + source + ", version=" + version + ", url="
					+ url + ", admin_id=" + admin_id + ", sort=" + sort
					+ ", tags=" + tags + ", instime=" + instime + ", uptime="
					+ uptime + ", type=" + type + "]";
		}

		/**
		 * The rows come in a fixed order: introduce, pathogenesis, diagnosis, content, note,
		 * therapy. m must be non-null because its fields are read directly. For example, if
		 * m.therapy is null and isNotEmpty rejects it, the sixth row holds "无".
		 */
		public static List<NameValue> constructDepartment(MedicalDetail m) {
			List<NameValue> list = new ArrayList<MedicalDetail.NameValue>();
			
			NameValue o1 = new NameValue();
			o1.name = "疾病介绍";
			o1.value = AppUtil.isNotEmpty(m.introduce) ? m.introduce : "无";
			list.add(o1);
			
			NameValue o2 = new NameValue();
			o2.name = "发病机制";
			o2.value = AppUtil.isNotEmpty(m.pathogenesis) ? m.pathogenesis : "无";
			list.add(o2);

			NameValue o3 = new NameValue();
			o3.name = "疾病诊断";
			o3.value = AppUtil.isNotEmpty(m.diagnosis) ? m.diagnosis : "无";
			list.add(o3);

			NameValue o4 = new NameValue();
			o4.name = "临床症状";
			o4.value = AppUtil.isNotEmpty(m.content) ? m.content: "无";
			list.add(o4);
			
			NameValue o5 = new NameValue();
			o5.name = "病理改变及并发症";
			o5.value = AppUtil.isNotEmpty(m.note) ? m.note : "无";
			list.add(o5);
			
			NameValue o6 = new NameValue();
			o6.name = "疾病治疗";
			o6.value = AppUtil.isNotEmpty(m.therapy) ? m.therapy : "无";
			list.add(o6);
			
			return list;
		}

		/**
		 * 构造检验项目的属性名称列表
		 * @param m
		 * @return
		 */
		public static List<NameValue> constructCheckProduct(MedicalDetail m) {
			
			// Same row shape as constructDepartment, but the order is introduce, require, rvalue,
			// content, diagnosis, note. content and diagnosis appear here under different labels
			// than in the department rows.
			List<NameValue> list = new ArrayList<MedicalDetail.NameValue>();
			
			NameValue o1 = new NameValue();
			o1.name = "项目介绍";
			o1.value = AppUtil.isNotEmpty(m.introduce) ? m.introduce : "无";
			list.add(o1);
			
			NameValue o2 = new NameValue();
			o2.name = "标本要求";
			o2.value = AppUtil.isNotEmpty(m.require) ? m.require : "无";
			list.add(o2);

			NameValue o3 = new NameValue();
			o3.name = "参考值";
			o3.value = AppUtil.isNotEmpty(m.rvalue) ? m.rvalue : "无";
			list.add(o3);

			NameValue o4 = new NameValue();
			o4.name = "临床意义";
			o4.value = AppUtil.isNotEmpty(m.content) ? m.content: "无";
			list.add(o4);
			
			NameValue o5 = new NameValue();
			o5.name = "结果处理";
			o5.value = AppUtil.isNotEmpty(m.diagnosis) ? m.diagnosis : "无";
			list.add(o5);
			
			NameValue o6 = new NameValue();
			o6.name = "注意事项";
			o6.value = AppUtil.isNotEmpty(m.note) ? m.note : "无";
			list.add(o6);
			
			return list;
	}
		
		/**
		 * Static, so rows can be created without an enclosing MedicalDetail instance.
		 */
		public static class NameValue {
			public String name;
			public String value;
		}

}
