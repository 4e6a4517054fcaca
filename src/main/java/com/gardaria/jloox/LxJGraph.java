/*
 * A view set to edit mode 2 that starts creating components of a given class with the mouse. Lines
 * and text areas use their own creation routines. Other elements and widgets go through a
 * rectangular creation, whose dragged frame becomes the new component's bounds. finishCreate then
 * ends the creation and leaves the new component as the only selection.
 */
package com.gardaria.jloox;

import java.awt.Point;
import java.awt.geom.Rectangle2D;

/**
 * The editing view: edit mode 2, and elements created with the mouse are selected.
 */
public class LxJGraph extends LxAbstractView {
    public LxJGraph() {
        this(null);
    }

    public LxJGraph(final LxAbstractGraph graph) {
        setEditMode(2);
        setGraph(graph);
    }

    /**
     * Starts creating a component of that class with the mouse: a line, a text area, another
     * element, or a widget, made by its public (LxContainer, Rectangle2D) constructor.
     */
    public void createInteractively(final Class c) {
        // Lines and text areas are tested first and handed to their own static creation routines.
        if (LxAbstractLine.class.isAssignableFrom(c))
            LxAbstractLine.createInteractively(c, this);
        else if (LxAbstractTextArea.class.isAssignableFrom(c))
            LxAbstractTextArea.createInteractively(c, this);
        else if (LxElement.class.isAssignableFrom(c))
            _createInteractively(new LxVectorial.RectangularCreation(c, this));
        else
            _createInteractively(new LxVectorial.RectangularCreation(c, this) {
                LxElement create(final LxAbstractGraph graph, final Rectangle2D frame, final Point p) {
                    try {
                        // The widget is built by reflection, with the graph as its container and
                        // the dragged frame as its bounds, and is then passed to finishCreate; any
                        // reflection failure is only printed.
                        final LxComponent w = (LxComponent)c.getConstructor(new Class[] {
                            LxContainer.class, Rectangle2D.class }).newInstance(new Object[] { graph, frame });
                        finishCreate(this, w);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
    }

    /**
     * Ends an interactive creation: the new element becomes the only selection.
     */
    void finishCreate(final LxElement.InteractiveCreation creation, final LxComponent element) {
        _creationDone();
        // With no graph there is nothing to unselect, so only the new component's own selection is
        // set.
        if (getGraph() != null)
            getGraph().unselectAll();
        element.setSelected(true);
    }
}
