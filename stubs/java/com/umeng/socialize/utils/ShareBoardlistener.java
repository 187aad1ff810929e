// Stand-in for UMeng's share-board click callback (share and sign-in service).
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.a_2;

public interface ShareBoardlistener {
    void a(a_2 snsPlatform, SHARE_MEDIA media);
}
