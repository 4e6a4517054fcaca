/*
 * Drives the OWLooxMaker editor from the outside. Its first child is a JLooxMaker, and the tests
 * fill that graph directly with elements. They then check copying the drawing to another maker,
 * giving ids to the selection, the icon rendering and the image helpers, menu commands found by
 * label, and toolbar buttons that follow the selection. Creation tools, undo and redo, and the
 * bean infos that join time-outs to periods are checked last. JUnit builds a new test instance for
 * each test, so maker and graph are never shared between tests.
 */
package com.gardaria.evbelix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLine;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxCircle;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxLine;
import com.gardaria.jloox.LxPolyline;
import com.gardaria.jloox.LxSimpleTextArea;
import com.gardaria.jloox.editor.JLooxMaker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

class OWLooxMakerTest {
    private final OWLooxMaker maker = new OWLooxMaker();
    /**
     * The graph the editor shows, so components added to it are part of the maker's drawing and
     * ids.
     */
    private final LxAbstractGraph graph = ((JLooxMaker)maker.getComponent(0)).getGraph();

    private LxLine line(final String name) {
        // Runs from (10, 10) to (110, 60). The undo test depends on the 60, and the icon test on
        // its running from the top-left to the bottom-right.
        final LxLine l = new LxLine(graph, new Point2D.Double(10, 10), new Point2D.Double(110, 60));
        l.setName(name);
        return l;
    }

    /** Runs the editor command of that label, from the menu bar. */
    private void command(final String label) {
        // Looks through every menu and clicks the first item whose text equals label. Null items
        // are skipped, and a missing label fails the test.
        for (int m = 0; m < maker.getMenuBar().getMenuCount(); m++) {
            final JMenu menu = maker.getMenuBar().getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++)
                if (menu.getItem(i) != null && label.equals(menu.getItem(i).getText())) {
                    menu.getItem(i).doClick();
                    return;
                }
        }
        throw new AssertionError("no command " + label);
    }

    private static int[] pixels(final ImageIcon icon) throws Exception {
        final int w = icon.getIconWidth(), h = icon.getIconHeight();
        final int[] p = new int[w * h];
        // The pixels come out as ARGB ints, one row of w after another. grabPixels returns false
        // when the grab fails, so the test stops there.
        assertTrue(new PixelGrabber(icon.getImage(), 0, 0, w, h, p, 0, w).grabPixels());
        return p;
    }

    @Test
    void drawingKeepsEveryComponent() {
        line("l");
        new LxCircle(graph, new Rectangle2D.Double(20, 30, 40, 50)).setName("c");
        final LxPolyline p = new LxPolyline(graph, new Rectangle2D.Double(5, 5, 60, 20));
        p.setName("p");
        final LxSimpleTextArea t = new LxSimpleTextArea(graph, new Rectangle2D.Double(0, 100, 80, 30));
        t.setName("t");
        // t was already added by its constructor; four ids and not five are expected, so adding it
        // again must not duplicate it.
        graph.add(t);
        maker.setAnimationPeriod(250);

        final OWLooxMaker other = new OWLooxMaker();
        // getDrawing and setDrawing must carry the components and the animation period together.
        other.setDrawing(maker.getDrawing());
        final LxAbstractGraph g = ((JLooxMaker)other.getComponent(0)).getGraph();
        assertArrayEquals(new String[] { "l", "c", "p", "t" }, other.getAllIds());
        for (int i = 0; i < 4; i++) {
            // Compared index by index, so the order of the components has to survive as well.
            assertEquals(graph.getComponent(i).getClass(), g.getComponent(i).getClass());
            assertEquals(graph.getComponent(i).getBounds2D(), g.getComponent(i).getBounds2D());
        }
        assertEquals(250, other.getAnimationPeriod());
        other.clear();
        assertEquals(0, other.getAllIds().length);
    }

    @Test
    void idGoesToASingleSelectionOnly() {
        final LxLine a = line("a"), b = line("b");
        // With nothing selected the id is refused. With one element selected it is set. With two
        // selected it is refused, and b keeps its name.
        assertFalse(maker.setIdToSelection("x"));
        a.setSelected(true);
        assertTrue(maker.setIdToSelection("x"));
        b.setSelected(true);
        assertFalse(maker.setIdToSelection("y"));
        assertArrayEquals(new String[] { "x", "b" }, maker.getAllIds());
    }

    @Test
    void iconShowsTheLineAndAnEmptyDesignIsBlank() throws Exception {
        final int[] blank = pixels(maker.getIcon(40, 30));
        // An empty design is all opaque white at the asked size, 40 by 30.
        for (int i = 0; i < blank.length; i++)
            assertEquals(0xffffffff, blank[i]);
        line("l");
        final int[] p = pixels(maker.getIcon(40, 30));
        // The line runs corner to corner, a grey stroke at that scale.
        int drawn = 0;
        for (int i = 0; i < p.length; i++)
            if ((p[i] & 0xff) < 0xe0)
                drawn++;
        // A diagonal across 40 columns touches at least one pixel in each column, hence at least
        // 40.
        assertTrue(drawn >= 40, "drawn pixels: " + drawn);
        // With width 40, p[0] is the top-left, p[p.length - 1] the bottom-right and p[39] the
        // top-right pixel. The line crosses the first two corners and leaves the third pure white.
        assertTrue((p[0] & 0xff) < 0xe0 && (p[p.length - 1] & 0xff) < 0xe0 && (p[39] & 0xff) == 0xff);
    }

    @Test
    void iconHelpersGiveBackThePixels() throws Exception {
        // A 30 by 20 white picture with a red 10 by 8 block at (3, 4). Having only two colours, it
        // also fits a GIF palette.
        final BufferedImage im = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        final Graphics g = im.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 30, 20);
        g.setColor(Color.red);
        g.fillRect(3, 4, 10, 8);
        g.dispose();
        final ImageIcon icon = new ImageIcon(im);

        // Through a string and back must give the exact same pixels.
        assertArrayEquals(pixels(icon), pixels(OWLooxMaker.stringToIcon(OWLooxMaker.iconToString(icon))));
        for (final String format : new String[] { "ppm", "gif" }) {
            final ByteArrayOutputStream o = new ByteArrayOutputStream();
            OWLooxMaker.saveIcon(icon, o, format);
            final byte[] b = o.toByteArray();
            // The bytes come in two reads, as from a network stream.
            final ImageIcon back = OWLooxMaker.readIcon(new SequenceInputStream(
                new ByteArrayInputStream(b, 0, b.length / 2),
                new ByteArrayInputStream(b, b.length / 2, b.length - b.length / 2)), format);
            assertArrayEquals(pixels(icon), pixels(back), format);
        }
    }

    @Test
    void copyAndPasteDoubleTheSelection() {
        line("l");
        final LxCircle c = new LxCircle(graph, new Rectangle2D.Double(20, 30, 40, 50));
        c.setSelected(true);
        command("Copy");
        // The paste becomes the third component, at index 2, and the selection moves from the
        // original to it.
        command("Paste");
        assertEquals(3, graph.getComponentCount());
        final LxComponent copy = graph.getComponent(2);
        assertTrue(copy instanceof LxCircle && copy != c && copy.isSelected() && !c.isSelected());
        assertEquals(c.getBounds2D(), copy.getBounds2D());
        // Moving the copy leaves the original where it was.
        copy.setLocation(200, 200);
        assertEquals(new Rectangle2D.Double(20, 30, 40, 50), c.getBounds2D());
        // The clipboard still holds the circle, so a second paste adds a fourth component. Cut
        // then removes the selected paste and leaves nothing selected.
        command("Paste");
        assertEquals(4, graph.getComponentCount());
        command("Cut");
        assertEquals(3, graph.getComponentCount());
        assertEquals(0, graph.getSelectedObjectCount());
    }

    @Test
    void selectionActionsFollowTheSelection() {
        final JToolBar north = maker.getNorthToolBar();
        final LxLine l = line("l");
        final boolean[] before = new boolean[4];
        // Before any selection only the fourth north button is enabled. With the line selected all
        // four are, and locking it disables only the first.
        for (int i = 0; i < 4; i++)
            before[i] = north.getComponent(i).isEnabled();
        l.setSelected(true);
        assertArrayEquals(new boolean[] { false, false, false, true }, before);
        for (int i = 0; i < 4; i++)
            assertTrue(north.getComponent(i).isEnabled());
        l.setLocked(true);
        assertFalse(north.getComponent(0).isEnabled());
        assertTrue(north.getComponent(1).isEnabled());
        ((AbstractButton)north.getComponent(0)).doClick();
        assertEquals(1, graph.getComponentCount());
        assertTrue(maker.getSouthToolBar().getComponentCount() > 0 && maker.getEastToolBar().getComponentCount() > 0
                   && maker.getWestToolBar().getComponentCount() > 0);
    }

    @Test
    void elementToolsStartACreation() {
        for (int i = 0; i < 4; i++) {
            // A fresh maker for each tool, so a creation started by one tool cannot make the next
            // one pass.
            final OWLooxMaker m = new OWLooxMaker();
            // The view is reached through the JLooxMaker's first child, a scroll pane.
            final JScrollPane scroll = (JScrollPane)((JLooxMaker)m.getComponent(0)).getComponent(0);
            final LxAbstractView view = (LxAbstractView)scroll.getViewport().getView();
            ((AbstractButton)m.getWestToolBar().getComponent(i)).doClick();
            assertTrue(view.isInteractivelyCreating(), "tool " + i);
        }
    }

    @Test
    void undoTakesBackAMove() {
        final LxLine l = line("l");
        // The horizontal action brings the second point to the first point's y, so 60 becomes 10.
        // Undo and Redo through the menu show that the maker records the element's edit.
        l.getAction(LxAbstractLine.HORIZONTAL_LINE_ACTION).processAction(null);
        assertEquals(10, l.getPoint2().getY());
        command("Undo");
        assertEquals(60, l.getPoint2().getY());
        command("Redo");
        assertEquals(10, l.getPoint2().getY());
    }

    @Test
    void beanInfosJoinTheTimeOutsToThePeriods() throws Exception {
        final BeanInfo bi = Introspector.getBeanInfo(OWLooxMaker.class);
        PropertyDescriptor timeOut = null;
        for (final PropertyDescriptor p : bi.getPropertyDescriptors())
            if (p.getName().equals("animationTimeOut"))
                timeOut = p;
        // If no animationTimeOut property is found, timeOut stays null and the test fails here.
        // Writing 123 through it must set the animation period to 123.
        timeOut.getWriteMethod().invoke(maker, 123);
        assertEquals(123, maker.getAnimationPeriod());
        assertNotEquals(null, bi.getIcon(BeanInfo.ICON_COLOR_16x16));
        final OWLooxViewer viewer = new OWLooxViewer();
        // Descriptor 1 of the viewer's bean info writes the graph's blinking period: 77 in, 77
        // out.
        new OWLooxViewerBeanInfo().getPropertyDescriptors()[1].getWriteMethod().invoke(viewer, 77);
        assertEquals(77, viewer.getGraph().getBlinkingPeriod());
    }
}
