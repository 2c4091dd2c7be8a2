// Stand-in for the game's GameServer: only the dedicated-server flag the mod reads.
package zombie.network;

public final class GameServer {
    /** True on a dedicated server; the host sets it. */
    public static boolean server;

    private GameServer() {}
}
