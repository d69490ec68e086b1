/*
 * Replacement for StompProtocolAndroid's LifecycleEvent (see ua.naiksoftware.stomp.Stomp): the
 * connection opened, closed or failed.
 */
package ua.naiksoftware.stomp.dto;

public class LifecycleEvent {

    private final Type type;
    private final Exception exception;

    public LifecycleEvent(Type type) {
        this(type, null);
    }

    public LifecycleEvent(Type type, Exception exception) {
        this.type = type;
        this.exception = exception;
    }

    public Type getType() {
        return type;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Unlike the real library, this stub has no FAILED_SERVER_HEARTBEAT type.
     */
    public enum Type {
        OPENED, CLOSED, ERROR
    }
}
