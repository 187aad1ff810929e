/*
 * A NumberPicker subclass that adds no behaviour of its own; its only constructor passes the XML
 * attributes to the platform picker so that layouts can inflate it.
 */
package activity.com.packetvision.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/** 日期选择用的滚轮 */
public class QNumberPicker extends NumberPicker {

	public QNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
