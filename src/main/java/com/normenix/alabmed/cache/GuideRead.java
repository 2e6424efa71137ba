/*
 * Marks every guide under the given categories as read by storing each guide id, as both key and
 * value, in the private "guideReadCache" file. All of the work happens in the constructor, which
 * looks up each category's guides through the application database.
 */
package com.normenix.alabmed.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.model.Medical;
import com.normenix.alabmed.model.MedicalDetail;

import java.util.List;

public class GuideRead {
	private SharedPreferences guideReadCache;
	private Context mContext;
	private List<MedicalDetail> medicalDetailList;
	private List<Medical> medicalList;

	public GuideRead(Context context,MedicalDetail medicalDetail) {
	}

	/**
	 * 将各分类下的全部指南标记为已读
	 */
	public GuideRead(Context context, List<Medical> medicalList) {
		mContext = context;
		guideReadCache = mContext.getSharedPreferences("guideReadCache",
				Context.MODE_PRIVATE);
		for (int i = 0; i < medicalList.size(); i++) {
			List<MedicalDetail> medicalDetail = MyApplication.getDb()
					.getMedicalListByCateId(medicalList.get(i).id);
			for (int j = 0; j < medicalDetail.size(); j++) {
				MedicalDetail md = medicalDetail.get(j);
				// Commits once per guide, so each id is saved as soon as it is reached.
				Editor edit = guideReadCache.edit();
				edit.putString(md.id + "", md.id + "");
				edit.commit();
			}
		}
	}

}
