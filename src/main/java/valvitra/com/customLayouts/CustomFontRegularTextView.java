/*
 * Text view for list rows that adds nothing to the AppCompat text view and so keeps the default
 * typeface.
 */
package valvitra.com.customLayouts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Row text in the regular face.
 */
public class CustomFontRegularTextView extends AppCompatTextView {

    public CustomFontRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
