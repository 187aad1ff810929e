/*
 * Shows the signed-in user's viewing history as a paged pull-to-refresh list and opens a poster
 * screen for the tapped entry. loadHistory fetches page 1 and replaces the backing list with a new
 * adapter. A pull-up raises pageIndex, then after a one-second delay loadMore fetches that page
 * and appends it to the same list. Both requests send the stored token with PageIndex and
 * PageSize. A reply flagged as a failed token logs the user out. WatchListAdapter reads the list
 * the activity keeps filling, so a notifyDataSetChanged call is enough to show appended rows.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.MyApplication;
import activity.com.packetvision.R;
import activity.com.packetvision.util.ApiConstants;
import activity.com.packetvision.base.BaseActivity;
import activity.com.packetvision.domin.Wactch;
import activity.com.packetvision.ui.CircleImageViewNew;
import activity.com.packetvision.util.HttpCallback;
import activity.com.packetvision.util.LoadingDialog;
import activity.com.packetvision.util.RequestEncoder;
import activity.com.packetvision.util.ToastUtils;
import activity.com.packetvision.view.XListView;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.kymjs.kjframe.KJHttp;

/**
 *
 * watchpast的界面
 */
public class WatchPastActivity extends BaseActivity implements XListView.OnXListViewListener,View.OnClickListener {
    private ImageView backImage;
    private TextView titleText;
    private XListView listView;
    private String token;
    private boolean hasMore = true; // 标记，是否还有更多数据
    private boolean isLoading = true; // 是否正在加载
    /**
     * One-based page number sent as PageIndex. onLoadMore raises it before loadMore runs, and a
     * network failure in loadMore lowers it again, so the next pull asks for the same page.
     */
    private int pageIndex = 1;//当前页
    /**
     * Rows requested per page. With 10, the second pull-up asks for PageIndex 2, meaning rows 11
     * to 20 on the server side.
     */
    private int pageSize = 10;//每页显示的条数
    /**
     * Created on the UI thread, so the delayed refresh and load-more runnables also run there and
     * may touch the list view directly.
     */
    private Handler handler = new Handler();
    private WatchListAdapter adapter;
    /**
     * Created anew by every successful loadHistory and then shared by reference with the adapter.
     * loadMore only appends to it, so it relies on loadHistory having already set both this list
     * and the adapter.
     */
    List<Wactch> wactchList;

    @Override
    protected void initView() {
        setContentView(R.layout.watchpast);
        titleText = (TextView)findViewById(R.id.tv_title_text);
        backImage = (ImageView) findViewById(R.id.iv_title_leftimage);
        listView = (XListView) findViewById(R.id.list_watch);
        // Turns on both gestures. loadMore turns pull-to-load off again once a page comes back
        // empty.
        listView.setPullLoadEnable(true);//设置刷新更多数据
        listView.setPullRefreshEnable(true);//设置下拉刷新数据
        titleText.setText("观看历史");//标题
        // Sends the first-page request. The dialog shown next is closed by any outcome of that
        // request's callback.
        loadHistory();//刷新当前的数据
        LoadingDialog.show(this);//设置等待框
    }

    @Override
    protected void initListener() {
        backImage.setOnClickListener(WatchPastActivity.this);
        listView.setXListViewListener(WatchPastActivity.this);//监听下拉刷新和上拉加载
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row position is one higher than the list index, so row 1 reads
                // wactchList index 0. The subtraction assumes exactly one row sits ahead of the
                // data rows.
                String AdvertiseContentMedia = wactchList.get(position - 1).getAdvertiseContentMedia();
                String AdvertiseContentPic = wactchList.get(position - 1).getAdvertiseContentPic();
                String AttachPic = wactchList.get(position - 1).getAttachPic();
                String AttachLink = wactchList.get(position - 1).getAttachLink();
                Log.e("media", "回传的media" + AdvertiseContentMedia);
                Log.e("pic", "回传的pic" + AdvertiseContentPic);
                // The extra keys below must match the names WatchPastPosterActivity reads with
                // getStringExtra, or that screen receives nulls.
                Intent intent = new Intent(WatchPastActivity.this, WatchPastPosterActivity.class);
                intent.putExtra("AdvertiseContentMedia", AdvertiseContentMedia);
                intent.putExtra("AdvertiseContentPic", AdvertiseContentPic);
                intent.putExtra("AttachPic", AttachPic);
                intent.putExtra("AttachLink",AttachLink);
                intent.putExtra("AdvertiseContentPic", AdvertiseContentPic);
                startActivity(intent);
            }
        });
    }

    //刷新我观看历史的数据
    public void loadHistory() {
        // Falls back to an empty string when no token has been saved, and that empty token is
        // still sent.
        token = MyApplication.getInstance().preferences.getString("Token", "");//token
        KJHttp kjh = new KJHttp();
        // Request body, for example {"Token":…,"PageIndex":1,"PageSize":10}, serialised to a
        // string and passed through RequestEncoder.encode.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Token", token);//返回token
            jsonObject.put("PageIndex", pageIndex);//当前页的数量
            jsonObject.put("PageSize", pageSize);//每页显示的数量
            // Hands the LookHistory URL, the encoded body and the callback to KJHttp's c method.
            // Replies arrive in onSuccess as a raw string, and transport errors arrive in
            // onFailure.
            kjh.c(ApiConstants.USER_API_BASE_URL + "LookHistory", RequestEncoder.encode(jsonObject.toString()),false,
                    new HttpCallback(WatchPastActivity.this) {
                        @Override
                        public void onSuccess(String result) {
                            Log.e("TAG", "观看历史返回值:" + result);
                            JSONTokener jsonTokener = new JSONTokener(result);
                            try {
                                // A new list here means a reload replaces earlier rows instead of
                                // adding to them.
                                wactchList = new ArrayList<>();
                                JSONObject jo = (JSONObject) jsonTokener.nextValue();
                                boolean resultState = jo.getBoolean("resultState");//正确的返回值
                                // HistoryList is read before resultState is checked. A reply
                                // without that array throws, and the outer catch shows the data
                                // error toast.
                                JSONArray jsonArray = jo.getJSONArray("HistoryList");
                                Log.e("HistoryList","HistoryList"+jsonArray);
                                if (resultState) {
                                    // An empty first page only shows a toast. The empty adapter is
                                    // still built and set below, which clears any old rows.
                                    if (jsonArray.length() == 0) {
                                        Toast.makeText(WatchPastActivity.this,"您没有观看记录", Toast.LENGTH_SHORT).show();
                                    }
                                    // Every entry must carry all eight keys. getString throws on
                                    // any missing key, which drops the whole page into the catch
                                    // block.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String AdvertiseContentPic = jsonArray.getJSONObject(i).getString("AdvertiseContentPic");//观看历史返回的图片
                                        String AdvertiseContentMedia = jsonArray.getJSONObject(i).getString("AdvertiseContentMedia");//观看历史返回的视频
                                        Log.e("AdvertiseContentPic","观看历史图片"+AdvertiseContentPic);
                                        Log.e("AdvertiseContentMedia","观看历史视频"+AdvertiseContentMedia);
                                        String AdvertiseTitle = jsonArray.getJSONObject(i).getString("AdvertiseTitle");//观看历史的名字
                                        String AdvertiseLogo = jsonArray.getJSONObject(i).getString("AdvertiseLogo");//观看历史的图标
                                        String CreateTime = jsonArray.getJSONObject(i).getString("CreateTime");//观看历史的时间
                                        String MediaThumbnail = jsonArray.getJSONObject(i).getString("MediaThumbnail");//视频的缩略图
                                        final String AttachPic = jsonArray.getJSONObject(i).getString("AttachPic");//链接图
                                        final String AttachLink = jsonArray.getJSONObject(i).getString("AttachLink");//链接
                                        Log.e("MediaThumbnail","视频缩略图"+MediaThumbnail);
                                        Wactch wactch = new Wactch();//实体类
                                        wactch.setAdvertiseContentPic(AdvertiseContentPic);
                                        wactch.setAdvertiseContentMedia(AdvertiseContentMedia);
                                        wactch.setAdvertiseTitle(AdvertiseTitle);
                                        wactch.setAdvertiseLogo(AdvertiseLogo);
                                        wactch.setCreateTime(CreateTime);
                                        wactch.setMediaThumbnail(MediaThumbnail);
                                        wactch.setAttachPic(AttachPic);
                                        wactch.setAttachLink(AttachLink);
                                        wactchList.add(wactch);
                                        Log.e("list", "listgk" + wactchList);
                                    }
                                    // A fresh adapter wraps the new list, so later appends from
                                    // loadMore show up through it.
                                    adapter = new WatchListAdapter(wactchList, WatchPastActivity.this);//适配器
                                    Log.e("myadapter", "myadapter" + adapter);
                                    listView.setAdapter(adapter);
                                } else {
                                    String errorMessage = jo.getString("message");
                                    // The server's message is compared as an exact string. Only
                                    // that value triggers logout plus the other-device notice, and
                                    // any other message is shown as sent.
                                    if ("token失效".equals(errorMessage)) {
                                        MyApplication.getInstance().logout();
                                        ToastUtils.showToast(WatchPastActivity.this, "您的账号在其它设备登录");

                                    } else {
                                        ToastUtils.showToast(WatchPastActivity.this, errorMessage);
                                    }
                                }
                                // Closes the dialog on both result branches. The catch block below
                                // closes it as well, so a parse error never leaves it open.
                                LoadingDialog.dismiss();
                            } catch (Exception e) {
                                LoadingDialog.dismiss();
                                ToastUtils.showToast(WatchPastActivity.this, getString(R.string.data_error));
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            // A failed first-page request changes no paging state. It only closes
                            // the dialog and shows the network error text.
                            LoadingDialog.dismiss();
                            ToastUtils.showToast(WatchPastActivity.this, getString(R.string.net_error));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back image is registered here, and it closes the screen.
        switch (v.getId()){
            case R.id.iv_title_leftimage:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A pull-down sends no request. After one second it only resets the header and footer
        // indicators and stamps the refresh time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRefresh();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Raised at once, but the request goes out only when the delayed runnable fires one second
        // later.
        pageIndex += 1;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears both indicators before the request, so the footer stops spinning even
                // while the page is still loading.
                stopRefresh();
                loadMore();
            }
        }, 1000);
    }

    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        //扥数据改变确定刷新时间
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());//获取当前时间
        String time = format.format(date);
        listView.setRefreshTime(time);//设置刷新的时间
    }

    public void loadMore(){
        // Same body as loadHistory, except pageIndex has already been raised by onLoadMore.
        token = MyApplication.getInstance().preferences.getString("Token", "");//token
        KJHttp kjh = new KJHttp();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Token", token);//返回token
            jsonObject.put("PageIndex", pageIndex);//当前页的数量
            jsonObject.put("PageSize", pageSize);//每页显示的数量
            kjh.c(ApiConstants.USER_API_BASE_URL + "LookHistory", RequestEncoder.encode(jsonObject.toString()),false,
                    new HttpCallback(WatchPastActivity.this) {
                        @Override
                        public void onSuccess(String result) {
                            Log.e("TAG", "观看历史返回值:" + result);
                            JSONTokener jsonTokener = new JSONTokener(result);
                            try {
                                JSONObject jo = (JSONObject) jsonTokener.nextValue();
                                boolean resultState = jo.getBoolean("resultState");//正确的返回值
                                JSONArray jsonArray = jo.getJSONArray("HistoryList");
                                Log.e("HistoryList","HistoryList"+jsonArray);
                                if (resultState) {
                                    // An empty page means the server has no more rows. Turning
                                    // pull-to-load off stops further pageIndex increments.
                                    if (jsonArray.length() == 0) {
                                        Toast.makeText(WatchPastActivity.this,"暂无更多数据", Toast.LENGTH_SHORT).show();
                                        listView.setPullLoadEnable(false);
                                    }
                                    // Each entry is parsed exactly as in loadHistory. A missing
                                    // key aborts the page, and rows parsed before the failure stay
                                    // in the list without a notify.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String AdvertiseContentPic = jsonArray.getJSONObject(i).getString("AdvertiseContentPic");//观看历史返回的图片
                                        String AdvertiseContentMedia = jsonArray.getJSONObject(i).getString("AdvertiseContentMedia");//观看历史返回的视频
                                        Log.e("AdvertiseContentPic","观看历史图片"+AdvertiseContentPic);
                                        Log.e("AdvertiseContentMedia","观看历史视频"+AdvertiseContentMedia);
                                        String AdvertiseTitle = jsonArray.getJSONObject(i).getString("AdvertiseTitle");//观看历史的名字
                                        String AdvertiseLogo = jsonArray.getJSONObject(i).getString("AdvertiseLogo");//观看历史的图标
                                        String CreateTime = jsonArray.getJSONObject(i).getString("CreateTime");//观看历史的时间
                                        final String MediaThumbnail = jsonArray.getJSONObject(i).getString("MediaThumbnail");//视频的缩略图
                                        final String AttachPic = jsonArray.getJSONObject(i).getString("AttachPic");//链接图
                                        final String AttachLink = jsonArray.getJSONObject(i).getString("AttachLink");//链接
                                        Log.e("MediaThumbnail","视频缩略图"+MediaThumbnail);
                                        Wactch wactch = new Wactch();//实体类
                                        wactch.setAdvertiseContentPic(AdvertiseContentPic);
                                        wactch.setAdvertiseContentMedia(AdvertiseContentMedia);
                                        wactch.setAdvertiseTitle(AdvertiseTitle);
                                        wactch.setAdvertiseLogo(AdvertiseLogo);
                                        wactch.setCreateTime(CreateTime);
                                        wactch.setMediaThumbnail(MediaThumbnail);
                                        wactch.setAttachPic(AttachPic);
                                        wactch.setAttachLink(AttachLink);
                                        // Appends to the list the adapter already holds.
                                        wactchList.add(wactch);
                                        Log.e("list", "listgk" + wactchList);
                                    }
                                    // Works only because the adapter keeps the same list object.
                                    // It throws if loadHistory never created an adapter, and the
                                    // catch then shows the data error toast.
                                    adapter.notifyDataSetChanged();//刷新适配器
                                    Log.e("myadapter", "myadapter" + adapter);
                                } else {
                                    String errorMessage = jo.getString("message");
                                    if ("token失效".equals(errorMessage)) {
                                        MyApplication.getInstance().logout();
                                        ToastUtils.showToast(WatchPastActivity.this, "您的账号在其它设备登录");

                                    } else {
                                        ToastUtils.showToast(WatchPastActivity.this, errorMessage);
                                    }
                                }
                            } catch (Exception e) {
                                // loadMore never shows the loading dialog, so this path has
                                // nothing to dismiss.
                                ToastUtils.showToast(WatchPastActivity.this, getString(R.string.data_error));
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            // Undoes onLoadMore's increment so the next pull-up retries the page
                            // that failed.
                            pageIndex -= 1;
                            ToastUtils.showToast(WatchPastActivity.this, getString(R.string.net_error));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 观看历史的数据
     * 适配器
     */
    public class WatchListAdapter extends BaseAdapter {
        private LayoutInflater inflater;//填充
        private Context context;
        private List<Wactch> wactchList;

        /**
         * Keeps the caller's list reference rather than a copy, which is what lets loadMore's
         * appends become visible after notifyDataSetChanged.
         */
        public WatchListAdapter(List<Wactch> list, Context context) {
            super();
            this.wactchList = list;
            this.context = context;
            this.inflater = LayoutInflater.from(WatchPastActivity.this);
        }

        @Override
        public int getCount() {
            return wactchList.size();
        }

        @Override
        public Object getItem(int position) {
            return wactchList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, since the entries carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and caches child views only for new rows. Recycled rows get their
            // ViewHolder back from the tag and skip the findViewById lookups.
            if (convertView == null) {
                convertView = View.inflate(WatchPastActivity.this, R.layout.item_watch, null);
                holder = new ViewHolder();
                //初始化组件
                holder.playerImage = (ImageView) convertView.findViewById(R.id.vv_wactcg_player);
                holder.logoImage = (CircleImageViewNew) convertView.findViewById(R.id.watch_AdvertiseLogo);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_watch_name);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_watch_time);
                convertView.setTag(holder);//数据储存起来
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //赋值
            holder.nameText.setText(wactchList.get(position).getAdvertiseTitle());
            // The raw CreateTime string is passed through RequestEncoder.formatTime before
            // display.
            holder.timeText.setText(RequestEncoder.formatTime(wactchList.get(position).getCreateTime()));
            holder.nameText.setText(wactchList.get(position).getAdvertiseTitle());
            Log.e("plurl", "视频缩略图url: " + wactchList.get(position).getMediaThumbnail());
            // The player image shows AdvertiseContentPic, and the MediaThumbnail value above is
            // only logged.
            String urlpic = wactchList.get(position).getAdvertiseContentPic();//获取回传图片
            Log.e("urlpic", "观看历史显示的图片： " + urlpic);
            String url = wactchList.get(position).getAdvertiseLogo();//获取回传logo
            Log.e("url", "观看历史显示的logo： " + url);
            // Loads are issued on every bind, including for recycled rows, so each row gets the
            // images of its current position.
            Picasso.with(context).load(url).into(holder.logoImage);
            Picasso.with(context).load(urlpic).into(holder.playerImage);
            return convertView;
        }

        /**
         * Holds one row's child views so a recycled row can be filled without searching its layout
         * again.
         */
        class ViewHolder {
            private ImageView playerImage;//播放器image
            private CircleImageViewNew logoImage;//logo
            private TextView nameText;//名字
            private TextView timeText;//时间
        }
    }
}
