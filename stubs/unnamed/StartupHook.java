/*
 * Stand-in for outside code that the game's activity names (unnamed.StartupHook) and that is
 * found nowhere. The code tells of no behaviour for attach, so it has none.
 */
package unnamed;

import android.app.Activity;

public class StartupHook {
    public static void attach(Activity activity) {
    }
}
