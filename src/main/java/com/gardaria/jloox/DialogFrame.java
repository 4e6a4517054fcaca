/*
 * Wraps a Swing JDialog, so callers build, size, place, show and dispose a dialog through one
 * object; the owner frame is taken from the component passed in.
 */
package com.gardaria.jloox;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A dialog window owned by the frame of a view.
 */
public class DialogFrame {
    private final JDialog _dialog;

    public DialogFrame(final Component owner, final String title, final boolean modal) {
        // With no owner the dialog is attached to JOptionPane's shared root frame; otherwise it is
        // attached to the frame that contains the owner.
        final Frame frame = owner == null ? JOptionPane.getRootFrame() : JOptionPane.getFrameForComponent(owner);
        _dialog = new JDialog(frame, title, modal);
    }

    public Component getDialog() {
        return _dialog;
    }

    public Container getContentPane() {
        return _dialog.getContentPane();
    }

    /**
     * Puts the dialog in the middle of its owner, or of the screen.
     */
    public void center() {
        _dialog.setLocationRelativeTo(_dialog.getOwner());
    }

    public void pack() {
        _dialog.pack();
    }

    public void setVisible(final boolean visible) {
        _dialog.setVisible(visible);
    }

    public void dispose() {
        _dialog.dispose();
    }

    public static int showConfirmDialog(final Component parent, final String message, final String title,
                                        final int optionType, final int messageType) {
        // Returns the JOptionPane option the user chose, such as OK_OPTION or CLOSED_OPTION.
        return JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType);
    }
}
