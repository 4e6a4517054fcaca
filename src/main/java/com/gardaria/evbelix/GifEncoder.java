/*
 * Converts an AWT image into a GIF on the caller's stream: encode waits for the image to load,
 * copies it into a plain RGB buffer and lets the javax.imageio GIF writer reduce the colours. The
 * stream is flushed but stays open.
 */
package com.gardaria.evbelix;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Writes an image as a GIF through javax.imageio, which cuts the colours down to a palette.
 */
class GifEncoder extends ImageEncoder {
    public GifEncoder(Image image, OutputStream out) {
        super(image, out);
    }

    /**
     * Encodes the image.
     * @throws IOException
     */
    void encode() throws IOException {
        // An ImageIcon waits until the image has loaded, so its size is known.
        Image loaded = new ImageIcon(image).getImage();
        int w = loaded.getWidth(null);
        int h = loaded.getHeight(null);
        if (w <= 0 || h <= 0) {
            throw new IOException("image could not be read");
        }
        // A new TYPE_INT_RGB buffer starts all black and has no alpha, so transparent parts come
        // out over black.
        BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = rgb.createGraphics();
        g.drawImage(loaded, 0, 0, null);
        g.dispose();
        if (!ImageIO.write(rgb, "gif", out)) {
            throw new IOException("no GIF writer");
        }
        out.flush();
    }
}
