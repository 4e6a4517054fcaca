/*
 * Base of widgets built from numbered children named part1, part2 and so on. A mouse adapter added
 * at construction passes run-mode button-1 presses and clicks, and every release, to hooks that
 * subclasses override. _shownPart picks which numbered part _paint draws, and _fireValueChanged
 * tells the variable listeners. clone gives the copy its own listener list and its own adapter.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.geom.AffineTransform;
import java.util.Vector;

/**
 * A widget: a container of parts, each named by <code>getPartLabel</code>, whose value is told to
 * variable listeners in events whose source is the widget.
 */
public abstract class LxAbstractDyno extends LxContainer {
    /**
     * Not final because clone replaces it with an empty list for the copy.
     */
    private Listener _value_lstnrs = new Listener();

    LxAbstractDyno(final String class_name, final LxContainer container) {
        super(class_name, container);
        _listenToMouse();
    }

    /**
     * Hands the widget the presses and clicks of the first button in run mode, and the releases.
     */
    private void _listenToMouse() {
        addMouseListener(new LxMouseAdapter() {
            public void mousePressed(final LxMouseEvent e) {
                if (_isRunButton1(e))
                    _runPressed();
            }

            public void mouseReleased(final LxMouseEvent e) {
                // Releases reach _released whatever the mode or button, so a subclass can end a
                // press that started in run mode.
                _released();
            }

            public void mouseClicked(final LxMouseEvent e) {
                if (_isRunButton1(e))
                    _runClicked();
            }
        });
    }

    void _runPressed() {
    }

    void _released() {
    }

    void _runClicked() {
    }

    /**
     * The name of the parts of number n.
     */
    static String getPartLabel(final int n) {
        // For example, 2 gives part2.
        return "part" + n;
    }

    /**
     * Adds a component as a part of number n.
     */
    void _addPart(final LxComponent c, final int n) {
        c.setName(getPartLabel(n));
        add(c);
    }

    /**
     * Adds, for each colour, a circle of that paint filling the widget as the next part, from 1.
     */
    void _addCircleParts(final Color[] look) {
        for (int i = 0; i < look.length; i++) {
            // Each circle covers the widget from (0,0) at its current size; look[0] becomes part1.
            final LxCircle c = new LxCircle(null, new Rectangle2DDouble(0, 0, getWidth(), getHeight()));
            c.setPaint(look[i]);
            _addPart(c, i + 1);
        }
    }

    public void addVariableListener(final LxVariableListener l) {
        _value_lstnrs.add(l);
    }

    /**
     * Tells the variable listeners that the widget's value changed.
     */
    void _fireValueChanged(final LxVariable variable) {
        _value_lstnrs.fire(new Listener.Feeder() {
            public Object getEvent(final Object src) {
                // The source is the widget; the variable may be null, as it is when
                // LxAbstractDigit fires.
                return new LxVariableEvent(LxAbstractDyno.this, variable);
            }

            public void fire(final Object l, final Object evt) {
                ((LxVariableListener)l).valueChanged((LxVariableEvent)evt);
            }
        });
    }

    /**
     * The first child that is a part of number n, or null.
     */
    public LxComponent getFirstChild(final int n) {
        final LxComponent[] c = getChildren(n);
        return c.length > 0 ? c[0] : null;
    }

    /**
     * The children that are parts of number n.
     */
    public LxComponent[] getChildren(final int n) {
        final Vector v = new Vector();
        // Only direct children are searched, in index order.
        for (int i = 0; i < getComponentCount(); i++)
            if (getComponent(i).getName().equals(getPartLabel(n)))
                v.add(getComponent(i));
        return (LxComponent[])v.toArray(new LxComponent[v.size()]);
    }

    /**
     * Whether the widget answers the mouse in run mode.
     */
    public boolean isInteractive() {
        return true;
    }

    /**
     * True for a press or click of the first button alone, in a view running the widgets.
     */
    boolean _isRunButton1(final LxMouseEvent e) {
        // The source must be an LxAbstractView, and edit mode 1 is taken as run mode; Shift may be
        // held, but Alt, Meta or Ctrl cancels the match.
        return ((LxAbstractView)e.getSource()).getEditMode() == 1 && isInteractive()
            && (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 && (e.getModifiers() & (InputEvent.ALT_MASK | InputEvent.META_MASK | InputEvent.CTRL_MASK)) == 0;
    }

    /**
     * The number of the one part shown among the numbered parts, or 0 to show them all.
     */
    int _shownPart() {
        return 0;
    }

    /**
     * Paints the children, leaving out the numbered parts other than the one shown.
     */
    void _paint(final Graphics2D g, final AffineTransform tr, final LxLayers layers,
                final double zoom_factor, final boolean zoom_lines) {
        final int shown = _shownPart();
        final LxComponent[] c = getComponents();
        // Children whose names do not start with part are always painted; with part 2 shown, part1
        // and part3 are skipped, and so is part12, since its name starts with part.
        for (int i = 0; i < c.length; i++)
            if (shown == 0 || !c[i].getName().startsWith("part")
                || c[i].getName().equals(getPartLabel(shown)))
                _paintComponent(g, tr, c[i], layers, zoom_factor, zoom_lines);
    }

    public Object clone() {
        final LxAbstractDyno d = (LxAbstractDyno)super.clone();
        if (d != null) {
            d._value_lstnrs = new Listener();
            // A new adapter is registered because the old one calls the hooks of the widget that
            // created it.
            d._listenToMouse();
        }
        return d;
    }
}
