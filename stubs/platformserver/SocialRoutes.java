/*
 * Part of the stand-in for the game platform's servers: the social paths.
 */
package platformserver;

final class SocialRoutes {
    private SocialRoutes() {
    }

    static void register(final PlatformServer server) {
    }
}
