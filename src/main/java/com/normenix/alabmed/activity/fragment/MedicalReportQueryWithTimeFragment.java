/*
 * Lets the user pick a begin date and an end date, then opens the medical report results for that
 * range. The two date fields accept no typing. Tapping or focusing either one opens a date picker
 * that writes a formatted date back into that same field, or clears it. The query button parses
 * both fields and rejects a missing, reversed or longer-than-three-month range. It passes a valid
 * range on as seconds since the epoch through the host activity, which must be a BaseActivity.
 */
package com.normenix.alabmed.activity.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.evmero.log.LogManager;
import com.evmero.utils.DateUtils;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.report.MedicalReportResultWithTime;
import com.normenix.alabmed.util.AppUtil;

import java.util.Calendar;
import java.util.Date;

public class MedicalReportQueryWithTimeFragment extends Fragment implements View.OnClickListener {

    private static final int MAX_QUERY_TERM_WITH_MONTH = 3;     //查询条件的最大时间限制（以月为单位）

    private Context mContext;
    private View view;


    private EditText beginTimeText;
    private EditText endTimeText;
    private Button query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.medical_report_query_with_time, null);

        beginTimeText = (EditText) view.findViewById(R.id.medical_report_query_begin_time);
        endTimeText = (EditText) view.findViewById(R.id.medical_report_query_end_time);
        query = (Button) view.findViewById(R.id.medical_report_query);


        query.setOnClickListener(this);

        beginTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);

        // Removing the key listeners stops typing, so field text only comes from the picker or its
        // clear button.
        beginTimeText.setKeyListener(null);
        endTimeText.setKeyListener(null);

        // Focus also opens the picker, so the picker appears both when a field gains focus and
        // when a field that already has focus is tapped.
        beginTimeText.setOnFocusChangeListener(onFocusChangeListener);
        endTimeText.setOnFocusChangeListener(onFocusChangeListener);

        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.medical_report_query:
                String queryBeginDateStr = beginTimeText.getText().toString();
                String queryEndDateStr = endTimeText.getText().toString();

                Date beginDate = DateUtils.parseDate(queryBeginDateStr);
                Date endDate = DateUtils.parseDate(queryEndDateStr);

                // If either field fails to parse, the query stops with a prompt.
                if(beginDate == null || endDate == null) {
                    AppUtil.showShortMessage(mContext, "请设置正确的查询日期！");
                    return ;
                }
                if(beginDate.after(endDate)) {
                    AppUtil.showShortMessage(mContext, "开始日期不能大于截至日期！");
                    return ;
                }
                // The end date moved back three months is the earliest allowed begin. With an end
                // on the 20th of a month, a begin on the 20th three months earlier passes and the
                // 19th fails, because only a strictly earlier begin is refused.
                Calendar tmpCalendar = Calendar.getInstance();
                tmpCalendar.setTime(endDate);
                tmpCalendar.add(Calendar.MONTH, -MAX_QUERY_TERM_WITH_MONTH);
                if(beginDate.before(tmpCalendar.getTime())) {
                    AppUtil.showShortMessage(mContext, "最多只能查询3个月的记录");
                    return ;
                }
                // The end is pushed to 23:59:59 of its day so that records from the whole end day
                // fall inside the range. The millisecond field is left as it is, but the division
                // by 1000 drops it. Both bounds are sent as whole seconds.
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(endDate);
                endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                endCalendar.set(Calendar.MINUTE, 59);
                endCalendar.set(Calendar.SECOND, 59);
                ((BaseActivity) getActivity()).start_activity(MedicalReportResultWithTime.getIntent(mContext, String.valueOf(beginDate.getTime() / 1000), String.valueOf(endCalendar.getTimeInMillis() / 1000)));

                break;
            case R.id.medical_report_query_begin_time:
            case R.id.medical_report_query_end_time:
                // Both date fields share this branch. The final reference lets the listeners below
                // write to whichever field was tapped.
                final TextView currentView = (TextView) v;

                // With an empty field the picker starts on today's date; otherwise it starts on
                // the date already shown.
                Calendar calendar = Calendar.getInstance();

                String dateStr = currentView.getText().toString();
                if(AppUtil.isNotEmpty(dateStr)) {
                    Date date = DateUtils.parseDate(dateStr);
                    calendar = Calendar.getInstance();
                    calendar.setTime(date);
                }

                int year = calendar.get(Calendar.YEAR);
                int monthOfYear = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog dialog = new DatePickerDialog(mContext, R.style.Theme_Dialog_Translucent_NoTitle, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // A fresh Calendar takes only year, month and day from the picker. Months
                        // are zero-based in both Calendar and the picker, so no adjustment is
                        // needed.
                        Calendar setCalendar = Calendar.getInstance();
                        setCalendar.set(year, monthOfYear, dayOfMonth);
                        currentView.setText(DateUtils.formatDate(setCalendar.getTime()));
                    }
                }, year, monthOfYear, dayOfMonth);
                // The neutral button empties the field, so the next query fails the date check
                // until a date is set again.
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "清空", new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        currentView.setText("");
                    }
                });
                dialog.show();
                break;
        }
    }


    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Only gaining focus opens the picker; losing focus does nothing.
            if (hasFocus == true) {
                onClick(view);
            }
        }
    };



    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogManager.d(
                "onHiddenChanged=" + hidden);
        // While the fragment is hidden, the begin field's focus listener is detached, so that
        // field gaining focus opens no picker. Showing the fragment again reattaches the listener.
        if(hidden) {
            beginTimeText.setOnFocusChangeListener(null);
        } else {
            beginTimeText.setOnFocusChangeListener(onFocusChangeListener);
        }
    }

}
