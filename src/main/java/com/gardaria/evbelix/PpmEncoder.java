/*
 * Grabs the image's pixels as default-model RGB ints, packs each into three bytes and writes a P6
 * header followed by the raw samples.
 */
package com.gardaria.evbelix;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an image as a binary PPM (P6) with maxval 255, the form PpmDecoder reads.
 */
class PpmEncoder extends ImageEncoder {
    public PpmEncoder(Image image, OutputStream out) {
        super(image, out);
    }

    /**
     * Encodes the image; alpha is dropped.
     * @throws IOException
     */
    void encode() throws IOException {
        // A width and height of -1 take the whole image, and true forces the default RGB model.
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
        try {
            if (!grabber.grabPixels()) {
                throw new IOException("image could not be read");
            }
        } catch (InterruptedException e) {
            throw new IOException("interrupted while reading the image");
        }
        int w = grabber.getWidth();
        int h = grabber.getHeight();
        int[] pixels = (int[]) grabber.getPixels();
        byte[] rgb = new byte[w * h * 3];
        for (int i = 0; i < w * h; i++) {
            // Each shift and cast keeps one channel: 0xFF336699 gives 0x33, 0x66 and 0x99.
            rgb[3 * i] = (byte) (pixels[i] >> 16);
            rgb[3 * i + 1] = (byte) (pixels[i] >> 8);
            rgb[3 * i + 2] = (byte) pixels[i];
        }
        // The header holds P6, then the width and height, then 255, on separate lines, encoded as
        // ASCII whatever the platform charset.
        out.write(("P6\n" + w + " " + h + "\n255\n").getBytes("US-ASCII"));
        out.write(rgb);
        out.flush();
    }
}
