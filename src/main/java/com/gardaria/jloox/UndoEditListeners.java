/*
 * Delivers an UndoableEditEvent to the undoable edit listeners. It hands the Listener base's fire
 * a Feeder that builds the event from the given source and edit, and casts each listener to
 * UndoableEditListener to call undoableEditHappened.
 */
package com.gardaria.jloox;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * The undoable edit listeners of a host.
 */
class UndoEditListeners extends Listener {
    void fireHappened(final Object source, final LooxUndoableEdit edit) {
        fire(new Feeder() {
            public Object getEvent(final Object src) {
                return new UndoableEditEvent(source, edit);
            }

            public void fire(final Object l, final Object evt) {
                ((UndoableEditListener)l).undoableEditHappened((UndoableEditEvent)evt);
            }
        });
    }
}
