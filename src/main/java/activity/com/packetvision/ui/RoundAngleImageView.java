/*
 * An ImageView that clips everything it draws to a rounded rectangle covering the whole view, with
 * a corner radius of 8 dp that is converted to pixels once, in the constructor.
 */
package activity.com.packetvision.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 圆角的ImageView */
public class RoundAngleImageView extends ImageView {

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private float radius;

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Density scales dp to pixels, so at density 2.0 the radius is 16 px.
		radius = 8 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw, so the clip follows any change in the view's size.
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// Saving before the clip and restoring after it keeps the clip from affecting anything
		// drawn later on the same canvas.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
