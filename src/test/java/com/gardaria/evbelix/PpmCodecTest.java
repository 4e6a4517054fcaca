/*
 * Checks PpmDecoder, an image producer handed to the AWT toolkit, on plain and raw bitmap, grey
 * and colour input. It also checks that the output of PpmEncoder and GifEncoder reads back to the
 * same pixels. Every image is waited for, drawn into an ARGB BufferedImage and compared as ARGB
 * ints. Bad input must end with the image's load status set to an error.
 */
package com.gardaria.evbelix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import javax.swing.ImageIcon;
import org.junit.jupiter.api.Test;

class PpmCodecTest {
    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xffffffff;

    /** Decodes through the toolkit, as OWLooxMaker.readIcon does. */
    private static Image image(byte[] bytes) {
        // The toolkit pulls the pixels from the decoder, which works as the image's producer.
        return Toolkit.getDefaultToolkit().createImage(new PpmDecoder(new ByteArrayInputStream(bytes)));
    }

    private static int[] decode(byte[] bytes) {
        return pixels(image(bytes));
    }

    private static int[] decode(String text) {
        return decode(text.getBytes(StandardCharsets.US_ASCII));
    }

    /** Waits for the image through an ImageIcon, then draws it. */
    private static int[] pixels(Image picture) {
        // ImageIcon waits for the image to load through a MediaTracker, so its width and height
        // are known before drawing.
        Image img = new ImageIcon(picture).getImage();
        int w = img.getWidth(null);
        int h = img.getHeight(null);
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        b.createGraphics().drawImage(img, 0, 0, null);
        return b.getRGB(0, 0, w, h, null, 0, w);
    }

    private static BufferedImage picture() {
        BufferedImage b = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        // Six distinct colours, a 3 by 2 picture, so a swapped channel or a wrong row order
        // changes the result.
        int[] rgb = {0xff0000, 0x00ff00, 0x0000ff, 0x123456, 0xffffff, 0x000000};
        b.setRGB(0, 0, 3, 2, rgb, 0, 3);
        return b;
    }

    @Test
    void readsRawAndPlainColour() {
        // A 2 by 1 raw picture with maxval 255: 10, 20, 30 gives 0xff0a141e and 200, 0, 255 gives
        // 0xffc800ff.
        byte[] p6 = {'P', '6', '\n', '2', ' ', '1', '\n', '2', '5', '5', '\n', 10, 20, 30, (byte) 200, 0, (byte) 255};
        assertArrayEquals(new int[] {0xff0a141e, 0xffc800ff}, decode(p6));
        // The plain form of the same picture must skip the comment line and give the same pixels.
        assertArrayEquals(new int[] {0xff0a141e, 0xffc800ff}, decode("P3\n# a comment\n2 1\n255\n10 20 30\n200 0 255\n"));
    }

    @Test
    void encodedPpmReadsBackTheSame() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PpmEncoder(picture(), out).encode();
        Image img = image(out.toByteArray());
        assertArrayEquals(pixels(picture()), pixels(img));
        // getScaledInstance starts a second production, which must give the same picture.
        assertArrayEquals(pixels(picture()), pixels(img.getScaledInstance(3, 2, Image.SCALE_FAST)));
    }

    @Test
    void encodedGifReadsBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new GifEncoder(picture(), out).encode();
        // Read as OWLooxMaker.readIcon does: the JDK's ImageIO GIF reader mis-decodes pictures this small.
        assertArrayEquals(pixels(picture()), pixels(Toolkit.getDefaultToolkit().createImage(out.toByteArray())));
    }

    @Test
    void readsBitmapsWithWhitespaceAndPaddedRows() {
        // In a bitmap, 1 is black and 0 is white.
        assertArrayEquals(new int[] {BLACK, WHITE, BLACK, WHITE, BLACK, BLACK}, decode("P1\n3 2\n1 0 1\n0 1 1\n"));
        // Width 3: each row is one byte, 101 then 011, padded with zero bits.
        byte[] p4 = {'P', '4', '\n', '3', ' ', '2', '\n', (byte) 0xa0, 0x60};
        assertArrayEquals(new int[] {BLACK, WHITE, BLACK, WHITE, BLACK, BLACK}, decode(p4));
    }

    @Test
    void rescalesPlainSamplesToMaxval() {
        // With maxval 15, samples are scaled to 0 to 255: 7 becomes 7 * 255 / 15 = 119 = 0x77, and
        // 15 becomes 0xff.
        assertArrayEquals(new int[] {0xff000000, 0xff777777, 0xffffffff}, decode("P2\n3 1\n15\n0 7 15\n"));
        // The same rescaling applies to each colour channel: 15, 0, 7 gives 0xffff0077.
        assertArrayEquals(new int[] {0xffff0077, 0xff000000}, decode("P3\n2 1\n15\n15 0 7\n0 0 0\n"));
    }

    @Test
    void badInputEndsAsAnError() {
        // Truncated pixels, then a maxval of 0 that fixDepth divides by.
        for (String bad : new String[] {"P6\n2 2\n255\n", "P2\n1 1\n0\n0\n"}) {
            Image img = image(bad.getBytes(StandardCharsets.US_ASCII));
            // The decoder's failure must reach the image as an error and not as a picture that is
            // empty or half done.
            assertEquals(MediaTracker.ERRORED, new ImageIcon(img).getImageLoadStatus());
        }
    }
}
