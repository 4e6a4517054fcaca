/*
 * Extends the AWT Stroke with what a style needs: the pattern's height, a link back to the owning
 * style, a copy scaled for a zoom, and writing and reading itself.
 */
package com.gardaria.jloox;

import java.awt.Stroke;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A stroke drawn with a pattern of its own, kept by a style.
 */
public interface LxCustomStroke extends Stroke {
    float getMaxPatternHeight();

    void setParentStyle(LxAbstractStyle style);

    /**
     * A copy of the stroke for lines drawn at that scale.
     */
    LxCustomStroke createAdjustedObject(double zoom_factor);

    void saveToJLX(OutputStream o) throws IOException;

    void readFromJLX(InputStream in) throws IOException;
}
