/*
 * Merges consecutive edits of one class on one host, since Swing's undo machinery offers each new
 * edit the previous one to replace.
 */
package com.gardaria.jloox;

import javax.swing.undo.UndoableEdit;

/**
 * An edit that replaces the last edit of the same kind on the same host, so that a run of changes
 * undoes in one step back to the value before the first.
 */
abstract class LooxCollapsableEdit extends LooxUndoableEdit {
    LooxCollapsableEdit(final Object host, final String name) {
        super(host, name);
    }

    abstract void _setValue(LooxCollapsableEdit edit);

    public boolean replaceEdit(final UndoableEdit edit) {
        // Only a live edit of the same class on the same host object, compared by identity, is
        // absorbed.
        if (edit.getClass() != getClass() || !edit.canUndo()
            || ((LooxCollapsableEdit)edit)._getHost() != _getHost())
            return false;
        _setValue((LooxCollapsableEdit)edit);
        edit.die();
        return true;
    }
}
