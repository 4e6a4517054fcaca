/*
 * A listener registry that skips null and repeated entries; fire takes a snapshot of the list and
 * passes one event from the Feeder to each entry in order.
 */
package com.gardaria.jloox;

import java.io.Serializable;
import java.util.Vector;

/**
 * A list of listeners. A <code>Feeder</code> makes the event once and hands it to each listener.
 */
class Listener implements Serializable {
    private final Vector _list = new Vector();

    interface Feeder {
        Object getEvent(Object src);

        void fire(Object listener, Object event);
    }

    void add(final Object l) {
        if (l != null && !_list.contains(l))
            _list.add(l);
    }

    void remove(final Object l) {
        _list.remove(l);
    }

    int getSize() {
        return _list.size();
    }

    /**
     * Listeners added or removed while firing take effect from the next event.
     */
    void fire(final Feeder feeder) {
        if (_list.isEmpty())
            return;
        final Object[] l = _list.toArray();
        // The event is made only when there is at least one listener, and the src passed to the
        // Feeder is this list, not a component.
        final Object evt = feeder.getEvent(this);
        for (int i = 0; i < l.length; i++)
            feeder.fire(l[i], evt);
    }
}
