/*
 * A Swing action with a boolean state whose label, tooltip and icon switch between two stored
 * sets. The original values are shown while the state is true, and the toggle values while it is
 * false. setState picks the set, pushes each non-null value through setLabel, setTooltip and
 * setIcon, and fires a "state" property change. The set-original and set-toggle setters store
 * their value and re-render it at once only when it belongs to the current state. _getButton turns
 * the action into a toggle button, or inside menus a check-box menu item, preselected from the
 * state.
 */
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

public abstract class LxAbstractToggleAction extends LxAbstractAction implements Serializable {
    private final static String ORIGINAL_LABEL   = "OriginalLabel";
    private final static String ORIGINAL_ICON    = "OriginalIcon";
    private final static String ORIGINAL_TIP     = "OriginalTooltip";
    private final static String TOGGLE_LABEL     = "ToggleLabel";
    private final static String TOGGLE_ICON      = "ToggleIcon";
    private final static String TOGGLE_TIP       = "ToggleTooltip";
    /**
     * Shared by every toggle button this class builds, so all of them get the same etched border
     * and one-pixel margins.
     */
    private final static        AbstractBorder  _border  = new EtchedBorder();
    private final static        Insets          _margins = new Insets(1, 1, 1, 1);
                        /* package */ boolean  _state   = false;

    public LxAbstractToggleAction(String name, String label, String tip, String cmd, String tLabel, String tTip, String tIcon, boolean state, boolean enabled) {
        super(name, label, tip, cmd, enabled);

        // The toggle label and tooltip come from Resources under the action name joined with the
        // key suffix, with the constructor argument passed alongside.
        putValue(TOGGLE_LABEL, Resources.get(name + TOGGLE_LABEL, tLabel));
        putValue(TOGGLE_TIP,   Resources.get(name + TOGGLE_TIP,   tTip));

        if (tIcon != null) {
            // Runs while _state is still false, so the toggle icon is rendered right away; the
            // setState call below replaces it if the action starts true and an original icon
            // exists.
            setToggleIcon( Resources.getURL(tIcon) );
        }

        // Called last so the displayed values match the initial state; it also fires a "state"
        // change during construction.
        setState(state);
    }

    /* package */ final AbstractButton _getButton(JComponent parent) {
        // Menus and popup menus get a check-box item; any other parent, including null, gets a
        // bordered toggle button.
        if ( !(parent instanceof JMenu) && !(parent instanceof JPopupMenu) ) {
            final AbstractButton button = new JToggleButton(getLabel(), getIcon(), getState());

            button.setBorder(_border);
            button.setMargin(_margins);

            return (button);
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

    public void setOriginalIcon(URL url) {
        if (url != null) {
            final ImageIcon icon = new ImageIcon(url);

            if (icon != null) {
                setOriginalIcon(icon);
            }
        }
    }

    public void setOriginalIcon(Icon icon) {
        // A null icon is ignored here, unlike setToggleIcon(Icon), which stores null and may pass
        // it to setIcon.
        if (icon == null) {
            return;
        }

        putValue(ORIGINAL_ICON, icon);

        if (_state) {   // render icon corresponding to the state
            setIcon(icon);
        }
    }

    public void setOriginalLabel(String label) {
        putValue(ORIGINAL_LABEL, label);

        if (_state) {   // render label corresponding to the state
            setLabel(label);
        }
    }

    public void setOriginalTooltip(String tooltip) {
        putValue(ORIGINAL_TIP, tooltip);

        if (_state) {   // render tooltip corresponding to the state
            setTooltip(tooltip);
        }
    }

    public final void setState(boolean state) {
        _state = state;

        String label = null; // tmp label
        String tooltip = null; // tmp tooltip
        Icon   icon = null; // tmp icon

        // True selects the original values and false the toggle values.
        if (state) {
            label = getOriginalLabel();
            tooltip = getOriginalTooltip();
            icon = getOriginalIcon();
        } else {
            label = getToggleLabel();
            tooltip = getToggleTooltip();
            icon = getToggleIcon();
        }

        // A null value leaves whatever was displayed before, so a missing toggle text keeps the
        // previous label on screen.
        if (label != null) {
            setLabel(label);
        }

        if (tooltip != null) {
            setTooltip(tooltip);
        }

        if (icon != null) {
            setIcon(icon);
        }

        // The old value is always the opposite of the new one, so the reported change has
        // differing values even when the state was already equal.
        firePropertyChange("state", state ? Boolean.FALSE : Boolean.TRUE, state ? Boolean.TRUE : Boolean.FALSE);
    }

    public void setToggleIcon(URL url) {
        if (url != null) {
            final ImageIcon icon = new ImageIcon(url);

            if (icon != null) {
                setToggleIcon(icon);
            }
        }
    }

    public void setToggleIcon(Icon icon) {
        putValue(TOGGLE_ICON, icon);

        if ( !_state ) {   // render icon corresponding to the state
            setIcon(icon);
        }
    }

    public void setToggleLabel(String label) {
        putValue(TOGGLE_LABEL, label);

        if ( !_state ) {   // render label corresponding to the state
            setLabel(label);
        }
    }

    public void setToggleTooltip(String tooltip) {
        putValue(TOGGLE_TIP, tooltip);

        if ( !_state ) {   // render tooltip corresponding to the state
            setTooltip(tooltip);
        }
    }
}
