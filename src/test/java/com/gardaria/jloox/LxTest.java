/*
 * Tests the static helpers of Lx and a few classes that work with them: fill pattern paints and
 * their cache, the Cache class that drops entries whose values were collected, thumbnails,
 * alignment, image lookup through search URLs, toggle actions, the global action processor, and
 * LxGraph.createImage. The search URL list and the action processor are global, so the tests that
 * change them restore them in a finally block. That keeps other tests from seeing a leftover URL
 * or processor.
 */
package com.gardaria.jloox;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Image;
import java.awt.Graphics2D;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Lx utilities and the actions.
 */
class LxTest {
    @Test
    void hatchPaintHasTheGivenColours() {
        // The resource is checked first, so a missing image fails here rather than as a cast or
        // null error below.
        assertNotNull(Resources.getURL(LxConstants.IMAGE_BASE + "hatch0.gif"));
        // Red is used for the pattern's lines and yellow for the rest, as the pixel checks below
        // show.
        final TexturePaint p = (TexturePaint)Lx.getFillPatternPaint(Lx.FILL_HATCH1, Color.red, Color.yellow);
        final BufferedImage img = p.getImage();
        assertEquals(8, img.getWidth());
        // hatch0.gif: a black line on every fourth row.
        assertEquals(Color.red.getRGB(), img.getRGB(3, 0));
        assertEquals(Color.red.getRGB(), img.getRGB(5, 4));
        assertEquals(Color.yellow.getRGB(), img.getRGB(3, 1));
        assertEquals(Color.yellow.getRGB(), img.getRGB(5, 6));
        // The paint maps back to the pattern constant it was built from.
        assertEquals(Lx.FILL_HATCH1, Lx.getFillPattern(p));
        // A second request with the same pattern and colours returns the cached instance.
        assertSame(p, Lx.getFillPatternPaint(Lx.FILL_HATCH1, Color.red, Color.yellow));
    }

    @Test
    void paintsCacheKeysWithANullColour() {
        final BufferedImage img = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        final Color clear = new Color(0, 0, 0, 0);
        // A null colour and a clear black hash alike, so the table compares the two keys.
        assertNotSame(Lx.getFillPatternPaint(img, Color.red, null), Lx.getFillPatternPaint(img, Color.red, clear));
        // JLooxColor.getColor keeps its own cache and must also tell a null colour from a clear
        // one.
        assertNotSame(Lx.JLooxColor.getColor(Color.red, Lx.FILL_FORE, null),
                      Lx.JLooxColor.getColor(Color.red, Lx.FILL_FORE, clear));
    }

    /** A cache key its owner may change after storing it. */
    private static final class MutableKey implements Cache.Key {
        /**
         * Equality and hash follow this field, so changing it after a put alters which entry the
         * key would find.
         */
        int _v;

        MutableKey(final int v) { _v = v; }

        public boolean equals(final Object o) { return o instanceof MutableKey && ((MutableKey)o)._v == _v; }

        public int hashCode() { return _v; }

        public Object clone() { return new MutableKey(_v); }
    }

    /**
     * The lookup by a fresh key of 1 below must find the entry even though k was changed to 2
     * afterwards, so the stored key keeps the value it had at put time.
     */
    @Test
    void cacheDropsTheEntryOfACollectedValue() throws Exception {
        final Cache cache = new Cache();
        final MutableKey k = new MutableKey(1);
        final Object one = new Object(), two = new Object();
        cache.put(k, one);
        k._v = 2;
        cache.put(new MutableKey(2), two);
        // The private map is read by reflection; its values are java.lang.ref.Reference objects,
        // as the cast below relies on.
        final Field f = Cache.class.getDeclaredField("_hash");
        f.setAccessible(true);
        final Map<?, ?> hash = (Map<?, ?>)f.get(cache);
        // As if one were collected: its reference is queued, and the next put clears its entry.
        ((java.lang.ref.Reference<?>)hash.get(new MutableKey(1))).enqueue();
        // Clearing the queued entry for key 1 must leave the entry for key 2 in place.
        cache.put(new MutableKey(3), new Object());
        assertNull(hash.get(new MutableKey(1)));
        assertSame(two, cache.get(new MutableKey(2)));
    }

    @Test
    void thumbnailOfAReferenceWithoutTarget() {
        final Graphics2D g = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB).createGraphics();
        // The reference has a name but no target component; the test passes if painting its
        // thumbnail throws nothing.
        Lx.paintComponentInBox(g, new LxAbstractReference("ref", new LxGraph()) {
        }, new Rectangle2D.Double(0, 0, 20, 20));
    }

    @Test
    void alignComponents() {
        final LxGraph g = new LxGraph();
        final LxCircle a = new LxCircle(g, new Rectangle2D.Double(50, 0, 10, 10));
        final LxCircle b = new LxCircle(g, new Rectangle2D.Double(10, 30, 20, 20));
        final LxCircle c = new LxCircle(g, new Rectangle2D.Double(30, 25, 10, 40));
        // Left edges on the leftmost; centres on the mean centre y, (5 + 40 + 45) / 3.
        Lx.alignComponents(new LxComponent[] { a, b, c }, Lx.TOP_LEFT_ALIGN, 0, Lx.CENTER_ALIGN, 0, false);
        assertEquals(new Rectangle2D.Double(10, 25, 10, 10), a.getBounds2D());
        assertEquals(new Rectangle2D.Double(10, 20, 20, 20), b.getBounds2D());
        assertEquals(new Rectangle2D.Double(10, 10, 10, 40), c.getBounds2D());

        // Side by side, 5 apart, in centre x order from the first: c, b, a.
        a.setX(50);
        Lx.alignComponents(new LxComponent[] { a, b, c }, Lx.SIDE_BY_SIDE_ALIGN, 5, Lx.NO_ALIGN, 0, true);
        assertEquals(10, c.getX());
        assertEquals(25, b.getX());
        assertEquals(50, a.getX());
    }

    @Test
    void getImageThroughSearchURL(@TempDir final Path dir) throws Exception {
        // hatch7.gif is copied under a name only the search URL can resolve.
        final Path pics = Files.createDirectories(dir.resolve("pics"));
        try (InputStream in = Resources.getURL(LxConstants.IMAGE_BASE + "hatch7.gif").openStream()) {
            Files.copy(in, pics.resolve("found-by-search.gif"), StandardCopyOption.REPLACE_EXISTING);
        }
        final URL search = pics.toUri().toURL();
        Lx.addSearchURL(search);
        try {
            // The asked URL points into a folder that does not exist, so the image is found by its
            // file name under the search URL.
            final URL asked = new File(dir.toFile(), "elsewhere/found-by-search.gif").toURI().toURL();
            final Image img = Lx.getImage(asked);
            assertEquals(8, new ImageIcon(img).getIconWidth());
            // Canonical files are compared because the temporary directory may be reached through
            // differently written paths.
            assertEquals(new File(pics.toFile(), "found-by-search.gif").getCanonicalFile(),
                         new File(Lx.getURLFromImage(img).toURI()).getCanonicalFile());
        } finally {
            Lx.removeSearchURL(search);
        }
    }

    @Test
    void toggleActionSwitchesLabelIconAndTooltip() {
        // The action starts in state false, which shows the second label, tooltip and icon: Stop,
        // stop it and black.gif.
        final LxAbstractToggleAction t = new LxAbstractToggleAction("test-toggle", "Run", "run it", null,
                "Stop", "stop it", LxConstants.IMAGE_BASE + "black.gif", false, true) {
            public void processAction(final ActionEvent e) {
            }
        };
        final Icon toggle = t.getIcon();
        assertNotNull(toggle);
        assertEquals("Stop", t.getLabel());
        assertEquals("stop it", t.getTooltip());
        final Icon original = new ImageIcon(Resources.getURL(LxConstants.IMAGE_BASE + "white.gif"));
        // After the original icon is set, state false still shows the toggle icon.
        t.setOriginalIcon(original);
        assertSame(toggle, t.getIcon(), "the original icon shows in state true only");

        // State true swaps to the first label and tooltip and to the original icon; going back to
        // false restores the toggle set.
        t.setState(true);
        assertEquals("Run", t.getLabel());
        assertEquals("run it", t.getTooltip());
        assertSame(original, t.getIcon());
        t.setState(false);
        assertEquals("Stop", t.getLabel());
        assertEquals("stop it", t.getTooltip());
        assertSame(toggle, t.getIcon());
    }

    @Test
    void actionProcessorRunsAroundEachAction() {
        final LxLine line = new LxLine(new LxGraph(), new Point2D.Double(0, 0), new Point2D.Double(10, 10));
        final LxAbstractAction a = line.getAction(LxAbstractLine.HORIZONTAL_LINE_ACTION);
        // One-element arrays let the anonymous processor read and write values the test changes.
        final Object[] post = new Object[1];
        final boolean[] allow = { false };
        // setActionProcessor returns the processor it replaces, which the finally block puts back.
        final Lx.ActionProcessor before = Lx.setActionProcessor(new Lx.ActionProcessor() {
            public boolean preprocessing(final LxAbstractAction action, final Object element, final ActionEvent e) {
                return allow[0];
            }

            public void postprocessing(final LxAbstractAction action, final Object element, final ActionEvent e) {
                post[0] = element;
            }
        });
        try {
            // preprocessing returns false, so the action is cancelled: the second point keeps y 10
            // and postprocessing is never called.
            a.actionPerformed(new ActionEvent(line, 0, null));
            assertEquals(10, line.getPoint2().getY(), "cancelled");
            assertNull(post[0]);
            allow[0] = true;
            // Once allowed, the horizontal line action moves the second point to y 0, and
            // postprocessing receives the line as its element.
            a.actionPerformed(new ActionEvent(line, 0, null));
            assertEquals(0, line.getPoint2().getY());
            assertSame(line, post[0]);
        } finally {
            Lx.setActionProcessor(before);
        }
    }

    @Test
    void createImageDrawsTheComponents() {
        final LxGraph g = new LxGraph();
        final LxCircle c = new LxCircle(g, new Rectangle2D.Double(10, 20, 40, 40));
        c.setPaint(Color.red);
        final BufferedImage img = (BufferedImage)g.createImage(-1, -1, Color.white, false);
        // A circle 40 wide gives an image 41 pixels wide.
        assertEquals(41, img.getWidth());
        // If the image starts at the circle's corner (10, 20), pixel (20, 20) is the circle's
        // centre (30, 40), which is filled red; pixel (1, 1) lies outside the circle, so it shows
        // the white background.
        assertEquals(Color.red.getRGB(), img.getRGB(20, 20));
        assertEquals(Color.white.getRGB(), img.getRGB(1, 1));
    }

    @Test
    void createImageAntialiasesOnlyWhenAsked() {
        final LxGraph g = new LxGraph();
        new LxLine(g, new Point2D.Double(0, 0), new Point2D.Double(100, 37));
        final Set<Integer> plain = new HashSet<>(), smooth = new HashSet<>();
        final BufferedImage a = (BufferedImage)g.createImage(-1, -1, Color.white, false);
        final BufferedImage b = (BufferedImage)g.createImage(-1, -1, Color.white, true);
        for (int x = 0; x < a.getWidth(); x++)
            for (int y = 0; y < a.getHeight(); y++) {
                plain.add(a.getRGB(x, y));
                smooth.add(b.getRGB(x, y));
            }
        // Without antialiasing only the background and the line colour appear; blended edge pixels
        // add further colours.
        assertEquals(2, plain.size());
        assertTrue(smooth.size() > 2);
    }
}
