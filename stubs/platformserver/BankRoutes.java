/*
 * Part of the stand-in for the game platform's servers: the bank paths.
 */
package platformserver;

final class BankRoutes {
    private BankRoutes() {
    }

    static void register(final PlatformServer server) {
    }
}
