package seltedor.seatech.customproject.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

/**
 * Logging and dialog helpers shared by the screens and the transport handlers.
 */
public class Utils {

    public static void showLog(Object source, String message) {
        // The tag is the simple class name of the source, such as WebViewActivity. An anonymous
        // class gives an empty tag.
        Log.d(source.getClass().getSimpleName(), message);
    }

    /**
     * The message of an exception, else the object's text.
     */
    public static String getErrorMessage(Object error) {
        if (error instanceof Exception) {
            // May be null when the exception carries no message.
            return ((Exception) error).getMessage();
        }
        // A null error becomes the text "null".
        return String.valueOf(error);
    }

    public static void showErrorDialog(Activity activity, Object error) {
        showConfirmationDialog(activity, getErrorMessage(error));
    }

    public static void showConfirmationDialog(Activity activity, String message) {
        // OK only dismisses the dialog because no listener is attached.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
