/*
 * Abstract base for elements drawn from vector geometry: a subclass supplies an array of ShapeData
 * through getShapeData(), and that array is cached in a MyShape holder until a shared component
 * listener clears it on morph or resize. The first entry's shape is the outline: it is stroked, it
 * is the base of the cached bounds, it is walked segment by segment for hit tests, and it serves
 * as the clip when another element clips to this one. Painting fills every entry whose paint is
 * non-null, strokes the outline with a width adjusted for zoom, then draws labels and, for lines
 * and circles, tick marks. ShapeData writes its shape as a custom segment stream.
 * RectangularCreation drives a press, drag, press interaction that draws an XOR rubber band and
 * then builds an element through a reflected constructor.
 */
package com.gardaria.jloox;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.WeakHashMap;

public abstract
class LxVectorial extends LxElement implements Serializable {

    /**
     * Class name handed up to the superclass by the public no-argument constructor.
     */
    final static String CLASS_NAME = "LxVectorial";
    final static Cache  _cache = new Cache();
    private static final WeakHashMap _hash = new WeakHashMap();

    /**
     * One listener instance for all elements; each MyShape registers it on its own element, and on
     * a morph or resize the element's cached shape data and bounds are dropped, so the next get()
     * calls getShapeData() again.
     */
    private final static LxComponentListener _comp_lstnr =
        new LxComponentAdapter() {
        public void componentMorphed(LxComponentEvent e) {
            ((LxVectorial)e.getComponent())._shape.reset();
        }

        public void componentResized(LxComponentEvent e) {
            ((LxVectorial)e.getComponent())._shape.reset();
        }
    };
    /**
     * Cache holder owned by this element; it is set by _initObjectVariables, and
     * getStrokedBounds2D(Rectangle2D) returns null while it is still null.
     */
    private      MyShape _shape = null;

    /**
     * No container and no frame; burden is true, so _postInitialize runs after the cache holder
     * exists.
     */
    public LxVectorial() {
        this(CLASS_NAME, null, null, true);
    }

    /**
     * The superclass is constructed with its own flag false; the cache holder is created next, so
     * _shape is already set when _postInitialize runs, and that call happens only when burden is
     * true.
     */
    LxVectorial(final String class_name, final LxContainer container,
                final Rectangle2D frame, final boolean burden) {
        super(class_name, container, frame, false);
        _initObjectVariables();
        if (burden)
            _postInitialize();
    }

    /**
     * Returns a copy of this object.
     */
    public Object clone () {
        // A shallow copy would still point at the original's MyShape, whose get() calls the
        // original's getShapeData(); giving the clone a fresh holder binds it to the clone and
        // registers the listener on the clone.
        final LxVectorial clone = (LxVectorial)super.clone();

        // A null from super.clone() is passed on unchanged.
        if (clone == null)
            return null;
        clone._initObjectVariables();
        return clone;
    }

    /**
     * Fills the caller's rectangle, which must not be null, with the cached shape bounds moved to
     * absolute coordinates and then grown by the label bounds; the same object is returned.
     */
    public Rectangle2D getStrokedBounds2D(final Rectangle2D bounds) {
        if (_shape == null)
            return null;
        else {
            _shape.getBounds(bounds);
            final Rectangle2D labels_bounds = getLabelsBounds();
            if (labels_bounds != null)
                bounds.add(labels_bounds);
            return bounds;
        }
    }

    /**
     * Unlike getStrokedBounds2D, this does not compute anything: it returns null until the bounds
     * have been cached once, and labels are added only when cached bounds exist.
     */
    Rectangle2D _getStrokedBounds2D() {
        final Rectangle2D cur_bounds = _shape.getCurrentBounds();
        final Rectangle2D labels_bounds = getLabelsBounds();
        if (labels_bounds != null && cur_bounds != null)
            cur_bounds.add(labels_bounds);
        return cur_bounds;
    }

    /**
     * Coordinates are relative to this element's center; _paint moves them by the difference of
     * the centers when they are used as a clip.
     */
    protected Shape getTrajectoryShape() {
        return _shape.get()[0].shape;
    }

    public boolean intersects(double x, double y, double w, double h,
                              final LxAbstractView view) {
        // Without a view there is no layer filter, lines count as unzoomed, and the line thickness
        // is passed as the zoom factor; a thickness of 4 then widens the hit area by 4 / 2 / 4 =
        // 0.5 on each side.
        return _intersects(x, y, w, h,
                           view != null? view.getLayers(): null,
                           view != null? view.getZoomLines(): false,
                           view != null? view.getZoomFactor(): getLineThickness());
    }

    public void readFromJLX(final InputStream in, final String version) throws IOException {
	super.readFromJLX(in, version);
    }

    public void saveAsJLX(final OutputStream out) throws IOException {
	super.saveAsJLX(out);
    }

    /**
     * Must return at least one entry, because entry 0 is read for the outline, the bounds and the
     * path hit test.
     */
    protected abstract ShapeData[] getShapeData();

    public abstract Shape[] getShape();

    boolean _intersects(final double x, final double y,
                        final double w, final double h,
                        final LxLayers layers,
                        final boolean zoom_lines, final double zoom_factor) {
        // Tests run from cheapest to costliest: ghost, layers, superclass test, bounding box
        // reject, filled areas, and finally the outline segments.
        if (isGhost())
            return false;
        else if (layers != null && !layers.intersects(_getLayers()))
            return false;
        else if (super._intersects(x, y, w, h, layers,
                                   zoom_lines, zoom_factor))
            return true;
        else if (!getStrokedBounds2D().intersects(x, y, w, h))
            return false;
        else {
            // Both the fill test and the outline test work in coordinates relative to the element
            // center.
            final ShapeData[] shapes = _shape.get();
            // Only the center of the query rectangle is tested against filled areas; x = 100, w =
            // 10 and a center at 50 give 100 - 50 + 5 = 55.
            final double center_x = x - getCenterX() + w / 2;
            final double center_y = y - getCenterY() + h / 2;

            for (int i = 0; i < shapes.length; ++i) {
                final ShapeData data = shapes[i];

                // Entries whose paint is null are not filled when painted, so they are not
                // hit-tested as areas either.
                if (data.getPaint() != null && data.shape.contains(center_x, center_y))
                    return true;
            }
            // With no visible line, a miss on every filled area is a miss.
            if (getLineThickness() > 0) {
                final PathIterator iterator = shapes[0].shape.getPathIterator(null);
                // Half the line thickness in graph units; when lines keep their screen width, it
                // shrinks with the zoom: thickness 2 at zoom 4 gives 2 / 2 / 4 = 0.25.
                final double part =
                    zoom_lines? getLineThickness() / 2: getLineThickness() / 2 / zoom_factor;
                int type;
                final double[] coords = new double[6];
                // Hit area, widened by half the line thickness on each side.
                final double rect_x = x - getCenterX() - part;
                final double rect_y = y - getCenterY() - part;
                // With w = 10 and part = 1 the widened width is 12, starting one unit left of x.
                final double rect_w = w + part + part;
                final double rect_h = h + part + part;
                // move_x and move_y keep the start of the current subpath for SEG_CLOSE; start_x
                // and start_y keep the current pen position.
                double move_x = 0;
                double move_y = 0;
                double start_x = 0;
                double start_y = 0;

                // Created on first use and reused for every later segment of the same kind.
                CubicCurve2D curve = null;
                QuadCurve2D quad = null;
                Rectangle2D rectangle = null;
                while (!iterator.isDone()) {
                    type = iterator.currentSegment(coords);
                    switch (type) {
                    case PathIterator.SEG_MOVETO:
                        start_x = move_x = coords[0];
                        start_y = move_y = coords[1];
                    break;
                    case PathIterator.SEG_LINETO:
                        if (rectangle == null)
                            rectangle = new Rectangle2D.Double(rect_x, rect_y, rect_w, rect_h);
                        // Tests the straight edge from the pen position to the segment end against
                        // the widened rectangle.
                        if (rectangle.intersectsLine(start_x, start_y, coords[0], coords[1]))
                            return true;
                        start_x = coords[0];
                        start_y = coords[1];
                        break;
                    case PathIterator.SEG_QUADTO:
                        if (quad == null)
                            quad = new QuadCurve2D.Double();
                        quad.setCurve(start_x, start_y, coords[0], coords[1],
                                      coords[2], coords[3]);
                        // Shape.intersects tests the area the curve closes with its chord, not
                        // only the curve's stroke.
                        if (quad.intersects(rect_x, rect_y, rect_w, rect_h))
                            return true;
                        start_x = coords[2];
                        start_y = coords[3];
                        break;
                    case PathIterator.SEG_CUBICTO:
                        if (curve == null)
                            curve = new CubicCurve2D.Double();
                        curve.setCurve(start_x, start_y, coords[0], coords[1],
                                       coords[2], coords[3], coords[4], coords[5]);
                        if (curve.intersects(rect_x, rect_y, rect_w, rect_h))
                            return true;
                        start_x = coords[4];
                        start_y = coords[5];
                        break;
                    // The closing edge runs from the pen position back to the point of the last
                    // SEG_MOVETO.
                    case PathIterator.SEG_CLOSE:
                        if (rectangle == null)
                            rectangle = new Rectangle2D.Double(rect_x, rect_y, rect_w, rect_h);
                        if (rectangle.intersectsLine(start_x, start_y,
                                                     move_x, move_y))
                            return true;
                        start_x = move_x;
                        start_y = move_y;
                        break;
                    default:
                    }
                    iterator.next();
                }
            }
            // No filled area contains the point and no outline segment touches the widened
            // rectangle.
            return false;
        }
    }

    void _paint(final Graphics2D graphics, final AffineTransform tr,
                final LxLayers layers,
                final double zoom_factor, final boolean zoom_lines) {
        final Composite previous_composite = graphics.getComposite();
        // Transparency from the element; a value of 1 leaves the graphics composite untouched.
        float alpha = getTransparency();
        // A TexturePaint at full opacity is drawn at 0.99 alpha, so an AlphaComposite is installed
        // in that case as well.
        if (alpha == 1 && getPaint() instanceof TexturePaint)
            alpha = .99f;
        if (alpha != 1)
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                                             alpha));
        final AffineTransform old_transform = graphics.getTransform();
        // Everything after this, including the clip, is in this element's center-relative space.
        graphics.transform(tr);
	final Shape old_clip;
	boolean clipped = false;
	if (getClipComponent() != null) {
	    final LxComponent comp = getClipComponent();
	    final Shape shape = comp.getTrajectoryShape();
	    if (shape != null) {
		old_clip = graphics.getClip();
		clipped = true;
		final AffineTransform at = new AffineTransform();
		// Both trajectory shapes are relative to their own centers; a clip center at (30, 40) and
		// this center at (10, 10) move the clip shape by (20, 30).
		at.translate(comp.getCenterX() - getCenterX(), comp.getCenterY() - getCenterY());
		// Graphics.clip intersects with any clip already set, so nested clipping keeps the outer
		// limit.
		graphics.clip(at.createTransformedShape(shape));
	    } else
		old_clip = null;
	} else
	    old_clip = null;
        // prepaint can veto the body, but postpaint runs either way.
        if (prepaint(graphics))
            paintElement(graphics);
        postpaint(graphics);
	// The saved clip was read under the element transform, so it is put back before that transform
	// is undone.
	if (clipped)
	    graphics.setClip(old_clip);
        // Restored in reverse order of setup: clip, then transform, then composite.
        graphics.setTransform(old_transform);
        if (alpha != 1)
            graphics.setComposite(previous_composite);
    }

    /**
     * Fills every entry, strokes only entry 0, then draws labels and tick marks on top; zoom_lines
     * and zoom_factor keep their defaults of true and 1 for tick marks when there is no line.
     */
    protected void paintElement(final Graphics2D graphics) {
        final ShapeData[] shapes = _shape.get();
        boolean zoom_lines = true;
        double zoom_factor = 1;

        for (int i = 0; i < shapes.length; ++i) {
            try {
                final ShapeData data = shapes[i];
                final Paint fill = data.getPaint();

                if (fill != null) {
                    graphics.setPaint(fill);
                    graphics.fill(data.shape);
                }
            }
            catch (final Exception e) {
                System.err.println("Paint exception:  " + this + ":  " + e);
            }
        }
        if (getLineThickness() > 0) {
            // The current paint is saved so the line color does not leak to later drawing.
            final Paint paint = graphics.getPaint();

            graphics.setPaint(getLineColor());
            // Whether lines zoom is read from the graphics context rendering hints.
            final Object  zoomable =
                graphics.getRenderingHint(LxAbstractView.KEY_ZOOMABLE_LINES);
            // With no hint set, lines are treated as not zoomed.
            zoom_lines = zoomable != null? zoomable.equals(LxAbstractView.VALUE_ZOOM_LINES_ON): false;
            final Stroke old = graphics.getStroke();

            final LxAbstractStyle style = getStyle();
            if (zoom_lines) {
                // A custom stroke from the style wins over the element's own line stroke.
                if (style == null || style.getCustomStroke() == null)
                    graphics.setStroke(getLineStroke());
                else
                    graphics.setStroke(style.getCustomStroke());
            }
            // Lines are not zoomed: the stroke width is divided by the
            // current scale so that it keeps its size on screen.
            else {
                final AffineTransform transform = graphics.getTransform();
                // In this branch getLineStroke() must return a BasicStroke, because its width,
                // caps, joins and dash pattern are copied.
                final BasicStroke basic_stroke = (BasicStroke)getLineStroke();

                // Line width 2 under a scale of 4 becomes 0.5 graph units and so still renders 2
                // pixels wide.
                zoom_factor = Math.abs(transform.getScaleX());
                // The scale may be carried by the shear term (rotation).
                if (zoom_factor == 0)
                    zoom_factor = Math.abs(transform.getShearX());
                // A degenerate transform falls back to a factor of 1 rather than dividing by zero.
                if (zoom_factor == 0)
                    zoom_factor = 1;
                double line_width = basic_stroke.getLineWidth() / zoom_factor;
                // Width 1 at zoom 1000 would be 0.001 and is raised to 0.003.
                if (line_width < 0.003)
                    line_width = 0.003;
                if (style == null || style.getCustomStroke() == null) {
                    graphics.setStroke(LxAbstractStyle._getStroke((float)line_width,
                                                                  basic_stroke.getEndCap(),
                                                                  basic_stroke.getLineJoin(),
                                                                  basic_stroke.getMiterLimit(),
                                                                  basic_stroke.getDashArray(),
                                                                  basic_stroke.getDashPhase()));
                } else {
                    // The style's custom stroke builds its own variant adjusted to the zoom
                    // factor.
                    graphics.setStroke(style.getCustomStroke().createAdjustedObject(zoom_factor));
                }
            }
            // Only the outline entry is stroked; the other entries are only filled.
            graphics.draw(shapes[0].shape);
            graphics.setStroke(old);
            graphics.setPaint(paint);
        }
        final Enumeration labels = getLabels();
        if (labels != null) {
            while (labels.hasMoreElements()) {
                final LxLabel label = (LxLabel)labels.nextElement();

                // Labels are skipped when null or hidden and are drawn after fill and outline, so
                // they appear on top.
                if (label != null && label.isVisible())
                    label.paint(this, graphics);
            }
        }
        // Tick marks exist only on lines and circles.
        if (this instanceof LxAbstractLine || this instanceof LxAbstractCircle) {
            Enumeration tick_marks = null;

            if (this instanceof LxAbstractLine)
                tick_marks = ((LxAbstractLine)this).getTickMarks();
            if (this instanceof LxAbstractCircle)
                tick_marks = ((LxAbstractCircle)this).getTickMarks();
            if (tick_marks != null) {
                while (tick_marks.hasMoreElements()) {
                    final LxTickMarks tick_mark = (LxTickMarks)tick_marks.nextElement();

                    if (tick_mark != null && tick_mark.isVisible())
                        tick_mark.paint(this, graphics, zoom_lines, zoom_factor);
                }
            }
        }
    }

    /**
     * The MyShape constructor registers the shared listener on this element, so this runs once per
     * construction and once per clone.
     */
    private void _initObjectVariables() {
        _shape = new MyShape();
    }

    // Lazily computed shape data and bounds, reset when the element
    // is morphed or resized.
    private final class MyShape implements Serializable {

        /**
         * Null means stale; get() rebuilds it from getShapeData().
         */
        private ShapeData[] _value = null;
        /**
         * Relative to the element center and transient, so it is null after deserialization and is
         * recomputed on demand.
         */
        private transient Rectangle2D _bounds = null;

        MyShape() {
            addComponentListener(_comp_lstnr);
        }

        public void reset() {
            _value = null;
            _bounds = null;
        }

        public ShapeData[] get() {
            // The array stays the same object until reset(), so callers see one consistent set of
            // shapes.
            if (_value == null)
                _value = LxVectorial.this.getShapeData();
            return _value;
        }

        public Rectangle2D  getBounds(final Rectangle2D result) {
            // Note that _bounds is not in the absolute coordinates system.
            if (_bounds == null) {
                // Built from entry 0; get() has filled _value, so the loop below can read it
                // directly.
                _bounds = get()[0].shape.getBounds2D();
                // Padding of nine line thicknesses in total, half on each side: thickness 2 gives
                // border 18 and 9 per side.
                final double border = 9 * getLineThickness();
                final double visibility = border / 2;
                final double o_x = _bounds.getX() - visibility;
                // Flips the vertical origin: bounds (x -10, y -5, w 20, h 10) with thickness 2
                // give (-19, -14, 38, 28).
                final double o_y = -_bounds.getHeight() - _bounds.getY() - visibility;
                _bounds.setRect(o_x, o_y,
                                _bounds.getWidth() + border,
                                _bounds.getHeight() + border);
                for (int i = 1; i < _value.length; ++i) {
                    // Entries after the first are added with their raw bounds, without the flip or
                    // the padding.
                    _bounds.add(_value[i].shape.getBounds2D());
                }
            }
            // The center is added on every call, so the cached relative bounds still hold after
            // the element moves.
            result.setRect(_bounds.getX() + getCenterX(),
                           _bounds.getY() + getCenterY(),
                           _bounds.getWidth(), _bounds.getHeight());
            return result;
        }

        /**
         * Never triggers a computation: it returns null until getBounds has been called once since
         * the last reset.
         */
        public Rectangle2D  getCurrentBounds() {
            if (_bounds == null)
                return null;
            else
                return getBounds(new Rectangle2DDouble());
        }
    }

    /**
     * Pairs a shape with the rule for its fill paint; the shape is transient and is written by the
     * custom writeObject below.
     */
    protected abstract class ShapeData implements Serializable, Cloneable {

        public transient Shape shape;
        private boolean _sharable = true;

        public ShapeData(final Shape shape) {
            this.shape = shape;
        }

        public abstract Paint getPaint();

        /**
         * Accessors for a flag that starts true.
         */
        boolean _isSharable() { return _sharable; }
        void _setSharable(final boolean value) { _sharable = value; }

        /**
         * Shallow copy: the clone shares the same Shape object; null is returned if copying fails.
         */
        public Object clone() {
            try {
                return super.clone();
            }
            catch (Exception ex) {
                return null;
            }
        }

        private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            // Stream layout: an int count, or -1 for a null shape, then for each segment an int
            // type and 2, 4 or 6 floats by type.
            final int    count = in.readInt();
            if (count == -1) {
                shape = null;
                return;
            }
            // The shape is rebuilt as a GeneralPath with float coordinates, whatever Shape class
            // was written.
            final GeneralPath path = new GeneralPath();

            for (int i = 0; i < count; ++i)
                switch (in.readInt()) {
                case PathIterator.SEG_CLOSE:
                    path.closePath();
                    break;
                case PathIterator.SEG_CUBICTO:
                    path.curveTo(in.readFloat(), in.readFloat(),
                                 in.readFloat(), in.readFloat(),
                                 in.readFloat(), in.readFloat());
                    break;
                case PathIterator.SEG_MOVETO:
                    path.moveTo(in.readFloat(), in.readFloat());
                    break;
                case PathIterator.SEG_LINETO:
                    path.lineTo(in.readFloat(), in.readFloat());
                    break;
                case PathIterator.SEG_QUADTO:
                    path.quadTo(in.readFloat(), in.readFloat(),
                                in.readFloat(), in.readFloat());
                    break;
                }
            shape = path;
        }

        private void writeObject(ObjectOutputStream os) throws IOException {
            os.defaultWriteObject();
            if (shape == null) {
                os.writeInt(-1);
                return;
            }

            // A first pass only counts segments, so the count can be written ahead of them; a
            // rectangle yields move, three lines and close, that is 5.
            final PathIterator counter = shape.getPathIterator(null);
            int count = 0;
            while (!counter.isDone()) {
                ++count;
                counter.next();
            }
            os.writeInt(count);

            final PathIterator iterator = shape.getPathIterator(null);
            int type;
            // Coordinates are read as floats, so double precision is reduced on the way out.
            final float[] coords = new float[6];

            while (!iterator.isDone()) {
                type = iterator.currentSegment(coords);
                os.writeInt(type);
                switch (type) {
                case PathIterator.SEG_MOVETO:
                case PathIterator.SEG_LINETO:
                    for (int i = 0; i < 2; ++i)
                        os.writeFloat(coords[i]);
                    break;
                case PathIterator.SEG_QUADTO:
                    for (int i = 0; i < 4; ++i)
                        os.writeFloat(coords[i]);
                    break;
                case PathIterator.SEG_CUBICTO:
                    for (int i = 0; i < 6; ++i)
                        os.writeFloat(coords[i]);
                    break;
                // A close segment writes only its type.
                case PathIterator.SEG_CLOSE:
                }
                iterator.next();
            }
        }

    }

    /**
     * start() installs this listener; the first press snaps to the magnetic grid and swaps in the
     * stop and drag listeners; drags redraw the XOR rectangle; the next press builds the element
     * and calls stop().
     */
    static class RectangularCreation
        extends MouseAdapter implements LxElement.InteractiveCreation {

        /**
         * View pixel coordinates after grid snapping; both are null when no creation is in
         * progress.
         */
        private Point _start = null;
        private Point _end = null;
        /**
         * Whichever mouse listener is installed at the moment, so stop() removes the right one.
         */
        private MouseListener _current_lstnr = null;
        private MouseMotionListener _motion_lstnr = null;
        private LxAbstractView _view = null;
        /**
         * Mode values for _square, which the three-argument constructor sets and which defaults to
         * USE_SHIFT.
         */
        public  static int USE_SHIFT = 1;
        public static int SQUARE = 2;
        public static int NO_SQUARE = 0;
        private int _square = USE_SHIFT;

        /**
         * Needs a public constructor taking (LxContainer, Rectangle2D); create() looks it up by
         * reflection.
         */
        private final Class _target;
        private final MouseListener _stop_lstnr = new MouseAdapter() {
                /* The next press ends the creation, with the dragged rectangle in graph units. */
                public void mousePressed(MouseEvent me) {
                    // Pixels become graph units: start (40, 60), end (20, 100) at zoom 2 give the
                    // frame (10, 30, 10, 20).
                    final double zoom = _view.getZoomFactor();
                    final LxElement element = create(_view.getGraph(),
                                                     new Rectangle2DDouble(Math.min(_start.getX(), _end.getX()) / zoom,
                                                                           Math.min(_start.getY(), _end.getY()) / zoom,
                                                                           Math.abs(_end.getX() - _start.getX()) / zoom,
                                                                           Math.abs(_end.getY() - _start.getY()) / zoom),
                                                     _end);
                    // finishCreate is called only for an LxJGraph view and only when an element
                    // was built.
                    if (element != null) {
                        _draw();
                        if (_view instanceof LxJGraph)
                            ((LxJGraph)_view).finishCreate(RectangularCreation.this, element);
                    }
                    // Runs whether or not an element was built, so the view always drops both
                    // creation listeners.
                    stop();
                }
            };
        private final MouseMotionListener _drag_lstnr =
            new MouseMotionAdapter() {
                public void mouseDragged (final MouseEvent e){
                    final Point2D mouse_point = new Point2DDouble(e.getPoint().getX(),e.getPoint().getY());
                    final Point2D position=_view.applyMagneticGrid(mouse_point);
                    final Point end = new Point((int)position.getX(), (int)position.getY());
                    // An unchanged snapped point skips the redraw entirely.
                    if (end.equals(_end))
                        return;

                    _view.preCreateDraw();

                    // The erase must use the old end point, so _end is replaced only between the
                    // two XOR draws.
                    RectangularCreation.this._draw(); // This erases last rectangle

                    // we must set the new value
                    RectangularCreation.this._end = end;

                    RectangularCreation.this._draw(); // This draws useful new rect.

                    // Flush the XOR drawing before notifying the view.
                    Toolkit.getDefaultToolkit().sync();

                    // warns to the view we have moved the draw point
                    _view.postCreateDraw();
                  }
                };



        /**
         * Uses the default square mode, USE_SHIFT.
         */
        RectangularCreation(final Class target, final LxAbstractView view) {
            _target = target;
            _view = view;
        }

        RectangularCreation(final Class target, final LxAbstractView view, final int square) {
            _target = target;
            _view = view;
            _square = square;
        }

        /**
         * Base behaviour declines every event, and extend() below does nothing.
         */
        boolean  acceptExtend(final MouseEvent me) {
            return false;
        }

        public Point getStartPoint() { return _start; }
        public Point getEndPoint()   { return _end; }

        /**
         * Any reflection or constructor failure is printed and yields null, which makes the stop
         * listener skip finishCreate.
         */
        LxElement create(final LxAbstractGraph graph, final Rectangle2D frame,
                         final Point final_point) {
            try {
                final Class[] params =
                    new Class[] {
                        LxContainer.class,
                        Rectangle2D.class
                    };
                final Constructor constructor = _target.getConstructor(params);
                return (LxElement)constructor.newInstance(new Object[] { graph, frame });
            }
            catch(Exception exc) { exc.printStackTrace(); }
            return null;
        }

        /**
         * Corners are normalised so width and height are never negative: start (50, 20), end (10,
         * 40) give x 10, y 20, w 40, h 20.
         */
        final void _draw() {
            final Graphics g = _view.getGraphics();
            final int x = Math.min(_start.x, _end.x);
            final int y = Math.min(_start.y, _end.y);
            final int w = Math.max(_start.x, _end.x) - x;
            final int h = Math.max(_start.y, _end.y) - y;

            g.setColor(Color.black);
            // In XOR mode against the background, drawing the same rectangle twice restores the
            // pixels, which is how the rubber band erases itself.
            Lx.setXORMode(g, _view.getBackground());
            draw(g, x, y, w, h, _end);
            // The Graphics object comes from the view for this one draw, so it is disposed here.
            g.dispose();
        }

        /**
         * Drawing hook called by _draw with the normalised box; the base draws the rectangle
         * outline.
         */
        void draw(final Graphics g, final int x, final int y,
                  final int w, final int h, final Point end) {
            g.drawRect(x, y, w, h);
        }

        void extend(final Point pt) {
        }

        public void mousePressed(final MouseEvent me) {
            final Point2D mouse_point = new Point2DDouble(me.getPoint().getX(),me.getPoint().getY());
            final Point2D position = _view.applyMagneticGrid(mouse_point);
            // Start and end begin equal, so the first XOR draw is a zero-size rectangle.
            _start = _end = new Point((int)position.getX(), (int)position.getY());

            // this removes the creation listener
            _view.removeMouseListener(_current_lstnr);

            // the next press ends the creation
            _current_lstnr = _stop_lstnr;
            _view.addMouseListener(_current_lstnr);

            // follow the drags
            _motion_lstnr = _drag_lstnr;
            _view.addMouseMotionListener(_motion_lstnr);

            _draw();
        }

        /**
         * Must be called before any press reaches the view.
         */
        public void  start() {
            _current_lstnr = this;
            _view.addMouseListener(_current_lstnr);
        }

        public void  stop() {
            // Removes whichever listener is current, which is this object itself if no press has
            // happened yet.
            _view.removeMouseListener(_current_lstnr); // removes the mouseListener
            _current_lstnr = null;
            if (_motion_lstnr != null) {	// this removes the motion listener
                _view.removeMouseMotionListener(_motion_lstnr);
                _motion_lstnr = null;
            }
            // reset to the initial state
            if (_start != null && _end != null)
                _draw();
            _end = null;
            _start = null;
        }

    }

    /**
     * Fill paint derived from the line color: a lighter or darker shade is chosen by comparing the
     * flag given at build time with the element's current inversion.
     */
    protected final class ShadowShapeData extends ShapeData implements Serializable {

        private static final int MAX_BYTE = 0xff;
        private static final double RED_LUMINOSITY = 0.300;
        private static final double GREEN_LUMINOSITY = 0.590;
        private static final double BLUE_LUMINOSITY = 0.110;
        private static final int INTENSITY_FACTOR = 25;
        private static final int LIGHT_FACTOR = 0;
        private static final int LUMINOSITY_FACTOR = 75;
        private static final double COLOR_LITE_THRESHOLD = 196.35;
        private static final double FOREGROUND_THRESHOLD = 89.25;
        private static final double COLOR_DARK_THRESHOLD = 38.25;
        private static final int COLOR_LITE_SEL_FACTOR = 15;
        private static final int COLOR_LITE_BS_FACTOR = 45;
        private static final int COLOR_LITE_TS_FACTOR = 20;
        private static final int COLOR_DARK_SEL_FACTOR = 15;
        private static final int COLOR_DARK_BS_FACTOR = 30;
        private static final int COLOR_DARK_TS_FACTOR = 50;
        private static final int COLOR_HI_SEL_FACTOR = 15;
        private static final int COLOR_HI_BS_FACTOR = 35;
        private static final int COLOR_HI_TS_FACTOR = 70;
        private static final int COLOR_LO_SEL_FACTOR = 15;
        private static final int COLOR_LO_BS_FACTOR = 60;
        private static final int COLOR_LO_TS_FACTOR = 40;
        final boolean _inverted;

        public ShadowShapeData(final Shape shape, final boolean inverted) {
            super(shape);
            _inverted = inverted;
        }

        /**
         * Weighted sum divided by 100: 75 parts luminosity, 25 parts channel average and 0 parts
         * mid-range; pure red (255, 0, 0) gives (5700 + 2125 + 0) / 100 = 78.
         */
        public int getBrightness(final Color c) {
            final int red = c.getRed();
            final int green = c.getGreen();
            final int blue = c.getBlue();
            final int average = (red + green + blue) / 3;

            final int min = red < green? (red < blue? red: blue): green < blue? green: blue;
            final int max = red > green? (red > blue? red: blue): green > blue? green: blue;
            final int min_max = (min + max) / 2;

            final int intensity = average * INTENSITY_FACTOR;
            final int lightness = min_max * LIGHT_FACTOR;
            // Luminosity is here RGB-model dependent.
            final int luminosity =
                LUMINOSITY_FACTOR * (int)(RED_LUMINOSITY * red
                                          + GREEN_LUMINOSITY * green
                                          + BLUE_LUMINOSITY * blue);
            return (luminosity + intensity + lightness) / 100;
        }

        /**
         * Returns { light, dark }: bright colors get two darker shades, dark colors two lighter
         * ones, and the middle band uses factors scaled by brightness.
         */
        public Color[]  getShadowColors(final Color color) {
            final int brightness = getBrightness(color);
            Color[] shadows = new Color[2];
            Color dark, light;
            final int c_r = color.getRed();
            final int c_g = color.getGreen();
            final int c_b = color.getBlue();

            if (brightness > COLOR_LITE_THRESHOLD) {
                light =
                    Lx._getColor(c_r - COLOR_LITE_TS_FACTOR * c_r / 100,
                                 c_g - COLOR_LITE_TS_FACTOR * c_g / 100,
                                 c_b - COLOR_LITE_TS_FACTOR * c_b / 100);
                dark =
                    Lx._getColor(c_r - COLOR_LITE_BS_FACTOR * c_r / 100,
                                 c_g - COLOR_LITE_BS_FACTOR * c_g / 100,
                                 c_b - COLOR_LITE_BS_FACTOR * c_b / 100);
            }
            else if (brightness < COLOR_DARK_THRESHOLD) {
                light =
                    Lx._getColor(c_r + COLOR_DARK_TS_FACTOR * (MAX_BYTE - c_r) / 100,
                                 c_g + COLOR_DARK_TS_FACTOR * (MAX_BYTE - c_g) / 100,
                                 c_b + COLOR_DARK_TS_FACTOR * (MAX_BYTE - c_b) / 100);
                dark =
                    Lx._getColor(c_r + COLOR_DARK_BS_FACTOR * (MAX_BYTE - c_r) / 100,
                                 c_g + COLOR_DARK_BS_FACTOR * (MAX_BYTE - c_g) / 100,
                                 c_b + COLOR_DARK_BS_FACTOR * (MAX_BYTE - c_b) / 100);
            }
            else {
                // Shadow factors interpolated on the brightness.
                final int light_factor = COLOR_LO_TS_FACTOR
                    + brightness * (COLOR_HI_TS_FACTOR - COLOR_LO_TS_FACTOR) / MAX_BYTE;
                // For pure red at brightness 78 the light factor is 40 + 78 * 30 / 255 = 49,
                // giving (255, 124, 124).
                light =
                    Lx._getColor(c_r + light_factor * (MAX_BYTE - c_r) / 100,
                                 c_g + light_factor * (MAX_BYTE - c_g) / 100,
                                 c_b + light_factor * (MAX_BYTE - c_b) / 100);
                // Same red: 60 - 78 * 25 / 255 = 53, so red drops by 255 * 53 / 100 = 135, giving
                // (120, 0, 0).
                final int dark_factor = COLOR_LO_BS_FACTOR
                    - brightness * (COLOR_LO_BS_FACTOR - COLOR_HI_BS_FACTOR) / MAX_BYTE;
                dark =
                    Lx._getColor(c_r - c_r * dark_factor / 100,
                                 c_g - c_g * dark_factor / 100,
                                 c_b - c_b * dark_factor / 100);
            }
            shadows[0] = light;
            shadows[1] = dark;
            return shadows;
        }


        public Paint getPaint() {
            // Shades follow the line color, not the element's fill paint.
            Color line_color = getLineColor();

            // The inverted property is evaluated at paint() time, so it
            // can be changed dynamically without rebuilding the shapes.
            final boolean inverted =
                LxVectorial.this instanceof LxShadowElement?
                ((LxShadowElement)LxVectorial.this).isInverted(): false;

            final Color[] shadows = getShadowColors(line_color);
            Paint result;

            // A mismatch picks the dark shade: built with inverted true while the element is now
            // not inverted gives shadows[1].
            if (_inverted != inverted)
                result = shadows[1];
            else
                result = shadows[0];
            return result;
        }
    }

    /**
     * Fills its shape with the current line color.
     */
    protected final class LineShapeData extends ShapeData implements Serializable {

        public LineShapeData(final Shape shape) {
            super(shape);
        }

        public Paint getPaint() {
            return getLineColor();
        }
    }

    /**
     * Fills with the element's own paint; a null paint leaves the entry unfilled and out of the
     * area hit test.
     */
    protected final class StandardShapeData extends ShapeData implements Serializable {

        public StandardShapeData(final Shape shape) {
            super(shape);
        }

        public Paint getPaint() {
            return LxVectorial.this.getPaint();
        }
    }

}
