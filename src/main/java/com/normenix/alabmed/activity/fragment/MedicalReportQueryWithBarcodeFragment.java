/*
 * Looks up a medical report by a 12-character barcode, which the user types in or fills from a
 * scanner screen. The scan icon opens CaptureActivity for a result. onActivityResult copies the
 * returned "barcode" extra into the field and runs the query button's own click path, so typed and
 * scanned codes pass the same length and hospital-prefix checks. A code that passes is handed to
 * MedicalReportResultWithBarcode through the host activity, which must be a BaseActivity.
 */
package com.normenix.alabmed.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.activity.report.CaptureActivity;
import com.normenix.alabmed.activity.report.MedicalReportResultWithBarcode;
import com.normenix.alabmed.util.AppUtil;

import java.util.Locale;

public class MedicalReportQueryWithBarcodeFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to recognise the scanner's reply.
     */
    private static final int REQUEST_CODE_BARCODE = 0;

    private Context mContext;
    private View view;


    private EditText barcodeText;
    private ImageView scan;
    private Button query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the host activity, and it is only used here for toasts
        // and for building the result intent.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.medical_report_query_with_barcode, null);

        scan = (ImageView) view.findViewById(R.id.medical_report_query_barcode_scan);
        barcodeText = (EditText) view.findViewById(R.id.medical_report_query_barcode);
        query = (Button) view.findViewById(R.id.medical_report_query);


        scan.setOnClickListener(this);
        query.setOnClickListener(this);

        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.medical_report_query_barcode_scan:
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_BARCODE);
                break;
            case R.id.medical_report_query:
                String barcode = barcodeText.getText().toString();
                // The length must be exactly 12 characters, so 11 or 13 characters are refused
                // just like an empty field.
                if(AppUtil.isEmpty(barcode) || barcode.length() != 12) {
                    barcodeText.requestFocus();
                    AppUtil.showShortMessage(mContext, "请输入12位条形码！");
                    return ;
                }
                //查看是否为本医院的条形码
                if(!barcode.toUpperCase(Locale.CHINESE).startsWith(MyApplication.appConfig.getHospitalAccount().toUpperCase(Locale.CHINESE))) {
                    // Reached when the prefix test above fails. Both sides are upper-cased with
                    // the same locale, so case is ignored: with a hospital account "ab", the code
                    // "AB0000000001" passes.
                    barcodeText.requestFocus();
                    AppUtil.showShortMessage(mContext, "非本医院的条形码！");
                    return ;
                }
                ((BaseActivity) getActivity()).start_activity(MedicalReportResultWithBarcode.getIntent(mContext, barcode));
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BARCODE && resultCode == Activity.RESULT_OK) {
            if(data != null) {
                String barcode = data.getStringExtra("barcode");
                if(AppUtil.isNotEmpty(barcode)) {
                    barcodeText.setText(barcode);
                    // Moves the cursor to the end of the filled-in code.
                    barcodeText.setSelection(barcodeText.getText().length());
                    // Reuses the query button's handler, so a scanned code is checked and, if it
                    // is valid, opened straight away.
                    onClick(query);
                }
            }

        }
    }
}
