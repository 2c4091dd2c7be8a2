// Stand-in for the game's IsoPlayer.
package zombie.characters;

public class IsoPlayer extends IsoGameCharacter {
    /** True for the player at this machine's keyboard. */
    public boolean localPlayer;

    public boolean isLocalPlayer() {
        return localPlayer;
    }
}
