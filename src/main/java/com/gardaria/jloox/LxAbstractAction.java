/*
 * Base for the library's Swing actions. It stores the label, tooltip, command and original values
 * in the action's key-value table. Every invocation is wrapped in the optional global processor's
 * pre- and post-hooks around the subclass's processAction.
 */
package com.gardaria.jloox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * An action of the library: a Swing action with a label, a tooltip and an icon. The label and
 * tooltip it was made with are kept under the keys OriginalLabel and OriginalTooltip; an original
 * icon is set under OriginalIcon. <code>actionPerformed</code> runs <code>processAction</code>
 * between the hooks of <code>Lx.getActionProcessor()</code>, when one is set.
 */
public abstract class LxAbstractAction extends AbstractAction {
    /**
     * Keys under which the first label, icon and tooltip stay after setLabel, setIcon or
     * setTooltip change the ones shown.
     */
    static final String ORIGINAL_LABEL = "OriginalLabel";
    static final String ORIGINAL_ICON = "OriginalIcon";
    static final String ORIGINAL_TIP = "OriginalTooltip";

    public LxAbstractAction(final String name, final String label, final String tooltip,
                            final String command, final boolean enabled) {
        super(label);
        putValue(Action.SHORT_DESCRIPTION, tooltip);
        // Without a command, the action's name serves as its command string.
        putValue(Action.ACTION_COMMAND_KEY, command != null ? command : name);
        putValue(ORIGINAL_LABEL, label);
        putValue(ORIGINAL_TIP, tooltip);
        setEnabled(enabled);
    }

    /**
     * The processor may cancel the action by returning false from <code>preprocessing</code>; its
     * <code>postprocessing</code> runs only after the action ran. The element is the event source.
     */
    public void actionPerformed(final ActionEvent e) {
        final Lx.ActionProcessor processor = Lx.getActionProcessor();
        // A null event is accepted and gives a null element.
        final Object element = e == null ? null : e.getSource();
        if (processor != null && !processor.preprocessing(this, element, e))
            return;
        processAction(e);
        if (processor != null)
            processor.postprocessing(this, element, e);
    }

    public abstract void processAction(ActionEvent e);

    public String getLabel() {
        // The label is stored under Action.NAME, where the constructor's super(label) put it.
        return (String)getValue(Action.NAME);
    }

    public void setLabel(final String label) {
        putValue(Action.NAME, label);
    }

    public String getTooltip() {
        return (String)getValue(Action.SHORT_DESCRIPTION);
    }

    public void setTooltip(final String tooltip) {
        putValue(Action.SHORT_DESCRIPTION, tooltip);
    }

    public Icon getIcon() {
        return (Icon)getValue(Action.SMALL_ICON);
    }

    public void setIcon(final Icon icon) {
        putValue(Action.SMALL_ICON, icon);
    }

    public String getOriginalLabel() {
        return (String)getValue(ORIGINAL_LABEL);
    }

    public String getOriginalTooltip() {
        return (String)getValue(ORIGINAL_TIP);
    }

    public Icon getOriginalIcon() {
        // Null unless something has put a value under OriginalIcon; this class never does.
        return (Icon)getValue(ORIGINAL_ICON);
    }
}
