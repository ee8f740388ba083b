// Stand-in for NeoForge's event bus (not served here). The type a listener takes is erased, so
// an event is offered to each listener, and one whose cast into the listener's type fails at the
// listener's entry, before its body runs, is of another type and skipped.
package net.neoforged.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.neoforged.bus.api.IEventBus;

public final class EventBus implements IEventBus {
    private final List<Consumer<Object>> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> void addListener(Consumer<T> listener) {
        listeners.add((Consumer<Object>) listener);
    }

    @Override
    public void post(Object event) {
        // NeoForge resolves each listener's event type when added; here every listener is tried on
        // each post.
        for (Consumer<Object> listener : listeners) {
            try {
                listener.accept(event);
            } catch (ClassCastException exception) {
                if (!isListenerEntry(exception)) {
                    throw exception;
                }
            }
        }
    }

    /** The generated listener class is hidden from stack traces, so the cast fails right here. */
    private static boolean isListenerEntry(ClassCastException exception) {
        for (StackTraceElement frame : exception.getStackTrace()) {
            if (!frame.getClassName().contains("$$Lambda")) {
                return frame.getClassName().equals(EventBus.class.getName());
            }
        }
        return false;
    }
}
