/*
 * Shows an entry's name/value pairs as an expandable list. Each pair is a group headed by its
 * name, and that same pair is its only child, whose value is rendered as HTML in the chosen font
 * size.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.model.MedicalDetail;

import java.util.Collections;
import java.util.List;

/**
 * 检验项目/疾病详情适配器: 每个属性名为一组, 其下一个子项显示属性内容(HTML), 字号取设置中的字体大小.
 */
public class PathInfoAdapter extends GroupListAdapter<MedicalDetail.NameValue, MedicalDetail.NameValue> {

	private static final int DEFAULT_FONT_SIZE = 17;

	public PathInfoAdapter(Context context, List<MedicalDetail.NameValue> list) {
		super(context, list);
	}

	@Override
	protected List<MedicalDetail.NameValue> children(MedicalDetail.NameValue group) {
		// Returns a one-element list holding the group itself, so every group has exactly one
		// child and getChildView can read the value from the group position.
		return Collections.singletonList(group);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return textRow(convertView, R.layout.path_info_parent, R.id.path_info_parent_title,
				mList.get(groupPosition).name);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// The value is parsed as HTML. The size is then set on every bind so that recycled rows
		// follow the current font setting, and the cast relies on textRow's row keeping its
		// TextView as the tag.
		convertView = textRow(convertView, R.layout.path_info_child, R.id.path_info_child_text,
				Html.fromHtml(mList.get(groupPosition).value));
		((TextView) convertView.getTag()).setTextSize(TypedValue.COMPLEX_UNIT_SP,
				MyApplication.appConfig.getFontSize(DEFAULT_FONT_SIZE));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children cannot be selected, so tapping the text does nothing.
		return false;
	}
}
