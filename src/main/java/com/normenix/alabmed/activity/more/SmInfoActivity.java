/*
 * Shows one post and its paged replies in a pull-to-refresh list, with helpers for reply input,
 * emoticons, attached photos and favorites. Every load goes through initSminfo, which asks
 * HttpHelper for the page in pageBean.pageIndex. The parsed response fills both the post and
 * pageBean, and the reply list is replaced or appended depending on isMoreClicked. onResume, the
 * pull gesture and the footer's load-more button all start loads, and the flags isRefresh,
 * isMoreClicked and isFirstLoading carry state from a request to its callback. Favorite ids are
 * kept in favoriteCache under objectId, so a later delete can send the id back.
 */
package com.normenix.alabmed.activity.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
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
import com.normenix.alabmed.activity.interactive.PostSmInfoActivity;
import com.normenix.alabmed.adapter.SmInfoReplyAdapter;
import com.normenix.alabmed.app.DGridView;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Favorites;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.model.SmInfo;
import com.normenix.alabmed.model.SminfoReply;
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.protocol.HTTP;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmInfoActivity extends BaseActivity {
	private LayoutInflater inflater;
	/**
	 * Sent as the type argument of both favorite requests.
	 */
	private final String FORUM_TYPE="2";
	private String tid;
	private String to="";
	/**
	 * Matches bracketed lowercase codes such as "[abc]". getHeaderView uses it to find emoticon
	 * codes in the post, and the emoticon picker writes codes of the same shape.
	 */
	private String pattern="\\[[a-z]*\\]";
	private TextView titleView;
	private Dialog replyDialog;
	private EditText inputText;
	private TextView forum_reply_inputbox;
	// 照相
		private ImageView cameraView;
		/**
		 * Request codes that onActivityResult switches on. The two must differ for the switch to
		 * tell camera results from gallery results.
		 */
		private static final int CAMERA_SUCCESS = 1200;
		// 图库
		private ImageView galleryView;
		private static final int PHOTO_SUCCESS = 1100;
		// 表情
		private ImageView expressionView;
		private DGridView expressionGridView;
		private List<String> imageList;
		/**
		 * Counts images added since the reply dialog was last opened. showReplyInputDialog resets
		 * it, while imageList keeps its entries.
		 */
		private int imagecount=0;
		private String content;
		private String title;
		/**
		 * Drawable ids of the emoticons, filled by getExpressionAdapter in the order of
		 * expression.txt. Grid positions index into it, so the asset may list at most 111 entries.
		 */
		private int[] imageIds=new int[111];
		
		/**
		 * Created in each request's onStart and dismissed on success or failure.
		 */
		private ProgressDialog deleteProgress,addProgress;
		// 每次重新加载的标志
		private boolean isMoreClicked=false;
		// 是否收藏
		private boolean isStared=false;
		// 是否第一次加载
				private boolean isFirstLoading=true;
				/**
				 * Set when a load was started by the pull gesture or onResume, so the callback
				 * knows it must end the refresh animation.
				 */
				private boolean isRefresh;
				private View footView;
				private TextView footTextView;
				private List<SminfoReply> smInfoRepliesList;
				List<SminfoReply> mSminfoReplies;
				/**
				 * Copy of smInfoRepliesList that is handed to the adapter. It is rebuilt from
				 * smInfoRepliesList after each load that has replies and given to a new adapter.
				 */
				private List<SminfoReply> mTempsmInfoRepliesList;
				// 帖子回复
						private List<TopicReply> topicReplyList;
						private List<TopicReply> tmpTopicReplyList;
				// 分页用
				private PageBean pageBean;	
				// 刷新列表
						private PullToRefreshListView pullToRefreshListView;
						// 实际列表
						private ListView mListView;
						private SmInfoReplyAdapter mAdapter;
						/**
						 * Maps objectId to the favid returned when the post was starred.
						 * deleteStar reads it and falls back to "0".
						 */
						private SharedPreferences favoriteCache;
						/**
						 * smInfo is the post shown in the header and is fixed by the first load
						 * that has data. latestSmInfo is replaced by every successful parse.
						 */
						private SmInfo smInfo;
						private SmInfo latestSmInfo;
						private SmartImageView imageView;
						private TextView nicknameView;
						private TextView timeView;
						private TextView contentView;
						private String nickname;
						private String imageUrl;
						private long addtime;
						private String objectId;
						private ImageView showTitleView;
						private String objectType;
				// 刷新的监听
						PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

							@Override
							public void onRefresh() {
								if (AppUtil.isNetwork(mContext)) {
									isRefresh = true;
									// Starts over from page one. Because isMoreClicked is false
									// here, the callback replaces the list instead of appending to
									// it.
									pageBean.pageIndex=1;
									pageBean.count=0;
									initSminfo(tid, "20", pageBean.pageIndex+"");

								} else {
									// Without a network no request runs, so the refresh animation
									// has to be ended here or it keeps spinning.
									pullToRefreshListView.onRefreshComplete();
									AppUtil.showShortMessage(mContext,
											"网络连接错误, 请检查网络后重试");
								}
							}
						};

		
		/**
		 * In showEnsureDialog the button labelled dialog_confirm is BUTTON_NEGATIVE, which opens
		 * the reply input. The BUTTON_POSITIVE one, labelled dialog_cancel, only closes the
		 * dialog.
		 */
		DialogInterface.OnClickListener sendListener=new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case AlertDialog.BUTTON_NEGATIVE:
					showReplyInputDialog(parent);
					break;
				case AlertDialog.BUTTON_POSITIVE:
					break;
			}		
			}
		};
		private View parent;
		private View dialogView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sm_info);
		// inflater must be set before init, which uses it to inflate the list footer.
		inflater = LayoutInflater.from(mContext);
		init();
	}

	private void init() {
		// tid is read first because every load and the post screen use it.
		initIntentExtra();
		pageBean = new PageBean();
		pageBean.count=0;
		smInfoRepliesList = new ArrayList<SminfoReply>();
		mTempsmInfoRepliesList = new ArrayList<SminfoReply>();
		mTempsmInfoRepliesList.addAll(smInfoRepliesList);
		createActionBar(true, getString(R.string.sm_info), null,
						null,
				-1, R.drawable.topic_detail_icon01 , clickListener);
		
		// Headers and footers go on the inner ListView returned by getRefreshableView, not on the
		// pull-to-refresh wrapper.
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.sm_info_list);
		mListView = pullToRefreshListView.getRefreshableView();
		footView = inflater.inflate(R.layout.list_footview, null);
		footTextView = (TextView) footView
		.findViewById(R.id.tv_next_ten);
		footTextView.setOnClickListener(moreItemBtnClickListener);
		// The footer stays hidden, and is not attached, until a load returns replies.
		footView.setVisibility(View.GONE);

		topicReplyList = new ArrayList<TopicReply>();
		tmpTopicReplyList = new ArrayList<TopicReply>();
		tmpTopicReplyList.addAll(topicReplyList);
		mListView.setFastScrollEnabled(false);
		pullToRefreshListView.setOnRefreshListener(refreshListener);
	}

	/**
	 * Shared by the action bar button and the header avatar. A case is chosen by view id, and ids
	 * with no case do nothing.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.actionbar_right_btn:{
				// Posting needs a logged-in user; the tid this screen was opened with is passed to
				// PostSmInfoActivity, so it works before the first load succeeds.
				if (MyApplication.userConfig.isLogin()) {
					Intent intent=new Intent(thisActivity,PostSmInfoActivity.class);
					Log.e("smInfo_tid", tid);
					intent.putExtra("tid", tid);
					start_activity(intent);
				} else {
					// Not logged in: the cancel button only closes the prompt, and the confirm
					// button opens LoginActivity.
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(R.string.dialog_prompt)
							.setMessage("您未登录，是否登录？")
							.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							})
							.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Intent intent=new Intent(mContext,LoginActivity.class);
									start_activity(intent);
								}
							})
							.show();
				}
				break;
			}
			// Opens the author's profile with the uid, name and avatar of smInfo. The avatar
			// exists only inside the header, which is built after smInfo is set, so smInfo is
			// non-null here.
			case R.id.sminfo_header_image:{
				if (MyApplication.userConfig.isLogin()) {
					Intent intent = new Intent();
					intent.putExtra("uuid", smInfo.uid);
					intent.putExtra("username",smInfo.uName);
					intent.putExtra("userimg", smInfo.uImg);
					intent.setClass(mContext, PersonalActivity.class);
					mContext.startActivity(intent);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(R.string.dialog_prompt)
							.setMessage("您未登录，是否登录？")
							.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							})
							.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Intent intent=new Intent(mContext,LoginActivity.class);
									start_activity(intent);
								}
							})
							.show();
				}
			
			}
		}
		}
};
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen comes to the front, including the return from
		// PostSmInfoActivity, so a new reply shows up. The page in pageBean.pageIndex is fetched
		// and replaces the list.
		showListData();
	}
	private void showListData() {
		isRefresh = true;
		// setRefreshing shows the pull animation, and the isRefresh flag set above makes the
		// callback end it.
		pullToRefreshListView.setRefreshing();
		initSminfo(tid,"20",pageBean.pageIndex+"");

	}
			private void initIntentExtra(){
				tid=this.getIntent().getStringExtra("tid");
				Log.e("tidPost2", tid);
			}
			/**
			 * Always fetches pageBean.pageIndex; the pageSize and pageIndex arguments are not
			 * passed on. The parser sets pageBean.count to the reply total, and when
			 * isMoreClicked is false the list is replaced rather than appended.
			 */
			private void initSminfo(String tid,String pageSize,String pageIndex){
				if (AppUtil.isNetwork(mContext)) {
					HttpHelper.getInstance().getSmInfoList(tid,pageBean.pageIndex,new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject json) {
							try {
								Log.e("json", json.toString());
								latestSmInfo = SmInfo
										.parseInfo(json,pageBean);
								// Replies come from the reply field of the post just parsed.
								List<SminfoReply> mSminfoReplies = SminfoReply.parseList(latestSmInfo.reply);
								if (mSminfoReplies != null && mSminfoReplies.size() >= 1) {
									footView.setVisibility(View.VISIBLE);
									// The first load with replies also makes the post the list
									// header. Checking isFirstLoading keeps the header from being
									// added twice.
									if(isFirstLoading){
										smInfo=latestSmInfo;
										mListView.addHeaderView(getHeaderView());
									}
									isFirstLoading = false;
									
									// A load-more appends to what is shown; any other load
									// replaces it.
									if (!isMoreClicked) {
										smInfoRepliesList.clear();
									}
									smInfoRepliesList.addAll(mSminfoReplies);
									mTempsmInfoRepliesList.clear();
									mTempsmInfoRepliesList.addAll(smInfoRepliesList);
									mAdapter = new SmInfoReplyAdapter(mContext,
											mTempsmInfoRepliesList);
									// The last visible position is taken before setAdapter, which
									// resets the scroll. setSelection then restores it, so a
									// load-more keeps the reader's place.
									int position = mListView.getLastVisiblePosition();
									// 给列表赋值
									mListView.setAdapter(mAdapter);
									// The footer is attached once, and this check stops later
									// loads from adding it again.
									if (mListView.getFooterViewsCount() <= 0) {
										mListView.addFooterView(footView);
									}
									mListView.setSelection(position);
								}else if(mSminfoReplies.size()<1){
									if(isFirstLoading){
										mTempsmInfoRepliesList.clear();
										mTempsmInfoRepliesList.addAll(smInfoRepliesList);
										mAdapter = new SmInfoReplyAdapter(mContext,
												mTempsmInfoRepliesList);
										mListView.setAdapter(mAdapter);
										smInfo=latestSmInfo;
										Log.e("smInfo", smInfo.toString());
										mListView.addHeaderView(getHeaderView());
									}
									isFirstLoading = false;
									if (mListView.getFooterViewsCount() > 0) {
										mListView.removeFooterView(footView);
									}
								}
								// isLastPage reads the paging state that parseInfo just wrote into
								// pageBean. On the last page the load-more footer is removed.
								if (pageBean.isLastPage()) {
									if (mListView.getFooterViewsCount() > 0) {
										mListView.removeFooterView(footView);
									}
								}
								// Undoes the loading state that moreItemBtnClickListener put on
								// the footer.
								footTextView.setText(getString(R.string.loading_more));
								footTextView.setClickable(true);
								if (isRefresh) {
									pullToRefreshListView.onRefreshComplete();
									isRefresh = false;
								}
								// Reset here and on every failure so the next reload replaces the
								// list instead of appending to it.
								isMoreClicked=false;
							} catch (DxyException e) {
								e.printStackTrace();
								AppUtil.showShortMessage(mContext,
										e.getMessage());
								if (isRefresh) {
									pullToRefreshListView.onRefreshComplete();
									isRefresh = false;
								}

								// A parse failure adds the header only once there is header data;
								// before the first successful load isFirstLoading stays set, so that
								// load adds it.
								if(isFirstLoading && smInfo != null){
									mListView.addHeaderView(getHeaderView());
								}
								isFirstLoading = smInfo == null;
								if (mListView.getFooterViewsCount() > 0) {
									mListView.removeFooterView(footView);
								}
								isMoreClicked=false;
							}
						}
						
						@Override
						public void onFailure(Throwable e, String s) {
							AppUtil.showShortMessage(mContext,
									"加载失败, 请检查网络后重试");
							if (isRefresh) {
								pullToRefreshListView.onRefreshComplete();
								isRefresh = false;
							}
							// The footer can be tapped again for the page that failed.
							footTextView.setText(getString(R.string.loading_more));
							footTextView.setClickable(true);
							// Only a load-more advanced the page, so only then is it stepped back.
							// A refresh or resume load leaves pageIndex as it was.
							if (isMoreClicked) {
								pageBean.getPrevPage();
							}
							isMoreClicked=false;
						}

					});
				} else {
					// Offline, no callback will run. The same cleanup as onFailure therefore
					// happens at once, including stepping a load-more back one page.
					if (isRefresh) {
						pullToRefreshListView.onRefreshComplete();
						isRefresh = false;
					}
					footTextView.setText(getString(R.string.loading_more));
					footTextView.setClickable(true);
					if (isMoreClicked) {
						pageBean.getPrevPage();
					}
					isMoreClicked=false;
					AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
				}
			}
			public View getHeaderView() {
				// Builds a new header from smInfo on each call and rebinds the header view fields
				// to it, so smInfo must be set first.
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.sm_info_header, null);
				imageView=(SmartImageView) view.findViewById(R.id.sminfo_header_image);
				nicknameView=(TextView) view.findViewById(R.id.sminfo_header_nickname);
				timeView=(TextView) view.findViewById(R.id.sminfo_header_time);
				contentView=(TextView) view.findViewById(R.id.sminfo_header_content);
				
				imageView.setImageUrl(smInfo.uImg);
				// The avatar reuses clickListener, whose sminfo_header_image case opens the
				// profile.
				imageView.setOnClickListener(clickListener);
				nicknameView.setText(smInfo.uName);
				// dateline is parsed as a long and shown as yyyy-MM-dd. An empty dateline leaves
				// the time blank.
				if (!AppUtil.isEmpty(smInfo.dateline)) {
					String time=DateUtil.getDateFormat(Long.parseLong(smInfo.dateline), "yyyy-MM-dd");
					timeView.setText(time);
				}
				// The images are fetched off the UI thread; each one is drawn, fitted to the text's
				// width, when it arrives.
				Spanned spanned=Html.fromHtml(smInfo.content, new MyImageGetter(this, contentView), new ImageTagHandler(this));
				SpannableString spannableString=null;
				try {
					// After the HTML becomes spans, bracketed codes matching pattern are swapped
					// for emoticon images and links are made clickable. If that throws, the
					// exception is printed and the content view stays empty.
					spannableString = ExpressionUtil.getExpressionImage(mContext, spanned, pattern);
					contentView.setText(spannableString);
					contentView.setMovementMethod(LinkMovementMethod.getInstance());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				return view;
			}
			
			private void showReplyInputDialog(View parent) {
				// A fresh layout is inflated on each call, but the Dialog is created once and
				// reused. Fields such as inputText are rebound to the new layout.
				dialogView = LayoutInflater.from(mContext).inflate(
						R.layout.reply_footer_view, null);
				if (replyDialog == null) {
					replyDialog = new Dialog(thisActivity, R.style.reply_input);
				}
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				replyDialog.setContentView(dialogView, lp);
				inputText=(EditText) replyDialog.findViewById(R.id.reply_content);
				TextView countsView=(TextView) replyDialog.findViewById(R.id.words_count);
				cameraView = (ImageView) replyDialog.findViewById(R.id.reply_camera);
				galleryView = (ImageView) replyDialog.findViewById(R.id.reply_gallery);
				expressionView = (ImageView) replyDialog.findViewById(R.id.reply_expression);
				expressionGridView = (DGridView) replyDialog.findViewById(R.id.expression_gridview);
				TextView replyTitleView=(TextView) replyDialog.findViewById(R.id.reply_title);
				TextView cancelView=(TextView) replyDialog.findViewById(R.id.reply_cancel);
				ImageView replySend=(ImageView) replyDialog.findViewById(R.id.reply_send);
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
				// Tapping an emoticon appends its code to inputText, which is why inputText is
				// bound before the grid gets its listener.
				imagecount=0;
				inputText.setFocusable(true);
				inputText.setFocusableInTouchMode(true);
				inputText.requestFocus();
				// 延迟弹出软键盘
				Timer timer = new Timer();
				// The 300 ms wait lets the dialog show and inputText take focus before the
				// keyboard is requested. The task runs on the Timer's own thread.
				timer.schedule(new TimerTask() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) inputText
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(inputText, 0);
					}
				}, 300);
				replyDialog.getWindow().setGravity(Gravity.BOTTOM);
				replyDialog.show();
			}
			
			private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position % imageIds.length keeps the decode index inside the array.
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(),
							imageIds[position % imageIds.length]);
					ImageSpan span = new ImageSpan(SmInfoActivity.this, bitmap);
					// The drawable's entry name becomes the inserted text. A resource name like
					// "pkg:drawable/abc" is cut after the last slash and wrapped as "[abc]", which
					// pattern matches, and the image span draws that text as the picture.
					String iconName = view.getResources().getResourceName(
							imageIds[position]);
					iconName = iconName.substring(iconName.lastIndexOf("/") + 1, iconName.length());
					iconName = "[" + iconName + "]";
					SpannableString spannableString = new SpannableString(iconName);
					spannableString.setSpan(span, 0, iconName.length(),
							SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
					inputText.append(spannableString);
					// The grid closes after each pick.
					expressionGridView.setVisibility(View.GONE);
				}
			};
			private SimpleAdapter getExpressionAdapter() {
				List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
				// expression.txt is read as a JSON object whose "expression" array holds entries
				// with a "title" that names a drawable.
				String expression = getFromAssets("expression.txt");
				JSONArray array = null;
				try {
					array = AppUtil.getJsonArray(new JSONObject(expression),
							"expression");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						try {
							// The title is looked up by reflection as a field of R.drawable, and
							// the field's value is the drawable id. If the field is missing, the
							// error is printed and the slot keeps its earlier id (0 the first
							// time), but the cell is still added.
							Class c = R.drawable.class;
							int imageID = Integer.parseInt(c.getDeclaredField(
									AppUtil.getJsonStringValue(
											AppUtil.getJsonObject(array, i),
											"title")).get(null).toString());
							imageIds[i] = imageID;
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
					// Each cell shows the id stored under key "image" in expression_image. A
					// missing or unparsable array yields null instead of an adapter.
					SimpleAdapter simpleAdapter = new SimpleAdapter(this,
							listItems, R.layout.single_expression_cell,
							new String[] { "image" },
							new int[] { R.id.expression_image });
					return simpleAdapter;
				}
				return null;
			}

			public String getFromAssets(String fileName) {
				String result = "";
				try {
					InputStream in = getResources().getAssets().open(fileName);
					// 获取文件的字节数
					int lenght = in.available();
					// 创建byte数组
					byte[] buffer = new byte[lenght];
					// 将文件中的数据读到byte数组中
					in.read(buffer);
					result = EncodingUtils.getString(buffer, HTTP.UTF_8);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
			public void showEnsureDialog() {
				// Both buttons share sendListener, which tells them apart by the which code.
				AlertDialog sendEnsureDialog = new AlertDialog.Builder(this).create();
				sendEnsureDialog.setTitle(getString(R.string.send_priv_notice));
				sendEnsureDialog.setMessage(getString(R.string.send_priv_msg));
				sendEnsureDialog.setButton(AlertDialog.BUTTON_POSITIVE,
						getString(R.string.dialog_cancel), sendListener);
				sendEnsureDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
						getString(R.string.dialog_confirm), sendListener);
				sendEnsureDialog.show();
			}

			private void deleteStar() {
				// The favid saved by addStar for this objectId identifies the favorite to remove.
				// "0" is sent when none was saved.
				String favid = favoriteCache.getString(objectId, "0");
				HttpHelper.getInstance().addFavorite(objectId, FORUM_TYPE, favid,
						"", "3", new JsonHttpResponseHandler() {

							@Override
							public void onStart() {
								// The progress dialog is shown before the request starts, and each
								// outcome dismisses it after a null check.
								deleteProgress = AppUtil.showProgress(thisActivity,
										"正在删除，请稍后");
							}

							@Override
							public void onSuccess(JSONObject json) {
								if (deleteProgress != null) {
									deleteProgress.dismiss();
								}
								try {
									boolean success = Favorites.addFavorites(json);
									if (success) {
										// On success the icon returns to the unstarred one and
										// isStared flips. The cached favid is also dropped, so a
										// later delete cannot send a stale id.
										mActionBar.updateRightButton(
												R.drawable.guidebook_collect_icon, null);
										SharedPreferences.Editor editor = favoriteCache.edit();
										editor.remove(objectId);
										editor.commit();
										AppUtil.showShortMessage(mContext,
												getString(R.string.del_success));
										isStared = !isStared;
									} else {
										AppUtil.showShortMessage(mContext,
												getString(R.string.del_fail));
									}
								} catch (DxyException e) {
									e.printStackTrace();
									AppUtil.showShortMessage(mContext,
											"删除收藏失败, " + e.getMessage());
								}
							}

							@Override
							public void onFailure(Throwable e,
									JSONObject errorResponse) {
								if (deleteProgress != null) {
									deleteProgress.dismiss();
								}
								AppUtil.showShortMessage(mContext, "删除收藏失败, 请重试");
							}

						});
			}
			private void addStar() {
				HttpHelper.getInstance().addFavorite(objectId, FORUM_TYPE, "0",
						title, "0", new JsonHttpResponseHandler() {

							@Override
							public void onStart() {
								addProgress = AppUtil.showProgress(thisActivity,
										"正在添加, 请稍后");
							}

							@Override
							public void onSuccess(JSONObject json) {
								if (addProgress != null) {
									addProgress.dismiss();
								}
								try {
									boolean success = Favorites.addFavorites(json);
									if (success) {
										// The new favorite's id comes from data.favid in the
										// response. It is stored under objectId, where deleteStar
										// looks it up.
										String favid = AppUtil
												.getJsonStringValue(
														AppUtil.getJsonObject(
																json, "data"),
														"favid");
										SharedPreferences.Editor editor = favoriteCache.edit();
										editor.putString(objectId, favid);
										editor.commit();
										AppUtil.showShortMessage(mContext,
												getString(R.string.fav_success));
										mActionBar.updateRightButton(
												R.drawable.guidebook_collect_icon_hold, null);
										isStared = !isStared;
									} else {
										AppUtil.showShortMessage(mContext,
												getString(R.string.fav_fail));
									}
								} catch (DxyException e) {
									e.printStackTrace();
									AppUtil.showShortMessage(mContext,
											"添加收藏失败, " + e.getMessage());
								}
							}

							@Override
							public void onFailure(Throwable e,
									JSONObject errorResponse) {
								if (addProgress != null) {
									addProgress.dismiss();
								}
								AppUtil.showShortMessage(mContext, "添加收藏失败, 请重试");
							}

						});
			}
			private View.OnClickListener moreItemBtnClickListener=new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					footTextView.setText(getString(R.string.loading));
					// The footer is disabled until the load ends, so a second tap cannot start an
					// overlapping load-more.
					footTextView.setClickable(false);
					isMoreClicked=true;
					// The string argument goes unused, because initSminfo reads pageBean.pageIndex
					// after getNextPage has run.
					initSminfo(tid,"20",pageBean.getNextPage()+"");
				}
			};
			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				// Results other than RESULT_OK, such as a cancelled pick, are ignored.
				if (resultCode == RESULT_OK) {
					switch (requestCode) {// 返回的是相册
					case PHOTO_SUCCESS: {
						Uri originalUri = data.getData(); // 获得图片的uri
						ContentResolver resolver = getContentResolver();
						// The picked image is decoded from its content Uri and saved to a local
						// cache, and the saved path is added to imageList.
						Bitmap photo = ImageUtil.saveGalleryData(originalUri,
								resolver);
						if (photo != null) {
							if (imageList == null) {
								imageList = new ArrayList<String>();
							}
							String dirName = ImageUtil
									.savePhotoCacheToLocal(data, photo);
							imageList.add(dirName);
							imagecount++;
							AppUtil.showShortMessage(mContext, "已添加 " + imagecount
									+ " 张图片");
						} else {
							AppUtil.showShortMessage(mContext, "添加图片失败，请重试");
						}
						break;
					}
					case CAMERA_SUCCESS:// 返回的是相机
					{
						// The camera result is read from header.jpg in external storage, not from
						// the returned Intent, so the capture must have been written there.
						Bitmap photo = BitmapFactory.decodeFile(Environment
								.getExternalStorageDirectory()
								+ "/header.jpg");
						if (photo != null) {
							Bitmap bitMap = ImageUtil.saveCameraData(photo);
							if (imageList == null) {
								imageList = new ArrayList<String>();
							}
							String dirName = ImageUtil.savePhotoCacheToLocal(
									data, bitMap);
							imageList.add(dirName);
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
