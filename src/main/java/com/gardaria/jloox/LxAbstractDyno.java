package com.gardaria.jloox;

import java.util.Vector;

/**
 * A widget: a container of parts, each named by <code>getPartLabel</code>, whose value is told to
 * variable listeners in events whose source is the widget.
 */
public abstract class LxAbstractDyno extends LxContainer {
    private final Listener _value_lstnrs = new Listener();

    LxAbstractDyno(final String class_name, final LxContainer container) {
        super(class_name, container);
    }

    /**
     * The name of the parts of number n.
     */
    static String getPartLabel(final int n) {
        return "part" + n;
    }

    public void addVariableListener(final LxVariableListener l) {
        _value_lstnrs.add(l);
    }

    public void removeVariableListener(final LxVariableListener l) {
        _value_lstnrs.remove(l);
    }

    /**
     * Tells the variable listeners that the widget's value changed.
     */
    void _fireValueChanged(final LxVariable variable) {
        _value_lstnrs.fire(new Listener.Feeder() {
            public Object getEvent(final Object src) {
                return new LxVariableEvent(LxAbstractDyno.this, 999, variable);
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
}
