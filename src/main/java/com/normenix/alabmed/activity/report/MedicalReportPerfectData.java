/*
 * Collects a real name, a hospital picked on a separate selector screen and a department picked
 * from a dialog, then sends them to the user-info endpoint. The department choices are every
 * HospitalDept row read from the local database in onCreate. The chosen hospital comes back
 * through onActivityResult and is kept in the hospital field, which onSaveInstanceState carries
 * across recreation. The two picker fields refuse typing, and gaining focus or a tap on either
 * routes into onClick. When the reply's result is 1, the stored user's hospitalCode is updated,
 * the login screen is started and this screen finishes.
 */
package com.normenix.alabmed.activity.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.evmero.dialog.ListDialog;
import com.evmero.log.LogManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.db.DBHelper;
import com.normenix.alabmed.db.domain.HospitalDept;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Hospital;
import com.normenix.alabmed.model.Response;
import com.normenix.alabmed.model.User;
import com.normenix.alabmed.util.AppUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Form for completing the user's real name, hospital and department. On success it moves on to the
 * report login screen, whose success alone opens the report query.
 */
public class MedicalReportPerfectData extends BaseActivity implements View.OnClickListener {
	
	// StartActivityForResult请求代码
	private static final int REQUEST_CODE_HOSPITAL = 0;
	
	private EditText			realnameText;						// 真实姓名文本框
	private EditText			hospitalText;						// 医院文本框
	private EditText			deptText;							// 科室文本框
	private Button				submit;								// 提交按钮
	/**
	 * The hospital's id, not the text in hospitalText, is what submit sends and stores, so the two
	 * must be kept in step by onActivityResult.
	 */
	private Hospital            hospital;		                    // 医院对象
	private List<String>        depts;                              // 科室信息列表
	
	/**
	 * Gaining focus is forwarded to onClick, so reaching a picker field opens its picker at once;
	 * losing focus does nothing.
	 */
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				onClick(v);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical_report_perfect_data);
		createActionBar(true, null, "完善信息", null, -1, -1, null);
		if (savedInstanceState != null) {
			// the fields restore their own text; the picked hospital behind it comes back here
			hospital = (Hospital) savedInstanceState.getSerializable("hospital");
		}
		
		realnameText = (EditText)findViewById(R.id.realname);
		hospitalText = (EditText)findViewById(R.id.hospital);
		deptText = (EditText)findViewById(R.id.dept);
		submit = (Button)findViewById(R.id.submit);

        // 禁止键盘输入
        hospitalText.setKeyListener(null);
        deptText.setKeyListener(null);
		
		hospitalText.setOnFocusChangeListener(onFocusChangeListener);
		deptText.setOnFocusChangeListener(onFocusChangeListener);
		hospitalText.setOnClickListener(this);
		deptText.setOnClickListener(this);
		submit.setOnClickListener(this);
        // Created before the database read, so the dialog always has a list; if findAll returns
        // null it stays empty.
        depts = new ArrayList<String>();

        // 获得医院科室信息
        DbUtils dbUtils = DBHelper.getDb();
        try {
            List<HospitalDept> hospitalDepts = dbUtils.findAll(HospitalDept.class);
            if(hospitalDepts != null) {
                for(HospitalDept dept : hospitalDepts) {
                    depts.add(dept.getName());
                }
            }
        } catch (DbException e) {
            // The screen finishes, but onCreate still runs to its end, so the listeners above are
            // already attached.
            e.printStackTrace();
            AppUtil.showShortMessage(mContext, "初始化医院科室信息失败！");
            finish();
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.hospital :
				// Passes the current hospital, which is null before the first pick; the result
				// returns to onActivityResult under REQUEST_CODE_HOSPITAL.
				startActivityForResult(HospitalSelector.createIntent(mContext, hospital), REQUEST_CODE_HOSPITAL);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.dept :
				// Checks the shown name, not the hospital object. This local is declared in the
				// switch's shared scope, so it stays visible in the cases after it.
				String hospital = hospitalText.getText().toString();
				if(AppUtil.isEmpty(hospital)) {
					AppUtil.showShortMessage(mContext, "请先选择医院！");
					hospitalText.requestFocus();
				} else {
                    final ListDialog dialog = new ListDialog(this, R.style.App_Dialog);
                    dialog.setCanceledOnTouchOutside(true);
                    // The dialog shows depts itself, so a tapped position indexes straight into
                    // the same list for the chosen name.
                    dialog.setTitle("选择科室").setItems(depts).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            deptText.setText(depts.get(position));
                            dialog.dismiss();
                        }
                    }).show();
				}
				
				break;
			case R.id.submit :
				// 获取表单信息
				String realname = realnameText.getText().toString();
				String hospitalName = hospitalText.getText().toString();
				String dept = deptText.getText().toString();
				// Checks run in order name, hospital, department, and only the first empty field
				// is reported. Requesting focus on the hospital or department field also fires the
				// focus listener, which opens that field's picker.
				if (AppUtil.isEmpty(realname)) {
					AppUtil.showShortMessage(mContext, "真实姓名不能为空！");
					realnameText.requestFocus();
				} else if (AppUtil.isEmpty(hospitalName)) {
					AppUtil.showShortMessage(mContext, "医院不能为空！");
					hospitalText.requestFocus();
				} else if (AppUtil.isEmpty(dept)) {
					AppUtil.showShortMessage(mContext, "科室不能为空！");
					deptText.requestFocus();
				} else {
					// 检查网络连接状态
					if (AppUtil.isNetwork(mContext)) {
						// 调用用户信息完善接口
						HttpHelper.getInstance().perfectUserInfo(new AsyncHttpResponseHandler() {
							public void onSuccess(String content) {
								// Only getResult and getErrorMsg are read, so the payload type is
								// left as Serializable.
								Response<Serializable> response = JSON.parseObject(content, new TypeReference<Response<Serializable>>() {});
								if (response.getResult() == 1) {

									// 修改User对象
									User user = MyApplication.userConfig.getUserInfo();
									// Qualified with the outer class because the String local
									// named hospital from the dept case is still in scope here and
									// would shadow the field.
									user.hospitalCode = MedicalReportPerfectData.this.hospital.getId();
									// Writing the user back is what stores the new hospitalCode in
									// the app's user config.
									MyApplication.userConfig.setUserInfo(user);

									// 完成界面
									start_activity(MedicalReportLogin.getIntent(mContext));
									// Finishing removes the form from the back stack, so pressing
									// back from the login screen does not return here.
									finish();

								} else {
									AppUtil.showShortMessage(mContext, response.getErrorMsg());
								}
							}
							
							public void onFailure(Throwable error, String content) {
								AppUtil.showShortMessage(mContext, "完善用户信息接口调用失败！");
								if (error != null) {
									error.printStackTrace();
									LogManager.e(error.getMessage(), error);
								}
							};
						}, realname, MedicalReportPerfectData.this.hospital.getId(), dept);
					} else {
						AppUtil.showShortMessage(mContext, "网络未连接, 请检查网络后重试！");
					}
				}
				break;
			default :
				break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the hospital object needs saving; the EditText fields restore their own text.
		outState.putSerializable("hospital", hospital);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case REQUEST_CODE_HOSPITAL:
				// A cancelled selector leaves both fields and the hospital untouched.
				if(resultCode != Activity.RESULT_OK) { break; }
				if(data != null) {
					// A null hospital clears both fields; a different id shows the new name and
					// clears the department; the same id keeps both. For example, picking A, then
					// B, clears the department, while picking A, then A again, keeps it.
					Hospital temp = (Hospital) data.getExtras().getSerializable("hospital");
					if(temp == null) {
						hospitalText.setText("");
						deptText.setText("");
					} else if(hospital == null || !hospital.getId().equals(temp.getId())) {
						hospitalText.setText(temp.getName());
						deptText.setText("");
					}
                    // Assigned in all three cases, including null, so the field always matches the
                    // last returned pick.
                    hospital = temp;
				}
				break;
			default:break;
		}
	}

    /**
     * 根据选择的医院查询科室信息
     * @param hospital 医院信息
     * @return 科室信息
     */
    private List<String> queryDeptByHospital(Hospital hospital) {
        // Replaces the depts field, so a dialog opened afterwards lists these names instead of the
        // database ones.
        depts = new ArrayList<String>();

        if(hospital != null) {
            if(hospital.getName().equals("杭州市一医院")) {
                depts.add("妇科");
                depts.add("皮肤科");
            } else if(hospital.getName().equals("抚州市第一人民医院")) {
                depts.add("儿科");
                depts.add("内科");
            }
        }

        return depts;
    }
	
	/**
	 * Carries no extras; all form data is entered on this screen.
	 */
	public static Intent getIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, MedicalReportPerfectData.class);
        return intent;
    }

}
