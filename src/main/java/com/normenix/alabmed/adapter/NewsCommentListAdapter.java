/*
 * Shows comments on a news item and lets the user send a private message to a comment's author.
 * Tapping an avatar in getView stores that author's id in to and opens their profile through
 * toPersonal, or offers login. Messaging then runs through showEnsureDialog, sendListener,
 * showReplyInputDialog, onClickListener and sendNotice. These share to, replyDialog and inputText,
 * so the recipient is the author whose avatar was tapped most recently before the send.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmero.utils.DateUtils;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.activity.more.PersonalActivity;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.NewsComment;
import com.normenix.alabmed.model.Notice;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.ExpressionUtil;
import com.normenix.alabmed.util.ImageTagHandler;
import com.normenix.alabmed.util.image.SmartImageView;
import com.normenix.alabmed.util.urlimage.MyImageGetter;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 帖子回复数据适配器
 */
public class NewsCommentListAdapter extends BaseAdapter {
	/** 回复数据 */
	private List<NewsComment> mList;
	/** Layout加载器 */
	private LayoutInflater inflater;
	private Context mContext;
	// 回复帖子的键盘
	private Dialog replyDialog;
	// 回复帖子的的输入界面
	private View dialogView;
	// 回复帖子的内容
	private EditText inputText;
	private View parent;
	// 要发给谁: the author of the row whose avatar was tapped last
	private String to;

	/**
	 * 构造函数
	 * @param mContext 上下文
	 * @param mList 回复数据
	 */
	public NewsCommentListAdapter(Context mContext, List<NewsComment> mList) {
		this.mContext = mContext;
		this.mList = mList;
		this.inflater = LayoutInflater.from(mContext);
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
	 * Replaces the list reference rather than copying into it, then asks the list view to rebind
	 * every visible row.
	 */
	public void update(List<NewsComment> mList) {
		this.mList = mList;
		notifyDataSetChanged();

	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.topic_reply_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (SmartImageView) rowView
					.findViewById(R.id.topic_reply_item_image);
			viewHolder.nicknameView = (TextView) rowView
					.findViewById(R.id.topic_reply_item_nickname);
			viewHolder.timeView = (TextView) rowView
					.findViewById(R.id.topic_reply_item_time);
			viewHolder.replyView = (TextView) rowView
					.findViewById(R.id.topic_reply_item_reply);
			viewHolder.idView = (TextView) rowView
					.findViewById(R.id.topic_reply_item_id);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		// Captured for the avatar click. A new listener is set on every bind, so a recycled row
		// opens the user at its current position, and that user becomes the private message's
		// recipient.
		final int pos = position;
		NewsComment item = mList.get(position);
		if (item != null) {
			viewHolder.imageView.setImageUrl(item.getImage());
			// The time below is parsed from getCommentTime as seconds and multiplied by 1000 for
			// DateUtils.format, so "1500" becomes 1500000 ms; a non-numeric value throws
			// NumberFormatException out of getView.
			viewHolder.nicknameView.setText(item.getUserName());
			// 时间
			String time = DateUtils.format(Long.parseLong(item.getCommentTime()) * 1000);
			viewHolder.timeView.setText(time);
			// id
			viewHolder.idView.setText(item.getUserId());
			// 回复内容
			// 过滤如[haha]这样的字符串
			String pattern = "\\[[a-z]*\\]";
			// The pattern matches brackets around lowercase letters, such as [haha], and also the
			// empty []. The reply is first set as HTML, with images fetched by MyImageGetter and
			// tags handled by ImageTagHandler. The expression pass then replaces that text, and if
			// it throws one of the three caught exceptions, this HTML version stays shown.
			Spanned spanned = Html.fromHtml(item.getContent(),
					new MyImageGetter(mContext, viewHolder.replyView),
					new ImageTagHandler(mContext));
			viewHolder.replyView.setText(spanned);
			// Makes links inside the reply text respond to taps.
			viewHolder.replyView.setMovementMethod(LinkMovementMethod
					.getInstance());
			try {
				SpannableString spannableString = ExpressionUtil
						.getExpressionImage(mContext, spanned, pattern);
				viewHolder.replyView.setText(spannableString);

			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				to = mList.get(pos).getUserId();
				toPersonal(pos);
			}
		});

		return rowView;
	}

	/**
	 * 点击新闻回复item时，跳到个人资料页面
	 * @param pos 回复的位置
	 */
	private void toPersonal(int pos) {
		// A logged-in user goes straight to PersonalActivity with the author's id, name and image
		// as extras. Otherwise a dialog offers LoginActivity; its cancel button has an empty
		// handler, so it only closes the dialog.
		if (MyApplication.userConfig.isLogin()) {
			// 已登陆，直接跳到个人资料
			NewsComment data = mList.get(pos);
			Intent intent = new Intent();
			intent.putExtra("uuid", data.getUserId());
			intent.putExtra("username", data.getUserName());
			intent.putExtra("userimg", data.getImage());
			intent.setClass(mContext, PersonalActivity.class);
			mContext.startActivity(intent);
		} else {
			// 弹出是否登录对话框
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.dialog_prompt)
					.setMessage("您未登录，是否登录？")
					.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton(R.string.dialog_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(mContext,
											LoginActivity.class);
									mContext.startActivity(intent);
								}
							}).show();
		}
	}

	/**
	 * 显示是否发送私信的提示框
	 */
	public void showEnsureDialog() {
		// The positive button carries the cancel label and the negative button carries the confirm
		// label. That is why sendListener acts on BUTTON_NEGATIVE: pressing confirm opens the
		// input dialog, and pressing cancel does nothing beyond closing it.
		AlertDialog sendEnsureDialog = new AlertDialog.Builder(mContext).create();
		sendEnsureDialog.setTitle(mContext.getString(R.string.send_priv_notice));
		sendEnsureDialog.setMessage(mContext.getString(R.string.send_priv_msg));
		sendEnsureDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.dialog_cancel), sendListener);
		sendEnsureDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.dialog_confirm), sendListener);
		sendEnsureDialog.show();
	}
	
	
	
	/**
	 * 发送私信事件
	 */
	DialogInterface.OnClickListener sendListener = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				showReplyInputDialog(parent);
				break;
			default:
				break;
			}
			
		}
	};

	/**
	 * 显示回复评论的输入框
	 * @param parent 父容器
	 */
	private void showReplyInputDialog(final View parent) {
		// The content view is inflated anew on each call, while the Dialog is created once and
		// reused. This rebinds inputText to the new EditText, so earlier typed text does not carry
		// over.
		dialogView = LayoutInflater.from(mContext).inflate(
				R.layout.reply_footer_view, null);
		if (replyDialog == null) {
			replyDialog = new Dialog(mContext, R.style.reply_input);
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		replyDialog.setContentView(dialogView, lp);
		inputText = (EditText) replyDialog.findViewById(R.id.reply_content);
		ImageView camera = (ImageView) replyDialog.findViewById(R.id.reply_camera);
		ImageView gallery = (ImageView) replyDialog.findViewById(R.id.reply_gallery);
		ImageView expression = (ImageView) replyDialog.findViewById(R.id.reply_expression);
		TextView words_count = (TextView) replyDialog.findViewById(R.id.words_count);
		// The expression, camera, gallery and word-count controls are hidden, leaving only text
		// entry, cancel and send.
		expression.setVisibility(View.GONE);
		camera.setVisibility(View.GONE);
		gallery.setVisibility(View.GONE);
		words_count.setVisibility(View.GONE);
		TextView cancel = (TextView) replyDialog.findViewById(R.id.reply_cancel);
		ImageView replySend = (ImageView) replyDialog.findViewById(R.id.reply_send);

		cancel.setOnClickListener(onClickListener);
		replySend.setOnClickListener(onClickListener);
		
		inputText.setFocusable(true);
		inputText.setFocusableInTouchMode(true);
		inputText.requestFocus();
		// Showing the soft keyboard is delayed by 300 ms, which lets replyDialog.show() below run
		// first. The task runs on the Timer's own thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) inputText
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(inputText, 0);
			}
		}, 300);

		// Anchors the input dialog to the bottom of the screen.
		replyDialog.getWindow().setGravity(Gravity.BOTTOM);
		replyDialog.show();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 发送回复信息
			case R.id.reply_send:
				// 判断评论是否为空
				if(!AppUtil.isEmpty(inputText.getText().toString())){
					replyDialog.dismiss();
					sendNotice("0", to, inputText.getText().toString(), "0");
				}else{
					AppUtil.showShortMessage(mContext, mContext.getString(R.string.send_comment_notice));
				}
				break;
				// 取消回复
			case R.id.reply_cancel:
				replyDialog.dismiss();
				break;
			}

		}
	};
	
	
	/**
	 * 获取网络图片
	 */
	static Html.ImageGetter imgGetter = new Html.ImageGetter() {
		// Loads the image synchronously from the source URL on the calling thread and sizes its
		// bounds to its intrinsic width and height. Any exception, including a malformed URL or a
		// stream that decodes to no drawable, makes it return null.
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			URL url;
			try {
				url = new URL(source);
				InputStream stream = (InputStream)url.getContent();
	            drawable = Drawable.createFromStream(stream, "src");
	            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
	            stream.close();
			} catch (Exception e) {
				return null;
			}
			return drawable;
		}
	};
	
	
	// 发送私信
	private void sendNotice(String id, String to, String content,
			String imagecount) {
		// Sends the typed text with id "0" and imagecount "0". Only a true result from
		// Notice.sendNotice shows a success message; false shows nothing, and a DxyException shows
		// its message.
		HttpHelper.getInstance().sendNotice(id, to, content, imagecount,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						try {
							boolean flag = Notice.sendNotice(response);
							if (flag) {
								// 提示信息
								AppUtil.showShortMessage(mContext, "发送成功");
							}
						} catch (DxyException e) {
							e.printStackTrace();
							AppUtil.showShortMessage(mContext, "发送失败, "
									+ e.getMessage());
						}
					}
				});
	}

	/**
	 * Item容器
	 */
	class ViewHolder {
		SmartImageView imageView;
		TextView nicknameView;
		TextView timeView;
		TextView replyView;
		TextView idView;
	}
}
