package com.gardaria.jloox;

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
     * Ends an interactive creation: the new element becomes the only selection.
     */
    void finishCreate(final LxElement.InteractiveCreation creation, final LxElement element) {
        _creationDone();
        if (getGraph() != null)
            getGraph().unselectAll();
        element.setSelected(true);
    }
}
