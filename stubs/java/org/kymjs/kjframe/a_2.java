// Stand-in for KJFrame image loader (bitmap library): shows a remote image through Picasso.
package org.kymjs.kjframe;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class a_2 {
    public void a(View view, String url) {
        Picasso.with(view.getContext()).load(url).into((ImageView) view);
    }
}
