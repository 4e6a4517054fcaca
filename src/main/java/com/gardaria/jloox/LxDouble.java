package com.gardaria.jloox;

/**
 * A double variable bounded by a minimum and a maximum.
 */
public class LxDouble extends LxAbstractNumeric {
    public LxDouble(final double min, final double max, final double value) {
        super(min, max, value);
    }

    public double get() {
        return toDouble();
    }

    /**
     * Sets the value; a value outside the bounds throws an IllegalArgumentException.
     */
    public void set(final double value) {
        setValue(value);
    }
}
