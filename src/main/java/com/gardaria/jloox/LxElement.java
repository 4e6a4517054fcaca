/*
 * Base for drawn components. It holds a style (line, paint, transparency, layers), a lazily
 * created list of labels, and a ghost flag. Setters change the style, then fire morph or
 * visual-change events. Painting applies the transform that puts the origin at the element's
 * centre, runs prepaint, paintElement and postpaint, and then restores the graphics transform. Hit
 * testing in this class succeeds only on a visible label with text. Saving appends the style, the
 * ghost flag and the labels after the component's part, and reading takes them back in the same
 * order.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A drawn element: it has a style (line, paint, transparency, layers), labels, and may be a ghost
 * (painted but not hit).
 */
public abstract class LxElement extends LxComponent {
    /**
     * Created for each element in the constructor and cloned in clone, so a copy does not share
     * the original's style.
     */
    LxAbstractStyle _style;
    /**
     * Null until the first label is added; every loop over it checks for null first.
     */
    private Vector _labels;
    private boolean _ghost = false;

    /**
     * Creates elements with the mouse; <code>start</code> waits for the first press.
     */
    public interface InteractiveCreation {
        void start();

        void stop();
    }

    LxElement(final String class_name, final LxContainer container, final Rectangle2D frame,
              final boolean burden) {
        super(class_name, container);
        // The style is made before the bounds are set. _postInitialize runs last and only when
        // burden is true; with false, the constructor leaves that call to its caller.
        _style = new LxStyle(getGraph());
        // A null frame leaves the bounds as the base constructor set them.
        if (frame != null)
            _setBounds(frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight());
        if (burden)
            _postInitialize();
    }

    public Object clone() {
        final LxElement e = (LxElement)super.clone();
        if (e != null) {
            // super.clone copies references, so the style is replaced here with a copy of its own.
            e._style = (LxAbstractStyle)_style.clone();
            // Cleared so that the clone's addLabel builds its own list instead of appending to the
            // original's.
            e._labels = null;
            for (int i = 0; _labels != null && i < _labels.size(); i++)
                e.addLabel((LxLabel)((LxLabel)_labels.get(i)).clone());
        }
        return e;
    }

    /* Style */

    public LxAbstractStyle getStyle() {
        return _style;
    }

    public float getLineThickness() {
        return _style.getLineThickness();
    }

    /**
     * The thickness widens the stroked bounds, so the element is morphed.
     */
    public void setLineThickness(final float t) {
        _style.setLineThickness(t);
        fireComponentMorphed();
        fireVisualChanged();
    }

    public float getTransparency() {
        return _style.getTransparency();
    }

    public void setTransparency(final float t) {
        _style.setTransparency(t);
        fireVisualChanged();
    }

    public Paint getPaint() {
        return _style.getPaint();
    }

    public void setPaint(final Paint p) {
        _style.setPaint(p);
        fireVisualChanged();
    }

    public Color getLineColor() {
        return _style.getLineColor();
    }

    public Stroke getLineStroke() {
        return _style._getLineStroke();
    }

    LxLayers _getLayers() {
        return _style.getLayers();
    }

    /* Labels */

    public void addLabel(final LxLabel label) {
        if (_labels == null)
            _labels = new Vector();
        _labels.add(label);
        fireVisualChanged();
    }

    public void removeLabel(final LxLabel label) {
        if (_labels != null)
            _labels.remove(label);
        // Fires a visual change even when the label was not in the list.
        fireVisualChanged();
    }

    public Enumeration getLabels() {
        // Returns null, not an empty enumeration, when no label was ever added.
        return _labels == null ? null : _labels.elements();
    }

    /**
     * The labels' bounds joined, or null when there is no visible label.
     */
    public Rectangle2D getLabelsBounds() {
        Rectangle2D r = null;
        for (int i = 0; _labels != null && i < _labels.size(); i++) {
            final LxLabel label = (LxLabel)_labels.get(i);
            // Hidden labels and labels with null text add nothing. Example: labels with bounds
            // 0,0,10,10 and 20,0,10,10 give 0,0,30,10.
            if (label.isVisible() && label.getText() != null) {
                final Rectangle2D b = label.getRotatedBounds2D(this);
                if (r == null)
                    r = new Rectangle2DDouble(b.getX(), b.getY(), b.getWidth(), b.getHeight());
                else
                    r.add(b);
            }
        }
        return r;
    }

    /* State */

    public boolean isGhost() {
        return _ghost;
    }

    public void setGhost(final boolean ghost) {
        _ghost = ghost;
        fireVisualChanged();
    }

    /**
     * No component clips an element.
     */
    public LxComponent getClipComponent() {
        return null;
    }

    /* Painting and hit testing */

    public Rectangle2D getStrokedBounds2D() {
        return getStrokedBounds2D(new Rectangle2DDouble());
    }

    public Rectangle2D getStrokedBounds2D(final Rectangle2D bounds) {
        // Overwrites the caller's rectangle and returns that same object, so a caller can reuse
        // one rectangle.
        bounds.setRect(getBounds2D());
        final Rectangle2D labels = getLabelsBounds();
        if (labels != null)
            bounds.add(labels);
        return bounds;
    }

    protected boolean prepaint(final Graphics2D g) {
        // When this returns false, paintElement is skipped, but postpaint still runs.
        return true;
    }

    protected void postpaint(final Graphics2D g) {
    }

    protected void paintElement(final Graphics2D g) {
    }

    /**
     * Paints the element; <code>tr</code> moves the origin to the element's centre.
     */
    void _paint(final Graphics2D g, final AffineTransform tr, final LxLayers layers,
                final double zoom_factor, final boolean zoom_lines) {
        // The old transform is saved and restored whatever the hooks set. tr is appended to the
        // current transform rather than replacing it, so the view's own scaling is kept.
        final AffineTransform old = g.getTransform();
        g.transform(tr);
        if (prepaint(g))
            paintElement(g);
        postpaint(g);
        g.setTransform(old);
    }

    /**
     * A hit on a label counts as a hit on the element; a ghost and an element on none of the
     * layers are never hit.
     */
    boolean _intersects(final double x, final double y, final double w, final double h,
                        final LxLayers layers, final boolean zoom_lines, final double zoom_factor) {
        // The && binds first, so the layer test applies only when layers is given; with null
        // layers, every element passes.
        if (_ghost || layers != null && !layers.intersects(_getLayers()))
            return false;
        for (int i = 0; _labels != null && i < _labels.size(); i++) {
            final LxLabel label = (LxLabel)_labels.get(i);
            // Any visible label with text whose rotated bounds touch the rectangle counts as a
            // hit.
            if (label.isVisible() && label.getText() != null
                && label.getRotatedBounds2D(this).intersects(x, y, w, h))
                return true;
        }
        // Only labels are tested in this class; the element's own area is not.
        return false;
    }

    public boolean intersects(final double x, final double y, final double w, final double h,
                              final LxAbstractView view) {
        // Without a view there is no layer filter, lines are not zoomed, and the zoom factor is 1.
        return _intersects(x, y, w, h, view != null ? view.getLayers() : null,
                           view != null && view.getZoomLines(), view != null ? view.getZoomFactor() : 1);
    }

    /* JLX */

    /**
     * After the component's part: the style's part, then the ghost state, the labels' count and
     * each label.
     */
    public void saveAsJLX(final OutputStream o) throws IOException {
        super.saveAsJLX(o);
        _style.saveAsJLX(o);
        LxSaveUtils.writeBoolean(o, _ghost);
        // A null list is written as count 0, which reading turns back into a null list.
        LxSaveUtils.writeInt(o, _labels == null ? 0 : _labels.size());
        for (int i = 0; _labels != null && i < _labels.size(); i++)
            ((LxLabel)_labels.get(i)).save(o);
        LxSaveUtils.writeEndOfPart(o);
    }

    public void readFromJLX(final InputStream in, final String version) throws IOException {
        super.readFromJLX(in, version);
        _style.readFromJLX(in, version);
        _ghost = LxSaveUtils.readBoolean(in);
        // Reset before reading, so labels from the stream replace the current ones; with a count
        // of 0 the list stays null.
        _labels = null;
        for (int i = LxSaveUtils.readInt(in); i > 0; i--) {
            final LxLabel label = new LxLabel();
            // Each label goes through addLabel, which fires a visual change for every label read.
            label.read(in);
            addLabel(label);
        }
        LxSaveUtils.readEndOfPart(in);
    }
}
