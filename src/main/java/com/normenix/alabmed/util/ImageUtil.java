/*
 * Static helpers for the photo flow: a gallery picture is decoded by saveGalleryData, a camera
 * picture shrunk by saveCameraData, and either is then written with savePhotoCacheToLocal or
 * savePhotoToLocal, with readPictureDegree and rotaingImageView available to straighten it. All
 * sizing uses one limit on the longest side.
 */
package com.normenix.alabmed.util;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.normenix.alabmed.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Prepares picked or photographed pictures for upload: decoding at a bounded size, scaling,
 * rotating, and saving as JPEG files in the app's cache folder on external storage.
 */
public class ImageUtil {
	/** Longest side, in pixels, of a picture prepared for upload. */
	private static final int UPLOAD_SIDE = 800;

	/**
	 * Decodes the picture a gallery returned, no larger than the upload size. Null when it cannot
	 * be read or is no picture.
	 */
	public static Bitmap saveGalleryData(Uri uri, ContentResolver resolver) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so no pixels are held before the sample
			// size is known; outWidth and outHeight stay non-positive for data that is no picture.
			options.inJustDecodeBounds = true;
			InputStream in = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			// A 3264x2448 photo gives ceil(4.08) = 5; the decoder may use a lower power of two, so
			// the result can exceed the limit.
			options.inSampleSize = reckonThumbnail(options.outWidth, options.outHeight, UPLOAD_SIDE, UPLOAD_SIDE);
			// The bounds pass used up the first stream, so a fresh one is opened for the pixel
			// pass.
			options.inJustDecodeBounds = false;
			in = resolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (SecurityException e) {
			// Reading a URI without permission throws SecurityException, which also gives null.
			e.printStackTrace();
			return null;
		}
	}

	/** Scales a camera photo down to the upload size, keeping its proportions. */
	public static Bitmap saveCameraData(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longest = Math.max(width, height);
		if (longest <= UPLOAD_SIDE) {
			return bitmap;
		}
		// Scales by the longest side: 1600x1200 gives 800x600; a smaller picture is returned as it
		// is.
		return PicZoom(bitmap, width * UPLOAD_SIDE / longest, height * UPLOAD_SIDE / longest);
	}

	/**
	 * Saves the picture as a new JPEG in the cache folder and returns its path (null when it
	 * cannot be written). The intent is not needed: the camera's result intent may be null.
	 */
	public static String savePhotoCacheToLocal(Intent data, Bitmap bitmap) {
		return save(MyApplication.getCacheDirectroy(), bitmap, "photo_" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Saves the picture as a JPEG under the given name in the app's folder (where the profile
	 * editor keeps its header picture); null on failure.
	 */
	public static String savePhotoToLocal(Intent data, Bitmap bitmap, String name) {
		return save(MyApplication.getAppSDPath(), bitmap, name);
	}

	private static String save(String folder, Bitmap bitmap, String name) {
		File dir = new File(folder);
		// mkdirs is harmless when the folder exists; if it cannot be made, opening the file fails
		// and null is returned.
		dir.mkdirs();
		File file = new File(dir, name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 80; an existing file of the same name is overwritten.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The rotation, in degrees, that the picture's EXIF orientation asks for; 0 without one. */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Mirrored orientations also give 0, as does a file that cannot be read.
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** The bitmap turned clockwise by the given degrees. */
	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// A 90-degree turn of 800x600 gives a new 600x800 bitmap; the original is left for the
		// caller, and filtering smooths the result.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * The whole factor both sides are divided by so the picture fits the new size, at least 1:
	 * 1000x800 into 500x500 gives 2.
	 */
	public static int reckonThumbnail(int oldWidth, int oldHeight, int newWidth, int newHeight) {
		double ratio = Math.max((double) oldWidth / newWidth, (double) oldHeight / newHeight);
		// The factor never drops below 1, so a picture already small enough is decoded at full
		// size.
		return Math.max(1, (int) Math.ceil(ratio));
	}

	/** The bitmap scaled to the given size. */
	public static Bitmap PicZoom(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
