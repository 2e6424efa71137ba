/*
 * Builds and sends every call this app makes to its HTTP backend, each one an asynchronous POST
 * whose response goes to the caller's AsyncHttpResponseHandler. Each request has two layers. The
 * inner layer holds the endpoint's own fields plus the device imei and platform added by
 * getBasicParams, and paramsToJsonString turns it into one JSON string. The outer layer carries
 * that string as the single content field, and getKeyTimeParams signs it with a seconds timestamp
 * and a key derived from it. Older methods write both layers out inline, while the later ones pass
 * plain fields to the private post helper, which applies the same wrapping through
 * genRequestParams. All calls share one AsyncHttpClient held by a lazily created singleton.
 */
package com.normenix.alabmed.http;

import android.util.Log;

import com.evmero.log.LogManager;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.model.NewsHomePush;
import com.normenix.alabmed.model.User;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.MD5Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONObject;

/**
 * Has no public constructor, so callers go through getInstance, and every request, including any
 * client setting changed along the way, passes through the one httpClient field.
 */
public class HttpHelper {
     /**
      * Base address of the backend, read once at class load from the alabmed.server system
      * property, with a built-in default used when the property is not set.
      */
     private static final String SERVER = System.getProperty("alabmed.server", "http://api.healthapp.example");
     /**
      * Every endpoint name is appended directly to this prefix, so the login call goes to SERVER
      * followed by /App/login; the trailing slash here is why endpoint names carry no leading
      * slash.
      */
     private static final String HOST_URL = SERVER + "/App/";
     /**
      * Mixed into the MD5 input by both getKeyTimeParams and genReportUrl, so the two places
      * derive their key the same way; a change here changes every key the app sends.
      */
     private static final String URL_KEY = "YOUR_URL_KEY";

    private static HttpHelper httpHelper;
    /**
     * Created once in the constructor and reused for every request, so settings applied to it,
     * such as the timeout in getHomeKeywords, carry over to all later calls.
     */
    private AsyncHttpClient httpClient;

    private HttpHelper(){
        httpClient = new AsyncHttpClient();
    }

    /**
     * Creates the helper on the first call and returns that same instance afterwards, so there is
     * one AsyncHttpClient for the whole process.
     */
    public static HttpHelper getInstance(){
        if(httpHelper == null){
            httpHelper = new HttpHelper();
        }
        return httpHelper;
    }

    public void login(String username, String password, AsyncHttpResponseHandler handler){
        // Shows the pattern most methods repeat: the inner params get the fields plus imei and
        // platform, are flattened to JSON, and that JSON becomes the content of a fresh outer
        // params that is then signed.
        RequestParams params = new RequestParams();
        params.put("username",username);
        params.put("password",password);
        // getBasicParams must run before the JSON conversion, because only fields present at that
        // moment end up inside content; anything added to params afterwards would never be sent.
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        // The outer params start empty on purpose, so the only form fields sent are content, time
        // and key, with time and key kept outside the JSON.
        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);

        httpClient.post(HOST_URL + "login", param, handler);
    }
    /**
     * 第三方登录
     * @param userType
     * @param userid
     * @param nickname
     * @param username
     * @param email
     * @param image
     * @param handler
     */
    public void oauthLogin(String userType, String userid, String nickname,
                           String username, String email, String image, AsyncHttpResponseHandler handler) {
        // Sends a third-party account's identity fields to the userSync endpoint; every value is
        // passed through exactly as the caller gives it.
        RequestParams params = new RequestParams();
        params.put("userType", userType);
        params.put("userid", userid);
        params.put("nickname", nickname);
        params.put("username", username);
        params.put("email", email);
        params.put("image", image);
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);

        httpClient.post(HOST_URL + "userSync", param, handler);
    }

    public void register(String username, String password, String email, AsyncHttpResponseHandler handler){
        // Email registration with three fields; the six-argument register overload further down is
        // a different request that goes through the phone registration endpoint.
        RequestParams params = new RequestParams();
        params.put("username",username);
        params.put("password",password);
        params.put("email",email);
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);

        httpClient.post(HOST_URL + "register", param, handler);
    }

    public void userEdit(String uid,String imageUrl,String email,String phone,String remark,String address,String imagecount,AsyncHttpResponseHandler handler){
        // Profile fields go into the JSON content, while the picture is attached to the outer
        // params as a multipart file, so the image travels beside content rather than inside it.
        RequestParams params = new RequestParams();
        params.put("uid",uid);
        params.put("email",email);
        params.put("phone",phone);
        params.put("remark",remark);
        params.put("address",address);
        // imagecount is sent exactly as the caller passes it and is never checked against whether
        // an image file was actually attached.
        params.put("imagecount",imagecount);
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content",content);

        // A null imageUrl means no picture is sent; a path whose file cannot be opened only prints
        // the stack trace, and the edit is still posted without the image.
        if(imageUrl != null){
            try {
                param.put("image",new File(imageUrl));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Signing happens after the file is attached, but the key depends only on the time and
        // URL_KEY, so attaching files in either order gives the same time and key fields.
        param = getKeyTimeParams(param);

        httpClient.post(HOST_URL + "userEdit", param, handler);
    }

    public void getPassword(String username,String email,AsyncHttpResponseHandler handler){
        // Sends the username and email for a password recovery request; no user id is added here,
        // unlike the logged-in calls.
        RequestParams params = new RequestParams();
        params.put("username",username);
        params.put("email",email);
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);

        httpClient.post(HOST_URL + "getPassword", param, handler);
    }

    public void getTopicList(String pageSize,String pageIndex,AsyncHttpResponseHandler handler){
        // The user id comes from the shared user configuration at call time, while the page size
        // and index are strings the caller has already formatted.
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        params.put("pageSize",pageSize);
        params.put("pageIndex",pageIndex);
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);

        httpClient.post(HOST_URL + "topic", param, handler);
    }

    public void getTopicImg(AsyncHttpResponseHandler handler){
        // Only the basic imei and platform fields go into content here; no user id or paging
        // values are sent to this endpoint.
        RequestParams params = new RequestParams();
        params = getBasicParams(params);
        String content = paramsToJsonString(params);
        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);
        httpClient.post(HOST_URL + "toppic", param, handler);
    }

    public void getForumBoardList(AsyncHttpResponseHandler handler){
        // Asks for the board list for the current user; the only field in content besides the
        // basic pair is the user id.
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);

        httpClient.post(HOST_URL + "forumBoard", param, handler);
    }

    public void getForumList(String bid,String pageSize,String pageIndex,AsyncHttpResponseHandler handler){
        // Pages through one board's threads, with bid choosing the board and the current user id
        // added from the user configuration.
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        params.put("bid",bid);
        params.put("pageSize",pageSize);
        params.put("pageIndex",pageIndex);
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);

        httpClient.post(HOST_URL + "forumList", param, handler);
    }

    public void getMicroTopicList(String pageSize,String pageIndex,AsyncHttpResponseHandler handler){
        // Same fields and layout as getTopicList, sent to the microTopic endpoint instead.
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        params.put("pageSize",pageSize);
        params.put("pageIndex",pageIndex);
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);

        httpClient.post(HOST_URL + "microTopic", param, handler);
    }

    /*
  话题、微议题、论坛帖子的回复列表
  */
    public void getTopicReplyList(String objectId, String objectType,String pageSize,String pageIndex,AsyncHttpResponseHandler handler){
        // objectId and objectType together pick the item whose replies are listed, and paging is
        // passed through as the caller's strings.
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        params.put("objectId",objectId);
        params.put("objectType",objectType);
        params.put("pageSize",pageSize);
        params.put("pageIndex",pageIndex);
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);

        httpClient.post(HOST_URL + "replyList", param, handler);
    }

    /*
        回复
        authorid 回复者id
        content 回复信息
        imagecount 上传图片数量
        image_0, image_1 ... 图片
        */
    public void postReply(String objectType,String bid,String id,String content,String imagecount,List<String> imageUrl,AsyncHttpResponseHandler handler){
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        // nickname is added only when user info exists; a user with an empty nickname sends an
        // empty string, while a missing user sends no nickname field at all.
        User user = MyApplication.userConfig.getUserInfo();
        if(user != null){
            if(AppUtil.isNotEmpty(user.nickname)){
                params.put("nickname", MyApplication.userConfig.getUserInfo().nickname);
            }else{
                params.put("nickname", "");
            }
        }
        params.put("objectType",objectType);
        params.put("bid",bid);
        params.put("id",id);
        // authorid repeats the uid value, so both fields always name the current user.
        params.put("authorid",MyApplication.userConfig.getUserId());
        params.put("content",content);
        params.put("imagecount",imagecount);
        params = getBasicParams(params);
        // The JSON goes into a separately named variable because the method parameter called
        // content already holds the reply text, which sits inside the JSON under the content key.
        String postContent = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content",postContent);

        // Files are added as image_0, image_1 and so on in list order; for a list of two paths the
        // outer params gain image_0 and image_1 next to content.
        if(imageUrl != null){
            try {
                // A missing file throws out of the whole loop, so with three paths and the second
                // one missing only image_0 is attached, while imagecount still says whatever the
                // caller passed.
                for(int i=0;i<imageUrl.size();i++){
                    param.put("image_"+i,new File(imageUrl.get(i)));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        param = getKeyTimeParams(param);

        Log.e("param",param.toString());

        httpClient.post(HOST_URL + "reply", param, handler);
    }
    /*
    发表主题
    * */

    public void postForum(String objectType,String bid,String title,String content,String imagecount,List<String> imageUrl,AsyncHttpResponseHandler handler){
        // Builds the same fields as postReply and posts to the same reply endpoint, but adds a
        // title and always sends an empty id.
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        User user = MyApplication.userConfig.getUserInfo();
        if(user != null){
            if(AppUtil.isNotEmpty(user.nickname)){
                params.put("nickname", MyApplication.userConfig.getUserInfo().nickname);
            }else{
                params.put("nickname", "");
            }
        }
        params.put("objectType",objectType);
        params.put("bid",bid);
        params.put("title",title);
        // id is sent as an empty string rather than left out, so the field is present in content
        // even for a new post.
        params.put("id","");
        params.put("authorid",MyApplication.userConfig.getUserId());
        params.put("content",content);
        params.put("imagecount",imagecount);
        params = getBasicParams(params);
        String postContent = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content",postContent);

        if(imageUrl != null){
            try {
                for(int i=0;i<imageUrl.size();i++){
                    param.put("image_"+i,new File(imageUrl.get(i)));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        param = getKeyTimeParams(param);

        httpClient.post(HOST_URL + "reply", param, handler);
    }
    /*
     回复帖子
*/
    public void postSmList(String tid,String objectType,String content,String imagecount ,List<String> imageUrl,AsyncHttpResponseHandler handler){
        RequestParams params = new RequestParams();
        // Unlike postReply this call names the poster under author instead of nickname and sends
        // no uid field, only authorid.
        User user = MyApplication.userConfig.getUserInfo();
        if(user != null){
            if(AppUtil.isNotEmpty(user.nickname)){
                params.put("author", MyApplication.userConfig.getUserInfo().nickname);
            }else{
                params.put("author", "");
            }
        }
        params.put("tid",tid);
        params.put("objectType",objectType);
        params.put("authorid",MyApplication.userConfig.getUserId());
        params.put("content",content);
        params.put("imagecount",imagecount);
        // Images are attached with the same image_N scheme and the same stop-at-first-missing-file
        // rule as postReply.
        params = getBasicParams(params);
        String postContent = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content",postContent);

        if(imageUrl != null){
            try {
                for(int i=0;i<imageUrl.size();i++){
                    param.put("image_"+i,new File(imageUrl.get(i)));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        param = getKeyTimeParams(param);
        Log.e("smInfo ", param.toString());
        httpClient.post(HOST_URL + "replypost", param, handler);
    }
    /*
    * 动态信息列表
    * */

    public void getNewsList(int type, int pageIndex, AsyncHttpResponseHandler handler) {
        // The page size is fixed at 20 and state always 0; type and pageIndex are ints turned into
        // strings, so type 2 on page 3 sends objectType "2" and pageIndex "3".
        RequestParams params = new RequestParams();
        params.put("uid", MyApplication.userConfig.getUserId());
        params.put("objectType", String.valueOf(type));
        params.put("state", "0");
        params.put("pageSize", "20");
        params.put("pageIndex", String.valueOf(pageIndex));
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content", content);
        param = getKeyTimeParams(param);
        httpClient.post(HOST_URL + "news", param, handler);
    }
    /*
   帖子信息展示列表
*/
    public void getSmInfoList(String tid,int pageIndex, AsyncHttpResponseHandler handler) {
        // Sends no user id, only the thread id and paging, with the page size fixed at 20.
        RequestParams params = new RequestParams();
        params.put("tid",tid);
        params.put("pageSize", "20");
        params.put("pageIndex", String.valueOf(pageIndex));
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content", content);
        param = getKeyTimeParams(param);
        Log.e("http",HOST_URL + "feedview" + param);
        httpClient.post(HOST_URL + "feedview", param, handler);
    }

    /*
    帖子详情
     */
    public void getPostInfo(String tid,int pageIndex, AsyncHttpResponseHandler handler) {
        // Same fields as getSmInfoList, sent to the postsview endpoint instead.
        RequestParams params = new RequestParams();
        params.put("tid",tid);
        params.put("pageSize", "20");
        params.put("pageIndex", String.valueOf(pageIndex));
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content", content);
        param = getKeyTimeParams(param);
        Log.e("http", HOST_URL + "postsview" + param);
        httpClient.post(HOST_URL + "postsview", param, handler);
    }
    /*
   我的帖子列表
*/
    public void getPostList(String uid,String username,int pageIndex, AsyncHttpResponseHandler handler) {
        // The uid argument is sent under the key uuid and username under nickname, and no uid of
        // the current user is added.
        RequestParams params = new RequestParams();
         params.put("uuid",uid);
        params.put("pageSize", "20");
         params.put("nickname", username);
        params.put("pageIndex", String.valueOf(pageIndex));
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content", content);
        param = getKeyTimeParams(param);
        httpClient.post(HOST_URL + "postslist", param, handler);
    }

    /**
     * Only paging and the basic fields are sent; no user id is included even though the endpoint
     * concerns followed users.
     */
    public void getSjqList( int pageIndex, AsyncHttpResponseHandler handler) {
         RequestParams params = new RequestParams();
         params.put("pageSize", "20");
         params.put("pageIndex", String.valueOf(pageIndex));
         params = getBasicParams(params);
         String content = paramsToJsonString(params);
         RequestParams param = new RequestParams();
         param.put("content", content);
         param = getKeyTimeParams(param);
         httpClient.post(HOST_URL + "followuser", param, handler);
         }
    /*
* 个人动态列表
* */
    public void getDynamicList(String uid,int pageIndex, AsyncHttpResponseHandler handler) {
        // The listed user's id is sent as uuid, with no uid of the current user.
        RequestParams params = new RequestParams();
        params.put("uuid", uid);
        params.put("pageSize", "20");
        params.put("pageIndex", String.valueOf(pageIndex));
        params = getBasicParams(params);
        String content = paramsToJsonString(params);
        RequestParams param = new RequestParams();
        param.put("content", content);
        param = getKeyTimeParams(param);
        httpClient.post(HOST_URL + "feedslist", param, handler);
    }
    /*
    * 个人粉丝列表
* */
    public void getFansList(String uuid, int pageIndex, AsyncHttpResponseHandler handler) {
        // uid is always the logged-in user while uuid is the user whose list is shown, so the two
        // differ when viewing someone else's profile.
        RequestParams params = new RequestParams();
        params.put("uid", MyApplication.userConfig.getUserId());
        params.put("uuid", uuid);
        params.put("pageSize", "20");
        params.put("pageIndex", String.valueOf(pageIndex));
        params = getBasicParams(params);
        String content = paramsToJsonString(params);
        RequestParams param = new RequestParams();
        param.put("content", content);
        param = getKeyTimeParams(param);
        httpClient.post(HOST_URL + "followinglist", param, handler);
    }

    /*
        * 个人关注列表
    * */
    public void getFollowsList(String uuid, int pageIndex, AsyncHttpResponseHandler handler) {
        // Same fields as getFansList, with uid for the current user and uuid for the viewed one,
        // sent to the followlistmember endpoint.
        RequestParams params = new RequestParams();
        params.put("uid", MyApplication.userConfig.getUserId());
        params.put("uuid", uuid);
        params.put("pageSize", "20");
        params.put("pageIndex", String.valueOf(pageIndex));
        params = getBasicParams(params);
        String content = paramsToJsonString(params);
        RequestParams param = new RequestParams();
        param.put("content", content);
        param = getKeyTimeParams(param);
        httpClient.post(HOST_URL + "followlistmember", param, handler);
    }
    /*
    * Method: POST
    * 最新资讯验证
    * */
    public void checkNewestNews(long time, AsyncHttpResponseHandler handler){
        // The caller's time is sent as lasttime in whatever unit the caller uses; this method does
        // no conversion.
        RequestParams params = new RequestParams();
        params.put("uid", MyApplication.userConfig.getUserId());
        params.put("lasttime", String.valueOf(time));
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content", content);
        param = getKeyTimeParams(param);
        httpClient.post(HOST_URL + "newsCheck",param, handler);
    }

    /*
        * Method: POST
        * 采编纠错
        * */
    public void correct(int id,  int type, String title, String content, AsyncHttpResponseHandler handler){
        // id and type are ints turned into strings for objectId and objectType; con names the JSON
        // so it does not clash with the content parameter.
        RequestParams params = new RequestParams();
        params.put("uid", MyApplication.userConfig.getUserId());
        params.put("objectId", String.valueOf(id));
        params.put("objectType", String.valueOf(type));
        params.put("title", title);
        params.put("content", content);
        params = getBasicParams(params);
        String con = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content", con);
        param = getKeyTimeParams(param);
        httpClient.post(HOST_URL + "correct",param, handler);
    }

    /*
          * Method: POST
          * 意见反馈
          * */
    public void feedback(String content, AsyncHttpResponseHandler handler){
        // Only the feedback text comes from the caller; contact is a fixed value written here.
        RequestParams params = new RequestParams();
        params.put("uid", MyApplication.userConfig.getUserId());
        params.put("content", content);
        params.put("contact", "5550123");
        params = getBasicParams(params);
        String con = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content", con);
        param = getKeyTimeParams(param);
        httpClient.post(HOST_URL + "feedback",param, handler);
    }

    /**
     * 获取收藏列表
     * @param pageSize 每页显示的列表条数
     * @param pageIndex 页面索引
     * @param handler
     */
    public void getFavorites(String pageSize, String pageIndex, AsyncHttpResponseHandler handler) {

        // Paging values are caller-formatted strings, and the user id is read from the user
        // configuration at call time.
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        params.put("pageSize",pageSize);
        params.put("pageIndex",pageIndex);
        params = getBasicParams(params);
        String content = paramsToJsonString(params);
        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);

        httpClient.post(HOST_URL + "favorites", param, handler);
    }

    /**
     * 添加收藏
     * @param objectId
     * @param objectType
     * @param favid
     * @param title
     * @param state
     * @param handler
     */
    public void addFavorite(String objectId, String objectType, String favid, String title, String state, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        // username is always sent: the user's name when user info exists and the name is not
        // empty, otherwise an empty string.
        User user = MyApplication.userConfig.getUserInfo();
        if(user != null && AppUtil.isNotEmpty(user.username)){
            params.put("username", user.username);
        }else {
            params.put("username", "");
        }
        params.put("objectId",objectId);
        params.put("objectType",objectType);
        params.put("favid",favid);
        params.put("title",title);
        params.put("state",state);
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);

        httpClient.post(HOST_URL + "addFavorite", param, handler);
    }

    /**
     * 获取通知列表
     * @param pageIndex
     * @param pageSize
     * @param handler
     */
    public void privNotice(String pageIndex, String pageSize, AsyncHttpResponseHandler handler) {
        // Note the parameter order here is index before size, the reverse of systemNotice and
        // getFavorites.
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        params.put("pageIndex",pageIndex);
        params.put("pageSize",pageSize);
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);

        httpClient.post(HOST_URL + "privNotice", param, handler);
    }

    /**
     * 私信通知列表详情
     * @param lid
     * @param pageIndex
     * @param pageSize
     * @param handler
     */
    public void privNoticeList(String lid, String pageIndex, String pageSize, AsyncHttpResponseHandler handler) {
        // lid picks one conversation, and its messages are paged by the caller's strings.
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        params.put("lid",lid);
        params.put("pageIndex",pageIndex);
        params.put("pageSize",pageSize);
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);

        httpClient.post(HOST_URL + "privNoticeList", param, handler);
    }

    /**
     * 系统通知列表
     * @param pageSize
     * @param pageIndex
     * @param handler
     */
    public void systemNotice(String pageSize, String pageIndex, AsyncHttpResponseHandler handler) {
        // Same fields as getFavorites, sent to the sysNotice endpoint.
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        params.put("pageSize",pageSize);
        params.put("pageIndex",pageIndex);
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);

        httpClient.post(HOST_URL + "sysNotice", param, handler);
    }

    /**
     * 删除通知
     * @param objectid
     * @param objectType
     * @param handler
     */
    public void delNotice(String objectid, String objectType, AsyncHttpResponseHandler handler) {
        // The id key here is lower-case objectid, unlike the objectId used by correct and
        // addFavorite.
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        params.put("objectid",objectid);
        params.put("objectType",objectType);
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);
        Log.e("del notion",HOST_URL + "delNotice" + param);
        httpClient.post(HOST_URL + "delNotice", param, handler);
    }

    /**
     * 发送私信
     * @param id
     * @param to
     * @param content
     * @param imagecount
     * @param handler
     */
    public void sendNotice(String id, String to, String content, String imagecount, AsyncHttpResponseHandler handler) {
        // id and to go into content alongside the text; no image files are attached here, so only
        // imagecount about images is sent.
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        params.put("id",id);
        params.put("to",to);
        params.put("content",content);
        params.put("imagecount",imagecount);
        params = getBasicParams(params);
        String con = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content", con);
        param = getKeyTimeParams(param);
        httpClient.post(HOST_URL + "sendNotice",param, handler);
    }
    /*
    * 个人信息获取
    * */
    public void getPerInfo(String uuid,String nickname, AsyncHttpResponseHandler handler) {
        // uid is the current user and uuid plus nickname identify the profile being fetched.
        RequestParams params = new RequestParams();
        params.put("uid", MyApplication.userConfig.getUserId());
        params.put("uuid", uuid);
        params.put("nickname",nickname);
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content", content);
        param = getKeyTimeParams(param);
        httpClient.post(HOST_URL + "userinfo", param, handler);
    }
    /*
    * 个人消息状态
    * */
    public void getPerMsgState( String uuid,String lastTime,AsyncHttpResponseHandler handler) {
        // The uuid argument is sent as uid here instead of the configured user id, so the caller
        // decides whose message state is queried.
        RequestParams params = new RequestParams();
        params.put("uid", uuid);
        params.put("lasttime",lastTime);
        params = getBasicParams(params);
        String content = paramsToJsonString(params);
        RequestParams param = new RequestParams();
        param.put("content", content);
        param = getKeyTimeParams(param);
        httpClient.post(HOST_URL + "pushmessage", param, handler);
    }
    /*
* 添加好友或去除好友
* */
    public void addOrDelFriend( String uuid,String uuname,String type,AsyncHttpResponseHandler handler) {
        // getUserInfo is read without a null check, so user info must exist before this is called
        // or a NullPointerException is thrown.
        RequestParams params = new RequestParams();
        params.put("uid", MyApplication.userConfig.getUserId());
        params.put("followuid", uuid);
        params.put("uname",MyApplication.userConfig.getUserInfo().username);
        params.put("followname",uuname);
        params.put("type", type);
        // Paging is fixed at page 1 with 20 items on every follow or unfollow call.
        params.put("pageSize", "20");
        params.put("pageIndex", "1");
        params = getBasicParams(params);
        String con = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content", con);
        param = getKeyTimeParams(param);
        httpClient.post(HOST_URL + "followmethod",param, handler);
    }

    /**
     * 搜索用户
     * @param searchKey
     * @param handler
     */
    public void searchUser(String searchKey, AsyncHttpResponseHandler handler) {
        // Results are capped at a single page of 100 matches; there is no way to ask for a later
        // page.
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        params.put("searchKey",searchKey);
        params.put("pageSize","100");
        params.put("pageIndex","1");
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);

        httpClient.post(HOST_URL + "searchUser", param, handler);
    }

    /**
     * username is added only when user info exists, falling back to an empty string when the name
     * is empty.
     */
    public void getHomeKeywords(final AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        User user = MyApplication.userConfig.getUserInfo();
        if(user != null){
            params.put("username",AppUtil.isNotEmpty(user.username)?user.username:"");
        }
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);
        // The five-second timeout is applied to the shared client, so it stays in effect for every
        // request made afterwards, not just this one.
        httpClient.setTimeout(5000);
        httpClient.post(HOST_URL + "hotWords", param, handler);
    }

    public void share(String shareType, String shareMsg, String objectId, String objectType, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        User user = MyApplication.userConfig.getUserInfo();
        // shareUser is the username when it is not empty and otherwise the user's id, and it is
        // left out when there is no user info at all.
        if(user != null){
            if(AppUtil.isNotEmpty(user.username)){
                params.put("shareUser",user.username);
            }else {
                params.put("shareUser",user.userId);
            }
        }
        params.put("shareType",shareType);
        params.put("shareMsg",shareMsg);
        params.put("objectId",objectId);
        params.put("objectType",objectType);
        params = getBasicParams(params);
        String content = paramsToJsonString(params);

        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);

        httpClient.post(HOST_URL + "share", param, handler);
    }

    public void updateMedicalSort(AsyncHttpResponseHandler handler) {
        // Sends only the user id and basic fields; the response is left entirely to the handler.
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        params = getBasicParams(params);
        String content = paramsToJsonString(params);
        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);
        httpClient.post(HOST_URL + "medicalSort", param, handler);
    }

    public void updateMedicalInfo(String type, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        // lastupdatetime comes from the app configuration rather than the caller, and is turned
        // into a string by concatenating it with an empty string.
        long time = MyApplication.appConfig.getLastUpdateTime();
        params.put("lastupdatetime",time+"");
        params.put("type",type);
        params = getBasicParams(params);
        String content = paramsToJsonString(params);
        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);
        Log.e("upadateMe",""+param);
        httpClient.post(HOST_URL + "medicalInfo", param, handler);
    }

    public void appUpdate(AsyncHttpResponseHandler handler) {
        // Sends only the current user id and the basic fields to the appUpdate endpoint.
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        params = getBasicParams(params);
        String content = paramsToJsonString(params);
        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);

        httpClient.post(HOST_URL + "appUpdate", param, handler);
    }

    public void installed(AsyncHttpResponseHandler handler) {
        // The lightest request in the file: content holds only imei and platform, with no user id.
        RequestParams params = new RequestParams();
        params = getBasicParams(params);
        String content = paramsToJsonString(params);
        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);

        httpClient.post(HOST_URL + "installed", param, handler);
    }

    /**
     * The handler comes first here, unlike the older methods that take it last.
     */
    public void homePush(AsyncHttpResponseHandler handler,String pageSize,String pageIndex) {
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        params.put("pageSize",pageSize);
        params.put("pageIndex",pageIndex);
        params = getBasicParams(params);
        String content = paramsToJsonString(params);
        RequestParams param = new RequestParams();
        param.put("content",content);
        param = getKeyTimeParams(param);

        Log.d("homepush", HOST_URL + "homepush/" + param.toString());
        httpClient.post(HOST_URL + "homepush", param, handler);
    }

    /**
     * 发送验证码
     * @param mobile 手机号码
     * @param handler
     */
    public void sendVerificationCode(String mobile, AsyncHttpResponseHandler handler) {
        // From here on, methods pass plain fields to post, which adds imei and platform, builds
        // content and signs it exactly as the inline methods do.
        RequestParams params = new RequestParams();
        params.put("phone",mobile);
        post(HOST_URL + "phonecode", params, handler);
    }

    /**
     * 手机注册
     * @param username
     * @param password
     * @param email
     * @param mobile
     * @param code
     * @param handler
     */
    public void register(String username, String password, String email, String mobile,String code, AsyncHttpResponseHandler handler) {
        // Phone registration; the mobile argument is sent as phone and code is the verification
        // code returned from the phonecode flow.
        RequestParams params = new RequestParams();
        params.put("username",username);
        params.put("password",password);
        params.put("email",email);
        params.put("phone",mobile);
        params.put("code",code);
        post(HOST_URL + "phoneregister",params, handler);
    }

    /**
     * 发送验证码(带重置密码)
     * @param username
     * @param mobile
     * @param handler
     */
    public void sendVerificationCodeWithResetPassword(String username, String mobile, AsyncHttpResponseHandler handler) {
        // The number goes under the key mobile here, whereas sendVerificationCode and the phone
        // register call use phone.
        RequestParams params = new RequestParams();
        params.put("username",username);
        params.put("mobile",mobile);
        post(HOST_URL + "findpassword",params, handler);
    }

    /**
     * 重置密码
     * @param uid
     * @param password
     * @param code
     * @param handler
     */
    public void resetPassword(String uid, String password, String code, AsyncHttpResponseHandler handler) {
        // The uid is taken from the caller, not from the user configuration, so this works before
        // the user has logged in.
        RequestParams params = new RequestParams();
        params.put("uid",uid);
        params.put("password",password);
        params.put("code",code);
        post(HOST_URL + "updatepassword",params, handler);
    }

    /**
     * 新闻推送
     * @param handler
     * @param pageSize
     * @param pageIndex
     * @param type
     */
    public void newsHomePush(AsyncHttpResponseHandler handler,int pageSize,int pageIndex,int type) {
        // A type above zero asks for one channel and adds the type field; zero or negative sends
        // no type and uses the home push endpoint, so type 3 goes to newchannelinfo and type 0 to
        // newhomepush.
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        params.put("pageSize",String.valueOf(pageSize));
        params.put("pageIndex",String.valueOf(pageIndex));
        if(type > 0){
            params.put("type",String.valueOf(type));
            post(HOST_URL + "newchannelinfo",params, handler);
        }else {
            post(HOST_URL + "newhomepush",params, handler);
        }
    }

    /**
     * 获取新闻内容
     * @param handler
     * @param newsId 新闻Id
     * @param categoryId 分类Id
     * @param modelId model id
     */
    public void getNews(AsyncHttpResponseHandler handler, String newsId,String categoryId,String modelId) {
        // The three ids are sent as given under id, catid and modelid.
        RequestParams params = new RequestParams();
        params.put("id",newsId);
        params.put("catid",categoryId);
        params.put("modelid",modelId);
        post(HOST_URL + "getNesInfo",params, handler);
    }

    /**
     * 获取指定新闻下评论的总条数
     * @param handler
     * @param id
     * @param categoryId
     */
    public void getNewsCommentTotal(AsyncHttpResponseHandler handler, String id,String categoryId) {
        // Asks for the comment count of one article, identified by its id and category id.
        RequestParams params = new RequestParams();
        params.put("id",id);
        params.put("catid",categoryId);
        post(HOST_URL + "newtotalComment",params, handler);
    }

    /**
     * 获取指定新闻评论
     * @param handler
     * @param id
     * @param categoryId
     * @param pageSize
     * @param pageIndex
     */
    public void getNewsComments(AsyncHttpResponseHandler handler, String id, String categoryId,int pageSize,int pageIndex) {
        // Paging ints are turned into strings; the article is named by id and catid as in
        // getNewsCommentTotal.
        RequestParams params = new RequestParams();
        params.put("id",id);
        params.put("catid",categoryId);
        params.put("pageSize",String.valueOf(pageSize));
        params.put("pageIndex",String.valueOf(pageIndex));
        post(HOST_URL + "getCommentList",params, handler);
    }

    /**
     * 新闻评论
     * @param handler
     * @param id
     * @param categoryId
     * @param title
     * @param ip
     * @param content 评论内容
     */
    public void newsComment(AsyncHttpResponseHandler handler, String id, String categoryId,String title,String ip,String content) {
        // username is read from user info without a null check, so this needs a logged-in user
        // with user info set.
        RequestParams params = new RequestParams();
        params.put("uid", MyApplication.userConfig.getUserId());
        params.put("username",MyApplication.userConfig.getUserInfo().username);
        params.put("id",id);
        params.put("catid",categoryId);
        params.put("title",title);
        params.put("ip",ip);
        params.put("content",content);
        post(HOST_URL + "addComment",params, handler);
    }

    /**
     * 新闻收藏
     * @param handler
     * @param favoriteId
     * @param newsHomePush
     */
    public void favoritesNews(AsyncHttpResponseHandler handler, String favoriteId, NewsHomePush newsHomePush) {
        // The favorite record id goes under id and the article's own id under nid, with the rest
        // copied field by field from the NewsHomePush object, which must not be null.
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        params.put("id",favoriteId);
        params.put("nid",newsHomePush.getId());
        params.put("catid",newsHomePush.getCategoryId());
        params.put("title",newsHomePush.getTitle());
        params.put("description",newsHomePush.getDescription());
        params.put("thumb",newsHomePush.getThumb());
        params.put("url",newsHomePush.getUrl());
        post(HOST_URL + "collection",params, handler);
    }

    /**
     * 获取新闻收藏列表
     * @param handler
     */
    public void getNewsFavorites(AsyncHttpResponseHandler handler) {
        // Sends only the current user id; the list is not paged.
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        post(HOST_URL + "collectlist",params, handler);
    }

    /**
     * 登录医院用户
     * @param handler
     * @param account 用户账号
     * @param password 密码
     */
    public void loginHospitalUser(AsyncHttpResponseHandler handler, String account, String password) {
        // account is sent as logid, together with the app user's uid and the hospital password.
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        params.put("logid",account);
        params.put("password",password);
        post(HOST_URL + "medreportCheckUser",params, handler);
    }

    /**
     * 根据条码号查询报告
     * @param handler
     * @param barcode 条码号
     */
    public void queryReportByBarcode(AsyncHttpResponseHandler handler, String barcode) {
        // Sends only the barcode, with no user id.
        RequestParams params = new RequestParams();
        params.put("barcode",barcode);
        post(HOST_URL + "medreportGetListByBarcode",params, handler);
    }

    /**
     * 根据时间和条数获取报告列表
     * @param handler
     * @param beginTime 开始时间
     * @param endTime 结束时间
     * @param pageIndex 页码
     * @param pageSize 每个的条数
     */
    public void queryReportByTime(AsyncHttpResponseHandler handler,String beginTime,String endTime,int pageIndex,int pageSize) {
        // uid here is the hospital account from the app configuration, not the app user id, and
        // paging uses the keys page and size.
        RequestParams params = new RequestParams();
        params.put("uid", MyApplication.appConfig.getHospitalAccount());
        params.put("begintime",beginTime);
        params.put("endtime",endTime);
        params.put("page",String.valueOf(pageIndex));
        params.put("size",String.valueOf(pageSize));
        post(HOST_URL + "medreportGetListByTime",params, handler);
    }

    /**
     * 根据地区查询医院
     * @param handler
     * @param area
     */
    public void queryHospitalByArea(AsyncHttpResponseHandler handler,String area) {
        // Sends only the area string the caller gives.
        RequestParams params = new RequestParams();
        params.put("area",area);
        post(HOST_URL + "getHospitalByArea",params, handler);
    }

    /**
     * 完善用户信息
     * @param handler
     * @param name
     * @param hospitalCode
     * @param dep
     */
    public void perfectUserInfo(AsyncHttpResponseHandler handler,String name,String hospitalCode,String dep) {
        // hospitalCode is sent under the key code, next to the current user id.
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.userConfig.getUserId());
        params.put("name",name);
        params.put("code",hospitalCode);
        params.put("dep",dep);
        post(HOST_URL + "addDoctorUserinfo",params, handler);
    }

    /**
     * 报告单查询
     * @param handler
     * @param name
     */
    public void queryReportByName(AsyncHttpResponseHandler handler,String name) {
        // Like queryReportByTime, the uid is the stored hospital account rather than the app user
        // id.
        RequestParams params = new RequestParams();
        params.put("uid",MyApplication.appConfig.getHospitalAccount());
        params.put("name",name);
        post(HOST_URL + "medreportGetListByName",params, handler);
    }

    /**
     * 生成报告url
     * @param id
     */
    public String genReportUrl(String id){
        // Builds the key as getKeyTimeParams does, but places time, key and id in the URL path
        // under SERVER/Html instead of sending them as form fields, so with time 12345 and id 7
        // the path ends in /time/12345/key/<16 characters>/id/7.
        long time = System.currentTimeMillis() / 1000;
        String key = MD5Util.encodeMD5(time + URL_KEY);
        // The digest must be at least 8 characters long or substring throws; a 32-character result
        // keeps characters 8 to 23, which is 16 characters.
        key = key.substring(8, key.length() > 24 ? 24 : key.length());
        return SERVER + "/Html/reportDetail"+"/time/"+time+"/key/"+key+"/id/"+id;
    }

    private void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // genRequestParams returns a new outer params object, so the caller's params only ever
        // become the inner JSON.
        RequestParams requestParams = genRequestParams(params);
        // request params may carry passwords, so only the url is logged
        LogManager.d("url=" + url);
        httpClient.post(url, requestParams, handler);
    }

    private RequestParams genRequestParams(RequestParams params){
        // Adds the basic fields to the caller's own params object before it is turned into JSON,
        // so that object is changed as a side effect.
        String content = paramsToJsonString(getBasicParams(params));

        RequestParams requestParams = new RequestParams();
        requestParams.put("content", content);

        // Signing the outer params last keeps time and key out of content and sends them as
        // separate form fields.
        return getKeyTimeParams(requestParams);
    }

    private RequestParams getBasicParams(RequestParams params){
        // Every request carries these two fields inside content, since each path calls this method
        // before JSON conversion; MyApplication.UUID is sent under the key imei.
        params.put("imei", MyApplication.UUID);
        params.put("platform", "android");
        return params;
    }

    // signs the request: key is part of the MD5 of the current time (seconds) plus URL_KEY
    private RequestParams getKeyTimeParams(RequestParams params){
        // Dividing by 1000 gives whole seconds, so 12345678 ms becomes 12345, and two requests
        // within the same second carry the same time and key.
        long time = System.currentTimeMillis() / 1000;
        String key = MD5Util.encodeMD5(time + URL_KEY);
        // Keeps characters 8 to 23 of a 32-character digest; a shorter digest is cut at its end,
        // and one under 8 characters makes substring throw.
        key = key.substring(8, key.length() > 24?24:key.length());

        // The time is sent as a decimal string, the same value that went into the digest, so both
        // sides can rebuild the key from it.
        params.put("time", ""+time);
        params.put("key", key);
        return params;
    }

    private String paramsToJsonString(RequestParams params){
        // Gson serializes the RequestParams object itself, field by field, and UPPER_CAMEL_CASE
        // turns the field holding the plain string pairs into the UrlParams key read below.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
        String jsonString = gson.toJson(params);
        try {
            // Only the UrlParams sub-object is kept, so the result is a flat JSON object of the
            // string fields; for username a and password b it holds just those two pairs plus imei
            // and platform.
            JSONObject jsonObject = AppUtil.getJsonObject(new JSONObject(jsonString), "UrlParams");
            return jsonObject.toString();
        }catch (Exception exception){
            exception.printStackTrace();
            return null;
        }
    }
}
