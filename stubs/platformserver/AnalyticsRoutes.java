/*
 * Part of the stand-in for the game platform's servers: the analytics paths.
 */
package platformserver;

final class AnalyticsRoutes {
    private AnalyticsRoutes() {
    }

    static void register(final PlatformServer server) {
    }
}
