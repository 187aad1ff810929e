/*
 * Builds its whole layout in code: a horizontal bar with a fixed-size exit icon on the left and a
 * horizontally scrolling row of point items taking the rest of the width. setData replaces that
 * row with one item per IndoorPoint, in list order, each showing a placeholder photo above the
 * point's name. Tapping an item asks the PanoramaView passed to setData to show that point by its
 * id. The exit icon forwards to the listener set through setOnClickExitListner, if one has been
 * set. All sizes are given in dp and converted with ScreenUtils.dipToPx.
 */
package com.baidu.panosdk.plugin.indoor.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.panosdk.plugin.indoor.image.BitmapAssets;
import com.baidu.panosdk.plugin.indoor.model.IndoorPoint;
import com.baidu.panosdk.plugin.indoor.util.ScreenUtils;

import java.util.ArrayList;

/**
 * 室内精选照片条：沿全景图底部，每个点一项（出入口在前），左侧为退出按钮
 */
public class IndoorAlbumView extends LinearLayout {

    public interface OnClickExitListener {
        void onClickExit();
    }

    private PanoramaView panoramaView;
    private OnClickExitListener onClickExitListener;
    private final LinearLayout itemsLayout;

    public IndoorAlbumView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);
        // There is 4 dp of padding on every side of the bar.
        int pad = ScreenUtils.dipToPx(4, context);
        setPadding(pad, pad, pad, pad);

        ImageView exitView = new ImageView(context);
        exitView.setImageBitmap(BitmapAssets.exitIcon);
        int exitSize = ScreenUtils.dipToPx(40, context);
        // The exit icon is a fixed 40 dp square.
        addView(exitView, new LayoutParams(exitSize, exitSize));
        exitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before a listener is set, tapping the icon does nothing.
                if (onClickExitListener != null) {
                    onClickExitListener.onClickExit();
                }
            }
        });

        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(HORIZONTAL);
        scrollView.addView(itemsLayout);
        // A width of 0 with weight 1 makes the scroll view take whatever width is left after the
        // exit icon.
        addView(scrollView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setOnClickExitListner(OnClickExitListener listener) {
        this.onClickExitListener = listener;
    }

    /** 每个点一项；点击一项在全景图中显示该点 */
    public void setData(PanoramaView panoramaView, ArrayList<IndoorPoint> points) {
        // Item click handlers read this field when tapped, not when built, so they always use the
        // most recent PanoramaView passed in.
        this.panoramaView = panoramaView;
        // Clearing first makes repeated calls replace the items instead of appending to them.
        itemsLayout.removeAllViews();
        Context context = getContext();
        int width = ScreenUtils.dipToPx(80, context);
        int height = ScreenUtils.dipToPx(60, context);
        int margin = ScreenUtils.dipToPx(4, context);
        // An empty list leaves the row empty, and a null list throws NullPointerException.
        for (final IndoorPoint point : points) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);

            ImageView photo = new ImageView(context);
            // FIT_XY stretches the image to exactly 80 by 60 dp, ignoring its aspect ratio.
            photo.setScaleType(ImageView.ScaleType.FIT_XY);
            // Every item shows the same defaultPhoto bitmap; no image is loaded per point here.
            photo.setImageBitmap(BitmapAssets.defaultPhoto);
            item.addView(photo, new LayoutParams(width, height));

            TextView name = new TextView(context);
            name.setText(point.name);
            name.setTextColor(Color.WHITE);
            name.setTextSize(12);
            // The name stays on one line within the item's 80 dp width.
            name.setSingleLine(true);
            name.setGravity(Gravity.CENTER);
            item.addView(name, new LayoutParams(width, LayoutParams.WRAP_CONTENT));

            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the point's id together with a fixed second argument.
                    IndoorAlbumView.this.panoramaView.setPanoramaByUid(point.id, 0x10002);
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // 4 dp margins on each side put adjacent items 8 dp apart.
            params.setMargins(margin, 0, margin, 0);
            itemsLayout.addView(item, params);
        }
    }
}
