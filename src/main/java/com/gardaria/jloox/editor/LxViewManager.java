/*
 * Saves and restores keyboard focus around a shown frame or dialog through one static slot. The
 * focus call records the current permanent focus owner, and the unfocus call brings that
 * component's window to the front and asks for its focus back. The calls must pair in that order,
 * since a second save before a restore overwrites the first.
 */
package com.gardaria.jloox.editor;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Keeps the keyboard focus on the editor's current frame while a dialog of it is shown.
 */
public class LxViewManager {
    private static Component _current;

    private LxViewManager() {
    }

    /**
     * Remembers the component that has the focus when the named frame is shown.
     */
    public static void focusOnCurrentInternalFrame(final String name) {
        _current = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
    }

    /**
     * Gives the focus back to the component that had it when the named frame was shown.
     */
    public static void unfocusOnCurrentInternalFrame(final String name) {
        // The slot is cleared before the focus is restored, so a repeated unfocus call does
        // nothing.
        final Component c = _current;
        _current = null;
        // A component that is no longer showing is skipped, and no focus request is made for it.
        if (c != null && c.isShowing()) {
            final Window w = SwingUtilities.getWindowAncestor(c);
            if (w != null)
                w.toFront();
            c.requestFocusInWindow();
        }
    }
}
