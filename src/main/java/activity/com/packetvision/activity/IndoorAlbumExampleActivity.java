/*
 * Builds a PanoramaView in code, adds it to the layout's LinearLayout and loads the panorama for
 * PANORAMA_UID. The same uid and INDOOR_ID are then given to an IndoorAlbumController together
 * with the view. Two buttons forward to the controller's hide and restore. One controller is
 * created with the activity and used for all three calls.
 */
package activity.com.packetvision.activity;

import activity.com.packetvision.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.panosdk.plugin.indoor.IndoorAlbumController;

/**
 * Example host of the Baidu panorama indoor plug-in: a panorama view showing a place's panorama with
 * that place's indoor album strip (hide/restore buttons; the strip's exit icon goes back to the panorama).
 */
public class IndoorAlbumExampleActivity extends Activity {
    public static final String PANORAMA_UID = "stub-pano-0001";
    public static final String INDOOR_ID = "stub-indoor-0001";

    private PanoramaView panoramaView;
    private final IndoorAlbumController controller = new IndoorAlbumController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.indoor_album_example);
        // Added below with height 0 and weight 1, so it takes the vertical space the container's
        // other children leave.
        panoramaView = new PanoramaView(this);
        ((LinearLayout) findViewById(R.id.ll_indoor_example)).addView(panoramaView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        panoramaView.setPanoramaByUid(PANORAMA_UID, 0x10002);
        // Runs after the view is attached and its panorama set, using the same uid that loaded it.
        controller.show(this, panoramaView, PANORAMA_UID, INDOOR_ID);
        findViewById(R.id.bt_indoor_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.hide();
            }
        });
        findViewById(R.id.bt_indoor_restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.restore();
            }
        });
    }
}
