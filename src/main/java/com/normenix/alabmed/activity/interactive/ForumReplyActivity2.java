/*
 * Shows one forum post with its replies in a paged pull-to-refresh list, and lets a logged-in user
 * reply with text, expression icons and pictures, star or unstar the post, and open the author's
 * profile. Post details arrive as Intent extras. init reads them, takes the star state from the
 * favorites cache, builds the action bar and list, then showListData requests the first page
 * through initReplyList. Pull-to-refresh, "load more" and a successful sendReply all go back
 * through initReplyList, with isRefresh and isMoreClicked marking which path started the request.
 * The reply dialog gathers text and expression spans, while onActivityResult fills imageList and
 * imagecount, which sendReply then posts.
 */
package com.normenix.alabmed.activity.interactive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.activity.more.PersonalActivity;
import com.normenix.alabmed.adapter.ForumReplyAdapter;
import com.normenix.alabmed.app.DGridView;
import com.normenix.alabmed.cache.ForumFavoritesCache;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Favorites;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.model.TopicReply;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DateUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.ExpressionUtil;
import com.normenix.alabmed.util.ImageTagHandler;
import com.normenix.alabmed.util.ImageUtil;
import com.normenix.alabmed.util.image.SmartImageView;
import com.normenix.alabmed.util.urlimage.MyImageGetter;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumReplyActivity2 extends BaseActivity {

	private LayoutInflater inflater; // 实例化View

	private ForumFavoritesCache forumFavoritesCache; // 收藏缓存

	/**
	 * Copied into objectType in init and sent as the type of every reply-list and reply request.
	 */
	private final String FORUM_TYPE = "2"; // 贴子类型

	private ListView mListView; // 列表

	private ForumReplyAdapter mAdapter; // 列表适配器

	private PullToRefreshListView pullToRefreshListView; // 下拉刷新列表

	private PageBean pageBean; // 列表数据管理类

	/**
	 * Holds every page loaded since the last reset; a response that is not a "load more" clears it
	 * before the new page is added.
	 */
	private List<TopicReply> topicReplyList; // 从服务器上获取的列表数据

	/**
	 * Copy handed to the adapter, rebuilt from topicReplyList after each non-empty page, so the
	 * adapter never holds the accumulating list itself.
	 */
	private List<TopicReply> tmpTopicReplyList; // 临时列表数据

	/**
	 * Added as the list footer only after a page with replies; removed again when PageBean reports
	 * the last page or the empty state is shown.
	 */
	private View footView; // 列表下方的布局

	private TextView footTextView; // 列表下方文本

	private TextView forum_reply_inputbox; // 底部回复区

	private SmartImageView imageView; // 头像框

	private TextView titleView; // 标题

	private ImageView showTitleView;// 标题View

	private TextView nicknameView;// 昵称View

	private TextView timeView;// 时间

	private TextView contentView;// 内容

	/**
	 * Number of pictures attached to the reply being written: set to 0 each time the dialog is
	 * built and raised by onActivityResult; sending needs text or a count above 0.
	 */
	private int imagecount = 0;// 图片个数

	private Dialog replyDialog; // 回复输入框

	private View parent; // 父view

	/**
	 * Filled from Intent extras in initIntentExtra; bid is only passed on to postReply.
	 */
	private String objectId, title, imageUrl, uid, nickname, content, bid; // 贴子ID、标题、头像、用户ID、昵称、内容、版块ID

	/**
	 * Post time from the Intent, 0 when the extra is absent, shown as yyyy-MM-dd in the header.
	 */
	private long addtime;

	private String objectType; // 贴子类型

	private String to = ""; // 回复

	private ImageView cameraView, galleryView, expressionView; // 拍照、相册、表情按钮

	private DGridView expressionGridView; // 表情键盘

	/**
	 * Matches a bracketed run of lowercase letters, such as "[abc]", the same form of tag
	 * itemClickListener appends; used when the post content is turned into expression images.
	 */
	private String pattern = "\\[[a-z]*\\]"; // 正则表达式

	/**
	 * Fixed at 111 slots and filled by grid position in getExpressionAdapter; a slot whose lookup
	 * fails keeps 0.
	 */
	private int[] imageIds = new int[111]; // 表情id

	private EditText inputText; // 输入框

	/**
	 * True while a "load more" request is pending; it makes onSuccess append rather than replace,
	 * and every completion path clears it.
	 */
	private boolean isMoreClicked = false;// 加载更多是否被点击

	private static final int PHOTO_SUCCESS = 1100;// 表示是从相册选择

	private static final int CAMERA_SUCCESS = 1200;// 表示是拍照获得

	/**
	 * Follows the favorites cache: it picks deleteStar or addStar and is flipped only after the
	 * server confirms success.
	 */
	private boolean isStared = false; // 是否已收藏

	/**
	 * Local paths of the attached pictures; null until the first picture and set back to null each
	 * time the dialog is built.
	 */
	private List<String> imageList; // 图片集

	/**
	 * Progress dialog for removing the favorite; shown in onStart and dismissed on success or
	 * failure.
	 */
	private ProgressDialog progress1;

	/**
	 * Progress dialog for adding the favorite, handled the same way as progress1.
	 */
	private ProgressDialog progress2;

	/**
	 * The post header is added only while this is true, and the single retry in onFailure works
	 * only while it is true; the first handled response sets it false.
	 */
	private boolean isFirstLoading = true; // 是否第一次加载

	/**
	 * Limits the automatic first-load retry to one attempt.
	 */
	private boolean isRetried = false; // 第一次加载失败后是否已重试

	private View dialogView; // 输入框布局

	/**
	 * Set while the pull indicator is showing; each completion path calls onRefreshComplete only
	 * when it is set, then clears it.
	 */
	private boolean isRefresh; // 是否下拉刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_reply_activity2);

		// Must be set before init, which inflates the footer view with it.
		inflater = LayoutInflater.from(mContext);

		init();
	}

	private void init() {
		/* 初始化Intent 内容 */
		initIntentExtra();

		/* 显示主面板 */
		forumFavoritesCache = ForumFavoritesCache.getInstance(mContext);
		// A non-empty cached entry for this post (default "") means it is already starred; this
		// picks the action bar icon below.
		isStared = AppUtil.isNotEmpty(forumFavoritesCache.getFavorites(objectId, ""));
		objectType = FORUM_TYPE;
		pageBean = new PageBean();
		// Count starts at zero and grows by the size of each loaded page; PageBean uses it when
		// deciding the last page.
		pageBean.count = 0;

		// The right button's icon shows the star state, and its clicks reach clickListener as
		// actionbar_right_btn.
		createActionBar(true, null, "帖子详情", null, -1,
				isStared ? R.drawable.guidebook_collect_icon_hold : R.drawable.guidebook_collect_icon, clickListener);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.forum_reply_list);
		mListView = pullToRefreshListView.getRefreshableView();
		forum_reply_inputbox = (TextView) findViewById(R.id.forum_reply_inputbox);

		/* 设置底部加载更多按钮 */
		footView = inflater.inflate(R.layout.list_footview, null);
		footTextView = (TextView) footView.findViewById(R.id.tv_next_ten);
		footTextView.setOnClickListener(moreItemBtnClickListener);
		// Hidden until the first page with replies makes it visible.
		footView.setVisibility(View.GONE);
		topicReplyList = new ArrayList<TopicReply>();
		tmpTopicReplyList = new ArrayList<TopicReply>();
		// Both lists start empty.
		tmpTopicReplyList.addAll(topicReplyList);

		mListView.setFastScrollEnabled(false);
		pullToRefreshListView.setOnRefreshListener(refreshListener);
		forum_reply_inputbox.setOnClickListener(clickListener);

		/* 初始化列表 */
		if (AppUtil.isNetwork(mContext)) {
			showListData();
		} else {
			AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
		}

	}

	/**
	 * 显示列表数据
	 */
	private void showListData() {
		// Set before setRefreshing so that whichever callback finishes the request also closes the
		// indicator.
		isRefresh = true;
		pullToRefreshListView.setRefreshing();
		// Every request uses a page size of "20" and the page index from pageBean.
		initReplyList(objectId, objectType, "20", "" + pageBean.pageIndex);
	}

	/**
	 * 初始化Intent 内容
	 */
	private void initIntentExtra() {
		Intent intent = getIntent();
		objectId = intent.getStringExtra("objectId");
		title = intent.getStringExtra("title");
		imageUrl = intent.getStringExtra("imageUrl");
		uid = intent.getStringExtra("uid");
		nickname = intent.getStringExtra("nickname");
		addtime = intent.getLongExtra("addtime", 0);
		content = intent.getStringExtra("content");
		bid = intent.getStringExtra("bid");
	}

	/**
	 * 加载回复列表
	 * 
	 * @param id
	 * @param type
	 * @param pageSize
	 * @param pageIndex
	 */
	private void initReplyList(String id, String type, String pageSize, String pageIndex) {
		// All three callbacks reset the footer text, clickability and the isRefresh/isMoreClicked
		// flags, so the list is never left stuck in a loading state.
		HttpHelper.getInstance().getTopicReplyList(id, type, pageSize, pageIndex, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					List<TopicReply> mTopicReplyList = TopicReply.parseTopicReplyList(jsonObject);
					// A page with at least one reply is merged and shown; an empty or null page
					// shows the empty state only when nothing has been loaded yet.
					if (mTopicReplyList != null && mTopicReplyList.size() >= 1) {
						pageBean.count += mTopicReplyList.size();
						footView.setVisibility(View.VISIBLE);
						if (isFirstLoading) {
							// The header is inflated and added only on the first loaded response;
							// later pages would otherwise add one header each.
							mListView.addHeaderView(getHeaderView());
						}
						// A refresh, the first load or a reload after replying replaces the list;
						// only "load more" appends.
						if (!isMoreClicked) {
							topicReplyList.clear();
						}
						topicReplyList.addAll(mTopicReplyList);
						tmpTopicReplyList.clear();
						tmpTopicReplyList.addAll(topicReplyList);
						// A fresh adapter is set on each page. The last visible position is read
						// before setAdapter and restored after it, so the view stays near where
						// the user was, e.g. at row 19 after page 2 arrives.
						mAdapter = new ForumReplyAdapter(mContext, tmpTopicReplyList);
						int position = mListView.getLastVisiblePosition();
						mListView.setAdapter(mAdapter);
						isFirstLoading = false;
						// The footer is added once; later pages find it already present.
						if (mListView.getFooterViewsCount() <= 0)
							mListView.addFooterView(footView);
						mListView.setSelection(position);
					} else if (topicReplyList.size() < 1) {
						if (isFirstLoading) {
							mListView.addHeaderView(getHeaderView());
						}
						isFirstLoading = false;

						// On API 18 and lower the tip view becomes the only fixed header of a
						// HeaderViewListAdapter with no data adapter; on newer versions the
						// adapter is cleared and a toast is shown.
						ListView.FixedViewInfo headerInfo = mListView.new FixedViewInfo();
						headerInfo.isSelectable = false;
						headerInfo.view = getLinearLayout();
						ArrayList<ListView.FixedViewInfo> headerInfos = new ArrayList<ListView.FixedViewInfo>();
						headerInfos.add(headerInfo);
						HeaderViewListAdapter headerViewListAdapter = new HeaderViewListAdapter(headerInfos, null, null);
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
							mListView.setAdapter(headerViewListAdapter);
						else {
							mListView.setAdapter(null);
							AppUtil.showLongMessage(mContext, "暂无回复");
						}

						if (mListView.getFooterViewsCount() > 0)
							mListView.removeFooterView(footView);
						// Further pulls are turned off once the empty state is shown.
						pullToRefreshListView.setPullToRefreshEnabled(false);
					}

					// Checked after either branch, so the footer also goes when the page just
					// loaded is the last.
					if (pageBean.isLastPage() && mListView.getFooterViewsCount() > 0)
						mListView.removeFooterView(footView);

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
					footTextView.setText(getString(R.string.loading_more));
					footTextView.setClickable(true);
					isMoreClicked = false;
					// Replies already shown stay; only a list with none shows the empty state.
					if (topicReplyList.size() >= 1) {
						return;
					}

					if (isFirstLoading) {
						mListView.addHeaderView(getHeaderView());
					}
					isFirstLoading = false;

					ListView.FixedViewInfo headerInfo = mListView.new FixedViewInfo();
					headerInfo.isSelectable = true;
					headerInfo.view = getLinearLayout();
					ArrayList<ListView.FixedViewInfo> headerInfos = new ArrayList<ListView.FixedViewInfo>();
					headerInfos.add(headerInfo);
					HeaderViewListAdapter headerViewListAdapter = new HeaderViewListAdapter(headerInfos, null, null);
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
						mListView.setAdapter(headerViewListAdapter);
					else {
						mListView.setAdapter(null);
						AppUtil.showLongMessage(mContext, "暂无回复");
					}

					if (mListView.getFooterViewsCount() > 0)
						mListView.removeFooterView(footView);
					pullToRefreshListView.setPullToRefreshEnabled(false);

				}
			}

			@Override
			public void onFailure(Throwable throwable, JSONObject jsonObject) {
				// The JSON variant forwards to the String variant so both share one retry rule.
				onFailure(throwable, (String) null);
			}

			@Override
			public void onFailure(Throwable throwable, String s) {
				// Until a response has loaded, a failure resets paging and requests page 1 again,
				// once. After that, the error is shown and the refresh and "load more" flags are
				// released so the user can try again.
				if (isFirstLoading && !isRetried) {
					isRetried = true;
					pageBean.pageIndex = 1;
					pageBean.count = 0;
					initReplyList(objectId, objectType, "20", "" + pageBean.pageIndex);
				} else {
					AppUtil.showShortMessage(mContext, "加载失败, 请重试");
					if (isRefresh) {
						pullToRefreshListView.onRefreshComplete();
						isRefresh = false;
					}
					footTextView.setText(getString(R.string.loading_more));
					footTextView.setClickable(true);
					isMoreClicked = false;
				}
			}
		});
	}

	/**
	 * 空列表的信息显示
	 * 
	 * @return
	 */
	public View getLinearLayout() {

		// A new no_result view is inflated on each call, so each empty state gets its own view;
		// the message text is hidden and only the tip image shows.
		View linearLayout = LayoutInflater.from(mContext).inflate(R.layout.no_result, null);

		ImageView mImageView = (ImageView) linearLayout.findViewById(R.id.no_result_image);

		((TextView) linearLayout.findViewById(R.id.response_message)).setVisibility(View.GONE);

		mImageView.setImageResource(R.drawable.forum_detail_tips);

		mImageView.setVisibility(View.VISIBLE);

		return linearLayout;

	}

	/**
	 * 获得列表头部信息
	 * 
	 * @return
	 */
	public View getHeaderView() {
		// Each call reassigns the header view fields, so the forum_show_title case in
		// clickListener acts on the titleView of the most recently inflated header.
		View headerView = LayoutInflater.from(mContext).inflate(R.layout.forum_reply_header, null);
		titleView = (TextView) headerView.findViewById(R.id.forum_reply_header_title);
		showTitleView = (ImageView) headerView.findViewById(R.id.forum_reply_header_show_title);
		imageView = (SmartImageView) headerView.findViewById(R.id.forum_reply_header_image);
		nicknameView = (TextView) headerView.findViewById(R.id.forum_reply_header_nickname);
		timeView = (TextView) headerView.findViewById(R.id.forum_reply_header_time);
		contentView = (TextView) headerView.findViewById(R.id.forum_reply_header_content);
		titleView.setText(title);
		// Tapping the title icon hides or shows the title.
		showTitleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (titleView.getVisibility() == View.VISIBLE) {
					titleView.setVisibility(View.GONE);
				} else if (titleView.getVisibility() == View.GONE) {
					titleView.setVisibility(View.VISIBLE);
				}
			}
		});
		imageView.setImageUrl(imageUrl);
		// The avatar click goes through clickListener to toPersonal.
		imageView.setOnClickListener(clickListener);
		nicknameView.setText(nickname);
		String time = DateUtil.getDateFormat(addtime, "yyyy-MM-dd");
		timeView.setText(time);
		Log.e("url tiezi ", content);
		// MyImageGetter supplies the images for img tags, drawing them into contentView, and
		// ImageTagHandler handles the other tags.
		Spanned spanned = Html.fromHtml(content, new MyImageGetter(this, contentView), new ImageTagHandler(this));
		contentView.setText(spanned);
		// Makes links in the post content clickable.
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
		try {
			// Swaps the bracketed expression tags for images; if one of the caught exceptions is
			// thrown, the plain HTML text set above stays.
			SpannableString spannableString = ExpressionUtil.getExpressionImage(mContext, spanned, pattern);
			contentView.setText(spannableString);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return headerView;
	}

	/**
	 * 点击回复按钮、显示回复弹框
	 * 
	 * @param v
	 * @return
	 */
	private void showReplyInputDialog(View v) {

		// A new layout is inflated each time the dialog is built, while the Dialog object itself
		// is created once and reused.
		dialogView = LayoutInflater.from(mContext).inflate(R.layout.reply_footer_view, null);

		if (replyDialog == null)
			replyDialog = new Dialog(thisActivity, R.style.reply_input);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		replyDialog.setContentView(dialogView, lp);

		// The views are found through the dialog because setContentView above has just attached
		// the new layout.
		inputText = (EditText) replyDialog.findViewById(R.id.reply_content);

		TextView countsView = (TextView) replyDialog.findViewById(R.id.words_count);
		cameraView = (ImageView) replyDialog.findViewById(R.id.reply_camera);
		galleryView = (ImageView) replyDialog.findViewById(R.id.reply_gallery);
		expressionView = (ImageView) replyDialog.findViewById(R.id.reply_expression);
		expressionGridView = (DGridView) replyDialog.findViewById(R.id.expression_gridview);

		TextView replyTitleView = (TextView) replyDialog.findViewById(R.id.reply_title);
		TextView cancelView = (TextView) replyDialog.findViewById(R.id.reply_cancel);
		ImageView replySend = (ImageView) replyDialog.findViewById(R.id.reply_send);

		replyTitleView.setText(getString(R.string.reply_title));
		replyTitleView.setVisibility(View.VISIBLE);
		countsView.setVisibility(View.GONE);
		cancelView.setOnClickListener(clickListener);
		replySend.setOnClickListener(clickListener);
		cameraView.setOnClickListener(clickListener);
		galleryView.setOnClickListener(clickListener);
		expressionView.setOnClickListener(clickListener);

		expressionGridView.setAdapter(getExpressionAdapter());
		expressionGridView.setOnItemClickListener(itemClickListener);

		// Pictures from an earlier reply are dropped when a new one starts.
		imagecount = 0;
		imageList = null;

		/* 键盘弹出 */
		inputText.setFocusable(true);
		inputText.setFocusableInTouchMode(true);
		inputText.requestFocus();
		// The keyboard request runs 300 ms later on a Timer thread, after replyDialog.show() below
		// has been called.
		Timer timer = new Timer();

		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) inputText.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(inputText, 0);
			}
		}, 300);

		// The dialog sits at the bottom of the screen, above the keyboard.
		replyDialog.getWindow().setGravity(Gravity.BOTTOM);

		replyDialog.show();
	}

	/**
	 * 发送回复
	 * 
	 * @param type
	 * @param id
	 * @param content
	 * @param imageCounts
	 */
	private void sendReply(String type, String id, String content, String imageCounts, List<String> imageList) {
		// The board id from the Intent goes with the post id, text, picture count and picture
		// paths.
		HttpHelper.getInstance().postReply(type, bid, id, content, imageCounts, imageList, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {

				try {
					// A false result does nothing more: no message and no reload.
					boolean success = TopicReply.reply(jsonObject);
					if (success) {
						AppUtil.showShortMessage(mContext, getString(R.string.reply_success));
						// After a reply the list is cleared and paging reset, then page 1 is
						// loaded again; isMoreClicked is false, so the reply list is replaced, not
						// appended.
						topicReplyList.clear();
						pageBean.count = 0;
						pageBean.pageIndex = 1;
						initReplyList(objectId, objectType, "20", "" + pageBean.pageIndex);
					}
				} catch (DxyException e) {
					e.printStackTrace();
					// Parse errors take the same path as network failures.
					onFailure(e);
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				// The reply box comes back with the text and pictures as they were, to send again.
				AppUtil.showShortMessage(mContext, getString(R.string.send_fail));
				if (!isFinishing()) {
					replyDialog.show();
				}
			}
		});
	}

	/**
	 * One listener serves the action bar, the input bar, the header avatar and the reply dialog's
	 * buttons, and it dispatches on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.reply_gallery:
				// Opens the system picker for any image type; the result comes back to
				// onActivityResult as PHOTO_SUCCESS.
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				getImage.addCategory(Intent.CATEGORY_OPENABLE);
				getImage.setType("image/*");
				startActivityForResult(getImage, PHOTO_SUCCESS);
				break;
			case R.id.reply_camera:
				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				// The camera writes the full-size picture to header.jpg at the root of external
				// storage, the same path CAMERA_SUCCESS reads, so each capture overwrites the
				// last.
				Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "header.jpg"));
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(getImageByCamera, CAMERA_SUCCESS);
				break;
			case R.id.actionbar_right_btn:
				// Starring needs a login; otherwise a prompt offers LoginActivity, and cancel just
				// closes it.
				if (MyApplication.userConfig.isLogin()) {
					if (isStared) {
						deleteStar();
					} else {
						addStar();
					}
				} else {
					new AlertDialog.Builder(mContext)
					.setTitle(R.string.dialog_prompt)
					.setMessage("您未登录，是否登录？")
					.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {

								}
							})
							.setPositiveButton(R.string.dialog_confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											Intent intent = new Intent(mContext, LoginActivity.class);
											start_activity(intent);
										}
									}
									).show();
				}
				break;
			case R.id.forum_reply_header_image:
				toPersonal();
				break;
			// Only logged-in users get the reply dialog; others get the same login prompt.
			case R.id.forum_reply_inputbox:
				if (MyApplication.userConfig.isLogin())
					showReplyInputDialog(view);
				else {
					new AlertDialog.Builder(mContext)
			        .setTitle(R.string.dialog_prompt)
			        .setMessage("您未登录，是否登录？")
			        .setNegativeButton(R.string.dialog_cancel,
			                new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface dialogInterface, int i) {

			                    }
			                })
			        .setPositiveButton(R.string.dialog_confirm,
			                new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface dialogInterface, int i) {
			                    	Intent intent = new Intent(mContext, LoginActivity.class);
			                    	start_activity(intent);
			                    }
			                }
			        ).show();
				}
				break;
			case R.id.forum_show_title:
				if (titleView.getVisibility() == View.VISIBLE) {
					titleView.setVisibility(View.GONE);
				} else if (titleView.getVisibility() == View.GONE) {
					titleView.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.reply_cancel:
				replyDialog.dismiss();
				break;
			case R.id.reply_send:
				// A reply needs text or at least one picture; otherwise the dialog stays open with
				// a notice.
				if (AppUtil.isEmpty(inputText.getText().toString()) && imagecount == 0) {
					AppUtil.showShortMessage(mContext, getString(R.string.send_fail_notice));
					return;
				}
				// The dialog closes before the request; sendReply's onFailure shows it again.
				replyDialog.dismiss();
				String text = inputText.getText().toString().replace("[local]1[/local]", "")
						.replace("[local]1[/local]", "");
				sendReply(objectType, objectId, text, imagecount + "", imageList);

				break;
			case R.id.reply_expression:
				if (expressionGridView.getVisibility() == View.VISIBLE) {
					expressionGridView.setVisibility(View.GONE);
				} else {
					expressionGridView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * AdapterView ItemClickListener
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// Decodes the icon for the tapped cell so it can be shown in the input box.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageIds[pos % imageIds.length]);
			ImageSpan imageSpan = new ImageSpan(ForumReplyActivity2.this, bitmap);
			// The drawable's resource entry name, taken after the last "/", becomes the tag text
			// "[name]".
			String str = view.getResources().getResourceName(imageIds[pos]);
			str = str.substring(str.lastIndexOf("/") + 1, str.length());
			str = "[" + str + "]";
			SpannableString spannableString = new SpannableString(str);
			// The span covers the whole tag, so the box shows the icon while the text keeps the
			// tag, and the tag is what gets sent.
			spannableString.setSpan(imageSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			inputText.append(spannableString);
			expressionGridView.setVisibility(View.GONE);
		}
	};

	private SimpleAdapter getExpressionAdapter() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Reads the asset as a JSON object whose "expression" array lists the icons.
		String expressionFile = getFromAssets("expression.txt");
		JSONArray expressionJsonArray = null;
		SimpleAdapter simpleAdapter = null;
		try {
			JSONObject expressionJsonObj = new JSONObject(expressionFile);
			expressionJsonArray = AppUtil.getJsonArray(expressionJsonObj, "expression");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (expressionJsonArray != null) {

			for (int i = 0; i < expressionJsonArray.length(); i++) {
				try {
					Class<R.drawable> c = R.drawable.class;
					Field field = null;
					JSONObject expressionObject = AppUtil.getJsonObject(expressionJsonArray, i);
					String id = AppUtil.getJsonStringValue(expressionObject, "title");
					// Each entry's "title" names a field of R.drawable, and reflection reads that
					// field's resource id.
					field = c.getDeclaredField(id);
					int resourceId = Integer.parseInt(field.get(null).toString());
					// Ids are stored by array index; when a lookup fails the slot keeps 0 and the
					// cell is still added.
					imageIds[i] = resourceId;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("image", imageIds[i]);
				listItems.add(listItem);
			}

			simpleAdapter = new SimpleAdapter(this, listItems, R.layout.single_expression_cell, new String[] { "image" },
					new int[] { R.id.expression_image });
			return simpleAdapter;
		} else {
			// Returns null when the asset could not be parsed into an expression array.
			return simpleAdapter;
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled or failed pickers leave the attachments unchanged.
		if (resultCode == RESULT_OK) {
			Bitmap bitMap;
			switch (requestCode) {
			case PHOTO_SUCCESS:
				// The chosen image is decoded from its Uri, saved to a local cache file, and that
				// path is added to imageList.
				Uri originalUri = intent.getData();
				ContentResolver resolver = getContentResolver();
				Bitmap galleryBitmap = ImageUtil.saveGalleryData(originalUri, resolver);
				if (galleryBitmap != null) {
					if (imageList == null) {
						imageList = new ArrayList<String>();
					}
					imageList.add(ImageUtil.savePhotoCacheToLocal(intent, galleryBitmap));
					imagecount++;
					AppUtil.showShortMessage(mContext, "已添加 " + imagecount + " 张图片");
				} else {
					AppUtil.showShortMessage(mContext, "添加图片失败，请重试");
				}
				break;
			case CAMERA_SUCCESS:
				// Reads the file the capture intent wrote through EXTRA_OUTPUT; a null bitmap
				// counts as a failed attachment.
				Bitmap cameraBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/header.jpg");
				if (cameraBitmap != null) {
					bitMap = ImageUtil.saveCameraData(cameraBitmap);
					if (imageList == null) {
						imageList = new ArrayList<String>();
					}
					imageList.add(ImageUtil.savePhotoCacheToLocal(intent, bitMap));
					imagecount++;
					AppUtil.showShortMessage(mContext, "已添加 " + imagecount + " 张图片");
				} else {
					AppUtil.showShortMessage(mContext, "添加图片失败，请重试");
				}
				break;
			}
		}
	}

	/**
	 * 读取assets文件内容
	 * 
	 * @param fileName
	 * @return
	 */
	public String getFromAssets(String fileName) {
		String result = "";
		try {
			InputStream in = getResources().getAssets().open(fileName);
			// The buffer is sized from available() and filled by one read; on any exception the
			// result stays "", which JSONObject rejects, so getExpressionAdapter then returns
			// null.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 发送回复确认提示框
	 */
	public void showEnsureDialog() {
		AlertDialog sendEnsureDialog = new AlertDialog.Builder(this).create();
		sendEnsureDialog.setTitle(getString(R.string.send_priv_notice));
		sendEnsureDialog.setMessage(getString(R.string.send_priv_msg));
		// The positive slot carries the cancel label and the negative slot the confirm label, and
		// sendListener handles only BUTTON_NEGATIVE, so the confirm-labelled button opens the
		// reply dialog.
		sendEnsureDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_cancel), sendListener);
		sendEnsureDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_confirm), sendListener);
		sendEnsureDialog.show();
	}

	DialogInterface.OnClickListener sendListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				showReplyInputDialog(parent);
				break;
			}
		}
	};

	/**
	 * 下拉刷新监听器
	 */
	PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (AppUtil.isNetwork(mContext)) {
				isRefresh = true;
				// A pull reloads from page 1 with the count reset; isMoreClicked stays false, so
				// onSuccess replaces the list.
				pageBean.pageIndex = 1;
				pageBean.count = 0;
				initReplyList(objectId, objectType, "20", "" + pageBean.pageIndex);
			} else {
				// Without a network the indicator is closed at once and no request is sent.
				pullToRefreshListView.onRefreshComplete();
				AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
			}
		}
	};

	/**
	 * 加载更多
	 */
	private View.OnClickListener moreItemBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The footer is disabled while loading so repeated taps send no extra requests; every
			// callback path enables it again.
			footTextView.setText(getString(R.string.loading));
			footTextView.setClickable(false);
			isMoreClicked = true;
			// Asks PageBean for the next page index to request.
			initReplyList(objectId, objectType, "20", "" + pageBean.getNextPage());
		}
	};

	/**
	 * 转向个人中心
	 */
	private void toPersonal() {

		if (MyApplication.userConfig.isLogin()) {
			Intent intent = new Intent();
			// Passes the post author's id, nickname and avatar to the profile screen.
			intent.putExtra("uuid", uid);
			intent.putExtra("username", nickname);
			intent.putExtra("userimg", imageUrl);
			intent.setClass(mContext, PersonalActivity.class);
			mContext.startActivity(intent);
		} else {
			new AlertDialog.Builder(mContext)
	        .setTitle(R.string.dialog_prompt)
	        .setMessage("您未登录，是否登录？")
	        .setNegativeButton(R.string.dialog_cancel,
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialogInterface, int i) {

	                    }
	                })
	        .setPositiveButton(R.string.dialog_confirm,
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialogInterface, int i) {
	                    	Intent intent = new Intent(mContext, LoginActivity.class);
	                    	start_activity(intent);
	                    }
	                }
	        ).show();
		}
	}

	/**
	 * 删除收藏
	 */
	private void deleteStar() {
		// The favorite id saved by addStar, with "0" when none is cached.
		String favid = forumFavoritesCache.getFavorites(objectId, "0");
		// The same addFavorite call that addStar makes, but with the cached favid, an empty title
		// and "3" in place of "0".
		HttpHelper.getInstance().addFavorite(objectId, "2", favid, "", "3", new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				progress1 = AppUtil.showProgress(thisActivity, "正在删除，请稍后");
			}

			@Override
			public void onSuccess(JSONObject json) {

				if (progress1 != null) {
					progress1.dismiss();
				}
				try {
					boolean success = Favorites.addFavorites(json);
					if (success) {
						// The icon, the cache and isStared change only when the server reports
						// success.
						mActionBar.updateRightButton(R.drawable.guidebook_collect_icon, null);
						forumFavoritesCache.delFavorites(objectId);
						AppUtil.showShortMessage(mContext, getString(R.string.del_success));
						isStared = !isStared;
					} else {
						AppUtil.showShortMessage(mContext, getString(R.string.del_fail));

					}
				} catch (DxyException e) {
					e.printStackTrace();
					AppUtil.showShortMessage(mContext, "删除收藏失败, " + e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable throwable, JSONObject jsonObject) {
				if (progress1 != null) {
					progress1.dismiss();
				}
				AppUtil.showShortMessage(mContext, "删除收藏失败, 请重试");
			}

		});

	}

	/**
	 * 添加收藏
	 */
	private void addStar() {

		HttpHelper.getInstance().addFavorite(objectId, "2", "0", title, "0", new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				progress2 = AppUtil.showProgress(thisActivity, "正在添加, 请稍后");
			}

			@Override
			public void onSuccess(JSONObject json) {
				if (progress2 != null) {
					progress2.dismiss();
				}
				try {
					boolean success = Favorites.addFavorites(json);
					if (success) {

						// The favid from the response's data object is cached under the post id,
						// where deleteStar later finds it.
						String favid = AppUtil.getJsonStringValue(AppUtil.getJsonObject(json, "data"), "favid");
						forumFavoritesCache.addFavorites(objectId, favid);
						AppUtil.showShortMessage(mContext, getString(R.string.fav_success));

						mActionBar.updateRightButton(R.drawable.guidebook_collect_icon_hold, null);
						isStared = !isStared;
					} else {
						AppUtil.showShortMessage(mContext, getString(R.string.fav_fail));

					}
				} catch (DxyException e) {
					e.printStackTrace();
					AppUtil.showShortMessage(mContext, "添加收藏失败, " + e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable throwable, JSONObject jsonObject) {
				if (progress2 != null) {
					progress2.dismiss();
				}
				AppUtil.showShortMessage(mContext, "添加收藏失败, 请重试");
			}
		});
	}

}
