/*
 * Assembles an editor panel around a scrollable, ruled view of a new graph. Tool buttons start the
 * interactive creation of elements and widgets, and File and Edit menus open, save, edit and undo.
 * Each component added to the graph gets one shared undo listener, so the edits of components,
 * their styles and their parts collect in one UndoManager that Undo and Redo replay. Copy, cut and
 * paste go through a private clipboard of LxTransferable data. Callers place the panel and
 * getMenuBar in their own window, and getToolBar exposes each side's bar.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxCircle;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxContainerAdapter;
import com.gardaria.jloox.LxContainerEvent;
import com.gardaria.jloox.LxDigit;
import com.gardaria.jloox.LxElement;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxJGraph;
import com.gardaria.jloox.LxKnob;
import com.gardaria.jloox.LxLine;
import com.gardaria.jloox.LxMultiState;
import com.gardaria.jloox.LxPathElement;
import com.gardaria.jloox.LxPolyline;
import com.gardaria.jloox.LxPushButton;
import com.gardaria.jloox.LxRuler;
import com.gardaria.jloox.LxSimpleTextArea;
import com.gardaria.jloox.LxText;
import com.gardaria.jloox.LxToggle;
import com.gardaria.jloox.LxTransferable;
import com.gardaria.jloox.Resources;

import java.awt.BorderLayout;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

/**
 * The editor: an editing view of a graph with its menu bar and four tool bars. The west bar
 * creates elements, the east and south bars widgets, and the north bar holds the graph's
 * selection actions and paste.
 */
public class JLooxMaker extends JPanel {
    /**
     * The view owns the graph; getGraph and every command reach the graph through it.
     */
    private final LxJGraph _view = new LxJGraph(new LxGraph());
    private final JMenuBar _menuBar = new JMenuBar();
    private final JToolBar _north = new JToolBar();
    private final JToolBar _south = new JToolBar();
    private final JToolBar _east = new JToolBar(JToolBar.VERTICAL);
    private final JToolBar _west = new JToolBar(JToolBar.VERTICAL);
    /**
     * Collects every edit passed to _undo_lstnr; Open discards it, so history never spans two
     * files.
     */
    private final UndoManager _undo = new UndoManager();
    /**
     * A private named Clipboard, so copied components stay inside this editor and never reach the
     * system clipboard.
     */
    private final Clipboard _clipboard = new Clipboard("JLoox");
    /**
     * One listener instance is shared by all components, so every edit goes to the same
     * UndoManager in the order it was fired.
     */
    private final UndoableEditListener _undo_lstnr = new UndoableEditListener() {
        public void undoableEditHappened(final UndoableEditEvent e) {
            _undo.addEdit(e.getEdit());
        }
    };

    public JLooxMaker() {
        super(new BorderLayout());
        final JScrollPane scroll = new JScrollPane(_view);
        final LxRuler top = new LxRuler(_view, LxRuler.HORIZONTAL);
        final LxRuler left = new LxRuler(_view, LxRuler.VERTICAL);
        // Rulers start at the view's preferred size so that they match its extent before any
        // scrolling.
        top.setPreferredWidth(_view.getPreferredSize().width);
        left.setPreferredHeight(_view.getPreferredSize().height);
        top.autoAdaptToView();
        left.autoAdaptToView();
        // As scroll pane headers, the top ruler scrolls horizontally with the view and the left
        // ruler vertically.
        scroll.setColumnHeaderView(top);
        scroll.setRowHeaderView(left);
        add(scroll, BorderLayout.CENTER);
        add(_north, BorderLayout.NORTH);
        add(_south, BorderLayout.SOUTH);
        add(_east, BorderLayout.EAST);
        add(_west, BorderLayout.WEST);

        // The name picks both the text key and the icon file, e.g. "line" reads editor.line and
        // line.gif, and the label is only the fallback text.
        _tool(_west, "line", "Line", LxLine.class);
        _tool(_west, "polyline", "Polyline", LxPolyline.class);
        _tool(_west, "circle", "Circle", LxCircle.class);
        _tool(_west, "textArea", "Text area", LxSimpleTextArea.class);
        _tool(_east, "knob", "Knob", LxKnob.class);
        _tool(_east, "text", "Text", LxText.class);
        _tool(_east, "digit", "Digit", LxDigit.class);
        _tool(_south, "multiState", "Multi-state", LxMultiState.class);
        _tool(_south, "toggle", "Toggle", LxToggle.class);
        _tool(_south, "pushButton", "Push button", LxPushButton.class);

        final LxAbstractGraph graph = getGraph();
        // Only components added from here on get the undo listener, whether they come from a tool,
        // a paste or an Open.
        graph.addContainerListener(new LxContainerAdapter() {
            public void componentAdded(final LxContainerEvent e) {
                _listen(e.getComponent());
            }
        });

        final JMenu file = new JMenu(Resources.get("editor.file", "File"));
        file.add(new Command("open", "Open...") {
            public void processAction(final ActionEvent e) {
                final JFileChooser fc = new JFileChooser();
                if (fc.showOpenDialog(JLooxMaker.this) != JFileChooser.APPROVE_OPTION)
                    return;
                // Clears the graph and the undo history before reading, so that no stored edit
                // refers to removed components.
                getGraph().removeAll();
                _undo.discardAllEdits();
                getGraph().read(fc.getSelectedFile().getPath());
            }
        });
        file.add(new Command("save", "Save...") {
            public void processAction(final ActionEvent e) {
                final JFileChooser fc = new JFileChooser();
                if (fc.showSaveDialog(JLooxMaker.this) != JFileChooser.APPROVE_OPTION)
                    return;
                try {
                    // The stream is closed in finally even when saveAsJLX throws, and any failure,
                    // including a file that cannot be created, is shown to the user as the
                    // exception text.
                    final OutputStream o = new FileOutputStream(fc.getSelectedFile());
                    try {
                        getGraph().saveAsJLX(o);
                    } finally {
                        o.close();
                    }
                } catch (Exception x) {
                    JOptionPane.showMessageDialog(JLooxMaker.this, x.toString());
                }
            }
        });
        _menuBar.add(file);

        final Command delete = new Command("delete", "Delete") {
            public void processAction(final ActionEvent e) {
                final LxAbstractGraph g = getGraph();
                // Walks the selection from last to first because removing a component can shift
                // the later indices; with three selected it visits 2, 1, then 0. Only unlocked
                // selected objects are removed.
                for (int i = g.getUnlockedSelectedObjectCount() - 1; i >= 0; i--) {
                    final LxComponent c = g.getUnlockedSelectedObject(i);
                    // Removes through the component's own parent, so nested components leave the
                    // container that holds them.
                    c.getParent().remove(c);
                }
            }
        };
        final Command copy = new Command("copy", "Copy") {
            public void processAction(final ActionEvent e) {
                // Takes every selected object, locked ones too, unlike Delete. The arraycopy needs
                // each selected object to be an LxComponent.
                final Object[] s = getGraph().getSelectedObjects();
                final LxComponent[] c = new LxComponent[s.length];
                System.arraycopy(s, 0, c, 0, s.length);
                _clipboard.setContents(new LxTransferable(c), null);
            }
        };
        final Command cut = new Command("cut", "Cut") {
            public void processAction(final ActionEvent e) {
                // Copy must run before delete, because deleting first would empty the selection
                // and copy nothing.
                copy.processAction(e);
                delete.processAction(e);
            }
        };
        final Command paste = new Command("paste", "Paste") {
            public void processAction(final ActionEvent e) {
                try {
                    // A new transferable copies the clipboard's components again, so each paste adds
                    // components of its own.
                    final LxComponent[] c = (LxComponent[])new LxTransferable((LxComponent[])_clipboard
                        .getData(LxTransferable.jlooxFlavor)).getTransferData(LxTransferable.jlooxFlavor);
                    // Clears the old selection first, so that only the pasted components end up
                    // selected.
                    getGraph().unselectAll();
                    for (int i = 0; i < c.length; i++) {
                        getGraph().add(c[i]);
                        c[i].setSelected(true);
                    }
                } catch (Exception x) {
                    // An empty clipboard pastes nothing.
                }
            }
        };
        // Only delete, copy and cut are registered with the graph's selection; paste, undo and
        // redo are not.
        graph.addSelectionAction(delete, true);
        graph.addSelectionAction(copy, false);
        graph.addSelectionAction(cut, true);
        final Command undo = new Command("undo", "Undo") {
            public void processAction(final ActionEvent e) {
                // The canUndo check keeps an empty history from raising CannotUndoException; Redo
                // guards with canRedo the same way.
                if (_undo.canUndo())
                    _undo.undo();
            }
        };
        final Command redo = new Command("redo", "Redo") {
            public void processAction(final ActionEvent e) {
                if (_undo.canRedo())
                    _undo.redo();
            }
        };
        final JMenu edit = new JMenu(Resources.get("editor.edit", "Edit"));
        edit.add(undo);
        edit.add(redo);
        edit.addSeparator();
        edit.add(delete);
        edit.add(copy);
        edit.add(cut);
        edit.add(paste);
        _menuBar.add(edit);
        // Menu items and buttons share the same action objects, so they share one enabled state.
        _north.add(new JButton(delete));
        _north.add(new JButton(copy));
        _north.add(new JButton(cut));
        _north.add(new JButton(paste));
    }

    /**
     * An editor command, its label and tooltip from the library's texts.
     */
    abstract class Command extends LxAbstractAction {
        /**
         * Name and tooltip both come from the key "editor." plus the name; for example "delete"
         * reads editor.delete, with "Delete" as the default.
         */
        Command(final String name, final String label) {
            super(name, Resources.get("editor." + name, label), Resources.get("editor." + name, label), null, true);
        }
    }

    /**
     * Adds to a tool bar the tool that creates components of the named class with the mouse.
     */
    private void _tool(final JToolBar bar, final String name, final String label, final Class target) {
        // Each tool keeps its target class and hands it to the view's createInteractively when it
        // is pressed.
        final Command a = new Command(name, label) {
            public void processAction(final ActionEvent e) {
                _view.createInteractively(target);
            }
        };
        // Each tool's image must be on the class path at this absolute path, e.g. knob.gif for
        // "knob".
        a.setIcon(new ImageIcon(JLooxMaker.class.getResource("/com/gardaria/jloox/images/" + name + ".gif")));
        bar.add(new JButton(a));
    }

    /**
     * Puts the undo listener on a new component, on its style and on its parts, so that the edits
     * they fire go into the undo manager.
     */
    void _listen(final LxComponent c) {
        // A component can match several of the tests below, and then it gets the listener in each
        // role that applies.
        if (c instanceof LxPathElement)
            ((LxPathElement)c).addUndoableEditListener(_undo_lstnr);
        if (c instanceof LxElement)
            ((LxElement)c).getStyle().addUndoableEditListener(_undo_lstnr);
        // Recurses into parts, so a widget's parts, such as a toggle's two circles, report their
        // edits too.
        if (c instanceof LxContainer) {
            final LxComponent[] parts = ((LxContainer)c).getComponents();
            for (int i = 0; i < parts.length; i++)
                _listen(parts[i]);
        }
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
        // The constant comes first, so a null side gives null instead of throwing; any other
        // unknown name also gives null.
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
