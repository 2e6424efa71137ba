/*
 * Lazily builds and then reuses one BitmapUtils for portrait images, configured on first use with
 * the same default drawable for loading and for failed loads.
 */
package com.evmero.utils;

import android.graphics.Bitmap;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.lidroid.xutils.BitmapUtils;

public class BitmapHelper {
	private static BitmapUtils portraitBitmapUtils;
	
	private BitmapHelper(){}
	
	/**
	 * 获取头像的BitmapUtils
	 */
	public static BitmapUtils getPortraitBitmapUtils(){
		if (portraitBitmapUtils == null) {
			portraitBitmapUtils = new BitmapUtils(MyApplication.mContext);
			portraitBitmapUtils.configDefaultLoadingImage(R.drawable.more_usercenter_default);
			portraitBitmapUtils.configDefaultLoadFailedImage(R.drawable.more_usercenter_default);
			// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, and drops alpha.
			portraitBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		}
		
		return portraitBitmapUtils;
	}
	
}
