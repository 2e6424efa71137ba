/*
 * Shows the replies to one topic in a pull-to-refresh list and lets a logged-in user post a new
 * reply. The topic id comes from the intent, and the object type is fixed. Pages of 20 are fetched
 * through HttpHelper, and one response handler serves both the first load or pull-down refresh and
 * the footer's "more" button. The flags isRefresh and isMoreClicked tell that handler whether to
 * close the refresh spinner and whether to append the page or replace the list. A posted reply is
 * not reloaded from the server; it is built locally and appended to a second list that feeds the
 * adapter.
 */
package com.normenix.alabmed.activity.interactive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.adapter.TopicReplyAdapter;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.model.TopicReply;
import com.normenix.alabmed.model.User;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CommentActivity extends BaseActivity {
	private TextView footTextView;
	private View footView;
	private TopicReplyAdapter mAdapter;
	private TextView inputboxView;
	private EditText inputText;
	private PullToRefreshListView pullToRefreshListView;
	private ListView mListView;
	/**
	 * Set whenever a list request starts as a refresh. The success and failure paths each call
	 * onRefreshComplete once and then clear it.
	 */
	private boolean isRefresh;// 是否为下拉刷新
	/**
	 * Holds every page loaded since the last reset. Each new adapter is built on this list.
	 */
	private List<TopicReply> topicReplyList;//当前列表显示的数据
	/**
	 * Copied from topicReplyList after each loaded page. sendReply appends locally posted replies
	 * here and hands this list to the adapter.
	 */
	private List<TopicReply> mTmpTopicReplyList;//临时变量
	private View noResultView;
	
	/**
	 * count adds up the replies received since the last reset. Pull-to-refresh sets pageIndex back
	 * to 1 and count to 0.
	 */
	private PageBean pageBean;
	private LayoutInflater inflater;
	private View parent;
	private Dialog replyDialog;
	private View dialogView;
	private String objectType;
	private String objectId;
	private final String TOPIC_TYPE = "1";
	
	/**
	 * Never changed here, so every reply is posted with an image count of "0".
	 */
	private int imagecount = 0;
	private String to;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity);
		init();
	}
	
	private void init(){
		createActionBar(true, null, "评论", null, -1, -1, null);
		inflater = LayoutInflater.from(mContext);
		
		// Sent as the object id when loading the list and as reply_id when posting.
		objectId = getIntent().getStringExtra("objectId");
		objectType = TOPIC_TYPE;
		
		pageBean = new PageBean();
		pageBean.count = 0;
		
		inputboxView = (TextView)findViewById(R.id.comment_inputbox);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.comment_list);
		mListView = pullToRefreshListView.getRefreshableView();
		mListView.setFastScrollEnabled(false);
		pullToRefreshListView.setOnRefreshListener(refreshListener);
		
		//设置mListView显示更多加载项
		footView = inflater.inflate(R.layout.list_footview, null);
		footTextView = (TextView) footView.findViewById(R.id.tv_next_ten);
		footTextView.setOnClickListener(moreItemBtnClickListener);
		// The footer stays hidden until the first non-empty page arrives, and it is attached to
		// the list only at that point.
		footView.setVisibility(View.GONE);
		
		topicReplyList = new ArrayList<TopicReply>();
		mTmpTopicReplyList = new ArrayList<TopicReply>();
		mTmpTopicReplyList.addAll(topicReplyList);
		
		inputboxView.setOnClickListener(onClickListener);
		noResultView = getLinearLayout();
		
		// Without a network nothing is requested. Pulling the list down later retries.
		if (AppUtil.isNetwork(mContext)) {
			showListData();
		} else {
			AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
		}
	}
	
	private void showListData() {
		// isRefresh is set before the request so that the response handler closes the spinner that
		// setRefreshing opens.
		isRefresh = true;
		pullToRefreshListView.setRefreshing();
		initReplyList(objectId, objectType, "20",""+pageBean.pageIndex);
	}
	
	private void initReplyList(String objectId, String objectType, String per_page ,String page) {
		HttpHelper.getInstance().getTopicReplyList(objectId, objectType, per_page, page, 
				new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					List<TopicReply> mTopicReplyList = TopicReply.parseTopicReplyList(jsonObject);
					// A non-empty page is always merged in. An empty page changes the list only
					// when nothing has been loaded yet.
					if (null != mTopicReplyList && mTopicReplyList.size() >= 1) {
						
						footView.setVisibility(View.VISIBLE);
						pageBean.count = pageBean.count + mTopicReplyList.size();
							
						//更多按钮被点击,返回新的数据加到列表中,否则列表只保留当前页的数据
						if(isMoreClicked) {
						}else {
							topicReplyList.clear();
						}
						topicReplyList.addAll(mTopicReplyList);
						mTmpTopicReplyList.clear();
						mTmpTopicReplyList.addAll(topicReplyList);
						// The adapter is rebuilt on every page, which would jump back to the top.
						// The first visible row is therefore read before setAdapter and restored
						// afterwards.
						int position = mListView.getFirstVisiblePosition();//保持页面不变，固定在点击更多前页面所在的位置
						mAdapter = new TopicReplyAdapter(mContext, topicReplyList, null);
						mListView.setAdapter(mAdapter);
						// Checking the footer count attaches the footer only once, however many
						// pages load.
						if(mListView.getFooterViewsCount()<=0) {
							mListView.addFooterView(footView);
						}
						mListView.setSelection(position);
					} else if(topicReplyList.size() < 1) {
							mListView.setAdapter(null);
							// The header count check limits how often noResultView is added when
							// empty results repeat.
							if(mListView.getHeaderViewsCount()<2) {
								mListView.addHeaderView(noResultView);
							}
							if(mListView.getFooterViewsCount()>0) {
								mListView.removeFooterView(footView);
							}
							// Pull-to-refresh stays off while the empty state shows. A successful
							// post turns it back on.
							pullToRefreshListView.setPullToRefreshEnabled(false);
					}
					// PageBean decides from its own fields whether this was the last page. If it
					// was, the "more" footer is removed.
					if(pageBean.isLastPage() && mListView.getFooterViewsCount()>0) {
						mListView.removeFooterView(footView);
					}
					
					// The footer is reset after every handled response, so the next page can be
					// requested.
					footTextView.setText(getString(R.string.loading_more));
					footTextView.setClickable(true);
					
					if (isRefresh) {
						pullToRefreshListView.onRefreshComplete();
						isRefresh = false;
					}
					isMoreClicked = false;
				} catch (DxyException e) {
					e.printStackTrace();
					AppUtil.showShortMessage(mContext, e.getMessage());
					if (isRefresh) {
						pullToRefreshListView.onRefreshComplete();
						isRefresh = false;
					}
					mListView.setAdapter(null);
					if(mListView.getHeaderViewsCount()<2) {
						mListView.addHeaderView(noResultView);
					}
					if(mListView.getFooterViewsCount()>0) {
						mListView.removeFooterView(footView);
					}
					pullToRefreshListView.setPullToRefreshEnabled(false);
				}
			}
			
			@Override
			public void onFailure(Throwable throwable, String s) {
				// A network failure keeps the current list. It only resets the spinner, the footer
				// and the flag, so the user can retry.
				AppUtil.showShortMessage(mContext, "加载失败, 请重试");
				if (isRefresh) {
					pullToRefreshListView.onRefreshComplete();
					isRefresh = false;
				}
				footTextView.setText(getString(R.string.loading_more));
				footTextView.setClickable(true);
				isMoreClicked = false;
			}

			// A failure without a body (no connection) or with a JSON body comes here.
			@Override
			public void onFailure(Throwable throwable, JSONObject jsonObject) {
				// The cast picks the String overload, so both failure kinds share one handling
				// path.
				onFailure(throwable, (String) null);
			}
		});
	}
	
	PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		public void onRefresh() {
			if (AppUtil.isNetwork(mContext)) {
				isRefresh = true;
				// Because the page index is reset and isMoreClicked stays false, the first page
				// replaces the list rather than being appended.
				pageBean.pageIndex = 1;
				pageBean.count = 0;
				initReplyList(objectId, objectType, "20",""+pageBean.pageIndex);
			} else {
				// Without a network the spinner is closed at once, so it does not stay open.
				pullToRefreshListView.onRefreshComplete();
				AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
			}
		}
	};
	
	/**
	 * Builds the empty-state view: only the tip image is visible and the message text is hidden.
	 */
	public View getLinearLayout() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View mLinearLayout = inflater.inflate(R.layout.no_result, null);
		ImageView classImage = (ImageView) mLinearLayout.findViewById(R.id.no_result_image);
		TextView text = (TextView) mLinearLayout.findViewById(R.id.response_message);
		text.setVisibility(View.GONE);
		classImage.setImageResource(R.drawable.topic_detail_tips);
		classImage.setVisibility(View.VISIBLE);
		return mLinearLayout;
	}
	
	/**
	 * A single listener serves the input box and the dialog's send and cancel buttons. It tells
	 * them apart by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comment_inputbox:
				// A guest gets a prompt instead of the input box. Confirm opens LoginActivity,
				// cancel only closes the prompt, and after logging in the user taps the box again.
				if (!MyApplication.userConfig.isLogin()) {
					new AlertDialog.Builder(mContext)
					.setTitle(R.string.dialog_prompt)
					.setMessage("您未登录，是否登录？")
					.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton(R.string.dialog_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(mContext, LoginActivity.class);
									start_activity(intent);
								}
					}).show();
				}else{ 
					showReplyInputDialog(v);
				}
				break;
			case R.id.reply_send:
				if (AppUtil.isEmpty(inputText.getText().toString())) {
					AppUtil.showShortMessage(mContext, getString(R.string.send_comment_notice));
				} else {
					// The dialog is dismissed before sending, but inputText keeps its text. The
					// success handler reads it again; a failure shows the dialog again.
					replyDialog.dismiss();
					// The reply is sent with "0" as bid and the topic id as reply_id.
					sendReply(objectType, "0", objectId, inputText.getText().toString(), imagecount+"",null);
				}
				break;
			case R.id.reply_cancel:
				replyDialog.dismiss();
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * 显示回复输入框
	 * 
	 * @param v
	 */
	private void showReplyInputDialog(View v) {
		// A new content view is inflated on every opening, so text from an earlier opening is not
		// carried over. The Dialog object itself is reused.
		dialogView = LayoutInflater.from(mContext).inflate(R.layout.reply_footer_view, null);
		if (replyDialog == null) {
			replyDialog = new Dialog(thisActivity, R.style.reply_input);
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		replyDialog.setContentView(dialogView, lp);
		inputText = (EditText) replyDialog.findViewById(R.id.reply_content);
		ImageView cameraView = (ImageView) replyDialog.findViewById(R.id.reply_camera);
		ImageView galleryView = (ImageView) replyDialog.findViewById(R.id.reply_gallery);
		ImageView expressionView = (ImageView) replyDialog.findViewById(R.id.reply_expression);
		TextView countsView = (TextView) replyDialog.findViewById(R.id.words_count);
		
		//控制本版本隐藏功能项
		expressionView.setVisibility(View.GONE);
		cameraView.setVisibility(View.GONE);
		galleryView.setVisibility(View.GONE);
		countsView.setVisibility(View.GONE);
		
		TextView cancelView = (TextView) replyDialog.findViewById(R.id.reply_cancel);
		ImageView replySend = (ImageView) replyDialog.findViewById(R.id.reply_send);
		cancelView.setOnClickListener(onClickListener);
		replySend.setOnClickListener(onClickListener);
		// The field must be focusable and focused before the soft keyboard can be requested for
		// it.
		inputText.setFocusable(true);
		inputText.setFocusableInTouchMode(true);
		inputText.requestFocus();
		
		// The task runs on the Timer's own thread 300 ms later. By then replyDialog.show(), called
		// below, has already run.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) inputText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(inputText, 0);
			}
		}, 300);
		
		replyDialog.getWindow().setGravity(Gravity.BOTTOM);
		replyDialog.show();
	}
	
	/**
	 * 发布评论/回复评论
	 * 
	 * @param objectType
	 * @param bid
	 * @param reply_id
	 * @param reply
	 * @param imagecount
	 * @param imageArray
	 */
	private void sendReply(String objectType, String bid, String reply_id, String reply, String imagecount, String[] imageArray) {
		if (AppUtil.isNetwork(mContext)) {
			HttpHelper.getInstance().postReply(objectType, bid, reply_id, reply, imagecount, null, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					try {
						// When reply() returns false nothing happens at all: no message, and the
						// dialog stays closed.
						boolean isSucess = TopicReply.reply(jsonObject);
						if (isSucess) {
							if(mListView.getFooterViewsCount()>0) {
								mListView.removeFooterView(footView);
							}
							pullToRefreshListView.setPullToRefreshEnabled(true);
							AppUtil.showShortMessage( mContext, getString(R.string.comment_success));
							// 添加刚插入评论
							TopicReply item = new TopicReply();
							User user = MyApplication.userConfig.getUserInfo();
							item.image = user.image;
							item.nickname = user.nickname;
							item.reply = inputText.getText().toString();
							item.replytime = System.currentTimeMillis()/1000;
							// mTmpTopicReplyList holds the loaded replies plus local posts, so the
							// new item shows below them.
							mTmpTopicReplyList.add(item);
							// mAdapter is still null when no page has loaded, as after an empty or
							// failed load. The adapter is then created here on the combined list.
							if(mAdapter == null) {
								mAdapter = new TopicReplyAdapter(mContext, mTmpTopicReplyList, null);
								mListView.setAdapter(mAdapter);
							} else {
								mAdapter.update(mTmpTopicReplyList);
							}
						} 
					} catch (DxyException e) {
						e.printStackTrace();
						// A parse error in the post response takes the same path as a network
						// failure.
						onFailure(e);
					}

				}

				// The reply is not lost: the box comes back with the typed text for another try.
				@Override
				public void onFailure(Throwable throwable) {
					AppUtil.showShortMessage(mContext, getString(R.string.send_fail));
					// The dialog is shown again only while the activity is not finishing.
					if (!isFinishing()) {
						replyDialog.show();
					}
				}

			});
		} else {
			// With no network the dialog has already been dismissed, but inputText still holds the
			// typed text. A pending refresh spinner is closed as well.
			if (isRefresh) {
				pullToRefreshListView.onRefreshComplete();
				isRefresh = false;
			}
			AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
		}
	}
	
	/**
	 * mListView的footview的点击事件
	 * 点击后请求下一页数据。
	 */
	private boolean isMoreClicked = false;
	private View.OnClickListener moreItemBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The footer is made unclickable while the page loads, so repeated taps send no extra
			// requests. The response handlers re-enable it.
			footTextView.setText(getString(R.string.loading));
			footTextView.setClickable(false);
			isMoreClicked = true;
			// The page number comes from PageBean.getNextPage.
			initReplyList(objectId, objectType, "20",""+pageBean.getNextPage());
		}
	};
}
