/*
 * Holds a double value with its minimum and maximum, checks every update against min <= value <=
 * max, and reports changes. Changes to the bounds go to a private listener set for bounds
 * listeners, while value changes go through fireChanged. setAll updates all three fields before
 * firing anything, and fires the minimum, maximum and value events in that order.
 */
package com.gardaria.jloox;

import java.io.Serializable;

public abstract class LxAbstractNumeric extends LxAbstractVariable implements Serializable
{
    /**
     * Sends bounds events to each registered bounds listener; each event names the owning numeric
     * as its source.
     */
    private final class BoundsListeners extends Listener implements Serializable
    {

        public void fireMaxChanged()
        {
            fire(new Listener.Feeder() {

                public Object getEvent(Object src)
                {
                    return new LxVariableEvent(LxAbstractNumeric.this, 999);
                }

                public void fire(Object l, Object evt)
                {
                    ((LxVariableBoundsListener)l).maximumChanged((LxVariableEvent)evt);
                }
            }
);
        }

        public void fireMinChanged()
        {
            fire(new Listener.Feeder() {

                public Object getEvent(Object src)
                {
                    return new LxVariableEvent(LxAbstractNumeric.this, 999);
                }

                public void fire(Object l, Object evt)
                {
                    ((LxVariableBoundsListener)l).minimumChanged((LxVariableEvent)evt);
                }
            }
);
        }


    }

    interface Placeholder{}


    /**
     * Field initializers run before the constructor body, so the listener set already exists when
     * the constructor calls setAll and it fires events.
     */
    private final BoundsListeners _lstnrs = new BoundsListeners();
    private double _min;
    private double _max;
    private double _value;

    /**
     * Fields start at 0.0, so (0, 0, 0) returns early without firing, while (10, 5, 7) throws
     * because min exceeds max.
     */
    LxAbstractNumeric(double min, double max, double value)
    {
        setAll(min, max, value);
    }

    /**
     * Position of the value within the range; min 10, max 20, value 15 gives 0.5. When min equals
     * max this is 0/0, which is NaN in double arithmetic.
     */
    public double toPercent()
    {
        return (_value - _min) / (_max - _min);
    }

    public void addVariableBoundsListener(LxVariableBoundsListener listener)
    {
        _lstnrs.add(listener);
    }

    public void removeVariableBoundsListener(LxVariableBoundsListener listener)
    {
        _lstnrs.remove(listener);
    }

    public double toDouble()
    {
        return _value;
    }

    protected void fireMaxChanged()
    {
        _lstnrs.fireMaxChanged();
    }

    protected void fireMinChanged()
    {
        _lstnrs.fireMinChanged();
    }

    protected double getMaximum()
    {
        return _max;
    }

    protected double getMinimum()
    {
        return _min;
    }

    protected void setAll(double min, double max, double value)
    {
        // Checked before validation, so repeating the current values never throws and fires
        // nothing.
        if(min == _min && max == _max && value == _value)
            return;
        if(min > max)
            throw new IllegalArgumentException("min greater than max");
        if(value < min || value > max)
        {
            throw new IllegalArgumentException("value outside range");
        } else
        {
            // Change flags are taken before assignment so only the parts that actually changed
            // fire events, and listeners see all three new values.
            boolean min_changed = _min != min;
            boolean max_changed = _max != max;
            boolean val_changed = _value != value;
            _min = min;
            _max = max;
            _value = value;
            if(min_changed)
                fireMinChanged();
            if(max_changed)
                fireMaxChanged();
            if(val_changed)
                fireChanged();
            return;
        }
    }

    protected void setValue(double value)
    {
        // An unchanged value fires no event; anything outside the current range throws and leaves
        // the value as it was.
        if(value == _value)
            return;
        if(value < _min || value > _max)
        {
            throw new IllegalArgumentException("value outside range");
        } else
        {
            _value = value;
            fireChanged();
            return;
        }
    }


}
