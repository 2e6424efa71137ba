/*
 * Fragment with a name field and a query button. A tap trims the name; an empty name keeps focus
 * on the field and shows a short message, and any other name starts MedicalReportResultWithName
 * through the host's animated start_activity. The host must be a BaseActivity, because the click
 * handler casts to it.
 */
package com.normenix.alabmed.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.report.MedicalReportResultWithName;
import com.normenix.alabmed.util.AppUtil;

/**
 * Lets the user type a patient name and opens the reports found for it.
 */
public class MedicalReportQueryWithNameFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private View view;

    private EditText nameText;
    private Button query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity is kept as the context for messages and for building the result
        // intent.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.medical_report_query_with_name, null);

        nameText = (EditText) view.findViewById(R.id.medical_report_query_name);
        query = (Button) view.findViewById(R.id.medical_report_query);

        query.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The trimmed name is both checked and sent, so leading and trailing spaces never reach
        // the result screen.
        String name = nameText.getText().toString().trim();
        if (AppUtil.isEmpty(name)) {
            // Focus returns to the field so the user can type at once, and nothing is started.
            nameText.requestFocus();
            AppUtil.showShortMessage(mContext, "请输入患者姓名！");
            return;
        }
        ((BaseActivity) getActivity()).start_activity(MedicalReportResultWithName.getIntent(mContext, name));
    }
}
