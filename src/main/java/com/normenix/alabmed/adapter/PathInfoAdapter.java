package com.normenix.alabmed.adapter;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.model.MedicalDetail;

import java.util.List;

/**
 * 检验项目/疾病详情适配器: 每个属性名为一组, 其下一个子项显示属性内容(HTML), 字号取设置中的字体大小.
 */
public class PathInfoAdapter extends BaseExpandableListAdapter {

	private static final int DEFAULT_FONT_SIZE = 17;

	private LayoutInflater inflater;
	private List<MedicalDetail.NameValue> mList;

	public PathInfoAdapter(Context context, List<MedicalDetail.NameValue> list) {
		inflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView titleView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.path_info_parent, null);
			titleView = (TextView) convertView.findViewById(R.id.path_info_parent_title);
			convertView.setTag(titleView);
		} else {
			titleView = (TextView) convertView.getTag();
		}
		titleView.setText(mList.get(groupPosition).name);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.path_info_child, null);
			textView = (TextView) convertView.findViewById(R.id.path_info_child_text);
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		textView.setText(Html.fromHtml(mList.get(groupPosition).value));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MyApplication.appConfig.getFontSize(DEFAULT_FONT_SIZE));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
