// Stand-in for UMeng's share-board platform entry (share and sign-in service): only passed to ShareBoardlistener.
package com.umeng.socialize.shareboard;

public class a_2 {
}
