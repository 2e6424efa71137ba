/*
 * Shows a paged, pull-to-refresh list of news items for one channel, and checks at startup for a
 * newer app version. A request from startup, pull-down or a channel change goes through HttpHelper
 * into the shared handler, which either replaces or appends to mHomePushList depending on
 * isRefresh and isMoreClicked. It then rebuilds the adapter and keeps the footer's load-more
 * button in step with the page size. Successful first pages are copied into a per-channel cache
 * map, which is shown when there is no network. The update path runs checkUpdate, then initDialog,
 * then DownloadAsyncTask, and installs the package only after a signature check.
 */
package com.normenix.alabmed.activity.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmero.log.LogManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.BaseActivityGroup;
import com.normenix.alabmed.activity.more.NewsInfoActivity;
import com.normenix.alabmed.adapter.HomePushAdapter;
import com.normenix.alabmed.cache.Cache;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.NewsHomePush;
import com.normenix.alabmed.model.Response;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.download.DownloadFile;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

	/**
	 * Items asked for per page; a reply shorter than this removes the load-more footer.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Prefix of cache keys, joined with the channel id, so channel 3 is stored under "homepush3".
	 */
	private static final String PUSH_STORE_KEY = "homepush";
	private static final int REQUEST_CODE_MENU = 0;
	/**
	 * Target path of the update package, set when the dialog's confirm button is tapped and read
	 * again in DownloadAsyncTask.onPostExecute.
	 */
	private File file;
	/**
	 * Filled by checkUpdate's reply before initDialog reads it, along with newVersionName and
	 * content.
	 */
	private String downUrl;
	private String newVersionName;
	private String content;
	
	public HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();

	/**
	 * The live list given to the adapter: cleared on refresh and appended to on load-more.
	 */
	private ArrayList<NewsHomePush> mHomePushList;
	// 使用新版的ListView显示首页托管卡片
	private PullToRefreshListView pullToRefreshListView;
	private ListView mListView;
	private HomePushAdapter mAdapter;
	private ArrayList<NewsHomePush> mTmpHomePushList;
	public List<String> urls;
	// 数据缓存
	private Map<String, ArrayList<NewsHomePush>> cacheMap;

	private LayoutInflater inflater;
	private TextView footTextView;
	private View footView;
	/**
	 * 1-based page number sent with each request; raised by load-more and lowered again when that
	 * request fails.
	 */
	private int pageIndex = 1;
	public boolean timeFlag = true;

	private ImageView menuToggle = null;
	/**
	 * True while a first-page request is pending; tells the handler to stop the spinner and write
	 * the cache.
	 */
	private boolean isRefresh;

	private RelativeLayout headerLayout;
	private ImageView headerImageView;
	private TextView headerTitle;
	/**
	 * True while a load-more request is pending; makes onSuccess append instead of clearing the
	 * list first.
	 */
	private boolean isMoreClicked = false;

	/**
	 * Channel id sent with each request and used in cache keys; the values 0 to 10 come from
	 * SlidingMenu.
	 */
	private int menuId = 0; // 默认为首页
	/*
	 * 刷新监听器
	 */
	PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Offline, the pull ends at once so the spinner does not stay on screen.
			if (AppUtil.isNetwork(mContext)) {
				isRefresh = true;
				pageIndex = 1;
				// Going back to page 1 with isRefresh set makes the reply replace the list rather
				// than extend it.
				HttpHelper.getInstance().newsHomePush(handler, PAGE_SIZE, pageIndex, menuId);
			} else {
				pullToRefreshListView.onRefreshComplete();
				AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
			}
		}
	};
	/*
	 * 请求监听器
	 */
	private JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject json) {
			try {
				LogManager.d(json.toString());
				// 转换成Entity对象
				Response<NewsHomePush> response = JSON.parseObject(json.toString(),
						new TypeReference<Response<NewsHomePush>>() {
						});

				// 检查请求是否成功
				if (response.getResult() != 1) {
					// Any result code other than 1 becomes a DxyException, so the catch below
					// treats it like a failed load.
					throw new DxyException(response.getErrorMsg(), response.getErrorCode());
				}
				// 获取返回数据总条数
				response.getTotal();
				// 如果成功, 显示底部加载按钮
				footView.setVisibility(View.VISIBLE);
				// 查询返回列表的数据
				List<NewsHomePush> list = response.getRoot();
				// 刷新时清空列表数据
				if (mHomePushList != null && !isMoreClicked) {
					mHomePushList.clear();
				}

				if (list != null) {
					if (menuId == 0) {
						// 遍历列表将data数据转换到各个字段中(首页专用, 其他列表不需要此操作)
						for (NewsHomePush homePush : list) {
							NewsHomePush.Data data = homePush.getData();
							homePush.setTitle(data.getTitle());
							homePush.setDescription(data.getDescription());
							homePush.setPublishTime(data.getPublishTime());
							homePush.setThumb(data.getThumb());
							homePush.setThumb2(data.getThumb2());
							homePush.setThumb3(data.getThumb3());
						}
					}
					// 追加数据
					mHomePushList.addAll(list);
	
				}
				mTmpHomePushList.addAll(mHomePushList);
				// The scroll position is taken before the adapter is replaced, because setAdapter
				// moves the list back to the top.
				int position = mListView.getFirstVisiblePosition();
				// 设置并更新Adapter
				mAdapter = new HomePushAdapter(mContext, mHomePushList, false);
				mListView.setAdapter(mAdapter);
				mListView.setSelection(position);
				// 最后一项为加载更多按钮
				if (mListView.getFooterViewsCount() <= 0) {
					mListView.addFooterView(footView);
				}
				// 保留位置
				mListView.setSelection(position);
				//如果当前加载数量没有达到PAGE_SIZE中定义的数量, 则表示不需要显示更多按钮
				if ((list == null || list.size() < PAGE_SIZE)
						&& mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(footView);
				}
				footTextView.setText(getString(R.string.loading_more));
				footTextView.setClickable(true);

				if (isRefresh) {
					pullToRefreshListView.onRefreshComplete();
					// Only non-empty results are cached, as a copy per channel.
					if (mHomePushList.size() > 0) {
						cacheMap.put(PUSH_STORE_KEY + menuId, new ArrayList<NewsHomePush>(mHomePushList));
						Cache.getInstance().setHomePushList(cacheMap);
					}
					isRefresh = false;
				}

				// Cleared only after the list has been merged, so the next refresh reply clears
				// the list again.
				isMoreClicked = false;
			} catch (DxyException e) {
				e.printStackTrace();
				AppUtil.showShortMessage(mContext, e.getMessage());
				if (isRefresh) {
					pullToRefreshListView.onRefreshComplete();
					isRefresh = false;
				}
				// A refused page is asked for again by the next load-more tap.
				if (isMoreClicked) {
					// Example: a tap had moved pageIndex from 1 to 2, so it drops back to 1 and
					// the next tap asks for page 2 again.
					pageIndex -= 1;
					isMoreClicked = false;
				}
				footTextView.setText(getString(R.string.loading_more));
				footTextView.setClickable(true);
			}
		};

		@Override
		public void onFailure(Throwable error, JSONObject errorResponse) {
			// A failure stops the spinner and gives the footer back; the list is left as it was,
			// and the failed page is asked for again by the next load-more tap.
			AppUtil.showShortMessage(mContext, "加载失败, 请检查网络后重试");
			if (isRefresh) {
				pullToRefreshListView.onRefreshComplete();
				isRefresh = false;
			}
			if (isMoreClicked) {
				pageIndex -= 1;
				isMoreClicked = false;
			}
			footTextView.setText(getString(R.string.loading_more));
			footTextView.setClickable(true);
		};
	};
	/*
	 * 列表点击监听器
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (AppUtil.isNetwork(mContext)) {
				NewsHomePush item = null;
				// A tap on the header (position 0) or on the footer falls outside the list; the
				// caught exception leaves item null and the tap is ignored.
				try {
					// item-1是因为第一行为HEADER
					item = mHomePushList.get(position - 1);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}

				if (item != null) {
					int type = 1;
					switch (type) {
					case 1:
						((BaseActivityGroup) getParent()).start_activity(NewsInfoActivity.getIntent(mContext, item));
						break;
					default:
						break;
					}
				}
			} else {
				AppUtil.showLongMessage(mContext, "网络未连接, 无法查看详情, 请检查网络后重试");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		//判断是否是第一次安装
		if(MyApplication.appConfig.isFirstInstalled()){
			// The flag is cleared only when the server reports success, so a failed report is sent
			// again on the next start.
			uploadInstalled();
		}
		init();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_MENU:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Bundle b = data.getExtras();
					com.normenix.alabmed.model.SlidingMenu menu = (com.normenix.alabmed.model.SlidingMenu) b
							.getSerializable(SlidingMenu.EXTRA_MENU);
					// Picking the current channel again does nothing; an offline switch shows a
					// message and keeps the old channel.
					if (menu != null && menu.getId() != menuId) {
						if (AppUtil.isNetwork(mContext)) {
							menuId = menu.getId();
							pageIndex = 1;
							// Runs with the new menuId and page 1, so the reply replaces the old
							// channel's items.
							showListData();
							// 如果是首页, 则将头部标题设为LOGO, 其他情况显示菜单名称
							if (menu.getId() == 0) {
								headerLayout.getLayoutParams().height = getResources().getDimensionPixelSize(
										R.dimen.header_height_with_index);
								headerTitle.setVisibility(View.GONE);
								headerImageView.setVisibility(View.VISIBLE);
							} else {
								headerLayout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
								headerImageView.setVisibility(View.GONE);
								headerTitle.setVisibility(View.VISIBLE);
								headerTitle.setText(menu.getName());
							}
						} else {
							AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
						}
					}

				}
			}
			break;
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void init() {
		// Loaded before showListData runs, because its offline branch reads this map.
		cacheMap = Cache.getInstance().getHomePushList();
		if (cacheMap == null) {
			cacheMap = new HashMap<String, ArrayList<NewsHomePush>>();
		}
		inflater = LayoutInflater.from(mContext);
		// 检查更新
		checkUpdate();
		// 顶部布局
		headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
		// LOGO
		headerImageView = (ImageView) findViewById(R.id.home_logo_title);
		// 标题
		headerTitle = (TextView) findViewById(R.id.home_title);
		// 头部LOGO菜单按钮
		menuToggle = (ImageView) findViewById(R.id.menu_toggle);
		menuToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, SlidingMenu.class);
				// The chosen channel comes back through onActivityResult under REQUEST_CODE_MENU.
				startActivityForResult(intent, REQUEST_CODE_MENU);

			}
		});
		// 初始化ListView
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.home_push_list);
		mListView = pullToRefreshListView.getRefreshableView();
		// 添加监听器
		pullToRefreshListView.setOnRefreshListener(refreshListener);
		mListView.setOnItemClickListener(itemClickListener);
		// 初始化加载更多按钮
		footView = inflater.inflate(R.layout.list_footview, null);
		// Only the text view inside the footer reacts to taps.
		footView.setClickable(false);
		footTextView = (TextView) footView.findViewById(R.id.tv_next_ten);
		footTextView.setOnClickListener(moreItemBtnClickListener);
		// Stays hidden until the first successful reply makes it visible.
		footView.setVisibility(View.GONE);

		mHomePushList = new ArrayList<NewsHomePush>();
		mTmpHomePushList = new ArrayList<NewsHomePush>();
		mTmpHomePushList.addAll(mHomePushList);
		// 显示列表数据
		showListData();
	}
	
	/**
	 * 检查版本更新
	 */
	private void checkUpdate() {
		HttpHelper.getInstance().appUpdate(new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// Only a reply with success 1 is used; the versions are compared as numbers, so
				// installed 12 against versionNo 13 shows the dialog.
				if(AppUtil.getJsonIntegerValue(jsonObject, "success") == 1){
					// 当前版本
					long versionCode = Integer.parseInt(MyApplication.getAppVersionCode());
					JSONObject data = AppUtil.getJsonObject(jsonObject, "data");
					// 最新版本
					long newVersionCode=AppUtil.getJsonIntegerValue(data, "versionNo");
					// Kept in fields because the dialog's button reads them later, after this
					// callback has returned.
					newVersionName=AppUtil.getJsonStringValue(data,"versionName");
					downUrl = AppUtil.getJsonStringValue(data,"downUrl");
					content = AppUtil.getJsonStringValue(data,"content");
					if (newVersionCode > versionCode) {
						initDialog();
					}
				}
			}
		});
	}
	/**
	 * 上报APP安装成功的信息
	 */
	private void uploadInstalled() {
		HttpHelper.getInstance().installed(new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if(AppUtil.getJsonIntegerValue(jsonObject, "success") == 1){
					MyApplication.appConfig.setIsFirstInstalled(false);
				}
			}
		});
	}

	/**
	 * 根据网络状况获取网络数据, 否则显示缓存数据
	 */
	private void showListData() {
		// Online, the current page and channel are fetched with the spinner shown; offline, the
		// cached copy for the channel is shown, and with no cache the list stays as it is.
		if (AppUtil.isNetwork(mContext)) {
			isRefresh = true;
			pullToRefreshListView.setRefreshing();
			HttpHelper.getInstance().newsHomePush(handler, PAGE_SIZE, pageIndex, menuId);
		} else {
			// 检查是否存在缓存
			if (cacheMap != null) {
				ArrayList<NewsHomePush> cachedList = cacheMap.get(PUSH_STORE_KEY + menuId);
				if (cachedList != null) {
					// A copy of the cached list becomes the live list.
					mHomePushList = new ArrayList<NewsHomePush>(cachedList);
					mAdapter = new HomePushAdapter(mContext, mHomePushList, false);
					mListView.setAdapter(mAdapter);
				}
			}
		}
	}
	
	/**
	 * Downloads the update package off the UI thread into the cache directory, then on the UI
	 * thread hands it to the installer only if the signature check passes; a false result does
	 * nothing.
	 */
	private class DownloadAsyncTask extends AsyncTask<String, String, Boolean> {

		private DownloadFile downloadFile;
		private String fileName;

		public DownloadAsyncTask(DownloadFile downloadFile, String fileName) {
			this.downloadFile = downloadFile;
			this.fileName = fileName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(String... params) {
			String downUrl = params[0];
			// Saved under the same name that `file` was built from, so onPostExecute checks the
			// downloaded path.
			return downloadFile.downloadFile(downUrl, MyApplication.getCacheDirectroy(), fileName);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				if (isSignedAsThisApp(file)) {
					setup(file);
				} else {
					AppUtil.showShortMessage(mContext, "安装包校验失败");
				}
			}
		}
	}
	
	private void initDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle("新版本更新").setMessage(newVersionName + "更新内容：\n" + content)
				.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (AppUtil.isNotEmpty(downUrl)) {
					// Example: a URL ending in "/app.apk" gives fileName "/app.apk"; the slash is
					// kept because substring starts at the last slash.
					int start = downUrl.lastIndexOf("/");
					int end = downUrl.length();
					String fileName = downUrl.substring(start, end);
					file = new File(MyApplication.getCacheDirectroy() + File.separator + fileName);
					new DownloadAsyncTask(new DownloadFile(mContext, "notification"), fileName).execute(downUrl);
				} else {
					AppUtil.showShortMessage(mContext, "下载失败, 地址错误");
				}
			}
		}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).show();
	}
	
	/**
	 * Accepts the archive only when it parses, declares this app's package name and has a
	 * signature array equal, element by element, to the installed one; any exception counts as a
	 * mismatch.
	 */
	private boolean isSignedAsThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private void setup(File file){
		  Intent i = new Intent();          
		  // Needed for the installer view to start as its own task.
		  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);        
		  i.setAction(Intent.ACTION_VIEW);        
		  // The package-archive MIME type lets the system installer handle the file.
		  i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");          
		  startActivity(i);
		 }
	 /**
	 *获取assets文件
	 */
	public String getFromAssets(String fileName){
		String result="";
		try {
			InputStream in = getResources().getAssets().open(fileName);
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
	 * 更多按钮点击
	 */
	private View.OnClickListener moreItemBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The footer stays disabled until a reply or a failure re-enables it, so only one page
			// request is made at a time.
			footTextView.setText(getString(R.string.loading));
			footTextView.setClickable(false);

			isMoreClicked = true;
			// Set together with isMoreClicked, so the reply is appended and a failure lowers
			// pageIndex again.
			pageIndex += 1;
			HttpHelper.getInstance().newsHomePush(handler, PAGE_SIZE, pageIndex, menuId);

		}
	};
}
