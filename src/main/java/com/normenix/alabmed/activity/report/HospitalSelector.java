/*
 * Lets the user pick a province, city and county from the local area database through three linked
 * spinners, then loads that county's hospitals from the server and shows them in a pinyin-sorted
 * list with a letter side bar and a text filter. Tapping a hospital returns it under
 * EXTRA_HOSPITAL with RESULT_OK. Choosing a province rebuilds the city spinner, and choosing a
 * city rebuilds the county spinner. Choosing a county starts the hospital query with that county's
 * Area code. When started through createIntent with a hospital, its province, city and county are
 * preselected. This preselection happens only on the first pass, while initFlag is still true.
 */
package com.normenix.alabmed.activity.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evmero.log.LogManager;
import com.evmero.utils.StringUtils;
import com.evmero.utils.pinyin.CharacterParser;
import com.evmero.widget.ClearEditText;
import com.evmero.widget.sidebar.PinyinComparator;
import com.evmero.widget.sidebar.SideBar;
import com.evmero.widget.sidebar.SortAdapter;
import com.evmero.widget.sidebar.SortModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.BaseActivity;
import com.normenix.alabmed.db.AreaDb;
import com.normenix.alabmed.db.domain.Area;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Hospital;
import com.normenix.alabmed.util.AppUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemSelected;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@com.lidroid.xutils.view.annotation.ContentView(R.layout.hospital_selector)
public class HospitalSelector extends BaseActivity {
    /**
     * Key used both for the hospital passed in (to preselect areas) and for the hospital handed
     * back in the result intent.
     */
    public static final String EXTRA_HOSPITAL = "hospital";
    @ViewInject(R.id.province)
    private Spinner province;
    @ViewInject(R.id.city)
    private Spinner city;
    @ViewInject(R.id.county)
    private Spinner county;
    /**
     * Spinner items in database order; each list backs the adapter of its spinner and is cleared
     * and refilled when its parent level changes.
     */
    private List<String> provinceList = new ArrayList<>();
    private List<String> cityList = new ArrayList<>();
    private List<String> countyList = new ArrayList<>();
    /**
     * Map area names to their Area rows so the next level can be queried by id and the hospital
     * query can use the county code; if two rows share a name, the map keeps the last one.
     */
    private Map<String, Area> provinceMap = new HashMap<>();
    private Map<String, Area> cityMap = new HashMap<>();
    private Map<String, Area> countyMap = new HashMap<>();

    /**
     * 显示数据列表的ListView
     */
    @ViewInject(R.id.hospital_list)
    private ListView mList;
    /**
     * 右侧的字母索引
     */
    @ViewInject(R.id.sidebar)
    private SideBar sideBar;
    /**
     * 跳转提示
     */
    @ViewInject(R.id.dialog)
    private TextView dialog;

    private SortAdapter<Hospital> adapter;

    /**
     * 用户清除按钮
     */
    @ViewInject(R.id.filter_edit)
    private ClearEditText filter;
    /**
     * Hospital received from the caller; its area names drive the first spinner selections.
     */
    private Hospital  hospital;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * Full hospital list of the current county, which filterData searches; it is replaced on every
     * successful query.
     */
    private List<Hospital> sourceDataList;
    private PinyinComparator pinyinComparator;
    /**
     * Last names handled by the selection handlers, so a repeated callback for the same item does
     * not rebuild the next level or repeat a request.
     */
    private String currentProvinceName;
    private String currentCityName;
    private String currentCountyName;

    /**
     * True until the first city selection is handled; while true, the caller's city and county are
     * preselected.
     */
    private boolean initFlag = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hospital_selector);
        createActionBar(true, null, "选择医院", null, -1, -1, null);

        // The fields are assigned with findViewById here, and listeners are attached right after.
        province = (Spinner) findViewById(R.id.province);
        city = (Spinner) findViewById(R.id.city);
        county = (Spinner) findViewById(R.id.county);

        mList = (ListView) findViewById(R.id.hospital_list);
        sideBar = (SideBar) findViewById(R.id.sidebar);
        dialog = (TextView) findViewById(R.id.dialog);
        filter = (ClearEditText) findViewById(R.id.filter_edit);

        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        // Each spinner forwards to its handler, which forms the province, city, county chain.
        province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onProItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onCityItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        county.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onCountyItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                HospitalSelector.this.onItemClick(adapter, view, position, id);
            }
        });

        sideBar.setTextView(dialog);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no hospital starts with that letter, so the list is not moved.
                if (position != -1) {
                    mList.setSelection(position);
                }
            }
        });


        //根据输入框输入值的改变来过滤搜索
        filter.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The adapter starts on an empty list; later data arrives through updateListView.
        sourceDataList = new ArrayList<>();

        adapter = new SortAdapter<>(this, sourceDataList);
        mList.setAdapter(adapter);

        // getProSet fills provinceList, so it must run before the indexOf lookup below.
        ArrayAdapter<String> proAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getProSet());
        province.setAdapter(proAdapter);
        hospital =(Hospital)getIntent().getSerializableExtra(EXTRA_HOSPITAL);
        if(hospital!=null&& StringUtils.isNotEmpty(hospital.getProvince())){
            // Selecting the saved province fires onProItemSelected, which continues the
            // preselection down to city and county.
            province.setSelection(provinceList.indexOf(hospital.getProvince()),true);
        }
    }


    /**
     * Reads from the ListView, so positions refer to the currently filtered and sorted list.
     */
    private Hospital getSortModel(int position) {
        return (Hospital) mList.getItemAtPosition(position);
    }
    @OnItemClick(R.id.hospital_list)
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id){
        LogManager.d(JSON.toJSONString(getSortModel(position)));
        Intent intent=new Intent();
        // Hospital travels as a Serializable extra, matching getSerializableExtra in onCreate.
        intent.putExtra(EXTRA_HOSPITAL,getSortModel(position));
        setResult(RESULT_OK, intent);
       finish();
    }
    /**
     * 为ListView填充数据
     */
    private List<Hospital> filledData(List<Hospital> list) {

        if (list != null) {
            for (SortModel sortModel : list) {
                //汉字转换成拼音
                String pinyin = characterParser.getSelling(sortModel.getName());
                // The first pinyin character, uppercased, becomes the section letter; a name whose
                // pinyin starts with a digit or other non-letter falls into "#", and the letters
                // are set in place on the given objects.
                String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);

                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString);
                } else {
                    sortModel.setSortLetters("#");
                }
            }
        } else {
            return list;
        }

        return list;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // An empty filter reuses sourceDataList itself, so it is sorted in place and shown whole.
        List<Hospital> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = sourceDataList;
        } else {
            filterDateList.clear();
            for (Hospital sortModel : sourceDataList) {
                String name = sortModel.getName();
                // A name matches if it contains the text, or if its pinyin starts with it; for
                // example, typing a Chinese character finds names containing it anywhere, while
                // typed pinyin must match from the start.
                if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    @OnItemSelected(R.id.province)
    public void onProItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectedProName = parent.getItemAtPosition(position).toString();
        // currentCityName is reset so the next city callback is handled even if the new province's
        // first city has the same name as the old one.
        if (currentProvinceName == null || !currentProvinceName.equals(selectedProName)) {
            currentProvinceName=selectedProName;
            currentCityName=null;
            city.setAdapter(getCityAdapter(selectedProName));
            // Only on the first pass: restore the caller's city after the city spinner is rebuilt.
            if(initFlag&&hospital!=null&&StringUtils.isNotEmpty(hospital.getCity())){
                city.setSelection(cityList.indexOf(hospital.getCity()),true);
            }

        }
    }

    @OnItemSelected(R.id.city)
    public void onCityItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String cityName = parent.getItemAtPosition(position).toString();
        if (currentCityName == null || !currentCityName.equals(cityName)) {
            currentCityName=cityName;
            currentCountyName=null;
            county.setAdapter(getCountyAdapter(cityName));
            if(initFlag&&hospital!=null&&StringUtils.isNotEmpty(hospital.getCounty())){
                county.setSelection(countyList.indexOf(hospital.getCounty()),true);
            }
            // Cleared after the first handled city change, so later province or city changes do
            // not jump back to the caller's areas.
            initFlag=false;
        }
    }

    @OnItemSelected(R.id.city)
    public void onCountyItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String countyName = parent.getItemAtPosition(position).toString();
        if (currentCountyName == null || !currentCountyName.equals(countyName)) {
            currentCountyName=countyName;
            // Without a network only a message is shown, and the hospital list keeps its previous
            // contents.
            if(AppUtil.isNetwork(mContext)){
                queryHospitalsByArea(countyMap.get(countyName));
            }else{
                AppUtil.showShortMessage(mContext, "网络未连接, 请检查网络后重试！");
            }

        }
    }
    private void queryHospitalsByArea(Area area) {
        // A null area, meaning the county name is not in countyMap, sends no request.
        if(area!=null) {
            HttpHelper.getInstance().queryHospitalByArea(new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    LogManager.d(content);

                    // A result of 1 means success; any other result leaves hospitals null, so the
                    // list is emptied below.
                    com.normenix.alabmed.model.Response<Hospital> resp = JSON.parseObject(content, new TypeReference<com.normenix.alabmed.model.Response<Hospital>>() {
                    });
                    List<Hospital> hospitals = null;
                    if (resp.getResult() == 1) {
                        hospitals = resp.getRoot();

                        if (hospitals != null) {
                            for (Hospital hospital : hospitals) {
                                // Server rows are stamped with the names selected when the
                                // response arrives, so the returned hospital can preselect these
                                // areas next time.
                                hospital.setProvince(currentProvinceName);
                                hospital.setCity(currentCityName);
                                hospital.setCounty(currentCountyName);

                            }
                        }
                    }
                    // The new list is shown in full, whatever text is currently in the filter box.
                    sourceDataList = hospitals;
                    if(sourceDataList==null){
                        sourceDataList=new ArrayList<>();
                    }
                    // 填充首字母后根据a-z进行排序源数据
                    filledData(sourceDataList);

                    Collections.sort(sourceDataList, pinyinComparator);
                    adapter.updateListView(sourceDataList);

                }

                @Override
                public void onFailure(Throwable error,
                                      String content) {
                    // On failure the previous list stays shown; the error is printed and logged
                    // when present.
                    AppUtil.showShortMessage(mContext, "获取医院信息接口调用失败！");
                    if (error != null)
                        error.printStackTrace();
                    if (error != null)
                        LogManager.e(error.getMessage(), error);
                }

            }, area.getCode());
        }
    }

    private List<String> getProSet() {
        try {
            // Level 0 rows are provinces; they are appended without clearing, so this runs once,
            // from onCreate.
            List<Area> pros = AreaDb.getDb().findAll(
                    Selector.from(Area.class).where("level", "=", 0));
            if (pros != null) {
                for (Area area : pros) {
                    provinceMap.put(area.getName(), area);
                    provinceList.add(area.getName());
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return provinceList;
    }

    private List<String> getCitySet(String proName) {
        cityList.clear();
        cityMap.clear();
        try {
            List<Area> areas = AreaDb.getDb().findAll(
                    Selector.from(Area.class).where("fid", "=", provinceMap.get(proName).getId()));
            if (areas != null) {
                for (Area area : areas) {
                    cityMap.put(area.getName(), area);
                    cityList.add(area.getName());
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return cityList;
    }

    private ArrayAdapter<String> getCityAdapter(String proName) {

        // The same cityList object backs every city adapter; getCitySet clears and refills it
        // before each new adapter is built.
        return new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getCitySet(proName));
    }

    private List<String> getCountySet(String cityName) {
        countyList.clear();
        countyMap.clear();
        try {
            List<Area> areas = AreaDb.getDb().findAll(
                    Selector.from(Area.class).where("fid", "=", cityMap.get(cityName).getId()));
            if (areas != null) {
                for (Area area : areas) {
                    countyMap.put(area.getName(), area);
                    countyList.add(area.getName());
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return countyList;
    }

    private ArrayAdapter<String> getCountyAdapter(String cityName) {

        return new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getCountySet(cityName));
    }


    /**
     * Returns only the selected province and city names; any "." in the city name becomes "-", so
     * "A.B" is returned as "A-B".
     */
    public void select(View view) {
        Intent intent = new Intent();
        intent.putExtra("province", province.getSelectedItem().toString());
        intent.putExtra("city", city.getSelectedItem().toString().replace(".", "-"));
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Intent carrying the hospital whose areas should be preselected.
     */
    public static Intent createIntent(Context context, Hospital hospital){
        return new Intent(context, HospitalSelector.class).putExtra(EXTRA_HOSPITAL,hospital);
    }
}
