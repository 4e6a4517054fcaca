package com.gardaria.jloox;

import java.awt.Insets;
import java.io.Serializable;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.border.AbstractBorder;
import javax.swing.border.EtchedBorder;

/**
 * State true renders the original label, tooltip and icon; false renders the toggle ones. Each
 * setter below stores its value but repaints only when that value belongs to the current state.
 */
public abstract class LxAbstractToggleAction extends LxAbstractAction implements Serializable {
    private final static String ORIGINAL_LABEL   = "OriginalLabel";
    private final static String ORIGINAL_ICON    = "OriginalIcon";
    private final static String ORIGINAL_TIP     = "OriginalTooltip";
    private final static String TOGGLE_LABEL     = "ToggleLabel";
    private final static String TOGGLE_ICON      = "ToggleIcon";
    private final static String TOGGLE_TIP       = "ToggleTooltip";
    /**
     * One border and one margin instance are shared by every toggle button this class creates.
     */
    private final static        AbstractBorder  _border  = new EtchedBorder();
    private final static        Insets          _margins = new Insets(1, 1, 1, 1);
                        /* package */ boolean  _state   = false;

    public LxAbstractToggleAction(String name, String label, String tip, String cmd, String tLabel, String tTip, String tIcon, boolean state, boolean enabled) {
        super(name, label, tip, cmd, enabled);

        putValue(TOGGLE_LABEL, Resources.get(name + TOGGLE_LABEL, tLabel));
        putValue(TOGGLE_TIP,   Resources.get(name + TOGGLE_TIP,   tTip));

        if (tIcon != null) {
            setToggleIcon( Resources.getURL(tIcon) );
        }

        // Runs after the toggle values are stored, so the first rendering picks them up.
        setState(state);
    }

    /* package */ final AbstractButton _getButton(JComponent parent) {
        // Menus and popup menus get a check box item; any other parent gets a bordered toggle
        // button. Both start with the current label, icon and state.
        if ( !(parent instanceof JMenu) && !(parent instanceof JPopupMenu) ) {
            final AbstractButton ab = new JToggleButton(getLabel(), getIcon(), getState());

            ab.setBorder(_border);
            ab.setMargin(_margins);

            return (ab);
        } else {
            return (new JCheckBoxMenuItem(getLabel(), getIcon(), getState()));
        }
    }

    public final boolean getState() {
        return (_state);
    }

    public Icon getToggleIcon() {
        return ((Icon) getValue(TOGGLE_ICON));
    }

    public String getToggleLabel() {
        return ((String) getValue(TOGGLE_LABEL));
    }

    public String getToggleTooltip() {
        return ((String) getValue(TOGGLE_TIP));
    }

    public void setOriginalIcon(URL u) {
        if (u != null) {
            final ImageIcon ii = new ImageIcon(u);

            if (ii != null) {
                setOriginalIcon(ii);
            }
        }
    }

    public void setOriginalIcon(Icon i) {
        // A null icon is ignored here, unlike setToggleIcon(Icon), which stores and renders null.
        if (i == null) {
            return;
        }

        putValue(ORIGINAL_ICON, i);

        if (_state) {   // render icon corresponding to the state
            setIcon(i);
        }
    }

    public void setOriginalLabel(String str) {
        putValue(ORIGINAL_LABEL, str);

        if (_state) {   // render label corresponding to the state
            setLabel(str);
        }
    }

    public void setOriginalTooltip(String str) {
        putValue(ORIGINAL_TIP, str);

        if (_state) {   // render tooltip corresponding to the state
            setTooltip(str);
        }
    }

    public final void setState(boolean state) {
        _state = state;

        String l = null; // tmp label
        String t = null; // tmp tooltip
        Icon   i = null; // tmp icon

        if (state) {
            l = getOriginalLabel();
            t = getOriginalTooltip();
            i = getOriginalIcon();
        } else {
            l = getToggleLabel();
            t = getToggleTooltip();
            i = getToggleIcon();
        }

        // A null value leaves whatever is currently rendered in place.
        if (l != null) {
            setLabel(l);
        }

        if (t != null) {
            setTooltip(t);
        }

        if (i != null) {
            setIcon(i);
        }

        // The old value is always the negation of the new one, so an event fires even when the
        // state did not change.
        firePropertyChange("state", state ? Boolean.FALSE : Boolean.TRUE, state ? Boolean.TRUE : Boolean.FALSE);
    }

    public void setToggleIcon(URL u) {
        if (u != null) {
            final ImageIcon ii = new ImageIcon(u);

            if (ii != null) {
                setToggleIcon(ii);
            }
        }
    }

    public void setToggleIcon(Icon i) {
        putValue(TOGGLE_ICON, i);

        if ( !_state ) {   // render icon corresponding to the state
            setIcon(i);
        }
    }

    public void setToggleLabel(String str) {
        putValue(TOGGLE_LABEL, str);

        if ( !_state ) {   // render label corresponding to the state
            setLabel(str);
        }
    }

    public void setToggleTooltip(String str) {
        putValue(TOGGLE_TIP, str);

        if ( !_state ) {   // render tooltip corresponding to the state
            setTooltip(str);
        }
    }
}
