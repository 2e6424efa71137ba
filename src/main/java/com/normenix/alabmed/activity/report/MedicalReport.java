/*
 * Shows the report entry screen: an image banner and a single-item service list. Tapping that item
 * routes the user by login state and report permission. A logged-in user with permission goes
 * straight to MedicalReportQuery. A user without permission goes to MedicalReportPerfectData when
 * no hospital code is set, and to MedicalReportLogin otherwise. A user who is not logged in is
 * offered the login screen. All screens open through the parent BaseActivityGroup.
 */
package com.normenix.alabmed.activity.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evmero.utils.ImageUtils;
import com.evmero.utils.StringUtils;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.BaseActivityGroup;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.adapter.MedicalReportListAdapter;
import com.normenix.alabmed.model.Service;

import java.util.ArrayList;
import java.util.List;

public class MedicalReport extends BaseActivity {
	private ListView mList = null;
	private ImageView adImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical_report);
		createActionBar(false, null, "查报告", null, -1, -1, null);
		adImageView = (ImageView) findViewById(R.id.medical_report_subject_img);
		ImageUtils.fitHeightWithFillWidth(this, adImageView);
		mList = (ListView) findViewById(R.id.medical_report_list);
		mList.setAdapter(new MedicalReportListAdapter(this, getServices()));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> list, View v, int position, long id) {
				Intent intent = null;
				// Position 0 is the only entry built by getServices; other positions do nothing.
				switch (position) {
				case 0:
					if (MyApplication.userConfig.isLogin()) {
						// allowedCheckReport is set by MedicalReportLogin after a successful
						// hospital login.
						if (MyApplication.allowedCheckReport) {
							intent = new Intent(mContext, MedicalReportQuery.class);
							((BaseActivityGroup) getParent()).start_activity(intent);

						}else{
							// A user without a hospital code must complete their data before the
							// hospital login can be used.
							if (StringUtils.isEmpty(MyApplication.userConfig.getUserInfo().hospitalCode)) {
								((BaseActivityGroup) getParent()).start_activity(MedicalReportPerfectData.getIntent(mContext));
							} else {
								((BaseActivityGroup) getParent()).start_activity(MedicalReportLogin.getIntent(mContext));
							}

						}

					} else {
						// Cancel only closes the dialog; confirm opens LoginActivity in the same
						// activity group.
						new AlertDialog.Builder(mContext).setTitle(R.string.dialog_prompt).setMessage("您未登录，是否登录？").setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								Intent intent = new Intent(mContext, LoginActivity.class);
								((BaseActivityGroup) getParent()).start_activity(intent);

							}
						}).show();

					}

					break;
				default:
					break;
				}

			}
		});

	}

	/**
	 * Builds the single "report query" entry; adding before setting fields works because the list
	 * holds the same object.
	 */
	private List<Service> getServices() {
		List<Service> list = new ArrayList<Service>();
		Service service = new Service();
		list.add(service);
		service.setIcon(R.drawable.medical_report);
		service.setName("报告单查询");
		service.setSummary("在线查询报告单");
		return list;
	}

}
