/*
 * Tests printing of a view: how LxAbstractView.PrintData lays the drawing out on pages, and
 * whether each printed page matches the matching part of the painted view at zoom 1 and 2. It also
 * tests behaviours of PrintDialog, which needs a display; without one, those tests are skipped
 * through an assumption. Helpers build a page format, a sample view, white images, a count of dark
 * pixels and a search for toggle buttons. The dialog tests change the dialog's print data and
 * press its controls on the Swing event thread.
 */
package com.gardaria.jloox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * Printing a view: the page layout of PrintData and its Printable.
 */
class PrintTest {
    /** A page whose imageable area is w x h points from its corner. */
    static PageFormat page(final double w, final double h) {
        final PageFormat f = new PageFormat();
        final Paper p = new Paper();
        p.setSize(w, h);
        // With the imageable area equal to the whole paper, the page size is exactly w x h.
        p.setImageableArea(0, 0, w, h);
        f.setPaper(p);
        return f;
    }

    /** A view of a drawing with a circle on the left half and a line on the right half of 200 x 100. */
    static LxJGraph view() {
        final LxGraph graph = new LxGraph();
        new LxCircle(graph, new Rectangle2DDouble(20, 20, 60, 60));
        new LxLine(graph, new Point2D.Double(120, 10), new Point2D.Double(190, 90));
        final LxJGraph view = new LxJGraph(graph);
        // Antialiasing is off so printed and painted pixels can be compared almost one for one.
        view.setAntialiasingActivated(false);
        return view;
    }

    /**
     * An opaque RGB image filled white, so only what is drawn changes it.
     */
    static BufferedImage white(final int w, final int h) {
        final BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return image;
    }

    static int dark(final BufferedImage image) {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if ((image.getRGB(x, y) & 0xff) < 128)
                    n++;
        return n;
    }

    @Test
    void pageCountsForADrawingLargerThanOnePage() {
        final LxJGraph view = view();
        view.setSize(1000, 300);
        final PageFormat a4 = page(451, 698);
        // By default the whole view fits one page.
        LxAbstractView.PrintData data = view.new PrintData(null, a4, null);
        assertEquals(1, data.getPageCount());
        assertEquals(451, data.getPrintBounds().getWidth(), 1e-9);
        // One point a pixel: three pages across, one down.
        data = view.new PrintData(null, a4, new Rectangle2DDouble(0, 0, 1000, 300));
        // 1000 / 451 is about 2.2, which rounds up to 3 pages across; 300 / 698 fits on 1 page
        // down.
        assertEquals(3, data.getHorizontalPageCount());
        assertEquals(1, data.getVerticalPageCount());
        assertEquals(3, data.getPageCount());
        // Print bounds keep the view's proportions, so a square asks for no second row; an offset
        // adds the page it reaches into.
        data = view.new PrintData(null, a4, new Rectangle2DDouble(400, 0, 1000, 1000));
        // Height follows the view's 1000 × 300 proportions: 1000 × 300 / 1000 = 300.
        assertEquals(300, data.getPrintBounds().getHeight(), 1e-9);
        // The bounds span x 400 to 1400, and 1400 / 451 is about 3.1, so 4 pages across.
        assertEquals(4, data.getHorizontalPageCount());
        assertEquals(1, data.getVerticalPageCount());
        // At zoom 2 the same view holds half the drawing units: the counts stay.
        view.setZoomFactor(2);
        data = view.new PrintData(null, a4, new Rectangle2DDouble(0, 0, 1000, 300));
        // 1000 view pixels at zoom 2 are 500 drawing units.
        assertEquals(500, data.getViewBounds().getWidth(), 1e-9);
        assertEquals(3, data.getPageCount());
    }

    @Test
    void twoPagesShowTheTwoHalvesOfTheDrawing() {
        for (double zoom = 1; zoom <= 2; zoom++) {
            final LxJGraph view = view();
            view.setZoomFactor(zoom);
            final BufferedImage whole = white(200, 100);
            final Graphics2D g = whole.createGraphics();
            // Scaling by 1 / zoom lays the painted view out in drawing units, so both zooms give
            // the same 200 x 100 reference image.
            g.scale(1 / zoom, 1 / zoom);
            view.paintComponent(g);
            g.dispose();

            final PageFormat format = page(100, 100);
            final LxAbstractView.PrintData data =
                view.new PrintData(new Rectangle2DDouble(0, 0, 200, 100), format, new Rectangle2DDouble(0, 0, 200, 100));
            assertEquals(2, data.getPageCount());
            for (int page = 0; page < 2; page++) {
                final BufferedImage printed = white(100, 100);
                final Graphics2D pg = printed.createGraphics();
                assertEquals(Printable.PAGE_EXISTS, data.print(pg, format, page));
                pg.dispose();
                // Each half holds one shape, so each page must carry some dark pixels.
                assertTrue(dark(printed) > 50);
                int differ = 0;
                for (int x = 0; x < 100; x++)
                    for (int y = 0; y < 100; y++)
                        if (printed.getRGB(x, y) != whole.getRGB(page * 100 + x, y))
                            differ++;
                // A few pixels may differ where edges round differently between painting and
                // printing.
                assertTrue(differ < 20, "page " + page + " at zoom " + zoom + ": " + differ + " pixels differ");
            }
            // A third page does not exist, so print reports NO_SUCH_PAGE.
            assertEquals(Printable.NO_SUCH_PAGE, data.print(white(1, 1).createGraphics(), format, 2));
        }
    }

    /* The dialog needs a screen: these run under a display (xvfb-run -a). */

    static PrintDialog dialog(final LxJGraph view) throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        final PrintDialog[] d = new PrintDialog[1];
        // The dialog is built on the event thread; the second, empty call waits until events
        // queued during construction have run.
        SwingUtilities.invokeAndWait(() -> d[0] = new PrintDialog(view));
        SwingUtilities.invokeAndWait(() -> { });
        return d[0];
    }

    /** The toggle buttons in c with an icon, or those without (radio buttons). */
    static void buttons(final Container c, final boolean icon, final List<JToggleButton> found) {
        for (final Component k : c.getComponents()) {
            // An icon-bearing button is kept when icon is true, an iconless one when it is false,
            // so one helper finds both groups.
            if (k instanceof JToggleButton && (((JToggleButton)k).getIcon() != null) == icon)
                found.add((JToggleButton)k);
            if (k instanceof Container)
                buttons((Container)k, icon, found);
        }
    }

    @Test
    void landscapeButtonTurnsThePageAndHoverKeepsTheLayout() throws Exception {
        final LxJGraph view = view();
        view.setSize(200, 100);
        final PrintDialog d = dialog(view);
        final List<JToggleButton> orientation = new ArrayList<>();
        buttons(d.getContentPane(), true, orientation);
        // Index 1 of the orientation buttons is the one this test treats as landscape.
        final JToggleButton landscape = orientation.get(1);
        SwingUtilities.invokeAndWait(() -> {
            // The print bounds are offset to x 10, so a change caused by hovering would show.
            d._data = view.new PrintData(null, d._data.getPageFormat(), new Rectangle2DDouble(10, 10, 300, 150));
            // Hovering over the button must leave the print bounds at x 10, and only the click
            // turns the page.
            landscape.getModel().setRollover(true);
            assertEquals(10, d._data.getPrintBounds().getX(), 1e-9);
            landscape.doClick();
        });
        assertEquals(PageFormat.LANDSCAPE, d._data.getPageFormat().getOrientation());
        d.dispose();
    }

    @Test
    void defaultPaperKeepsItsSizeAndOrientation() throws Exception {
        // These resources set the dialog's default paper format and orientation; they are reset to
        // null in the finally block so other tests get the defaults.
        Resources.set("print-view-dialogPaperFormat", "0");
        Resources.set("print-view-dialogPaperOrientation", "L");
        try {
            final LxJGraph view = view();
            view.setSize(200, 100);
            final PrintDialog d = dialog(view);
            final PageFormat f = d.getPrintData().getPageFormat();
            // The default page format takes its orientation and size from the two resources set
            // above.
            assertEquals(PageFormat.LANDSCAPE, f.getOrientation());
            assertEquals(595.28, f.getWidth(), 0.01);
            assertEquals(420.94, f.getHeight(), 0.01);
            d.dispose();
        } finally {
            Resources.set("print-view-dialogPaperFormat", null);
            Resources.set("print-view-dialogPaperOrientation", null);
        }
    }

    @Test
    void zeroResolutionKeepsThePagesLayout() throws Exception {
        final LxJGraph view = view();
        view.setSize(200, 100);
        final PrintDialog d = dialog(view);
        final List<JToggleButton> radios = new ArrayList<>();
        // The radio buttons are searched on the dialog's third tab.
        buttons((Container)d.tab_pane.getComponentAt(2), false, radios);
        SwingUtilities.invokeAndWait(() -> {
            final Rectangle2D before = d._data.getPrintBounds();
            // Selecting the second radio button and entering a resolution of 0 must leave the
            // print bounds as they were once applied.
            radios.get(1).setSelected(true);
            ((JTextField)d.tresol_text).setText("0");
            d.pagesApplyListener.actionPerformed(null);
            assertEquals(before, d._data.getPrintBounds());
        });
        d.dispose();
    }

    static BufferedImage paint(final JComponent c) {
        // The component is given a fixed size so both shots are painted at 200 × 200.
        c.setSize(200, 200);
        final BufferedImage image = white(200, 200);
        final Graphics2D g = image.createGraphics();
        c.paint(g);
        g.dispose();
        return image;
    }

    @Test
    void previewsDoNotDependOnTheZoom() throws Exception {
        final LxJGraph view = view();
        view.setSize(200, 100);
        final PrintDialog d = dialog(view);
        final BufferedImage[][] shots = new BufferedImage[2][];
        for (int z = 1; z <= 2; z++) {
            view.setZoomFactor(z);
            // The dialog's print data is replaced at each zoom with the same selection rectangle,
            // so only the zoom differs between the shots.
            d._data = view.new PrintData(new Rectangle2DDouble(100, 0, 100, 100), d._data.getPageFormat(), null);
            shots[z - 1] = new BufferedImage[] {paint(d.selection_preview), paint(d.global_preview)};
        }
        for (int i = 0; i < 2; i++) {
            int differ = 0;
            for (int x = 0; x < 200; x++)
                for (int y = 0; y < 200; y++)
                    if (shots[0][i].getRGB(x, y) != shots[1][i].getRGB(x, y))
                        differ++;
            // Each preview may differ in a few edge pixels between zoom 1 and zoom 2, but no more.
            assertTrue(differ < 40, "preview " + i + ": " + differ + " pixels differ");
        }
        d.dispose();
    }
}
