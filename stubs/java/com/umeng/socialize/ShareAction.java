// Stand-in for UMeng's ShareAction (share and sign-in service): a share succeeds at once; open() lets the user pick the platform.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private ShareContent content = new ShareContent();
    private UMShareListener listener;
    private SHARE_MEDIA[] displayList = {};
    private ShareContent[] contentList = {};
    private UMShareListener[] listenerList = {};

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        content.mText = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        content.mTitle = title;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        content.mTargetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        content.mMedia = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    /** Content per entry of the display list; entries past its end use its last one. */
    public ShareAction setContentList(ShareContent... list) {
        contentList = list;
        return this;
    }

    /** Listener per entry of the display list; entries past its end use its last one. */
    public ShareAction setListenerList(UMShareListener... list) {
        listenerList = list;
        return this;
    }

    /**
     * Nothing is sent and the media is never used. Unlike UMeng, the callback only ever gets
     * onResult, posted to the main thread, and never onError or onCancel.
     */
    public void share() {
        Log.d("ShareAction", platform + ": " + content.mTitle + " " + content.mText + " " + content.mTargetUrl);
        final UMShareListener l = listener;
        final SHARE_MEDIA p = platform;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onResult(p);
                }
            });
        }
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = displayList[i].name();
        }
        // A plain dialog of enum names stands in for UMeng's share board. The picked entry's
        // platform, content and listener stay set for later shares.
        new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                platform = displayList[which];
                if (contentList.length > 0) {
                    content = contentList[Math.min(which, contentList.length - 1)];
                }
                if (listenerList.length > 0) {
                    listener = listenerList[Math.min(which, listenerList.length - 1)];
                }
                share();
            }
        }).show();
    }
}
