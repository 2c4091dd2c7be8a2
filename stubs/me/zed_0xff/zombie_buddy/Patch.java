// Stand-in for ZombieBuddy's @Patch annotation: only the members this mod uses.
package me.zed_0xff.zombie_buddy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the game or Viewpoint method that the loader wraps with the annotated class's advice. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Patch {
    String className();

    String methodName();

    /** Advice run before the wrapped method. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface OnEnter {}

    /** Advice run after the wrapped method; also after a throw of the given type. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface OnExit {
        Class<? extends Throwable> onThrowable() default NoThrowable.class;
    }

    /** Binds the wrapped method's receiver. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.PARAMETER)
    @interface This {}

    /** Binds the wrapped method's arguments as an Object[]. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.PARAMETER)
    @interface AllArguments {}

    /** Binds the wrapped method's return value. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.PARAMETER)
    @interface Return {}

    /** Binds what the wrapped method threw, or null. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.PARAMETER)
    @interface Thrown {}

    /** Default of OnExit.onThrowable: exit advice is skipped when the method throws. */
    final class NoThrowable extends Throwable {
        private NoThrowable() {}
    }
}
