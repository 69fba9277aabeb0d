/*
 * Stand-in for the Android support library v4 FragmentActivity, as far as the game's activity
 * chain uses it: it gives getSupportFragmentManager().
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private final FragmentManager mFragments = new FragmentManager();

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }
}
