/*
 * Runs a screen with two tabs, private messages and system notices, each shown as a
 * pull-to-refresh list filled page by page (20 rows a request) through HttpHelper. onResume
 * reloads both lists, a pull reloads page 1, and the footer's "more" button appends the next page;
 * each list has its own reply handler that parses the page, rebuilds the adapter and resets the
 * footer and spinner. The handlers share per-list fields: a PageBean for paging, an isRefresh flag
 * that says a spinner must be closed, and an isMoreClicked flag that chooses append or replace. A
 * long press stores the row's id in a field, shows a confirm dialog, and a confirmed delete
 * reloads the current page. onDestroy records the current time in seconds in lastTimeConfig.
 */
package com.normenix.alabmed.activity.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.adapter.PrivNoticeAdapter;
import com.normenix.alabmed.adapter.SysNoticeAdapter;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Notice;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Notice Tab Page
 */
public class NoticeTabsActivity extends BaseActivity {

    /**
     * The delete request's objectType: 1 for a private conversation, 2 for a system notice.
     */
    private static final String PRIV_NOTICE_TYPE = "1";
    private static final String SYS_NOTICE_TYPE = "2";  // 删除请求的ObjectType为2

    private ImageView backView;

    private RelativeLayout privTab;
    private RelativeLayout noticeTab;
    private RelativeLayout privLayout;
    private RelativeLayout noticeLayout;
    private RelativeLayout writePrivLayout;

    /**
     * Read from the launching intent by initIntentExtra; showWhichTabs takes its own parameters
     * instead of these fields.
     */
    private boolean isPriv;
    private boolean isNotice;

    private PullToRefreshListView pullToRefreshListView1;
    private PullToRefreshListView pullToRefreshListView2;
    private ListView privListView;
    private ListView noticeListView;
    private LayoutInflater inflater;
    private View footViewPriv;
    private TextView footTextViewPriv;
    private View footViewSys;
    private TextView footTextViewSys;

    /**
     * pageIndex is the page requested by resume, pull refresh and reload after delete; count is
     * set to the number of rows shown after each non-empty reply.
     */
    private PageBean privPageBean;
    private PageBean noticePageBean;

    /**
     * Holds every row loaded so far for the private list: cleared on a replacing load, extended on
     * a "more" load.
     */
    private List<Notice> privNoticeList;
    private List<Notice> sysNoticeList;

    /**
     * The page parsed from the latest private-list reply; the system list keeps its parsed page in
     * a local variable instead.
     */
    private List<Notice> mPrivNoticeList;

    private PrivNoticeAdapter privNoticeAdapter;
    /**
     * Refilled from privNoticeList on each load, and this copy, not privNoticeList, is what the
     * adapter receives.
     */
    private List<Notice> tmpPrivNoticeList; // 私信列表
    private SysNoticeAdapter sysNoticeAdapter;
    private List<Notice> tmpSysNoticeList;  // 系统消息列表

    /**
     * Set by a long press on a private row and read when the delete dialog is confirmed.
     */
    private String objectid;    // 私信删除的objectid
    /**
     * Set before a resume or pull-refresh request; the reply closes the spinner only while it is
     * true, then clears it.
     */
    private boolean isRefresh1;   // 是否为刷新私信列表
    private boolean isRefresh2;   // 是否为刷新系统消息列表
    /**
     * True only between a footer click and its reply, which always resets it, so every other load
     * replaces the rows instead of appending.
     */
    private boolean isPrivMoreClicked = false;
    private boolean isSysMoreClicked = false;
    /**
     * The system-notice counterpart of objectid, set by a long press and read on confirmation.
     */
    private String delObjectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before init, because init looks up every view by id.
        setContentView(R.layout.notice_tab);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both lists reload on every return to the screen, at the page index each one last used;
        // the more flags are false here, so each reply replaces its rows.
        showPrivListData();
        showNoticeListData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Whole seconds since the epoch, for example 1700000000123 ms becomes 1700000000, stored
        // as a string.
        long nowTimeSec = System.currentTimeMillis() / 1000; // 当前时间秒数
        MyApplication.lastTimeConfig.setLastTime(String.valueOf(nowTimeSec));
    }

    private void init() {
        inflater = LayoutInflater.from(mContext);

        // Counts start at zero, before any page has been shown.
        privPageBean = new PageBean();
        privPageBean.count = 0;
        noticePageBean = new PageBean();
        noticePageBean.count = 0;

        backView = (ImageView) findViewById(R.id.actionbar_back);

        privTab = (RelativeLayout) findViewById(R.id.actionbar_priv);
        noticeTab = (RelativeLayout) findViewById(R.id.actionbar_notice);

        privLayout = (RelativeLayout) findViewById(R.id.personal_priv);
        noticeLayout = (RelativeLayout) findViewById(R.id.personal_notice);

        writePrivLayout = (RelativeLayout) findViewById(R.id.write_priv);
        pullToRefreshListView1 = (PullToRefreshListView) findViewById(R.id.personal_priv_list);
        pullToRefreshListView2 = (PullToRefreshListView) findViewById(R.id.personal_notice_list);
        privListView = pullToRefreshListView1.getRefreshableView();
        noticeListView = pullToRefreshListView2.getRefreshableView();

        // Each footer is inflated without a parent and kept hidden; it becomes visible and is
        // attached only after a non-empty page arrives.
        footViewPriv = inflater.inflate(R.layout.list_footview, null);
        footTextViewPriv = (TextView) footViewPriv.findViewById(R.id.tv_next_ten);
        footTextViewPriv.setOnClickListener(morePrivItemBtnClickListener);
        footViewPriv.setVisibility(View.GONE);

        footViewSys = inflater.inflate(R.layout.list_footview, null);
        footTextViewSys = (TextView) footViewSys.findViewById(R.id.tv_next_ten);
        footTextViewSys.setOnClickListener(moreSysItemBtnClickListener);
        footViewSys.setVisibility(View.GONE);

        // The shown lists and their adapter copies both start empty.
        privNoticeList = new ArrayList<Notice>();
        tmpPrivNoticeList = new ArrayList<Notice>();
        tmpPrivNoticeList.addAll(privNoticeList);

        sysNoticeList = new ArrayList<Notice>();
        tmpSysNoticeList = new ArrayList<Notice>();
        tmpSysNoticeList.addAll(sysNoticeList);

        // Fast scroll is turned off on both inner list views; pull-to-refresh events go to the
        // matching listener.
        privListView.setFastScrollEnabled(false);
        pullToRefreshListView1.setOnRefreshListener(refreshListener1);

        noticeListView.setFastScrollEnabled(false);
        pullToRefreshListView2.setOnRefreshListener(refreshListener2);

        backView.setOnClickListener(clickListener);
        privTab.setOnClickListener(clickListener);
        noticeTab.setOnClickListener(clickListener);
        writePrivLayout.setOnClickListener(clickListener);

        // Only the private list opens a detail screen on a tap; the system list reacts only to
        // long presses.
        privListView.setOnItemClickListener(privItemClickListener);
        privListView.setOnItemLongClickListener(privItemLongClickListener);
        noticeListView.setOnItemLongClickListener(longClickListener);

        // The private tab is the one shown first.
        showWhichTabs(true, false);
    }

    /**
     * Each flag is false when the intent carries no such extra.
     */
    private void initIntentExtra() {
        Intent intent = getIntent();

        isPriv = intent.getBooleanExtra("isPriv", false);
        isNotice = intent.getBooleanExtra("isNotice", false);
    }

    /**
     * Marks the load as a refresh and shows the pull spinner at once, so the reply knows to close
     * it; for example a pageIndex of 1 sends index "1", size "20".
     */
    private void showPrivListData() {
        isRefresh1 = true;
        pullToRefreshListView1.setRefreshing();
        initPrivList(privPageBean.pageIndex + "", "20");
    }

    private void showNoticeListData() {
        isRefresh2 = true;
        pullToRefreshListView2.setRefreshing();
        initNoticeList(noticePageBean.pageIndex + "", "20");
    }

    /**
     * 私信初始化请求
     */
    private void initPrivList(String index, String pageSize) {
        // The arguments here go index first; systemNotice below takes the page size first.
        HttpHelper.getInstance().privNotice(index, pageSize, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                // Each reply re-arms the "more" footer that a click set to loading.
                footTextViewPriv.setText(getString(R.string.loading_more));
                footTextViewPriv.setClickable(true);
                try {
                    // A reply that can't be parsed throws DxyException and falls to the catch
                    // branch, which replaces the list with a placeholder.
                    mPrivNoticeList = Notice.parseList(json);

                    // An empty or missing page removes the "more" footer and disables pulling;
                    // rows already shown stay in place.
                    if (mPrivNoticeList == null || mPrivNoticeList.size() < 1) {
                        if (privListView.getFooterViewsCount() > 0)
                            privListView.removeFooterView(footViewPriv);
                        pullToRefreshListView1.setPullToRefreshEnabled(false);
                    } else {
                        footViewPriv.setVisibility(View.VISIBLE);
                        // A "more" click appends the new page to what is shown. A first load,
                        // resume or pull refresh clears the list first, so that page replaces the
                        // old rows. count is the rows shown; isLastPage is asked only after this.
                        if (!isPrivMoreClicked)
                            privNoticeList.clear();
                        privNoticeList.addAll(mPrivNoticeList);
                        // With 20 rows shown and a "more" click returning 20, the list grows to 40
                        // and count becomes 40.
                        privPageBean.count = privNoticeList.size();

                        tmpPrivNoticeList.clear();
                        tmpPrivNoticeList.addAll(privNoticeList);
                        // A new adapter is built on every load. The last visible position is read
                        // before the swap and restored after it, so a "more" load keeps the view
                        // near the row the user had reached.
                        privNoticeAdapter = new PrivNoticeAdapter(mContext, tmpPrivNoticeList);
                        int i = privListView.getLastVisiblePosition();
                        privListView.setAdapter(privNoticeAdapter);

                        // The footer is attached once, and must be attached again after a
                        // placeholder or failure has removed it.
                        if (privListView.getFooterViewsCount() <= 0)
                            privListView.addFooterView(footViewPriv);
                        // The last-page check runs after count is updated, and hides the "more"
                        // button when PageBean reports no further page.
                        if (privPageBean.isLastPage()) {
                            if (privListView.getFooterViewsCount() > 0)
                                privListView.removeFooterView(footViewPriv);
                        }
                        privListView.setSelection(i);
                    }

                    // Only a load started by resume or pull had a spinner running, so only it
                    // closes one.
                    if (isRefresh1) {
                        pullToRefreshListView1.onRefreshComplete();
                        isRefresh1 = false;
                    }
                    isPrivMoreClicked = false;
                } catch (DxyException e) {
                    e.printStackTrace();
                    AppUtil.showShortMessage(mContext, e.getMessage());

                    if (isRefresh1) {
                        pullToRefreshListView1.onRefreshComplete();
                        isRefresh1 = false;
                    }

                    // On a parse error the list gets an adapter of only one selectable header row,
                    // the placeholder image; its data is left null, so the tap and long-press
                    // handlers ignore it.
                    ListView.FixedViewInfo fixedViewInfo = privListView.new FixedViewInfo();
                    fixedViewInfo.isSelectable = true;
                    fixedViewInfo.view = getLinearLayout1();
                    ArrayList<ListView.FixedViewInfo> headerViewInfos = new ArrayList<ListView.FixedViewInfo>();
                    headerViewInfos.add(fixedViewInfo);
                    HeaderViewListAdapter ha = new HeaderViewListAdapter(headerViewInfos, null, null);
                    privListView.setAdapter(ha);

                    // The placeholder view shows no "more" button and can't be pulled.
                    if (privListView.getFooterViewsCount() > 0)
                        privListView.removeFooterView(footViewPriv);
                    pullToRefreshListView1.setPullToRefreshEnabled(false);
                    isPrivMoreClicked = false;
                }
            }

            @Override
            public void onFailure(Throwable throwable, String body) {
                // On failure the footer is re-armed, a retry message shows, any spinner closes and
                // the footer is removed, so the rows already shown remain without a "more" button.
                footTextViewPriv.setText(getString(R.string.loading_more));
                footTextViewPriv.setClickable(true);
                AppUtil.showShortMessage(mContext, "加载失败, 请重试");
                if (isRefresh1) {
                    pullToRefreshListView1.onRefreshComplete();
                    isRefresh1 = false;
                }
                isPrivMoreClicked = false;
                if (privListView.getFooterViewsCount() > 0)
                    privListView.removeFooterView(footViewPriv);
            }

            // async-http reports a network error, or an error status with a JSON body, here rather
            // than in the String form above.
            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                onFailure(throwable, (String) null);
            }
        });
    }

    /**
     * Builds the placeholder for the private list from the no_result layout, hiding its text and
     * showing only the private-tab tip image.
     */
    public View getLinearLayout1() {
        View linearlayout = LayoutInflater.from(mContext).inflate(R.layout.no_result, null);
        ImageView imageView = (ImageView) linearlayout
                .findViewById(R.id.no_result_image);
        TextView message = (TextView) linearlayout
                .findViewById(R.id.response_message);
        message.setVisibility(View.GONE);
        imageView.setImageResource(R.drawable.more_usercenter_tips01);
        imageView.setVisibility(View.VISIBLE);
        return linearlayout;
    }

    /**
     * 系统消息初始化请求
     */
    private void initNoticeList(String index, String pageSize) {
        // Same flow as the private list: parse, replace or append, rebuild the adapter, keep the
        // scroll position, then reset the footer and spinner.
        HttpHelper.getInstance().systemNotice(pageSize, index, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                // Each reply re-arms the "more" footer that a click set to loading.
                footTextViewSys.setText(getString(R.string.loading_more));
                footTextViewSys.setClickable(true);
                try {
                    // Parsed into a local variable; the private handler keeps its page in a field
                    // instead.
                    List<Notice> mSysNoticeList = Notice.parseList(json);

                    if (mSysNoticeList == null || mSysNoticeList.size() < 1) {
                        if (noticeListView.getFooterViewsCount() > 0)
                            noticeListView.removeFooterView(footViewSys);
                        // An empty page disables pulling on the system list and removes its
                        // footer.
                        pullToRefreshListView2.setPullToRefreshEnabled(false);
                    } else {
                        footViewSys.setVisibility(View.VISIBLE);
                        if (!isSysMoreClicked)
                            sysNoticeList.clear();
                        sysNoticeList.addAll(mSysNoticeList);
                        // count tracks all system rows shown so far, for example 20 after a first
                        // page and 40 after one "more" load.
                        noticePageBean.count = sysNoticeList.size();

                        // The adapter is again handed a fresh copy of the accumulated rows.
                        tmpSysNoticeList.clear();
                        tmpSysNoticeList.addAll(sysNoticeList);
                        sysNoticeAdapter = new SysNoticeAdapter(mContext, tmpSysNoticeList);
                        int i = noticeListView.getLastVisiblePosition();
                        noticeListView.setAdapter(sysNoticeAdapter);

                        if (noticeListView.getFooterViewsCount() <= 0)
                            noticeListView.addFooterView(footViewSys);
                        // The last-page check sees the updated count before deciding whether the
                        // footer stays.
                        if (noticePageBean.isLastPage()) {
                            if (noticeListView.getFooterViewsCount() > 0)
                                noticeListView.removeFooterView(footViewSys);
                        }
                        noticeListView.setSelection(i);
                    }

                    if (isRefresh2) {
                        pullToRefreshListView2.onRefreshComplete();
                        isRefresh2 = false;
                    }
                    isSysMoreClicked = false;
                } catch (DxyException e) {
                    e.printStackTrace();
                    AppUtil.showShortMessage(mContext, e.getMessage());

                    if (isRefresh2) {
                        pullToRefreshListView2.onRefreshComplete();
                        isRefresh2 = false;
                    }

                    // A parse error shows the system placeholder as the only row, with null data
                    // so long presses ignore it.
                    ListView.FixedViewInfo fixedViewInfo = noticeListView.new FixedViewInfo();
                    fixedViewInfo.isSelectable = true;
                    fixedViewInfo.view = getLinearLayout2();
                    ArrayList<ListView.FixedViewInfo> headerViewInfos = new ArrayList<ListView.FixedViewInfo>();
                    headerViewInfos.add(fixedViewInfo);
                    HeaderViewListAdapter ha = new HeaderViewListAdapter(headerViewInfos, null, null);
                    noticeListView.setAdapter(ha);

                    if (noticeListView.getFooterViewsCount() > 0)
                        noticeListView.removeFooterView(footViewSys);
                    pullToRefreshListView2.setPullToRefreshEnabled(false);
                    isSysMoreClicked = false;
                }
            }

            @Override
            public void onFailure(Throwable throwable, String body) {
                // Failure handling matches the private list: re-arm the footer, show the retry
                // message, close any spinner, drop the footer.
                footTextViewSys.setText(getString(R.string.loading_more));
                footTextViewSys.setClickable(true);
                AppUtil.showShortMessage(mContext, "加载失败, 请重试");
                if (isRefresh2) {
                    pullToRefreshListView2.onRefreshComplete();
                    isRefresh2 = false;
                }
                isSysMoreClicked = false;
                if (noticeListView.getFooterViewsCount() > 0)
                    noticeListView.removeFooterView(footViewSys);
            }

            // Network errors come here, as for the private list.
            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                onFailure(throwable, (String) null);
            }
        });
    }

    /**
     * Same as getLinearLayout1 but with the system-tab tip image.
     */
    public View getLinearLayout2() {
        View linearlayout = LayoutInflater.from(mContext).inflate(R.layout.no_result, null);
        ImageView imageView = (ImageView) linearlayout
                .findViewById(R.id.no_result_image);
        TextView message = (TextView) linearlayout
                .findViewById(R.id.response_message);
        message.setVisibility(View.GONE);
        imageView.setImageResource(R.drawable.more_usercenter_tips02);
        imageView.setVisibility(View.VISIBLE);
        return linearlayout;
    }

    /**
     * 私信和系统消息的Tabs
     */
    private void showWhichTabs(boolean isPriv, boolean isNotice) {
        // The first block runs when isPriv is set or neither flag is; the second runs when
        // isNotice is set and, coming last, wins when both are true: (true, true) leaves the
        // notice tab shown.
        if (isPriv || (!isPriv && !isNotice)) {
            privTab.setBackgroundResource(R.drawable.more_usercenter_tab01_press);
            noticeTab.setBackgroundResource(R.drawable.more_usercenter_tab02);
            noticeLayout.setVisibility(View.GONE);
            privLayout.setVisibility(View.VISIBLE);
        }
        if (isNotice) {
            privTab.setBackgroundResource(R.drawable.more_usercenter_tab01);
            noticeTab.setBackgroundResource(R.drawable.more_usercenter_tab02_press);
            privLayout.setVisibility(View.GONE);
            noticeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 确定删除私信的Dialog
     */
    public void showEnsurePriDialog() {
        // Both buttons share one listener, and that listener acts only on the positive button; the
        // negative one just closes the dialog.
        AlertDialog delEnsureDialog = new AlertDialog.Builder(thisActivity).create();
        delEnsureDialog.setTitle("删除");
        delEnsureDialog.setMessage("确定删除此私信？");
        delEnsureDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", delPriListener);
        delEnsureDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", delPriListener);
        delEnsureDialog.show();
    }

    /**
     * 确定删除系统消息的Dialog
     */
    public void showEnsureDialog() {
        // Built like the private-message dialog, but its listener deletes a system notice.
        AlertDialog delEnsureDialog = new AlertDialog.Builder(thisActivity).create();
        delEnsureDialog.setTitle("删除");
        delEnsureDialog.setMessage("确定删除此消息？");
        delEnsureDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", delFavoriteListener);
        delEnsureDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", delFavoriteListener);
        delEnsureDialog.show();
    }

    /**
     * 删除私信请求
     */
    private void delPriNotice(String objectId, String objectType) {
        // A reply that Notice.delNotice reads as true shows a message and reloads the current
        // page; a false result or a parse error leaves the list unchanged.
        HttpHelper.getInstance().delNotice(objectId, objectType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    boolean rs = Notice.delNotice(json);
                    if (rs) {
                        AppUtil.showShortMessage(mContext, "删除成功");
                        // isPrivMoreClicked is false here, so this reload replaces the shown rows.
                        // isRefresh1 stays unset, so no spinner is closed.
                        initPrivList(privPageBean.pageIndex + "", "20");
                    }
                } catch (DxyException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除系统消息请求
     */
    private void delNotice(String objectId, String objectType) {
        HttpHelper.getInstance().delNotice(objectId, objectType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    boolean rs = Notice.delNotice(json);
                    // The list reloads only on a confirmed delete, requesting the current page.
                    if (rs) {
                        AppUtil.showShortMessage(mContext, "删除成功");
                        initNoticeList(noticePageBean.pageIndex + "", "20");
                    }
                } catch (DxyException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 监听点击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Tabs only switch which layout is visible; both lists were already loaded in onResume.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_back:
                    finish();
                    break;
                case R.id.actionbar_priv:
                    showWhichTabs(true, false);
                    break;
                case R.id.actionbar_notice:
                    showWhichTabs(false, true);
                    break;
                case R.id.write_priv:
                    // The write button opens the user search screen, through BaseActivity's
                    // start_activity.
                    Intent intent = new Intent(thisActivity, SearchUserActivity.class);
                    start_activity(intent);
                    break;
            }
        }
    };

    // 刷新私信数据事件
    PullToRefreshBase.OnRefreshListener refreshListener1 = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull always returns to page 1, and since no more click is pending the reply
            // replaces the list with that first page.
            isRefresh1 = true;
            privPageBean.pageIndex = 1;
            initPrivList(privPageBean.pageIndex + "", "20");
        }
    };

    // 刷新系统消息数据事件
    PullToRefreshBase.OnRefreshListener refreshListener2 = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Same as the private pull: back to page 1, and the reply replaces the rows.
            isRefresh2 = true;
            noticePageBean.pageIndex = 1;
            initNoticeList(noticePageBean.pageIndex + "", "20");
        }
    };

    // 私信点击事件
    private AdapterView.OnItemClickListener privItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(mContext, PrivDetailListActivity.class);
            // The row's own item: null for the header, the "more" footer and the placeholder.
            Notice notice = (Notice) parent.getItemAtPosition(position);
            if (notice != null) {
                // The conversation's sender and receiver ids, its id, avatar URL and nickname are
                // passed to the detail screen.
                intent.putExtra("from", notice.from_uid);
                intent.putExtra("to", notice.to_uid);
                intent.putExtra("lid", notice.id);
                intent.putExtra("imageUrl", notice.imageUrl);
                intent.putExtra("nickname", notice.nickname);
                start_activity(intent);
            }
        }
    };

    // 私信长点击事件
    private AdapterView.OnItemLongClickListener privItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // As in the click handler, only a notice row counts. The id is kept in objectid until
            // the dialog is confirmed, and a later long press overwrites it.
            Notice notice = (Notice) parent.getItemAtPosition(position);
            if (notice == null) {
                // Returning false leaves a long press on a non-notice row unhandled, so no dialog
                // appears.
                return false;
            }
            objectid = notice.id;
            showEnsurePriDialog();
            return true;
        }
    };

    // 删除私信确认事件
    DialogInterface.OnClickListener delPriListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button sends the delete, with type "1"; any other button does
            // nothing here.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    delPriNotice(objectid, PRIV_NOTICE_TYPE);
                    break;
            }
        }
    };

    // 私信更多点击事件
    private View.OnClickListener morePrivItemBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The footer shows loading and stops taking clicks until a reply re-arms it, so one
            // click sends one request.
            footTextViewPriv.setText(getString(R.string.loading));
            footTextViewPriv.setClickable(false);
            isPrivMoreClicked = true;
            // The page number comes from PageBean.getNextPage; the reply then appends that page to
            // the rows shown.
            initPrivList(privPageBean.getNextPage() + "", "20");
        }
    };

    // 系统消息更多点击事件
    private View.OnClickListener moreSysItemBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same guard as the private footer: one request until a reply arrives.
            footTextViewSys.setText(getString(R.string.loading));
            footTextViewSys.setClickable(false);
            isSysMoreClicked = true;
            // isSysMoreClicked makes the reply append this page instead of replacing the list.
            initNoticeList(noticePageBean.getNextPage() + "", "20");
        }
    };

    // 系统消息长点击事件
    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Only a notice row counts. The id waits in delObjectId until the dialog is confirmed.
            Notice notice = (Notice) parent.getItemAtPosition(position);
            if (notice == null) {
                // A non-notice row, such as the placeholder or footer, leaves the long press
                // unhandled.
                return false;
            }
            delObjectId = notice.id;
            showEnsureDialog();
            return true;
        }
    };

    // 删除系统消息确认事件
    DialogInterface.OnClickListener delFavoriteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button deletes, sending delObjectId with type "2".
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    delNotice(delObjectId, SYS_NOTICE_TYPE);
                    break;
            }
        }
    };
}
