// Stand-in for ZombieBuddy's Exposer annotation: only the member this mod uses.
package me.zed_0xff.zombie_buddy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks classes whose public static methods the game's Lua may call. */
public final class Exposer {
    private Exposer() {}

    /** Exposes the class to Lua under the given name. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface LuaClass {
        String name();
    }
}
