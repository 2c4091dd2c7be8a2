// Stand-in for the game's IsoCell: the mod only names the type.
package zombie.iso;

public class IsoCell {
}
