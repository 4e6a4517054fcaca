/*
 * Base of the library's undoable edits: each holds its host and a label, and undo and redo both
 * run the same swap.
 */
package com.gardaria.jloox;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * An undoable change of a host object. <code>_undoEdit</code> swaps the stored value with the
 * host's, so the same call serves undo and redo.
 */
abstract class LooxUndoableEdit extends AbstractUndoableEdit {
    private final Object _host;
    private final String _name;

    LooxUndoableEdit(final Object host, final String name) {
        _host = host;
        _name = name;
    }

    Object _getHost() {
        return _host;
    }

    abstract void _undoEdit(boolean fire);

    public String getPresentationName() {
        return _name;
    }

    public void undo() {
        // The superclass checks and flips the undo state first, so a refused undo throws
        // CannotUndoException before the host is touched.
        super.undo();
        _undoEdit(true);
    }

    public void redo() {
        super.redo();
        _undoEdit(true);
    }
}
