/*
 * Binds Fans entries to fans_list_item rows, each with an avatar, a name and a follow button whose
 * label and action depend on the entry's type string. getView caches child views in a tagged
 * ViewHolder and stores the current entry in the item field. It then calls btnView for the label
 * and clickBtn for the listener; both read the shared viewHolder, so they must run inside that
 * bind. A tap sends a request through HttpHelper, and the asynchronous success callback updates
 * the entry and redraws the list. update replaces the list wholesale.
 */
package com.normenix.alabmed.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Fans;
import com.normenix.alabmed.model.Notice;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.image.SmartImageView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class FansListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Fans> mList;
    /**
     * Entry of the row currently being bound; clickBtn copies it before a later bind overwrites
     * it.
     */
    Fans item;
    /**
     * Points at the holder of the most recently bound row; only getView and the methods it calls
     * use it.
     */
    ViewHolder viewHolder = null;
    private Context mContext;

    public FansListAdapter(Context context, List<Fans> list) {
        inflater = LayoutInflater.from(context);
        mList = list;
        mContext = context;
    }

    public void update(List<Fans> list) {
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
        // Position ids, not tied to the entry, so they change when update supplies a different
        // list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = inflater.inflate(R.layout.fans_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (SmartImageView) view.findViewById(R.id.fans_list_item_image);
            viewHolder.uname = (TextView) view
                    .findViewById(R.id.fans_list_item_uname);
            viewHolder.followBtn = (Button) view
                    .findViewById(R.id.fans_list_iten_follow);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        item = mList.get(i);

        if (item != null) {
            viewHolder.imageView.setImageUrl(item.uImg,R.drawable.more_usercenter_default);
            viewHolder.uname.setText(item.uName);
            // type must be a decimal integer string; anything else makes parseInt throw out of
            // getView.
            btnView(Integer.parseInt(item.type));
            clickBtn(item.type);
        }
        return view;
    }

    class ViewHolder {
        SmartImageView imageView;
        TextView uname;
        Button followBtn;
    }

    private void btnView(int type) {
        // Logs every bound type at error level.
        Log.e("follow ", type + "");
        // Only 0 and 1 set a label; other types leave the text from the row's previous bind.
        switch (type) {
            case 0:
                viewHolder.followBtn.setText(R.string.follow);
                break;
            case 1:
                viewHolder.followBtn.setText(R.string.no_follow);
                break;
        }

    }

    private void clickBtn(String type) {
        // bind the row's own item; the shared field changes as other rows are drawn
        final Fans clicked = item;
        // Each bind installs a new listener, replacing the one a recycled button held for its
        // earlier entry.
        viewHolder.followBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Type "1" sends "0" and type "0" sends "1"; any other value makes the tap do
                // nothing.
                if (clicked.type.equals("1")) {
                    addFriend(clicked.id,clicked.uName,"0",clicked);
                } else if (clicked.type.equals("0")) {
                    addFriend(clicked.id,clicked.uName,"1",clicked);
                }

            }
        });
    }


    /**
     * Sends the follow or unfollow request. When Notice.sendNotice reports success the fan takes
     * the new type, and the rows are drawn again, so the clicked row shows its new label and
     * its next tap sends the opposite request. A DxyException or a false result changes nothing.
     */
    private void addFriend(String uuid,String uuname,final String type,final Fans fans){
        // The handler runs when the request completes, possibly after the row has been reused; it
        // acts on the captured fans object, not on a row view.
        HttpHelper.getInstance().addOrDelFriend(uuid,uuname,type, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    boolean iSsend = Notice.sendNotice(json);
                    if (iSsend) {
                        AppUtil.showShortMessage(mContext, "操作成功");
                        fans.type = type;
                        notifyDataSetChanged();
                    }
                } catch (DxyException e) {
                    e.printStackTrace();
                    AppUtil.showShortMessage(mContext, e.getMessage());
                }
            }
        });
    }

}
