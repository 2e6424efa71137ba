/*
 * Shows one private-message conversation and lets the user reply to it or delete it. The intent
 * supplies both user ids, the thread id lid, and the other party's avatar and nickname. onResume
 * then loads the current page of messages through HttpHelper, unless the screen was opened from a
 * profile page. The isRefresh flag ties a started refresh to the callbacks that must end the
 * pull-to-refresh animation. Replies are typed in a dialog at the bottom of the screen, sent with
 * sendNotice and followed by a reload of the list, and the action bar's right button deletes the
 * thread and closes the screen.
 */
package com.normenix.alabmed.activity.more;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.adapter.SimpleChatAdapter;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Notice;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * @ClassName: PrivDetailListActivity
 * @Description: 圈私信详情页的界面
 */
public class PrivDetailListActivity extends BaseActivity {
	
	// 圈私信的回复类型为1
	private static final String PRIV_NOTICE_TYPE = "1";
	// 传入对方的头像地址imageUrl
	// 回复对方的lid(私信ID)，圈私信的id, 对方的id
	private String lid, from_uid, to_uid, to, imageUrl, nickname;
	// 用于判断来自私信单聊还是点击头像的私信
	private boolean isSearchUser;
	
	private PullToRefreshListView pullToRefreshListView;
	private ListView privListView;
	private TextView inputBoxView;
	// 私信集合
	private List<Notice> privNoticeList;
	private SimpleChatAdapter chatAdapter;
	
	/**
	 * Only pageIndex is used: a pull refresh resets it to 1, and each load asks for 20 items of
	 * that page.
	 */
	private PageBean pageBean;
	// 私信内容的输入框
	private EditText inputText;
	// 底部弹出的对话框
	private Dialog replyDialog;
	/**
	 * Inflated anew each time the reply dialog opens.
	 */
	private View dialogView;
	// 用于标识是否刷新
	private boolean isRefresh;
	
	/**   
	 * @Description: 下啦列表刷新监听器
	 */ 
	PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// isRefresh is set first so the load callbacks know they must stop the pull-to-refresh
			// animation.
			isRefresh = true;
			pageBean.pageIndex = 1;
			initPrivNoticeList(lid, "" + pageBean.pageIndex, "" + 20);
		}
		
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			case R.id.chat_inputbox:
				showReplyInputDialog(view);
				break;
			// Deletes the whole thread by sending lid as the object id together with the
			// private-message type.
			case R.id.actionbar_right_btn:
				delNotice(lid, PRIV_NOTICE_TYPE);
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 由个人主页进入私信不需要刷新
		if (!this.isSearchUser) {
			this.showPrivListData();
		}
		
	}
	
	private void init() {
		this.initIntentExtra();

		// 不显示右上角按钮
		createActionBar(true, nickname, null,  null, -1, -1, clickListener);
		// Created here so it exists before the first onResume load reads pageIndex.
		pageBean = new PageBean();
		
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.priv_listview);
		privListView = pullToRefreshListView.getRefreshableView();
		inputBoxView = (TextView) findViewById(R.id.chat_inputbox);
		// 取消快速滑动
		privListView.setFastScrollEnabled(false);
		pullToRefreshListView.setOnRefreshListener(refreshListener);
		inputBoxView.setOnClickListener(clickListener);
		
	}
	
	private void initIntentExtra() {
		Intent intent = getIntent();
		// from and to are the two ends of the thread, and the other party is whichever one is not
		// the signed-in user: with own id 7, from 7 and to 9 gives 9, and from 9 and to 7 also
		// gives 9.
		from_uid = intent.getStringExtra("from");
		to_uid = intent.getStringExtra("to");
		// 如果自己uid与from_uid相等，说明对方是to_uid
		to = MyApplication.userConfig.getUserId().equals(from_uid) ? to_uid : from_uid;
		// 由个人主页进入私信不需要刷新
		this.isSearchUser = intent.getBooleanExtra("isSearchUser", false);
		// lid stays null when the screen was opened from a profile page.
		if(!isSearchUser) {
			lid = intent.getStringExtra("lid");
		}
		// 传入对方的头像地址imageUrl
		imageUrl = intent.getStringExtra("imageUrl");
		nickname = intent.getStringExtra("nickname");
	}
	
	/**
	 * Shows the refresh indicator before loading; isRefresh makes the callbacks stop it again.
	 */
	private void showPrivListData() {
		isRefresh = true;
		pullToRefreshListView.setRefreshing();

		initPrivNoticeList(lid, "" + pageBean.pageIndex, ""+20);
	}
	
	/**
	 * Each successful load replaces the whole list and builds a new adapter from the signed-in
	 * user's avatar and the other party's, so the view shows just the one page fetched.
	 */
	private void initPrivNoticeList(String lid, String pageIndex, String pageSize) {
		HttpHelper.getInstance().privNoticeList(lid, pageIndex, pageSize, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject json) {
				
				try {
					privNoticeList = Notice.parseList(json);
					
					// 传入头像地址imageUrl
					chatAdapter = new SimpleChatAdapter(mContext, privNoticeList, MyApplication.userConfig.getUserInfo().image, imageUrl);
					privListView.setAdapter(chatAdapter);
				
					// Loads started by a send also replace the list, but only refresh-started
					// loads end the indicator.
					if (isRefresh) {
						pullToRefreshListView.onRefreshComplete();
						isRefresh = false;
					}
					
				} catch (DxyException e) {
					// A parse error leaves the previous list on screen but still ends the refresh.
					e.printStackTrace();
					if (isRefresh) {
						pullToRefreshListView.onRefreshComplete();
						isRefresh = false;
					}
				}
				
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				AppUtil.showShortMessage(mContext, "加载失败, 请重试");
				
				if (isRefresh) {
					pullToRefreshListView.onRefreshComplete();
					isRefresh = false;
				}
					
			}
			
			// async-http reports a network error, or an error status with a JSON body, here rather
			// than in the String form above.
			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				onFailure(error, (String) null);
			}
		
		});
	}
	
	/**
	 * The Dialog is created once and reused, while its content view is replaced on every call.
	 * Camera, gallery, expression and word count are hidden, so only text can be sent.
	 */
	private void showReplyInputDialog(View view) {
		dialogView = LayoutInflater.from(mContext).inflate(
				R.layout.reply_footer_view, null);
		if (replyDialog == null) {
			replyDialog = new Dialog(thisActivity, R.style.reply_input);
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		replyDialog.setContentView(dialogView, lp);
		inputText = (EditText) replyDialog.findViewById(R.id.reply_content);
		
		ImageView replyCamera = (ImageView) replyDialog.findViewById(R.id.reply_camera);
		ImageView replyGallery = (ImageView) replyDialog.findViewById(R.id.reply_gallery);
		
		ImageView replyExpression = (ImageView) replyDialog.findViewById(R.id.reply_expression);
		TextView wordCount = (TextView) replyDialog.findViewById(R.id.words_count);

		replyExpression.setVisibility(View.GONE);
		replyCamera.setVisibility(View.GONE);
		replyGallery.setVisibility(View.GONE);
		wordCount.setVisibility(View.GONE);
		
		TextView replyCancel = (TextView) replyDialog.findViewById(R.id.reply_cancel);
		ImageView replySend = (ImageView) replyDialog.findViewById(R.id.reply_send);
		replyCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				replyDialog.dismiss();
			}
		});
		replySend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank text keeps the dialog open with a hint; otherwise the dialog closes and
				// the text goes to thread lid with the other party as recipient and an image count
				// of 0.
				if (AppUtil.isEmpty(inputText.getText().toString())) {
					AppUtil.showShortMessage(mContext, "请输入私信内容");
				}else{
					replyDialog.dismiss();
					sendNotice(lid, to, inputText.getText().toString(), "0");
				}
			}
		});
		
		inputText.setFocusable(true);
		inputText.setFocusableInTouchMode(true);
		inputText.requestFocus();
		
		// The keyboard is requested 300 ms later from the timer's background thread, so
		// replyDialog.show() below runs first and the focused field is on screen when the keyboard
		// is asked for.
		Timer timer = new Timer();  
        timer.schedule(new TimerTask() { 
              public void run() {
                  InputMethodManager inputManager = (InputMethodManager)inputText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
                  inputManager.showSoftInput(inputText, 0);  
              }             
           }, 300); 	
		
		replyDialog.getWindow().setGravity(Gravity.BOTTOM);
		replyDialog.show();
	}
	
	/**
	 * onStart reuses an existing progress dialog, and a successful send reloads the current page
	 * so the new message appears.
	 */
	private void sendNotice(String id, String to, String content, String imagecount ){
		HttpHelper.getInstance().sendNotice(id, to, content, imagecount, new JsonHttpResponseHandler() {
			
			@Override
			public void onStart() {
				if (progress == null) {
					progress = AppUtil.showProgress(thisActivity);
				} else {
					progress.show();
				}
			}
			
			@Override
			public void onSuccess(JSONObject json) {
				if(progress != null) {
					progress.dismiss();
				}
				
				try {
					// A false result shows nothing, while a DxyException shows its message after
					// the failure text.
					boolean isSend = Notice.sendNotice(json);
					if(isSend) {
						AppUtil.showShortMessage(mContext, "发送成功");
						initPrivNoticeList(lid, "" + pageBean.pageIndex, ""+20);
					}
				} catch (DxyException e) {
					e.printStackTrace();
					AppUtil.showShortMessage(mContext, "发送失败, " + e.getMessage());
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				if(progress != null) {
					progress.dismiss();
				}
				AppUtil.showShortMessage(mContext, "发送失败, 请重试");
			}
			
		});
	}
	
	/**
	 * On a reported deletion the screen closes. No failure callback is set here, so a failed
	 * request shows no message, and a parse error only prints its stack trace.
	 */
	private void delNotice(String objectId, String objectType){
		HttpHelper.getInstance().delNotice(objectId, objectType, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject json) {
				try {
					Log.e("json", json.toString());
					boolean isDeleted = Notice.delNotice(json);
					if (isDeleted) {
						AppUtil.showShortMessage(mContext, "删除成功");
						finish();
					}
				} catch (DxyException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
}
