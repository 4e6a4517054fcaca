/*
 * Gives every graph element its shared state and behaviour: name, bounds, handles, selection,
 * lock, listeners and popup actions. Every geometry setter ends in setBounds(x, y, w, h). That
 * method stores through the overridable _setBounds, compares the bounds before and after, and
 * fires a resize or move event followed by a repaint of the graph's views. Listener lists, the
 * property support and the action cache are transient and made on first use, so a component nobody
 * listens to carries none of them. Actions come from one static registry shared by all components
 * and are built by reflection for each component the first time they are asked for. saveAsJLX and
 * readFromJLX handle the same fields in the same order.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.ItemSelectable;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The root of everything a graph holds. A component has a name (never null), bounds relative to
 * its container, handles, a selected and a locked state, listeners and the actions that its popup
 * menu shows. Its JLX part holds its name, bounds and lock.
 */
public abstract class LxComponent implements ItemSelectable, Cloneable, Serializable {
    /**
     * Registered actions: name, action class and the component class that gets it.
     */
    private static final Vector _actionClasses = new Vector();

    private String _name = "";
    /**
     * Package-visible so that getGraph can follow the chain of containers upward; a clone starts
     * with no parent.
     */
    LxContainer _parent;
    /**
     * Handed out only as copies by getBounds2D and changed in place by _setBounds, so clone must
     * give each copy its own rectangle.
     */
    private Rectangle2D _bounds = new Rectangle2DDouble();
    private boolean _selected = false;
    private boolean _locked = false;
    /**
     * Every handle stored here has its _component set to this component by _addHandle.
     */
    private Vector _handles = new Vector();
    /**
     * The transient fields stay null until the first listener or action is requested; they are not
     * serialized, and clone clears them, so a copy shares no listeners with the original.
     */
    private transient Hashtable _actions;
    private transient PropertyChangeSupport _props;
    private transient Vector _itemLstnrs;
    private transient Vector _compLstnrs;
    private transient Vector _lxCompLstnrs;
    private transient Vector _mouseLstnrs;
    private transient Vector _motionLstnrs;

    /**
     * The component is added to the container by <code>_postInitialize</code>, once it is whole.
     */
    LxComponent(final String class_name, final LxContainer container) {
        _parent = container;
    }

    /**
     * Lets each action class of the given name be offered by every component of the given class.
     * The action class needs a constructor taking the component.
     */
    public static void registerActionClass(final String name, final Class action_class,
                                           final Class component_class) {
        // Synchronized on the shared vector because getAction and getActions walk it under the
        // same lock.
        synchronized (_actionClasses) {
            // The first registration of a name wins: a later call with the same name is ignored,
            // even for another component class.
            for (int i = 0; i < _actionClasses.size(); i++)
                if (((Object[])_actionClasses.get(i))[0].equals(name))
                    return;
            // Entry layout read by getAction and getActions: [0] name, [1] action class, [2]
            // component class that may offer it.
            _actionClasses.add(new Object[] { name, action_class, component_class });
        }
    }

    void _postInitialize() {
        // Adds only when there is a parent and _parent._contains(this) reports false, so a second
        // call does not add the component twice.
        if (_parent != null && !_parent._contains(this))
            _parent.add(this);
    }

    /**
     * Starts from Object.clone's field copy, so the name and lock carry over; then it detaches the
     * copy: no parent, its own bounds, unselected, and no listeners or cached actions.
     */
    public Object clone() {
        try {
            final LxComponent c = (LxComponent)super.clone();
            c._parent = null;
            c._bounds = (Rectangle2D)_bounds.clone();
            c._selected = false;
            c._actions = null;
            c._props = null;
            c._itemLstnrs = c._compLstnrs = c._lxCompLstnrs = c._mouseLstnrs = c._motionLstnrs = null;
            // A fresh vector keeps the copy from sharing the original's handle list; each handle
            // is cloned and re-owned by the copy through _addHandle.
            c._handles = new Vector();
            for (int i = 0; i < _handles.size(); i++)
                c._addHandle((LxHandle)((LxHandle)_handles.get(i)).clone(), true);
            return c;
        } catch (CloneNotSupportedException e) {
            // LxComponent implements Cloneable, so Object.clone does not throw here; the catch
            // only satisfies the checked exception.
            return null;
        }
    }

    public String getName() {
        return _name;
    }

    public void setName(final String name) {
        final String old = _name;
        _name = name == null ? "" : name;
        // PropertyChangeSupport drops the event when old and new are equal, so setting the same
        // name again notifies no one.
        firePropertyChange("name", old, _name);
    }

    public LxContainer getParent() {
        return _parent;
    }

    public LxAbstractGraph getGraph() {
        // Walks up the containers until one is an LxAbstractGraph, for example circle to group to
        // graph; with no such ancestor c ends as null and null is returned.
        LxContainer c = _parent;
        while (c != null && !(c instanceof LxAbstractGraph))
            c = c._parent;
        return (LxAbstractGraph)c;
    }

    /* Geometry */

    public Rectangle2D getBounds2D() {
        // Every getter below reads through this copy, so a subclass that overrides getBounds2D
        // changes all of them, and callers cannot alter the stored rectangle.
        return (Rectangle2D)_bounds.clone();
    }

    public Rectangle2D getBounds() {
        return getBounds2D();
    }

    public double getX() {
        return getBounds2D().getX();
    }

    public double getY() {
        return getBounds2D().getY();
    }

    public double getWidth() {
        return getBounds2D().getWidth();
    }

    public double getHeight() {
        return getBounds2D().getHeight();
    }

    public double getCenterX() {
        return getBounds2D().getCenterX();
    }

    public double getCenterY() {
        return getBounds2D().getCenterY();
    }

    public Point2D getCenter() {
        final Rectangle2D r = getBounds2D();
        return new Point2DDouble(r.getCenterX(), r.getCenterY());
    }

    /**
     * setX, setY and the centre setters keep the other coordinate and the size, and reach
     * setBounds through setLocation.
     */
    public void setX(final double x) {
        setLocation(x, getY());
    }

    public void setY(final double y) {
        setLocation(getX(), y);
    }

    public void setCenterX(final double x) {
        // Turns a centre into a left edge: with width 40 and x 100, the left edge becomes 80.
        setX(x - getWidth() / 2);
    }

    public void setCenterY(final double y) {
        setY(y - getHeight() / 2);
    }

    public void setLocation(final double x, final double y) {
        final Rectangle2D r = getBounds2D();
        setBounds(x, y, r.getWidth(), r.getHeight());
    }

    public void setSize(final double w, final double h) {
        final Rectangle2D r = getBounds2D();
        setBounds(r.getX(), r.getY(), w, h);
    }

    public void setBounds(final Rectangle2D r) {
        setBounds(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    /**
     * Sets the bounds and tells the listeners whether the component moved or was resized.
     */
    public void setBounds(final double x, final double y, final double w, final double h) {
        // The bounds are read back after _setBounds, so the events report what was actually stored
        // rather than what was asked for.
        final Rectangle2D old = getBounds2D();
        _setBounds(x, y, w, h);
        final Rectangle2D now = getBounds2D();
        // A size change takes priority: when both size and position change, only componentResized
        // fires, not componentMoved.
        if (now.getWidth() != old.getWidth() || now.getHeight() != old.getHeight())
            fireComponentResized();
        else if (now.getX() != old.getX() || now.getY() != old.getY())
            fireComponentMoved();
        else
            return;
        fireVisualChanged();
    }

    /**
     * Stores the bounds; subclasses that hold their geometry elsewhere override it.
     */
    void _setBounds(final double x, final double y, final double w, final double h) {
        _bounds.setRect(x, y, w, h);
    }

    /**
     * Moves the component so that its centre turns by <code>angle</code> radians around
     * <code>center</code>, without turning the component itself.
     */
    public void rotateCenter(final double angle, final Point2D center) {
        // Example: turning by π/2 around (0, 0) takes a centre at (10, 0) to (0, 10); the size is
        // kept and the new top-left corner is that centre minus half the width and height.
        final Point2D c = AffineTransform.getRotateInstance(angle, center.getX(), center.getY())
            .transform(new Point2DDouble(getCenterX(), getCenterY()), null);
        setLocation(c.getX() - getWidth() / 2, c.getY() - getHeight() / 2);
    }

    /**
     * The outline that a clipped element is clipped to, relative to the component's centre.
     */
    protected Shape getTrajectoryShape() {
        final Rectangle2D r = getBounds2D();
        // Centred on the origin: 40 by 20 bounds give the rectangle (-20, -10, 40, 20).
        return new Rectangle2D.Double(-r.getWidth() / 2, -r.getHeight() / 2, r.getWidth(), r.getHeight());
    }

    /**
     * True when the component, as seen through a view, meets the rectangle.
     */
    public boolean intersects(final double x, final double y, final double w, final double h,
                              final LxAbstractView view) {
        // Tested against a copy of the bounds, in the same coordinates as the bounds.
        return getBounds2D().intersects(x, y, w, h);
    }

    /**
     * The base component draws nothing here.
     */
    void _paint(final Graphics2D g, final AffineTransform tr, final LxLayers layers,
                final double zoom_factor, final boolean zoom_lines) {
    }

    /**
     * Asks the views of the graph to paint the component again.
     */
    public void fireVisualChanged() {
        // A component outside any graph has no views, so nothing is repainted.
        final LxAbstractGraph graph = getGraph();
        if (graph != null)
            graph._repaintViews();
    }

    /* Handles */

    public int getHandleCount() {
        return _handles.size();
    }

    public LxHandle getHandle(final int i) {
        return (LxHandle)_handles.get(i);
    }

    public void addHandle(final LxHandle h) {
        _addHandle(h, true);
    }

    /**
     * Adds a handle last, or first when <code>after_all</code> is false.
     */
    void _addHandle(final LxHandle h, final boolean after_all) {
        // The back-link is set before the handle is stored; inserting at index 0 shifts every
        // existing handle up by one.
        h._component = this;
        if (after_all)
            _handles.add(h);
        else
            _handles.add(0, h);
    }

    /* Selection and lock */

    public boolean isSelected() {
        return _selected;
    }

    /**
     * Selecting tells the item listeners, the component listeners and the property listeners.
     */
    public void setSelected(final boolean selected) {
        // An unchanged state returns early, so no listener hears a change that did not happen.
        if (selected == _selected)
            return;
        _selected = selected;
        if (_itemLstnrs != null) {
            final ItemEvent e = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
                                              selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
            // Listeners are copied to an array first, so one that adds or removes listeners during
            // dispatch does not disturb the loop.
            final Object[] l = _itemLstnrs.toArray();
            for (int i = 0; i < l.length; i++)
                ((ItemListener)l[i]).itemStateChanged(e);
        }
        if (_compLstnrs != null) {
            final Object[] l = _compLstnrs.toArray();
            for (int i = 0; i < l.length; i++)
                if (selected)
                    ((ComponentListener)l[i]).selected(new ComponentEvent(this));
                else
                    ((ComponentListener)l[i]).deselected(new ComponentEvent(this));
        }
        // The old value is simply !selected, since the early return guarantees the state flipped.
        // Item listeners, then component listeners, then property listeners are told, and only
        // then are the views repainted.
        firePropertyChange("selected", Boolean.valueOf(!selected), Boolean.valueOf(selected));
        fireVisualChanged();
    }

    public Object[] getSelectedObjects() {
        // Follows ItemSelectable: null, not an empty array, when unselected.
        return _selected ? new Object[] { this } : null;
    }

    public boolean isLocked() {
        return _locked;
    }

    public void setLocked(final boolean locked) {
        // Only a property event is fired; a change of lock does not repaint.
        if (locked == _locked)
            return;
        _locked = locked;
        firePropertyChange("locked", Boolean.valueOf(!locked), Boolean.valueOf(locked));
    }

    /* Listeners */

    public void addItemListener(final ItemListener l) {
        if (_itemLstnrs == null)
            _itemLstnrs = new Vector();
        // A listener already present is not added a second time.
        if (!_itemLstnrs.contains(l))
            _itemLstnrs.add(l);
    }

    public void removeItemListener(final ItemListener l) {
        if (_itemLstnrs != null)
            _itemLstnrs.remove(l);
    }

    public void addPropertyChangeListener(final PropertyChangeListener l) {
        if (_props == null)
            _props = new PropertyChangeSupport(this);
        _props.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(final PropertyChangeListener l) {
        if (_props != null)
            _props.removePropertyChangeListener(l);
    }

    protected void firePropertyChange(final String name, final Object old, final Object now) {
        // No property listener has been added yet, so there is nothing to notify.
        if (_props != null)
            _props.firePropertyChange(name, old, now);
    }

    public void addComponentListener(final ComponentListener l) {
        if (_compLstnrs == null)
            _compLstnrs = new Vector();
        // Unlike the LxComponentListener overload, a listener added twice is kept twice and called
        // twice for each event.
        _compLstnrs.add(l);
    }

    public void addComponentListener(final LxComponentListener l) {
        if (_lxCompLstnrs == null)
            _lxCompLstnrs = new Vector();
        if (!_lxCompLstnrs.contains(l))
            _lxCompLstnrs.add(l);
    }

    void fireComponentMoved() {
        // The codes taken by _fireComponent: 0 moved, 1 resized, 2 morphed.
        _fireComponent(0);
    }

    void fireComponentResized() {
        _fireComponent(1);
    }

    void fireComponentMorphed() {
        _fireComponent(2);
    }

    private void _fireComponent(final int what) {
        if (_lxCompLstnrs != null) {
            final LxComponentEvent e = new LxComponentEvent(this);
            final Object[] l = _lxCompLstnrs.toArray();
            for (int i = 0; i < l.length; i++)
                if (what == 0)
                    ((LxComponentListener)l[i]).componentMoved(e);
                else if (what == 1)
                    ((LxComponentListener)l[i]).componentResized(e);
                else
                    ((LxComponentListener)l[i]).componentMorphed(e);
        }
        // ComponentListener has no morph callback, so a morph (code 2) reaches only the
        // LxComponentListeners.
        if (_compLstnrs != null && what < 2) {
            final Object[] l = _compLstnrs.toArray();
            for (int i = 0; i < l.length; i++)
                if (what == 0)
                    ((ComponentListener)l[i]).moved(new ComponentEvent(this));
                else
                    ((ComponentListener)l[i]).resized(new ComponentEvent(this));
        }
    }

    public void addMouseListener(final LxMouseAdapter l) {
        if (_mouseLstnrs == null)
            _mouseLstnrs = new Vector();
        _mouseLstnrs.add(l);
    }

    public void addMouseMotionListener(final LxMouseMotionListener l) {
        if (_motionLstnrs == null)
            _motionLstnrs = new Vector();
        _motionLstnrs.add(l);
    }

    /**
     * Hands a mouse event of a view to this component's mouse listeners, by its id.
     */
    void fireMouseEvent(final LxMouseEvent e) {
        // Drags go only to the motion listeners and never to the mouse listeners.
        if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
            if (_motionLstnrs != null) {
                final Object[] l = _motionLstnrs.toArray();
                for (int i = 0; i < l.length; i++)
                    ((LxMouseMotionListener)l[i]).mouseDragged(e);
            }
            return;
        }
        if (_mouseLstnrs == null)
            return;
        final Object[] l = _mouseLstnrs.toArray();
        for (int i = 0; i < l.length; i++) {
            final LxMouseAdapter a = (LxMouseAdapter)l[i];
            switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                a.mousePressed(e);
                break;
            case MouseEvent.MOUSE_RELEASED:
                a.mouseReleased(e);
                break;
            case MouseEvent.MOUSE_CLICKED:
                a.mouseClicked(e);
                break;
            case MouseEvent.MOUSE_ENTERED:
                a.mouseEntered(e);
                break;
            case MouseEvent.MOUSE_EXITED:
                a.mouseExited(e);
                break;
            // Ids not named above, such as a mouse move, reach no listener.
            default:
            }
        }
    }

    void fireEntered(final LxMouseEvent e) {
        // Both enter and exit reuse fireMouseEvent, and the event's own id picks the callback.
        fireMouseEvent(e);
    }

    void fireExited(final LxMouseEvent e) {
        fireMouseEvent(e);
    }

    /* Actions */

    /**
     * The action of that name that this component offers, made on first use, or null.
     */
    public LxAbstractAction getAction(final String name) {
        // The cache is made on first use; a found action is reused, so each component keeps one
        // instance per name.
        if (_actions == null)
            _actions = new Hashtable();
        LxAbstractAction a = (LxAbstractAction)_actions.get(name);
        if (a != null)
            return a;
        synchronized (_actionClasses) {
            for (int i = 0; i < _actionClasses.size(); i++) {
                final Object[] entry = (Object[])_actionClasses.get(i);
                // Only an entry whose component class this component belongs to may build the
                // action.
                if (entry[0].equals(name) && ((Class)entry[2]).isInstance(this)) {
                    try {
                        // Uses the first declared constructor, so the action class is expected to
                        // declare just the one taking the component; setAccessible lets that
                        // constructor be non-public.
                        final Constructor c = ((Class)entry[1]).getDeclaredConstructors()[0];
                        c.setAccessible(true);
                        a = (LxAbstractAction)c.newInstance(new Object[] { this });
                        _actions.put(name, a);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Registration keeps names unique, so the first matching entry is the only one
                    // to try.
                    break;
                }
            }
        }
        return a;
    }

    /**
     * The actions of every registered class that this component is an instance of.
     */
    public LxAbstractAction[] getActions() {
        final Vector v = new Vector();
        // Results follow registration order; getAction takes the same lock again, which a Java
        // monitor allows for the thread already holding it.
        synchronized (_actionClasses) {
            for (int i = 0; i < _actionClasses.size(); i++) {
                final Object[] entry = (Object[])_actionClasses.get(i);
                if (((Class)entry[2]).isInstance(this)) {
                    final LxAbstractAction a = getAction((String)entry[0]);
                    if (a != null)
                        v.add(a);
                }
            }
        }
        return (LxAbstractAction[])v.toArray(new LxAbstractAction[v.size()]);
    }

    /**
     * Shows the component's actions in a popup menu at the view point (x, y).
     */
    void _fireMousePopup(final MouseEvent e, final int x, final int y) {
        final LxAbstractAction[] actions = getActions();
        // With no actions, no menu is shown at all.
        if (actions.length == 0)
            return;
        final JPopupMenu menu = new JPopupMenu();
        for (int i = 0; i < actions.length; i++) {
            final LxAbstractAction a = actions[i];
            final JMenuItem item = new JMenuItem(a.getLabel(), a.getIcon());
            item.setToolTipText(a.getTooltip());
            item.setEnabled(a.isEnabled());
            item.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent ae) {
                    // The event is rebuilt with the component as its source instead of the menu
                    // item, keeping the item's id and command.
                    a.actionPerformed(new ActionEvent(LxComponent.this, ae.getID(), ae.getActionCommand()));
                }
            });
            menu.add(item);
        }
        Lx.showPopupMenu(menu, e);
    }

    void _addNotify(final Object host) {
    }

    void _removeNotify() {
    }

    /* JLX */

    public void saveAsJLX(final OutputStream o) throws IOException {
        // Written in the order readFromJLX reads: name, x, y, width, height, lock, then the
        // end-of-part mark; the bounds come from getBounds2D, so an override of it is what gets
        // saved.
        final Rectangle2D r = getBounds2D();
        LxSaveUtils.writeString(o, _name);
        LxSaveUtils.writeDouble(o, r.getX());
        LxSaveUtils.writeDouble(o, r.getY());
        LxSaveUtils.writeDouble(o, r.getWidth());
        LxSaveUtils.writeDouble(o, r.getHeight());
        LxSaveUtils.writeBoolean(o, _locked);
        LxSaveUtils.writeEndOfPart(o);
    }

    public void readFromJLX(final InputStream in, final String version) throws IOException {
        // Goes through the public setters, so listeners are notified and a subclass's _setBounds
        // is used; for example, reading 10, 20, 40, 30 places a 40 by 30 component at (10, 20).
        setName(LxSaveUtils.readString(in));
        final double x = LxSaveUtils.readDouble(in);
        final double y = LxSaveUtils.readDouble(in);
        final double w = LxSaveUtils.readDouble(in);
        final double h = LxSaveUtils.readDouble(in);
        setBounds(x, y, w, h);
        setLocked(LxSaveUtils.readBoolean(in));
        LxSaveUtils.readEndOfPart(in);
    }
}
