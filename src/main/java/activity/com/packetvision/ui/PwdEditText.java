/*
 * Six-digit numeric password field that hides its text and cursor and instead paints six boxes
 * with one dot per typed digit. The length filter caps input at LENGTH. onTextChanged redraws and
 * calls the listener when the length reaches six, and onDraw reads only the text length.
 */
package activity.com.packetvision.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/** 六格的支付密码输入框：每格画一个圆点，输满六位时回调 */
public class PwdEditText extends EditText {

	private static final int LENGTH = 6;

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private InputFinishListener inputFinishListener;

	public interface InputFinishListener {
		void onInputFinish(String password);
	}

	public PwdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setCursorVisible(false);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.GRAY);
		borderPaint.setStrokeWidth(2);
		dotPaint.setColor(Color.BLACK);
	}

	public void setOnInputFinishListener(InputFinishListener listener) {
		this.inputFinishListener = listener;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		invalidate();
		// Fires on every change that leaves six characters, so deleting a digit and typing another
		// fires it again; with no listener nothing is called.
		if (text.length() == LENGTH && inputFinishListener != null) {
			inputFinishListener.onInputFinish(text.toString());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 不画原来的文字，只画六个格子和已输入位数的圆点
		float width = getWidth();
		float height = getHeight();
		// Each box is a sixth of the width, so 300 px gives 50 px boxes, inset one pixel on each
		// side.
		float box = width / LENGTH;
		canvas.drawColor(Color.WHITE);
		for (int i = 0; i < LENGTH; i++) {
			canvas.drawRect(i * box + 1, 1, (i + 1) * box - 1, height - 1, borderPaint);
		}
		int count = getText() == null ? 0 : getText().length();
		// Dot radius is an eighth of the smaller of box width and height, and each dot is centred
		// in its box.
		float radius = Math.min(box, height) / 8;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(i * box + box / 2, height / 2, radius, dotPaint);
		}
	}
}
