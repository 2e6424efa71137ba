/*
 * Shows the user's saved items in four tabs: guides, clinical pathways, forum topics and news.
 * Each onResume rebuilds the guide and pathway lists from local favorite maps. Their keys are
 * split at an underscore into two integers and looked up as MedicalDetail rows in the app
 * database. Forum and news favorites are fetched over HTTP only while the user is logged in, and
 * on a first sync flagged in appConfig they are copied into local caches. Tapping a row opens its
 * detail screen; a long press on a forum or news row asks for confirmation, deletes the favorite
 * on the server, then removes it from the cache, the held list and the adapter.
 */
package com.normenix.alabmed.activity.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evmero.log.LogManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.activity.guide.GuideInfoActivity;
import com.normenix.alabmed.activity.interactive.ForumReplyActivity;
import com.normenix.alabmed.activity.path.PathInfo2Activity;
import com.normenix.alabmed.activity.path.PathInfoActivity;
import com.normenix.alabmed.adapter.FavoritesAdapter;
import com.normenix.alabmed.adapter.GuideListAdapter;
import com.normenix.alabmed.adapter.NewsFavoritesListAdapter;
import com.normenix.alabmed.adapter.PathFavListAdapter;
import com.normenix.alabmed.cache.ForumFavoritesCache;
import com.normenix.alabmed.cache.GuideFavorite;
import com.normenix.alabmed.cache.NewsFavoritesCache;
import com.normenix.alabmed.cache.PathFavorite;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Favorites;
import com.normenix.alabmed.model.MedicalDetail;
import com.normenix.alabmed.model.NewsHomePush;
import com.normenix.alabmed.model.PageBean;
import com.normenix.alabmed.model.PathFavorites;
import com.normenix.alabmed.model.Response;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Description: 关注的列表
 */

public class FavoriteTabsActivity extends BaseActivity {

    /**
     * Wraps the pathway ExpandableListView and its empty-state tips image, so the tab listener
     * shows or hides both together.
     */
    private LinearLayout pathwayLinearLayout;

    private ListView guideListView;
    private ExpandableListView pathwayListView;
    private ListView forumListView;
    private ListView newsListView;

    /**
     * Made visible only when showPathwayListData finds no pathway favorites; the list itself is
     * hidden at the same time.
     */
    private ImageView pathwayTips;

    private GuideListAdapter guideListAdapter;
    private PathFavListAdapter pathwayListAdapter;

    /**
     * Holds forumFavoritesList itself, so after a delete, update() is given the same list the row
     * was removed from.
     */
    private FavoritesAdapter froumListAdapter;
    private NewsFavoritesListAdapter newsListAdapter;

    /**
     * Only its pageIndex is read in this class, sent as the page argument of the forum favorites
     * request.
     */
    private PageBean pageBean;
    /**
     * Keyed by forum objectId with the favid as value, matching both the first-sync seeding and
     * the delete path.
     */
    private ForumFavoritesCache forumFavoritesCache;
    private NewsFavoritesCache newsFavoritesCache;

    private SharedPreferences guideReadCache;

    /**
     * Replaced on each successful forum fetch; click handlers index it by row position and the
     * delete listener removes from it.
     */
    private List<Favorites> forumFavoritesList;
    /**
     * Replaced on each successful news fetch with result 1; its items have already had their ids
     * swapped.
     */
    private List<NewsHomePush> newsFavoritesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite);
        // init looks views up by id, so it must run after setContentView has inflated
        // R.layout.favorite.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not only in onCreate, refreshes the lists when the user comes back from
        // a detail screen or the login screen.
        showGuideListData();
        showPathwayListData();

        // Without a login the forum and news requests are skipped, so those lists keep whatever
        // adapter they last had.
        if (MyApplication.userConfig.isLogin()) {
            showForumListData();
            showNewsListData();
        }
    }

    private void init() {
        createActionBar(true, null, getString(R.string.more_list_favorite), null, -1, -1, null);

        // Both caches come from getInstance and are kept in fields, because the async callbacks
        // and delete listeners use them later.
        forumFavoritesCache = ForumFavoritesCache.getInstance(mContext);
        newsFavoritesCache = NewsFavoritesCache.getInstance(mContext);
        guideReadCache = mContext.getSharedPreferences("guideReadCache", Context.MODE_PRIVATE);
        pageBean = new PageBean();

        TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
        // A TabHost found by id, not hosted by a TabActivity, must have setup() called before any
        // addTab, or adding tabs fails.
        tabHost.setup();

        // Each tab inflates its own indicator layout, because one View can be attached to only one
        // parent.
        RelativeLayout tabIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("guide");
        TextView textTab = (TextView) tabIndicator.findViewById(R.id.indicator);
        textTab.setText(getString(R.string.path_tab_4));
        // setContent takes the id of a view already inside the tab host's content frame, so no
        // view is built per tab.
        tabSpec.setIndicator(tabIndicator).setContent(R.id.guide_favorites);

        RelativeLayout tabIndicator1 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("pathway");
        TextView textTab1 = (TextView) tabIndicator1.findViewById(R.id.indicator);
        textTab1.setText(getString(R.string.tab_pathway));
        tabSpec1.setIndicator(tabIndicator1).setContent(R.id.pathway_favorites_layout);

        RelativeLayout tabIndicator2 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("forum");
        TextView textTab2 = (TextView) tabIndicator2.findViewById(R.id.indicator);
        textTab2.setText(getString(R.string.interactive_tab_2));
        tabSpec2.setIndicator(tabIndicator2).setContent(R.id.forum_favorites);

        RelativeLayout tabIndicator3 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TabHost.TabSpec tabSpec3 = tabHost.newTabSpec("news");
        TextView textTab3 = (TextView) tabIndicator3.findViewById(R.id.indicator);
        textTab3.setText("资讯");
        tabSpec3.setIndicator(tabIndicator3).setContent(R.id.news_favorites);


        // The order of addTab sets the tab indexes: guide 0, pathway 1, forum 2, news 3. The
        // setCurrentTab(0) call below relies on this.
        tabHost.addTab(tabSpec);
        tabHost.addTab(tabSpec1);
        tabHost.addTab(tabSpec2);
        tabHost.addTab(tabSpec3);

        tabHost.setCurrentTab(0);
        pathwayLinearLayout = (LinearLayout) findViewById(R.id.pathway_favorites_layout);
        pathwayTips = (ImageView) findViewById(R.id.pathway_favorites_tips);

        guideListView = (ListView) findViewById(R.id.guide_favorites);
        pathwayListView = (ExpandableListView) findViewById(R.id.pathway_favorites);
        forumListView = (ListView) findViewById(R.id.forum_favorites);
        newsListView = (ListView) findViewById(R.id.news_favorites);


        // The tab ids checked here must match the strings given to newTabSpec above; an unmatched
        // id changes nothing.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals("guide")) {
                    guideListView.setVisibility(View.VISIBLE);
                    pathwayLinearLayout.setVisibility(View.GONE);
                    forumListView.setVisibility(View.GONE);
                    newsListView.setVisibility(View.GONE);
                } else if (tabId.equals("pathway")) {
                    guideListView.setVisibility(View.GONE);
                    pathwayLinearLayout.setVisibility(View.VISIBLE);
                    forumListView.setVisibility(View.GONE);
                    newsListView.setVisibility(View.GONE);
                } else if (tabId.equals("forum")) {
                    // On the forum tab without a login, no visibility is changed here. A dialog
                    // offers to open LoginActivity instead; after login, onResume loads the forum
                    // list.
                    if (MyApplication.userConfig.isLogin()) {
                        guideListView.setVisibility(View.GONE);
                        pathwayLinearLayout.setVisibility(View.GONE);
                        forumListView.setVisibility(View.VISIBLE);
                        newsListView.setVisibility(View.GONE);
                    } else {
                        new AlertDialog.Builder(mContext).setTitle(R.string.dialog_prompt)
                                .setMessage("您未登录，是否登录？")
                                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                    // The empty handler is enough for cancel, because AlertDialog
                                    // buttons dismiss the dialog themselves.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                start_activity(intent);
                            }
                        }).show();
                    }

                } else if (tabId.equals("news")) {
                    guideListView.setVisibility(View.GONE);
                    pathwayLinearLayout.setVisibility(View.GONE);
                    forumListView.setVisibility(View.GONE);
                    newsListView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 指南关注列表
     */
    private void showGuideListData() {
        // The favorite map's keys carry the data; values are not read. Rows appear in the map's
        // key iteration order.
        Map<String, String> map = (Map<String, String>) GuideFavorite.getInstance(mContext).getFavoriteMap();
        List<MedicalDetail> list = new ArrayList<>();
        Set<String> set = map.keySet();

        for (String keyStr : set) {
            // Every key must hold an underscore with an integer on each side, or substring or
            // parseInt throws. For example, key "5_123" gives type 5 and id 123; the split is at
            // the first underscore.
            String type = keyStr.substring(0, keyStr.indexOf("_"));
            String id = keyStr.substring(keyStr.indexOf("_") + 1, keyStr.length());
            MedicalDetail medicalDetail = MyApplication.getDb().getMedicalDetail(Integer.parseInt(type), Integer.parseInt(id), 3);
            // A key whose database lookup returns null is skipped, so a favorite with no matching
            // row simply does not appear.
            if (medicalDetail != null) {
                list.add(medicalDetail);
            }
        }
        if (list != null && list.size() > 0) {
            // A new adapter is built on every call, so rows reflect the favorite map as it stands
            // at this onResume.
            guideListAdapter = new GuideListAdapter(mContext, list);
            guideListView.setAdapter(guideListAdapter);
            guideListView.setOnItemClickListener(guideItemClickListener);
        } else {
            // With no rows, the list gets the placeholder header and its click listeners are
            // cleared.
            showNullView(guideListView, R.drawable.more_like_tips);
        }
    }

    private AdapterView.OnItemClickListener guideItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The item comes from the adapter built from the same list shown, so the position
            // matches that row.
            MedicalDetail medicalDetail = (MedicalDetail) guideListAdapter.getItem(position);
            if (medicalDetail != null) {
                Intent intent = new Intent(thisActivity, GuideInfoActivity.class);
                intent.putExtra("detail", medicalDetail);
                start_activity(intent);
            }
        }
    };

    /**
     * 临床路径关注列表
     */
    private void showPathwayListData() {
        // Unlike the guide loop, keys without an underscore are skipped here rather than split.
        Map<String, String> map = (Map<String, String>) PathFavorite.getInstance(mContext).getFavoriteMap();
        List<PathFavorites> pathFavoritesList = new ArrayList<>();
        List<MedicalDetail> subList1 = new ArrayList<>();
        List<MedicalDetail> subList2 = new ArrayList<>();
        List<MedicalDetail> subList3 = new ArrayList<>();

        Set<String> set = map.keySet();
        for (String keyStr : set) {
            if (keyStr.contains("_")) {
                String type = keyStr.substring(0, keyStr.indexOf("_"));
                String id = keyStr.substring(keyStr.indexOf("_") + 1, keyStr.length());
                MedicalDetail medicalDetail = MyApplication.getDb().getMedicalDetail(Integer.parseInt(type), Integer.parseInt(id), 0);
                if (medicalDetail != null) {
                    // Grouping uses the type stored on the database row, not the number parsed
                    // from the key. Types 1, 2 and 4 each fill their own sublist; any other type
                    // is dropped.
                    if (medicalDetail.type == 1) {
                        subList1.add(medicalDetail);
                    }
                    if (medicalDetail.type == 2) {
                        subList2.add(medicalDetail);
                    }
                    if (medicalDetail.type == 4) {
                        subList3.add(medicalDetail);
                    }
                }
            }
        }
        // A group is created only when its sublist has rows, and groups are added in type order 1,
        // 2, 4. For example, favorites of types 2 and 4 give two groups, at positions 0 and 1.
        if (subList1.size() > 0) {
            PathFavorites pathFavorites = new PathFavorites(1, getString(R.string.path_tab_1), subList1);
            pathFavoritesList.add(pathFavorites);
        }
        if (subList2.size() > 0) {
            PathFavorites pathFavorites = new PathFavorites(2, getString(R.string.path_tab_2), subList2);
            pathFavoritesList.add(pathFavorites);
        }
        if (subList3.size() > 0) {
            PathFavorites pathFavorites = new PathFavorites(4, getString(R.string.path_tab_3), subList3);
            pathFavoritesList.add(pathFavorites);
        }

        if (pathFavoritesList != null && pathFavoritesList.size() > 0) {
            pathwayListAdapter = new PathFavListAdapter(mContext, pathFavoritesList);
            pathwayListView.setAdapter(pathwayListAdapter);
            pathwayListView.setOnChildClickListener(pathwayItemClickListener);
            // Right after setAdapter every group is collapsed, so getCount returns the number of
            // groups; with two groups it returns 2, and both get expanded.
            int groupCount = pathwayListView.getCount();
            for (int i = 0; i < groupCount; i++) {
                pathwayListView.expandGroup(i);
            }
        } else {
            // With no groups, the list is hidden and the tips image shown in its place inside
            // pathwayLinearLayout.
            pathwayListView.setVisibility(View.GONE);
            pathwayTips.setVisibility(View.VISIBLE);
        }
    }

    private ExpandableListView.OnChildClickListener pathwayItemClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
            // groupPosition and childPosition index the PathFavorites groups and their
            // MedicalDetail children as built in showPathwayListData.
            MedicalDetail medicalDetail = (MedicalDetail) pathwayListAdapter.getChild(groupPosition, childPosition);
            if (medicalDetail != null) {
                Intent intent = null;
                // Types 1 and 2 open PathInfoActivity and type 4 opens PathInfo2Activity; each
                // passes the detail and its type as extras.
                if (medicalDetail.type == 1) {
                    intent = new Intent(thisActivity, PathInfoActivity.class);
                    intent.putExtra("detail", medicalDetail);
                    intent.putExtra("type", 1);
                } else if (medicalDetail.type == 2) {
                    intent = new Intent(thisActivity, PathInfoActivity.class);
                    intent.putExtra("detail", medicalDetail);
                    intent.putExtra("type", 2);
                } else if (medicalDetail.type == 4) {
                    intent = new Intent(thisActivity, PathInfo2Activity.class);
                    intent.putExtra("detail", medicalDetail);
                    intent.putExtra("type", 4);
                }
                start_activity(intent);
            }
            // Returning false leaves the click unconsumed, so the list still handles it by
            // default.
            return false;
        }
    };

    /**
     * 论坛关注列表
     */
    private void showForumListData() {
        // Only onSuccess is overridden, so a failed request leaves the forum list as it was, with
        // no message.
        HttpHelper.getInstance().getFavorites("20", pageBean.pageIndex + "", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject obj) {
                try {
                    // If parsing throws DxyException, the field keeps its previous list and only
                    // the stack trace is printed.
                    forumFavoritesList = Favorites.parseFavoritesForumList(obj);

                    if (forumFavoritesList.size() > 0) {
                        // While the first-sync flag is set, each fetched favorite's objectId and
                        // favid go into the cache. Clearing the flag afterwards stops later
                        // fetches from seeding again; the cache is not cleared first.
                        if (MyApplication.appConfig.isFirstSynFav()) {
                            for (Favorites favorites : forumFavoritesList) {
                                forumFavoritesCache.addFavorites(favorites.objectId, favorites.favid);
                            }
                            MyApplication.appConfig.setIsFirstSynFav(false);
                        }
                        // The adapter is given the field's list itself, which keeps click
                        // positions and deletes aligned with the rows.
                        froumListAdapter = new FavoritesAdapter(mContext, forumFavoritesList);
                        forumListView.setAdapter(froumListAdapter);
                        forumListView.setOnItemClickListener(forumItemClickListener);
                        forumListView.setOnItemLongClickListener(forumItemLongClickListener);
                    } else {
                        showNullView(forumListView, R.drawable.more_like_tips);
                    }

                } catch (DxyException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private AdapterView.OnItemClickListener forumItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent forumTopicIntent = new Intent(thisActivity, ForumReplyActivity.class);
            // The position indexes forumFavoritesList directly. This matches the rows only while
            // the adapter holds that same list, as passed in showForumListData.
            Favorites favorites = forumFavoritesList.get(position);
            if (favorites != null) {
                forumTopicIntent.putExtra("uid", favorites.uid);
                forumTopicIntent.putExtra("objectId", favorites.objectId);
                forumTopicIntent.putExtra("title", favorites.title);
                forumTopicIntent.putExtra("imageUrl", favorites.image);
                forumTopicIntent.putExtra("nickname", favorites.nickname);
                forumTopicIntent.putExtra("addtime", favorites.addtime);
                forumTopicIntent.putExtra("content", favorites.content);
                start_activity(forumTopicIntent);
            }
        }
    };

    public AdapterView.OnItemLongClickListener forumItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The chosen row is stored in a field because the shared dialog listener reads it
            // after the user confirms.
            delForumFavorites = forumFavoritesList.get(position);
            showEnsureDialog();
            // Returning true consumes the long press, so the ordinary item click does not also
            // open the topic.
            return true;
        }
    };

    /**
     * 资讯关注列表
     */
    private void showNewsListData() {
        // Only onSuccess is overridden; a result other than 1, or a failed request, leaves the
        // news list untouched with no message.
        HttpHelper.getInstance().getNewsFavorites(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                LogManager.d("response=" + responseString);
                // fastjson needs the anonymous TypeReference subclass to keep the nested generic
                // type Response<ArrayList<NewsHomePush>> at runtime.
                Response<ArrayList<NewsHomePush>> res = JSON.parseObject(responseString, new TypeReference<Response<ArrayList<NewsHomePush>>>() {
                });
                if (res.getResult() == 1) {
                    newsFavoritesList = res.getData();
                    if (newsFavoritesList != null && newsFavoritesList.size() > 0) {
                        for (NewsHomePush homePush : newsFavoritesList) {
                            // The server's record id moves to favoriteId and newsId becomes id.
                            // For example, id 9 and newsId 300 become favoriteId 9 and id 300. The
                            // objects are freshly parsed on each fetch, so the swap never runs
                            // twice on one item.
                            homePush.setFavoriteId(homePush.getId());
                            homePush.setId(homePush.getNewsId());
                        }
                        //缓存资讯关注
                        if (MyApplication.appConfig.isFirstSynNewsFav()) {
                            // Unlike the forum sync, the cache is emptied first, so after this
                            // loop it holds exactly the fetched favorites.
                            newsFavoritesCache.clear();
                            for (NewsHomePush homePush : newsFavoritesList) {
                                // The news cache is keyed by URL, and the delete path below uses
                                // the same key.
                                newsFavoritesCache.addFavorites(homePush.getUrl(), homePush.getFavoriteId());
                            }
                            MyApplication.appConfig.setIsFirstSynNewsFav(false);
                        }
                        newsListAdapter = new NewsFavoritesListAdapter(mContext, newsFavoritesList);
                        newsListView.setAdapter(newsListAdapter);
                        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view,
                                                    int position, long id) {
                                // getItemAtPosition asks the list's own adapter, so the item
                                // always matches the tapped row.
                                NewsHomePush clickedNewsHomePush = (NewsHomePush) newsListView.getItemAtPosition(position);
                                start_activity(NewsInfoActivity.getIntent(mContext,
                                        clickedNewsHomePush));
                            }
                        });
                        newsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                            @Override
                            public boolean onItemLongClick(AdapterView<?> adapterView,
                                                           View view, final int position, long id) {
                                new AlertDialog.Builder(mContext).setTitle(R.string.favorite_del_prompt)
                                        .setMessage(R.string.favorite_del_confirm)
                                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The item is read by the captured position when confirm
                                        // is pressed, not when the dialog opens.
                                        final NewsHomePush delNews = (NewsHomePush) newsListView.getItemAtPosition(position);
                                        // The request gets the favoriteId kept by the id swap,
                                        // together with the item itself.
                                        HttpHelper.getInstance().favoritesNews(new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(String response) {
                                                final Response<Serializable> res = JSON.parseObject(response, new TypeReference<Response<Serializable>>() {
                                                });
                                                // Only a result of 1 removes the item: from the
                                                // URL-keyed cache, then from the held list, and then
                                                // the adapter refreshes from that list.
                                                if (res.getResult() == 1) {
                                                    AppUtil.showShortMessage(mContext, getString(R.string.del_success));
                                                    newsFavoritesCache.delFavorites(delNews.getUrl());
                                                    newsFavoritesList.remove(delNews);
                                                    newsListAdapter.update(newsFavoritesList);
                                                } else {
                                                    // Any other result shows the server's error message,
                                                    // and the row stays in place.
                                                    AppUtil.showShortMessage(mContext, res.getErrorMsg());
                                                }
                                            }
                                        }, delNews.getFavoriteId(), delNews);
                                    }
                                }).show();
                                // Consuming the long press keeps the ordinary click from opening
                                // the news item as well.
                                return true;
                            }
                        });
                    } else {
                        showNullView(newsListView, R.drawable.more_like_tips);
                    }
                }
            }
        });
    }

    /**
     * Both dialog buttons share this listener; only BUTTON_POSITIVE sends a request, and cancel
     * falls through to default because the dialog dismisses itself.
     */
    DialogInterface.OnClickListener delForumFavoriteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The request uses the favorite's objectId and favid from the row stored by
                    // the long-press handler.
                    HttpHelper.getInstance().addFavorite(delForumFavorites.objectId, "2",
                            delForumFavorites.favid, "", "3", new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject obj) {
                            try {
                                // Favorites.addFavorites decides success from the response. When
                                // it returns false nothing is shown and the row stays.
                                boolean suc = Favorites.addFavorites(obj);
                                if (suc) {
                                    AppUtil.showShortMessage(mContext, getString(R.string.del_success));
                                    // Removing from the cache by objectId matches the key the
                                    // first-sync loop stored, so the cache and the list stay in
                                    // step.
                                    forumFavoritesCache.delFavorites(delForumFavorites.objectId);
                                    forumFavoritesList.remove(delForumFavorites);
                                    froumListAdapter.update(forumFavoritesList);
                                }
                            } catch (DxyException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Written by forumItemLongClickListener before showEnsureDialog opens; read only when the
     * positive button is pressed.
     */
    private Favorites delForumFavorites;

    /**
     * The two buttons are wired to one listener, which tells them apart by the which argument.
     */
    public void showEnsureDialog() {
        AlertDialog delEnsureDialog = new AlertDialog.Builder(mContext).create();
        delEnsureDialog.setTitle(R.string.favorite_del_prompt);
        delEnsureDialog.setMessage(getString(R.string.favorite_del_confirm));
        delEnsureDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_confirm), delForumFavoriteListener);
        delEnsureDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_cancel), delForumFavoriteListener);
        delEnsureDialog.show();
    }

    /**
     * Replaces the list's adapter with a HeaderViewListAdapter that holds one header row and no
     * data adapter, so the list shows only the placeholder; the item listeners go with the rows.
     */
    private void showNullView(ListView lv, int defImgId) {
        View no_result = LayoutInflater.from(mContext).inflate(R.layout.no_result, null);
        ImageView imageView = (ImageView) no_result.findViewById(R.id.no_result_image);
        TextView textView = (TextView) no_result.findViewById(R.id.response_message);
        // Only the image is used here; the message text in the no_result layout stays hidden.
        textView.setVisibility(View.GONE);
        // Only a positive resource id sets and shows the image; otherwise the image keeps the
        // layout's own visibility.
        if (defImgId > 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(defImgId);
        }
        // FixedViewInfo is a non-static inner class of ListView, so it has to be created through
        // an instance with lv.new.
        ListView.FixedViewInfo fixedViewInfo = lv.new FixedViewInfo();
        fixedViewInfo.isSelectable = true;
        fixedViewInfo.view = no_result;
        ArrayList<ListView.FixedViewInfo> header = new ArrayList<>();
        header.add(fixedViewInfo);
        // HeaderViewListAdapter accepts a null wrapped adapter and then counts only its headers,
        // so the list has exactly one row, the placeholder.
        HeaderViewListAdapter headerViewListAdapter = new HeaderViewListAdapter(header, null, null);
        lv.setAdapter(headerViewListAdapter);
        // Clearing the listeners means tapping the selectable placeholder never reaches handlers
        // that would read row 0 from a data list.
        lv.setOnItemClickListener(null);
        lv.setOnItemLongClickListener(null);
    }
}
