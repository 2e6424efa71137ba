/*
 * Binds a list of TopicReply items to recycled list rows and lets a logged-in user tap a row's
 * avatar to send a private notice to that row's author. getView fills each row through a cached
 * ViewHolder and sets the avatar click, which either offers the login screen or records the tapped
 * view and author id and opens a confirmation dialog. Confirming opens a bottom input dialog, and
 * its send button posts the text through sendNotice. The fields parent, to, inputText and
 * replyDialog are shared by all rows, so they always describe the most recent tap.
 */
package com.normenix.alabmed.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Notice;
import com.normenix.alabmed.model.TopicReply;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DateUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.ExpressionUtil;
import com.normenix.alabmed.util.image.SmartImageView;
import com.normenix.alabmed.util.urlimage.MyImageGetter;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class TopicReplyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<TopicReply> mList;
	private Context mContext;
	/**
	 * When non-null, this text is put in front of every reply and coloured; when null, rows show
	 * the comment or reply as plain text with expression images only.
	 */
	private String title;
	
	public TopicReplyAdapter(Context context, List<TopicReply> list, String title){
		mContext = context;
		mList = list;
		inflater = LayoutInflater.from(context);
		this.title = title;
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
		// Position doubles as id, so ids are not stable across update().
		return position;
	}
	
	/**
	 * Keeps the given list reference itself and redraws all rows from it.
	 */
	public void update(List<TopicReply> list){
		this.mList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// Rows are inflated once and their child views cached in a ViewHolder on the tag, so
		// recycled rows skip findViewById.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.topic_reply_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (SmartImageView) convertView.findViewById(R.id.topic_reply_item_image);
			viewHolder.nicknameView = (TextView) convertView.findViewById(R.id.topic_reply_item_nickname);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.topic_reply_item_time);
			viewHolder.replyView = (TextView) convertView.findViewById(R.id.topic_reply_item_reply);
			viewHolder.idView = (TextView) convertView.findViewById(R.id.topic_reply_item_id);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TopicReply topicReply = mList.get(position);
		// A null entry leaves the recycled row showing whatever it last displayed.
		if(topicReply!=null){
			viewHolder.imageView.setImageUrl(topicReply.image);
			viewHolder.nicknameView.setText(topicReply.nickname);
			String time = DateUtil.getDateFormat(topicReply.replytime, "yyyy-MM-dd HH:mm");
			viewHolder.timeView.setText(time);
			// The author's uid is written into the row so the avatar click can read it back from
			// the same layout.
			viewHolder.idView.setText(topicReply.uid);
			// Matches bracketed lowercase tokens such as "[smile]" or "[]"; ExpressionUtil uses it
			// to swap tokens for expression images.
			String pattern = "\\[[a-z]*\\]";
			if(title!=null){
				String reply = title + topicReply.reply;
				try {
					// Each <img> source is fetched off the UI thread and shown in the row's text
					// when it arrives.
					Spanned span = Html.fromHtml(reply, new MyImageGetter(mContext, viewHolder.replyView), null);
					SpannableString spannableString = ExpressionUtil.getExpressionImage(mContext, span, pattern);
					// Colours characters 0 to title.length(), the prepended title, in RGB (64,
					// 132, 204); for a title "Re: " that is characters 0 to 4.
					spannableString.setSpan(new ForegroundColorSpan(Color.rgb(0x40, 0x84, 0xcc)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					viewHolder.replyView.setText(spannableString);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}else{
				// No image getter: this branch shows no pictures (see below), so none is fetched.
				Spanned span;
				// A non-empty comment is shown in preference to the reply.
				if(AppUtil.isNotEmpty(topicReply.comment)){
					span = Html.fromHtml(topicReply.comment, null, null);
				} else {
					span = Html.fromHtml(topicReply.reply, null, null);
				}
				try {
					// toString() drops the HTML styling, leaving plain text with only the
					// expression images added.
					SpannableString spannableString = ExpressionUtil.getExpressionString(mContext, span.toString(), pattern);
					viewHolder.replyView.setText(spannableString);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The listener is replaced on every bind, including rows whose entry is null.
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Users who are not logged in only get the offer to open LoginActivity.
				if(!MyApplication.userConfig.isLogin()){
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
							Intent intent = new Intent(mContext, LoginActivity.class);
							mContext.startActivity(intent);
						}
					})
					.show();
				}else{
					// These adapter-wide fields are overwritten on each tap and read later by the
					// dialogs.
					parent = v;
					// Requires the avatar's direct parent to be a RelativeLayout that also holds
					// the row's id view.
					RelativeLayout p = (RelativeLayout) v.getParent();
					TextView textView = (TextView) p.findViewById(R.id.topic_reply_item_id);
					// If the id view is missing, to keeps the author id from the previous tap.
					if (textView!=null) {
						to = textView.getText().toString();
					}
					showEnsureDialog();
				}
			}
		});
		
		return convertView;
	}
	
	private View parent;
	private String to;
	// The negative button carries the "confirm" label, so it opens the reply input
	DialogInterface.OnClickListener sendListener = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The positive button falls through, and the dialog closes on its own.
			switch(which){
			case Dialog.BUTTON_NEGATIVE:
				showReplyInputDialog(parent);
				break;
			}
		}
	};
	
	/**
	 * Builds a fresh confirmation dialog on every tap; both buttons share sendListener.
	 */
	public void showEnsureDialog() {
		AlertDialog sendEnsureDialog = new AlertDialog.Builder(mContext).create();
		
		sendEnsureDialog.setTitle(mContext.getString(R.string.send_priv_notice));

		sendEnsureDialog.setMessage(mContext.getString(R.string.send_priv_msg) );

		sendEnsureDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				mContext.getString(R.string.dialog_cancel), sendListener);

		sendEnsureDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				mContext.getString(R.string.dialog_confirm), sendListener);

		sendEnsureDialog.show();
	}
	
	private EditText inputText;
	private View dialogView;
	private Dialog replyDialog;
	
	/**
	 * The content view is inflated again on each call while the Dialog is reused, so the input
	 * starts empty each time.
	 */
	private void showReplyInputDialog(View parent){
		dialogView = LayoutInflater.from(mContext).inflate(R.layout.reply_footer_view, null);
		
		// Created lazily on first use and kept for later replies.
		if (replyDialog == null) {
			replyDialog = new Dialog(mContext, R.style.reply_input);
		}
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		replyDialog.setContentView(dialogView, lp);
		inputText = (EditText) replyDialog.findViewById(R.id.reply_content);
		
		ImageView camera = (ImageView) replyDialog.findViewById(R.id.reply_camera);
		ImageView gallery = (ImageView) replyDialog.findViewById(R.id.reply_gallery);
		ImageView expression = (ImageView) replyDialog.findViewById(R.id.reply_expression);
		TextView wordsCount = (TextView) replyDialog.findViewById(R.id.words_count);
		
		// Hides expression, camera, gallery and word-count controls, so only plain text can be
		// sent.
		expression.setVisibility(View.GONE);
		camera.setVisibility(View.GONE);
		gallery.setVisibility(View.GONE);
		wordsCount.setVisibility(View.GONE);
		
		TextView cancel = (TextView) replyDialog.findViewById(R.id.reply_cancel);
		ImageView send = (ImageView) replyDialog.findViewById(R.id.reply_send);
		
		cancel.setOnClickListener(onClickListener);
		send.setOnClickListener(onClickListener);
		
		inputText.setFocusable(true);
        inputText.setFocusableInTouchMode(true);
        inputText.requestFocus();
        // Show the soft keyboard shortly after the dialog appears
        Timer timer = new Timer();
        // Each call starts a new Timer that fires once after 300 ms, after the dialog has had time
        // to show.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)inputText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputText, 0);
            }
        }, 300);
        
		// Pins the dialog to the bottom of the screen, above the keyboard.
		replyDialog.getWindow().setGravity(Gravity.BOTTOM);
		replyDialog.show();
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reply_send:
				// Empty input shows a notice and leaves the dialog open.
				if(AppUtil.isEmpty(inputText.getText().toString())){
					AppUtil.showShortMessage(mContext, mContext.getString(R.string.send_comment_notice));
					break;
				}
				replyDialog.dismiss();
				// Sends the typed text to the author id stored in to, with "0" passed for both id
				// and image count.
				sendNotice("0", to, inputText.getText().toString(), "0");
				break;
			case R.id.reply_cancel:
				replyDialog.dismiss();
				break;
			}
		}
	};
	
	/**
	 * Only a true state shows success. A false state is silent; a rejected or failed request shows
	 * a failure message.
	 */
	private void sendNotice(String id, String to, String content, String imagecount){
		HttpHelper.getInstance().sendNotice(id, to, content, imagecount, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					// Notice.sendNotice reads the state from the response; a DxyException shows
					// its message in the failure toast.
					boolean state = Notice.sendNotice(jsonObject);
					if(state){
						AppUtil.showShortMessage(mContext, "发送成功");
					}
				} catch (DxyException e) {
					e.printStackTrace();
					AppUtil.showShortMessage(mContext, "发送失败, " + e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable throwable, String s) {
				AppUtil.showShortMessage(mContext, "发送失败, 请重试");
			}

			@Override
			public void onFailure(Throwable throwable, JSONObject jsonObject) {
				// JSON error responses reuse the plain failure path, so both show the same retry
				// message.
				onFailure(throwable, (String) null);
			}
			
		});
	}
	
	/**
	 * Caches one row's child views so getView can rebind them without looking them up again.
	 */
	class ViewHolder{
		SmartImageView imageView;
		TextView nicknameView;
		TextView timeView;
		TextView replyView;
		TextView idView;
	}
}
