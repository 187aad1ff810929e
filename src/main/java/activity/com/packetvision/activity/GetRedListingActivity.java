/*
 * Shows the user's referral red packets as a grid of identical cells and lets each one be opened
 * for an amount. loadRedList fetches an amount array and a packet count with the stored Token,
 * builds moneyList by drawing from that array at random, and pairs the first redSum draws with
 * GetRedListing items for ListingAdapter. Tapping a cell copies its amount into currentMoney,
 * sends it through openRedPackage and removes that cell from both lists. A true reply then shows
 * the amount in showOpenedDialog. LoadingDialog is shown around each request and dismissed on
 * every reply and failure path.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.MyApplication;
import activity.com.packetvision.R;
import activity.com.packetvision.util.ApiConstants;
import activity.com.packetvision.base.BaseActivity;
import activity.com.packetvision.util.LoadingDialog;
import activity.com.packetvision.util.RequestEncoder;
import activity.com.packetvision.util.HttpCallback;
import activity.com.packetvision.util.ToastUtils;
import activity.com.packetvision.domin.GetRedListing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.kymjs.kjframe.KJHttp;

/**
 * 推荐人红包领取列表
 */
public class GetRedListingActivity extends BaseActivity implements View.OnClickListener {

    private GridView gridView;
    private ListingAdapter adapter;
    /**
     * ListingAdapter holds this same list object, so removing from it here and calling
     * notifyDataSetChanged updates the grid.
     */
    List<GetRedListing> listings;
    private ImageView backImage; // 返回按钮
    /**
     * The rounded amount from the latest open request, read later by showOpenedDialog.
     */
    private Double openMoney; // 弹窗显示的金额

    private String token;
    /**
     * The amount picked by the latest tap or random draw; openRedPackage reads it, so it must be
     * set before that call.
     */
    private Double currentMoney; // 点中的红包金额
    public int openedCount;

    /**
     * Aligned by index with listings: cell i was built from moneyList.get(i), and each removal
     * takes the same position from both lists.
     */
    private ArrayList<Double> moneyList; // 从网络返回的数据中的得到的金额集合
    private JSONArray moneyArray;
    private Random random = new Random();


    @Override
    protected void initView() {
        setContentView(R.layout.activity_getred_listing);
        backImage = (ImageView) findViewById(R.id.iv_list_bank); // 返回按钮
        gridView = (GridView) findViewById(R.id.gd_gridview); // GridView控件
        // The request starts before the loading dialog is shown; every reply path in loadRedList
        // dismisses it again.
        loadRedList(); // 获取推荐人红包列表
        LoadingDialog.show(this);
    }

    @Override
    protected void initListener() {
        // A transparent selector hides the default highlight on tapped cells.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        backImage.setOnClickListener(this);

        // GridView子控件的点击监听
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The amount is read before the removals below, which take the same position from
                // both lists so they stay aligned for the next tap.
                currentMoney = moneyList.get(position);
                openRedPackage();
                // This dialog is dismissed by the reply handlers in openRedPackage.
                LoadingDialog.show(GetRedListingActivity.this);
                // The cell disappears at once, whether or not the open request later succeeds.
                listings.remove(listings.get(position));
                moneyList.remove(moneyList.get(position));
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_list_bank:
                finish();
                break;
        }
    }

    /**
     * 获取推荐人红包列表
     */
    public void loadRedList() {
        KJHttp http = new KJHttp();
        String userToken = MyApplication.getInstance().preferences.getString("Token", ""); // 用户token值
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("token", userToken);
            Log.e("token", "红包列表token");
            http.c(ApiConstants.RED_PACKAGE_BASE_URL + "getRecommendRed.do", RequestEncoder.encode(jsonParams.toString()), false, new HttpCallback(GetRedListingActivity.this) {
                @Override
                public void onSuccess(String data) {
                    Log.e("TAG", "邀请红包列表返回值:" + data);
                    try {
                        // A new list is built on each reply, and the adapter is rebuilt below to
                        // use it.
                        listings = new ArrayList<GetRedListing>();
                        // 解析红包列表返回数据
                        JSONObject jsonObject = new JSONObject(data);
                        jsonObject.getString("message");
                        // A reply without a money array shows the no-more-data toast and parsing
                        // carries on.
                        try {
                            // 从网络获取到红包金额集合
                            moneyArray = jsonObject.getJSONArray("money");
                        } catch (Exception e) {
                            Toast.makeText(GetRedListingActivity.this, "暂无更多数据", Toast.LENGTH_SHORT).show();
                            LoadingDialog.dismiss();
                        }
                        Log.e("money", "红包列表返回值money数组: " + moneyArray);

                        boolean resultState = jsonObject.getBoolean("resultState");
                        Log.e("resultState", "红包列表返回值resultState: " + resultState);
                        // redSum is the number of cells to build and is read separately from how
                        // many amounts the money array holds.
                        int redSum = jsonObject.getInt("redSum"); // 获取到红包的数量

                        if (resultState) {
                            if (moneyArray.equals(null) || redSum == 0) {
                                Toast.makeText(GetRedListingActivity.this, "没有红包", Toast.LENGTH_SHORT).show();
                            }
                            moneyList = new ArrayList<>();
                            // One random draw per array entry, with replacement: for money [1.0,
                            // 2.5, 5.0] the list could come out as [5.0, 1.0, 5.0], so amounts can
                            // repeat or be left out.
                            for (int i = 0; i < moneyArray.length(); i++) {
                                // 从网络返回的红包金额集合中随机取出金额
                                int count = moneyArray.length();
                                Random random = new Random();
                                int index = random.nextInt(count);
                                currentMoney = moneyArray.getDouble(index);
                                moneyList.add(currentMoney);
                            }
                            // 根据红包数量生成列表项
                            for (int i = 0; i < redSum; i++) {
                                // Cell i takes moneyList.get(i), so redSum must not exceed the
                                // array length; a larger count throws here, and the outer catch
                                // dismisses the dialog without setting an adapter.
                                GetRedListing listing = new GetRedListing();
                                listing.setRedSum(redSum); // 设置红包的个数
                                listing.setMoney(moneyList.get(i));
                                listings.add(listing);

                            }
                            adapter = new ListingAdapter(listings, GetRedListingActivity.this);
                            gridView.setAdapter(adapter); // 加载适配器
                        }
                        // Reached for both a true and a false resultState, so the dialog closes
                        // after any reply that parses.
                        LoadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoadingDialog.dismiss();
                    }
                }


                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    LoadingDialog.dismiss();
                    ToastUtils.showToast(GetRedListingActivity.this, getString(R.string.net_error));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 领取推荐人红包
     */
    public void openRedPackage() {
        // token是用户的"Token",金额是随机选取的
        String userToken = MyApplication.getInstance().preferences.getString("Token", "");
        // Formatting to two decimals and parsing back rounds the amount, e.g. 3.456 becomes 3.46,
        // and that rounded value is both sent and later displayed.
        DecimalFormat df = new DecimalFormat("0.00");
        Double money = Double.parseDouble(df.format(currentMoney));
        openMoney = money;
        KJHttp http = new KJHttp();
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("token", userToken);
            jsonParams.put("money", money);
            http.c(ApiConstants.RED_PACKAGE_BASE_URL + "openRecommendRed.do", RequestEncoder.encode(jsonParams.toString()), false, new HttpCallback(GetRedListingActivity.this) {
                @Override
                public void onSuccess(String data) {
                    Log.d("TAG", "添加领取推荐人红包记录返回值:" + data);
                    JSONTokener jsonTokener = new JSONTokener(data);
                    try {
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        Boolean resultState = jsonObject.getBoolean("resultState");
                        String msg = jsonObject.getString("message");
                        // The dialog appears only for a true resultState; the server message is
                        // toasted either way.
                        if (resultState) {
                            showOpenedDialog();
                        }
                        LoadingDialog.dismiss();
                        Toast.makeText(GetRedListingActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        LoadingDialog.dismiss();
                        ToastUtils.showToast(GetRedListingActivity.this, getString(R.string.data_error));
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    LoadingDialog.dismiss();
                    ToastUtils.showToast(GetRedListingActivity.this, getString(R.string.net_error));

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.net_error));
        }
    }

    /**
     * 领取完毕后弹出对话框
     */
    public void showOpenedDialog() throws JSONException {
        // Inflated with no parent because the view is placed in the dialog window rather than in a
        // layout.
        View view = LayoutInflater.from(GetRedListingActivity.this).inflate(R.layout.activity_getredlisting_dialog, null);
        Button button = (Button) view.findViewById(R.id.open_list_bank);
        TextView textView = (TextView) view.findViewById(R.id.tv_list_openmoney);
        textView.setText(openMoney + "");
        Log.e("TAG", "金额" + openMoney);
        final Dialog dialog = new AlertDialog.Builder(GetRedListingActivity.this).create();
        dialog.show();
        // The content is set after show(), replacing what the AlertDialog put into its window.
        dialog.getWindow().setContentView(view);
        dialog.setCanceledOnTouchOutside(false);  // 触摸外部不消失
        // Clearing this flag lets views in the dialog window take input-method focus.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); // Dialog输入法获取焦点
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside taps are disabled, so this button or the back key are the ways to close
                // the dialog.
                dialog.dismiss();
            }
        });
    }


    /**
     * 红包列表适配器
     */
    public class ListingAdapter extends BaseAdapter {

        /**
         * The same list object the activity edits, not a copy.
         */
        private List<GetRedListing> listings;
        private LayoutInflater inflater;
        private Context context;


        public ListingAdapter(List<GetRedListing> listings, Context context) {
            super();
            this.listings = listings;
            this.context = context;
            inflater = LayoutInflater.from(GetRedListingActivity.this);
        }

        @Override
        public int getCount() {
            return listings.size();
        }


        @Override
        public Object getItem(int position) {
            return listings.get(position);
        }


        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift after a removal.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled through the holder stored as the tag; the holder's views are
            // looked up but no per-item data is written, so every cell looks the same and the
            // amount is shown only in the opened dialog.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(GetRedListingActivity.this, R.layout.item_getred_listing, null);
                holder = new ViewHolder();
                holder.chaiText = (TextView) convertView.findViewById(R.id.tv_chai);
                holder.sumLayout = (RelativeLayout) convertView.findViewById(R.id.rl_red_sum);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            return convertView;
        }


        /**
         * Caches a cell's two child views so recycled cells skip the lookups.
         */
        class ViewHolder {
            private TextView chaiText;
            private RelativeLayout sumLayout;
        }
    }
}
