/*
 * Checks the HTML the web frame managers produce for a view. The first test gives an image frame a
 * view of a line and a circle, an LxWebContext whose generated images go to a temporary folder,
 * and a map with one rectangular area per component. getDescription returns the page and also
 * writes the JPEG, whose size and pixels are then checked. The second test reads a toolbar frame's
 * CSS and its markup in both orientations. No % may remain in any page, meaning every template
 * placeholder was filled.
 */
package com.gardaria.jloox.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.gardaria.jloox.LxCircle;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxJGraph;
import com.gardaria.jloox.LxLine;
import com.gardaria.jloox.Rectangle2DDouble;

/**
 * The web page of a view: its image frame with the map, and the toolbar frame.
 */
class WebTest {
    /**
     * split with limit −1 keeps trailing empty strings, so a match at the very end still counts;
     * part is a regular expression, and the strings passed here contain no special characters.
     */
    static int count(final String s, final String part) {
        return s.split(part, -1).length - 1;
    }

    @Test
    void pageHoldsTheImageAndOneAreaPerComponent(@TempDir final Path dir) throws Exception {
        final LxGraph graph = new LxGraph();
        final LxLine line = new LxLine(graph, new Point2D.Double(10, 10), new Point2D.Double(110, 60));
        line.setName("line");
        final LxCircle circle = new LxCircle(graph, new Rectangle2DDouble(120, 20, 60, 40));
        circle.setName("circle");
        final LxJGraph view = new LxJGraph(graph);

        final LxWebContext ctx = new LxWebContext();
        // The local path is where the image file is written; the folder name is the prefix of the
        // page's img src.
        ctx.setGeneratedImagesLocalPath(dir.toString());
        ctx.setGeneratedImagesFolder("generated");
        final LxWebImageMapDescriptor map = new LxWebImageMapDescriptor(ctx);
        map.addArea(line);
        map.addArea(circle);
        // Only the circle gets a link, so only its area has an href.
        map.setUrl(circle, "circle.html");
        final LxWebImageFrameManager frame = new LxWebImageFrameManager(ctx, "viewer");
        frame.setView(view);
        frame.setImageName("drawing");
        frame.setMapDescriptor(map);
        frame.setTitlebarEnabled(true);
        final String page = frame.getDescription();

        assertTrue(page.contains("<img src=\"generated/drawing.jpg\""), page);
        assertTrue(page.contains("usemap=\"#drawingMap\""), page);
        assertTrue(page.contains("<map name=\"drawingMap\">"), page);
        assertEquals(2, count(page, "<area "));
        // Each area is its component's bounds: the line's are (10, 10) to (110, 60); the circle at
        // (120, 20), 60 x 40, has its right edge at 180 and its bottom at 60.
        assertTrue(page.contains("<area name=\"line\" shape=\"rect\" coords=\"10,10,110,60\""), page);
        assertTrue(page.contains("<area name=\"circle\" shape=\"rect\" coords=\"120,20,180,60\" href=\"circle.html\""), page);
        assertFalse(page.contains("%"), page);
        // The image is 180 x 60, the circle's right edge and bottom, so image pixels match drawing
        // coordinates from the origin.
        final BufferedImage image = ImageIO.read(new File(dir.toFile(), "drawing.jpg"));
        assertEquals(180, image.getWidth());
        assertEquals(60, image.getHeight());
        // (60, 35) lies on the line, which rises 50 over 100 from (10, 10); a blue channel below
        // 128 means dark ink rather than the white ground.
        assertTrue((image.getRGB(60, 35) & 0xff) < 128, "the line is drawn");

        // Without a map the image has none, and no placeholder is left.
        frame.setMapDescriptor(null);
        final String plain = frame.getDescription();
        assertFalse(plain.contains("%imageMap"), plain);
        assertFalse(plain.contains("usemap"), plain);
        assertTrue(plain.contains("<img src=\"generated/drawing.jpg\""), plain);
    }

    @Test
    void toolbarFrameForEachOrientation() {
        final LxWebContext ctx = new LxWebContext();
        ctx.setImagesFolder("icons");
        final LxWebToolbarFrameManager bar = new LxWebToolbarFrameManager(ctx, "tools");
        // The CSS below takes left from this x of 5, and top is 0 because y is never set.
        bar.setWidth(100);
        bar.setHeight(40);
        bar.setX(5);
        final String styles = bar.getStyles();
        assertTrue(styles.contains("#tools { position: absolute; left: 5px; top: 0px; }"), styles);
        assertTrue(styles.contains("width: 100px; height: 40px;"), styles);

        bar.setOrientation(LxWebToolbarFrameManager.ORIENTATION_HORIZONTAL);
        final String row = bar.getDescription();
        assertTrue(row.contains("<div id=\"tools\">"), row);
        // Horizontal: two links in a row, one showing reload.gif from the icons folder, with no
        // line breaks between them.
        assertEquals(2, count(row, "</a>"));
        assertTrue(row.contains("<img src=\"icons/reload.gif\""), row);
        assertFalse(row.contains("<br>"), row);
        assertFalse(row.contains("%"), row);

        bar.setOrientation(LxWebToolbarFrameManager.ORIENTATION_VERTICAL);
        final String column = bar.getDescription();
        // Vertical: the two links are joined by exactly one <br>.
        assertEquals(1, count(column, "</a><br><a "));
        assertFalse(column.contains("%"), column);
    }
}
