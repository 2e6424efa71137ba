/*
 * Builds rows for a mixed search result list, picking a layout per item: type 3 gets a guide row
 * with title, source, version and a new-marker icon, and every other type gets a path row with
 * only the title. Rows are recycled through view holders kept as view tags. A recycled row whose
 * holder is of the other kind is replaced by a freshly inflated one. Whether a guide counts as
 * read comes from a SharedPreferences file opened in the constructor.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.model.MedicalDetail;
import com.normenix.alabmed.util.AppUtil;

import java.util.List;

/**
 * search all list adapter
 */
public class SearchListAdapter extends BaseSearchAdapter {
    
	/**
	 * Holds the read marks, looked up by item id as a string key; getView only reads it.
	 */
	private SharedPreferences guideReadCache;
	
	public SearchListAdapter(Context mContext, List<MedicalDetail> mList) {
        super(mContext, mList);
        // A private preferences file. Every adapter instance opens the same
        // "guideReadCache" file, so read marks are shared.
        guideReadCache = mContext.getSharedPreferences("guideReadCache", Context.MODE_PRIVATE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // mList and inflater come from BaseSearchAdapter; position must be within mList.
        MedicalDetail item = mList.get(position);
        Log.e("search list adapter item type", item.type + "");
        // type 3: guide item
        if (item.type == 3) {
            GuideViewHolder guideViewHolder = null;
            if (null == convertView) {
                // new view
                convertView = inflater.inflate(R.layout.guide_list_item, null);
                guideViewHolder = new GuideViewHolder();
                guideViewHolder.titleView = (TextView) convertView.findViewById(R.id.guide_list_item_title);
                guideViewHolder.magzineView = (TextView) convertView.findViewById(R.id.guide_list_item_magzine);
                guideViewHolder.dateView = (TextView) convertView.findViewById(R.id.guide_list_item_date);
                guideViewHolder.iconView = (ImageView) convertView.findViewById(R.id.guide_list_item_new_icon);
                convertView.setTag(guideViewHolder);
            } else {
                // use cache
                if (convertView.getTag() instanceof PathViewHolder) {
                	// A row last used for a non-guide item carries the path layout, which lacks
                	// the guide views, so it cannot be rebound and a guide layout is inflated
                	// instead.
                	convertView = inflater.inflate(R.layout.guide_list_item, null);
                	guideViewHolder = new GuideViewHolder();
                    guideViewHolder.titleView = (TextView) convertView.findViewById(R.id.guide_list_item_title);
                    guideViewHolder.magzineView = (TextView) convertView.findViewById(R.id.guide_list_item_magzine);
                    guideViewHolder.dateView = (TextView) convertView.findViewById(R.id.guide_list_item_date);
                    guideViewHolder.iconView = (ImageView) convertView.findViewById(R.id.guide_list_item_new_icon);
                    convertView.setTag(guideViewHolder);
                } else {
                    // Only reached when the tag is not a PathViewHolder, so it is taken to be the
                    // holder of an earlier guide row.
                    guideViewHolder = (GuideViewHolder) convertView.getTag();
                }
            }
            guideViewHolder.titleView.setText(item.title);
            guideViewHolder.magzineView.setText(item.source);
            guideViewHolder.dateView.setText(item.version);
            
            // 是否已读
            String guideIds = guideReadCache.getString(item.id + "", "");
            // The key is the id as text, so id 42 looks up "42". A value that AppUtil.isNotEmpty
            // accepts hides the icon. Both branches set visibility because a recycled row keeps
            // the icon state of its previous item.
            if (AppUtil.isNotEmpty(guideIds)) {
            	guideViewHolder.iconView.setVisibility(View.GONE);
            } else {
            	guideViewHolder.iconView.setVisibility(View.VISIBLE);
            }
        } else {
            PathViewHolder pathViewHolder = null;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.path_list_item, null);
                pathViewHolder = new PathViewHolder();
                pathViewHolder.titleView = (TextView) convertView.findViewById(R.id.path_list_item_title);
                convertView.setTag(pathViewHolder);
            } else {
            	if (convertView.getTag() instanceof GuideViewHolder) {
            		// Same swap as in the guide case: a recycled guide row is dropped and a path
            		// layout inflated.
            		convertView = inflater.inflate(R.layout.path_list_item, null);
                    pathViewHolder = new PathViewHolder();
                    pathViewHolder.titleView = (TextView) convertView.findViewById(R.id.path_list_item_title);
                    convertView.setTag(pathViewHolder);
            	} else {
            		pathViewHolder = (PathViewHolder)convertView.getTag();
            	}
                
            }
            pathViewHolder.titleView.setText(item.title);
        }
        return convertView;
    }


    
    /**
     * Caches the four guide-row views so a recycled row skips findViewById.
     */
    class GuideViewHolder {
        TextView titleView;
        TextView magzineView;
        TextView dateView;
        ImageView iconView;
    }
    
    /**
     * Its class is what getView tests to tell the two row kinds apart.
     */
    class PathViewHolder {
        TextView titleView;
    }
    
    
}
