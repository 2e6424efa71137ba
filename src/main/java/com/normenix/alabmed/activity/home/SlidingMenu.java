/*
 * Shows a fixed menu of channels and sends the chosen one back to the activity that started it.
 * Tapping a row puts that row's model under EXTRA_MENU and finishes with RESULT_OK. The toggle,
 * close and blank-area controls and the back key close the screen without setting a result.
 */
package com.normenix.alabmed.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.adapter.SlidingMenuListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra key for the chosen menu model; HomeActivity, in the same package, reads it back.
	 */
	protected static final String EXTRA_MENU = "menu";

	private ImageView menuToggle = null;
	private ImageView menuClose = null;
	private View blank = null;

	/* 菜单列表, 点击后将所选菜单返回Home页面 */
	private ListView mList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sliding_menu);

		menuToggle = (ImageView) findViewById(R.id.menu_toggle);
		menuClose = (ImageView) findViewById(R.id.menu_close);
		blank = findViewById(R.id.blank);

		menuToggle.setOnClickListener(this);
		menuClose.setOnClickListener(this);
		blank.setOnClickListener(this);

		mList = (ListView) findViewById(R.id.menu_list);
		// The adapter's items are the models built by getMenus, so getItemAtPosition returns them.
		ListAdapter adapter = new SlidingMenuListAdapter(SlidingMenu.this, getMenus());
		mList.setAdapter(adapter);

		// 监听事件
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				Log.d("menu", position + "," + id);
				Intent intent = new Intent();

				// The row is cast to the menu model so it travels as a Serializable; HomeActivity
				// compares its id with its current channel.
				intent.putExtra(EXTRA_MENU,
						(com.normenix.alabmed.model.SlidingMenu) mList.getItemAtPosition(position));

				// 返回结果
				setResult(RESULT_OK, intent);

				// Finishing returns control to HomeActivity.onActivityResult.
				finish();

			}
		});

	}

	/**
	 * 获取菜单数据
	 */
	private List<com.normenix.alabmed.model.SlidingMenu> getMenus() {

		// Builds eleven entries with ids 0 to 10 in display order; id 0 is the home page, the only
		// channel whose items HomeActivity copies out of nested data. Each model is added before
		// its setters run, which works because the list keeps the same reference.
		List<com.normenix.alabmed.model.SlidingMenu> menus = new ArrayList<com.normenix.alabmed.model.SlidingMenu>();
		com.normenix.alabmed.model.SlidingMenu menu = new com.normenix.alabmed.model.SlidingMenu();
		menus.add(menu);
		menu.setId(0);
		menu.setIcon(R.drawable.index);
		menu.setName("首页");

		menu = new com.normenix.alabmed.model.SlidingMenu();
		menus.add(menu);
		menu.setId(1);
		menu.setIcon(R.drawable.examine);
		menu.setName("检验");

		menu = new com.normenix.alabmed.model.SlidingMenu();
		menus.add(menu);
		menu.setId(2);
		menu.setIcon(R.drawable.pathology);
		menu.setName("病理");

		menu = new com.normenix.alabmed.model.SlidingMenu();
		menus.add(menu);
		menu.setId(3);
		menu.setIcon(R.drawable.women_children);
		menu.setName("妇幼");

		menu = new com.normenix.alabmed.model.SlidingMenu();
		menus.add(menu);
		menu.setId(4);
		menu.setIcon(R.drawable.infection);
		menu.setName("感染");

		menu = new com.normenix.alabmed.model.SlidingMenu();
		menus.add(menu);
		menu.setId(5);
		menu.setIcon(R.drawable.swelling);
		menu.setName("肿瘤");

		menu = new com.normenix.alabmed.model.SlidingMenu();
		menus.add(menu);
		menu.setId(6);
		menu.setIcon(R.drawable.endocrine);
		menu.setName("内分泌");

		menu = new com.normenix.alabmed.model.SlidingMenu();
		menus.add(menu);
		menu.setId(7);
		menu.setIcon(R.drawable.cardiovascular);
		menu.setName("心血管");

		menu = new com.normenix.alabmed.model.SlidingMenu();
		menus.add(menu);
		menu.setId(8);
		menu.setIcon(R.drawable.blood);
		menu.setName("血液");

		menu = new com.normenix.alabmed.model.SlidingMenu();
		menus.add(menu);
		menu.setId(9);
		menu.setIcon(R.drawable.digestion);
		menu.setName("消化");

		menu = new com.normenix.alabmed.model.SlidingMenu();
		menus.add(menu);
		menu.setId(10);
		menu.setIcon(R.drawable.news);
		menu.setName("行业新闻");

		return menus;
	}

	@Override
	public void onClick(View v) {
		// All three controls finish without setResult, so HomeActivity gets no RESULT_OK and keeps
		// its channel.
		switch (v.getId()) {

		case R.id.menu_toggle:
		case R.id.menu_close:
		case R.id.blank:
			finish();

			break;
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		// Only the back key's down event is consumed, closing with a slide-left animation; its up
		// event and all other keys go to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			flag = true;
			thisActivity.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
}
