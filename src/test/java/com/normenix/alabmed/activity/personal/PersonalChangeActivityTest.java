/*
 * Tests of the profile editor. The first test picks a gallery avatar, saves it with a new email,
 * and checks the server's users row, the cached user info and the local copy against each other.
 * The picture is written to the file the editor names in the pick intent's EXTRA_OUTPUT before the
 * result is delivered, since the editor reads it from there. A second test checks that an empty
 * picture file and a failed save both leave the editor usable.
 */
package com.normenix.alabmed.activity.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.more.PersonalActivity;
import com.normenix.alabmed.activity.more.PersonalChangeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class PersonalChangeActivityTest extends PersonalTestBase {

	@Test
	public void newAvatarFromTheGalleryIsUploadedAndShownAgain() throws Exception {
		PersonalActivity p = ownProfile();
		p.findViewById(R.id.actionbar_right_btn).performClick();
		Activity edit = open(started());
		edit.findViewById(R.id.personal_header).performClick();
		// Item 1 of the header dialog is the gallery, which the next assertion confirms by its
		// ACTION_GET_CONTENT action.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The gallery writes the cropped picture where it was asked to.
		Bitmap picture = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result intent is empty, so the editor must take the picture from the EXTRA_OUTPUT
		// file and not from the returned data.
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		((EditText) edit.findViewById(R.id.personal_change_email_edit)).setText("zs@example.com");
		// The action bar's right button saves the form: the new email and the picked avatar.
		edit.findViewById(R.id.actionbar_right_btn).performClick();
		waitFor("the save", () -> "编辑成功".equals(ShadowToast.getTextOfLatestToast()));

		// Row 0 of the users table is the logged-in account.
		JSONObject me = server.table("users").getJSONObject(0);
		assertEquals("zs@example.com", me.getString("email"));
		String url = me.getString("image");
		assertEquals(url, MyApplication.userConfig.getUserInfo().image);
		File saved = new File(MyApplication.getAppSDPath(), "1.jpg");
		assertTrue(saved.exists());
		// The server path is the URL minus the host, and the bytes stored there must equal the
		// local 1.jpg.
		assertArrayEquals(java.nio.file.Files.readAllBytes(saved.toPath()), server.file(url.substring(server.host().length())));

		// Reopening the editor from the profile must show the saved email.
		p.findViewById(R.id.actionbar_right_btn).performClick();
		Activity again = open(started());
		assertEquals("zs@example.com", ((EditText) again.findViewById(R.id.personal_change_email_edit)).getText().toString());
		((EditText) again.findViewById(R.id.personal_change_email_edit)).setText("zs2@example.com");
		again.findViewById(R.id.actionbar_right_btn).performClick();
		// This save has no new picture, so the cached image URL must stay the one from the first
		// save.
		waitFor("the text-only save", () -> "zs2@example.com".equals(MyApplication.userConfig.getUserInfo().email));
		assertEquals(url, MyApplication.userConfig.getUserInfo().image);
	}

	@Test
	public void emptyPicturesAndAFailedSaveLeaveTheEditorUsable() throws Exception {
		login("zhangsan", "123456");
		// With invalid data refused, an empty file decodes to no bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device decodes: no picture, no bitmap
		Activity edit = start(PersonalChangeActivity.class);
		edit.findViewById(R.id.personal_header).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		// the gallery, and then the camera's crop (the camera itself needs a media store), leave the file empty
		new FileOutputStream(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).close();
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		// The crop result is delivered through reflection with the private CROP_BIG_PICTURE
		// request code, as the camera path would deliver it.
		ReflectionHelpers.callInstanceMethod(edit, "onActivityResult",
				ClassParameter.from(int.class, ReflectionHelpers.getStaticField(PersonalChangeActivity.class, "CROP_BIG_PICTURE")),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent()));
		// Neither empty result may set photoPath, so the save that follows uploads no picture.
		assertNull(ReflectionHelpers.getField(edit, "photoPath"));
		// The save fails on the server. After the failure toast, the progress dialog must be
		// closed, or the editor would stay blocked.
		server.fail("userEdit", 500);
		((EditText) edit.findViewById(R.id.personal_change_email_edit)).setText("zs@example.com");
		edit.findViewById(R.id.actionbar_right_btn).performClick();
		waitFor("the failure", () -> "编辑失败, 请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(((Dialog) ReflectionHelpers.getField(edit, "progress")).isShowing());
	}
}
