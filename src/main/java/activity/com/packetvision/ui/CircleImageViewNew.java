/*
 * onDraw clips the canvas to a circle centred in the view, with a radius of half the shorter side,
 * before ImageView draws.
 */
package activity.com.packetvision.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 圆形的ImageView：把内容裁成内切圆 */
public class CircleImageViewNew extends ImageView {

	private final Path clipPath = new Path();

	public CircleImageViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A 200 by 100 view gets radius 50 centred at (100, 50).
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		clipPath.reset();
		clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		// save and restore keep the clip from reaching later drawing on the same canvas.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
