// Stand-in for NeoForge's event bus (not served here).
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** The listener gets only events of the type it takes. */
    <T> void addListener(Consumer<T> listener);

    void post(Object event);
}
