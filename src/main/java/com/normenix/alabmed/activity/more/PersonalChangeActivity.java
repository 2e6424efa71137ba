/*
 * Lets the signed-in user edit the profile text fields and the avatar, then saves them to the
 * server. The form is filled from MyApplication.userConfig. Tapping the avatar offers the camera
 * or the gallery, and both paths leave a cropped picture in the shared cameraUri file.
 * onActivityResult decodes, scales, saves and shows that picture, and sets photoPath and
 * imagecount. The action bar's right button compares the form with the stored profile and, if
 * anything changed, calls HttpHelper.userEdit; on a success reply the handler writes the new
 * values back into userConfig and renames the preview file to the user's avatar file name.
 */
package com.normenix.alabmed.activity.more;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.User;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.ImageUtil;
import com.normenix.alabmed.util.image.SmartImageView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class PersonalChangeActivity extends BaseActivity {

	/**
	 * The three request codes are distinct so onActivityResult can tell which launched activity
	 * answered: a camera result starts a crop, while crop and gallery results are decoded from
	 * cameraUri.
	 */
	private static final int CAMERA_SUCCESS = 1100;// 打开摄像头
	private static final int CROP_BIG_PICTURE = 1300;// 剪切
	private static final int PHOTO_SUCCESS = 1200;// 图库

	private SmartImageView headerImage;
	private EditText infoEdit;
	private EditText emailEdit;
	private EditText phoneEdit;

	/**
	 * Path returned by ImageUtil.savePhotoToLocal for the newly prepared picture. It is null until
	 * one is prepared, and a non-null value both marks the form as changed and is sent with the
	 * save.
	 */
	private String photoPath;
	/**
	 * Sent as text with the save: 0 until a picture has been prepared, then 1.
	 */
	private int imagecount;
	/**
	 * One file, header.jpg at the top of external storage, serves as the camera output, the crop
	 * input and output, and the gallery crop output, so every flow reads its result from here.
	 */
	private Uri cameraUri;

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_change);

		cameraUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "header.jpg"));

		init();
	}

	private void init() {
		createActionBar(true, null, getString(R.string.more_personal_info),
				getString(R.string.more_personal_save), -1,
				R.drawable.actionbar_btn_selector, clickListener);
		headerImage = (SmartImageView) findViewById(R.id.personal_header);
		infoEdit = (EditText) findViewById(R.id.personal_change_edit);
		emailEdit = (EditText) findViewById(R.id.personal_change_email_edit);
		phoneEdit = (EditText) findViewById(R.id.personal_change_phone_edit);

		headerImage.setOnClickListener(clickListener);
		this.initUserInfo();
	}

	/**
	 * A null profile leaves every field at the layout's defaults, and so does each empty value;
	 * the field user is kept for the response handler to update later.
	 */
	private void initUserInfo() {
		user = MyApplication.userConfig.getUserInfo();
		if (user != null) {
			if (AppUtil.isNotEmpty(user.image)) {
				headerImage.setImageUrl(user.image,
						R.drawable.more_usercenter_default);
			}

			if (AppUtil.isNotEmpty(user.remark)) {
				infoEdit.setText(user.remark);
			}

			if (AppUtil.isNotEmpty(user.email)) {
				emailEdit.setText(user.email);
			}

			if (AppUtil.isNotEmpty(user.phone)) {
				phoneEdit.setText(user.phone);
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.actionbar_right_btn:
				if (AppUtil.isNotEmpty(photoPath)) {
					// Sets the picked path on the field user, which the response handler stores
					// later, before a local variable of the same name takes over below.
					user.image = photoPath;
				}
				// From here the local re-read of the stored profile shadows the field, and both
				// the unchanged check and the request use it.
				User user = MyApplication.userConfig.getUserInfo();

				// Nothing is sent only if all three texts equal the stored values and no picture
				// was picked; String.equals(null) is false, so a profile with a null remark, email
				// or phone always sends.
				if (infoEdit.getText().toString().equals(user.remark)
						&& emailEdit.getText().toString().equals(user.email)
						&& phoneEdit.getText().toString().equals(user.phone)
						&& photoPath == null) {
					AppUtil.showShortMessage(mContext, "请编辑后保存");
				} else {
					// photoPath is null here when only the text fields changed.
					HttpHelper.getInstance().userEdit(user.userId, photoPath,
							emailEdit.getText().toString(),
							phoneEdit.getText().toString(),
							infoEdit.getText().toString(), "",
							imagecount + "", handler);
				}
				break;
			case R.id.personal_header:
				// The dialog's which value maps directly to this array: 0 opens the camera, 1 the
				// gallery.
				CharSequence[] items = { "相机", "图库" };
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);// 定义一个警告对话框
				builder.setTitle("请选择").setIcon(R.drawable.icon)
						.setCancelable(true)
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:// 相机
									// The camera writes the full picture to cameraUri; its result
									// returns as CAMERA_SUCCESS, which then starts the crop step.
									Intent cameraIntent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									cameraIntent.putExtra(
											MediaStore.EXTRA_OUTPUT, cameraUri);
									startActivityForResult(cameraIntent,
											CAMERA_SUCCESS);
									break;
								case 1:// 图库
									// The gallery picker is asked to crop in the same step, to a
									// 1:1, 120x120 JPEG written to cameraUri rather than returned
									// as data, so its result is read straight from that file.
									Intent intent = new Intent(
											Intent.ACTION_GET_CONTENT, null);
									intent.setType("image/*");
									// 开启Crop Image.
									intent.putExtra("crop", "true");
									// aspectX aspectY 是宽高的比例
									intent.putExtra("aspectX", 1);
									intent.putExtra("aspectY", 1);
									// outputX,outputY 是剪切图片的宽高
									intent.putExtra("outputX", 120);
									intent.putExtra("outputY", 120);
									intent.putExtra("scale", true);
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											cameraUri);// 传值
									intent.putExtra("return-data", false);// true:不返回uri,false：返回uri
									intent.putExtra("outputFormat",
											Bitmap.CompressFormat.JPEG
													.toString());
									intent.putExtra("noFaceDetection", true); // no
																				// face
																				// detection
									startActivityForResult(intent, PHOTO_SUCCESS);
									break;
								}
							}
						});
				AlertDialog dlg = builder.create();
				dlg.show();
				break;
			}
		}
	};

	/**
	 * Shared by every save; onStart shows the progress dialog that both callbacks dismiss.
	 */
	private JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
		public void onStart() {
			progress = AppUtil.showProgress(thisActivity);
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			if (progress != null) {
				progress.dismiss();
			}
			int success = AppUtil.getJsonIntegerValue(jsonObject, "success", 0);
			// Only success == 1 updates the profile; any other value, including the default 0 when
			// the key is absent, just closes the progress dialog.
			if (success == 1) {
				AppUtil.showShortMessage(mContext, "编辑成功");
				user.remark = infoEdit.getText().toString();
				user.email = emailEdit.getText().toString();
				user.phone = phoneEdit.getText().toString();
				JSONObject dataJson = AppUtil.getJsonObject(jsonObject,
						"data");
				String imgUrl = AppUtil.getJsonStringValue(dataJson, "image");
				// An empty image value keeps whatever user.image already held, such as the
				// photoPath set before sending.
				if (imgUrl.length() > 0) {
					user.image = imgUrl;
				}

				MyApplication.userConfig.setUserInfo(user);

				// Both file names come from the user id: id 42 gives 42_preview.jpg renamed to
				// 42.jpg in the app's SD folder. renameTo returns false without throwing if the
				// preview file is missing.
				String headerFloder = MyApplication.getAppSDPath();
				File dir = new File(headerFloder);
				File fromFile = new File(dir, MyApplication.userConfig
						.getUserId()+"_preview.jpg");
				File headerFile = new File(dir, MyApplication.userConfig
						.getUserId()+".jpg");

				fromFile.renameTo(headerFile);
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (progress != null) {
				progress.dismiss();
			}
			AppUtil.showShortMessage(mContext, "编辑失败, 请重试");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so photoPath and the shown picture stay as they
		// were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_SUCCESS:
				cropImageUri();// 剪切
				break;
			case CROP_BIG_PICTURE:
				Bitmap smallBitmap = null;
				try {
					ContentResolver cr = this.getContentResolver();
					smallBitmap = BitmapFactory.decodeStream(cr
							.openInputStream(cameraUri));
					// An empty or undecodable file gives no picture, and nothing changes.
					if (smallBitmap == null)
						break;
					// The decoded size is divided by the factor reckonThumbnail gives against a
					// 500x500 box; for example, a factor of 2 turns 1000x800 into 500x400.
					int value = ImageUtil.reckonThumbnail(
							smallBitmap.getWidth(), smallBitmap.getHeight(),
							500, 500);
					smallBitmap = ImageUtil.PicZoom(smallBitmap,
							smallBitmap.getWidth() / value,
							smallBitmap.getHeight() / value);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// Saves the scaled picture as <userId>_preview.jpg, then rotates the bitmap by the
				// angle ImageUtil reads from the saved path before showing it; the rotation is
				// applied after saving.
				if (smallBitmap != null) {
					headerImage.setVisibility(View.VISIBLE);

					String headerName = MyApplication.userConfig.getUserId()+"_preview.jpg";
					photoPath = ImageUtil.savePhotoToLocal(data, smallBitmap,
							headerName);
					int degree = ImageUtil.readPictureDegree(photoPath);
					smallBitmap = ImageUtil.rotaingImageView(degree,
							smallBitmap);

					headerImage.setImageBitmap(smallBitmap);

					imagecount = 1;
				}
				break;
			case PHOTO_SUCCESS: // 取回图库照片
				Bitmap smallPhotoBitmap = null;
				try {
					ContentResolver cr = this.getContentResolver();
					smallPhotoBitmap = BitmapFactory.decodeStream(cr
							.openInputStream(cameraUri));
					// This break leaves the whole switch, so a picture that can't be decoded skips
					// the preview block below.
					if (smallPhotoBitmap == null)
						break;
					int value = ImageUtil.reckonThumbnail(
							smallPhotoBitmap.getWidth(),
							smallPhotoBitmap.getHeight(), 500, 500);
					smallPhotoBitmap = ImageUtil.PicZoom(smallPhotoBitmap,
							smallPhotoBitmap.getWidth() / value,
							smallPhotoBitmap.getHeight() / value);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (smallPhotoBitmap != null) {
					headerImage.setVisibility(View.VISIBLE);

					String headerName = MyApplication.userConfig.getUserId() + "_preview.jpg";
					photoPath = ImageUtil.savePhotoToLocal(data,
							smallPhotoBitmap, headerName);
					int degree = ImageUtil.readPictureDegree(photoPath);
					smallPhotoBitmap = ImageUtil.rotaingImageView(degree,
							smallPhotoBitmap);
					headerImage.setImageBitmap(smallPhotoBitmap);
					imagecount = 1;
				}
				break;
			}
		}
	}

	/**
	 * Asks the system crop activity to cut the camera picture in cameraUri to a 1:1, 120x120 JPEG
	 * and write it back over the same file; the result returns as CROP_BIG_PICTURE.
	 */
	private void cropImageUri() {
		Intent intent = new Intent("com.android.camera.action.CROP");// 剪切action
		intent.setDataAndType(cameraUri, "image/*");// 模式及参数
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪切图片的宽高
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);// 传值
		intent.putExtra("return-data", false);// true:不返回uri,false：返回uri
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, CROP_BIG_PICTURE);// 设置返回值
	}
}
