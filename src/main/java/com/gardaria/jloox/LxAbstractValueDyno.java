/*
 * Wraps an LxDouble, whose changes are relayed as the widget's value changes, together with an
 * increment that is only stored and saved. A clone gets a fresh variable so that copies do not
 * share values, and ungrouping moves the parts back into the parent. The JLX section holds the
 * minimum, maximum, value and increment after the parent's data.
 */
package com.gardaria.jloox;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A widget showing a double value between a minimum and a maximum.
 */
public abstract class LxAbstractValueDyno extends LxAbstractDyno {
    LxDouble _variable;
    private double _increment = 0;

    LxAbstractValueDyno(final String class_name, final LxContainer container) {
        super(class_name, container);
        // The arguments are minimum 0, maximum 100 and value 0, in the same order that clone
        // passes getMinimum, getMaximum and get.
        _setVariable(new LxDouble(0, 100, 0));
    }

    /**
     * Takes a variable whose changes the widget tells its variable listeners.
     */
    private void _setVariable(final LxDouble variable) {
        _variable = variable;
        _variable.addVariableListener(new LxVariableListener() {
            public void valueChanged(final LxVariableEvent e) {
                // Passes the variable itself, whereas the state widgets pass null.
                _fireValueChanged(_variable);
            }
        });
    }

    public double getValue() {
        return _variable.get();
    }

    public void setValue(final double value) {
        // Listeners hear of the change through the variable's listener, not from this method.
        _variable.set(value);
    }

    public double getIncrement() {
        return _increment;
    }

    public void setIncrement(final double increment) {
        _increment = increment;
    }

    /**
     * Opens and drops the undo step of a value change. A value change records no undoable edit,
     * so there is nothing to gather between the two and nothing to drop.
     */
    public void startUndoEdit(final String name) {
    }

    public void cancelUndoEdit() {
    }

    /**
     * Leaves the parts in the widget's container, where the widget was, and takes the widget out.
     */
    public void ungroup() {
        final LxContainer parent = getParent();
        if (parent == null)
            return;
        final LxComponent[] c = getComponents();
        for (int i = 0; i < c.length; i++) {
            remove(c[i]);
            // Part coordinates are relative to the widget, so adding the widget's position keeps
            // each part in the same place in the parent: a part at (5, 5) in a widget at (100, 40)
            // lands at (105, 45).
            c[i].setLocation(c[i].getX() + getX(), c[i].getY() + getY());
            parent.add(c[i]);
        }
        // The widget is removed only after all its parts have moved to the parent. A widget
        // without a parent is left untouched.
        parent.remove(this);
    }

    /**
     * The copy gets a variable of its own, with the same bounds and value.
     */
    public Object clone() {
        final LxAbstractValueDyno d = (LxAbstractValueDyno)super.clone();
        // A null clone is returned as it is. Otherwise the copy drops the shared variable for a
        // new one that has its own listener.
        if (d != null)
            d._setVariable(new LxDouble(_variable.getMinimum(), _variable.getMaximum(), _variable.get()));
        return d;
    }

    /**
     * After the parts, writes the minimum, the maximum, the value and the increment.
     */
    public void saveAsJLX(final OutputStream o) throws IOException {
        super.saveAsJLX(o);
        LxSaveUtils.writeDouble(o, _variable.getMinimum());
        LxSaveUtils.writeDouble(o, _variable.getMaximum());
        LxSaveUtils.writeDouble(o, _variable.get());
        LxSaveUtils.writeDouble(o, _increment);
        LxSaveUtils.writeEndOfPart(o);
    }

    public void readFromJLX(final InputStream in, final String version) throws IOException {
        super.readFromJLX(in, version);
        final double min = LxSaveUtils.readDouble(in);
        final double max = LxSaveUtils.readDouble(in);
        final double value = LxSaveUtils.readDouble(in);
        _increment = LxSaveUtils.readDouble(in);
        LxSaveUtils.readEndOfPart(in);
        _variable.setAll(min, max, value);
    }
}
