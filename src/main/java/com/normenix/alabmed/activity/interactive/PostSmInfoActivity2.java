/*
 * Composes and sends a reply for the topic and board ids passed in the launching intent's "tid"
 * and "bid" extras. Setup fills an emoji grid from the "expression" array of the expression.txt
 * asset, resolving each entry's title to a drawable id by reflection and keeping the ids in
 * imageIds. The grid's click handler reads imageIds to insert an image-backed "[name]" token into
 * the text. Camera and gallery results each add a cached local file path to imageList and bump
 * imagecount. The post button sends the text, that count and that list through
 * HttpHelper.postReply with type "2".
 */
package com.normenix.alabmed.activity.interactive;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetManager;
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
import android.widget.AdapterView;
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
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.protocol.HTTP;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostSmInfoActivity2 extends BaseActivity {

	/**
	 * Request code for the gallery pick; onActivityResult branches on it and on CAMERA_SUCCESS to
	 * tell the two results apart.
	 */
	private static final int PHOTO_SUCCESS = 1100;
	// 拍照
	private static final int CAMERA_SUCCESS = 1200;
	/**
	 * Copied into objectType in init and sent as the type argument of each reply this screen
	 * posts.
	 */
	private static final String FORUM_TYPE = "2";

	private EditText titleView;
	private EditText contentView;
	private ImageView forumCamera;
	private ImageView forumGallery;
	private ImageView forumPost;
	private String objectType;
	private String cameraFileName;
	/**
	 * Topic and board ids from the launching intent; either is null when its extra is absent, and
	 * both go unchanged into postReply.
	 */
	private String tid;
	private String bid;

	/**
	 * Local paths of attached images, created on the first successful attach, so it is still null
	 * at post time if none was added; imagecount is raised in the same branch as each add, so it
	 * equals the list size.
	 */
	private List<String> imageList;
	private int imagecount = 0;
	private ImageView expressionView;
	private DGridView expressionGridView;
	/**
	 * Drawable ids by emoji-list index, filled in getExpressionAdapter; grid position i shows and
	 * inserts imageIds[i], and a slot stays 0 when its title has no matching drawable.
	 */
	private int[] imageIds = new int[111];

	/**
	 * Turns a tapped emoji into text: the drawable's resource name, for example
	 * "pkg:drawable/abc", is cut after its last "/" to "abc" and wrapped as "[abc]". An ImageSpan
	 * over that whole token shows the bitmap in place, while the token itself stays in the text
	 * that is posted.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A slot whose lookup failed holds 0, which names no resource: its empty cell
			// inserts nothing.
			if (imageIds[position] == 0) {
				return;
			}
			// For any position below imageIds.length the modulo leaves it unchanged, e.g. 5 % 111
			// = 5.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					imageIds[position
							% imageIds.length]);
			ImageSpan imageSpan = new ImageSpan(PostSmInfoActivity2.this, bitmap);
			String str = view.getResources().getResourceName(imageIds[position]);
			str = str.substring(str.lastIndexOf("/") + 1, str.length());
			str = "[" + str + "]";
			SpannableString spannableString = new SpannableString(str);
			// Exclusive bounds keep text typed right before or after the token out of the image
			// span.
			spannableString.setSpan(imageSpan, 0, str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentView.append(spannableString);
			// The grid hides after each pick, so another emoji needs the expression button again.
			expressionGridView.setVisibility(View.GONE);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_sminfo_activity);

		init();

	}

	/**
	 * Must run before any click: it wires the buttons and builds the emoji adapter, which also
	 * fills imageIds for the grid listener.
	 */
	private void init() {
		Intent intent = getIntent();
		tid = intent.getStringExtra("tid");
		bid = intent.getStringExtra("bid");
		Log.i("postSminfo_tid",tid + "   bid  "+bid);
		objectType = FORUM_TYPE;

		createActionBar(true, null, getString(R.string.post_sminfo2), null, -1,
				-1, null);
		contentView = (EditText) findViewById(R.id.sminfo_content);
		forumCamera = (ImageView) findViewById(R.id.sminfo_camera);
		forumGallery = (ImageView) findViewById(R.id.sminfo_gallery);
		expressionView = (ImageView) findViewById(R.id.sminfo_expression);
		forumPost = (ImageView) findViewById(R.id.sminfo_post);
		forumCamera.setOnClickListener(onClickListener);
		forumGallery.setOnClickListener(onClickListener);
		forumPost.setOnClickListener(onClickListener);
		expressionView.setOnClickListener(onClickListener);
		expressionGridView = (DGridView) findViewById(R.id.expression_gridview1);
		expressionGridView.setAdapter(getExpressionAdapter());
		expressionGridView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Sizes the buffer from available() and fills it with one read, decoding the bytes as UTF-8;
	 * on any exception the stack trace is printed and "" is returned.
	 */
	public String getFromAssets(String fileName) {
		String result = "";
		AssetManager assetManager = getResources().getAssets();
		// 通过管理器打开文件并读取
		try {
			InputStream in = assetManager.open(fileName);

			int lenght = in.available(); // 获取文件的字节数

			byte[] buffer = new byte[lenght]; // 创建byte数组

			in.read(buffer); // 将文件中的数据读到byte数组中
			result = EncodingUtils.getString(buffer, HTTP.UTF_8);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null when the asset is missing or not a JSON object, since "" or bad text makes the
	 * JSONObject constructor throw and leaves expressionArray null.
	 */
	private SimpleAdapter getExpressionAdapter() {
		SimpleAdapter adapter = null;
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		String expressionString = getFromAssets("expression.txt");
		JSONArray expressionArray = null;
		try {
			JSONObject expressionJson = new JSONObject(expressionString);
			expressionArray = AppUtil.getJsonArray(expressionJson, "expression");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int id = 0;
		if (expressionArray != null) {
			for (int i = 0; i < expressionArray.length(); i++) {
				try {
					Class<R.drawable> drawable = R.drawable.class;
					String icon = AppUtil
							.getJsonStringValue(AppUtil.getJsonObject(expressionArray, i), "title");

					// 按表情名称反射取得 drawable 资源 id
					Field field = drawable.getDeclaredField(icon);

					// The static int field's boxed value is read with a null receiver and parsed
					// back from its string form.
					id = Integer.parseInt(field.get(null).toString());

					imageIds[i] = id;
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

				// A cell is added even when the lookup above failed, so grid position i keeps
				// matching imageIds[i].
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("image", imageIds[i]);
				listItems.add(listItem);
			}

			adapter = new SimpleAdapter(this, listItems,
					R.layout.single_expression_cell, new String[] { "image" },
					new int[] { R.id.expression_image });

			return adapter;
		} else {
			return adapter;
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.sminfo_camera:
				// The camera writes the full photo to header.jpg in external storage; the
				// CAMERA_SUCCESS branch of onActivityResult decodes that same path.
				Intent bcameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 启动相机
				Uri uritemp;

				uritemp = Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(),
						"header.jpg")); // 生成文件
				bcameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uritemp); // 拍摄照片的输出文件

				startActivityForResult(bcameraIntent, CAMERA_SUCCESS);

				break;
			case R.id.sminfo_gallery:
				// Asks for one openable image; the chosen Uri comes back in data for the
				// PHOTO_SUCCESS branch.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, PHOTO_SUCCESS);
				break;
			case R.id.sminfo_expression:
				if (expressionGridView.getVisibility() == View.VISIBLE) {
					expressionGridView.setVisibility(View.GONE);
				} else {
					expressionGridView.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.sminfo_post:
				if (AppUtil.isEmpty(contentView.getText().toString())) {
					AppUtil.showShortMessage(mContext,
							getString(R.string.post_forum_content_notice));
					return;
				}
				// The literal "[local]1[/local]" marker is stripped before sending; imagecount
				// goes as a decimal string and imageList may still be null.
				String content = contentView.getText().toString()
						.replace("[local]1[/local]", "");
				postSmList(objectType, bid, tid, content,
						imagecount + "", imageList);
				break;
			default:
				break;
			}
		}
	};


	/**
	 * 发表回复
	 */
	private void postSmList(String type, String bid,String tid, String content,String imgcount,List<String> imglist) {
		// The progress dialog is stored in the inherited field in onStart and dismissed on success
		// or failure. Only a response that TopicReply.reply accepts closes the screen; a false
		// result or a DxyException shows the failure message and keeps the text for another try.
		HttpHelper.getInstance().postReply(type, bid, tid, content,imgcount,imglist, new JsonHttpResponseHandler() {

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
		// Cancelled or failed results are ignored, so they change neither imageList nor
		// imagecount.
		if (resultCode == RESULT_OK) {
			Bitmap bitmap;
			switch (requestCode) {
			case PHOTO_SUCCESS:
				Uri uri = data.getData();
				ContentResolver resolver = getContentResolver();
				bitmap = ImageUtil.saveGalleryData(uri, resolver);
				if (null != bitmap) {
					if (imageList == null) {
						imageList = new ArrayList<String>();
					}
					String localPhotoPath = ImageUtil.savePhotoCacheToLocal(
							data, bitmap);
					imageList.add(localPhotoPath);
					imagecount++;
					AppUtil.showShortMessage(mContext, "已添加 " + imagecount + " 张图片");
				} else {
					AppUtil.showShortMessage(mContext, "添加图片失败，请重试");
				}
				break;
			case CAMERA_SUCCESS:
				// Reads the file the camera intent was told to write rather than the returned
				// data, since an EXTRA_OUTPUT capture stores its image at that path.
				bitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory() + "/header.jpg");
				if (null != bitmap) {
					Bitmap bitMap = ImageUtil.saveCameraData(bitmap);
					if (imageList == null) {
						imageList = new ArrayList<String>();
					}
					imageList.add(ImageUtil.savePhotoCacheToLocal(data, bitMap));
					imagecount++;
					AppUtil.showShortMessage(mContext, "已添加 " + imagecount + " 张图片");
				} else {
					AppUtil.showShortMessage(mContext, "添加图片失败，请重试");
				}
				break;
			}
		}
	}
}
