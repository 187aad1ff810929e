// Stand-in for Baidu's indoor album plugin interface (panorama renderer): what IndoorAlbumController provides.
package com.baidu.pano.platform.plugin.listener;

import android.content.Context;

import com.baidu.lbsapi.panoramaview.PanoramaView;

public interface IndoorAlbumService {
    void show(Context context, PanoramaView panoramaView, String panoramaUid, String indoorId);

    void hide();

    void restore();
}
