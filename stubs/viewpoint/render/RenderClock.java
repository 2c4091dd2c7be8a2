// Stand-in for Viewpoint's RenderClock: the render time and the blend switch, set by the host.
package viewpoint.render;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RenderClock {
    public static final RenderClock ON_RENDER = new RenderClock();
    /** Whether views blend between the last two simulation steps. */
    public static final AtomicBoolean BLEND = new AtomicBoolean();
    public long renderNanos;
}
