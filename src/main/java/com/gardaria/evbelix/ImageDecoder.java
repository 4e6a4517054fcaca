/*
 * Turns a stream in a subclass's format into pixels for AWT image consumers. On the first
 * production, decode calls readHeader, then reads the size through getWidth and getHeight, then
 * calls readRow once per row, in that order, and keeps the whole picture in memory. Every later
 * production and every consumer gets the cached pixels, because the stream itself is read only
 * once.
 */
package com.gardaria.evbelix;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * An image producer that decodes a stream once, row by row, through the hooks a subclass
 * gives, and hands the same opaque RGB picture to every consumer.
 */
abstract class ImageDecoder implements ImageProducer {
    private final InputStream in;
    /**
     * Consumers waiting for the next production; startProduction empties it as it serves them.
     */
    private final Vector<ImageConsumer> consumers = new Vector<ImageConsumer>();
    /**
     * The decoded picture, null until the first production; failed stays true after an error.
     */
    private int[] cache;
    private boolean failed;

    public ImageDecoder(InputStream in) {
        this.in = in;
    }

    abstract void readHeader(InputStream is) throws IOException;

    abstract int getWidth();

    abstract int getHeight();

    abstract void readRow(InputStream is, int row, int[] pixels) throws IOException;

    /**
     * Decodes the stream the first time only: it can be read just once.
     */
    private synchronized void decode() {
        if (cache != null || failed) {
            return;
        }
        try {
            readHeader(in);
            int w = getWidth();
            // The picture is stored one row after another: with width 3, row 2 starts at index 6.
            int[] all = new int[w * getHeight()];
            int[] row = new int[w];
            for (int y = 0; y < getHeight(); y++) {
                readRow(in, y, row);
                System.arraycopy(row, 0, all, y * w, w);
            }
            // Set only after the last row, so a stream that fails halfway leaves cache null and
            // failed true.
            cache = all;
        } catch (Throwable t) {
            failed = true;
        }
    }

    public void addConsumer(ImageConsumer ic) {
        if (!consumers.contains(ic)) {
            consumers.addElement(ic);
        }
    }

    public boolean isConsumer(ImageConsumer ic) {
        return consumers.contains(ic);
    }

    public void removeConsumer(ImageConsumer ic) {
        consumers.removeElement(ic);
    }

    /**
     * Decodes if need be, then delivers the picture, or IMAGEERROR, to every consumer.
     * @param ic
     */
    public void startProduction(ImageConsumer ic) {
        addConsumer(ic);
        decode();
        // Iterates over a copy because removeConsumer changes the list inside the loop.
        for (ImageConsumer c : new Vector<ImageConsumer>(consumers)) {
            // Without imageComplete a waiting ImageIcon would wait for ever.
            if (failed) {
                c.imageComplete(ImageConsumer.IMAGEERROR);
            } else {
                deliver(c);
            }
            removeConsumer(c);
        }
    }

    private void deliver(ImageConsumer c) {
        int w = getWidth();
        int h = getHeight();
        ColorModel model = ColorModel.getRGBdefault();
        c.setDimensions(w, h);
        c.setColorModel(model);
        c.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES
            | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
        for (int y = 0; y < h; y++) {
            // One scanline per call, read from offset y*w in the cache with scansize w.
            c.setPixels(0, y, w, 1, model, cache, y * w, w);
        }
        c.imageComplete(ImageConsumer.STATICIMAGEDONE);
    }

    public void requestTopDownLeftRightResend(ImageConsumer ic) {
        // The pixels always go out top-down, left to right.
    }
}
