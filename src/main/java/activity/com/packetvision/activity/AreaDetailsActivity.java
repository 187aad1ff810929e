/*
 * Shows today's and total income, and a month-grouped bill list, for the province, city or county
 * chosen by the Degree extra. initData reads the extras, sets the title, and calls loadIncome
 * once. It also calls loadBillDetails for the first page. Each bill page is split by month through
 * addBill into two parallel maps, and BillListAdapter reads them to draw one always-expanded group
 * per month with its total. Scrolling idle onto the last row while allLoaded is false advances
 * pageIndex and fetches the next page. An empty page sets allLoaded, which stops paging.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.MyApplication;
import activity.com.packetvision.R;
import activity.com.packetvision.util.ApiConstants;
import activity.com.packetvision.base.BaseActivity;
import activity.com.packetvision.domin.BillBean;
import activity.com.packetvision.domin.Celeo;
import activity.com.packetvision.util.HttpCallback;
import activity.com.packetvision.util.LoadingDialog;
import activity.com.packetvision.util.RequestEncoder;
import activity.com.packetvision.util.ToastUtils;
import activity.com.packetvision.view.XListView;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.kymjs.kjframe.KJHttp;

/**
 * 省市县区域 账目明细
 */
public class AreaDetailsActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout titleBar;
    private ImageView titleLeftImage;
    private TextView titleText;
    private TextView todayIncomeText, totalIncomeText;
    private LinearLayout contentLayout;
    private ExpandableListView billList;
    private BillListAdapter billAdapter;

    /**
     * Values 1, 2 and 3 select province, city and county. Any other value leaves the title
     * unchanged and area unset, so requests carry a null Area.
     */
    private int degree;
    private String province, city, county, area;
    /**
     * Both are overwritten for every AreaTotal entry, so after a response they hold the last
     * entry's month and amount. They are only logged here.
     */
    private String currentMonth;
    private double currentMonthTotal;

    /**
     * allLoaded turns true when a page comes back with no bills and blocks further scroll paging.
     * refreshing is set by the list reset in onClick.
     */
    private Boolean allLoaded = false, refreshing = false;

    // 记录每一个月份对应的所有账目
    private Map<Integer, ArrayList<BillBean>> billsByMonth;
    /**
     * Keyed by group position (0, 1, 2...) in the order months first appear. It holds the same
     * BillBean objects as billsByMonth, so both maps must change together, which addBill does.
     */
    private Map<Integer, ArrayList<BillBean>> billsByGroup = new HashMap<>();
    /**
     * Maps group position to month number: monthKeys.get(i) is the billsByMonth key for group i.
     */
    private List<Integer> monthKeys = new ArrayList<>();

    private int pageSize = 10;
    /**
     * One-based page number, sent with PageSize 10 and advanced before each further page is
     * requested.
     */
    private int pageIndex = 1;
    private int pendingCount;
    /**
     * One shared list that every getGroupView call clears, refills and hands to the adapter's
     * callback.
     */
    private List<Celeo> summaryItems = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.areadetails_activity);
    }

    @Override
    protected void initData() {
        billList = (ExpandableListView) findViewById(R.id.act_wat_deposit);
        // Removes the default expand arrow; getGroupView keeps every group expanded anyway.
        billList.setGroupIndicator(null);
        titleBar = (RelativeLayout) findViewById(R.id.rl_title);
        titleLeftImage = (ImageView) findViewById(R.id.iv_title_leftimage);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        todayIncomeText = (TextView) findViewById(R.id.tv_areayestoday);
        totalIncomeText = (TextView) findViewById(R.id.tv_area_income);

        // Bundle.getInt yields 0 when Degree is absent, which matches none of the title branches
        // below.
        degree = getIntent().getExtras().getInt("Degree");
        province = getIntent().getExtras().getString("Province");
        city = getIntent().getExtras().getString("City");
        county = getIntent().getExtras().getString("County");


        titleLeftImage.setOnClickListener(this);

        if (degree == 1) {
            Log.e("ATG", "title1" + degree);
            titleText.setText(province);
        }
        if (degree == 2) {
            Log.e("ATG", "title2" + degree);
            titleText.setText(city);
        }
        if (degree == 3) {
            Log.e("ATG", "title3" + degree);
            titleText.setText(county);
        }
        billsByMonth = new HashMap<>();

        // The summary callback has an empty body, so the per-group Celeo lists built in
        // getGroupView are computed but not consumed here.
        billAdapter = new BillListAdapter(new SummaryCallback() {
            @Override
            public void onSummaryChanged(List<Celeo> items) {

            }
        });
        billList.setAdapter(billAdapter);

        //省市县 收益
        loadIncome();

        //账单
        LoadingDialog.show(this);
        loadBillDetails();
        billList.setOnScrollListener(new XListView.XListViewScrollListener() {
            @Override
            public void onXScrolling(View view) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滚动到最后一行
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && countRows() - 1 == view.getLastVisiblePosition()
                        && !allLoaded) {
                    if (!refreshing) {
                        // pageIndex is bumped first because loadBillDetails reads it straight into
                        // the request body.
                        pageIndex++;
                        loadBillDetails();
                    }
                    if (refreshing) {
                        pageIndex++;
                        loadBillDetails();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_leftimage:
                finish();
                break;

            //清空数据 从第一页重新加载
            case R.id.act_wat_deposit:
                // Replaces all three collections instead of clearing them and installs a new
                // adapter, so groups from earlier pages disappear. The request then starts again
                // from page 1.
                if (!refreshing) {
                    billsByMonth = new HashMap<>();
                    monthKeys = new ArrayList<>();
                    billsByGroup = new HashMap<>();
                    refreshing = true;
                    pageIndex = 1;
                    allLoaded = false;
                    billAdapter = new BillListAdapter(new SummaryCallback() {
                        @Override
                        public void onSummaryChanged(List<Celeo> items) {

                        }
                    });
                    billList.setAdapter(billAdapter);
                    loadBillDetails();
                }
                break;

        }
    }


    //加载收益
    public void loadIncome() {

        // Posts token, Area and Degree as JSON passed through RequestEncoder.encode. The token
        // comes from preferences and defaults to an empty string.
        KJHttp httpUtils = new KJHttp();
        String token = MyApplication.getInstance().preferences.getString("Token", "");

        JSONObject obj = new JSONObject();
        try {
            // area is recomputed from degree on every call, so both requests always send the same
            // area.
            if (degree == 1) {
                area = province;
            }
            if (degree == 2) {
                area = city;
            }
            if (degree == 3) {
                area = county;
            }
            obj.put("token", token);
            obj.put("Area", area);
            Log.e("TAG", "Area" + area);
            obj.put("Degree", degree);

            httpUtils.c(ApiConstants.AGENT_API_BASE_URL + "AreaIncome", RequestEncoder.encode(obj.toString()), false, new HttpCallback(AreaDetailsActivity.this) {
                @Override
                public void onSuccess(String t) {
                    Log.d("TAG", "区域详情返回值:" + t);
                    JSONTokener jsonTokener = new JSONTokener(t);
                    Double todayIncome, totalIncome;
                    try {
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        Boolean resultState = jsonObject.getBoolean("resultState");
                        // AreaIncome is read before resultState is checked. If it is missing, even
                        // a false result lands in the catch and shows data_error.
                        JSONObject areaIncome = jsonObject.getJSONObject("AreaIncome");

                        if (resultState) {
                            todayIncome = areaIncome.getDouble("AreaTodayIncome");
                            totalIncome = areaIncome.getDouble("AreaTotalIncome");
                            todayIncomeText.setText("￥" + todayIncome);
                            totalIncomeText.setText("￥" + totalIncome);
                        }
                        // Dismissed on the success path, the parse-failure path and onFailure
                        // alike, so the dialog shown in initData always closes once this response
                        // arrives.
                        LoadingDialog.dismiss();
                    } catch (Exception e) {
                        LoadingDialog.dismiss();
                        ToastUtils.showToast(AreaDetailsActivity.this, AreaDetailsActivity.this.getString(R.string.data_error));
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    LoadingDialog.dismiss();
                    ToastUtils.showToast(AreaDetailsActivity.this, AreaDetailsActivity.this.getString(R.string.net_error));
                }
            });

        } catch (Exception e) {
            // Reached when building the JSON body throws; no request is made then.
            e.printStackTrace();
            ToastUtils.showToast(AreaDetailsActivity.this, getString(R.string.net_error));
        }
    }

    //加载账目列表
    public void loadBillDetails() {

        // Same body as loadIncome plus PageIndex and PageSize. Each response is appended to the
        // existing month maps rather than replacing them.
        KJHttp httpUtils = new KJHttp();
        String token = MyApplication.getInstance().preferences.getString("Token", "");

        JSONObject obj = new JSONObject();
        try {
            if (degree == 1) {
                area = province;
            }
            if (degree == 2) {
                area = city;
            }
            if (degree == 3) {
                area = county;
            }
            obj.put("token", token);
            obj.put("Area", area);
            Log.e("TAG", "Area" + area);
            obj.put("Degree", degree);
            obj.put("PageIndex", pageIndex);
            obj.put("PageSize", pageSize);

            httpUtils.c(ApiConstants.AGENT_API_BASE_URL + "AreaDetails", RequestEncoder.encode(obj.toString()), false, new HttpCallback(AreaDetailsActivity.this) {
                @Override
                public void onSuccess(String t) {
                    Log.d("TAG", "区域账单详情返回值:" + t);
                    JSONTokener jsonTokener = new JSONTokener(t);
                    try {
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        Boolean resultState = jsonObject.getBoolean("resultState");
                        JSONArray areaDetails = jsonObject.getJSONArray("AreaDetails");
                        // Both arrays are required; a missing one throws into the catch even when
                        // resultState is false.
                        JSONArray areaTotal = jsonObject.getJSONArray("AreaTotal");

                        if (resultState) {
                            // An empty page marks the end of the data; the loop below then adds
                            // nothing.
                            if (areaDetails.length() <= 0) {
                                allLoaded = true;
                            }
                            for (int i = 0; i < areaDetails.length(); i++) {
                                String time = areaDetails.getJSONObject(i).getString("Time");
                                Double money = areaDetails.getJSONObject(i).getDouble("Money");

                                BillBean bill = new BillBean();
                                bill.setTime(time);
                                bill.setMoney(money);
                                // The month number becomes the group key. Groups index monthNames
                                // with month - 1, so it must fall between 1 and 12.
                                int month = RequestEncoder.getMonth(time);
                                addBill(month, bill);

                            }

                            for (int i = 0; i < areaTotal.length(); i++) {
                                currentMonth = areaTotal.getJSONObject(i).getString("MTime");
                                currentMonthTotal = areaTotal.getJSONObject(i).getDouble("Money");

                                Log.e("TAG", "当前月份：" + currentMonth);
                                Log.e("TAG", "总计金额：" + currentMonthTotal);
                            }
                            // The adapter is notified once per page after all bills are added, not
                            // per bill.
                            billAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        ToastUtils.showToast(AreaDetailsActivity.this, AreaDetailsActivity.this.getString(R.string.data_error));
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    ToastUtils.showToast(AreaDetailsActivity.this, AreaDetailsActivity.this.getString(R.string.net_error));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(AreaDetailsActivity.this, getString(R.string.net_error));
        }
    }


    /**
     * Groups are months in first-seen order and children are that month's bills. All data lives in
     * the activity's maps, so the adapter holds nothing but month labels and the callback.
     */
    private class BillListAdapter extends BaseExpandableListAdapter {
        /**
         * Indexed by month - 1: month 1 maps to index 0 and month 12 to index 11.
         */
        private String[] monthNames = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
        private SummaryCallback callback;

        public BillListAdapter(SummaryCallback callback) {
            this.callback = callback;
        }

        @Override
        public int getGroupCount() {
            // Equals monthKeys.size() because addBill adds a new month to both at once.
            return billsByMonth == null ? 0 : billsByMonth.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return billsByGroup.get(groupPosition) == null ? 0 : billsByGroup.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns the month number as an Integer, not a label.
            return monthKeys.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return billsByGroup.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, which shift when groups are rebuilt.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder = null;
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = View.inflate(AreaDetailsActivity.this, R.layout.item_title_act_wat_bill, null);
                holder.monthText = (TextView) convertView.findViewById(R.id.item_title_act_wat_bill_txt);
                holder.moneyText = (TextView) convertView.findViewById(R.id.zhangdan_item_mony);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            // total sums the group's bills. Each Celeo gets the running total so far, so bills of
            // 1.5 and 2.25 yield "1.500" then "3.750", and the header shows ￥3.750. The pattern
            // always gives three decimals and at least one integer digit.
            Double total = 0.0;
            DecimalFormat moneyFormat = new DecimalFormat("######0.000");

            summaryItems.clear();
            for (int i = 0; i < billsByGroup.get(groupPosition).size(); i++) {
                total += billsByMonth.get(monthKeys.get(groupPosition)).get(i).getMoney();
                Celeo celeo = new Celeo();
                celeo.setHeji(moneyFormat.format(total));
                celeo.setMonth(monthNames[monthKeys.get(groupPosition) - 1]);
                summaryItems.add(celeo);
            }
            callback.onSummaryChanged(summaryItems);
            Log.e("12yuefen", "显示月份" + (monthKeys.get(groupPosition) - 1));
            holder.monthText.setText(monthNames[monthKeys.get(groupPosition) - 1]);
            holder.moneyText.setText("￥" + moneyFormat.format(total));
            // Expanding on every bind keeps all months open, which countRows relies on to match
            // flat list positions.
            billList.expandGroup(groupPosition);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder = null;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = View.inflate(AreaDetailsActivity.this.getApplication(), R.layout.item_act_wat_bill, null);
                holder.timeText = (TextView) convertView.findViewById(R.id.bill_time);
                holder.moneyText = (TextView) convertView.findViewById(R.id.bill_money);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // Looks the bill up through the month key rather than billsByGroup; both hold the same
            // objects in the same order.
            BillBean bill = billsByMonth.get(monthKeys.get(groupPosition)).get(childPosition);
            DecimalFormat moneyFormat = new DecimalFormat("######0.000");
            holder.moneyText.setText("￥" + moneyFormat.format(bill.getMoney()));
            holder.timeText.setText("" + RequestEncoder.formatTime(bill.getTime()));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }


    // 用于统计所有可见条目数（包括各条目和父条目）
    private int countRows() {
        // Counts one header row per month plus its bills, which matches the flat row count only
        // because every group stays expanded.
        int count = 0;
        for (int i = 0; i < monthKeys.size(); i++) {
            count += billsByMonth.get(monthKeys.get(i)).size() + 1;
        }
        return count;
    }


    /**
     * An existing month appends the bill to both maps. A new month is appended to monthKeys and
     * gets a fresh list in each map under its new group index. For example, bills in months 5, 5
     * and 4 give monthKeys [5, 4] and billsByGroup {0: [a, b], 1: [c]}. Groups follow response
     * order, not calendar order.
     */
    private void addBill(int month, BillBean bill) {
        if (billsByMonth.get(month) != null) {
            billsByMonth.get(month).add(bill);
            billsByGroup.get(monthKeys.indexOf(month)).add(bill);
        } else {
            monthKeys.add(month);
            ArrayList<BillBean> groupBills = new ArrayList<>();
            ArrayList<BillBean> monthBills = new ArrayList<>();
            groupBills.add(bill);
            monthBills.add(bill);
            billsByGroup.put(monthKeys.size() - 1, groupBills);

            billsByMonth.put(month, monthBills);
        }
    }

    private class GroupViewHolder {
        private TextView monthText;
        private TextView moneyText;
    }

    private class ChildViewHolder {
        private TextView timeText;
        private TextView spareText;
        private TextView moneyText;
    }

    /**
     * Receives the shared summaryItems list, which is cleared and refilled on the next group bind,
     * so a receiver that keeps the reference sees it change.
     */
    public interface SummaryCallback {
        void onSummaryChanged(List<Celeo> items);
    }

}
