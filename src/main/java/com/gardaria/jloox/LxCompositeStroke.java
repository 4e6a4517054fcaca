package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Strokes a shape with stroke A, then strokes that outline with stroke B. Stroke A's line width
 * sets the maximum pattern height, and half of it becomes the parent style's line thickness.
 */
public class LxCompositeStroke implements LxCustomStroke, Stroke, Cloneable, Serializable {
    private transient LxAbstractStyle _parentStyle       = null;
    private transient BasicStroke     _strokeA           = new BasicStroke();
    private transient BasicStroke     _strokeB           = new BasicStroke();
    private           float           _maxHeight         = 1.f;
    /**
     * True while both strokes are being installed, so the setters skip initializeStoke until the
     * pair is complete and it runs once afterwards.
     */
    private           boolean         _constructionTime  = true;

    public LxCompositeStroke() {
        // Default strokes have width 1, so the max pattern height stays 1.
        initializeStoke();
        setConstructionTime(false);
    }

    public LxCompositeStroke(BasicStroke bs1, BasicStroke bs2) {
        // Both strokes are required; a null one throws IllegalArgumentException.
        if ( (bs1 != null) && (bs2 != null) ) {
            setStrokeA(bs1);
            setStrokeB(bs2);
            initializeStoke();
            setConstructionTime(false);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void setParentStyle(LxAbstractStyle parentStyle) {
        _parentStyle = parentStyle;
    }

    public LxAbstractStyle getParentStyle() {
        return (_parentStyle);
    }

    private void setConstructionTime(boolean flag) {
        _constructionTime = flag;
    }

    private boolean isConstructionTime() {
        return (_constructionTime);
    }

    /**
     * Doubles the capacity, or jumps straight to num once doubling would reach it. For num 3000:
     * 1024, 2048, then 3000.
     */
    private static float[] growDashArray(float[] a, int num) {
        final int n = (a.length > num / 2) ? num : a.length * 2;
        return (Arrays.copyOf(a, n));
    }

    private static float[] readDashArray(InputStream s, int num) throws IOException {
        if (num < 0) {
            throw new IOException("Invalid dash array length: " + num);
        }

        // The count comes from the stream, so at most 1024 slots are allocated up front and the
        // array grows only as values are actually read; a large count cannot force a huge
        // allocation before any data arrives.
        float[] a = new float[Math.min(num, 1024)];

        for(int i = 0; i < num; ++i) {
            if (i == a.length) {
                a = growDashArray(a, num);
            }
            a[i] = LxSaveUtils.readFloat(s);
        }

        return (a);
    }

    private static float[] readDashArray(ObjectInputStream s, int num) throws IOException {
        if (num < 0) {
            throw new IOException("Invalid dash array length: " + num);
        }

        // Same bounded growth as the InputStream variant.
        float[] a = new float[Math.min(num, 1024)];

        for(int i = 0; i < num; ++i) {
            if (i == a.length) {
                a = growDashArray(a, num);
            }
            a[i] = s.readFloat();
        }

        return (a);
    }

    private void initializeStoke() {
        setMaxPatternHeight( getStrokeA().getLineWidth() );

        if (getParentStyle() != null) {
            // For example, a stroke A width of 8 sets the parent's line thickness to 4. There is
            // no parent style right after construction or deserialization, so nothing is updated
            // then.
            getParentStyle().setLineThickness(getMaxPatternHeight() / 2);
        }
    }

    /**
     * Layout, stroke A then stroke B: width, end cap, join, miter limit, dash count, dashes, dash
     * phase. A null dash array is written as count 0. readFromJLX must read in exactly this order.
     */
    public void saveToJLX(OutputStream s) throws IOException {
        final BasicStroke st1     = getStrokeA();
        final BasicStroke st2     = getStrokeB();

        LxSaveUtils.writeFloat(s, st1.getLineWidth());
        LxSaveUtils.writeInt(  s, st1.getEndCap());
        LxSaveUtils.writeInt(  s, st1.getLineJoin());
        LxSaveUtils.writeFloat(s, st1.getMiterLimit());

        final float[]   dashArray = st1.getDashArray();

        if (dashArray != null) {
            LxSaveUtils.writeInt(s, dashArray.length);

            for(int i = 0; i < dashArray.length; ++i) {
                LxSaveUtils.writeFloat(s, dashArray[i]);
            }
        } else {
            LxSaveUtils.writeInt(s, 0);
        }

        LxSaveUtils.writeFloat(s, st1.getDashPhase());
        LxSaveUtils.writeFloat(s, st2.getLineWidth());
        LxSaveUtils.writeInt(  s, st2.getEndCap());
        LxSaveUtils.writeInt(  s, st2.getLineJoin());
        LxSaveUtils.writeFloat(s, st2.getMiterLimit());

        final float[]   dashArray1 = st2.getDashArray();

        if (dashArray1 != null) {
            LxSaveUtils.writeInt(s, dashArray1.length);

            for(int j = 0; j < dashArray1.length; ++j) {
                LxSaveUtils.writeFloat(s, dashArray1[j]);
            }
        } else {
            LxSaveUtils.writeInt(s, 0);
        }

        LxSaveUtils.writeFloat(s, st2.getDashPhase());
    }

    public void readFromJLX(InputStream s) throws IOException {
        final float   width1  = LxSaveUtils.readFloat(s);
        final int     cap1    = LxSaveUtils.readInt(s);
        final int     join1   = LxSaveUtils.readInt(s);
        final float   miter1  = LxSaveUtils.readFloat(s);
        final int     num1    = LxSaveUtils.readInt(s);

        float[]       dArray1 = null;

        // Count 0 restores a null dash array, that is a solid line.
        if (num1 != 0) {
            dArray1 = readDashArray(s, num1);
        }

        final float         phase1 = LxSaveUtils.readFloat(s);
        final BasicStroke   st1    = new BasicStroke(width1, cap1, join1, miter1, dArray1, phase1);

        final float   width2  = LxSaveUtils.readFloat(s);
        final int     cap2    = LxSaveUtils.readInt(s);
        final int     join2   = LxSaveUtils.readInt(s);
        final float   miter2  = LxSaveUtils.readFloat(s);
        final int     num2    = LxSaveUtils.readInt(s);

        float[]       dArray2 = null;

        if (num2 != 0) {
            dArray2 = readDashArray(s, num2);
        }

        final float         phase2 = LxSaveUtils.readFloat(s);
        final BasicStroke   st2    = new BasicStroke(width2, cap2, join2, miter2, dArray2, phase2);

        // Raises the construction flag again so replacing both strokes recomputes the pattern
        // height once, after both are in place.
        setConstructionTime(true);
        setStrokeA(st1);
        setStrokeB(st2);
        initializeStoke();
        setConstructionTime(false);
    }

    /**
     * The stroke fields are transient, so after the default fields both strokes are written
     * attribute by attribute in the same layout as saveToJLX.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        s.defaultWriteObject();

        final BasicStroke st1     = getStrokeA();

        s.writeFloat(st1.getLineWidth());
        s.writeInt(  st1.getEndCap());
        s.writeInt(  st1.getLineJoin());
        s.writeFloat(st1.getMiterLimit());

        final float[]   dashArray = st1.getDashArray();

        if (dashArray != null) {
            s.writeInt(dashArray.length);

            for(int i = 0; i < dashArray.length; i++) {
                s.writeFloat(dashArray[i]);
            }
        } else {
            s.writeInt(0);
        }

        s.writeFloat(st1.getDashPhase());

        final BasicStroke st2     = getStrokeB();

        s.writeFloat(st2.getLineWidth());
        s.writeInt(  st2.getEndCap());
        s.writeInt(  st2.getLineJoin());
        s.writeFloat(st2.getMiterLimit());

        final float[] dashArray1 = st2.getDashArray();

        if (dashArray1 != null) {
            s.writeInt(dashArray1.length);

            for(int j = 0; j < dashArray1.length; j++) {
                s.writeFloat(dashArray1[j]);
            }
        } else {
            s.writeInt(0);
        }
        s.writeFloat(st2.getDashPhase());

    }

    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
        // Restores _maxHeight and _constructionTime; the transient parent style stays null.
        s.defaultReadObject();

        final float   width1  = s.readFloat();
        final int     cap1    = s.readInt();
        final int     join1   = s.readInt();
        final float   miter1  = s.readFloat();
        final int     num1    = s.readInt();

        float[]       dArray1 = null;

        if (num1 != 0) {
            dArray1 = readDashArray(s, num1);
        }

        final float phase1  = s.readFloat();

        // When the restored flag is false this setter reruns initializeStoke; that reads only
        // stroke A, so it works before stroke B is restored.
        setStrokeA( new BasicStroke(width1, cap1, join1, miter1, dArray1, phase1) );

        final float   width2  = s.readFloat();
        final int     cap2    = s.readInt();
        final int     join2   = s.readInt();
        final float   miter2  = s.readFloat();
        final int     num2    = s.readInt();

        float[]       dArray2 = null;

        if (num2 != 0) {
            dArray2 = readDashArray(s, num2);
        }

        final float   phase2  = s.readFloat();

        setStrokeB( new BasicStroke(width2, cap2, join2, miter2, dArray2, phase2) );
    }

    public Object clone() {
        final   BasicStroke st1 = getStrokeA();
        final   BasicStroke st2 = getStrokeB();

        // New strokes are built from each stroke's attributes; the clone has no parent style.
        BasicStroke sNew1 = new BasicStroke( st1.getLineWidth(), st1.getEndCap(), st1.getLineJoin(), st1.getMiterLimit(), st1.getDashArray(), st1.getDashPhase() );
        BasicStroke sNew2 = new BasicStroke( st2.getLineWidth(), st2.getEndCap(), st2.getLineJoin(), st2.getMiterLimit(), st2.getDashArray(), st2.getDashPhase() );

        return ( new LxCompositeStroke(sNew1, sNew2) );
    }

    public LxCustomStroke createAdjustedObject(double zoom) {
        final   BasicStroke st1 = getStrokeA();
        final   BasicStroke st2 = getStrokeB();

        // Only the line widths are divided by zoom; dash lengths, phase and miter limit are kept.
        // For example, width 4 at zoom 2 becomes 2.
        BasicStroke sNew1 = new BasicStroke( (float) (st1.getLineWidth() / zoom), st1.getEndCap(), st1.getLineJoin(), st1.getMiterLimit(), st1.getDashArray(), st1.getDashPhase() );
        BasicStroke sNew2 = new BasicStroke( (float) (st2.getLineWidth() / zoom), st2.getEndCap(), st2.getLineJoin(), st2.getMiterLimit(), st2.getDashArray(), st2.getDashPhase() );

        return ( new LxCompositeStroke(sNew1, sNew2) );
    }

    public Shape createStrokedShape(Shape p) {
        // Order matters: B strokes the outline produced by A.
        return ( _strokeB.createStrokedShape( _strokeA.createStrokedShape(p) ) );
    }

    /**
     * Sets the maximum pattern height for this stroke.
     */
    /* package */ void setMaxPatternHeight(float height) {
        _maxHeight = height;
    }

    public float getMaxPatternHeight() {
        return (_maxHeight);
    }

    public void setStrokeA(BasicStroke s) {
        _strokeA = s;
        if ( !isConstructionTime() ) {
            initializeStoke();
        }
    }

    public BasicStroke getStrokeA() {
        return (_strokeA);
    }

    public void setStrokeB(BasicStroke s) {
        _strokeB = s;
        if ( !isConstructionTime() ) {
            initializeStoke();
        }
    }

    public BasicStroke getStrokeB() {
        return (_strokeB);
    }

    public java.awt.Stroke[] getComponentStrokes() {
        return ( new Stroke[] {_strokeA, _strokeB} );
    }
}
