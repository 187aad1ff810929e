/*
 * EditText that shows a clear icon as its right compound drawable only while it is focused and not
 * empty. The icon comes from the XML right drawable or, failing that, an 18 dp light-grey circle.
 * The text watcher and onFocusChanged toggle it, and onTouchEvent empties the text when a touch is
 * released over it.
 */
package activity.com.packetvision.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** 带清除按钮的输入框：有文字且获得焦点时右侧显示清除按钮，点它清空 */
public class ClearEditText extends EditText {

	private Drawable clearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 is the right drawable; it is read before setClearIconVisible(false) removes it
		// from the view.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			ShapeDrawable shape = new ShapeDrawable(new OvalShape());
			shape.getPaint().setColor(Color.LTGRAY);
			// Scales 18 dp to pixels, for example 27 px at density 1.5.
			int size = (int) (18 * context.getResources().getDisplayMetrics().density);
			shape.setIntrinsicWidth(size);
			shape.setIntrinsicHeight(size);
			clearDrawable = shape;
		}
		// setCompoundDrawables uses the drawable's own bounds, so they must be set here.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (hasFocus()) {
					setClearIconVisible(s.length() > 0);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && getText().length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checks the drawable currently shown, so taps do nothing while the icon is hidden.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// With width 300, total right padding 40 and plain padding 10, releases at x between
			// 260 and 290 count as on the icon.
			boolean onIcon = event.getX() > getWidth() - getTotalPaddingRight()
					&& event.getX() < getWidth() - getPaddingRight();
			if (onIcon) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
	}
}
