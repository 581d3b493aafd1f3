package valvitra.com.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog type.
 */
public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Context context) {
        super(context);
    }
}
