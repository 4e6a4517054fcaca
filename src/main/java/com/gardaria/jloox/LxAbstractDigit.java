package com.gardaria.jloox;

/**
 * A widget showing a number with digits.
 */
public abstract class LxAbstractDigit extends LxAbstractDyno {
    private double _value = 0;

    LxAbstractDigit(final String class_name, final LxContainer container) {
        super(class_name, container);
    }

    public double getValue() {
        return _value;
    }

    public void setValue(final double value) {
        _value = value;
        _fireValueChanged(null);
        fireVisualChanged();
    }
}
