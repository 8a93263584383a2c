package helpers;

import android.content.Context;

import com.brasanor.linked.util.Loaders;

/**
 * Shows the alert as soon as it is created.
 */
public class MyAlertDialog {

    public MyAlertDialog(Context context, String title, String message) {
        Loaders.showAlertDialog(context, title, message);
    }
}
