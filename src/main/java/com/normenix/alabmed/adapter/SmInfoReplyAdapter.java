/*
 * Lists replies to a post, each row showing the author's avatar, nickname, post time and HTML
 * content with inline images and expression icons. Tapping the avatar opens that author's profile,
 * or offers the login screen when nobody is logged in. update swaps in a new list and redraws.
 * showEnsureDialog asks for confirmation; its confirm button leads through sendListener to
 * showReplyInputDialog, a bottom-anchored input dialog whose buttons onClickListener handles.
 * replyDialog and inputText are shared between these methods.
 */
package com.normenix.alabmed.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.activity.more.PersonalActivity;
import com.normenix.alabmed.model.SminfoReply;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DateUtil;
import com.normenix.alabmed.util.ExpressionUtil;
import com.normenix.alabmed.util.ImageTagHandler;
import com.normenix.alabmed.util.image.SmartImageView;
import com.normenix.alabmed.util.urlimage.MyImageGetter;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SmInfoReplyAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SminfoReply> mList;
    private Context mContext;
    
    /**
     * Created on the first showReplyInputDialog call and reused afterwards.
     */
    private Dialog replyDialog;
    private View dialogView;
    private EditText inputText;
    private String to;
    private View parent;
    
    /**
     * Overwritten by every getView call, so it holds the last row bound, not any particular row.
     */
    SminfoReply sminfoReply;
    
    public SmInfoReplyAdapter(Context mContext, List<SminfoReply> mList) {
        this.mContext = mContext;
        this.mList = mList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the reference without copying; avatar click handlers read mList when tapped, so
     * they see the new list.
     */
    public void update(List<SminfoReply> mList) {
        this.mList = mList;
        this.notifyDataSetChanged();
    }
    
    /**
     * Loads the image synchronously and sizes it to its intrinsic dimensions. If the stream cannot
     * be decoded, createFromStream gives null and setBounds throws; the catch turns that and every
     * other exception into a null result.
     */
    static Html.ImageGetter imgGetter = new Html.ImageGetter() {            
        public Drawable getDrawable(String source) {               
            Drawable drawable = null;
            URL url;
            try {
                url = new URL(source);
                InputStream is = (InputStream) url.getContent();
                drawable = Drawable.createFromStream(is, "src");
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                is.close();
            } catch (Exception e) {
                return null;
            }
            
            return drawable;
        }        
    };
    
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sminfo_reply_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (SmartImageView) convertView.findViewById(R.id.sminfo_reply_item_image);
            viewHolder.nicknameView = (TextView) convertView.findViewById(R.id.sminfo_reply_item_nickname);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.sminfo_reply_item_time);
            viewHolder.replyView = (TextView) convertView.findViewById(R.id.sminfo_reply_item_reply);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Final copy so the click listener can capture it; the reply is looked up again on each
        // tap.
        final int pos = position;
        sminfoReply = mList.get(position);
        if (null != sminfoReply) {
            viewHolder.imageView.setImageUrl(sminfoReply.uid_image);
            viewHolder.nicknameView.setText(sminfoReply.author);
            // dateline must parse as a long; the pattern gives four-digit year down to minutes.
            String time = DateUtil.getDateFormat(Long.parseLong(sminfoReply.dateline), "yyyy-MM-dd HH:mm");
            viewHolder.timeView.setText(time);
            // Matches bracketed lowercase tokens such as "[smile]", and also "[]".
            String pattern = "\\[[a-z]*\\]";
            
            // image and expression
            Spanned spanned = Html.fromHtml(sminfoReply.content, new MyImageGetter(mContext, viewHolder.replyView), new ImageTagHandler(mContext));
            // The HTML text is set first so the row has text even if the expression pass fails;
            // ImageTagHandler receives tags Html does not handle itself.
            viewHolder.replyView.setText(spanned);
            viewHolder.replyView.setMovementMethod(LinkMovementMethod.getInstance());
            try {
                // On success the decorated text replaces the plain text; after any of the three
                // caught exceptions the plain text stays.
                SpannableString spannableString = ExpressionUtil.getExpressionImage(mContext, spanned, pattern);
                viewHolder.replyView.setText(spannableString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        
        // to info of portrait
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SminfoReply sminfoReply = mList.get(pos);
                // A null entry has no author to open.
                if (null == sminfoReply) {
                    return;
                }
                // Logged in: the author's id, name and avatar URL go to PersonalActivity as extras
                // uuid, username and userimg.
                if (MyApplication.userConfig.isLogin()) {
                    Intent intent = new Intent();
                    intent.putExtra("uuid", sminfoReply.authorid);
                    intent.putExtra("username", sminfoReply.author);
                    intent.putExtra("userimg", sminfoReply.uid_image);
                    intent.setClass(mContext, PersonalActivity.class);
                    mContext.startActivity(intent);
                } else {
                    new AlertDialog.Builder(mContext)
                    .setTitle(R.string.dialog_prompt)
                    .setMessage("您未登录，是否登录？")
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // to login activity
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                        }
                    }).show();
                }
            }
        });
        
        return convertView;
    }
    
    /**
     * showEnsureDialog puts the cancel label on the positive button and the confirm label on the
     * negative one, so only the negative case opens the input dialog.
     */
    DialogInterface.OnClickListener sendListener = new DialogInterface.OnClickListener() {
        
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                break;
            case AlertDialog.BUTTON_NEGATIVE:
                // 输入框
                showReplyInputDialog(parent);
                break;
            }
        }
    };
    
    /**
     * 发送确认对话框
     */
    public void showEnsureDialog() {
        AlertDialog sendEnsureDialog = new AlertDialog.Builder(mContext).create();
        sendEnsureDialog.setTitle(mContext.getString(R.string.send_priv_notice));
        sendEnsureDialog.setMessage(mContext.getString(R.string.send_priv_msg));
        sendEnsureDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(R.string.dialog_cancel), sendListener);
        sendEnsureDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mContext.getString(R.string.dialog_confirm), sendListener);
        sendEnsureDialog.show();
    }
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Shared by the input dialog's cancel and send views, told apart by view id.
            switch (v.getId()) {
            case R.id.reply_cancel:
                replyDialog.dismiss();
                break;
            case R.id.reply_send:
                String content = inputText.getText().toString();
                // Empty input shows a short message and leaves the dialog open; any other input
                // closes it.
                if (AppUtil.isEmpty(content)) {
                    AppUtil.showShortMessage(mContext, mContext.getString(R.string.send_comment_notice));
                    return;
                } else {
                    replyDialog.dismiss();
                }
                break;
            default:
                break;
            }
        }
    };
    
    private void showReplyInputDialog(View parent) {
        // A fresh content view is inflated on each call, so inputText and the button listeners
        // point at the current views while the Dialog object is kept.
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.reply_footer_view, null);
        if(replyDialog == null) {
            replyDialog = new Dialog(mContext, R.style.reply_input);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        replyDialog.setContentView(dialogView, lp);
        inputText = (EditText) replyDialog.findViewById(R.id.reply_content);
        ImageView cameraView = (ImageView) replyDialog.findViewById(R.id.reply_camera);
        ImageView galleryView = (ImageView) replyDialog.findViewById(R.id.reply_gallery);
        ImageView expressionView = (ImageView) replyDialog.findViewById(R.id.reply_expression);
        TextView countsView = (TextView) replyDialog.findViewById(R.id.words_count);
        // hide following
        expressionView.setVisibility(View.GONE);
        cameraView.setVisibility(View.GONE);
        galleryView.setVisibility(View.GONE);
        countsView.setVisibility(View.GONE);
        TextView cancelView = (TextView) replyDialog.findViewById(R.id.reply_cancel);
        ImageView replySend = (ImageView) replyDialog.findViewById(R.id.reply_send);
        // button listener
        cancelView.setOnClickListener(onClickListener);
        replySend.setOnClickListener(onClickListener);
        // request focus
        inputText.setFocusable(true);
        inputText.setFocusableInTouchMode(true);
        inputText.requestFocus();
        // show keyboard
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
        public void run() {
            InputMethodManager inputManager = (InputMethodManager) inputText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
            inputManager.showSoftInput(inputText, 0);
        }
    }, 300);
        
        Window window = replyDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        replyDialog.show();
    }
    
    /**
     * Caches a reply row's views for reuse when the row is recycled.
     */
    class ViewHolder {
        SmartImageView imageView;
        TextView nicknameView;
        TextView timeView;
        TextView idView;
        TextView replyView;
    }
}
