/*
 * Lets the user compose a new forum topic with a title, a body and attached images, and submit it
 * to the server. The camera and gallery buttons start other activities for a result.
 * onActivityResult decodes the returned image, caches it through ImageUtil, and records the cached
 * path in imageList and imagecount. The post button checks the title and body, strips a marker
 * from the body, and calls postForum. postForum sends everything through HttpHelper and shows a
 * progress dialog meanwhile. Images therefore have to be attached before posting, because the post
 * reads imageList and imagecount at the moment the button is pressed.
 */
package com.normenix.alabmed.activity.interactive;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.TopicReply;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.ImageUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发帖
 * @ClassName: PostForumActivity 
 */
public class PostForumActivity extends BaseActivity {

	private EditText titleView;
	private EditText contentView;
	
	private ImageView forumCamera;
	private ImageView forumGallery;
	private ImageView forumPost;
	
	/**
	 * Counts the attached images. It is incremented together with every add to imageList, so it
	 * matches that list's size, and it is sent to the server as a string.
	 */
	private int imagecount = 0;
	/**
	 * Stays null until the first image is attached, so a post without images passes null as the
	 * file list.
	 */
	private List<String> imageList;
	
	/** 本地图片属性获取 */
	private static final int PHOTO_SUCCESS = 1100;
	/**
	 * The two request codes tell onActivityResult whether the result came from the gallery or from
	 * the camera.
	 */
	private static final int CAMERA_SUCCESS = 1200;
	private String cameraFileName;
	
	private String objectType;//板块类型
	/**
	 * Zone id taken from the launching intent's "bid" extra; getStringExtra yields null if the
	 * extra is absent.
	 */
	private String bid;//论坛专区id
	
	private static final String FORUM_TYPE = "2";//帖子类型
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_forum_activity);
		
		init();
		
	}
	
	private void init(){
		
		bid = getIntent().getStringExtra("bid");
		objectType = FORUM_TYPE;
		
		createActionBar(true, null, getString(R.string.post_forum),
				null, -1,
				-1, null);
		
		titleView = (EditText)this.findViewById(R.id.forum_title);
		contentView = (EditText)this.findViewById(R.id.forum_content);
		
		forumCamera = (ImageView)this.findViewById(R.id.forum_camera);
		forumGallery = (ImageView)this.findViewById(R.id.forum_gallery);
		forumPost = (ImageView)this.findViewById(R.id.forum_post);
		
		forumCamera.setOnClickListener(onClickListener);
		forumGallery.setOnClickListener(onClickListener);
		forumPost.setOnClickListener(onClickListener);
		
	}
	
	/**
	 * A single listener serves all three buttons and dispatches on the clicked view's id.
	 */
	private OnClickListener onClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.forum_camera:

				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				// The camera writes its photo to header.jpg at the external storage root, and
				// onActivityResult decodes that same path, so the two file names must stay
				// identical.
				Uri cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "header.jpg"));
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				// 照相获取图片
				startActivityForResult(getImageByCamera, CAMERA_SUCCESS);

				break;
			case R.id.forum_gallery:

				// 选择图片库
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				getImage.addCategory(Intent.CATEGORY_OPENABLE);
				getImage.setType("image/*");
				startActivityForResult(getImage, PHOTO_SUCCESS);

				break;
			case R.id.forum_post:
				// The title is checked first, so when both fields are empty only the title notice
				// appears.
				if (AppUtil.isEmpty(titleView.getText().toString())) {
					AppUtil.showShortMessage(mContext, getString(R.string.post_forum_title_notice));
					return;
				}
				
				if (AppUtil.isEmpty(contentView.getText().toString())) {
					AppUtil.showShortMessage(mContext, getString(R.string.post_forum_content_notice));
					return;
				}
				//去掉[local]标记
				String content = contentView.getText().toString().replace("[local]1[/local]", "");
				// The count is sent as text, so two attached images become "2".
				postForum(objectType, bid, titleView.getText().toString(), content, imagecount+"", imageList);

				break;
			default:
				break;
			}
		}
	};
	
	private void postForum(String objectType, String bid, String title, String content, String imagecount, List<String> filePath){
		HttpHelper.getInstance().postForum(objectType, bid, title, content, imagecount, filePath, new JsonHttpResponseHandler(){
			
			@Override
			public void onStart() {
				// The dialog is kept in progress so that onSuccess and onFailure can dismiss it;
				// both callbacks null-check it first.
				progress = AppUtil.showProgress(thisActivity);
			}

			@Override
			public void onSuccess(JSONObject response) {
				if(progress != null){
					progress.dismiss();
				}
				try {
					// TopicReply.reply decides from the JSON whether the post was accepted, and a
					// DxyException from it is reported as a failed send.
					boolean isSuccess = TopicReply.reply(response);
					
					if(isSuccess){
						AppUtil.showShortMessage(mContext, getString(R.string.send_success));
						// The screen closes only on success, so after a failure the typed title,
						// body and attachments remain for another try.
						finish();
					}else{
						AppUtil.showShortMessage(mContext, getString(R.string.send_fail));
					}
				} catch (DxyException e) {
					e.printStackTrace();
					AppUtil.showShortMessage(mContext, getString(R.string.send_fail));
				}
			}
			
			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				if(progress != null){
					progress.dismiss();
				}
				AppUtil.showShortMessage(mContext, getString(R.string.send_fail));
			}
			
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or camera leaves the attachments unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_SUCCESS:

				//获取选中图片的路径
				Uri photoUri = data.getData();
				ContentResolver photoCr = this.getContentResolver();

				// A null bitmap means the image could not be read, so nothing is added and a retry
				// message is shown.
				Bitmap photoBitmap = ImageUtil.saveGalleryData(photoUri, photoCr);
				if(photoBitmap!=null){
					/** 得到图像的路径 */
					if (imageList == null) {
						imageList = new ArrayList<String>();
					}
					
					// Only the path of the cached local copy is kept, and that path is what gets
					// uploaded later.
					imageList.add(ImageUtil.savePhotoCacheToLocal(data, photoBitmap));
					imagecount++;

					// After the second successful image, for example, the message reads "已添加 2
					// 张图片".
					AppUtil.showShortMessage(mContext, "已添加 " + imagecount+ " 张图片");
				}else{
					AppUtil.showShortMessage(mContext, "添加图片失败，请重试");
				}
				break;

			case CAMERA_SUCCESS:

				Bitmap cameraBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/header.jpg");
				if(cameraBitmap != null){
					// The camera bitmap goes through saveCameraData before it is cached, unlike
					// the gallery bitmap, which is cached as returned.
					Bitmap bitMap = ImageUtil.saveCameraData(cameraBitmap);
					
					if (imageList == null) {
						imageList = new ArrayList<String>();
					}
					
					imageList.add(ImageUtil.savePhotoCacheToLocal(data, bitMap));
					imagecount++;
					AppUtil.showShortMessage(mContext, "已添加 " + imagecount + " 张图片");
				}else{
					AppUtil.showShortMessage(mContext, "添加图片失败，请重试");
				}
				break;
			default:break;
			}
		}
	}
	

}
