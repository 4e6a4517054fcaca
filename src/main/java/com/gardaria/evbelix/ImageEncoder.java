/*
 * Base of the encoders: a subclass writes image to out in encode, reading the two final fields set
 * here.
 */
package com.gardaria.evbelix;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an image to a stream in the format of a subclass; the stream is left open.
 */
abstract class ImageEncoder {
    final Image image;
    final OutputStream out;

    public ImageEncoder(Image image, OutputStream out) {
        this.image = image;
        this.out = out;
    }

    abstract void encode() throws IOException;
}
