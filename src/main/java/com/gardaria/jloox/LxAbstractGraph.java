/*
 * The root container of a drawing. A SelectionManager keeps the selection in order and keeps the
 * unlocked part of it. One SelectionListener registered on every added component updates both,
 * helped by a LockListener attached to selected components. The Actions lists enable or disable
 * their actions from those counts, and ItemListeners pass each change to outside listeners. The
 * graph also keeps its views, its animation and blinking settings and the defaults for new
 * elements. It reads and writes the JLX format: a header with the settings, then the components.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Paint;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

/**
 * A drawing: the components, the views that show them, the selection and the drawing's settings.
 * The components' coordinates are the drawing's own.
 */
public abstract class LxAbstractGraph extends LxContainer {
    /**
     * The first string of every JLX file; readFromJLX refuses a stream that starts with anything
     * else.
     */
    static final String MAGIC = "JLX";

    final SelectionManager _manager = new SelectionManager();
    final Actions _actions = new Actions();
    /**
     * Transient, so the views showing the graph are not serialized with it.
     */
    private final transient Vector _views = new Vector();

    private boolean _animated = false;
    /**
     * These periods are written to and read from the JLX header together with the two flags.
     */
    private int _animationPeriod = 100;
    private boolean _blinking = false;
    private int _blinkingPeriod = 500;

    LxAbstractGraph(final String class_name) {
        super(class_name, null);
    }

    /**
     * The selection of a graph and the listeners told of its changes. A component's selection is
     * followed by a <code>SelectionListener</code> registered on it.
     */
    final class SelectionManager implements java.io.Serializable {
        /**
         * The graph that owns this manager, reached through it by the listeners.
         */
        final LxAbstractGraph graph = LxAbstractGraph.this;
        final ItemListeners _item_lstnrs = new ItemListeners();
        final ItemListeners _unlocked_item_lstnrs = new ItemListeners();
        /**
         * One listener for the whole graph, registered on each component by _added.
         */
        final SelectionListener _selection_lstnr = new SelectionListener(this);
        /**
         * Selected components in the order they were selected, without repeats; _unlocked holds
         * those of them that are not locked.
         */
        private final Vector _selection = new Vector();
        private final Vector _unlocked = new Vector();

        void select(final LxComponent c) {
            if (!_selection.contains(c))
                _selection.add(c);
        }

        void unselect(final LxComponent c) {
            _selection.remove(c);
        }

        void _selectUnlocked(final LxComponent c) {
            if (!_unlocked.contains(c))
                _unlocked.add(c);
        }

        void _unselectUnlocked(final LxComponent c) {
            _unlocked.remove(c);
        }

        int getSelectionCount() {
            return _selection.size();
        }

        int getUnlockedSelectionCount() {
            return _unlocked.size();
        }
    }

    /**
     * Keeps the manager's selection, the lock listener and the selection actions in step with each
     * component's item state.
     */
    static class SelectionListener implements ItemListener
    {

        public void itemStateChanged(ItemEvent e)
        {
            LxComponent c = (LxComponent)e.getSource();
            // Any state change other than SELECTED counts as deselection.
            boolean selected = e.getStateChange() == ItemEvent.SELECTED;
            if(selected)
            {
                manager.select(c);
                // The listener is added on select and removed on unselect, so a selected component
                // carries it once.
                c.addPropertyChangeListener(_lock_lstnr);
            } else
            {
                manager.unselect(c);
                c.removePropertyChangeListener(_lock_lstnr);
            }
            // The counts are taken after the vector has changed, so the actions follow the new
            // selection.
            manager.graph._actions.setSelectionEnabled(manager.graph._manager.getSelectionCount() > 0, (LxComponent)e.getItem());
            // Outside selection listeners run after the manager has been updated, so they see the
            // new state.
            manager._item_lstnrs.fireStateChanged(manager.graph, c, selected);
            // Locked components never enter the unlocked selection and fire no unlocked-selection
            // event.
            if(!c.isLocked())
                _updateUnlockedSelection(c, selected);
        }

        /**
         * Called here only for components that are not locked.
         */
        final void _updateUnlockedSelection(LxComponent c, boolean selected)
        {
            if(selected)
                manager._selectUnlocked(c);
            else
                manager._unselectUnlocked(c);
            // Selecting one unlocked component when none was selected enables the
            // unlocked-selection actions, and unselecting it disables them again.
            manager.graph._actions.setUnlockedSelectionEnabled(manager.getUnlockedSelectionCount() > 0, c);
            manager._unlocked_item_lstnrs.fireStateChanged(manager.graph, c, selected);
        }

        final SelectionManager manager;
        final PropertyChangeListener _lock_lstnr;

        SelectionListener(SelectionManager manager)
        {
            this.manager = manager;
            // One lock listener is shared by every selected component of the graph.
            _lock_lstnr = new LockListener(this);
        }
    }

    /**
     * Takes a selected component out of the unlocked selection when it is locked, and puts it back
     * when it is unlocked.
     */
    static class LockListener implements PropertyChangeListener {
        final SelectionListener selection;

        LockListener(final SelectionListener selection) {
            this.selection = selection;
        }

        public void propertyChange(final PropertyChangeEvent e) {
            // Other property changes are ignored; a new value of true (locked) counts as an
            // unselect from the unlocked selection, and false counts as a select. The new value
            // must be a Boolean.
            if ("locked".equals(e.getPropertyName()))
                selection._updateUnlockedSelection((LxComponent)e.getSource(),
                                                   !((Boolean)e.getNewValue()).booleanValue());
        }
    }

    /**
     * Item listeners told when a component of the graph is selected or unselected; the event's
     * source is the graph and its item the component.
     */
    static final class ItemListeners extends Listener {
        void fireStateChanged(final LxAbstractGraph graph, final LxComponent c, final boolean selected) {
            fire(new Feeder() {
                public Object getEvent(final Object src) {
                    // The event is made once per fire and shared by all listeners.
                    return new ItemEvent(graph, ItemEvent.ITEM_STATE_CHANGED, c,
                                         selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
                }

                public void fire(final Object l, final Object evt) {
                    ((ItemListener)l).itemStateChanged((ItemEvent)evt);
                }
            });
        }
    }

    /**
     * The graph's actions that work on the selection: enabled while something is selected, or
     * while something unlocked is selected.
     */
    static final class Actions implements java.io.Serializable {
        final Vector _selection = new Vector();
        final Vector _unlocked = new Vector();

        void setSelectionEnabled(final boolean enabled, final LxComponent c) {
            // Every action in the list gets the same flag.
            for (int i = 0; i < _selection.size(); i++)
                ((LxAbstractAction)_selection.get(i)).setEnabled(enabled);
        }

        void setUnlockedSelectionEnabled(final boolean enabled, final LxComponent c) {
            for (int i = 0; i < _unlocked.size(); i++)
                ((LxAbstractAction)_unlocked.get(i)).setEnabled(enabled);
        }
    }

    /* Components */

    void _added(final LxComponent c) {
        c.addItemListener(_manager._selection_lstnr);
        // A component that is already selected when added gets a synthetic SELECTED event, so the
        // selection, the lock listener, the actions and the listeners all catch up.
        if (c.isSelected())
            _manager._selection_lstnr.itemStateChanged(
                new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, ItemEvent.SELECTED));
    }

    void _removed(final LxComponent c) {
        c.removeItemListener(_manager._selection_lstnr);
    }

    /**
     * The first top-level component of that name, or null.
     */
    public LxComponent getComponent(final String name) {
        // Only top-level children are searched, and the first match by index wins.
        for (int i = 0; i < getComponentCount(); i++)
            if (getComponent(i).getName().equals(name))
                return getComponent(i);
        return null;
    }

    public LxAbstractGraph getGraph() {
        return this;
    }

    /* Selection */

    public int getSelectedObjectCount() {
        return _manager._selection.size();
    }

    public LxComponent getSelectedObject(final int i) {
        // Index order is selection order; an index out of range makes Vector.get throw.
        return (LxComponent)_manager._selection.get(i);
    }

    public Object[] getSelectedObjects() {
        return _manager._selection.toArray();
    }

    public int getUnlockedSelectedObjectCount() {
        return _manager._unlocked.size();
    }

    public LxComponent getUnlockedSelectedObject(final int i) {
        return (LxComponent)_manager._unlocked.get(i);
    }

    public void unselectAll() {
        // Works on a copy, since unselecting may take entries out of the selection during the
        // loop.
        final Object[] s = getSelectedObjects();
        for (int i = 0; i < s.length; i++)
            ((LxComponent)s[i]).setSelected(false);
    }

    /**
     * Lets the selection enable an action: any selection, or with <code>unlocked</code> only a
     * selection holding an unlocked component.
     */
    public void addSelectionAction(final LxAbstractAction a, final boolean unlocked) {
        (unlocked ? _actions._unlocked : _actions._selection).add(a);
        // The action is enabled at once to match the present selection: with unlocked set and only
        // locked components selected, it starts disabled.
        a.setEnabled((unlocked ? getUnlockedSelectedObjectCount() : getSelectedObjectCount()) > 0);
    }

    public void addSelectionListener(final ItemListener l) {
        _manager._item_lstnrs.add(l);
    }

    public void addUnlockedSelectionListener(final ItemListener l) {
        _manager._unlocked_item_lstnrs.add(l);
    }

    /* Views */

    void _addView(final LxAbstractView v) {
        // A view is listed only once, however often it registers.
        if (!_views.contains(v))
            _views.add(v);
    }

    void _removeView(final LxAbstractView v) {
        _views.remove(v);
    }

    public LxAbstractView getView(final int i) {
        // An index past the end gives null; a negative index makes Vector.get throw.
        return i < _views.size() ? (LxAbstractView)_views.get(i) : null;
    }

    void _repaintViews() {
        // Asks each registered view to repaint, in the order the views registered.
        for (int i = 0; i < _views.size(); i++)
            ((LxAbstractView)_views.get(i)).repaint();
    }

    /* Settings */

    public boolean isAnimated() {
        return _animated;
    }

    public void setAnimated(final boolean animated) {
        _animated = animated;
    }

    public int getAnimationPeriod() {
        return _animationPeriod;
    }

    public void setAnimationPeriod(final int ms) {
        _animationPeriod = ms;
    }

    public boolean isBlinking() {
        return _blinking;
    }

    public void setBlinking(final boolean blinking) {
        _blinking = blinking;
    }

    public int getBlinkingPeriod() {
        return _blinkingPeriod;
    }

    public void setBlinkingPeriod(final int ms) {
        _blinkingPeriod = ms;
    }

    /* Defaults for new elements, taken from the library's default style */

    /**
     * The library's default style, or a new style when none is set.
     */
    private static LxAbstractStyle _defaultStyle() {
        // Without a default style, each getter builds a fresh LxStyle and reads its value.
        return Lx.getDefaultStyle() != null ? Lx.getDefaultStyle() : new LxStyle();
    }

    public Paint getDefaultPaint() {
        return _defaultStyle().getPaint();
    }

    public float getDefaultTransparency() {
        return _defaultStyle().getTransparency();
    }

    public float[] getDefaultDashes() {
        return _defaultStyle().getLineDashes();
    }

    public float getDefaultLineThickness() {
        return _defaultStyle().getLineThickness();
    }

    public Color getDefaultLineColor() {
        return _defaultStyle().getLineColor();
    }

    public LxLayers getDefaultLayers() {
        return _defaultStyle().getLayers();
    }

    public int getDefaultLineArrow() {
        return Lx.getDefaultLineArrow();
    }

    public Font getDefaultFont() {
        return Lx.getDefaultFont();
    }

    /**
     * The whole drawing as an image of that size, or null when it is empty.
     */
    public Image createImage(final int w, final int h, final Color background, final boolean antialias) {
        // All top-level components are passed to Lx.createImage at the requested size.
        return Lx.createImage(getComponents(), w, h, background, antialias);
    }

    /**
     * The drawing's extent: from its origin to the far corner of its components.
     */
    public java.awt.geom.Rectangle2D getBounds2D() {
        final java.awt.geom.Rectangle2D r = _getChildrenBounds();
        // Children spanning (10,20) to (50,60) give (0,0,50,60); with no children the result is a
        // rectangle from the no-argument constructor.
        return r == null ? new Rectangle2DDouble() : new Rectangle2DDouble(0, 0, r.getMaxX(), r.getMaxY());
    }

    /* JLX */

    /**
     * Writes the drawing: a header with the format version, the settings, then the components.
     */
    public void saveAsJLX(final OutputStream o) throws IOException {
        LxSaveUtils.write(o, MAGIC);
        // The fields follow in the order readFromJLX reads them: version, animated, animation
        // period, blinking, blinking period, then the end marker.
        LxSaveUtils.write(o, LxConstants.VERSION);
        LxSaveUtils.writeBoolean(o, _animated);
        LxSaveUtils.writeInt(o, _animationPeriod);
        LxSaveUtils.writeBoolean(o, _blinking);
        LxSaveUtils.writeInt(o, _blinkingPeriod);
        LxSaveUtils.writeEndOfPart(o);
        // The graph writes no element part of its own; the components follow the header directly.
        _saveComponents(o, getComponents());
        o.flush();
    }

    /**
     * Adds the components of a drawing to the graph and takes its settings. A drawing that cannot
     * be read leaves the graph as it was.
     */
    public void readFromJLX(final InputStream in) throws IOException {
        // Components are read into a scratch container first, so a failure part way adds nothing
        // to the graph.
        final LxContainer read = new LxContainer();
        final boolean animated, blinking;
        final int animation, blinking_period;
        boolean ok = false;
        // beginRead and endRead bracket the whole read; the finally block tells endRead whether
        // the read succeeded, even when an exception is leaving.
        LxSaveUtils.beginRead();
        try {
            // A wrong first string throws IOException before any setting is read.
            if (!MAGIC.equals(LxSaveUtils.read(in)))
                throw new IOException("Not a JLX drawing");
            // The file's version is passed on so each component can read its own part.
            final String version = LxSaveUtils.read(in);
            animated = LxSaveUtils.readBoolean(in);
            animation = LxSaveUtils.readInt(in);
            blinking = LxSaveUtils.readBoolean(in);
            blinking_period = LxSaveUtils.readInt(in);
            LxSaveUtils.readEndOfPart(in);
            _readComponents(read, in, version);
            ok = true;
        } finally {
            LxSaveUtils.endRead(ok);
        }
        // The settings change only after a complete read.
        _animated = animated;
        _animationPeriod = animation;
        _blinking = blinking;
        _blinkingPeriod = blinking_period;
        final LxComponent[] c = read.getComponents();
        // The components are appended after the present ones; the graph is not cleared first.
        for (int i = 0; i < c.length; i++)
            add(c[i]);
    }

    /**
     * Reads the drawing in a file or at a URL; a .jlz drawing is compressed with GZIP. Errors are
     * reported and leave the graph as it was.
     */
    public void read(final String name) {
        try {
            URL url;
            try {
                url = new URL(name);
            } catch (java.net.MalformedURLException e) {
                // A name that is not a URL is taken as a file path.
                url = new File(name).toURI().toURL();
            }
            // The drawing's location is registered with Lx before the stream is opened.
            Lx.addSearchURL(url);
            InputStream in = new BufferedInputStream(url.openStream());
            try {
                // English rules make the test ignore case whatever the default locale, so .JLZ
                // also counts.
                if (name.toLowerCase(Locale.ENGLISH).endsWith(".jlz"))
                    in = new GZIPInputStream(in);
                readFromJLX(in);
            } finally {
                // Closes the outermost stream, which also closes the one under it; if the GZIP
                // header cannot be read, in is still the buffered stream, and that stream is
                // closed.
                in.close();
            }
        } catch (Exception e) {
            // Every failure, including a missing file or a bad format, ends here as one line on
            // standard error.
            System.err.println("Cannot read " + name + ": " + e);
        }
    }
}
