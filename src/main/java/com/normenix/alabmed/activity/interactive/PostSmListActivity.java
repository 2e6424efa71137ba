/*
 * Composes and sends a new post of type "1": the text field plus any images attached from the
 * camera or gallery go to HttpHelper.postSmList, with an empty string as its first argument. Each
 * successful attach adds a cached local file path to imageList and raises imagecount. The post
 * button sends both with the text after stripping the "[local]1[/local]" marker. The request
 * handler shows a progress dialog, closes the screen when TopicReply.reply accepts the response
 * and otherwise reports failure.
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
import android.widget.EditText;
import android.widget.ImageView;

import com.normenix.alabmed.MyApplication;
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

public class PostSmListActivity extends BaseActivity {

	private static final int PHOTO_SUCCESS = 1100;
	private static final int CAMERA_SUCCESS = 1200;
	/**
	 * Copied into objectType in init and passed as the type argument of each post from this
	 * screen.
	 */
	private static final String FORUM_TYPE = "1";

	private EditText titleView;
	private EditText contentView;
	private ImageView forumCamera;
	private ImageView forumGallery;
	private ImageView forumPost;
	private String uid;
	private String objectType;
	private String cameraFileName;

	/**
	 * Null until the first image is attached; imagecount rises in the same branch as each add, so
	 * the two stay in step.
	 */
	private List<String> imageList;
	private int imagecount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_smlist_activity);

		init();

	}

	private void init() {
		// Reads the user id from the shared application config when the screen is set up.
		uid = MyApplication.userConfig.getUserInfo().userId;
		objectType = FORUM_TYPE;
        createActionBar(true, null, getString(R.string.post_smlist), null, -1, -1, null);
		contentView = (EditText) findViewById(R.id.forum_content);
		forumCamera = (ImageView) findViewById(R.id.forum_camera);
		forumGallery = (ImageView) findViewById(R.id.forum_gallery);
		forumPost = (ImageView) findViewById(R.id.forum_post);
		forumCamera.setOnClickListener(onClickListener);
		forumGallery.setOnClickListener(onClickListener);
		forumPost.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.forum_camera:
				Intent bcameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 启动相机
				Uri uritemp;
                // The camera is told to write to header.jpg in external storage, the path the
                // CAMERA_SUCCESS branch decodes; the same file is reused for each shot.
                uritemp = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "header.jpg")); // 生成文件
				bcameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uritemp);
                startActivityForResult(bcameraIntent, CAMERA_SUCCESS);
				break;
			case R.id.forum_gallery:
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, PHOTO_SUCCESS);
				break;
			case R.id.forum_post:
				// Only the text is checked, so a post with images but empty text is refused with
				// the notice.
				if (AppUtil.isEmpty(contentView.getText().toString())) {
					AppUtil.showShortMessage(mContext,
							getString(R.string.post_forum_content_notice));
					return;
				}
				String content = contentView.getText().toString().replace("[local]1[/local]", "");
				postSmList(objectType, content, imagecount + "", imageList);
				break;
			default:
				break;
			}
		}
	};

	private void postSmList(String type, String content,String imgcount,List<String> imglist) {
		// The dialog is saved in the inherited progress field in onStart and dismissed in both
		// outcomes; a false reply or a DxyException leaves the screen open with its text.
		HttpHelper.getInstance().postSmList("", type, content, imgcount, imglist,new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				progress = AppUtil.showProgress(thisActivity);
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if(progress!=null)progress.dismiss();
				try {
					boolean reply = TopicReply.reply(jsonObject);
					if (reply) {
						AppUtil.showShortMessage(mContext,
								getString(R.string.send_success));
						finish();
					} else {
						AppUtil.showShortMessage(mContext,
								getString(R.string.send_fail));
					}
				} catch (DxyException e) {
					e.printStackTrace();
					AppUtil.showShortMessage(mContext, getString(R.string.send_fail));
				}
			}

			@Override
			public void onFailure(Throwable throwable, JSONObject jsonObject) {
				if(progress!=null)progress.dismiss();
				AppUtil.showShortMessage(mContext, getString(R.string.send_fail));
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled pick or shot changes neither imageList nor
		// imagecount.
		if (resultCode == RESULT_OK) {
			Bitmap bitmap;
			switch (requestCode) {
			case PHOTO_SUCCESS:
				Uri uri = data.getData();
				ContentResolver resolver = getContentResolver();
				bitmap = ImageUtil.saveGalleryData(uri, resolver);
				if(null!=bitmap) {
					if (imageList == null) {
						imageList = new ArrayList<String>();
					}
					String localPhotoPath = ImageUtil.savePhotoCacheToLocal(data, bitmap);
					imageList.add(localPhotoPath);
					imagecount++;
					AppUtil.showShortMessage(mContext, "已添加 " + imagecount + " 张图片");
				}else{
					AppUtil.showShortMessage(mContext, "添加图片失败，请重试");
				}
				break;
			case CAMERA_SUCCESS:
				// Decodes the fixed capture file rather than reading data, since the image was
				// written to the EXTRA_OUTPUT path; a missing or undecodable file gives null and
				// shows the retry message.
				bitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory() + "/header.jpg");
				if(null!=bitmap){
					Bitmap bitMap = ImageUtil.saveCameraData(bitmap);
					if (imageList == null) {
						imageList = new ArrayList<String>();
					}
					imageList.add(ImageUtil.savePhotoCacheToLocal(data, bitMap));
					imagecount++;
					AppUtil.showShortMessage(mContext,"已添加 " + imagecount + " 张图片");
				}else{
					AppUtil.showShortMessage(mContext, "添加图片失败，请重试");
				}
				break;
			}
		}
	}
}
