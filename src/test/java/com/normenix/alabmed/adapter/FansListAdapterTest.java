/*
 * Checks that FansListAdapter's follow button updates the row that was tapped, even when another
 * row is bound before the reply arrives. Row 0 (type "0") is tapped, then row 1 (type "1") is
 * bound, and after the success toast both rows must read 取消关注. A second tap on row 0, after the
 * toast is reset so that the wait needs a new one, must set the fan's type back to "0" and the
 * button to 关注.
 */
package com.normenix.alabmed.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import com.normenix.alabmed.AppTestBase;
import com.normenix.alabmed.R;
import com.normenix.alabmed.model.Fans;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FansListAdapterTest extends AppTestBase {

	static Fans fan(String id, String type) {
		Fans fan = new Fans();
		fan.id = id;
		fan.uName = "用户" + id;
		fan.type = type;
		return fan;
	}

	static Button button(View row) {
		return (Button) row.findViewById(R.id.fans_list_iten_follow);
	}

	/** A follow tap changes the tapped row, even when another row was drawn before the reply. */
	@Test
	public void followTapChangesItsOwnRow() {
		login("zhangsan", "123456");
		Fans wang = fan("3", "0");
		FansListAdapter adapter = new FansListAdapter(app, Arrays.asList(wang, fan("2", "1")));
		View first = adapter.getView(0, null, null);
		button(first).performClick();
		Button second = button(adapter.getView(1, null, null));
		waitFor("the follow", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("取消关注", second.getText().toString());
		assertEquals("取消关注", button(adapter.getView(0, first, null)).getText().toString());

		ShadowToast.reset();
		button(first).performClick();
		waitFor("the unfollow", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", wang.type);
		assertEquals("关注", button(adapter.getView(0, first, null)).getText().toString());
	}
}
