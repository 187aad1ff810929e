// Stand-in for Baidu's PanoramaView (panorama renderer): a FrameLayout that keeps the uid of the panorama it shows.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {
    private String panoramaUid;

    public PanoramaView(Context context) {
        super(context);
    }

    /**
     * Stores the uid only: the type is ignored and nothing is drawn.
     */
    public void setPanoramaByUid(String uid, int type) {
        panoramaUid = uid;
    }

    public String getPanoramaUid() {
        return panoramaUid;
    }
}
