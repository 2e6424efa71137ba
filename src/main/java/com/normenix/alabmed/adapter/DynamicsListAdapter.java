/*
 * Binds a list of Dynamics entries to recycled guides_list_item rows in a list view. getView
 * inflates a row once, caches its child views in a ViewHolder stored as the row's tag, and on each
 * bind fills in the avatar, the name, the formatted date and two HTML bodies. The holder for the
 * row being bound is kept in the viewHolder field. initContentView reads that field to show or
 * hide the note container, so it must only run after getView has set the field for the current
 * row. update swaps in a new list and asks the list to redraw.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.fragment.TextViewFixTouchConsume;
import com.normenix.alabmed.model.Dynamics;
import com.normenix.alabmed.util.DateUtil;
import com.normenix.alabmed.util.ExpressionUtil;
import com.normenix.alabmed.util.ImageTagHandler;
import com.normenix.alabmed.util.image.SmartImageView;
import com.normenix.alabmed.util.urlimage.MyImageGetter;

import java.util.List;

public class DynamicsListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Dynamics> mList;
    Context mContext;

    /**
     * Set by getView on every bind and read by initContentView; it points at the right row only
     * during that bind.
     */
    ViewHolder viewHolder=null;

    public DynamicsListAdapter(Context context, List<Dynamics> list) {
        inflater = LayoutInflater.from(context);
        mList = list;
        mContext = context;
    }

    public void update(List<Dynamics> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they don't stay with an entry when update reorders or replaces the
        // list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            // Inflated with a null parent, so the XML root's layout params are not resolved
            // against viewGroup.
            view = inflater.inflate(R.layout.guides_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (SmartImageView) view.findViewById(R.id.guides_list_item_image);
            viewHolder.username = (TextView) view
                    .findViewById(R.id.guides_list_item_title);
            viewHolder.descView = (TextView) view
                    .findViewById(R.id.guides_list_item_desc);
            viewHolder.date = (TextView) view.findViewById(R.id.guides_list_item_date);
            viewHolder.note = (TextView) view.findViewById(R.id.guides_list_item_note);
            viewHolder.noteView = (LinearLayout) view.findViewById(R.id.guides_list_item_view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Dynamics item = mList.get(i);

        if (item != null) {
            viewHolder.username.setText(item.username);
            viewHolder.imageView.setImageUrl(item.uid_image,R.drawable.more_usercenter_default);
            // item.date must be a decimal integer string; a non-numeric or null value throws here,
            // outside the try below, and escapes getView.
            String time = DateUtil.getDateFormat(Long.parseLong(item.date), "yyyy-MM-dd");
            viewHolder.date.setText(time);
            // Types 1 and 2 hide noteView and types 3 and 4 show it; any other value leaves the
            // visibility the recycled row last had, and a non-numeric type throws out of getView.
            initContentView(Integer.parseInt(item.type));
            // fromHtml calls the image getter for each img tag and the tag handler for each tag it
            // doesn't recognise.
            viewHolder.note.setText(Html.fromHtml(item.content,new MyImageGetter(mContext, viewHolder.note),new ImageTagHandler(mContext)));
            viewHolder.note.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

            // Matches a bracketed run of lowercase letters, such as "[smile]" or "[]", but not
            // "[Smile]" or "[smile1]".
            String reg="\\[[a-z]*\\]";
            Spanned html = Html.fromHtml(item.note, new MyImageGetter(mContext, viewHolder.descView),new ImageTagHandler(mContext));
            // Only the expression-image step and its setText are guarded; if one of these
            // exceptions is thrown, descView keeps the text from its previous bind.
            try {
                SpannableString sp = ExpressionUtil.getExpressionImage(mContext, html,reg);
                viewHolder.descView.setText(sp);
                viewHolder.descView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
        return view;
    }

    class ViewHolder {
        SmartImageView imageView;
        TextView username;
        TextView descView;
        TextView date;
        TextView note;
        LinearLayout noteView;
    }
    
    private void initContentView(int type){
    	switch(type){
    	case 1:
    		viewHolder.noteView.setVisibility(View.GONE);
    		break;
    	case 2:
    		viewHolder.noteView.setVisibility(View.GONE);
    		break;
    	case 3:
    		viewHolder.noteView.setVisibility(View.VISIBLE);
    		break;
    	case 4:
    		viewHolder.noteView.setVisibility(View.VISIBLE);
    		break;
    	}
    }

}
