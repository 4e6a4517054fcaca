/*
 * Draws a graph's components scaled by a zoom factor and routes mouse input to them. Presses,
 * drags, releases and clicks are mapped to a component and forwarded as LxMouseEvents; in the edit
 * modes a press also changes the graph selection and a drag moves the unlocked selection. Separate
 * listener objects handle enter and leave tracking, panning inside a JViewport and the popup menu,
 * and all of them share the view's state. An interactive creation in progress blocks selection and
 * dispatch. PrintData tiles the drawing over printed pages by reusing paintComponent with a page
 * transform and the printing flag set.
 */
package com.gardaria.jloox;

import com.gardaria.jloox.editor.LxViewManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;

/**
 * A view of a graph: paints its components at a zoom factor and turns the mouse into
 * <code>LxMouseEvent</code>s for the component under the pointer. Edit mode 1 runs the widgets,
 * 2 edits (selects and moves components), 3 is like 2 without popup menus.
 */
public abstract class LxAbstractView extends JComponent {
    /**
     * isCompatibleValue accepts only the two marker objects below, compared by identity, so an
     * equal string that is a different object is rejected.
     */
    public static final RenderingHints.Key KEY_ZOOMABLE_LINES = new RenderingHints.Key(0x4c78) {
        public boolean isCompatibleValue(final Object val) {
            return val == VALUE_ZOOM_LINES_ON || val == VALUE_ZOOM_LINES_OFF;
        }
    };
    public static final Object VALUE_ZOOM_LINES_ON = "zoom lines on";
    public static final Object VALUE_ZOOM_LINES_OFF = "zoom lines off";

    private LxAbstractGraph _graph;
    /**
     * Scale from graph units to view pixels, where 1 means unzoomed. Every mouse position is
     * divided by it and paintComponent multiplies by it.
     */
    private double _zoom = 1;
    private boolean _antialias = true;
    /**
     * True only while PrintData.print runs paintComponent, which then leaves out the background
     * and the selection.
     */
    private boolean _printing = false;
    private int _editMode = 1;
    private final LxLayers _layers = new LxLayers();
    private final LxViewMetrics _metrics = new LxViewMetrics();
    /**
     * Non-null while a creation owns the mouse; selection, dragging and dispatch are skipped
     * during that time.
     */
    private LxElement.InteractiveCreation _creation;
    /**
     * The component under the pointer at press time. Drags and the release go to it even after the
     * pointer has left it, and the release clears it.
     */
    private LxComponent _pressed;
    /**
     * The last drag point in unzoomed graph units. It is set only by an edit-mode press and each
     * drag, and it is cleared on release.
     */
    private Point2D _dragFrom;

    public LxAbstractView() {
        // All layers start visible.
        for (int i = 0; i < LxConstants.NUM_LAYERS; i++)
            _layers.setLayer(i, true);
        setOpaque(true);
        setBackground(Color.white);
        // One adapter serves both kinds of events, so it is registered below as a mouse listener
        // and as a motion listener; without the second registration mouseDragged would never be
        // called.
        final MouseAdapter m = new MouseAdapter() {
            public void mousePressed(final MouseEvent e) {
                _mousePressed(e);
            }

            public void mouseReleased(final MouseEvent e) {
                // The release goes to the pressed component, not to whatever is under the pointer
                // now. The press state is cleared afterwards.
                _dispatch(e, _pressed);
                _pressed = null;
                _dragFrom = null;
            }

            public void mouseClicked(final MouseEvent e) {
                // Unlike the release, a click goes to the component under the pointer at the time
                // of the click.
                _dispatch(e, getLxComponentAt(e.getX(), e.getY()));
            }

            public void mouseDragged(final MouseEvent e) {
                _mouseDragged(e);
            }
        };
        addMouseListener(m);
        addMouseMotionListener(m);
        addMouseMotionListener(new EnterLeaveMouseAdapter(this));
        // Constructing the Popup is enough, because its constructor adds a listener to this view,
        // which keeps it reachable. Its field initializer calls _createPopupMenu here, so a
        // subclass override of that method runs before the subclass's own fields are set.
        new Popup();
    }

    /* Graph */

    public LxAbstractGraph getGraph() {
        return _graph;
    }

    public void setGraph(final LxAbstractGraph graph) {
        // The view detaches from its old graph before attaching to the new one. Passing null only
        // detaches the view.
        if (_graph != null)
            _graph._removeView(this);
        _graph = graph;
        if (graph != null)
            graph._addView(this);
        repaint();
    }

    /* Settings */

    public int getEditMode() {
        return _editMode;
    }

    public void setEditMode(final int mode) {
        // Any int is accepted. Values other than 1 select, drag and paint the selection like mode
        // 2. For a mode other than 2 or 3, a popup on a component fires without first reselecting
        // it.
        _editMode = mode;
    }

    public double getZoomFactor() {
        return _zoom;
    }

    /**
     * Sets the zoom factor and tells the "zoom" property listeners.
     */
    public void setZoomFactor(final double zoom) {
        final double old = _zoom;
        _zoom = zoom;
        // revalidate lets an enclosing scroll pane pick up the preferred size, which grows with
        // the zoom.
        revalidate();
        repaint();
        // JComponent fires this only when the old and new values differ.
        firePropertyChange("zoom", new Double(old), new Double(zoom));
    }

    /**
     * Line widths grow with the zoom.
     */
    public boolean getZoomLines() {
        return true;
    }

    public LxLayers getLayers() {
        return _layers;
    }

    public void setAntialiasingActivated(final boolean on) {
        _antialias = on;
        repaint();
    }

    public LxViewMetrics getViewMetrics() {
        return _metrics;
    }

    public void setPrinting(final boolean printing) {
        // PrintData.print sets this and resets it around its call to paintComponent.
        _printing = printing;
    }

    /**
     * Without a grid, a point stays where it is.
     */
    public Point2D applyMagneticGrid(final Point2D p) {
        return p;
    }

    /**
     * The bounds of the whole drawing, in zoomed view pixels, or an empty rectangle.
     */
    public Rectangle2D computeBounds() {
        final Rectangle2D r = _graph == null ? null : _graph._getChildrenBounds();
        if (r == null)
            return new Rectangle2DDouble();
        // The rectangle from the graph is scaled to view pixels: bounds of 10, 20, 100×50 at zoom
        // 2 become 20, 40, 200×100.
        r.setRect(r.getX() * _zoom, r.getY() * _zoom, r.getWidth() * _zoom, r.getHeight() * _zoom);
        return r;
    }

    public Dimension getPreferredSize() {
        // An explicit preferred size takes precedence over the drawing bounds.
        if (isPreferredSizeSet())
            return super.getPreferredSize();
        final Rectangle2D r = computeBounds();
        // The size reaches the drawing's far edge from the origin, plus one pixel: a max x of
        // 200.4 gives a width of 202. A drawing that lies in negative coordinates adds no size.
        return new Dimension((int)Math.ceil(r.getMaxX()) + 1, (int)Math.ceil(r.getMaxY()) + 1);
    }

    /* Painting */

    /**
     * Paints the background and the drawing. It is public so that a view can be painted off
     * screen, into an image or a printer.
     */
    public void paintComponent(final Graphics g) {
        // Painting works on a copy of the graphics, so the zoom and hints do not carry over into
        // Swing's later painting. The finally disposes the copy even on the early return.
        final Graphics2D g2 = (Graphics2D)g.create();
        try {
            // When printing, the background is skipped and the page is left unfilled.
            if (isOpaque() && !_printing) {
                g2.setColor(getBackground());
                g2.fillRect(0, 0, getWidth(), getHeight());
            }
            if (_graph == null)
                return;
            // Scaling first lets the components draw in graph units.
            g2.scale(_zoom, _zoom);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                _antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
            _paintElements(_graph.getComponents(), g2, _layers, _zoom, true, _antialias);
            // The selection is shown in every mode except run mode, and never on paper.
            if (_editMode != 1 && !_printing)
                _paintSelection(g2);
        } finally {
            g2.dispose();
        }
    }

    /**
     * Paints the components in order, the last on top. The antialiasing hints are the ones the
     * caller set on the graphics: the last argument does not change them.
     */
    static void _paintElements(final LxComponent[] components, final Graphics2D g, final Object layers,
                               final double zoom_factor, final boolean zoom_lines, final boolean antialias) {
        // Sets the zoom-lines hint for the components to read. paintComponent always passes true.
        g.setRenderingHint(KEY_ZOOMABLE_LINES, zoom_lines ? VALUE_ZOOM_LINES_ON : VALUE_ZOOM_LINES_OFF);
        for (int i = 0; i < components.length; i++)
            LxContainer._paintComponent(g, null, components[i], (LxLayers)layers, zoom_factor, zoom_lines);
    }

    /**
     * Marks the selected components with their bounds.
     */
    private void _paintSelection(final Graphics2D g) {
        g.setColor(Color.blue);
        for (int i = 0; i < _graph.getSelectedObjectCount(); i++) {
            final LxComponent c = _graph.getSelectedObject(i);
            final Rectangle2D r = c.getBounds2D();
            double x = r.getX(), y = r.getY();
            // Bounds are in the parent's coordinates, so the position of each enclosing container
            // up to the graph is added: a component at (3, 4) in a group at (50, 60) is outlined
            // at (53, 64).
            for (LxContainer p = c.getParent(); p != null && p != _graph; p = p.getParent()) {
                x += p.getX();
                y += p.getY();
            }
            g.draw(new Rectangle2D.Double(x, y, r.getWidth(), r.getHeight()));
        }
    }

    /* Mouse */

    /**
     * The top component of the graph under the view point (x, y), or null.
     */
    public LxComponent getLxComponentAt(final int x, final int y) {
        // View pixels are divided by the zoom to get graph units: at zoom 2, pixel (100, 40)
        // probes graph point (50, 20).
        return _graph == null ? null : _graph._getComponentAt(x / _zoom, y / _zoom, this);
    }

    private LxMouseEvent _toLx(final MouseEvent e, final LxComponent c) {
        // The pixel position goes in twice and the unzoomed position last; pixel (100, 40) at zoom
        // 2 gives (50.0, 20.0).
        return new LxMouseEvent(this, e.getID(), e.getWhen(), e.getModifiers(), e.getX(), e.getY(),
                                e.getClickCount(), e.isPopupTrigger(), c, e.getX(), e.getY(),
                                e.getX() / _zoom, e.getY() / _zoom);
    }

    private void _dispatch(final MouseEvent e, final LxComponent c) {
        // Nothing is forwarded while a creation owns the mouse, or when no component is given.
        if (c != null && !isInteractivelyCreating())
            c.fireMouseEvent(_toLx(e, c));
    }

    void _mousePressed(final MouseEvent e) {
        // During a creation or while panning, the press neither selects nor records a target. The
        // matching drag and release therefore find _pressed null and dispatch nothing.
        if (isInteractivelyCreating() || _isPanning())
            return;
        _pressed = getLxComponentAt(e.getX(), e.getY());
        // A popup trigger leaves the selection alone, because the popup listener handles it.
        if (_editMode != 1 && !e.isPopupTrigger() && _graph != null) {
            // A plain press on an unselected component or on empty space clears the selection.
            // Holding shift, or pressing a component that is already selected, keeps the selection
            // so that a group can be dragged.
            if (_pressed == null || !(e.isShiftDown() || _pressed.isSelected()))
                _graph.unselectAll();
            if (_pressed != null)
                _pressed.setSelected(true);
            // The drag origin is kept in graph units so that the deltas below do not depend on the
            // zoom.
            _dragFrom = new Point2D.Double(e.getX() / _zoom, e.getY() / _zoom);
        }
        _dispatch(e, _pressed);
    }

    /**
     * In edit modes the unlocked selection follows the drag; in run mode the pressed component
     * gets it.
     */
    void _mouseDragged(final MouseEvent e) {
        if (isInteractivelyCreating() || _isPanning())
            return;
        if (_editMode != 1 && _dragFrom != null && _graph != null) {
            // Deltas are in graph units: at zoom 2, a 10-pixel drag moves the components by 5.
            final double dx = e.getX() / _zoom - _dragFrom.getX();
            final double dy = e.getY() / _zoom - _dragFrom.getY();
            for (int i = 0; i < _graph.getUnlockedSelectedObjectCount(); i++) {
                final LxComponent c = _graph.getUnlockedSelectedObject(i);
                c.setLocation(c.getX() + dx, c.getY() + dy);
            }
            // Moving the origin to the current point makes each event move the selection only by
            // the step since the last event.
            _dragFrom = new Point2D.Double(e.getX() / _zoom, e.getY() / _zoom);
        }
        // The pressed component receives the drag in every mode, after any move.
        _dispatch(e, _pressed);
    }

    /**
     * Tells the view's mouse listeners that the pointer entered the event's component.
     */
    void fireEntered(final LxMouseEvent e) {
        // Routes the event through JComponent's own dispatch, which picks the entered or exited
        // callbacks of the view's MouseListeners from the event id.
        processMouseEvent(e);
    }

    /**
     * Tells the view's mouse listeners that the pointer left the event's component.
     */
    void fireExited(final LxMouseEvent e) {
        processMouseEvent(e);
    }

    /**
     * Tracks one component at a time from plain mouse moves only; drags reach mouseDragged, which
     * is not overridden, so they produce no enter or exit events.
     */
    static class EnterLeaveMouseAdapter extends MouseMotionAdapter
    {
      /**
       * The component the pointer is currently inside, or null. Every enter and exit event names
       * this component.
       */
      private LxComponent _enterLeaveComponent;
      private final LxAbstractView view;

      EnterLeaveMouseAdapter(LxAbstractView view){
        this.view = view;
      }

      public void mouseMoved(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        //on recherche le composant graphique sous la souris
        LxComponent c = view.getLxComponentAt(x, y);

        // Enter fires only when nothing is tracked, so moving directly from one component to another
        // fires the exit on this move and the enter on the next.
        if ((c != null)
            && (_enterLeaveComponent == null)
            && (c != _enterLeaveComponent)) {
          // The component is tracked before its listeners run, so an enter handler already sees it
          // as current.
          _enterLeaveComponent = c;
          // Click count 0, no popup trigger and 0.0 for the graph position: these events carry
          // only the pixel position.
          LxMouseEvent le =
            new LxMouseEvent(view, MouseEvent.MOUSE_ENTERED, e.getWhen(),
            e.getModifiers(), x, y, 0, false, _enterLeaveComponent,
            x, y, 0.0, 0.0);
          // The component hears of the entry first, then the view's own listeners.
          _enterLeaveComponent.fireEntered(le);
          view.fireEntered(le);
        }
        else if (((c == null) || (c != _enterLeaveComponent))
                  && (_enterLeaveComponent != null)) {
          // The event names the component being left, not the one now under the pointer.
          LxMouseEvent le =
            new LxMouseEvent(view, MouseEvent.MOUSE_EXITED, e.getWhen(),
            e.getModifiers(), x, y, 0, false, _enterLeaveComponent,
            x, y, 0.0, 0.0);
          _enterLeaveComponent.fireExited(le);
          view.fireExited(le);
          //on a quitte quel que chose !!
          _enterLeaveComponent = null;
        }
      }
    }

    /* Interactive creation */

    /**
     * True from the start of a creation until it makes its element or stops: a rectangular
     * creation is under way while it waits for its first press or holds a start point.
     */
    public boolean isInteractivelyCreating() {
        // A rectangular creation that holds no start point and is no longer among the view's mouse
        // listeners is treated as finished and dropped, even though _creationDone was not called
        // for it.
        if (_creation instanceof LxVectorial.RectangularCreation
            && ((LxVectorial.RectangularCreation)_creation).getStartPoint() == null
            && !Arrays.asList(getMouseListeners()).contains(_creation))
            _creation = null;
        return _creation != null;
    }

    /**
     * Starts creating an element with the mouse; a creation under way is stopped first.
     */
    void _createInteractively(final LxElement.InteractiveCreation creation) {
        // The check goes through isInteractivelyCreating, so a rectangular creation that has
        // finished is dropped rather than stopped again.
        if (isInteractivelyCreating())
            _creation.stop();
        // The field is set before start runs, so the view already reports a creation while start
        // is running.
        _creation = creation;
        creation.start();
    }

    void _creationDone() {
        // Called when a creation ends; after this the mouse selects and dispatches again.
        _creation = null;
    }

    /**
     * Called before and after a creation draws its rubber band straight on the screen; the view
     * paints nothing of its own over it, so it has nothing to do.
     */
    void preCreateDraw() {
    }

    void postCreateDraw() {
    }

    /**
     * Follows the frame of a dialog: while it is shown, the editor's current frame keeps its
     * focus.
     */
    static void MDImanagement(final Component c, final String name) {
        // Each call adds another listener, so calling it twice for one component focuses and
        // unfocuses twice.
        c.addComponentListener(new FocusFrameAdapter(name));
    }

    static class FocusFrameAdapter extends ComponentAdapter
    {
      /**
       * Names the internal frame that LxViewManager focuses or unfocuses as this component is shown or
       * hidden.
       */
      private final String frameName;

      FocusFrameAdapter(String frameName){
        this.frameName = frameName;
      }

      public void componentShown(ComponentEvent e) {
        //set focus on current frame when showing
        LxViewManager.focusOnCurrentInternalFrame(frameName);
      }

      public void componentHidden(ComponentEvent e) {
        //reset focus on current frame when hiding
        LxViewManager.unfocusOnCurrentInternalFrame(frameName);
      }
    }

    /**
     * Pans the view inside its viewport while the mouse is dragged.
     */
    final class PanningAction {
        /**
         * Gives the static adapters access to the view.
         */
        final LxAbstractView view = LxAbstractView.this;
        final Cursor _handMoveCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
        final Cursor _handPointCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        /**
         * The last pointer position in view pixels. The press adapter writes it, and the drag
         * adapter writes it when it clamps at an edge.
         */
        int _lastX;
        int _lastY;
        private final PanningPressAdapter _press = new PanningPressAdapter(this);
        private final PanningDragAdapter _drag = new PanningDragAdapter(this);
        /**
         * Records whether the adapters are registered, so repeated calls add or remove them only
         * once.
         */
        private boolean _on;

        void setPanning(final boolean on) {
            // Asking for the current state again does nothing, which keeps the adapters from being
            // added twice.
            if (on == _on)
                return;
            _on = on;
            if (on) {
                addMouseListener(_press);
                addMouseMotionListener(_drag);
                // The hand cursor shows that panning is available; a press replaces it with the
                // move cursor.
                setCursor(_handPointCursor);
            } else {
                removeMouseListener(_press);
                removeMouseMotionListener(_drag);
                // A null cursor makes the view inherit its parent's cursor again.
                setCursor(null);
            }
        }
    }

    static class PanningPressAdapter extends MouseAdapter
    {
      private final PanningAction action;

      PanningPressAdapter(PanningAction action) {
        this.action = action;
      }

      public void mousePressed(MouseEvent e) {
        // The move cursor shows only while the button is down.
        action.view.setCursor(action._handMoveCursor);
        // Starting point for drag deltas in PanningDragAdapter, which resets it only when panning hits
        // an edge.
        action._lastX = e.getX();
        action._lastY = e.getY();
      }

      public void mouseReleased(MouseEvent e) {
        action.view.setCursor(action._handPointCursor);
      }
    }

    static class PanningDragAdapter extends MouseMotionAdapter
    {
      private final PanningAction action;

      PanningDragAdapter(PanningAction action){
        this.action = action;
      }

      public void mouseDragged(MouseEvent e) {
        // Only a view inside a JViewport can pan; otherwise drags are ignored here.
        if (action.view.getParent() instanceof JViewport) {
          final JViewport viewP = (JViewport)action.view.getParent();
          int deltaX = e.getX() - action._lastX;
          int deltaY = e.getY() - action._lastY;
          final Point pos = viewP.getViewPosition();
          // The largest view position that keeps the viewport filled: a 1000-pixel view in a
          // 400-pixel viewport gives 600.
          final int maxX = action.view.getWidth() - viewP.getWidth();
          final int maxY = action.view.getHeight() - viewP.getHeight();
          // The content follows the mouse, so the view position moves opposite to the drag: dragging
          // 10 px right from offset 50 gives 40.
          int curX = pos.x - deltaX;
          int curY = pos.y - deltaY;

          if (curX < 0) {
            curX = 0;
            // Re-anchoring at the edge keeps a reverse drag from first having to undo the overshoot.
            action._lastX = e.getX();
          }
          else if (curX > maxX) {
            curX = maxX;
            action._lastX = e.getX();
          }

          if (curY < 0) {
            curY = 0;
            action._lastY = e.getY();
          }
          else if (curY > maxY) {
            curY = maxY;
            action._lastY = e.getY();
          }

          // The Point from getViewPosition is reused to hand back the clamped position.
          pos.setLocation(curX, curY);
          viewP.setViewPosition(pos);
        }
      }
    }

    private PanningAction _panning;

    /**
     * Turns panning with the mouse on or off.
     */
    public void setPanning(final boolean on) {
        // Created on first use, so a view that never pans registers no panning adapters.
        if (_panning == null)
            _panning = new PanningAction();
        _panning.setPanning(on);
    }

    /**
     * While the view pans, the mouse moves no component.
     */
    private boolean _isPanning() {
        // Press and drag handling check this so that panning and selection never act on the same
        // drag.
        return _panning != null && _panning._on;
    }

    /**
     * The view's popup menu, shown by a popup trigger where there is no component.
     */
    final class Popup {
        final LxAbstractView view = LxAbstractView.this;
        /**
         * Built when the Popup is constructed, which is during the view's constructor. Null means
         * there is no menu for empty space.
         */
        JPopupMenu _val = _createPopupMenu();

        Popup() {
            addMouseListener(new PopupMouseAdapter(this));
        }
    }

    static class PopupMouseAdapter extends MouseAdapter
    {
      private final Popup popup;

      PopupMouseAdapter(Popup popup) {
        this.popup = popup;
      }

      public void mousePressed(MouseEvent e) {
        //si click droit
        if (e.isPopupTrigger()) {
          // No popup is shown while a creation is under way.
          if (popup.view.isInteractivelyCreating())
            return;
          //on recherche le composant graphique sur lequel à cliqué l'utilisateur
          final LxComponent mouseComponent = popup.view.getLxComponentAt(e.getX(), e.getY());
          //si on a trouvé un composant
          if (mouseComponent != null) {
            // Edit mode 2 makes the clicked component the only selection before its popup fires.
            if (popup.view.getEditMode() == 2) {
              // getGraph is non-null here, because a component was found in it.
              popup.view.getGraph().unselectAll();
              mouseComponent.setSelected(true);
            }

            if (popup.view.getEditMode() != 3) {
              //On lance l'evenement de popup sur ce composant
              mouseComponent._fireMousePopup(e, e.getX(), e.getY());
            }
          }
          else if (popup._val != null
                    && popup.view.getEditMode() != 3) {
            // In any mode except 3, a popup trigger on empty space shows the view's own menu.
            Lx.showPopupMenu(popup._val, e);
          }
        }
      }

      public void mouseReleased(MouseEvent e) {
        // isPopupTrigger is true on press on some platforms and on release on others, so both events
        // go through the same check.
        mousePressed(e);
      }
    }

    /**
     * How a part of the drawing is laid out over printed pages: the view bounds (unzoomed view
     * coordinates) are scaled, keeping their proportions, into the print bounds (points from the
     * first page's imageable corner), which the pages of the format cover row by row. A null
     * argument stands for the whole view, the default page of the printer, or one page.
     */
    public class PrintData implements Printable {
        private final Rectangle2D _viewBounds;
        private final PageFormat _format;
        private final Rectangle2D _printBounds;

        public PrintData(final Rectangle2D view_bounds, final PageFormat format, final Rectangle2D print_bounds) {
            // The default view bounds cover the whole component in unzoomed units: 800×600 pixels
            // at zoom 2 give 400×300.
            _viewBounds = view_bounds != null ? view_bounds
                : new Rectangle2DDouble(0, 0, getWidth() / _zoom, getHeight() / _zoom);
            _format = format != null ? format : PrinterJob.getPrinterJob().defaultPage();
            final Rectangle2D r = print_bounds != null ? print_bounds
                : new Rectangle2DDouble(0, 0, _format.getImageableWidth(), _format.getImageableHeight());
            // The uniform scale s is the smaller of the two ratios, so the view fits the print
            // area without distortion: a 400×300 view into 500×500 gives s = 1.25 and print bounds
            // of 500×375. The print bounds keep the given corner.
            final double s = Math.min(r.getWidth() / _viewBounds.getWidth(), r.getHeight() / _viewBounds.getHeight());
            _printBounds = new Rectangle2DDouble(r.getX(), r.getY(), _viewBounds.getWidth() * s,
                                                 _viewBounds.getHeight() * s);
        }

        public PageFormat getPageFormat() {
            return _format;
        }

        public Rectangle2D getViewBounds() {
            return _viewBounds;
        }

        public Rectangle2D getPrintBounds() {
            return _printBounds;
        }

        public int getHorizontalPageCount() {
            // The number of page columns needed to reach the right edge, at least one. The 0.005
            // keeps a rounding excess from adding a column: a max x of 1.002 page widths gives 1,
            // and 1.5 gives 2.
            return Math.max(1, (int)Math.ceil(_printBounds.getMaxX() / _format.getImageableWidth() - 0.005));
        }

        public int getVerticalPageCount() {
            // Rows follow the same rule with the imageable height.
            return Math.max(1, (int)Math.ceil(_printBounds.getMaxY() / _format.getImageableHeight() - 0.005));
        }

        public int getPageCount() {
            // Pages are numbered from 0, row by row across the grid.
            return getHorizontalPageCount() * getVerticalPageCount();
        }

        /**
         * Prints one page: its share of the print bounds, the view painted without background or
         * selection.
         */
        public int print(final Graphics g, final PageFormat pf, final int page) {
            // Any index past the grid ends the job.
            if (page >= getPageCount())
                return NO_SUCH_PAGE;
            // The page size comes from the layout's format, while the offset below uses the pf
            // handed in by the printer job.
            final double w = _format.getImageableWidth(), h = _format.getImageableHeight();
            final int hp = getHorizontalPageCount();
            final Graphics2D g2 = (Graphics2D)g.create();
            try {
                g2.translate(pf.getImageableX(), pf.getImageableY());
                g2.clip(new Rectangle2D.Double(0, 0, w, h));
                // Shifts to this page's tile: with 3 pages across, page 4 is column 1, row 1, so
                // the drawing moves left by one page width and up by one page height.
                g2.translate(-(page % hp) * w, -(page / hp) * h);
                // Clips to the print bounds, so nothing outside the chosen region prints.
                g2.clip(_printBounds);
                g2.translate(_printBounds.getX(), _printBounds.getY());
                // Recovers the constructor's scale from the two widths.
                final double s = _printBounds.getWidth() / _viewBounds.getWidth();
                g2.scale(s, s);
                g2.translate(-_viewBounds.getX(), -_viewBounds.getY());
                // Undoes the view's zoom, which paintComponent applies again, so the page shows
                // graph units scaled by s alone.
                g2.scale(1 / _zoom, 1 / _zoom);
                // The printing flag suppresses the background and the selection; the finally
                // resets it even if painting throws.
                setPrinting(true);
                paintComponent(g2);
            } finally {
                setPrinting(false);
                g2.dispose();
            }
            return PAGE_EXISTS;
        }
    }

    /**
     * The view's popup menu: printing the view.
     */
    JPopupMenu _createPopupMenu() {
        final JPopupMenu menu = new JPopupMenu();
        menu.add(new PrintViewAction());
        return menu;
    }

    /**
     * Prints the pages of a layout through a printer job.
     */
    void _print(final PrinterJob job, final PrintData data) {
        // The job gets this layout together with its own format, so its pages match the counts
        // computed from that format.
        job.setPrintable(data, data.getPageFormat());
        try {
            job.print();
        } catch (PrinterException e) {
            // A printer failure is reported in a dialog instead of being thrown to the caller.
            DialogFrame.showConfirmDialog(this, e.getMessage(), Resources.get("print-view-dialogErrorTitle", "Print error"),
                                          JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Opens the print dialog for the view; its Print button prints the chosen layout.
     */
    final class PrintViewAction extends LxAbstractAction {
        PrintViewAction() {
            super("print-view-dialog", Resources.get("print-view-dialogPopupLabel", "Print..."),
                  Resources.get("print-view-dialogPopupTooltip", "Print this view"), null, true);
        }

        public void processAction(final ActionEvent e) {
            final PrintDialog dialog = new PrintDialog(LxAbstractView.this) {
                public void doPrint() {
                    // Prints with the job and the layout that the dialog holds when its Print
                    // button is used.
                    _print(getPrintJob(), getPrintData());
                }
            };
            dialog.setLocationRelativeTo(LxAbstractView.this);
            dialog.setVisible(true);
            dialog.dispose();
        }
    }
}
