/*
 * Text view for list rows that sets the default bold typeface after the XML constructor runs,
 * replacing any typeface the layout gave.
 */
package valvitra.com.customLayouts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Row text in the bold face.
 */
public class CustomFontTextBoldView extends AppCompatTextView {

    public CustomFontTextBoldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
