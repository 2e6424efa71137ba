/*
 * Shows one forum topic passed in through the launching Intent, loads its replies page by page
 * from the server, and lets a logged-in user post a public reply, send a private notice to a
 * poster, and add or remove the topic from favourites. init reads the extras, fills the header
 * views and requests the first page. Each successful page response rebuilds the reply rows in
 * replyListLayout and decides whether the load-more footer stays. Public replies and private
 * notices share one reply dialog: isSendPriv and to are set by the click that opened it and read
 * by the send button. Pictures picked from the gallery or taken with the camera come back through
 * onActivityResult and accumulate in imageList and imagecount until the dialog is next opened.
 */
package com.normenix.alabmed.activity.interactive;

import android.annotation.TargetApi;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.app.DGridView;
import com.normenix.alabmed.cache.ForumFavoritesCache;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Favorites;
import com.normenix.alabmed.model.Notice;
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

/**
 * mContext, thisActivity, progress and mActionBar are used here but not declared in this class, so
 * they are inherited.
 */
public class ForumReplyActivity extends BaseActivity {

	/**
	 * Request code for the gallery picker, matched in onActivityResult.
	 */
	private static final int PHOTO_SUCCESS = 1100;

	/**
	 * Request code for the camera capture, matched in onActivityResult.
	 */
	private static final int CAMERA_SUCCESS = 1200;

	/**
	 * Object type sent with the reply-list, reply and favourite requests; init copies it into
	 * objectType.
	 */
	private final String FORUM_TYPE = "2";

	private ScrollView scrollView;
	private TextView titleView;
	private ImageView showTitleView;
	private SmartImageView imageView;
	private TextView nicknameView;
	private TextView timeView;
	private TextView contentView;
	private ImageView forumTipsView;
	private LinearLayout replyListLayout;
	private TextView forum_reply_inputbox;

	private LayoutInflater inflater;
	private String objectId;
	private String title;
	private String imageUrl;
	private String uid;
	private String nickname;
	private long addtime;
	private String content;
	private String objectType;
	private PageBean pageBean;
	private View footView;
	private TextView footTextView;
	private List<TopicReply> topicReplyList;
	private List<TopicReply> tmpTopicReplyList;
	private ForumFavoritesCache forumFavoritesCache;

	private Dialog replyDialog;
	private EditText inputText;
	private ImageView cameraView;
	private ImageView galleryView;
	private ImageView expressionView;
	private DGridView expressionGridView;
	private View dialogView;

	/**
	 * Number of pictures attached since the reply dialog was last opened; a send with empty text
	 * goes through only when this is above zero.
	 */
	private int imagecount = 0;

	/**
	 * Recipient uid for a private notice, taken from a reply row's id view or from the topic's own
	 * uid.
	 */
	private String to = "";

	/**
	 * Regex for bracketed lowercase words such as "[smile]", passed to
	 * ExpressionUtil.getExpressionImage for topic and reply text; the emoticon picker inserts text
	 * of the same bracketed form.
	 */
	private String pattern = "\\[[a-z]*\\]";

	/**
	 * Separate progress dialogs for removing (progress1) and adding (progress2) a favourite, so
	 * they never clash with the inherited progress used by the reply list.
	 */
	private ProgressDialog progress1;
	private ProgressDialog progress2;

	/**
	 * Local paths returned by ImageUtil.savePhotoCacheToLocal; null until the first picture
	 * arrives, and set back to null each time the reply dialog opens.
	 */
	private List<String> imageList;
	/**
	 * Chooses sendNotice over sendReply when send is tapped, and hides the picture and emoticon
	 * controls in the dialog when true.
	 */
	private boolean isSendPriv;

	/**
	 * Drawable ids filled by getExpressionAdapter in asset order; a grid position indexes straight
	 * into it, and a slot whose lookup failed keeps its default 0.
	 */
	private int[] imageIds = new int[111];
	/**
	 * True while a next-page request is in flight, so onSuccess appends instead of replacing;
	 * reset after either outcome.
	 */
	private boolean isMoreClicked = false;
	/**
	 * True until the first page has been drawn; after that each page response clears the layout
	 * before rebuilding.
	 */
	private boolean isFirst = true;
	/**
	 * Mirrors whether the favourites cache holds objectId, and flips only after the server
	 * confirms an add or delete.
	 */
	private boolean isStared = false;
	/**
	 * Avatar view last tapped for a private notice, handed on to showReplyInputDialog once the
	 * notice is confirmed.
	 */
	private View parent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_reply_activity);
		// Used for the footer and for every reply row.
		inflater = LayoutInflater.from(mContext);
		init();
	}

	private void init() {
		// Must run first: the cache lookup, the action bar and the header views all read objectId,
		// title and the other extras.
		initIntentExtra();
		forumFavoritesCache = ForumFavoritesCache.getInstance(mContext);
		// Any non-empty cached value for objectId counts as starred, and the right action-bar icon
		// is picked from that.
		isStared = AppUtil
				.isNotEmpty(forumFavoritesCache.getFavorites(objectId, null));
		objectType = FORUM_TYPE;
		pageBean = new PageBean();
		pageBean.count = 0;
		// clickListener also serves as the action-bar listener; its actionbar_right_btn case
		// toggles the favourite.
		createActionBar(true, null, "帖子详情", null, -1,
				(isStared ? R.drawable.guidebook_collect_icon_hold
						: R.drawable.guidebook_collect_icon), clickListener);

		scrollView = (ScrollView) findViewById(R.id.forum_reply_scroll);
		titleView = (TextView) findViewById(R.id.forum_title);
		showTitleView = (ImageView) findViewById(R.id.forum_show_title);
		imageView = (SmartImageView) findViewById(R.id.forum_image);
		nicknameView = (TextView) findViewById(R.id.forum_nickname);
		timeView = (TextView) findViewById(R.id.forum_time);
		contentView = (TextView) findViewById(R.id.forum_content);
		replyListLayout = (LinearLayout) findViewById(R.id.forum_reply_list);
		forumTipsView = (ImageView) findViewById(R.id.forum_detail_tips);
		forum_reply_inputbox = (TextView) findViewById(R.id.forum_reply_inputbox);

		// 加载更多
		footView = inflater.inflate(R.layout.list_footview, null);
		footTextView = (TextView) footView.findViewById(R.id.tv_next_ten);
		footTextView.setOnClickListener(moreItemBtnClickListener);
		// The footer stays hidden and detached until the first page arrives; onSuccess shows it
		// and appends it after the rows.
		footView.setVisibility(View.GONE);

		topicReplyList = new ArrayList<TopicReply>();
		tmpTopicReplyList = new ArrayList<TopicReply>();
		// Copies an empty list here; onSuccess refills tmpTopicReplyList from topicReplyList
		// before building rows.
		tmpTopicReplyList.addAll(topicReplyList);

		titleView.setText(title);
		showTitleView.setOnClickListener(clickListener);

		imageView.setImageUrl(imageUrl);
		imageView.setOnClickListener(clickListener);

		nicknameView.setText(nickname);
		// Only the date is shown; when the "addtime" extra is absent it is 0.
		String time = DateUtil.getDateFormat(addtime, "yyyy-MM-dd");
		timeView.setText(time);

		// The topic body is HTML: MyImageGetter supplies inline images into contentView,
		// ImageTagHandler handles custom tags, and LinkMovementMethod makes links tappable.
		Spanned tmp = Html.fromHtml(content, new MyImageGetter(this,
				contentView), new ImageTagHandler(this));
		contentView.setText(tmp);
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
		// A second pass swaps emoticon markers for images; if it throws one of the three caught
		// exceptions, the plain HTML text set above stays on screen.
		try {
			SpannableString expression = ExpressionUtil.getExpressionImage(
					mContext, tmp, pattern);
			contentView.setText(expression);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// A logged-out user is offered the login screen; otherwise the dialog opens in
		// public-reply mode.
		forum_reply_inputbox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!MyApplication.userConfig.isLogin()) {
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.dialog_prompt)
							.setMessage("您未登录，是否登录？")
							.setNegativeButton(R.string.dialog_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setPositiveButton(R.string.dialog_confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													mContext,
													LoginActivity.class);
											start_activity(intent);
										}
									}).show();
				} else {
					// Cleared here because an earlier avatar tap may have left private mode on.
					isSendPriv = false;
					showReplyInputDialog(v);
				}
			}
		});

		// First page, 20 replies, starting from whatever pageIndex a new PageBean holds.
		initReplyList(objectId, objectType, "20", "" + pageBean.pageIndex);
	}

	/**
	 * Missing extras leave the strings null and addtime 0.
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
	}

	/**
	 * Fetches one page of replies. On success it merges them into topicReplyList and redraws every
	 * row; any failure only shows a toast and re-enables the footer.
	 */
	private void initReplyList(String objectId, String objectType,
			String pageSize, String pageIndex) {
		HttpHelper.getInstance().getTopicReplyList(objectId, objectType,
				pageSize, pageIndex, new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						// Stored in the inherited progress field, which both onSuccess and
						// onFailure dismiss.
						progress = AppUtil.showProgress(thisActivity);
					}

					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onSuccess(JSONObject json) {
						if (progress != null) {
							progress.dismiss();
						}
						try {
							List<TopicReply> mTopicReplyList = TopicReply
									.parseTopicReplyList(json);
							// count accumulates across pages and is what isLastPage
							// checks.
							pageBean.count += mTopicReplyList.size();
							footView.setVisibility(View.VISIBLE);
							// The tips image follows the size of this page only, so an empty later
							// page shows it even when earlier rows exist.
							if (mTopicReplyList.size() >= 1) {
								forumTipsView.setVisibility(View.GONE);
							} else {
								forumTipsView.setVisibility(View.VISIBLE);
							}

							// A fresh load replaces the list, while a load-more appends to it.
							if (!isMoreClicked) {
								topicReplyList.clear();
							}
							topicReplyList.addAll(mTopicReplyList);
							tmpTopicReplyList.clear();
							tmpTopicReplyList.addAll(topicReplyList);
							// The scroll position is saved here and restored after the rebuild.
							// getVerticalScrollbarPosition exists only from Honeycomb on, hence
							// the NoSuchMethodError guard on older devices.
							int scroll = 0;
							try {
								scroll = scrollView
										.getVerticalScrollbarPosition();
							} catch (java.lang.NoSuchMethodError e) {
								e.printStackTrace();
							}

							// On the first load the layout is still empty. Later every row and the
							// footer are taken out, so the whole list is inserted again once and the
							// footer re-appended as the last child.
							if (!isFirst) {
								replyListLayout.removeAllViews();
							}

							// Each row is inserted at its own index, which keeps the list order
							// and leaves room for the footer after the last row.
							for (int i = 0; i < tmpTopicReplyList.size(); i++) {
								TopicReply mTopicReply = tmpTopicReplyList
										.get(i);
								replyListLayout.addView(
										createTopicItem(mTopicReply), i);
							}

							try {
								scrollView.setVerticalScrollbarPosition(scroll);
							} catch (java.lang.NoSuchMethodError e) {
								e.printStackTrace();
							}

							// The footer is always appended and then taken out again on the last
							// page, so it stays only while more pages remain.
							replyListLayout.addView(footView);
							isFirst = false;

							if (pageBean.isLastPage()) {
								replyListLayout.removeView(footView);
							}

							// Restores the footer label and lets it be tapped again for the next
							// page.
							footTextView.setText(getString(R.string.loading_more));
							footTextView.setClickable(true);
							isMoreClicked = false;

						} catch (DxyException e) {
							e.printStackTrace();
							// A parse error is reported the same way as a network failure.
							onFailure(e, (JSONObject) null);
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						if (progress != null) {
							progress.dismiss();
						}
						AppUtil.showShortMessage(mContext, "加载失败");
						footTextView.setText(getString(R.string.loading_more));
						footTextView.setClickable(true);
						isMoreClicked = false;
					}

					@Override
					public void onFailure(Throwable e, String content) {
						onFailure(e, (JSONObject) null);
					}

				});
	}

	/**
	 * Builds one reply row. The dp-to-px conversion rounds to nearest: at density 2.0, top
	 * 4*2+0.5=8.5 gives 8 px and bottom 10*2+0.5=20.5 gives 20 px.
	 */
	private View createTopicItem(TopicReply mTopicReply) {
		int padding_dp_top = 4;
		int padding_dp_bottom = 10;
		final float scale = getResources().getDisplayMetrics().density;
		int padding_px_top = (int) (padding_dp_top * scale + 0.5f);
		int padding_px_bottom = (int) (padding_dp_bottom * scale + 0.5f);

		View view = inflater.inflate(R.layout.topic_reply_item, null);
		view.setPadding(0, padding_dp_bottom, 0, 0);
		SmartImageView imageView = (SmartImageView) view
				.findViewById(R.id.topic_reply_item_image);
		TextView nicknameView = (TextView) view
				.findViewById(R.id.topic_reply_item_nickname);
		TextView timeView = (TextView) view
				.findViewById(R.id.topic_reply_item_time);
		TextView idView = (TextView) view
				.findViewById(R.id.topic_reply_item_id);
		TextView replyView = (TextView) view
				.findViewById(R.id.topic_reply_item_reply);

		// Tapping a reply's avatar offers login when logged out; otherwise it prepares a private
		// notice to the uid shown in that row.
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View view) {
				if (!MyApplication.userConfig.isLogin()) {
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.dialog_prompt)
							.setMessage("您未登录，是否登录？")
							.setNegativeButton(R.string.dialog_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setPositiveButton(R.string.dialog_confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													mContext,
													LoginActivity.class);
											start_activity(intent);
										}
									}).show();
				} else {
					parent = view;
					isSendPriv = true;
					// The id view is found through the avatar's parent, which must be a
					// RelativeLayout for the cast to hold; if the id view is missing, to keeps its
					// previous value.
					TextView tmp = (TextView) ((RelativeLayout) view
							.getParent()).findViewById(R.id.topic_reply_item_id);
					if (tmp != null) {
						to = tmp.getText().toString();
					}
					showEnsureDialog();
				}
			}
		});

		replyView.setPadding(0, padding_px_top, 0, padding_px_bottom);
		final View footDivider = view.findViewById(R.id.footer_divider);

		// For a null reply the row is left blank and its divider is not made visible.
		if (mTopicReply != null) {
			if (AppUtil.isNotEmpty(mTopicReply.image)) {
				imageView.setImageUrl(mTopicReply.image);
			}

			if (AppUtil.isNotEmpty(mTopicReply.nickname)) {
				nicknameView.setText(mTopicReply.nickname);
			}

			if (AppUtil.isNotEmpty(mTopicReply.replytime + "")) {
				String time = DateUtil.getDateFormat(mTopicReply.replytime,
						"yyyy-MM-dd");
				timeView.setText(time);
			}

			// The uid written here is read back by the avatar click to address a private notice.
			if (AppUtil.isNotEmpty((mTopicReply.uid))) {
				idView.setText(mTopicReply.uid);
			}

			if (AppUtil.isNotEmpty(mTopicReply.reply)) {
				Spanned tmp = Html.fromHtml(mTopicReply.reply,
						new MyImageGetter(this, replyView),
						new ImageTagHandler(this));
				replyView.setText(tmp);
				replyView.setMovementMethod(LinkMovementMethod.getInstance());
				try {
					SpannableString expression = ExpressionUtil
							.getExpressionImage(mContext, tmp, pattern);
					replyView.setText(expression);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}

			footDivider.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * Inflates a new content view on every call but reuses one Dialog, so all the field lookups
	 * below point at the fresh views. Attachments are reset each time.
	 */
	private void showReplyInputDialog(View v) {
		dialogView = LayoutInflater.from(mContext).inflate(
				R.layout.reply_footer_view, null);

		if (replyDialog == null) {
			replyDialog = new Dialog(thisActivity, R.style.reply_input);
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		replyDialog.setContentView(dialogView, lp);

		inputText = (EditText) replyDialog.findViewById(R.id.reply_content);
		final TextView countsView = (TextView) replyDialog
				.findViewById(R.id.words_count);
		cameraView = (ImageView) replyDialog.findViewById(R.id.reply_camera);
		galleryView = (ImageView) replyDialog.findViewById(R.id.reply_gallery);
		expressionView = (ImageView) replyDialog
				.findViewById(R.id.reply_expression);
		expressionGridView = (DGridView) replyDialog
				.findViewById(R.id.expression_gridview);
		final TextView replyTitleView = (TextView) replyDialog
				.findViewById(R.id.reply_title);
		final TextView cancelView = (TextView) replyDialog
				.findViewById(R.id.reply_cancel);
		final ImageView replySend = (ImageView) replyDialog
				.findViewById(R.id.reply_send);

		replyTitleView.setText(getString(R.string.reply_title));
		replyTitleView.setVisibility(View.VISIBLE);
		countsView.setVisibility(View.GONE);
		cancelView.setOnClickListener(clickListener);
		replySend.setOnClickListener(clickListener);

		// Public mode wires up the camera, gallery and emoticon grid; private mode hides them and
		// the title.
		if (!isSendPriv) {
			cameraView.setOnClickListener(clickListener);
			galleryView.setOnClickListener(clickListener);
			expressionView.setOnClickListener(clickListener);

			expressionGridView.setAdapter(getExpressionAdapter());
			expressionGridView.setOnItemClickListener(itemClickListener);
		} else {
			replyTitleView.setVisibility(View.GONE);
			cameraView.setVisibility(View.GONE);
			galleryView.setVisibility(View.GONE);
			expressionView.setVisibility(View.GONE);
		}

		// Pictures attached in an earlier opening are dropped here.
		imagecount = 0;
		imageList = null;
		inputText.setFocusable(true);
		inputText.setFocusableInTouchMode(true);
		inputText.requestFocus();

		// The keyboard is requested 300 ms later on a Timer thread, giving the dialog time to
		// appear and the input time to take focus.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) inputText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(inputText, 0);
			}
		}, 300);

		// Pins the dialog to the bottom of the screen.
		replyDialog.getWindow().setGravity(Gravity.BOTTOM);
		replyDialog.show();
	}

	/**
	 * Posts a public reply. On success it reloads from page 1 with count reset; isMoreClicked is
	 * already false, so the response replaces the list.
	 */
	private void sendReply(String type, String id, String content,
			String imagecount, List<String> imageList) {
		HttpHelper.getInstance().postReply(type, "0", id, content,
				imagecount, imageList, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject json) {
						try {
							boolean success = TopicReply.reply(json);
							if (success) {
								AppUtil.showShortMessage(mContext,
										getString(R.string.reply_success));
								// The rows and the list are cleared before the reload; since
								// isFirst is false by now, onSuccess clears the layout again
								// before redrawing.
								topicReplyList.clear();
								replyListLayout.removeAllViews();
								pageBean.count = 0;
								pageBean.pageIndex = 1;
								initReplyList(objectId, objectType, "20", ""
										+ pageBean.pageIndex);
							}
						} catch (DxyException e) {
							e.printStackTrace();
							onFailure(e);
						}
					}

					@Override
					public void onFailure(Throwable e) {
						// The reply box comes back with the text and pictures as they were, to
						// send again.
						AppUtil.showShortMessage(mContext,
								getString(R.string.send_fail));
						// Skipped once the activity is finishing, because the dialog's window
						// belongs to it.
						if (!isFinishing()) {
							replyDialog.show();
						}
					}

				});
	}

	/**
	 * Sends a private notice without pictures. Only a success response or a parse error produces a
	 * toast here.
	 */
	private void sendNotice(String id, String to, String content,
			String imagecount) {
		HttpHelper.getInstance().sendNotice(id, to, content, imagecount,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject json) {
						try {
							boolean success = Notice
									.sendNotice(json);
							if (success) {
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
	 * Reads expression.txt as JSON and takes its "expression" array. Each entry's "title" is
	 * looked up as an R.drawable field name by reflection; for example, a title "smile" resolves
	 * to R.drawable.smile's id. Returns null when the JSON cannot be parsed.
	 */
	private SimpleAdapter getExpressionAdapter() {
		SimpleAdapter mSimpleAdapter = null;
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

		String content = getFromAssets("expression.txt");
		JSONArray expressionList = null;
		try {
			expressionList = AppUtil.getJsonArray(
					new JSONObject(content), "expression");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (expressionList != null) {
			for (int i = 0; i < expressionList.length(); i++) {
				try {
					Class<R.drawable> c = R.drawable.class;
					String title = AppUtil.getJsonStringValue(
							AppUtil.getJsonObject(expressionList, i), "title");
					// The drawable field is static, so get(null) reads it; its Integer value goes
					// through a string before becoming an int.
					int resourceId = Integer.parseInt(c
							.getDeclaredField(title).get(null).toString());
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
				// An entry whose lookup failed still adds a grid cell, using whatever imageIds
				// held at that slot.
				listItem.put("image", imageIds[i]);
				listItems.add(listItem);
			}
			mSimpleAdapter = new SimpleAdapter(this, listItems,
					R.layout.single_expression_cell, new String[] { "image" },
					new int[] { R.id.expression_image });
		}

		return mSimpleAdapter;
	}

	/**
	 * 从assets目录中读取文件内容
	 */
	public String getFromAssets(String fileName) {
		// Reads the whole asset with one read sized by available(), and returns the empty string
		// on any exception.
		String Result = "";
		try {
			InputStream inStream = getResources().getAssets().open(fileName);
			int lenght = inStream.available();
			byte[] buffer = new byte[lenght];
			inStream.read(buffer);
			Result = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result;
	}

	/**
	 * The positive button carries the cancel label and does nothing; the negative one carries the
	 * confirm label and opens the reply dialog. sendListener relies on this pairing.
	 */
	public void showEnsureDialog() {
		AlertDialog sendEnsureDialog = new AlertDialog.Builder(this).create();
		sendEnsureDialog.setTitle(getString(R.string.send_priv_notice));
		sendEnsureDialog.setMessage(getString(R.string.send_priv_msg));
		sendEnsureDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(R.string.dialog_cancel), sendListener);
		sendEnsureDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getString(R.string.dialog_confirm), sendListener);
		sendEnsureDialog.show();
	}

	DialogInterface.OnClickListener sendListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			// Only BUTTON_NEGATIVE, labelled confirm, continues to the input dialog; isSendPriv
			// and to were set before this dialog was shown.
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				showReplyInputDialog(parent);
				break;
			}
		}
	};

	/**
	 * Shared by the action bar, the header title toggle, the header avatar and every control in
	 * the reply dialog, dispatching on the view id.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.actionbar_right_btn: // 收藏按钮
				if (!MyApplication.userConfig.isLogin()) {
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.dialog_prompt)
							.setMessage("您未登录，是否登录？")
							.setNegativeButton(R.string.dialog_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setPositiveButton(R.string.dialog_confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													mContext,
													LoginActivity.class);
											start_activity(intent);
										}
									}).show();
				} else {
					if (isStared) {
						deleteStar();
					} else {
						addStar();
					}
				}
				break;
			case R.id.forum_show_title:
				// Toggles only between VISIBLE and GONE; an INVISIBLE title is left as it is.
				if (titleView.getVisibility() == View.VISIBLE) {
					titleView.setVisibility(View.GONE);
				} else if (titleView.getVisibility() == View.GONE) {
					titleView.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.forum_image:
				// The header avatar addresses the notice to the topic author's uid from the
				// Intent.
				isSendPriv = true;
				to = uid;
				showEnsureDialog();
				break;
			case R.id.reply_camera:
				// 发送打开照相机的Intent
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri uri_camera = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "header.jpg"));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri_camera);
				startActivityForResult(intent, CAMERA_SUCCESS);
				break;
			case R.id.reply_gallery:
				// Lets the user choose any openable image; the chosen Uri comes back in
				// data.getData().
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, PHOTO_SUCCESS);
				break;
			case R.id.reply_expression:
				if (expressionGridView.getVisibility() == View.VISIBLE) {
					expressionGridView.setVisibility(View.GONE);
				} else {
					expressionGridView.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.reply_cancel:
				replyDialog.dismiss();
				break;
			case R.id.reply_send:
				// A send is refused only when the text is empty and no picture is attached.
				if (AppUtil.isEmpty(inputText.getText().toString())
						&& imagecount == 0) {
					AppUtil.showShortMessage(mContext,
							getString(R.string.send_fail_notice));
				} else {
					replyDialog.dismiss();
					if (isSendPriv) {
						// Notices send the text alone, with the image count fixed at "0".
						sendNotice("0", to, inputText.getText().toString(), "0");
					} else {
						// Any "[local]1[/local]" marker is removed from the text before sending;
						// pictures travel separately in imageList.
						String content = inputText.getText().toString()
								.replace("[local]1[/local]", "")
								.replace("[local]1[/local]", "");
						sendReply(objectType, objectId, content, "" + imagecount, imageList);
					}
				}
				break;
			}
		}
	};

	/**
	 * Turns a grid tap into text. getResourceName gives "package:drawable/name"; everything after
	 * the last slash is wrapped as "[name]", and an ImageSpan shows the bitmap while the text
	 * keeps the marker that pattern matches.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					imageIds[position % imageIds.length]);
			ImageSpan imageSpan = new ImageSpan(ForumReplyActivity.this,
					bitmap);
			String id_str = view.getResources().getResourceName(
					imageIds[position]);
			id_str = id_str.substring(id_str.lastIndexOf("/") + 1,
					id_str.length());
			id_str = "[" + id_str + "]";
			SpannableString spannableString = new SpannableString(id_str);
			spannableString.setSpan(imageSpan, 0, id_str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			inputText.append(spannableString);
			expressionGridView.setVisibility(View.GONE);
		}
	};

	/**
	 * Removes the favourite through the same addFavorite request, sending the cached favid
	 * (default "0") and different trailing arguments. On success it resets the icon, drops the
	 * cache entry and flips isStared.
	 */
	private void deleteStar() {
		String favid = forumFavoritesCache.getFavorites(objectId, "0");
		HttpHelper.getInstance().addFavorite(objectId, FORUM_TYPE, favid, "",
				"3", new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						progress1 = AppUtil
								.showProgress(thisActivity, "正在删除，请稍后");
					}

					@Override
					public void onSuccess(JSONObject json) {
						if (progress1 != null) {
							progress1.dismiss();
						}
						try {
							boolean success = Favorites
									.addFavorites(json);
							if (success) {
								mActionBar.updateRightButton(
										R.drawable.guidebook_collect_icon, null);
								forumFavoritesCache.delFavorites(objectId);
								AppUtil.showShortMessage(mContext,
										getString(R.string.del_success));
								// Flipped only after the server confirms, so a failed delete
								// leaves the starred state unchanged.
								isStared = !isStared;
							} else {
								AppUtil.showShortMessage(mContext,
										getString(R.string.del_fail));
							}
						} catch (DxyException e) {
							e.printStackTrace();
							AppUtil.showShortMessage(mContext, "删除收藏失败, "
									+ e.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						if (progress1 != null) {
							progress1.dismiss();
						}
						AppUtil.showShortMessage(mContext, "删除收藏失败, 请重试");
					}

				});
	}

	/**
	 * Adds the favourite, then stores the favid from the response's "data" object in the cache so
	 * a later deleteStar can send it.
	 */
	private void addStar() {
		HttpHelper.getInstance().addFavorite(objectId, FORUM_TYPE, "0", title,
				"0", new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						progress2 = AppUtil
								.showProgress(thisActivity, "正在添加, 请稍后");
					}

					@Override
					public void onSuccess(JSONObject json) {
						if (progress2 != null) {
							progress2.dismiss();
						}
						try {
							boolean success = Favorites
									.addFavorites(json);
							if (success) {
								String favid = AppUtil
										.getJsonStringValue(
												AppUtil.getJsonObject(json,
														"data"), "favid");
								forumFavoritesCache.addFavorites(objectId,
										favid);
								AppUtil.showShortMessage(mContext,
										getString(R.string.fav_success));
								mActionBar
										.updateRightButton(
												R.drawable.guidebook_collect_icon_hold,
												null);
								// Flipped only on confirmed success, keeping isStared in step with
								// the icon and the cache.
								isStared = !isStared;
							} else {
								AppUtil.showShortMessage(mContext,
										getString(R.string.fav_fail));
							}
						} catch (DxyException e) {
							e.printStackTrace();
							AppUtil.showShortMessage(mContext, "添加收藏失败, "
									+ e.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						if (progress2 != null) {
							progress2.dismiss();
						}
						AppUtil.showShortMessage(mContext, "添加收藏失败, 请重试");
					}
				});
	}

	/**
	 * Disables the footer until the response re-enables it, so a second tap cannot fire a
	 * duplicate request.
	 */
	private View.OnClickListener moreItemBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			footTextView.setText(getString(R.string.loading));
			footTextView.setClickable(false);
			isMoreClicked = true;
			initReplyList(objectId, objectType, "20", ""
					+ pageBean.getNextPage());
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers and captures are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_SUCCESS: {
				// The gallery result is decoded through the ContentResolver, then cached locally
				// so sendReply can upload it by path.
				Uri originalUri = data.getData();
				ContentResolver resolver = getContentResolver();
				Bitmap bitMap = ImageUtil
						.saveGalleryData(originalUri, resolver);
				if (bitMap != null) {
					if (imageList == null) {
						imageList = new ArrayList<String>();
					}
					imageList.add(ImageUtil.savePhotoCacheToLocal(data,
							bitMap));

					imagecount++;
					AppUtil.showShortMessage(mContext, "已添加 " + imagecount
							+ " 张图片");
				} else {
					AppUtil.showShortMessage(mContext, "添加图片失败，请重试");
				}
				break;
			}
			case CAMERA_SUCCESS: {
				// The camera result is read from the file named in EXTRA_OUTPUT, not from the
				// returned Intent.
				Bitmap bt = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory() + "/header.jpg");
				if (bt != null) {
					Bitmap bitMap = ImageUtil
							.saveCameraData(bt);
					if (imageList == null) {
						imageList = new ArrayList<String>();
					}
					imageList.add(ImageUtil.savePhotoCacheToLocal(data,
							bitMap));

					// The count grows only when a bitmap was decoded; after a second picture the
					// toast reads "已添加 2 张图片".
					imagecount++;
					AppUtil.showShortMessage(mContext, "已添加 " + imagecount
							+ " 张图片");
				} else {
					AppUtil.showShortMessage(mContext, "添加图片失败，请重试");
				}
				break;
			}
			}
		}
	}
}
