/*
 * Login screen: a button tap checks connectivity, then login validates the trimmed fields and
 * sends the name and the MD5Util.encodeMD5 result of the password through HttpHelper.login. A
 * parsed user is written to MyApplication.userConfig, and then saveFavorites pulls server
 * favorites into ForumFavoritesCache. Only that favorites step finishes the screen, so login and
 * sync form one chain. Register and reset-password buttons open their screens through
 * start_activity. The static instance lets other screens finish this one, and the back key
 * finishes it and closes the application database.
 */
package com.normenix.alabmed.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evmero.log.LogManager;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.user.Register;
import com.normenix.alabmed.activity.user.ResetPassword;
import com.normenix.alabmed.cache.ForumFavoritesCache;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Favorites;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.model.User;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.MD5Util;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity {
    private EditText usernameEditText;
    private EditText passwordEditText;
    private Button loginBtn;
    private ImageView loginWeiboView;
    private ImageView loginQQView;
    private ImageView registerView;
    private ImageView retrievePasswdView;
    private int mType;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    /**
     * Static handle to the most recently created login screen; RegisterActivity calls finish on it
     * after a successful registration.
     */
    public static LoginActivity instance = null;

    private boolean isMain = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Set before anything else in setup, so other screens can reach this activity as soon as
        // it exists.
        instance = this;
        // Only warns; the screen still builds, and the login button checks connectivity again on
        // each tap.
        if (!AppUtil.isNetwork(mContext)) {
            AppUtil.showLongMessage(mContext, "当前网络连接错误, 请检查网络后登录");
        }
        init();
    }

    private void init() {
        String title = getString(R.string.user_login);
        createActionBar(true, null, title, null, -1, -1, null);
        usernameEditText = (EditText) findViewById(R.id.login_username);
        passwordEditText = (EditText) findViewById(R.id.login_password);
        loginBtn = (Button) findViewById(R.id.login_btn);
        registerView = (ImageView) findViewById(R.id.register_btn);
        retrievePasswdView = (ImageView) findViewById(R.id.retrieve_passwd_btn);
        loginBtn.setOnClickListener(clickListener);
        registerView.setOnClickListener(clickListener);
        retrievePasswdView.setOnClickListener(clickListener);

        // Defaults to true when the launching intent carries no "isMain" extra.
        isMain = getIntent().getBooleanExtra("isMain", true);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_btn:
                    // Connectivity is checked on every tap rather than once, because the network
                    // state can change while the screen is open.
                    if (AppUtil.isNetwork(mContext)) {
                        String username = usernameEditText.getText()
                                .toString();
                        String password = passwordEditText.getText()
                                .toString();
                        login(username, password);
                    } else {
                        AppUtil.showShortMessage(mContext, "网络连接错误, 请检查网络后重试");
                    }
                    break;
                case R.id.register_btn:
                    start_activity(Register.createIntent(mContext));
                    break;
                case R.id.retrieve_passwd_btn:
                    start_activity(ResetPassword.createIntent(mContext));
                    break;
            }
        }
    };

    /**
     * Maps the MSG_AUTH_CANCEL, MSG_AUTH_ERROR and MSG_AUTH_COMPLETE message codes to fixed
     * toasts; any other what value is ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTH_CANCEL: {
                    AppUtil.showShortMessage(mContext, "登录取消");
                }
                break;
                case MSG_AUTH_ERROR: {
                    AppUtil.showShortMessage(mContext, "登录失败，请重新登录");
                }
                break;
                case MSG_AUTH_COMPLETE: {
                    AppUtil.showShortMessage(mContext, "授权成功，正在跳转登录操作…");
                }
                break;
            }
        }

    };

    /**
     * Holds whichever dialog the latest request opened; saveFavorites overwrites it after login
     * has dismissed the login dialog.
     */
    private ProgressDialog progress;

    private long exitTime = 0;

    private void login(String name, String password) {
        // Whitespace-only input counts as empty: "  " trims to "" and stops here with the username
        // warning, before any request. The raw, untrimmed strings are what get sent.
        if (AppUtil.isEmpty(name.trim())) {
            AppUtil.showShortMessage(mContext, getString(R.string.login_warn_username));
            return;
        } else if (AppUtil.isEmpty(password.trim())) {
            AppUtil.showShortMessage(mContext, getString(R.string.login_warn_password));
            return;
        }
        // The password goes out only in the form MD5Util.encodeMD5 returns, never as typed.
        String loginPwdStr = MD5Util.encodeMD5(password);
        HttpHelper.getInstance().login(name, loginPwdStr, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                progress = AppUtil.showProgress(thisActivity, getString(R.string.login_wait));
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The dialog is dismissed before parsing, so it also goes away when parsing
                // throws.
                if (progress != null) {
                    progress.dismiss();
                }
                User user;

                try {
                    LogManager.d(response.toString());
                    // User.parse either returns a user, returns null (network-style message), or
                    // throws DxyException whose message is shown.
                    user = User.parse(response);
                    if (user != null) {
                        // The stored user id is replaced only when the response carries a
                        // non-empty one; setUserInfo runs in both cases.
                        if (AppUtil.isNotEmpty(user.userId)) {
                            MyApplication.userConfig.setUserId(user.userId);
                        }
                        MyApplication.userConfig.setUserInfo(user);
                        AppUtil.showShortMessage(mContext, getString(R.string.login_success));
                        // The screen is not finished here; saveFavorites finishes it after its own
                        // request, so the user stays on this screen until the sync answers.
                        saveFavorites();
                    } else {
                        AppUtil.showShortMessage(mContext, "登录失败，请检查网络后重试");
                    }

                } catch (DxyException e) {
                    e.printStackTrace();
                    AppUtil.showShortMessage(mContext, e.getMessage());
                }

            } 

            @Override
            public void onFailure(Throwable error, JSONObject errorResponse) {
                if (progress != null) {
                    progress.dismiss();
                }
                AppUtil.showShortMessage(mContext, "登录失败，请检查网络后重试");
            }
        });
    }

    private void saveFavorites() {
        // A fresh PageBean supplies its default pageIndex, so only that single page is requested,
        // with "20" as the first argument.
        PageBean page = new PageBean();
        HttpHelper.getInstance().getFavorites("20", "" + page.pageIndex, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                progress = AppUtil.showProgress(thisActivity, "正在同步收藏，请稍后");
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (progress != null) {
                    progress.dismiss();
                }

                try {
                    List<Favorites> favoritesList = Favorites.parseFavoritesForumList(response);
                    // The cache is rewritten only when the server returned at least one favorite
                    // and the first-sync flag is still set; an empty list leaves the local cache
                    // and the flag untouched.
                    if (favoritesList.size() > 0 && MyApplication.appConfig.isFirstSynFav()) {
                        ForumFavoritesCache forumFavoritesCache = ForumFavoritesCache.getInstance(mContext);
                        // Clearing first makes the cache hold exactly the server list, with no
                        // stale local entries mixed in.
                        forumFavoritesCache.clear();
                        for (Favorites favorites : favoritesList) {
                            forumFavoritesCache.addFavorites(favorites.objectId, favorites.favid);
                        }
                        // Clearing the flag means later logins skip this rewrite even when the
                        // server returns favorites.
                        MyApplication.appConfig.setIsFirstSynFav(false);
                    }
                    // Finishes whether or not the cache was touched; only a DxyException from
                    // parsing skips this, leaving the screen open after logging the trace.
                    finish();
                } catch (DxyException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, JSONObject errorResponse) {
                if (progress != null) {
                    progress.dismiss();
                }
                // A failed sync still finishes the screen, since the user is already stored by
                // then.
                finish();
            }
        });
    }

    /**
     * 三方登陆
     */
    private void login_third(int posType, String userId, String nickname, String icon) {
        // Third-party login: the posType number is sent as a string, the nickname fills two
        // parameters and an empty string fills another.
        HttpHelper.getInstance().oauthLogin(String.valueOf(posType), userId, nickname, nickname, "", icon,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        progress = AppUtil.showProgress(thisActivity, getString(R.string.login_wait));
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (progress != null) {
                            progress.dismiss();
                        }

                        try {
                            User userInfo = User.oauthParse(response);
                            // A null user skips storage but still reaches the success toast and
                            // finish below.
                            if (userInfo != null) {
                                if (AppUtil.isNotEmpty(userInfo.userId)) {
                                    MyApplication.userConfig.setUserId(userInfo.userId);
                                }
                                MyApplication.userConfig.setUserInfo(userInfo);
                            }
                            AppUtil.showShortMessage(mContext, getString(R.string.login_success));
                            finish();
                        } catch (DxyException e) {
                            e.printStackTrace();
                            AppUtil.showShortMessage(mContext, e.getMessage());
                        }
                    }
                });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is handled, so the matching ACTION_UP for back falls through to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // Back finishes this screen and closes the database through
                    // MyApplication.closeDb; returning true stops the default back handling.
                    thisActivity.finish();
                    MyApplication.closeDb();
                    return true;
            }

        }
        return super.dispatchKeyEvent(event);

    }

}
