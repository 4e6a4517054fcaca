/*
 * A Stroke that strokes a shape twice: stroke A outlines the path and stroke B then outlines that
 * result. The width of stroke A becomes the maximum pattern height, and an attached parent style
 * gets half of it as its line thickness. Each stroke setter reruns that step, except while the
 * construction flag is set. The pair is written and read field by field in the JLX format through
 * LxSaveUtils and through Java serialization, with the same order in both.
 */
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

public class LxCompositeStroke implements LxCustomStroke, Stroke, Cloneable, Serializable {
    /**
     * Transient, so it is null after deserialization; clones and zoom-adjusted copies also start
     * without it.
     */
    private transient LxAbstractStyle _parentStyle       = null;
    /**
     * Transient because BasicStroke is not serializable, so writeObject and readObject store its
     * fields by hand. Field initializers do not run on deserialization, so both strokes stay null
     * until readObject sets them.
     */
    private transient BasicStroke     _strokeA           = new BasicStroke();
    private transient BasicStroke     _strokeB           = new BasicStroke();
    private           float           _maxHeight         = 1.f;
    /**
     * True while both strokes are being installed, so the setters skip initializeStroke until the
     * pair is complete and it runs once afterwards.
     */
    private           boolean         _constructionTime  = true;

    public LxCompositeStroke() {
        // Both strokes are default BasicStrokes here and no parent style is set yet, so this only
        // sets the height to their line width.
        initializeStroke();
        setConstructionTime(false);
    }

    public LxCompositeStroke(BasicStroke strokeA, BasicStroke strokeB) {
        // A null for either stroke throws IllegalArgumentException. The setters run with the
        // construction flag still true, so initializeStroke runs only once, below.
        if ( (strokeA != null) && (strokeB != null) ) {
            setStrokeA(strokeA);
            setStrokeB(strokeB);
            initializeStroke();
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

    private void setConstructionTime(boolean constructionTime) {
        _constructionTime = constructionTime;
    }

    private boolean isConstructionTime() {
        return (_constructionTime);
    }

    private static float[] growDashArray(float[] a, int num) {
        // Doubles the length, or jumps straight to num when doubling would reach or pass it.
        // Doubling happens only when a.length is at most num / 2, so the new length never
        // overflows or exceeds num. For num 3000 the lengths go 1024, 2048, 3000.
        final int n = (a.length > num / 2) ? num : a.length * 2;
        return (Arrays.copyOf(a, n));
    }

    private static float[] readDashArray(InputStream s, int num) throws IOException {
        if (num < 0) {
            throw new IOException("Invalid dash array length: " + num);
        }

        // The first allocation is capped at 1024 and grows only as floats are read, so memory
        // follows the data actually present rather than the count the stream claims. A count of
        // zero never reaches here.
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

        float[] a = new float[Math.min(num, 1024)];

        for(int i = 0; i < num; ++i) {
            if (i == a.length) {
                a = growDashArray(a, num);
            }
            a[i] = s.readFloat();
        }

        return (a);
    }

    private void initializeStroke() {
        // Only stroke A sets the height: with width 6 the height is 6, and an attached parent
        // style gets line thickness 3.
        setMaxPatternHeight( getStrokeA().getLineWidth() );

        if (getParentStyle() != null) {
            getParentStyle().setLineThickness(getMaxPatternHeight() / 2);
        }
    }

    public void saveToJLX(OutputStream s) throws IOException {
        final BasicStroke strokeA = getStrokeA();
        final BasicStroke strokeB = getStrokeB();

        // Layout for each stroke is width, end cap, line join, miter limit, dash count, dash
        // values and dash phase, stroke A first and then B; readFromJLX reads exactly this order.
        LxSaveUtils.writeFloat(s, strokeA.getLineWidth());
        LxSaveUtils.writeInt(  s, strokeA.getEndCap());
        LxSaveUtils.writeInt(  s, strokeA.getLineJoin());
        LxSaveUtils.writeFloat(s, strokeA.getMiterLimit());

        final float[]   dashArrayA = strokeA.getDashArray();

        if (dashArrayA != null) {
            LxSaveUtils.writeInt(s, dashArrayA.length);

            for(int i = 0; i < dashArrayA.length; ++i) {
                LxSaveUtils.writeFloat(s, dashArrayA[i]);
            }
        } else {
            // A null dash array is written as count 0, and so is an empty one; both read back as a
            // null dash array, that is, a solid stroke.
            LxSaveUtils.writeInt(s, 0);
        }

        LxSaveUtils.writeFloat(s, strokeA.getDashPhase());
        LxSaveUtils.writeFloat(s, strokeB.getLineWidth());
        LxSaveUtils.writeInt(  s, strokeB.getEndCap());
        LxSaveUtils.writeInt(  s, strokeB.getLineJoin());
        LxSaveUtils.writeFloat(s, strokeB.getMiterLimit());

        final float[]   dashArrayB = strokeB.getDashArray();

        if (dashArrayB != null) {
            LxSaveUtils.writeInt(s, dashArrayB.length);

            for(int j = 0; j < dashArrayB.length; ++j) {
                LxSaveUtils.writeFloat(s, dashArrayB[j]);
            }
        } else {
            LxSaveUtils.writeInt(s, 0);
        }

        LxSaveUtils.writeFloat(s, strokeB.getDashPhase());
    }

    public void readFromJLX(InputStream s) throws IOException {
        final float   width1  = LxSaveUtils.readFloat(s);
        final int     cap1    = LxSaveUtils.readInt(s);
        final int     join1   = LxSaveUtils.readInt(s);
        final float   miter1  = LxSaveUtils.readFloat(s);
        final int     num1    = LxSaveUtils.readInt(s);

        float[]       dashArrayA = null;

        if (num1 != 0) {
            dashArrayA = readDashArray(s, num1);
        }

        final float         phase1 = LxSaveUtils.readFloat(s);
        final BasicStroke   strokeA = new BasicStroke(width1, cap1, join1, miter1, dashArrayA, phase1);

        final float   width2  = LxSaveUtils.readFloat(s);
        final int     cap2    = LxSaveUtils.readInt(s);
        final int     join2   = LxSaveUtils.readInt(s);
        final float   miter2  = LxSaveUtils.readFloat(s);
        final int     num2    = LxSaveUtils.readInt(s);

        float[]       dashArrayB = null;

        if (num2 != 0) {
            dashArrayB = readDashArray(s, num2);
        }

        final float         phase2 = LxSaveUtils.readFloat(s);
        final BasicStroke   strokeB = new BasicStroke(width2, cap2, join2, miter2, dashArrayB, phase2);

        // The flag is raised so the two setters don't each run initializeStroke; it runs once with
        // both strokes in place, and then the flag is lowered.
        setConstructionTime(true);
        setStrokeA(strokeA);
        setStrokeB(strokeB);
        initializeStroke();
        setConstructionTime(false);
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        // Writes the non-transient height and construction flag; the strokes follow in the same
        // layout as saveToJLX.
        s.defaultWriteObject();

        final BasicStroke strokeA = getStrokeA();

        s.writeFloat(strokeA.getLineWidth());
        s.writeInt(  strokeA.getEndCap());
        s.writeInt(  strokeA.getLineJoin());
        s.writeFloat(strokeA.getMiterLimit());

        final float[]   dashArrayA = strokeA.getDashArray();

        if (dashArrayA != null) {
            s.writeInt(dashArrayA.length);

            for(int i = 0; i < dashArrayA.length; i++) {
                s.writeFloat(dashArrayA[i]);
            }
        } else {
            s.writeInt(0);
        }

        s.writeFloat(strokeA.getDashPhase());

        final BasicStroke strokeB = getStrokeB();

        s.writeFloat(strokeB.getLineWidth());
        s.writeInt(  strokeB.getEndCap());
        s.writeInt(  strokeB.getLineJoin());
        s.writeFloat(strokeB.getMiterLimit());

        final float[] dashArrayB = strokeB.getDashArray();

        if (dashArrayB != null) {
            s.writeInt(dashArrayB.length);

            for(int j = 0; j < dashArrayB.length; j++) {
                s.writeFloat(dashArrayB[j]);
            }
        } else {
            s.writeInt(0);
        }
        s.writeFloat(strokeB.getDashPhase());

    }

    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
        // Restores the height and the construction flag; the parent style stays null because it is
        // transient.
        s.defaultReadObject();

        final float   width1  = s.readFloat();
        final int     cap1    = s.readInt();
        final int     join1   = s.readInt();
        final float   miter1  = s.readFloat();
        final int     num1    = s.readInt();

        float[]       dashArrayA = null;

        if (num1 != 0) {
            dashArrayA = readDashArray(s, num1);
        }

        final float phase1  = s.readFloat();

        // When the restored flag is false this setter reruns initializeStroke; that reads only
        // stroke A, so it works before stroke B is restored.
        setStrokeA( new BasicStroke(width1, cap1, join1, miter1, dashArrayA, phase1) );

        final float   width2  = s.readFloat();
        final int     cap2    = s.readInt();
        final int     join2   = s.readInt();
        final float   miter2  = s.readFloat();
        final int     num2    = s.readInt();

        float[]       dashArrayB = null;

        if (num2 != 0) {
            dashArrayB = readDashArray(s, num2);
        }

        final float   phase2  = s.readFloat();

        // If the restored flag is false, this runs initializeStroke again, which recomputes the
        // same height from stroke A.
        setStrokeB( new BasicStroke(width2, cap2, join2, miter2, dashArrayB, phase2) );
    }

    public Object clone() {
        final   BasicStroke strokeA = getStrokeA();
        final   BasicStroke strokeB = getStrokeB();

        // The fresh pair goes into a new instance through the two-stroke constructor, so the copy
        // has no parent style.
        BasicStroke newA = new BasicStroke( strokeA.getLineWidth(), strokeA.getEndCap(), strokeA.getLineJoin(), strokeA.getMiterLimit(), strokeA.getDashArray(), strokeA.getDashPhase() );
        BasicStroke newB = new BasicStroke( strokeB.getLineWidth(), strokeB.getEndCap(), strokeB.getLineJoin(), strokeB.getMiterLimit(), strokeB.getDashArray(), strokeB.getDashPhase() );

        return ( new LxCompositeStroke(newA, newB) );
    }

    public LxCustomStroke createAdjustedObject(double zoom) {
        final   BasicStroke strokeA = getStrokeA();
        final   BasicStroke strokeB = getStrokeB();

        // Only the line widths are divided by zoom, so with zoom 2 a width of 4 becomes 2; miter
        // limit, dash lengths and phase stay unchanged.
        BasicStroke newA = new BasicStroke( (float) (strokeA.getLineWidth() / zoom), strokeA.getEndCap(), strokeA.getLineJoin(), strokeA.getMiterLimit(), strokeA.getDashArray(), strokeA.getDashPhase() );
        BasicStroke newB = new BasicStroke( (float) (strokeB.getLineWidth() / zoom), strokeB.getEndCap(), strokeB.getLineJoin(), strokeB.getMiterLimit(), strokeB.getDashArray(), strokeB.getDashPhase() );

        return ( new LxCompositeStroke(newA, newB) );
    }

    public Shape createStrokedShape(Shape p) {
        // Stroke A turns the path into the outline of its band, and stroke B then strokes that
        // outline, so B's dashes run along the band's edges rather than the original path.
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
        // Outside construction, each change recomputes the height and the parent thickness;
        // replacing stroke B also reruns it, though the result depends only on stroke A.
        _strokeA = s;
        if ( !isConstructionTime() ) {
            initializeStroke();
        }
    }

    public BasicStroke getStrokeA() {
        return (_strokeA);
    }

    public void setStrokeB(BasicStroke s) {
        _strokeB = s;
        if ( !isConstructionTime() ) {
            initializeStroke();
        }
    }

    public BasicStroke getStrokeB() {
        return (_strokeB);
    }

    public Stroke[] getComponentStrokes() {
        // Returns a new array on each call, but it holds the live stroke objects.
        return ( new Stroke[] {_strokeA, _strokeB} );
    }
}
