/*
 * Shows and edits a user's profile details (sex, age, residence, emotional state, education,
 * position, income, interests), loads them from a cached JSON string or the ShowDetails service,
 * and offers to submit them to the Details service on exit. initView binds the views, then
 * initData wires the click listeners, reads the token and birth date from preferences, and fills
 * the form either from the cache or from the network through dataHandler. Pickers and dialogs
 * write only into the TextViews. When the user leaves, checkChangesBeforeExit compares those texts
 * with the saved snapshot and either finishes or asks whether to submit. Every dialog dims the
 * window with dimWindow, and its dismiss listener undoes that with restoreWindow.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.MyApplication;
import activity.com.packetvision.R;
import activity.com.packetvision.util.ApiConstants;
import activity.com.packetvision.adpter.LocationAdapter;
import activity.com.packetvision.adpter.SelectableTagAdapter;
import activity.com.packetvision.base.BaseActivity;
import activity.com.packetvision.util.AreaDbHelper;
import activity.com.packetvision.util.AppUtils;
import activity.com.packetvision.util.HttpCallback;
import activity.com.packetvision.util.RequestEncoder;
import activity.com.packetvision.util.StringUtils;
import activity.com.packetvision.util.ToastUtils;
import activity.com.packetvision.domin.GetPersonalDetail;
import activity.com.packetvision.domin.MyListItem;
import activity.com.packetvision.ui.MyGridView;
import activity.com.packetvision.ui.QNumberPicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.kymjs.kjframe.KJHttp;

/**
 * Activity whose form state lives in its TextViews; the saved* fields keep what was loaded, and
 * the *Value fields are filled from the views only when the user leaves.
 */
public class PersonalDetailsActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Session token read from preferences key "Token" and sent with both the fetch and the submit
     * request.
     */
    private String token;
    /**
     * Cached ShowDetails response read once in initData; fetchPersonalDetails checks it to decide
     * whether a fresh response should also be rendered.
     */
    private String personalDetailJson;
    /**
     * Preference flag "isPerFir", default true: true forces a network fetch, false allows the
     * cache to be used. A successful fetch sets it false, and a successful submit sets it back to
     * true.
     */
    private boolean isFirstLoad;

    private LayoutInflater inflater;
    /**
     * Birth year, month (1 to 12) and day restored from preferences and changed by the date
     * pickers; the date popup's dismiss listener writes them back.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;

    /**
     * Snapshot of the values shown after loading, which checkChangesBeforeExit compares against to
     * detect edits.
     */
    private String savedSex;
    private String savedAge;
    private String savedPlace;
    private String savedEmotionState;
    private String savedEducation;
    private String savedProfession;
    private String savedMonthIncome;

    /**
     * Values read from the form at exit time; submitPersonalDetails sends exactly these fields, so
     * checkChangesBeforeExit must run first to fill them.
     */
    private String sexValue;
    private String ageValue;
    /**
     * Also used as the accumulator while the user walks through province, city and district
     * popups.
     */
    private String placeValue;
    private String emotionStateValue;
    private String educationValue;
    private String professionValue;
    private String monthIncomeValue;
    private String interestValue;

    /**
     * The three location popups are built once on first use and then kept; the load methods clear
     * and refill the lists their adapters hold, so the same list instances are used again.
     */
    public PopupWindow locationPopup;
    public PopupWindow cityPopup;
    public PopupWindow districtPopup;

    private AreaDbHelper areaDbHelper;
    private SQLiteDatabase database;
    /**
     * Province, city and district rows read from the area database by the load methods.
     */
    private List<MyListItem> provinceItems = new ArrayList<MyListItem>();
    private List<MyListItem> cityItems = new ArrayList<MyListItem>();
    private List<MyListItem> districtItems = new ArrayList<MyListItem>();

    private RelativeLayout titleBar;
    private ImageView titleLeftImage;
    private TextView titleText;
    private TextView titleRightText;
    private LinearLayout sexLayout;
    private TextView sexText;
    private LinearLayout ageLayout;
    private TextView ageText;
    private LinearLayout residenceLayout;
    private TextView residenceText;
    private LinearLayout emotionLayout;
    private TextView emotionText;
    private LinearLayout educationLayout;
    private TextView educationText;
    private LinearLayout positionLayout;
    private TextView positionText;
    private LinearLayout incomeLayout;
    private TextView incomeText;
    private MyGridView detailsGrid;
    private Intent intent;

    /**
     * Set by checkChangesBeforeExit; once any field group differs, the later checks keep it true.
     */
    private boolean hasChanges = false;
    /**
     * savedInterests is an element-by-element copy of the loaded interests, so later changes to
     * the interests list do not alter the snapshot.
     */
    public List<String> savedInterests = new ArrayList<String>();
    public List<String> interests = new ArrayList<String>();
    /**
     * Fixed interest tags handed to SelectableTagAdapter together with the user's current
     * interests.
     */
    private List<String> interestOptions = new ArrayList<String>();

    /**
     * Handler that renders a GetPersonalDetail result; it is called directly through handleMessage
     * rather than via sendMessage, so it runs at once on the caller's thread.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    GetPersonalDetail finalResult = (GetPersonalDetail) msg.obj;

                    // Only a result whose resultState is true fills the form and the snapshot;
                    // otherwise the views stay as they were.
                    if (finalResult.resultState) {
                        sexText.setText(finalResult.Details.getSex());
                        ageText.setText(finalResult.Details.getAge() + "");// 显示年龄
                        residenceText.setText(finalResult.Details.getPlace());
                        emotionText.setText(finalResult.Details.getAffectiveState());
                        educationText.setText(finalResult.Details.getEducation());
                        positionText.setText(finalResult.Details.getProfession());
                        incomeText.setText(finalResult.Details.getMonthIncome());
                        // interests now refers to the list from the result, and that same list
                        // object is passed to the tag adapter and later read by
                        // checkChangesBeforeExit.
                        interests = finalResult.Details.getInterest();
                        SelectableTagAdapter tagAdapter = new SelectableTagAdapter(PersonalDetailsActivity.this, interests, interestOptions);
                        detailsGrid.setAdapter(tagAdapter);
                        tagAdapter.notifyDataSetChanged();

                        // The snapshot is taken from the same values that were just displayed, so
                        // an untouched form compares equal at exit.
                        savedSex = finalResult.Details.getSex();
                        savedAge = finalResult.Details.getAge() + "";
                        savedPlace = finalResult.Details.getPlace();
                        savedEmotionState = finalResult.Details.getAffectiveState();
                        savedEducation = finalResult.Details.getEducation();
                        savedProfession = finalResult.Details.getProfession();
                        savedMonthIncome = finalResult.Details.getMonthIncome();

                        // Copies each interest, so the snapshot and the live interests list are
                        // two separate lists.
                        for (int i = 0; i < interests.size(); i++) {
                            savedInterests.add(interests.get(i));
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * Inflates the layout and looks up all views; initData relies on these references being set.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_personal_details);

        titleBar = (RelativeLayout) findViewById(R.id.rl_title);
        titleLeftImage = (ImageView) findViewById(R.id.iv_title_leftimage);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        titleRightText = (TextView) findViewById(R.id.iv_title_rightimage);

        // The right title text is given a label but stays hidden, so saving only happens through
        // the exit prompt.
        titleText.setText("详细资料");
        titleRightText.setVisibility(View.GONE);
        titleRightText.setText("确认保存");

        sexLayout = (LinearLayout) findViewById(R.id.ll_sex);
        sexText = (TextView) findViewById(R.id.tv_sex);
        ageLayout = (LinearLayout) findViewById(R.id.ll_age);
        ageText = (TextView) findViewById(R.id.tv_age);
        residenceLayout = (LinearLayout) findViewById(R.id.ll_current_residence);
        residenceText = (TextView) findViewById(R.id.tv_current_residence);
        emotionLayout = (LinearLayout) findViewById(R.id.ll_emotional_state);
        emotionText = (TextView) findViewById(R.id.tv_emotional_state);
        educationLayout = (LinearLayout) findViewById(R.id.ll_education);
        educationText = (TextView) findViewById(R.id.tv_education);
        positionLayout = (LinearLayout) findViewById(R.id.ll_position);
        positionText = (TextView) findViewById(R.id.tv_position);
        incomeLayout = (LinearLayout) findViewById(R.id.ll_income);
        incomeText = (TextView) findViewById(R.id.tv_income);
        detailsGrid = (MyGridView) findViewById(R.id.gv_details);
    }

    /**
     * Wires listeners, restores the token and birth date, and then picks the data source: a
     * network fetch on first load or when the cache is empty, otherwise the cached JSON parsed
     * with Gson.
     */
    @Override
    protected void initData() {
        titleLeftImage.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        residenceLayout.setOnClickListener(this);
        emotionLayout.setOnClickListener(this);
        educationLayout.setOnClickListener(this);
        positionLayout.setOnClickListener(this);
        incomeLayout.setOnClickListener(this);

        inflater = LayoutInflater.from(this);
        intent = new Intent();

        token = MyApplication.getInstance().preferences.getString("Token", "");
        // Birth date falls back to year 2010, month 1, day 1 when nothing was stored; these seed
        // the date pickers.
        birthYear = MyApplication.getInstance().preferences.getInt("YEAR", 2010);
        birthMonth = MyApplication.getInstance().preferences.getInt("MOUNTH", 1);
        birthDay = MyApplication.getInstance().preferences.getInt("DAY", 1);
        // Tag options must be filled before any result reaches dataHandler, because the adapter is
        // built from this list.
        initInterestOptions();
        personalDetailJson = MyApplication.getInstance().preferences.getString("PerDeaJson", "");
        isFirstLoad = MyApplication.getInstance().preferences.getBoolean("isPerFir", true);

        if (isFirstLoad) {// 如果是首次进来，没有缓存
            fetchPersonalDetails(token);
        } else {// 不是首次进来，就看有没有缓存
            if (!StringUtils.isEmpty(personalDetailJson)) {// 如果有缓存，拿缓存；否则，发网络请求
                GetPersonalDetail finalResult = MyApplication.gson.fromJson(personalDetailJson, GetPersonalDetail.class);
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = finalResult;
                // Same render path as a network response, so cached and fresh data are displayed
                // identically.
                dataHandler.handleMessage(msg);
            } else {
                fetchPersonalDetails(token);
            }
        }
    }

    /**
     * Dispatches row clicks: sex, emotional state, education and income use in-page dialogs,
     * residence walks the location popups, position opens PersonalDetailsEditActivity with flag
     * "5", and the title back arrow runs the exit check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sex:
                showSexDialog();
                break;
            case R.id.ll_age:
                // The date picker opens only when the age field already has text, i.e. once the
                // form has been filled.
                if (!StringUtils.isEmpty(ageText.getText().toString())) {
                    toggleDatePicker(birthYear, birthMonth, birthDay);
                }
                break;
            case R.id.ll_current_residence:
                // Provinces are reloaded on every click so the province list is refreshed before
                // the popup is shown.
                loadProvinces();
                toggleLocationPopup();
                // Runs after the toggle, so on the first click the newly created popup is shown,
                // and later clicks dismiss and show it again.
                locationPopup.showAsDropDown(v, 0, 0);
                break;
            case R.id.ll_emotional_state:
                showEmotionOrIncomeDialog(3);
                break;
            case R.id.ll_education:
                showOptionListDialog(4);
                break;
            case R.id.ll_position:
                // The shared intent carries the flag and current text; onActivityResult routes the
                // returned text back by that flag.
                intent.setClass(this, PersonalDetailsEditActivity.class);
                intent.putExtra("Flag", "5");
                intent.putExtra("ComeDates", positionText.getText().toString());
                startActivityForResult(intent, 5);
                break;
            case R.id.ll_income:
                showOptionListDialog(6);
                break;
            case R.id.iv_title_leftimage:
                // An empty age field is treated as a form that was never filled, so the page
                // closes without comparing or prompting.
                if (StringUtils.isEmpty(ageText.getText().toString())) {
                    finish();
                } else {
                    checkChangesBeforeExit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates the province popup on first use; if it already exists it is only dismissed, and the
     * caller then shows it again.
     */
    private void toggleLocationPopup() {
        if (locationPopup != null) {
            locationPopup.dismiss();
        } else {
            createLocationPopup();
        }
    }

    private void createLocationPopup() {
        View contentView = inflater.inflate(R.layout.popup_location, null);
        // Focusable popup with an empty BitmapDrawable background, the usual requirement for
        // outside touches to dismiss a PopupWindow.
        locationPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        locationPopup.setBackgroundDrawable(new BitmapDrawable());
        locationPopup.setOutsideTouchable(true);

        ListView listView = (ListView) contentView.findViewById(R.id.lv_location_listview);
        listView.setAdapter(new LocationAdapter(this, provinceItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a province starts a new residence string, discarding any earlier chain.
                placeValue = provinceItems.get(position).getName();
                locationPopup.dismiss();
                // The chosen row's code becomes the pcode used to query that province's cities.
                String mPcode = ((MyListItem) parent.getItemAtPosition(position)).getPcode();
                loadCities(mPcode);
                toggleCityPopup();
                // Cities are anchored to the residence row rather than the clicked view.
                cityPopup.showAsDropDown(residenceLayout, 0, 0);
            }
        });
    }

    private void toggleCityPopup() {
        if (cityPopup != null) {
            cityPopup.dismiss();
        } else {
            createCityPopup();
        }
    }

    private void createCityPopup() {
        View contentView = inflater.inflate(R.layout.popup_location, null);
        cityPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        cityPopup.setBackgroundDrawable(new BitmapDrawable());
        cityPopup.setOutsideTouchable(true);

        ListView listView = (ListView) contentView.findViewById(R.id.lv_location_listview);
        listView.setAdapter(new LocationAdapter(this, cityItems));// 为地级市设置子视图
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Appends the city name with no separator, e.g. province "A" then city "B" gives
                // "AB".
                placeValue += cityItems.get(position).getName();// 记录用户选中的城市
                cityPopup.dismiss();
                // The city's code selects its districts in the district table.
                String mPcode = ((MyListItem) parent.getItemAtPosition(position)).getPcode();
                loadDistricts(mPcode);// 查询用户选中的城市的所有县级市
                toggleDistrictPopup();
                districtPopup.showAsDropDown(residenceLayout, 0, 0);// 显示县级市列表
            }
        });
    }

    private void toggleDistrictPopup() {
        if (districtPopup != null) {
            districtPopup.dismiss();
        } else {
            createDistrictPopup();
        }
    }

    /**
     * Builds the last popup in the chain; picking a district completes the residence text.
     */
    private void createDistrictPopup() {
        View contentView = inflater.inflate(R.layout.popup_location, null);
        districtPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        districtPopup.setBackgroundDrawable(new BitmapDrawable());
        districtPopup.setOutsideTouchable(true);

        ListView listView = (ListView) contentView.findViewById(R.id.lv_location_listview);
        listView.setAdapter(new LocationAdapter(this, districtItems));
        if (districtItems.isEmpty()) {
            districtPopup.dismiss();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Completes the chain, e.g. "A" + "B" + "C" gives "ABC", which is the only point
                // where residenceText changes through the popups.
                placeValue += districtItems.get(position).getName();
                residenceText.setText(placeValue);
                districtPopup.dismiss();
            }
        });
    }

    /**
     * 查询省级列表
     */
    public void loadProvinces() {
        // Each load opens a new helper and database and closes both at the end, so no connection
        // is kept between calls.
        areaDbHelper = new AreaDbHelper(this);
        areaDbHelper.openDatabase();
        database = areaDbHelper.getDatabase();

        provinceItems.clear();
        try {
            // Reads every province row; the row's "code" column is used as its pcode, and the
            // third column holds the name as GBK-encoded bytes.
            Cursor cursor = database.rawQuery("select * from province", null);
            cursor.moveToFirst();
            // The loop stops at the last row without reading it, and the lines after the loop add
            // that final row, so each row is added once.
            while (!cursor.isLast()) {
                String pcode = cursor.getString(cursor.getColumnIndex("code"));
                String name = new String(cursor.getBlob(2), "gbk");

                MyListItem item = new MyListItem();
                item.setName(name);
                item.setPcode(pcode);
                provinceItems.add(item);
                cursor.moveToNext();
            }
            String pcode = cursor.getString(cursor.getColumnIndex("code"));
            String name = new String(cursor.getBlob(2), "gbk");
            MyListItem item = new MyListItem();
            item.setName(name);
            item.setPcode(pcode);
            provinceItems.add(item);
        } catch (Exception e) {

        }

        areaDbHelper.closeDatabase();
        database.close();
    }

    /**
     * 查询地市级列表
     *
     * @param mPcode 省级标识码
     */
    public void loadCities(String mPcode) {
        areaDbHelper = new AreaDbHelper(this);
        areaDbHelper.openDatabase();
        database = areaDbHelper.getDatabase();

        cityItems.clear();
        try {
            String sql = "select * from city where pcode=?";
            // The code is passed as a selection argument rather than joined into the SQL text.
            Cursor cursor = database.rawQuery(sql, new String[]{mPcode});
            cursor.moveToFirst();
            while (!cursor.isLast()) {
                String pcode = cursor.getString(cursor.getColumnIndex("code"));
                String name = new String(cursor.getBlob(2), "gbk");

                MyListItem item = new MyListItem();
                item.setName(name);
                item.setPcode(pcode);
                cityItems.add(item);
                cursor.moveToNext();
            }
            String pcode = cursor.getString(cursor.getColumnIndex("code"));
            String name = new String(cursor.getBlob(2), "gbk");
            MyListItem item = new MyListItem();
            item.setName(name);
            item.setPcode(pcode);
            cityItems.add(item);
        } catch (Exception e) {

        }

        areaDbHelper.closeDatabase();
        database.close();
    }

    /**
     * 查询县级市或区的列表
     *
     * @param mPcode 地市级标识码
     */
    public void loadDistricts(String mPcode) {
        areaDbHelper = new AreaDbHelper(this);
        areaDbHelper.openDatabase();
        database = areaDbHelper.getDatabase();

        districtItems.clear();
        try {
            String sql = "select * from district where pcode=?";
            Cursor cursor = database.rawQuery(sql, new String[]{mPcode});
            cursor.moveToFirst();
            while (!cursor.isLast()) {
                String pcode = cursor.getString(cursor.getColumnIndex("code"));
                String name = new String(cursor.getBlob(2), "gbk");
                MyListItem item = new MyListItem();
                item.setName(name);
                item.setPcode(pcode);
                districtItems.add(item);

                cursor.moveToNext();
            }

            String pcode = cursor.getString(cursor.getColumnIndex("code"));
            String name = new String(cursor.getBlob(2), "gbk");
            MyListItem item = new MyListItem();
            item.setName(name);
            item.setPcode(pcode);
            districtItems.add(item);
        } catch (Exception e) {

        }

        areaDbHelper.closeDatabase();
        database.close();
    }

    /**
     * 获取个人详细
     */
    public void fetchPersonalDetails(String token) {
        KJHttp kjHttp = new KJHttp();
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("Token", token);
            // The JSON body is passed through RequestEncoder.encode before it goes to kjHttp.c
            // with a HttpCallback bound to this activity.
            kjHttp.c(ApiConstants.USER_API_BASE_URL + "ShowDetails", RequestEncoder.encode(jobj.toString()), false, new HttpCallback(PersonalDetailsActivity.this) {

                @Override
                public void onSuccess(String t) {
                    JSONTokener jsonParser = new JSONTokener(t);
                    try {
                        JSONObject personObj = (JSONObject) jsonParser.nextValue();

                        // A false resultState stops before caching; the message "token失效" logs the
                        // user out, and any other message is shown as a toast.
                        if (!personObj.getBoolean("resultState")) {
                            String message = personObj.getString("message");
                            if ("token失效".equals(message)) {
                                MyApplication.getInstance().logout();
                                ToastUtils.showToast(PersonalDetailsActivity.this, "您的账号在其它设备登录");
                            } else {
                                ToastUtils.showToast(PersonalDetailsActivity.this, message);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        ToastUtils.showToast(PersonalDetailsActivity.this, PersonalDetailsActivity.this.getString(R.string.data_error));
                        return;
                    }
                    // Cached only after resultState was true, so a failed response never replaces
                    // the stored JSON.
                    MyApplication.getInstance().editor.putString("PerDeaJson", t).commit();
                    MyApplication.getInstance().editor.putBoolean("isPerFir", false).commit();

                    // When cached data was already displayed, the fresh response only refreshes
                    // the cache and does not redraw the form.
                    if (StringUtils.isEmpty(personalDetailJson)) {// 如果从缓存中拿不到数据，就用返回的数据显示，否则就不用显示
                        GetPersonalDetail finalResult = MyApplication.gson.fromJson(t, GetPersonalDetail.class);
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = finalResult;
                        dataHandler.handleMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    ToastUtils.showToast(PersonalDetailsActivity.this, "网络访问失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, "网络访问失败");
        }
    }

    /**
     * 保存前检查数据是否有变化，以供保存
     */
    private void checkChangesBeforeExit() {
        sexValue = sexText.getText().toString();
        if (StringUtils.isEmpty(sexValue))
            sexValue = "";
        ageValue = ageText.getText().toString();
        if (StringUtils.isEmpty(ageValue))
            ageValue = "";
        placeValue = residenceText.getText().toString();
        if (StringUtils.isEmpty(placeValue))
            placeValue = "";
        educationValue = educationText.getText().toString();
        if (StringUtils.isEmpty(educationValue))
            educationValue = "";
        professionValue = positionText.getText().toString();
        if (StringUtils.isEmpty(professionValue))
            professionValue = "";
        emotionStateValue = emotionText.getText().toString();
        if (StringUtils.isEmpty(emotionStateValue))
            emotionStateValue = "";
        monthIncomeValue = incomeText.getText().toString();
        if (StringUtils.isEmpty(monthIncomeValue))
            monthIncomeValue = "";
        // When the list has two or more entries, the first empty string is removed before joining,
        // e.g. ["", "阅读", "音乐"] becomes "阅读|音乐"; a single entry is used as is, and an empty or
        // null list gives "".
        if (interests != null && interests.size() > 0) {
            if (interests.size() >= 2) {
                interests.remove("");
            }
            for (int i = 0; i < interests.size(); i++) {
                if (interests.size() == 1) {// 如果兴趣只有1个，就不要再加|了
                    interestValue = interests.get(0);
                } else {// 否则，用|隔开
                    if (i == 0) {
                        interestValue = interests.get(i);
                    } else {
                        interestValue = interestValue + "|" + interests.get(i);
                    }
                }
            }
        } else {// 兴趣集合为空，直接设置为空字符串
            interestValue = "";
        }

        /**
         * 判断性别、年龄、月收入是否改变
         */
        if (savedSex.equals(sexValue) && savedAge.equals(ageValue) && savedMonthIncome.equals(monthIncomeValue)) {
            hasChanges = false;
        } else {
            hasChanges = true;
        }
        /**
         * 判断住址、感情状态是否改变
         */
        if (!hasChanges && savedPlace.equals(placeValue) && savedEmotionState.equals(emotionStateValue)) {
            hasChanges = false;
        } else {
            hasChanges = true;
        }
        /**
         * 判断学历、职位是否改变
         */
        if (!hasChanges && savedEducation.equals(educationValue) && savedProfession.equals(professionValue)) {
            hasChanges = false;
        } else {
            hasChanges = true;
        }
        /**
         * 判断兴趣是否改变
         */
        if (!hasChanges && StringUtils.isSameList(savedInterests, interests)) {
            hasChanges = false;
        } else {
            hasChanges = true;
        }
        if (hasChanges) {// 有变化，提示保存
            showSaveDialog();
        } else {// 没有变化，直接finish
            finish();
        }
    }

    /**
     * 提交个人详细资料
     */
    public void submitPersonalDetails(String token) {
        KJHttp kjHttp = new KJHttp();
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("Token", token);
            jobj.put("Sex", sexValue);
            jobj.put("Age", ageValue);
            jobj.put("Place", placeValue);
            jobj.put("Education", educationValue);
            jobj.put("Profession", professionValue);
            jobj.put("AffectiveState", emotionStateValue);
            jobj.put("MonthIncome", monthIncomeValue);
            jobj.put("Interest", interestValue);
            kjHttp.c(ApiConstants.USER_API_BASE_URL + "Details", RequestEncoder.encode(jobj.toString()), false, new HttpCallback(PersonalDetailsActivity.this) {

                        @Override
                        public void onSuccess(String t) {
                            JSONTokener jsonParser = new JSONTokener(t);
                            try {
                                JSONObject personObj = (JSONObject) jsonParser.nextValue();
                                // A successful save clears the cached JSON and sets the first-load
                                // flag, so the next visit fetches fresh data from the server.
                                if (personObj.getBoolean("resultState")) {
                                    MyApplication.getInstance().editor.putString("PerDeaJson", "").commit();
                                    MyApplication.getInstance().editor.putBoolean("isPerFir", true).commit();
                                    ToastUtils.showToast(PersonalDetailsActivity.this, "资料保存成功");
                                } else {
                                    String message = personObj.getString("message");
                                    // Same token-expired handling as the fetch; after any parsed
                                    // reply, success or not, the activity finishes.
                                    if ("token失效".equals(message)) {
                                        MyApplication.getInstance().logout();
                                        ToastUtils.showToast(PersonalDetailsActivity.this, "您的账号在其它设备登录");
                                    } else {
                                        ToastUtils.showToast(PersonalDetailsActivity.this, message);
                                    }
                                }
                                finish();
                            } catch (Exception ingore) {
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            ToastUtils.showToast(PersonalDetailsActivity.this, "网络访问失败");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, "网络访问失败");
        }
    }

    /**
     * 通过startActivityForResult跳转到自定义的其它页面，从那个页面返回到此处时，会回调此方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                Bundle b = data.getExtras();
                String flag = b.getString("Flag");// 获取另一界面传递过来的Flag
                // 获取另一界面传递过来的标记数据（根据不同的标记，来改变不同的值）
                final String text = b.getString("EDIT");

                if ("1".equals(flag)) {
                    ageText.setText(text);
                } else if ("2".equals(flag)) {
                    residenceText.setText(text);
                } else if ("3".equals(flag)) {
                    emotionText.setText(text);
                } else if ("4".equals(flag)) {
                    educationText.setText(text);
                } else if ("5".equals(flag)) {
                    positionText.setText(text);
                } else if ("6".equals(flag)) {
                    incomeText.setText(text);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击时弹出选择性别的对话框
     */
    private void showSexDialog() {
        // Dims first; the dismiss listener below is the matching undo for every way the dialog can
        // close.
        dimWindow();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog);
        final View popUpView = View.inflate(PersonalDetailsActivity.this,
                R.layout.alertdialog_sex, null);
        final AlertDialog dialog = builder.create();


        final TextView copyText = (TextView) popUpView.findViewById(R.id.copy);
        final TextView maleText = (TextView) popUpView.findViewById(R.id.male);
        final TextView femaleText = (TextView) popUpView.findViewById(R.id.female);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PersonalDetailsActivity.this.restoreWindow();
            }
        });

        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexText.setText("");
                dialog.cancel();
            }
        });
        maleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexText.setText("男");
                dialog.cancel();
            }
        });
        femaleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexText.setText("女");
                dialog.cancel();
            }
        });
        // Zero padding lets the custom layout fill the dialog.
        dialog.setView(popUpView, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * 点击时弹出选择情感状态的对话框
     */
    private void showEmotionOrIncomeDialog(final int type) {
        dimWindow();
        final AlertDialog.Builder builder = new AlertDialog.Builder(PersonalDetailsActivity.this, R.style.dialog);
        final View popUpView = View.inflate(PersonalDetailsActivity.this,
                R.layout.alertdialog_emotion, null);
        final AlertDialog dialog = builder.create();

        final TextView left = (TextView) popUpView.findViewById(R.id.single);
        final TextView second = (TextView) popUpView.findViewById(R.id.love);
        final TextView middle = (TextView) popUpView.findViewById(R.id.married);
        final TextView fourth = (TextView) popUpView.findViewById(R.id.unmarried);
        final TextView right = (TextView) popUpView.findViewById(R.id.secret);

        if (type == 3) {
            left.setText("单身");
            second.setText("热恋");
            middle.setText("已婚");
            fourth.setText("同性");
            right.setText("保密");
        } else if (type == 6) {
            left.setText("5000以下");
            second.setText("5000 - 10000");
            middle.setText("10000 - 30000");
            fourth.setText("30000 - 50000");
            right.setText("50000以上");
        }


        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PersonalDetailsActivity.this.restoreWindow();
            }
        });

        // Each button writes the value for the current type and cancels the dialog, which also
        // triggers restoreWindow.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 3) {
                    emotionText.setText("单身");
                } else if (type == 6) {
                    incomeText.setText("5000以下");
                }
                dialog.cancel();
            }
        });
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 3) {
                    emotionText.setText("热恋");
                } else if (type == 6) {
                    incomeText.setText("5000-10000");
                }
                dialog.cancel();
            }
        });
        middle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 3) {
                    emotionText.setText("已婚");
                } else if (type == 6) {
                    incomeText.setText("10000-30000");
                }
                dialog.cancel();
            }
        });
        fourth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 3) {
                    emotionText.setText("同性");
                } else if (type == 6) {
                    incomeText.setText("30000-50000");
                }
                dialog.cancel();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 3) {
                    emotionText.setText("保密");
                } else if (type == 6) {
                    incomeText.setText("50000以上");
                }
                dialog.cancel();
            }
        });

        dialog.setView(popUpView, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Fixed list of interest tags offered in the grid; called once from initData.
     */
    private void initInterestOptions() {
        interestOptions.add("阅读");
        interestOptions.add("摄影");
        interestOptions.add("旅游");
        interestOptions.add("音乐");
        interestOptions.add("电影");
        interestOptions.add("美食");
        interestOptions.add("游戏");
        interestOptions.add("数码");
        interestOptions.add("逛街");
        interestOptions.add("运动");
    }

    /**
     * 点击时弹出选择学历或月收入的列表
     * @param type 4 为学历，6 为月收入
     */
    public void showOptionListDialog(final int type) {
        dimWindow();
        final AlertDialog.Builder builder = new AlertDialog.Builder(PersonalDetailsActivity.this, R.style.dialog);
        final View popUpView = View.inflate(PersonalDetailsActivity.this,
                R.layout.alertdialog_editschool_background, null);
        final AlertDialog dialog = builder.create();

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Widens the dialog window to the full display width and centres it.
        Window dialogWindow = dialog.getWindow();
        Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕
        dialogWindow.setAttributes(p);
        dialogWindow.setGravity(Gravity.CENTER);

        ListView listView = (ListView) popUpView.findViewById(R.id.lv_select_background);
        final List<String> options = new ArrayList<String>();
        // Any type other than 4 or 6 leaves the list empty, so the dialog shows no rows.
        if (type == 4) {
            options.add("中专");
            options.add("高中及以下");
            options.add("专科大专");
            options.add("大学本科");
            options.add("硕士");
            options.add("博士");
        } else if (type == 6) {
            options.add("3000元以下");
            options.add("3000-5000元");
            options.add("5000-8000元");
            options.add("8000-12000元");
            options.add("12000-20000元");
            options.add("20000-50000元");
            options.add("50000元以上");
        }

        OptionAdapter optionAdapter = new OptionAdapter(PersonalDetailsActivity.this, options);
        listView.setAdapter(optionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (type == 4) {
                    educationText.setText(options.get(position));
                } else if (type == 6) {
                    incomeText.setText(options.get(position));
                }
                dialog.cancel();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PersonalDetailsActivity.this.restoreWindow();
            }
        });

        dialog.setView(popUpView);
        dialog.show();
    }

    /**
     * Adapter over a list of strings that inflates a fresh row for every position and writes the
     * string into its text view.
     */
    public class OptionAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        private List<String> options;

        public OptionAdapter(Context context, List<String> options) {
            this.context = context;
            this.options = options;
        }

        @Override
        public int getCount() {
            return options.size();
        }

        /**
         * Returns the position itself rather than the string; callers read the text from the list
         * by index, as the click listener does.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is never reused, so a new row is inflated each time; this is fine for the
         * short option lists here.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.alertdialog_editschool_background_item, parent,
                    false);
            TextView textView = (TextView) convertView.findViewById(R.id.tv_xueli);
            textView.setText(options.get(position));
            return convertView;
        }

    }

    /**
     * Non-null while the date picker is showing; the toggle and the dismiss listener both reset it
     * to null.
     */
    public PopupWindow datePopupWindow;

    /**
     * Opens the date picker when none is showing, otherwise closes it and forgets it.
     */
    public void toggleDatePicker(int year, int month, int day) {
        if (datePopupWindow != null) {
            datePopupWindow.dismiss();
            datePopupWindow = null;
        } else {
            showDatePicker(year, month, day);
        }
    }

    /**
     * 选择出生日期
     */
    private void showDatePicker(final int currentYear, final int currentMonth, final int currentDay) {
        dimWindow();
        View contentView = LayoutInflater.from(this).inflate(R.layout.alertdialog_editschool_selecttime, null);

        QNumberPicker yearPicker = (QNumberPicker) contentView.findViewById(R.id.np_year);
        QNumberPicker monthPicker = (QNumberPicker) contentView.findViewById(R.id.np_mounth);
        QNumberPicker dayPicker = (QNumberPicker) contentView.findViewById(R.id.np_day);

        datePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        datePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        datePopupWindow.setOutsideTouchable(true);
        datePopupWindow.setAnimationStyle(R.style.post_popupwindow_anim);
        // Offsets of 30 dp right and 210 dp up from the income row, converted to pixels by
        // AppUtils.dpToPx.
        datePopupWindow.showAsDropDown(incomeLayout, AppUtils.dpToPx(30), -AppUtils.dpToPx(210));

        Calendar c = Calendar.getInstance();
        final int Year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is why the dismiss listener compares Month + 1 with
        // the one-based birthMonth.
        final int Month = c.get(Calendar.MONTH);
        final int Day = c.get(Calendar.DAY_OF_MONTH);

        datePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Age counts completed years: e.g. with Month 4 (May after +1), birthMonth 5, Day
                // 9 and birthDay 10, the birthday is still ahead and the age is Year - birthYear -
                // 1; with Day 10 it would be Year - birthYear.
                if (Month + 1 > birthMonth) {// 当前月份大于用户出生月份说明用户年龄已经过了一个周岁了
                    ageText.setText((Year - birthYear) + "");
                } else if (Month + 1 == birthMonth) {// 当前月份等于用户出生月份，就要看日期问题了
                    if (Day >= birthDay) {// 当前日期大于等于用户出生日期，说明用户年龄已经过了一个周岁了
                        ageText.setText((Year - birthYear) + "");
                    } else {// 说明用户年龄还没到一个周岁
                        ageText.setText((Year - birthYear - 1) + "");
                    }
                } else {
                    ageText.setText((Year - birthYear - 1) + "");
                }
                // Saves the picked birth date under the same keys initData reads, so the pickers
                // reopen at it.
                MyApplication.getInstance().editor.putInt("YEAR", birthYear).commit();
                MyApplication.getInstance().editor.putInt("MOUNTH", birthMonth).commit();
                MyApplication.getInstance().editor.putInt("DAY", birthDay).commit();
                restoreWindow();
                datePopupWindow.dismiss();
                datePopupWindow = null;
            }
        });

        setPickerDividerColor(yearPicker);
        yearPicker.setDescendantFocusability(QNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setPickerDividerColor(monthPicker);
        monthPicker.setDescendantFocusability(QNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setPickerDividerColor(dayPicker);
        dayPicker.setDescendantFocusability(QNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The year range covers the current year and the 99 before it, 100 values, matching the
        // 100 labels below.
        yearPicker.setMinValue(Year - 99);
        yearPicker.setMaxValue(Year);
        String[] mYear = new String[100];
        for (int i = 0; i < 100; i++) {
            mYear[i] = Year - 99 + i + "年";
        }
        yearPicker.setDisplayedValues(mYear);
        // The starting value is the stored birth year; NumberPicker clamps values outside its
        // range to the nearest end.
        yearPicker.setValue(currentYear);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        String[] mMouth = new String[12];
        for (int i = 0; i < 12; i++) {
            mMouth[i] = (i + 1) + "月";
        }
        monthPicker.setDisplayedValues(mMouth);
        monthPicker.setValue(currentMonth);

        dayPicker.setMinValue(1);
        // Every month offers days 1 to 31; the day wheel is not adjusted to the chosen month.
        dayPicker.setMaxValue(31);
        String[] mDays = new String[31];
        for (int i = 0; i < 31; i++) {
            mDays[i] = (i + 1) + "日";
        }
        dayPicker.setDisplayedValues(mDays);
        dayPicker.setValue(currentDay);

        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // While scrolling, the age field temporarily shows the raw date, e.g. "1990-5-10";
                // the dismiss listener replaces it with the computed age.
                birthYear = newVal;
                ageText.setText(birthYear + "-" + birthMonth + "-" + birthDay);
            }
        });
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                birthMonth = newVal;
                ageText.setText(birthYear + "-" + birthMonth + "-" + birthDay);
            }
        });
        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                birthDay = newVal;
                ageText.setText(birthYear + "-" + birthMonth + "-" + birthDay);
            }
        });
    }

    /**
     * 设置滚轮分割线的颜色
     */
    private void setPickerDividerColor(NumberPicker picker) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(Color.parseColor("#F39800")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * 点击返回键，如果有修改，提示保存
     */
    public void showSaveDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog);
        View popUpView = View.inflate(PersonalDetailsActivity.this,
                R.layout.alertdialog_update_personaldetails, null);
        final AlertDialog dialog = builder.create();

        TextView left = (TextView) popUpView.findViewById(R.id.left);
        TextView right = (TextView) popUpView.findViewById(R.id.right);

        dialog.setCancelable(true);
        dialog.setView(popUpView, 0, 0, 0, 0);
        dialog.show();

        // The dim is applied after show, and the dismiss listener set next restores it however the
        // dialog closes.
        dimWindow();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PersonalDetailsActivity.this.restoreWindow();
            }
        });

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(PersonalDetailsActivity.this)) {
                    submitPersonalDetails(token);
                    // The page stays open until the submit reply arrives; its success handler
                    // calls finish after a parsed reply.
                    dialog.cancel();
                } else {
                    ToastUtils.showToast(PersonalDetailsActivity.this,
                            "当前网络不可用,数据未保存", 2000);
                    dialog.cancel();
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                finish();
            }
        });
    }

    /**
     * 弹出对话框时给窗口加一层阴影
     */
    public void dimWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.3f;
        getWindow().setAttributes(params);
    }

    /**
     * 对话框消失之后，去除窗口的阴影
     */
    public void restoreWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        getWindow().setAttributes(params);
    }

    /**
     * 点击返回键时判断是否有修改
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (StringUtils.isEmpty(ageText.getText().toString())) {
                finish();
            } else {
                checkChangesBeforeExit();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
