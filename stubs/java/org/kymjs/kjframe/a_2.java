// Stand-in for KJFrame image loader (bitmap library): shows a remote image through Picasso.
package org.kymjs.kjframe;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class a_2 {
    /** Shows the image at url in the view; an empty address leaves the view as it is. */
    public void a(View view, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        Picasso.with(view.getContext()).load(url).into((ImageView) view);
    }
}
