/*
 * Each of the three constructors mirrors a TextView constructor and then sets end truncation, so
 * the setting applies both when built in code and when inflated from XML. Because setEllipsize
 * runs after the XML attributes are applied, it overrides any android:ellipsize given in the
 * layout.
 */
package futbol.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

// TEXTVIEW QUE TERMINA CON PUNTOS SUSPENSIVOS EL TEXTO QUE NO CABE
public class EllipsizingTextView extends TextView {

	public EllipsizingTextView(Context context) {
		super(context);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setEllipsize(TextUtils.TruncateAt.END);
	}

}
