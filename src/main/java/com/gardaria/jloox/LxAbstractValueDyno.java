package com.gardaria.jloox;

/**
 * A widget showing a double value between a minimum and a maximum.
 */
public abstract class LxAbstractValueDyno extends LxAbstractDyno {
    LxDouble _variable;
    private double _increment = 0;

    LxAbstractValueDyno(final String class_name, final LxContainer container) {
        super(class_name, container);
        _variable = new LxDouble(0, 100, 0);
        _variable.addVariableListener(new LxVariableListener() {
            public void valueChanged(final LxVariableEvent e) {
                _fireValueChanged(_variable);
            }
        });
    }

    public double getValue() {
        return _variable.get();
    }

    public void setValue(final double value) {
        _variable.set(value);
    }

    public double getIncrement() {
        return _increment;
    }

    public void setIncrement(final double increment) {
        _increment = increment;
    }

    public void startUndoEdit(final String name) {
    }

    public void cancelUndoEdit() {
    }

    /**
     * Leaves the parts in the widget's container.
     */
    public void ungroup() {
    }
}
