/*
 * A vector element that draws an ellipse centred on its own origin. It has an optional list of
 * tick marks, which are cloned with it, counted into its stroked bounds and saved after the
 * element's own data.
 */
package com.gardaria.jloox;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A circle or an ellipse filling its bounds, which may carry tick marks.
 */
public abstract class LxAbstractCircle extends LxVectorial implements LxTickMarksHost {
    static final String CLASS_NAME = "LxAbstractCircle";
    /**
     * Created by the first addTickMarks; null means none were ever added.
     */
    private Vector _tickMarks;

    LxAbstractCircle(final String class_name, final LxContainer container, final Rectangle2D frame) {
        super(class_name, container, frame, false);
    }

    public Object clone() {
        final LxAbstractCircle c = (LxAbstractCircle)super.clone();
        if (c != null) {
            // Cleared first so that addTickMarks gives the clone its own vector, filled with a
            // copy of each tick mark.
            c._tickMarks = null;
            for (int i = 0; _tickMarks != null && i < _tickMarks.size(); i++)
                c.addTickMarks((LxTickMarks)((LxTickMarks)_tickMarks.get(i)).clone());
        }
        return c;
    }

    public Enumeration getTickMarks() {
        // Null, not an empty enumeration, until a tick mark has been added; after all of them are
        // removed it is an empty enumeration.
        return _tickMarks == null ? null : _tickMarks.elements();
    }

    public void addTickMarks(final LxTickMarks t) {
        if (_tickMarks == null)
            _tickMarks = new Vector();
        _tickMarks.add(t);
        fireVisualChanged();
    }

    public void removeTickMarks(final LxTickMarks t) {
        if (_tickMarks != null)
            _tickMarks.remove(t);
        fireVisualChanged();
    }

    /**
     * The stroked bounds widened to the tick marks drawn outside the circle.
     */
    public Rectangle2D getStrokedBounds2D(final Rectangle2D bounds) {
        // The superclass fills bounds; each tick mark's rectangle is then merged in with
        // Rectangle2D.add.
        if (super.getStrokedBounds2D(bounds) == null)
            return null;
        for (int i = 0; _tickMarks != null && i < _tickMarks.size(); i++) {
            final Rectangle2D r = ((LxTickMarks)_tickMarks.get(i)).getBounds2D(this);
            if (r != null)
                bounds.add(r);
        }
        return bounds;
    }

    private Shape _ellipse() {
        // Coordinates are relative to the centre: a width of 40 and a height of 20 give (-20, -10,
        // 40, 20).
        return new Ellipse2D.Double(-getWidth() / 2, -getHeight() / 2, getWidth(), getHeight());
    }

    protected ShapeData[] getShapeData() {
        return new ShapeData[] { new StandardShapeData(_ellipse()) };
    }

    public Shape[] getShape() {
        return new Shape[] { _ellipse() };
    }

    /* JLX */

    /**
     * After the element's part: the tick marks' count and each tick mark.
     */
    public void saveAsJLX(final OutputStream o) throws IOException {
        super.saveAsJLX(o);
        LxSaveUtils.writeInt(o, _tickMarks == null ? 0 : _tickMarks.size());
        for (int i = 0; _tickMarks != null && i < _tickMarks.size(); i++)
            ((LxTickMarks)_tickMarks.get(i)).save(o);
        LxSaveUtils.writeEndOfPart(o);
    }

    public void readFromJLX(final InputStream in, final String version) throws IOException {
        super.readFromJLX(in, version);
        // Cleared so that the read replaces any tick marks instead of appending to them; a count
        // of 0 or less reads none.
        _tickMarks = null;
        for (int i = LxSaveUtils.readInt(in); i > 0; i--) {
            final LxTickMarks t = new LxTickMarks();
            t.read(in);
            addTickMarks(t);
        }
        // Must match the end marker written by saveAsJLX.
        LxSaveUtils.readEndOfPart(in);
    }
}
