/*
 * Rotary knob dyno that maps a double variable onto an angle range, 0 to 90 degrees by default,
 * and keeps its graphics in step. The Box helper converts between pointer positions, angles in
 * degrees and values, using the first part-1 child, or else the knob itself, as the rotation
 * centre. The Indicator turns every part-2 child by the difference between the newly shown and
 * last shown angle whenever the variable changes or such a child is added. The Angles helper holds
 * the limits and re-turns the indicator when they change. Mouse presses and drags set the variable
 * from the pointer, and the limits are saved after the superclass's JLX data.
 */
package com.gardaria.jloox;

import java.awt.event.InputEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public abstract class LxAbstractKnob extends LxAbstractValueDyno
    implements Serializable
{
    /**
     * Geometry helper; all coordinates it takes or returns are relative to the knob's own origin.
     */
    private final class Box
        implements Serializable
    {
    
        /**
         * Falls back to the knob itself when there is no part-1 child.
         */
        public LxComponent getBox()
        {
            LxComponent part = getFirstChild(1);
            if(part != null)
                return part;
            else
                return LxAbstractKnob.this;
        }
    
        /**
         * Converts a knob-relative point to a value. The y difference is flipped, so angles grow
         * counterclockwise on the y-down screen: with centre (50,50), the point (50,0) gives about
         * 90 degrees. The tiny offset makes a point level with and left of the centre give about
         * -180 rather than 180.
         */
        public double locToVal(double x, double y)
        {
            if(getBox() == null)
                return _variable.toDouble();
            Point2D center = _box.getCenter();
            double centerY = center.getY();
            double centerX = center.getX();
            double value = 180D * Math.atan2(centerY - y - 1E-10D, x - centerX) / Math.PI;
            value = angleToVal(value);
            double increment = getIncrement();
            // A positive increment snaps the value to the nearest multiple within the bounds. For
            // example, 7.4 with increment 5 gives 5.
            if(increment > 0.0D)
            {
                int steps = (int)Math.round(value / increment);
                value = Math.max(_variable.getMinimum(), Math.min(_variable.getMaximum(), steps * increment));
            }
            return value;
        }
    
        /**
         * Linear map from the angle range to the value range. For angles 0..90 and values 0..100,
         * 45 degrees gives 100 - 45*100/90 = 50. An angle below both limits is first shifted up by
         * 360, and one above both is shifted down by 360.
         */
        public double angleToVal(double angle)
        {
            double maxAngle = _angles.getMax();
            double minAngle = _angles.getMin();
            double minValue = _variable.getMinimum();
            double maxValue = _variable.getMaximum();
            double shifted = angle;
            if(angle < 0.0D && angle < Math.min(minAngle, maxAngle))
                shifted = angle + 360D;
            else
            if(angle > 0.0D && angle > Math.max(minAngle, maxAngle))
                shifted = angle - 360D;
            double value = maxValue - ((maxAngle - shifted) * (maxValue - minValue)) / (maxAngle - minAngle);
            // Out-of-range results snap to the nearer limit, measuring each distance three ways
            // and keeping the smallest. For angles 0..90, -30 shifts to 330 and gives about 366.7.
            // Its distance to the maximum is 120 and to the minimum 30, so the minimum value is
            // chosen.
            if(value < minValue || value > maxValue)
            {
                double toMax = shifted - maxAngle;
                double toMin = angle - maxAngle;
                double other = maxAngle - shifted - 360D;
                toMax = Math.min(Math.abs(toMax), Math.abs(toMin));
                toMax = Math.min(toMax, Math.abs(other));
                toMin = minAngle - shifted;
                other = angle - minAngle;
                double wrapped = minAngle - shifted - 360D;
                toMin = Math.min(Math.abs(toMin), Math.abs(other));
                toMin = Math.min(toMin, Math.abs(wrapped));
                if(toMin < toMax)
                    value = minValue;
                else
                    value = maxValue;
            }
            return value;
        }
    
        /**
         * Inverse of angleToVal, with the value clamped first. For 0..90 degrees and values
         * 0..100, 25 gives 90 - 90*75/100 = 22.5, and 150 is clamped to 100, giving 90.
         */
        public double valToAngle(double value)
        {
            if(getBox() == null)
                return _angles.getMin();
            double maxAngle = _angles.getMax();
            double minAngle = _angles.getMin();
            double minValue = _variable.getMinimum();
            double maxValue = _variable.getMaximum();
            double clamped = value;
            if(value < minValue)
                clamped = minValue;
            else
            if(value > maxValue)
                clamped = maxValue;
            return maxAngle - ((maxAngle - minAngle) * (maxValue - clamped)) / (maxValue - minValue);
        }
    
        /**
         * Without a part-1 child, the knob's centre is expressed relative to its own origin, the
         * same frame as the pointer coordinates passed to locToVal.
         */
        public Point2D getCenter()
        {
            LxComponent part = getFirstChild(1);
            if(part != null)
                return part.getCenter();
            else
                return new Point2D.Double(getCenterX() - getX(), getCenterY() - getY());
        }
    
        Box()
        {
            // This listener reads _indicator only when it fires, so _indicator being created after
            // the Box is fine.
            addContainerListener(new LxContainerAdapter() {

                public void componentAdded(LxContainerEvent e)
                {
                    if(getBox() == null)
                        return;
                    if(e.getComponent().getName().equals(LxAbstractDyno.getPartLabel(1)))
                        _indicator._reshape(_variable.toDouble());
                }


                    });
        }
    }

    /**
     * Angle limits in degrees; each setter acts only on a real change and then re-turns the
     * indicator to the current value under the new limit.
     */
    private final class Angles
        implements Serializable
    {
    
        public double getMax()
        {
            return _max;
        }
    
        public double getMin()
        {
            return _min;
        }
    
        public void setMax(double max)
        {
            if(_max != max)
            {
                _max = max;
                _indicator._reshape(_variable.toDouble());
            }
        }
    
        public void setMin(double min)
        {
            if(_min != min)
            {
                _min = min;
                _indicator._reshape(_variable.toDouble());
            }
        }
    
        private double _min;
        private double _max;
    
        Angles()
        {
            _min = 0.0D;
            _max = 90D;
        }
    }

    /**
     * Part-2 children are rotated in place, so their shown angle is kept in _lastAngle, in
     * radians. Each reshape turns them by _lastAngle minus the new angle. From 0 to a value at 90
     * degrees, that turn is -π/2, which is counterclockwise on screen, matching locToVal.
     */
    private final class Indicator
        implements Serializable
    {
    
        private void _reshape(double value)
        {
            // Returning early leaves _lastAngle unchanged, so the next reshape still turns the
            // children from the angle they really show.
            if(_box.getBox() == null)
                return;
            if(_box.getCenter() == null)
                return;
            double angle = Math.PI * _box.valToAngle(value) / 180D;
            LxComponent parts[] = getChildren(2);
            for(int i = 0; i < parts.length; i++)
                _rotateOne(parts[i], _box.getCenter(), _lastAngle - angle);

            _lastAngle = angle;
        }
    
        /**
         * Containers recurse into their children with the pivot moved into the container's own
         * coordinates. Polylines have every point rotated about the pivot. Other components turn
         * their own content if they are LxRotatable and are then moved about the pivot.
         */
        private void _rotateOne(LxComponent component, Point2D pivot, double angle)
        {
            if(component instanceof LxContainer)
            {
                for(int i = 0; i < ((LxContainer)component).getComponentCount(); i++)
                    _rotateOne(((LxContainer)component).getComponent(i), new Point2D.Double(pivot.getX() - component.getX(), pivot.getY() - component.getY()), angle);
    
                return;
            }
            if(component instanceof LxAbstractPolyline)
            {
                LxAbstractPolyline polyline = (LxAbstractPolyline)component;
                // Points are stored in pairs as x0, y0, x1, y1 and so on.
                double points[] = new double[polyline.getPointCount() * 2];
                AffineTransform rotation = AffineTransform.getRotateInstance(angle, pivot.getX(), pivot.getY());
                Point2D rotated = new Point2D.Double();
                for(int j = 0; j < polyline.getPointCount(); j++)
                {
                    rotation.transform(polyline.getPoint(j), rotated);
                    points[2 * j] = rotated.getX();
                    points[2 * j + 1] = rotated.getY();
                }
    
                polyline.setPoints(points);
            } else
            {
                if(component instanceof LxRotatable)
                    ((LxRotatable)component).rotate(angle);
                component.rotateCenter(angle, pivot);
            }
        }
    
        private double _lastAngle;
    
        Indicator()
        {
            _lastAngle = 0.0D;
            addContainerListener(new LxContainerAdapter() {


                public void componentAdded(LxContainerEvent e)
                {
                    if(e.getComponent().getName().equals(LxAbstractDyno.getPartLabel(2)))
                        _reshape(_variable.get());
                }


                    });
            // Every value change of the variable re-turns the part-2 children at once.
            _variable.addVariableListener(new LxVariableListener() {


                public void valueChanged(LxVariableEvent e)
                {
                    _reshape(((LxDouble)e.getVariable()).toDouble());
                }

                    });
        }
    }

    interface $6 {}


    public LxAbstractKnob()
    {
        this(CLASS_NAME, null);
    }

    public LxAbstractKnob(LxContainer container)
    {
        this(CLASS_NAME, container);
    }

    /**
     * The helpers are created before _postInitialize runs.
     */
    LxAbstractKnob(String className, LxContainer container)
    {
        super(className, container);
        _box = null;
        _indicator = null;
        _angles = null;
        _initObjectVariables();
        _postInitialize();
    }

    public Object clone()
    {
        // The copy builds its own helpers and listeners, takes over the angle its copied
        // indicator shows, then copies the angle limits.
        LxAbstractKnob copy = (LxAbstractKnob)super.clone();
        if(copy == null)
        {
            return null;
        } else
        {
            copy._initObjectVariables();
            copy._indicator._lastAngle = _indicator._lastAngle;
            copy.setMinimumAngle(getMinimumAngle());
            copy.setMaximumAngle(getMaximumAngle());
            return copy;
        }
    }

    /**
     * Reading order mirrors saveAsJLX: minimum angle, maximum angle, then the end-of-part marker.
     */
    public void readFromJLX(InputStream in, String version)
        throws IOException
    {
        super.readFromJLX(in, version);
        setMinimumAngle(LxSaveUtils.readDouble(in));
        setMaximumAngle(LxSaveUtils.readDouble(in));
        LxSaveUtils.readEndOfPart(in);
        adjust();
    }

    public void saveAsJLX(OutputStream out)
        throws IOException
    {
        super.saveAsJLX(out);
        LxSaveUtils.writeDouble(out, getMinimumAngle());
        LxSaveUtils.writeDouble(out, getMaximumAngle());
        LxSaveUtils.writeEndOfPart(out);
    }

    /**
     * The part-2 children are brought to the current value's angle before the superclass ungroups
     * them.
     */
    public void ungroup()
    {
        _indicator._reshape(_variable.get());
        super.ungroup();
    }

    public double getMaximumAngle()
    {
        return _angles.getMax();
    }

    public double getMinimumAngle()
    {
        return _angles.getMin();
    }

    public void setMaximumAngle(double angle)
    {
        _angles.setMax(angle);
    }

    public void setMinimumAngle(double angle)
    {
        _angles.setMin(angle);
    }

    /**
     * Used after reading: the part 2 children were read showing the current value, and the
     * listeners have since turned them further by _lastAngle, the angle for that value. Turns them
     * back by that angle, the opposite way to _reshape.
     */
    void adjust()
    {
        // The value's angle is converted from degrees to radians, the unit _reshape stores.
        _indicator._lastAngle = (Math.PI * _box.valToAngle(_variable.get())) / 180D;
        Point2D center = _box.getCenter();
        if(center == null)
        {
            // With no centre, _lastAngle is still updated, but no child is turned.
            return;
        } else
        {
            LxComponent parts[] = getChildren(2);
            for(int i = 0; i < parts.length; i++)
                _indicator._rotateOne(parts[i], center, _indicator._lastAngle);

            return;
        }
    }

    /**
     * Creates the three helpers in order: Box, then Indicator, then Angles. Angles must exist
     * before any reshape runs, since valToAngle reads it. Each call also adds a new pair of mouse
     * listeners to the knob.
     */
    private void _initObjectVariables()
    {
        _box = new Box();
        _indicator = new Indicator();
        _angles = new Angles();
        LxMouseAdapter pressListener = new LxMouseAdapter() {






            public void mousePressed(LxMouseEvent e)
            {
                LxAbstractView view = (LxAbstractView)e.getSource();
                // Presses change the value only in edit mode 1 and when the knob is interactive.
                if(view.getEditMode() != 1)
                    return;
                if(!isInteractive())
                    return;
                // Only presses carrying BUTTON1_MASK, and none of ALT_MASK, META_MASK or CTRL_MASK,
                // set the value.
                if((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
                    return;
                if((e.getModifiers() & InputEvent.ALT_MASK) != 0 || (e.getModifiers() & InputEvent.META_MASK) != 0 || (e.getModifiers() & InputEvent.CTRL_MASK) != 0)
                {
                    return;
                } else
                {
                    startUndoEdit("throw me away!");
                    // Pointer coordinates are made relative to the knob's origin, the frame that
                    // Box.getCenter and locToVal work in.
                    _variable.set(_box.locToVal(e.getX2D() - getX(), e.getY2D() - getY()));
                    cancelUndoEdit();
                    return;
                }
            }

        };
        addMouseListener(pressListener);
        addMouseMotionListener(new LxMouseMotionListener() {


            public void mouseDragged(LxMouseEvent e)
            {
                // Dragging reuses the press handler, so the value follows the pointer under the
                // same mode and modifier checks.
                pressListener.mousePressed(e);
            }

        });
    }

    static final String CLASS_NAME = "LxAbstractKnob";
    private Box _box;
    private Indicator _indicator;
    private Angles _angles;
}
