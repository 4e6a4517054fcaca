/*
 * Keeps an ordered list of child components and handles their membership, painting, hit testing,
 * cloning and saving. Adding a child takes it out of its old container, sets its parent, then
 * notifies container listeners and fires a visual change. Removing undoes these steps and fires
 * the same notifications. Painting walks the list from first to last, and hit testing walks it
 * from last to first, so the child painted on top is the first one found. Children are written
 * after the container's own part, and are read back by creating each one from its class name.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A group of components. The children's coordinates are relative to the container's origin, and
 * they are painted in the order they were added, the last one on top.
 */
public class LxContainer extends LxComponent {
    static final String CLASS_NAME = "LxContainer";

    /**
     * The order of this list is the paint order and the reverse of the hit-test order; add keeps
     * each child in it at most once.
     */
    private Vector _components = new Vector();
    /**
     * Transient and created only when the first listener arrives, so a container with no
     * listeners, a clone or a deserialized one has it null.
     */
    private transient Vector _containerLstnrs;

    public LxContainer() {
        this(CLASS_NAME, null);
        // Only the public constructors call _postInitialize; the package constructor below leaves
        // that call to the subclass constructor.
        _postInitialize();
    }

    public LxContainer(final LxContainer container) {
        this(CLASS_NAME, container);
        _postInitialize();
    }

    LxContainer(final String class_name, final LxContainer container) {
        super(class_name, container);
    }

    public int getComponentCount() {
        return _components.size();
    }

    /**
     * The child at that index, or null when there is none.
     */
    public LxComponent getComponent(final int i) {
        return i >= 0 && i < _components.size() ? (LxComponent)_components.get(i) : null;
    }

    public LxComponent[] getComponents() {
        // Returns a fresh array, so a caller may remove children while looping over it, as
        // removeAll does.
        return (LxComponent[])_components.toArray(new LxComponent[_components.size()]);
    }

    boolean _contains(final LxComponent c) {
        return _components.contains(c);
    }

    /**
     * Adds a component last, taking it out of its former container.
     */
    public void add(final LxComponent c) {
        // A child that already belongs to this container is not removed; the contains check below
        // then keeps it from being added twice or firing events again.
        if (c._parent != null && c._parent != this)
            c._parent.remove(c);
        c._parent = this;
        if (!_components.contains(c)) {
            _components.add(c);
            _added(c);
            fireContainerEvent(c, true);
            fireVisualChanged();
        }
    }

    public void remove(final LxComponent c) {
        // Vector.remove returns false when c is not a child, so removing a stranger fires nothing
        // and leaves its parent untouched.
        if (_components.remove(c)) {
            // The child is deselected and _removeNotify runs before its parent is cleared;
            // listeners and the visual change are told last.
            c.setSelected(false);
            _removed(c);
            c._removeNotify();
            c._parent = null;
            fireContainerEvent(c, false);
            fireVisualChanged();
        }
    }

    public void removeAll() {
        final LxComponent[] c = getComponents();
        // Walks the snapshot from the last child to the first, so listeners see children removed
        // in reverse paint order.
        for (int i = c.length - 1; i >= 0; i--)
            remove(c[i]);
    }

    /**
     * Hooks for subclasses, called after a child is added and after it is removed.
     */
    void _added(final LxComponent c) {
    }

    void _removed(final LxComponent c) {
    }

    public void addContainerListener(final LxContainerAdapter l) {
        if (_containerLstnrs == null)
            _containerLstnrs = new Vector();
        _containerLstnrs.add(l);
    }

    void fireContainerEvent(final LxComponent c, final boolean added) {
        if (_containerLstnrs == null)
            return;
        final LxContainerEvent e = new LxContainerEvent(this, c);
        // The listeners are copied first, so one that adds a listener during the call does not
        // disturb the loop.
        final Object[] l = _containerLstnrs.toArray();
        for (int i = 0; i < l.length; i++)
            if (added)
                ((LxContainerAdapter)l[i]).componentAdded(e);
            else
                ((LxContainerAdapter)l[i]).componentRemoved(e);
    }

    /**
     * The children's bounds joined, in the container's coordinates.
     */
    Rectangle2D _getChildrenBounds() {
        // Stays null for a container with no children; otherwise it starts with the first child's
        // bounds and grows by each next one.
        Rectangle2D r = null;
        for (int i = 0; i < _components.size(); i++) {
            final Rectangle2D b = ((LxComponent)_components.get(i)).getBounds2D();
            if (r == null)
                r = b;
            else
                r.add(b);
        }
        return r;
    }

    /**
     * Paints the children; <code>tr</code> maps the container's coordinates to the graphics'.
     */
    void _paint(final Graphics2D g, final AffineTransform tr, final LxLayers layers,
                final double zoom_factor, final boolean zoom_lines) {
        // Goes in index order: child 0 is painted first and ends up underneath the later ones.
        for (int i = 0; i < _components.size(); i++)
            _paintComponent(g, tr, (LxComponent)_components.get(i), layers, zoom_factor, zoom_lines);
    }

    /**
     * Paints a component of a container whose coordinates <code>tr</code> maps to the graphics':
     * a container gets the transform moved to its origin, an element the transform moved to its
     * centre.
     */
    static void _paintComponent(final Graphics2D g, final AffineTransform tr, final LxComponent c,
                                final LxLayers layers, final double zoom_factor, final boolean zoom_lines) {
        // Copies tr so one child's translation does not leak into the next; a null tr starts from
        // the identity.
        final AffineTransform t = tr == null ? new AffineTransform() : new AffineTransform(tr);
        // Example: a container at (10, 20) gets tr translated by (10, 20), placing its relative
        // children correctly; an element with bounds 0,0,40,20 gets tr moved to (20, 10).
        if (c instanceof LxContainer)
            t.translate(c.getX(), c.getY());
        else
            t.translate(c.getCenterX(), c.getCenterY());
        c._paint(g, t, layers, zoom_factor, zoom_lines);
    }

    /**
     * The top child under the point, given in the container's coordinates, or null.
     */
    LxComponent _getComponentAt(final double x, final double y, final LxAbstractView view) {
        // Searches from the last child, which is painted on top, so the visible child wins where
        // children overlap.
        for (int i = _components.size() - 1; i >= 0; i--) {
            final LxComponent c = (LxComponent)_components.get(i);
            // The point is widened to a 2 by 2 square, so (5, 5) is tested as 4,4 to 6,6, a
            // tolerance of one unit each way.
            if (c.intersects(x - 1, y - 1, 2, 2, view))
                return c;
        }
        return null;
    }

    public boolean intersects(final double x, final double y, final double w, final double h,
                              final LxAbstractView view) {
        // Takes the centre of the rectangle and shifts it into the children's coordinates.
        // Example: a container at (100, 50) tested with 110,60,4,4 asks for a child at (12, 12).
        // The container counts as hit only where one of its children is.
        return _getComponentAt(x + w / 2 - getX(), y + h / 2 - getY(), view) != null;
    }

    public Object clone() {
        // super.clone would leave the copy sharing the child list and the listeners with the
        // original, so both are replaced.
        final LxContainer c = (LxContainer)super.clone();
        c._components = new Vector();
        c._containerLstnrs = null;
        for (int i = 0; i < _components.size(); i++)
            c.add((LxComponent)((LxComponent)_components.get(i)).clone());
        return c;
    }

    /**
     * After its own part, the container writes its children: their count, then for each its class
     * name and its parts.
     */
    public void saveAsJLX(final OutputStream o) throws IOException {
        super.saveAsJLX(o);
        _saveComponents(o, getComponents());
    }

    public void readFromJLX(final InputStream in, final String version) throws IOException {
        super.readFromJLX(in, version);
        _readComponents(this, in, version);
    }

    static void _saveComponents(final OutputStream o, final LxComponent[] c) throws IOException {
        // The layout is the count, then for each child its class name and its own data, then an
        // end-of-part mark; _readComponents expects exactly this.
        LxSaveUtils.writeInt(o, c.length);
        for (int i = 0; i < c.length; i++) {
            LxSaveUtils.writeString(o, c[i].getClass().getName());
            c[i].saveAsJLX(o);
        }
        LxSaveUtils.writeEndOfPart(o);
    }

    /**
     * Reads the children that <code>_saveComponents</code> wrote into the container. Each is made
     * by its class's public constructor without arguments.
     */
    static void _readComponents(final LxContainer into, final InputStream in, final String version)
        throws IOException {
        final int n = LxSaveUtils.readInt(in);
        for (int i = 0; i < n; i++) {
            final String name = LxSaveUtils.readString(in);
            final LxComponent c;
            try {
                // Only names of LxComponent subclasses are instantiated; any other class gives an
                // IOException naming it.
                final Class cl = Class.forName(name);
                if (!LxComponent.class.isAssignableFrom(cl))
                    throw new IOException("Not a component class: " + name);
                c = (LxComponent)cl.newInstance();
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                // Reflection failures, such as an unknown class, an abstract class or one with no
                // public no-argument constructor, become an IOException naming the class.
                throw new IOException("Cannot create " + name + ": " + e);
            }
            // The child reads its own data before it is added, so the events fired by add see it
            // fully read.
            c.readFromJLX(in, version);
            into.add(c);
        }
        LxSaveUtils.readEndOfPart(in);
    }
}
