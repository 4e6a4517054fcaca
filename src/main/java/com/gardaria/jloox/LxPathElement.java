/*
 * An element whose geometry is a list of points, from which its bounds are computed. Each edit
 * records the old bounds first, and _pathChanged compares them with the new ones to fire morph,
 * resize or move events and a visual change. Setting the bounds scales the points, and flip and
 * mirror reflect them about the centre. Painting builds the path relative to the centre, to match
 * the transform LxElement applies. Undoable edits go to lazily registered listeners. Saving
 * appends the closed flag, the arrows and the points after the element's part; reading replaces
 * the points through setPoints.
 */
package com.gardaria.jloox;

import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.swing.event.UndoableEditListener;

/**
 * An element drawn along a path of points, given in its container's coordinates. Its bounds are
 * those of the points; setting the bounds scales the points.
 */
public abstract class LxPathElement extends LxVectorial {
    /**
     * getPathPoint returns copies, so callers move points only through the setters, which fire the
     * change events.
     */
    private Vector _points = new Vector();
    private boolean _closed = false;
    /**
     * Transient and created lazily, so serialized and cloned elements start without undo
     * listeners.
     */
    private transient UndoEditListeners _undo_lstnrs;

    LxPathElement(final String class_name, final LxContainer container, final boolean burden) {
        super(class_name, container, null, burden);
    }

    LxPathElement(final String class_name, final LxContainer container, final Rectangle2D frame,
                  final boolean burden) {
        super(class_name, container, frame, burden);
    }

    public Object clone() {
        final LxPathElement e = (LxPathElement)super.clone();
        if (e != null) {
            e._points = new Vector();
            for (int i = 0; i < _points.size(); i++)
                e._points.add(((Point2D)_points.get(i)).clone());
            e._undo_lstnrs = null;
        }
        return e;
    }

    /* Points */

    public int getPathPointCount() {
        return _points.size();
    }

    public Point2D getPathPoint(final int i) {
        // Vector.get throws ArrayIndexOutOfBoundsException for an index out of range.
        return (Point2D)((Point2D)_points.get(i)).clone();
    }

    public void addPath(final double x, final double y) {
        // The old bounds are taken before the change, because getBounds2D is computed from the
        // points and could not give them afterwards.
        final Rectangle2D old = getBounds2D();
        _points.add(new Point2DDouble(x, y));
        _pathChanged(old);
    }

    public void replacePath(final double x, final double y, final int i) {
        final Rectangle2D old = getBounds2D();
        ((Point2D)_points.get(i)).setLocation(x, y);
        _pathChanged(old);
    }

    /**
     * Replaces every point by the (x, y) pairs of the array.
     */
    public void setPoints(final double[] xy) {
        final Rectangle2D old = getBounds2D();
        _points.clear();
        // A trailing odd value is ignored. Example: {0, 0, 10, 5, 7} gives the points (0, 0) and
        // (10, 5).
        for (int i = 0; i + 1 < xy.length; i += 2)
            _points.add(new Point2DDouble(xy[i], xy[i + 1]));
        _pathChanged(old);
    }

    public void setClosed(final boolean closed) {
        _closed = closed;
        // Closing leaves the points as they are, so the bounds passed equal the new ones, and only
        // the morph and the visual change fire.
        _pathChanged(getBounds2D());
    }

    /**
     * Tells the listeners that the path changed, and whether that resized or moved it.
     */
    private void _pathChanged(final Rectangle2D old) {
        final Rectangle2D now = getBounds2D();
        // Morph always fires. A size change takes precedence over a move, so moving and resizing
        // at once fires only resized. Example: from 0,0,10,10 to 5,0,10,10 fires moved; from
        // 0,0,10,10 to 0,0,20,10 fires resized.
        fireComponentMorphed();
        if (now.getWidth() != old.getWidth() || now.getHeight() != old.getHeight())
            fireComponentResized();
        else if (now.getX() != old.getX() || now.getY() != old.getY())
            fireComponentMoved();
        fireVisualChanged();
    }

    public Rectangle2D getBounds2D() {
        if (_points.isEmpty())
            return new Rectangle2DDouble();
        final Point2D p = (Point2D)_points.get(0);
        // Starts as a zero-size rectangle at the first point, which add then grows; a single point
        // gives zero width and height.
        final Rectangle2D r = new Rectangle2DDouble(p.getX(), p.getY(), 0, 0);
        for (int i = 1; i < _points.size(); i++)
            r.add((Point2D)_points.get(i));
        return r;
    }

    /**
     * Moves and scales the points from the old bounds into the new ones.
     */
    void _setBounds(final double x, final double y, final double w, final double h) {
        final Rectangle2D old = getBounds2D();
        // A zero extent keeps the scale at 1 and avoids dividing by zero. Example: points (0, 0)
        // and (10, 20) set into 100,100,20,40 give sx 2 and sy 2, and move to (100, 100) and (120,
        // 140).
        final double sx = old.getWidth() == 0 ? 1 : w / old.getWidth();
        final double sy = old.getHeight() == 0 ? 1 : h / old.getHeight();
        for (int i = 0; i < _points.size(); i++) {
            final Point2D p = (Point2D)_points.get(i);
            p.setLocation(x + (p.getX() - old.getX()) * sx, y + (p.getY() - old.getY()) * sy);
        }
        // Only morph fires here, unlike the events _pathChanged sends.
        fireComponentMorphed();
    }

    /**
     * Turns upside down about the horizontal axis through the centre.
     */
    public void flip() {
        final Rectangle2D old = getBounds2D();
        final double cy = getCenterY();
        for (int i = 0; i < _points.size(); i++) {
            final Point2D p = (Point2D)_points.get(i);
            // Example: with a centre y of 10, a point at y 4 goes to 16.
            p.setLocation(p.getX(), 2 * cy - p.getY());
        }
        _pathChanged(old);
    }

    /**
     * Turns left to right about the vertical axis through the centre.
     */
    public void mirror() {
        final Rectangle2D old = getBounds2D();
        final double cx = getCenterX();
        for (int i = 0; i < _points.size(); i++) {
            final Point2D p = (Point2D)_points.get(i);
            p.setLocation(2 * cx - p.getX(), p.getY());
        }
        _pathChanged(old);
    }

    /**
     * The path relative to the element's centre.
     */
    Shape _getPath() {
        final GeneralPath path = new GeneralPath();
        // Coordinates are shifted by the centre because LxElement._paint has already moved the
        // origin there; GeneralPath stores them as floats.
        final double cx = getCenterX(), cy = getCenterY();
        for (int i = 0; i < _points.size(); i++) {
            final Point2D p = (Point2D)_points.get(i);
            if (i == 0)
                path.moveTo((float)(p.getX() - cx), (float)(p.getY() - cy));
            else
                path.lineTo((float)(p.getX() - cx), (float)(p.getY() - cy));
        }
        // A path without points stays empty, with no closing segment.
        if (_closed && !_points.isEmpty())
            path.closePath();
        return path;
    }

    /**
     * The path, filled with the element's paint when it is closed, then the heads of its arrows.
     */
    protected ShapeData[] getShapeData() {
        // Arrow heads are asked for only from an LxArrowElement; other path elements have none.
        final Shape[] heads = this instanceof LxArrowElement
            ? Arrow._getHeads(this, ((LxArrowElement)this).getLineArrow()) : new Shape[0];
        final ShapeData[] data = new ShapeData[1 + heads.length];
        // The path comes first, followed by one drawn-only shape for each arrow head; an open path
        // uses OpenShapeData, so it is never filled.
        data[0] = _closed ? new StandardShapeData(_getPath()) : new OpenShapeData(_getPath());
        for (int i = 0; i < heads.length; i++)
            data[1 + i] = new LineShapeData(heads[i]);
        return data;
    }

    /**
     * An open path: only drawn, never filled.
     */
    final class OpenShapeData extends ShapeData {
        OpenShapeData(final Shape shape) {
            super(shape);
        }

        public Paint getPaint() {
            return null;
        }
    }

    public Shape[] getShape() {
        // Unlike getShapeData, this leaves out the arrow heads.
        return new Shape[] { _getPath() };
    }

    /**
     * Takes the graph's defaults for a new element.
     */
    protected void applyAttributes(final LxAbstractGraph graph) {
    }

    /* Undo */

    public void addUndoableEditListener(final UndoableEditListener l) {
        if (_undo_lstnrs == null)
            _undo_lstnrs = new UndoEditListeners();
        _undo_lstnrs.add(l);
    }

    void addUndoEdit(final LooxUndoableEdit edit) {
        // Edits are dropped when no listener has been added.
        if (_undo_lstnrs != null)
            _undo_lstnrs.fireHappened(this, edit);
    }

    /**
     * Undoes the move of one point: it swaps the stored point with the current one.
     */
    static final class ReplaceEdit extends LooxUndoableEdit {
        private Point2D _point;
        private final int _index;

        ReplaceEdit(final LxPathElement element, final Point2D old_point, final int index) {
            super(element, Resources.get("pointUndo", "point"));
            // The old point is cloned, so later changes to the caller's point do not alter the
            // edit.
            _point = (Point2D)old_point.clone();
            _index = index;
        }

        void _undoEdit(final boolean fire) {
            final LxPathElement e = (LxPathElement)_getHost();
            // Swaps the points: the current point is saved before being replaced, so a second call
            // restores the undone state and acts as redo. Example: point 3 moved from (1, 1) to
            // (5, 5); the first call puts back (1, 1) and stores (5, 5).
            final Point2D now = e.getPathPoint(_index);
            // replacePath fires the path events but records no new edit, so undoing does not feed
            // the undo listeners.
            e.replacePath(_point.getX(), _point.getY(), _index);
            _point = now;
        }
    }

    /* JLX */

    /**
     * After the element's part: closed or not, the arrows (0 for an element without), the points'
     * count and each point.
     */
    public void saveAsJLX(final OutputStream o) throws IOException {
        super.saveAsJLX(o);
        LxSaveUtils.writeBoolean(o, _closed);
        // Elements without arrows write 0, so all path elements share one layout.
        LxSaveUtils.writeInt(o, this instanceof LxArrowElement ? ((LxArrowElement)this).getLineArrow() : 0);
        LxSaveUtils.writeInt(o, _points.size());
        for (int i = 0; i < _points.size(); i++) {
            LxSaveUtils.writeDouble(o, ((Point2D)_points.get(i)).getX());
            LxSaveUtils.writeDouble(o, ((Point2D)_points.get(i)).getY());
        }
        LxSaveUtils.writeEndOfPart(o);
    }

    /**
     * The path read replaces the element's path, and an arrow element takes its arrows.
     */
    public void readFromJLX(final InputStream in, final String version) throws IOException {
        super.readFromJLX(in, version);
        _closed = LxSaveUtils.readBoolean(in);
        final int arrow = LxSaveUtils.readInt(in);
        // The array is twice the count read: one x and one y for each point.
        final double[] xy = new double[2 * LxSaveUtils.readInt(in)];
        for (int i = 0; i < xy.length; i++)
            xy[i] = LxSaveUtils.readDouble(in);
        // The end mark is read before the points are applied, so setPoints fires its events only
        // after the whole part is consumed.
        LxSaveUtils.readEndOfPart(in);
        // Going through setPoints replaces the whole path and fires morph, then resize or move,
        // then visual change.
        setPoints(xy);
        // The arrow value is read for every element but applied only to an arrow element.
        if (this instanceof LxArrowElement)
            ((LxArrowElement)this).setLineArrow(arrow);
    }
}
