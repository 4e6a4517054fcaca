package com.gardaria.jloox;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Knob whose value follows the angle of the pointer around a centre. The angle is mapped linearly
 * between a minimum and a maximum angle in degrees. Part 2 children form the indicator, which is
 * rotated to show the value.
 */
public abstract class LxAbstractKnob extends LxAbstractValueDyno
    implements Serializable
{
    private final class Box
        implements Serializable
    {
    
        public LxComponent getBox()
        {
            // Without a part 1 child the knob itself serves as the box.
            com.gardaria.jloox.LxComponent lxcomponent = getFirstChild(1);
            if(lxcomponent != null)
                return lxcomponent;
            else
                return LxAbstractKnob.this;
        }
    
        /**
         * Converts a knob-relative point to a value. Angles run counter-clockwise on screen
         * because y grows downward, so a point straight above the centre gives 90 degrees. The
         * 1E-10 offset makes a point exactly left of the centre give -180 rather than 180.
         */
        public double locToVal(double d, double d1)
        {
            if(getBox() == null)
                return _variable.toDouble();
            Point2D center = LxAbstractKnob.this._box.getCenter();
            double d2 = center.getY();
            double d3 = center.getX();
            double d4 = 180D * Math.atan2(d2 - d1 - 1E-10D, d - d3) / 3.1415926535897931D;
            d4 = angleToVal(d4);
            double d5 = getIncrement();
            // A positive increment snaps the value to the nearest multiple within the bounds. For
            // example, 7.4 with increment 5 gives 5.
            if(d5 > 0.0D)
            {
                int i = (int)Math.round(d4 / d5);
                d4 = Math.max(_variable.getMinimum(), Math.min(_variable.getMaximum(), (double)i * d5));
            }
            return d4;
        }
    
        /**
         * Linear map in which the maximum angle gives the variable maximum. For example, angles
         * 0..90 with values 0..100 map 45 degrees to 50.
         */
        public double angleToVal(double d)
        {
            double d1 = LxAbstractKnob.this._angles.getMax();
            double d2 = LxAbstractKnob.this._angles.getMin();
            double d3 = LxAbstractKnob.this._variable.getMinimum();
            double d4 = LxAbstractKnob.this._variable.getMaximum();
            double d5 = d;
            // An angle beyond both limits is first shifted by a full turn towards the limits.
            if(d < 0.0D && d < Math.min(d2, d1))
                d5 = d + 360D;
            else
            if(d > 0.0D && d > Math.max(d2, d1))
                d5 = d - 360D;
            double d6 = d4 - ((d1 - d5) * (d4 - d3)) / (d1 - d2);
            // A value still out of range snaps to the limit whose angle is nearer, with distances
            // measured across the 360 wrap.
            if(d6 < d3 || d6 > d4)
            {
                double d7 = d5 - d1;
                double d8 = d - d1;
                double d9 = d1 - d5 - 360D;
                d7 = Math.min(Math.abs(d7), Math.abs(d8));
                d7 = Math.min(d7, Math.abs(d9));
                d8 = d2 - d5;
                d9 = d - d2;
                double d10 = d2 - d5 - 360D;
                d8 = Math.min(Math.abs(d8), Math.abs(d9));
                d8 = Math.min(d8, Math.abs(d10));
                if(d8 < d7)
                    d6 = d3;
                else
                    d6 = d4;
            }
            return d6;
        }
    
        /**
         * Inverse of angleToVal, with the value clamped first. For example, value 25 on 0..100
         * with angles 0..90 gives 22.5 degrees.
         */
        public double valToAngle(double d)
        {
            if(getBox() == null)
                return LxAbstractKnob.this._angles.getMin();
            double d1 = LxAbstractKnob.this._angles.getMax();
            double d2 = LxAbstractKnob.this._angles.getMin();
            double d3 = LxAbstractKnob.this._variable.getMinimum();
            double d4 = LxAbstractKnob.this._variable.getMaximum();
            double d5 = d;
            if(d < d3)
                d5 = d3;
            else
            if(d > d4)
                d5 = d4;
            return d1 - ((d1 - d2) * (d4 - d5)) / (d4 - d3);
        }
    
        /**
         * Rotation centre in knob-relative coordinates. Without a part 1 child it is the knob's
         * centre taken relative to its own origin.
         */
        public Point2D getCenter()
        {
            com.gardaria.jloox.LxComponent lxcomponent = getFirstChild(1);
            if(lxcomponent != null)
                return lxcomponent.getCenter();
            else
                return new java.awt.geom.Point2D.Double(LxAbstractKnob.this.getCenterX() - LxAbstractKnob.this.getX(), LxAbstractKnob.this.getCenterY() - LxAbstractKnob.this.getY());
        }
    
        Box()
        {
            // Adding a part 1 child turns the indicator to the current value again.
            addContainerListener(new LxContainerAdapter() {

                public void componentAdded(LxContainerEvent lxcontainerevent)
                {
                    if(getBox() == null)
                        return;
                    if(lxcontainerevent.getComponent().getName().equals(LxAbstractDyno.getPartLabel(1)))
                        _indicator._reshape(_variable.toDouble());
                }


                    });
        }
    }

    /**
     * Angle limits in degrees, 0 to 90 by default. Changing either one turns the indicator at
     * once.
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
    
        public void setMax(double d)
        {
            if(_max != d)
            {
                _max = d;
                _indicator._reshape(_variable.toDouble());
            }
        }
    
        public void setMin(double d)
        {
            if(_min != d)
            {
                _min = d;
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

    private final class Indicator
        implements Serializable
    {
    
        /**
         * Rotation is incremental: each part 2 child turns by the difference from _lastAngle.
         * _lastAngle must therefore match the indicator's real orientation. The sign is reversed
         * because screen y grows downward.
         */
        private void _reshape(double d)
        {
            if(_box.getBox() == null)
                return;
            if(LxAbstractKnob.this._box.getCenter() == null)
                return;
            double d1 = 3.1415926535897931D * LxAbstractKnob.this._box.valToAngle(d) / 180D;
            com.gardaria.jloox.LxComponent alxcomponent[] = getChildren(2);
            for(int i = 0; i < alxcomponent.length; i++)
                _rotateOne(alxcomponent[i], LxAbstractKnob.this._box.getCenter(), _lastAngle - d1);

            _lastAngle = d1;
        }
    
        private void _rotateOne(LxComponent lxcomponent, Point2D point2d, double d)
        {
            // Containers recurse with the pivot moved into the container's own coordinates.
            if(lxcomponent instanceof LxContainer)
            {
                double d1 = lxcomponent.getX();
                double d2 = lxcomponent.getY();
                for(int i = 0; i < ((LxContainer)lxcomponent).getComponentCount(); i++)
                    _rotateOne(((LxContainer)lxcomponent).getComponent(i), new java.awt.geom.Point2D.Double(point2d.getX() - lxcomponent.getX(), point2d.getY() - lxcomponent.getY()), d);
    
                return;
            }
            // Polylines are rotated point by point, so the shape itself turns.
            if(lxcomponent instanceof LxAbstractPolyline)
            {
                LxAbstractPolyline lxabstractpolyline = (LxAbstractPolyline)lxcomponent;
                double ad[] = new double[lxabstractpolyline.getPointCount() * 2];
                AffineTransform affinetransform = AffineTransform.getRotateInstance(d, point2d.getX(), point2d.getY());
                Point2D point2d1 = new java.awt.geom.Point2D.Double();
                for(int j = 0; j < lxabstractpolyline.getPointCount(); j++)
                {
                    affinetransform.transform(lxabstractpolyline.getPoint(j), point2d1);
                    ad[2 * j] = point2d1.getX();
                    ad[2 * j + 1] = point2d1.getY();
                }
    
                lxabstractpolyline.setPoints(ad);
            } else
            {
                // Other components turn in place if they are rotatable, and their position is
                // rotated about the pivot.
                if(lxcomponent instanceof LxRotatable)
                    ((LxRotatable)lxcomponent).rotate(d);
                lxcomponent.rotateCenter(d, point2d);
            }
        }
    
        /**
         * Angle in radians last applied to the indicator.
         */
        private double _lastAngle;
    
        Indicator()
        {
            _lastAngle = 0.0D;
            addContainerListener(new LxContainerAdapter() {


                public void componentAdded(LxContainerEvent lxcontainerevent)
                {
                    if(lxcontainerevent.getComponent().getName().equals(LxAbstractDyno.getPartLabel(2)))
                        _reshape(_variable.get());
                }


                    });
            // Every variable change turns the indicator.
            _variable.addVariableListener(new LxVariableListener() {


                public void valueChanged(LxVariableEvent lxvariableevent)
                {
                    _reshape(((LxDouble)lxvariableevent.getVariable()).toDouble());
                }

                    });
        }
    }

    interface $6 {}


    public LxAbstractKnob()
    {
        this("LxAbstractKnob", null);
    }

    public LxAbstractKnob(LxContainer lxcontainer)
    {
        this("LxAbstractKnob", lxcontainer);
    }

    /**
     * The helpers are built by _initObjectVariables. Box and Indicator register listeners, so they
     * must exist before _postInitialize.
     */
    LxAbstractKnob(String s, LxContainer lxcontainer)
    {
        super(s, lxcontainer);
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
        com.gardaria.jloox.LxAbstractKnob lxabstractknob = (com.gardaria.jloox.LxAbstractKnob)super.clone();
        if(lxabstractknob == null)
        {
            return null;
        } else
        {
            lxabstractknob._initObjectVariables();
            lxabstractknob._indicator._lastAngle = _indicator._lastAngle;
            lxabstractknob.setMinimumAngle(getMinimumAngle());
            lxabstractknob.setMaximumAngle(getMaximumAngle());
            return lxabstractknob;
        }
    }

    /**
     * Reads the angle limits in the order saveAsJLX writes them: minimum, maximum, then the
     * end-of-part marker.
     */
    public void readFromJLX(InputStream inputstream, String s)
        throws IOException
    {
        super.readFromJLX(inputstream, s);
        setMinimumAngle(LxSaveUtils.readDouble(inputstream));
        setMaximumAngle(LxSaveUtils.readDouble(inputstream));
        LxSaveUtils.readEndOfPart(inputstream);
        adjust();
    }

    public void saveAsJLX(OutputStream outputstream)
        throws IOException
    {
        super.saveAsJLX(outputstream);
        LxSaveUtils.writeDouble(outputstream, getMinimumAngle());
        LxSaveUtils.writeDouble(outputstream, getMaximumAngle());
        LxSaveUtils.writeEndOfPart(outputstream);
    }

    /**
     * The indicator is aligned with the current value before the group is dissolved.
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

    public void setMaximumAngle(double d)
    {
        _angles.setMax(d);
    }

    public void setMinimumAngle(double d)
    {
        _angles.setMin(d);
    }

    /**
     * Used after reading: the part 2 children were read showing the current value, and the
     * listeners have since turned them further by _lastAngle, the angle for that value. Turns them
     * back by that angle, the opposite way to _reshape.
     */
    void adjust()
    {
        // _lastAngle is set before the null-centre return, so it changes even when nothing is
        // rotated.
        _indicator._lastAngle = (3.1415926535897931D * _box.valToAngle(_variable.get())) / 180D;
        Point2D point2d = _box.getCenter();
        if(point2d == null)
        {
            return;
        } else
        {
            LxComponent alxcomponent[] = getChildren(2);
            for(int i = 0; i < alxcomponent.length; i++)
                _indicator._rotateOne(alxcomponent[i], point2d, _indicator._lastAngle);

            return;
        }
    }

    private void _initObjectVariables()
    {
        _box = new Box();
        _indicator = new Indicator();
        _angles = new Angles();
        LxMouseAdapter lstnr = new LxMouseAdapter() {






            public void mousePressed(LxMouseEvent lxmouseevent)
            {
                LxAbstractView lxabstractview = (LxAbstractView)lxmouseevent.getSource();
                if(lxabstractview.getEditMode() != 1)
                    return;
                if(!isInteractive())
                    return;
                // Only presses carrying modifier bit 0x10, and none of bits 8, 4 or 2, set the
                // value.
                if((lxmouseevent.getModifiers() & 0x10) == 0)
                    return;
                if((lxmouseevent.getModifiers() & 8) != 0 || (lxmouseevent.getModifiers() & 4) != 0 || (lxmouseevent.getModifiers() & 2) != 0)
                {
                    return;
                } else
                {
                    // The value change runs inside an undo edit that is cancelled right away, so
                    // no undo step is kept for it.
                    startUndoEdit("throw me away!");
                    // Mouse coordinates are made knob-relative to match getCenter.
                    _variable.set(_box.locToVal(lxmouseevent.getX2D() - getX(), lxmouseevent.getY2D() - getY()));
                    cancelUndoEdit();
                    return;
                }
            }

        };
        addMouseListener(lstnr);
        addMouseMotionListener(new LxMouseMotionListener() {


            public void mouseDragged(LxMouseEvent lxmouseevent)
            {
                // Dragging repeats the press logic, so the value follows the pointer.
                lstnr.mousePressed(lxmouseevent);
            }

        });
    }

    static final String CLASS_NAME = "LxAbstractKnob";
    private Box _box;
    private Indicator _indicator;
    private Angles _angles;
}
