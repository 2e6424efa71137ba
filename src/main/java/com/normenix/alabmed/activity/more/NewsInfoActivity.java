/*
 * Shows one news item in a WebView and lets the user comment on it, favorite it or share it. init
 * reads a NewsHomePush from the launching intent, or builds one from loose extras, and copies its
 * url, title and publish time into fields. When a url exists the page is loaded directly;
 * otherwise the supplied content is formatted into an HTML template from assets. favoriteId and
 * the rows of the action-bar popup are shared state: a successful favorite request flips both and
 * updates NewsFavoritesCache. The comment count is fetched again on every onResume and after each
 * successful post, and a layout listener watches the root height to tell when the soft keyboard
 * closes.
 */
package com.normenix.alabmed.activity.more;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.evmero.log.LogManager;
import com.evmero.utils.IpUtil;
import com.evmero.utils.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.adapter.SharePopupAdapter;
import com.normenix.alabmed.app.SharePopupMenu;
import com.normenix.alabmed.cache.NewsFavoritesCache;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.NewsHomePush;
import com.normenix.alabmed.model.Response;
import com.normenix.alabmed.util.AppUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsInfoActivity extends BaseActivity {
  private static final String EXTRA_NEWS = "news";
  private static final String ALABMED_DETAIL_TEMPLATE_FILENAME = "alabmed-detail.html";

  /**
   * init also assigns these two fields with findViewById, so they hold the layout's views once
   * init has run.
   */
  @ViewInject(R.id.load_pb)
  private ProgressBar mProgressBar;
  @ViewInject(R.id.web_container)
  private WebView mWebView;

  private String url = null;
  private String title;
  private String addtime;
  /**
   * Id of the favorite record for this page as returned by the server and stored in
   * NewsFavoritesCache; empty or null means not favorited. It picks the first popup row's icon and
   * label and is sent with each favorite request.
   */
  private String favoriteId;

  private NewsFavoritesCache newsFavoritesCache;

  private View sharePopupView;
  private PopupWindow sharePopupWindow;
  private List<SharePopupMenu> sharePopupMenuList;

  private EditText comment;
  private Button submitComment;
  private Button showComment;

  private NewsHomePush news;

  /** 根容器 */
  private ViewGroup mRoot;
  /** 根视图与根容器的高度差，用于判断软键盘是否显示 */
  private int rootViewHeightOffset = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.news_info);

    mRoot = (ViewGroup) findViewById(R.id.root);
    if (mRoot != null) {
      mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
          // The root view includes the keyboard area while mRoot shrinks above it. For example, a
          // root of 1920 px and a container of 1100 px give 820, with the keyboard up; if the
          // container grows back to 1850 px the offset is 70.
          int tmpOffset = mRoot.getRootView().getHeight() - mRoot.getHeight();
          if (tmpOffset != rootViewHeightOffset) {
            rootViewHeightOffset = tmpOffset;
            // An offset of 100 px or less is taken to mean the keyboard is hidden. Clearing focus
            // fires the focus listener set in init, which swaps the submit button back to the
            // comment-count button. comment is assigned later in init, but layout callbacks only
            // arrive after onCreate returns.
            if (rootViewHeightOffset <= 100) {
              comment.clearFocus();
            }
          }
        }
      });
    }

    init();
  }

  private void init() {
    newsFavoritesCache = NewsFavoritesCache.getInstance(mContext);
    // Started through getIntent, every later step reads from this object. The news lists send an
    // item's objectId, title and content instead: it has no page, so its content is shown in the
    // detail template, without the favorite and share menu.
    news = (NewsHomePush) getIntent().getSerializableExtra(EXTRA_NEWS);
    if (news == null) {
      news = new NewsHomePush();
      news.setId(getIntent().getStringExtra("objectId"));
      news.setTitle(getIntent().getStringExtra("title"));
    }
    url = news.getUrl();
    title = news.getTitle();
    addtime = news.getPublishTime();
    // The cache is keyed by the page url and null is the fallback value. This must run before
    // initPopupShareList, which reads favoriteId to label the first row.
    favoriteId = newsFavoritesCache.getFavorites(url, null);

    // The right icon is only passed when a url exists, and its clicks go to onClickListener, which
    // toggles the favorite/share popup.
    createActionBar(true, null, "资讯详情", null, -1,
        url == null ? -1 : R.drawable.topic_detail_icon02, onClickListener);

    mProgressBar = (ProgressBar) findViewById(R.id.load_pb);
    mWebView = (WebView) findViewById(R.id.web_container);
    comment = (EditText) findViewById(R.id.comment);
    submitComment = (Button) findViewById(R.id.submit_comment);
    showComment = (Button) findViewById(R.id.show_comment);

    comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Only one of the two buttons is visible at a time: submit while typing, the comment-count
        // button otherwise.
        if (hasFocus) {
          showComment.setVisibility(View.GONE);
          submitComment.setVisibility(View.VISIBLE);
        } else {
          submitComment.setVisibility(View.GONE);
          showComment.setVisibility(View.VISIBLE);
        }

      }
    });

    submitComment.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        final String commmentText = comment.getText().toString();
        // Empty input is ignored with no message.
        if (AppUtil.isEmpty(commmentText)) {
          return;
        }
        // Guests get a confirm dialog. Confirming opens LoginActivity, and the typed text stays in
        // the box for a later retry.
        if (!MyApplication.userConfig.isLogin()) {
          new AlertDialog.Builder(mContext).setTitle(R.string.dialog_prompt)
              .setMessage("您未登录，是否登录？")
              .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
              }).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                  Intent intent = new Intent(mContext, LoginActivity.class);
                  start_activity(intent);
                }
              }).show();
          return;
        }

        if (MyApplication.isNetwork()) {
          HttpHelper httpHelper = HttpHelper.getInstance();
          // The post carries the news id, category id, title, the device IP from IpUtil and the
          // typed text; the progress dialog is shown in onStart and dismissed in onFinish.
          httpHelper.newsComment(new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
              showProgressDialog("提交评论……");
            }

            @Override
            public void onFinish() {
              dismissProgressDialog();
            }

            @Override
            public void onSuccess(String response) {
              Response<Serializable> res =
                  JSON.parseObject(response, new TypeReference<Response<Serializable>>() {});
              // A result of 1 means the post was saved: the box is cleared, the keyboard closed
              // and the count fetched again so the button label updates.
              if (res.getResult() == 1) {
                AppUtil.showLongMessage(mContext, "发表成功！");
                comment.setText("");
                closeInput();
                // 获取评论数接口
                loadNewsCommentTotal();
              } else {
                AppUtil.showLongMessage(mContext, res.getErrorMsg());
              }
            }

            @Override
            public void onFailure(Throwable error, String content) {
              AppUtil.showShortMessage(mContext, "评论接口调用失败！");
              // The library may report a failure without a Throwable, so it is only logged when
              // present.
              if (error != null) {
                LogManager.e(error.getMessage(), error);
              }
            }
          }, news.getId(), news.getCategoryId(), news.getTitle(), IpUtil.getIp(mContext),
              commmentText);
        } else {
          AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试！");
        }
      }
    });

    showComment.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        start_activity(NewsComment.getIntent(mContext, news));
      }
    });

    // The order matters: the menu list must exist before the adapter in initSharePopupView wraps
    // it, and the web view is configured before any page is loaded below.
    initPopupShareList();
    initSharePopupView();
    initWebView();

    // 下载链接交给系统处理
    mWebView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent, String contentDisposition,
          String mimetype, long contentLength) {
        // Downloads leave the WebView; startActivity throws ActivityNotFoundException if no
        // installed app handles the URI.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
      }
    });

    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogManager.d(url);
        // The default returns false, so the WebView follows every link itself and this override
        // only logs the URL.
        return super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mProgressBar != null) {
          // Only an INVISIBLE bar is re-shown here. Once onPageFinished sets it GONE, the chrome
          // client's onProgressChanged is what shows it again.
          if (mProgressBar.getVisibility() == View.INVISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
          }
        }
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mProgressBar != null) {
          if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
          }
        }
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mProgressBar != null) {
          if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
          }
        }
      }
    });

    // Scripts in the loaded page reach WebAppInterface as window.Android, so a page can call
    // Android.showToast(text).
    mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

    mWebView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        mProgressBar.setProgress(newProgress);
        // Below 100 the bar stays visible and tracks progress; at 100 it is hidden, whatever its
        // previous state.
        if (newProgress < 100) {
          if (mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
          }
        } else {
          mProgressBar.setVisibility(View.GONE);
        }
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
      }
    });

    // A news item without a url falls back to the "content" extra rendered through the asset
    // template.
    if (url != null) {
      mWebView.loadUrl(url);
    } else {
      displayWithHtml(getIntent().getStringExtra("content"));
    }
  }

  /**
   * Bridge object exposed to page JavaScript; it keeps the context it was built with, here the
   * activity, for its toasts.
   */
  public class WebAppInterface {
    Context mContext;

    WebAppInterface(Context c) {
      mContext = c;
    }

    @JavascriptInterface
    public void showToast(String toast) {
      Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * 初始化弹出列表
   */
  private void initPopupShareList() {
    // Row 0 is the favorite toggle, labelled from favoriteId at build time, and row 1 is share.
    // onItemClick finds a row by position and then switches on its imageRes.
    sharePopupMenuList = new ArrayList<SharePopupMenu>();
    SharePopupMenu sharePopupMenu =
        new SharePopupMenu(
            StringUtils.isEmpty(favoriteId) ? R.drawable.topic_detail_favorites
                : R.drawable.topic_detail_cancel_favorites, StringUtils.isEmpty(favoriteId)
                ? "收藏" : "取消收藏");
    SharePopupMenu sharePopupMenuShare =
        new SharePopupMenu(R.drawable.topic_detail_share, "分享");

    sharePopupMenuList.add(sharePopupMenu);
    sharePopupMenuList.add(sharePopupMenuShare);
  }

  private void initSharePopupView() {
    // The popup content is inflated once and reused each time showSharePopupView runs.
    sharePopupView = LayoutInflater.from(mContext).inflate(R.layout.share_popup_list, null);
    ListView list = (ListView) sharePopupView.findViewById(R.id.share_popup_listview);
    SharePopupAdapter adapter = new SharePopupAdapter(mContext, sharePopupMenuList);
    list.setAdapter(adapter);
    list.setOnItemClickListener(onItemClickListener);
  }

  private void showSharePopupView(View parent) {
    WindowManager wm = thisActivity.getWindowManager();
    Display display = wm.getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);
    int width = outMetrics.widthPixels;

    if (sharePopupWindow == null) {
      // Width and offset use integer division by 7. On a 1080 px screen, 1080/7 = 154, so the
      // popup is 462 px wide and is shifted 154*4-20 = 596 px right, ending at 1058 px, inside the
      // screen.
      sharePopupWindow =
          new PopupWindow(parent, width / 7 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
      sharePopupWindow.setFocusable(true);
      // A non-null background is what lets outside touches and the back key dismiss the focusable
      // popup.
      sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
      sharePopupWindow.setOutsideTouchable(true);
    }

    // A second tap on the action-bar icon closes the popup instead of opening it again.
    if (!sharePopupWindow.isShowing()) {
      sharePopupWindow.showAsDropDown(findViewById(R.id.actionbar), width / 7 * 4 - 20, 0);
    } else {
      sharePopupWindow.dismiss();
    }
  }

  private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      final SharePopupMenu sharePopupMenu = sharePopupMenuList.get(position);
      // The row's current icon decides the action. Both favorite icons share one branch, and the
      // request then decides between adding and removing from that same icon.
      switch (sharePopupMenu.imageRes) {
        case R.drawable.topic_detail_cancel_favorites:
        case R.drawable.topic_detail_favorites:
          if (MyApplication.userConfig.isLogin()) {
            if (AppUtil.isNetwork(mContext)) {
              HttpHelper httpHelper = HttpHelper.getInstance();
              // The current favoriteId and the whole news object go with the request; the row
              // object is captured so the callbacks can read and update it.
              httpHelper.favoritesNews(new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                  // The progress text follows the row's icon at the time the request starts.
                  if (sharePopupMenu.imageRes == R.drawable.topic_detail_favorites) {
                    showProgressDialog("收藏……");
                  } else {
                    showProgressDialog("取消收藏……");
                  }
                }

                @Override
                public void onFinish() {
                  dismissProgressDialog();
                }

                @Override
                public void onSuccess(String response) {
                  LogManager.d("response=" + response);
                  Response<String> res =
                      JSON.parseObject(response, new TypeReference<Response<String>>() {});
                  // On success the row's icon and label flip, favoriteId is set from the response
                  // data or cleared, and the cache entry for this url is added or deleted, so the
                  // next tap sends the opposite request.
                  if (res.getResult() == 1) {
                    if (sharePopupMenu.imageRes == R.drawable.topic_detail_favorites) {
                      favoriteId = res.getData();
                      AppUtil.showShortMessage(mContext, "收藏成功！");

                      sharePopupMenu.imageRes = R.drawable.topic_detail_cancel_favorites;
                      sharePopupMenu.name = "取消收藏";

                      newsFavoritesCache.addFavorites(url, favoriteId);
                    } else {
                      favoriteId = null;
                      AppUtil.showShortMessage(mContext, "已取消收藏！");

                      sharePopupMenu.imageRes = R.drawable.topic_detail_favorites;
                      sharePopupMenu.name = "收藏";

                      newsFavoritesCache.delFavorites(url);
                    }
                  } else {
                    AppUtil.showShortMessage(mContext, res.getErrorMsg());
                  }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                  AppUtil.showShortMessage(mContext, "接口调用失败！");
                }
              }, favoriteId, news);
            } else {
              AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试！");
            }
          } else {
            new AlertDialog.Builder(mContext)
                .setTitle(R.string.dialog_prompt)
                .setMessage("您未登录，是否登录？")
                .setNegativeButton(R.string.dialog_cancel,
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {

                      }
                    })
                .setPositiveButton(R.string.dialog_confirm,
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        start_activity(intent);
                      }
                    }).show();
          }
          break;
        case R.drawable.topic_detail_share:
          showShare(false, null, false);
          break;
        default:
          break;
      }
      // The popup closes after every row click, including while a favorite request is still in
      // progress.
      sharePopupWindow.dismiss();
    }
  };

  private View.OnClickListener onClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.actionbar_right_btn:
          // The inflated list view is passed as the popup's content view, not as an anchor; the
          // popup is anchored to the action bar inside showSharePopupView.
          showSharePopupView(sharePopupView);
          break;
        default:
          break;
      }
    }
  };

  protected String getTemplateString() {
    // If the asset cannot be read, the IOException is swallowed and the template stays "%s", so
    // the content is shown without any surrounding markup.
    String template = "%s";
    try {
      template = AppUtil.getFileContent(getAssets().open(ALABMED_DETAIL_TEMPLATE_FILENAME));
    } catch (IOException e) {
    }
    return template;
  }

  public void displayWithHtml(String info) {
    String template = getTemplateString();
    if (AppUtil.isNotEmpty(info)) {
      // The template is used as a String.format pattern with one %s for the content, so any other
      // percent sign in it must be written as %%. Empty or null content loads nothing and leaves
      // the page blank.
      mWebView.loadDataWithBaseURL(null, String.format(template, info), "text/html", "utf-8", null);
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void initWebView() {
    // 启用JavaScript
    mWebView.getSettings().setJavaScriptEnabled(true);
    // JavaScript is enabled so the page can use the Android bridge; DOM storage, the database and
    // zoom are turned on for the loaded pages as well.
    mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    mWebView.getSettings().setSupportZoom(true);
    mWebView.getSettings().setBuiltInZoomControls(true);
    mWebView.getSettings().setDomStorageEnabled(true);
    mWebView.getSettings().setDatabaseEnabled(true);
    // The WebView application cache lives in a webcache folder under the app's private files
    // directory.
    String cacheDirPath = getFilesDir().getAbsolutePath() + "/webcache";
    mWebView.getSettings().setAppCachePath(cacheDirPath);
    mWebView.getSettings().setAppCacheEnabled(true);
  }

  public void back(View v) {
    // Steps back through the WebView history first and only closes the activity once there is no
    // earlier page; onKeyDown applies the same rule to the hardware back key.
    if (mWebView.canGoBack()) {
      mWebView.goBack();
    } else {
      finish();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // 获取评论数接口
    loadNewsCommentTotal();
  }

  /**
   * Fetches the comment total for this news id and category and writes it on the show-comment
   * button. It relies on init having set news and showComment, which the lifecycle guarantees
   * because onCreate runs before onResume.
   */
  private void loadNewsCommentTotal() {
    // 资讯评论总数
    HttpHelper httpHelper = HttpHelper.getInstance();
    httpHelper.getNewsCommentTotal(new AsyncHttpResponseHandler() {
      @Override
      public void onSuccess(String response) {
        LogManager.d(response);
        Response<Integer> res =
            JSON.parseObject(response, new TypeReference<Response<Integer>>() {});
        if (res.getResult() == 1) {
          // For example, data 12 gives the label "12条评论".
          showComment.setText(String.valueOf(res.getData()) + "条评论");
        } else {
          AppUtil.showShortMessage(mContext, res.getErrorMsg());
        }
      }

      @Override
      public void onFailure(Throwable error, String content) {
        AppUtil.showShortMessage(mContext, "获取评论数接口调用失败！");
        if (error != null) {
          LogManager.e(error.getMessage(), error);
        }
      }
    }, news.getId(), news.getCategoryId());
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back only closes the activity once the WebView has no page to return to; otherwise the key
    // is consumed and navigation goes one page back.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
      mWebView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void showShare(boolean silent, String platform, boolean captureView) {
    // Builds a ShareSDK one-key share from the news title, url, description and thumbnail. The
    // popup calls it with silent false, no fixed platform and captureView false.
    OnekeyShare oks = new OnekeyShare();

    // 分享时Notification的图标和文字
    oks.setNotification(R.drawable.icon, getString(R.string.app_name));
    // title标题
    oks.setTitle(news.getTitle());
    // titleUrl是标题的网络链接
    oks.setTitleUrl(news.getUrl());

    // text是分享文本
    oks.setText(news.getDescription());

    // With captureView set, the root view itself becomes the shared image; otherwise the news
    // thumbnail url is used.
    if (captureView) {
      // captureView = true 此参数用来标识是否用当前View当做分享图片
      oks.setViewToShare(mRoot);

    } else {
      // imageUrl是图片的网络路径
      oks.setImageUrl(news.getThumb());
    }
    // url是分享内容的链接
    oks.setUrl(news.getUrl());
    // filePath是待分享应用程序的本地路径
    oks.setFilePath(null);
    // comment是我对这条分享的评论
    oks.setComment("分享");
    // site是分享此内容的网站名称
    oks.setSite("示例医检");
    // siteUrl是分享此内容的网站地址
    oks.setSiteUrl("http://www.medlab.example/");
    // venueName是分享社区名称
    oks.setVenueName("示例医检");
    // venueDescription是分享社区描述
    oks.setVenueDescription("从检验到临床，从临床到检验！");

    oks.setSilent(silent);

    oks.setShareFromQQAuthSupport(false);

    // 分享界面主题
    String theme = "classic";
    // theme is fixed to "classic", so this check always falls to the CLASSIC branch.
    if (OnekeyShareTheme.SKYBLUE.toString().toLowerCase().equals(theme)) {
      oks.setTheme(OnekeyShareTheme.SKYBLUE);
    } else {
      oks.setTheme(OnekeyShareTheme.CLASSIC);
    }

    // 指定分享平台
    if (platform != null) {
      oks.setPlatform(platform);
    }

    // 设置分享为dialog模式
    oks.setDialogMode();

    // 根据不同的平台定制分享的文字和链接
    oks.setShareContentCustomizeCallback(new NewsShareContentCustomize());

    final Bitmap enableLogo =
        BitmapFactory.decodeResource(getResources(), R.drawable.icon);
    final Bitmap disableLogo =
        BitmapFactory.decodeResource(getResources(), R.drawable.icon);
    final String label = getResources().getString(R.string.app_name);
    final View.OnClickListener listener = new View.OnClickListener() {
      public void onClick(View v) {
        String text = "Customer Logo -- ShareSDK " + ShareSDK.getSDKVersionName();
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
      }
    };

    // 设置编辑页背景
    oks.setEditPageBackground(mRoot);

    // 安装链接
    oks.setInstallUrl("http://www.medlab.example/");
    // 启动链接
    oks.setExecuteUrl("kakaoTalkTest://starActivity");

    // Shows the share dialog set by setDialogMode; per-platform text and links come from
    // NewsShareContentCustomize.
    oks.show(mContext);
  }

  /**
   * This is the only place the "news" extra is put.
   */
  public static Intent getIntent(Context context, NewsHomePush news) {
    // The news object is put as a Serializable extra under EXTRA_NEWS, which init reads back with
    // getSerializableExtra.
    Intent intent = new Intent(context, NewsInfoActivity.class);
    intent.putExtra(EXTRA_NEWS, news);
    return intent;
  }
}
