package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxJGraph;

import java.awt.BorderLayout;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * The editor: an editing view of a graph with its menu bar and four tool bars.
 */
public class JLooxMaker extends JPanel {
    private final LxJGraph _view = new LxJGraph(new LxGraph());
    private final JMenuBar _menuBar = new JMenuBar();
    private final JToolBar _north = new JToolBar();
    private final JToolBar _south = new JToolBar();
    private final JToolBar _east = new JToolBar(JToolBar.VERTICAL);
    private final JToolBar _west = new JToolBar(JToolBar.VERTICAL);

    public JLooxMaker() {
        super(new BorderLayout());
        add(new JScrollPane(_view), BorderLayout.CENTER);
    }

    public LxAbstractGraph getGraph() {
        return _view.getGraph();
    }

    public JMenuBar getMenuBar() {
        return _menuBar;
    }

    /**
     * The tool bar of a side: "north", "south", "east" or "west".
     */
    public JToolBar getToolBar(final String side) {
        if ("north".equals(side))
            return _north;
        if ("south".equals(side))
            return _south;
        if ("east".equals(side))
            return _east;
        if ("west".equals(side))
            return _west;
        return null;
    }
}
