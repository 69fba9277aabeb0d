/*
 * Stand-in for the Android support library v4 FragmentManager. The game only passes it on; no
 * support fragments are used.
 */
package android.support.v4.app;

public class FragmentManager {
}
