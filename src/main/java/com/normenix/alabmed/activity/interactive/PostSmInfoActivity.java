/*
 * Lets the user compose a reply to the topic whose id arrives in the "tid" extra, with optional
 * images and emoticons. Images are attached the same way as on the new-topic screen: a camera or
 * gallery request, then onActivityResult caches the image and records its path in imageList and
 * imagecount. The emoticon grid is built in init by getExpressionAdapter. That method reads
 * expression.txt from assets as JSON, resolves each entry's "title" to an R.drawable id by
 * reflection, and stores the ids in imageIds by position. Tapping a grid cell reads imageIds at
 * that position and appends a bracketed tag, drawn as the image, to the reply text. The post
 * button checks the text, strips a marker, and sends the reply with object type "0" through
 * HttpHelper.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.app.DGridView;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.TopicReply;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.ImageUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.protocol.HTTP;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复
 * @ClassName: PostSmInfoActivity 
 */
public class PostSmInfoActivity extends BaseActivity {

	private EditText contentView;
	
	/**
	 * Emoticon picker; the expression button toggles it and picking an emoticon hides it again.
	 */
	private DGridView expressionGridView;
	
	private ImageView forumCamera;
	private ImageView forumGallery;
	private ImageView expressionView;
	private ImageView forumPost;
	
	private int imagecount = 0;
	private List<String> imageList;
	
	/**
	 * Drawable ids indexed by position in the assets "expression" array; an entry whose title
	 * cannot be resolved keeps the default 0.
	 */
	private int[] imageIds = new int[111];
	/** 本地图片属性获取 */
	private static final int PHOTO_SUCCESS = 1100;
	private static final int CAMERA_SUCCESS = 1200;
	private String cameraFileName;
	
	private String objectType;//板块类型
	private String tid;//帖子id
	
	private static final String FORUM_TYPE = "0";//帖子类型
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_sminfo_activity);
		
		init();
		
	}
	
	private void init(){
		
		// Topic id the reply is attached to, sent as the first argument of postSmList.
		tid = getIntent().getStringExtra("tid");
		Log.i("postSminfo_tid", tid);
		
		objectType = FORUM_TYPE;
		
		createActionBar(true, null, getString(R.string.post_sminfo),
				null, -1,
				-1, null);
		
		contentView = (EditText)this.findViewById(R.id.sminfo_content);
		
		forumCamera = (ImageView)this.findViewById(R.id.sminfo_camera);
		forumGallery = (ImageView)this.findViewById(R.id.sminfo_gallery);
		expressionView = (ImageView)this.findViewById(R.id.sminfo_expression);
		forumPost = (ImageView)this.findViewById(R.id.sminfo_post);
		
		forumCamera.setOnClickListener(onClickListener);
		forumGallery.setOnClickListener(onClickListener);
		forumPost.setOnClickListener(onClickListener);
		
		expressionView.setOnClickListener(onClickListener);
		
		//表情
		expressionGridView = (DGridView)findViewById(R.id.expression_gridview1);
		expressionGridView.setAdapter(getExpressionAdapter());
		expressionGridView.setOnItemClickListener(itemClickListener);
		
	}
	
	/**
	 * 得到assets中的文件数据
	 * @param fileName
	 * @return 文件内容
	 */
	public String getFromAssets(String fileName){  
        // Sizes the buffer from available(), fills it with one read and decodes it as UTF-8. On
        // any exception it prints the error and returns the initial empty Result.
        String Result="";  
        try { 
        	InputStream inputStream = getResources().getAssets().open(fileName);
            int lenght = inputStream.available();  
            byte[] buffer=new byte[lenght];  
            inputStream.read(buffer);  
            Result=EncodingUtils.getString(buffer, HTTP.UTF_8);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return Result;  
    }  
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position modulo the array length keeps the decoded resource index within the 111
			// slots.
			Bitmap bitmap = BitmapFactory.decodeResource(
					PostSmInfoActivity.this.getResources(), imageIds[position
							% imageIds.length]);
			ImageSpan imageSpan = new ImageSpan(PostSmInfoActivity.this, bitmap);
			// getResourceName returns "package:type/entry". Keeping the text after the last "/"
			// turns "pkg:drawable/face01" into "face01", and then into "[face01]".
			String expressionStr = view.getResources().getResourceName(
					imageIds[position]);
			
			expressionStr = expressionStr
					.substring(expressionStr.lastIndexOf("/") + 1,
							expressionStr.length());
			expressionStr = "[" + expressionStr + "]";
			SpannableString spannableString = new SpannableString(expressionStr);
			// The span covers the whole bracketed tag, so the EditText shows the picture while
			// getText().toString() still yields "[face01]", which is the text that gets posted.
			spannableString.setSpan(imageSpan, 0, expressionStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentView.append(spannableString);  
			
			expressionGridView.setVisibility(View.GONE);
		}

	};
	
	/**
	 * One listener covers camera, gallery, post and the emoticon toggle, dispatching on the view
	 * id.
	 */
	private OnClickListener onClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sminfo_camera:

				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				// The camera output path must match the header.jpg path decoded in
				// onActivityResult.
				Uri cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "header.jpg"));
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				// 照相获取图片
				startActivityForResult(getImageByCamera, CAMERA_SUCCESS);

				break;
			case R.id.sminfo_gallery:

				// 选择图片库
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				getImage.addCategory(Intent.CATEGORY_OPENABLE);
				getImage.setType("image/*");
				startActivityForResult(getImage, PHOTO_SUCCESS);

				break;
			case R.id.sminfo_post:
				if (AppUtil.isEmpty(contentView.getText().toString())) {
					AppUtil.showShortMessage(mContext, getString(R.string.post_forum_content_notice));
					return;
				}
				//去掉[local]标记
				String content = contentView.getText().toString().replace("[local]1[/local]", "");
				postSmList(tid, objectType, content, imagecount+"", imageList);

				break;
			case R.id.sminfo_expression:
				// Toggles the grid: a visible grid is hidden, and a hidden or gone one is shown.
				if (expressionGridView.getVisibility() == View.VISIBLE) {
					expressionGridView.setVisibility(View.GONE);
				} else {
					expressionGridView.setVisibility(View.VISIBLE);
				}

				break;
			default:
				break;
			}
		}
	};
	
	private SimpleAdapter getExpressionAdapter(){
		// This local list shadows the imageList field; it holds one map per grid cell, not upload
		// paths.
		List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
		SimpleAdapter imagesAdapter = null;
		String expressionStr = this.getFromAssets("expression.txt");
		JSONObject allExpressionJson;
		JSONArray expressionTitleArr = null;
		try {
			allExpressionJson = new JSONObject(expressionStr);
			expressionTitleArr = AppUtil.getJsonArray(allExpressionJson, "expression");
		} catch (JSONException e) {
			// If expression.txt is not valid JSON, expressionTitleArr stays null and the method
			// returns null.
			e.printStackTrace();
		}
		
		if(expressionTitleArr != null){
			for (int index = 0; index < expressionTitleArr.length(); index++) {
				try {
					// Each drawable is a static int field on R.drawable. Its value, read through
					// reflection and parsed from its string form, is the resource id.
					Class<R.drawable> drawable = R.drawable.class;
					JSONObject singleExpressionJson = AppUtil.getJsonObject(expressionTitleArr, index);
					String titleStr = AppUtil.getJsonStringValue(singleExpressionJson, "title");
					// Each entry's failures are caught separately, so one bad title only leaves
					// its slot at 0 and the loop goes on.
					int i = Integer.parseInt(drawable.getDeclaredField(titleStr).get(null).toString());
					
					imageIds[index] = i;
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
				}// index是第几个表情，
				Map<String, Object> listItem = new HashMap<String, Object>();
				// SimpleAdapter binds the int under "image" to the expression_image view as an
				// image resource.
				listItem.put("image", imageIds[index]);
				imageList.add(listItem);
			}
			
			imagesAdapter = new SimpleAdapter(this, imageList,
					R.layout.single_expression_cell, new String[] { "image" },
					new int[] { R.id.expression_image });
			return imagesAdapter;
		}else{
			return imagesAdapter;
		}
	}
	
	/**
	 * Mirrors postForum in the new-topic screen, but sends the topic id and no title. The progress
	 * dialog and the success and failure handling work the same way.
	 */
	private void postSmList(String tid, String objectType, String content, String imagecount, List<String> filePath){
		HttpHelper.getInstance().postSmList(tid, objectType, content, imagecount, filePath, new JsonHttpResponseHandler(){
			
			@Override
			public void onStart() {
				progress = AppUtil.showProgress(thisActivity);
			}

			@Override
			public void onSuccess(JSONObject response) {
				if(progress != null){
					progress.dismiss();
				}
				try {
					// TopicReply.reply decides from the response whether the reply was accepted; a
					// DxyException counts as a failed send.
					boolean isSuccess = TopicReply.reply(response);
					
					if(isSuccess){
						AppUtil.showShortMessage(mContext, getString(R.string.send_success));
						// Only a successful send closes the screen, so a failed reply keeps its
						// text and attachments.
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
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_SUCCESS:

				//获取选中图片的路径
				Uri photoUri = data.getData();
				ContentResolver photoCr = this.getContentResolver();

				// A null bitmap means the picked image could not be read, so nothing is added and
				// a retry message is shown.
				Bitmap photoBitmap = ImageUtil.saveGalleryData(photoUri, photoCr);
				if(photoBitmap!=null){
					/** 得到图像的路径 */
					if (imageList == null) {
						imageList = new ArrayList<String>();
					}
					
					// The cached local copy's path is stored, and it becomes one of the uploaded
					// files.
					imageList.add(ImageUtil.savePhotoCacheToLocal(data, photoBitmap));
					imagecount++;

					AppUtil.showShortMessage(mContext, "已添加 " + imagecount+ " 张图片");
				}else{
					AppUtil.showShortMessage(mContext, "添加图片失败，请重试");
				}
				break;

			case CAMERA_SUCCESS:

				Bitmap cameraBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/header.jpg");
				if(cameraBitmap != null){
					// The camera photo goes through saveCameraData before caching, while gallery
					// images are cached as returned.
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
