/*
 * Lists the user's referral red packets in a grid and opens them one at a time. fetchRecommendReds
 * asks the server for the packet count and a money array, draws a random amount for each cell and
 * builds the adapter. Tapping a cell stores its amount in currentMoney, removes the cell and calls
 * openRedMoney. openRedMoney rounds the amount to two decimals, reports it to the server and on
 * success shows a dialog with the rounded value. The grid lists and the two money fields are
 * shared by these callbacks, and every request outcome dismisses the loading dialog.
 */
package activity.com.packetvision.fragment;

import activity.com.packetvision.MyApplication;
import activity.com.packetvision.R;
import activity.com.packetvision.util.ApiConstants;
import activity.com.packetvision.base.BaseNewFragment;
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

public class InviteRedsFragment extends BaseNewFragment {

    /**
     * Static, set by newInstance and shared by every instance.
     */
    private static Context context;

    private GridView redGrid;

    public int redIndex;

    private ImageView emptyImage;

    private TextView emptyText;

    private TextView hintText;

    /**
     * One entry per grid cell, built from redSum; entries are removed as cells are opened.
     */
    List<GetRedListing> redListings;

    private RedAdapter adapter;

    /**
     * Holds the array from the last reply that contained one; cell amounts are drawn from it.
     */
    private JSONArray moneyArray;

    /**
     * currentMoney holds the tapped cell's amount for openRedMoney. openedMoney holds the rounded
     * value sent to the server, which the success dialog displays.
     */
    private Double currentMoney, openedMoney;

    private Random random;

    private String listingText;

    /**
     * Random amounts, indexed like redListings, so grid position i takes moneyList entry i.
     */
    private ArrayList<Double> moneyList;

    public static InviteRedsFragment newInstance(Context mcontext) {

        context = mcontext;

        InviteRedsFragment fragment = new InviteRedsFragment();

        return fragment;

    }

    public InviteRedsFragment() {

        random = new Random();
    }

    @Override
    protected View inflateView(LayoutInflater inflater) {


        // Builds the view tree once; later calls reuse it along with the grid and text references
        // found here.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_invite_reds, null);
            redGrid = (GridView) rootView.findViewById(R.id.gd_gridview);


            emptyText = (TextView) rootView.findViewById(R.id.tv_rednull);
            hintText = (TextView) rootView.findViewById(R.id.tv_duoduo);

        }
        return rootView;

    }

    /**
     * Starts the list request and shows the loading dialog, which the request callbacks dismiss.
     * It calls methods on redGrid, so inflateView must have run first.
     */
    @Override
    public void initViews() {

        fetchRecommendReds();
        LoadingDialog.show(getActivity());
        // A transparent selector hides the default highlight on tapped cells.
        redGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        redGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The amount is read before the removals below, because removing an entry shifts
                // later entries down one position.
                currentMoney = moneyList.get(position);
                // openRedMoney reads currentMoney, so it must run after the assignment above.
                openRedMoney();
                LoadingDialog.show(getActivity());
                redListings.remove(redListings.get(position));
                moneyList.remove(moneyList.get(position));
                adapter.notifyDataSetChanged();

            }
        });


    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Posts the token under a lowercase key. A reply without a money array shows the empty-state
     * texts. With resultState true, redSum cells are built, each given an amount from moneyList.
     * Parse errors dismiss the loading dialog, and network errors also show the network error
     * text.
     */
    public void fetchRecommendReds() {

        KJHttp kjHttp = new KJHttp();
        String token = MyApplication.getInstance().preferences.getString("Token", "");
        JSONObject param = new JSONObject();
        try {
            param.put("token", token);
            kjHttp.c(ApiConstants.RED_PACKAGE_BASE_URL + "getRecommendRed.do", RequestEncoder.encode(param.toString()), false, new HttpCallback(getActivity()) {

                        @Override
                        public void onSuccess(String t) {
                            try {

                                redListings = new ArrayList<>();
                                JSONObject jsonObject = new JSONObject(t);
                                String msg = jsonObject.getString("message");

                                // A missing money array throws here and switches the screen to the
                                // empty-state text and hint. Parsing then continues with
                                // resultState and redSum below.
                                try {
                                    moneyArray = jsonObject.getJSONArray("money");

                                } catch (Exception e) {
                                    emptyText.setVisibility(View.VISIBLE);
                                    hintText.setVisibility(View.VISIBLE);
                                    emptyText.setText("您还没有邀请红包\n" +
                                            "赶快去邀请好友吧");
                                    hintText.setText("好友多多，红包多多");
                                    LoadingDialog.dismiss();
                                }

                                boolean resultState = jsonObject.getBoolean("resultState");
                                int redSum = jsonObject.getInt("redSum");

                                if (resultState) {
                                    if (moneyArray.equals(null) || redSum == 0) {
                                        Toast.makeText(getActivity(), "没有红包", Toast.LENGTH_SHORT).show();
                                    }


                                    moneyList = new ArrayList<>();

                                    // Each pass draws a random index with replacement, so amounts
                                    // may repeat or be left out. For money [0.5, 1.2, 0.8], one
                                    // run might give [1.2, 1.2, 0.5]. The list always has as many
                                    // entries as the money array.
                                    for (int i = 0; i < moneyArray.length(); i++) {

                                        int count = moneyArray.length();
                                        int index = new Random().nextInt(count);
                                        currentMoney = moneyArray.getDouble(index);
                                        moneyList.add(currentMoney);
                                    }


                                    // Cell i takes amount i, so redSum must not exceed the size of
                                    // moneyList. Otherwise get(i) throws, and the outer catch
                                    // dismisses the loading dialog without setting an adapter.
                                    for (int i = 0; i < redSum; i++) {

                                        GetRedListing listing = new GetRedListing();

                                        listing.setRedSum(redSum);
                                        listing.setMoney(moneyList.get(i));
                                        redListings.add(listing);
                                    }

                                    adapter = new RedAdapter(redListings, getActivity());
                                    redGrid.setAdapter(adapter);

                                }

                                LoadingDialog.dismiss();
                            } catch (Exception e) {

                                e.printStackTrace();
                                LoadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {

                            LoadingDialog.dismiss();
                            ToastUtils.showToast(getActivity(), getString(R.string.net_error));
                        }

                    }

            );
        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    /**
     * Serves redList to the grid. It is the same list object that the click listener edits, so
     * notifyDataSetChanged is enough to refresh after a removal.
     */
    public class RedAdapter extends BaseAdapter {

        private List<GetRedListing> redList;
        private Context context;
        private LayoutInflater inflater;

        public RedAdapter(List<GetRedListing> redList, Context context) {
            this.redList = redList;
            this.context = context;

            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return redList.size();
        }

        @Override
        public Object getItem(int position) {
            return redList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled cell when one is passed in, taking its holder from the tag; otherwise
         * it inflates a new cell and attaches a new holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_getred_listing, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            return convertView;
        }

        class ViewHolder {

            private TextView moneyText;
            private RelativeLayout itemLayout;

        }

    }

    /**
     * Rounds currentMoney to two decimals, keeps the result in openedMoney and sends the token and
     * money to the server. The reply's message is shown in every parsed case, but only resultState
     * true opens the result dialog. Parse errors show the data error text and network errors the
     * network error text, each after dismissing the loading dialog.
     */
    public void openRedMoney() {

        String token = MyApplication.getInstance().preferences.getString("Token", "");


        //将每次抢到的红包金额格式保留两位小数
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // Formatting then parsing rounds to two places: 1.2368 becomes "1.24" and then 1.24.
        // DecimalFormat rounds half-even by default.
        Double openMoney = Double.parseDouble(decimalFormat.format(currentMoney));
        openedMoney = openMoney;

        KJHttp kjHttp = new KJHttp();

        JSONObject param = new JSONObject();
        try {
            param.put("token", token);
            param.put("money", openMoney);
            kjHttp.c(ApiConstants.RED_PACKAGE_BASE_URL + "openRecommendRed.do", RequestEncoder.encode(param.toString()), false,
                    new HttpCallback(getActivity()) {

                        @Override
                        public void onSuccess(String t) {
                            Log.d("TAG", "添加领取推荐人红包记录返回值:" + t);
                            JSONTokener jsonTokener = new JSONTokener(t);

                            try {
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                boolean resultState = jsonObject.getBoolean("resultState");
                                String message = jsonObject.getString("message");


                                if (resultState) {
                                    // showOpenDialog reads openedMoney, which was set before this
                                    // request was sent.
                                    showOpenDialog();
                                }

                                LoadingDialog.dismiss();
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                LoadingDialog.dismiss();
                                ToastUtils.showToast(getActivity(), getString(R.string.data_error));
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {

                            LoadingDialog.dismiss();
                            ToastUtils.showToast(getActivity(), getString(R.string.net_error));
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(getActivity(), getString(R.string.net_error));
        }

    }

    /**
     * Shows openedMoney in a custom dialog that only its button closes. The value is printed as a
     * Double, so 1.5 appears as 1.5 rather than 1.50.
     */
    public void showOpenDialog() throws JSONException {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.activity_getredlisting_dialog, null);
        Button openButton = (Button) view.findViewById(R.id.open_list_bank);
        TextView openMoneyText = (TextView) view.findViewById(R.id.tv_list_openmoney);

        openMoneyText.setText(openedMoney + "");


        final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
        // show() runs before setContentView so that the custom view replaces the layout the dialog
        // has already installed.
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.setCanceledOnTouchOutside(false);//禁止点击周围空白处关闭弹出框。
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }
}
