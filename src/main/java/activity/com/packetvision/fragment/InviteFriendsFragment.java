/*
 * Shows the signed-in user's invite page: avatar, nickname, region and a QR code that encodes an
 * invite address carrying the stored UserId. Profile data comes from a cached JSON string in
 * preferences when present. Otherwise it comes from the PersonalCenter_2 request, whose reply is
 * then cached for later. Either path sets personalCenter and then calls createQrCodeFile, which
 * downloads the avatar and writes a JPEG QR code with the avatar in its centre on a worker thread
 * before posting it to the image view. The host must be an InviteFriendsActivity, since the
 * request callback and the rule dialog cast getActivity() to it.
 */
package activity.com.packetvision.fragment;

import activity.com.packetvision.MyApplication;
import activity.com.packetvision.R;
import activity.com.packetvision.util.ApiConstants;
import activity.com.packetvision.activity.InviteFriendsActivity;
import activity.com.packetvision.util.AppUtils;
import activity.com.packetvision.util.HttpCallback;
import activity.com.packetvision.util.ImageSaver;
import activity.com.packetvision.util.RequestEncoder;
import activity.com.packetvision.util.StringUtils;
import activity.com.packetvision.util.ToastUtils;
import activity.com.packetvision.domin.GetPersonalCenter;
import activity.com.packetvision.ui.CircleImageViewNew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;

public class InviteFriendsFragment extends Fragment {

    private ImageView qrCodeView;
    private CircleImageViewNew userIcon;
    private TextView userNameView, cityView;
    private Button inviteRuleButton;
    /**
     * Set only by newInstance and shared by every instance. It is used for toasts, the rule dialog
     * inflater and saving to the gallery, so newInstance must run before those paths.
     */
    private static Context context;
    /**
     * Written on the worker thread in createQrCodeFile. It stays null when the profile has no
     * avatar, and then the QR code is saved without an overlay.
     */
    private Bitmap avatarBitmap;
    /**
     * Pixel size of the QR bitmap, fixed in the constructor; the encoder, the pixel array and the
     * overlay scaling all depend on it.
     */
    private int qrWidth;
    private int qrHeight;
    /**
     * Invite address built in createQrCodeFile from the stored UserId; it is the text encoded in
     * the QR code.
     */
    private String shareUrl;
    /**
     * Kept across view re-creation so onCreateView can return the same tree instead of inflating
     * again.
     */
    private View rootView;
    /**
     * Profile parsed from cached or fetched JSON. It must be non-null before createQrCodeFile
     * runs, because that method's worker thread reads Avatar from it.
     */
    private GetPersonalCenter personalCenter;
    /**
     * Resolved while the fragment is constructed, using the application context because no host is
     * attached yet. The same file is overwritten on each generation and then decoded for display.
     */
    final String qrCodePath = getStorageDir(MyApplication.getInstance()) + File.separator + "qr.jpg";

    /**
     * Stores the given context in the static field rather than in fragment arguments; the returned
     * fragment has no other setup.
     */
    public static InviteFriendsFragment newInstance(Context mContext) {
        context = mContext;
        InviteFriendsFragment inviteFriendsFragment = new InviteFriendsFragment();

        return inviteFriendsFragment;
    }

    /**
     * Converts 230 dp to pixels once, so the QR code has the same physical size at any screen
     * density.
     */
    public InviteFriendsFragment() {

        qrWidth = AppUtils.dpToPx(230);
        qrHeight = AppUtils.dpToPx(230);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null check makes later calls reuse the first inflated tree and the view references
        // found in it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_invitefriends, null);
            qrCodeView = (ImageView) rootView.findViewById(R.id.iv_qr_code);
            userIcon = (CircleImageViewNew) rootView.findViewById(R.id.iv_user_icon);
            userNameView = (TextView) rootView.findViewById(R.id.tv_user_name);
            inviteRuleButton = (Button) rootView.findViewById(R.id.bt_withdraw);
            cityView = (TextView) rootView.findViewById(R.id.tv_ciy);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String province = MyApplication.getInstance().preferences.getString("Province", "");
        String city = MyApplication.getInstance().preferences.getString("City", "");
        String county = MyApplication.getInstance().preferences.getString("County", "");
        // Region text is the city followed by the county with no separator; missing keys give
        // empty strings.
        cityView.setText(city + county);
        String personalCenterJson = MyApplication.getInstance().preferences.getString("PersonalCenterJson", "");

        // A cached profile avoids a network round trip. Only when the cache is missing or empty is
        // the server asked, and that reply then refills the cache.
        if (!StringUtils.isEmpty(personalCenterJson)) {

            personalCenter = MyApplication.gson.fromJson(personalCenterJson, GetPersonalCenter.class);
            MyApplication.imageLoader.displayImage(personalCenter.Avatar, userIcon, MyApplication.avatarImageOptions);
            userNameView.setText(personalCenter.Nick);
            createQrCodeFile();
        } else {
            fetchPersonalCenter();
        }

        inviteRuleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                showInviteRule();
            }

        });

    }

    /**
     * Builds the share address, then hands the slow work to a new thread: the avatar download
     * (skipped when Avatar is empty) and QR encoding to qrCodePath. Only when the file was written
     * and the fragment is still attached is the file decoded and set on the view, and that step
     * runs on the UI thread because views may only be touched there.
     */
    private void createQrCodeFile() {

        String userId = MyApplication.getInstance().preferences.getString("UserId", "");
        // The invite page address gets invite_id set to the stored UserId. An empty UserId still
        // yields an address, only with an empty parameter.
        shareUrl = "http://www.invite.example/indexd.html" + "?invite_id=" + userId;
        if (StringUtils.isEmpty(qrCodePath)) {
            Log.d("InviteFriends", "filePath is null ");
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    if (!StringUtils.isEmpty(personalCenter.Avatar)) {

                        avatarBitmap = ImageSaver.downloadBitmap(personalCenter.Avatar);
                    }
                    boolean isSuccessful = writeQrCodeFile(shareUrl, qrWidth, qrHeight, avatarBitmap, qrCodePath);
                    // getActivity() returns null once the fragment is detached, so in that case
                    // the result is dropped rather than posted to a missing host.
                    Activity activity = getActivity();

                    if (isSuccessful && activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                qrCodeView.setImageBitmap(BitmapFactory.decodeFile(qrCodePath));
                            }
                        });
                    }

                }
            }).start();

        }


    }

    /**
     * Sends the stored token as an encoded JSON body. On success with resultState true, it
     * generates the QR code, fills in the avatar and nickname, and caches the raw reply under
     * PersonalCenterJson for onActivityCreated to read next time. A token-expired message logs the
     * user out and shows a notice about a login on another device. Any other failure message is
     * shown as is, and network or encoding errors show the generic network error.
     */
    public void fetchPersonalCenter() {

        String token = MyApplication.getInstance().preferences.getString("Token", "");

        KJHttp kjHttp = new KJHttp();
        JSONObject param = new JSONObject();
        try {
            param.put("Token", token);
            kjHttp.c(ApiConstants.USER_API_BASE_URL + "PersonalCenter_2", RequestEncoder.encode(param.toString()), false,
                    new HttpCallback((InviteFriendsActivity) getActivity()) {

                        @Override
                        public void onSuccess(String t) {

                            personalCenter = MyApplication.gson.fromJson(t, GetPersonalCenter.class);
                            // createQrCodeFile runs only after personalCenter is assigned, since
                            // its thread reads the avatar from it.
                            if (personalCenter.resultState) {
                                createQrCodeFile();
                                MyApplication.imageLoader.displayImage(personalCenter.Avatar, userIcon, MyApplication.avatarImageOptions);
                                userNameView.setText(personalCenter.Nick);

                                // commit() writes synchronously, so the cache is stored before the
                                // callback returns.
                                MyApplication.getInstance().editor.putString("PersonalCenterJson", t).commit();
                            } else if ("token失效".equals(personalCenter.message)) {

                                MyApplication.getInstance().logout();
                                ToastUtils.showToast(context, "您的账号在其它设备登录");

                            } else {
                                ToastUtils.showToast(context, personalCenter.message);
                            }

                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {

                            ToastUtils.showToast(context, getString(R.string.net_error));
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(context, getString(R.string.net_error));
        }

    }


    /**
     * Does nothing until a QR image has been set on the view. It enables the drawing cache to read
     * the view as rendered, copies that bitmap and saves the copy to the gallery. It then disables
     * the cache so the cache is not kept.
     */
    public void saveQrCodeToAlbum() {

        if (qrCodeView.getDrawable() != null) {

            qrCodeView.setDrawingCacheEnabled(true);

            Bitmap viewBitmap = Bitmap.createBitmap(qrCodeView.getDrawingCache());
            ImageSaver.saveBitmapToGallery(context, viewBitmap);

            qrCodeView.setDrawingCacheEnabled(false);
        }
    }


    /**
     * Dims the host window, then shows the rule text in a custom dialog that only the close icon
     * can dismiss. The dismiss listener restores the window alpha, which pairs with dimWindow
     * however the dialog goes away.
     */
    public void showInviteRule() {

        ((InviteFriendsActivity) getActivity()).dimWindow();// 屏幕变暗

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.ruledialog, null);
        ImageView cancleButton = (ImageView) view.findViewById(R.id.iv_cancle_inviterule);
        TextView inviteRuleTv = (TextView) view.findViewById(R.id.lv_invite_rule);
        inviteRuleTv.setText("1.被邀请人每看一个广告，邀请人都会获得0.005元分成.\n" +
                "2. 邀请人数无上限，邀请的人越多，广告分成越多，躺着数钱到手软！");

        final Dialog dialog = new AlertDialog.Builder(context).create();
        // show() comes before setContentView so that the dialog's own layout is already installed
        // and is then replaced by the rule view.
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.setCanceledOnTouchOutside(false);//禁止点击周围空白处关闭弹出框。
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                ((InviteFriendsActivity) getActivity()).resetWindowAlpha();

            }
        });

    }


    /**
     * Encodes url at qrWidth by qrHeight directly into a bitmap and sets it on the view, with no
     * file and no overlay. A null or empty url leaves the view unchanged, and an encoding failure
     * is only logged.
     */
    private void showQrCode(String url) {
        try {
            // 判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix matrix = new QRCodeWriter()
                    .encode(url, BarcodeFormat.QR_CODE,
                            qrWidth, qrHeight, hints);

            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[qrWidth * qrHeight];
            // Each module set in the matrix becomes opaque black and every other pixel opaque
            // white, so the bitmap is a plain two-colour code.
            for (int y = 0; y < qrHeight; y++) {
                for (int x = 0; x < qrWidth; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * qrWidth + x] = 0xff000000;
                    } else {
                        pixels[y * qrWidth + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(qrWidth,
                    qrHeight, Bitmap.Config.ARGB_8888);

            bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);

            qrCodeView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }


    /**
     * 生成二维码图片, 内容为url地址, 并存入指定内存地址
     *
     * @param url            内容, 这里为url地址
     * @param qrImgWidth     二维码图片的宽
     * @param qrImgHeight    二维码图片的高
     * @param overlayBitmap  覆盖在二维码图片中间位置的原始图片(比如头像), 如不需要可传null
     * @param fileToSavePath 保存二维码图片的内存地址
     * @return 是否保存成功
     */
    private static boolean writeQrCodeFile(String url, int qrImgWidth,
                                           int qrImgHeight, Bitmap overlayBitmap, String fileToSavePath) {

        boolean isSaved = false;
        Bitmap bitmap = null;
        try {
            // 判断URL合法性
            if (url == null || "".equals(url)) {
                return isSaved;
            }

            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 使用的编码方式
            // Level H is ZXing's highest error correction, which lets the code still scan while
            // the avatar covers its centre.
            hints.put(EncodeHintType.ERROR_CORRECTION,
                    ErrorCorrectionLevel.H); // 容错级别
            BitMatrix matrix = new QRCodeWriter()
                    .encode(url, BarcodeFormat.QR_CODE,
                            qrImgWidth, qrImgHeight, hints);
            // Row-major layout: pixel (x, y) is stored at y * width + x, so in a 690 pixel wide
            // image the point (2, 1) lands at index 692.
            int[] pixels = new int[qrImgWidth * qrImgHeight];
            for (int y = 0; y < qrImgHeight; y++) {
                for (int x = 0; x < qrImgWidth; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * qrImgWidth + x] = 0xff000000;
                    } else {
                        pixels[y * qrImgWidth + x] = 0xffffffff;
                    }
                }
            }

            bitmap = Bitmap.createBitmap(qrImgWidth, qrImgHeight,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, qrImgWidth, 0, 0, qrImgWidth,
                    qrImgHeight);

            // With an overlay, bitmap is replaced by the composed result. That result is null if
            // drawing failed, in which case nothing is written and false is returned.
            if (overlayBitmap != null) {


                bitmap = overlayBitmap(bitmap, overlayBitmap);

            }

            if (bitmap != null) {
                FileOutputStream out = new FileOutputStream(fileToSavePath);
                // Saved as JPEG at quality 100. The return value of compress becomes the result,
                // so a failed encode also reports false.
                isSaved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            }

        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // False also covers a null or empty url, encoder errors and file errors, all of which are
        // only logged.
        return isSaved;
    }

    /**
     * Draws the QR bitmap onto a new ARGB bitmap of the same size, then draws the overlay centred
     * and scaled about the centre so that its width becomes one fifth of the QR width, keeping its
     * aspect ratio. A null or zero-sized base gives null, while a null or zero-sized overlay
     * returns the base unchanged.
     */
    private static Bitmap overlayBitmap(Bitmap bitmap, Bitmap overlay) {
        if (bitmap == null) {
            return null;
        } else if (overlay == null) {
            return bitmap;
        }

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        int overlayHeight = overlay.getHeight();
        int overlayWidth = overlay.getWidth();

        if (height == 0 || width == 0)
            return null;

        if (overlayHeight == 0 || overlayWidth == 0)
            return bitmap;

        // 覆盖图缩放到二维码宽度的五分之一
        float size = width;
        size = size * 1.0f / 5;

        // Example: a 690 pixel QR code gives size 138, and a 100 pixel wide avatar gives
        // scaleRatio 1.38, so a 100 by 80 avatar is drawn as 138 by 110.4 pixels.
        float scaleRatio = size / overlayWidth;

        Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(finalBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // Scaling about the centre point and then drawing at the centred offset keeps the
            // overlay centred at any ratio; integer division can shift it by half a pixel for odd
            // sizes.
            canvas.scale(scaleRatio, scaleRatio, width / 2, height / 2);
            canvas.drawBitmap(overlay, (width - overlayWidth) / 2,
                    (height - overlayHeight) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            // Any drawing error yields null, which writeQrCodeFile treats as nothing to save.
            finalBitmap = null;
            e.getStackTrace();
        }

        return finalBitmap;
    }

    /**
     * Prefers the app-specific external files directory when external storage is mounted and that
     * call returns a directory. Otherwise it falls back to internal files, so a path is always
     * returned.
     */
    private String getStorageDir(Context context) {

        String cacheDir;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                cacheDir = file.getAbsolutePath();
                return cacheDir;
            }
        }
        cacheDir = context.getFilesDir().getAbsolutePath();
        return cacheDir;
    }

}
