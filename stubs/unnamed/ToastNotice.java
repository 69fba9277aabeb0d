/*
 * Stand-in for outside code that the game's activity names (unnamed.ToastNotice) and that is
 * found nowhere. toast shows a short toast naming the app.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

public class ToastNotice {
    public static void toast(Activity activity) {
        Toast.makeText(activity, activity.getApplicationInfo().loadLabel(activity.getPackageManager()),
                Toast.LENGTH_SHORT).show();
    }
}
