package de.pellerio.acop.displayers.tarantula;

import java.util.EventObject;

/**
 * Event class to archive notification of the update state.
 *
 */
final class TarantulaEvent extends EventObject {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID
            = -4693409957886923420L;

    /**
     * The update state of the event.
     */
    private final TarantulaPanel.ERefresh state;

    /**
     * The constructor creates an update event with the state.
     *
     * @param source the source.
     * @param state the state of the event ans its source.
     */
    TarantulaEvent(
            final Object source,
            final TarantulaPanel.ERefresh state) {
        // EventObject rejects a null source. The state may be null, but toString would then throw.
        super(source);
        this.state = state;
    }

    /**
     * Returns the update state.
     *
     * @return the update state.
     */
    public TarantulaPanel.ERefresh getUpdateState() {
        return this.state;
    }

    /**
     * Returns the string representation of the update state.
     *
     * @return the string representation of the update state.
     */
    @Override
    public String toString() {
        // This returns the enum constant name, such as RUNNING or FINISHED.
        return this.state.toString();
    }
}
