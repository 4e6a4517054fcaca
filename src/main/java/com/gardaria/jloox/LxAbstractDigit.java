/*
 * A widget holding one double. Setting the value shows it as text through
 * LxAbstractText._showText, notifies the variable listeners and requests a repaint. The value is
 * saved after the parts.
 */
package com.gardaria.jloox;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A widget showing a number in the text areas of its part 1.
 */
public abstract class LxAbstractDigit extends LxAbstractDyno {
    private double _value = 0;

    LxAbstractDigit(final String class_name, final LxContainer container) {
        super(class_name, container);
    }

    public double getValue() {
        return _value;
    }

    public void setValue(final double value) {
        _value = value;
        // Double.toString writes 3 as 3.0 and writes very large values in E notation.
        LxAbstractText._showText(this, Double.toString(value));
        _fireValueChanged(null);
        fireVisualChanged();
    }

    /**
     * After the parts, writes the value.
     */
    public void saveAsJLX(final OutputStream o) throws IOException {
        super.saveAsJLX(o);
        LxSaveUtils.writeDouble(o, _value);
        LxSaveUtils.writeEndOfPart(o);
    }

    public void readFromJLX(final InputStream in, final String version) throws IOException {
        super.readFromJLX(in, version);
        final double value = LxSaveUtils.readDouble(in);
        // The end marker is read before setValue, so listeners fire only once the whole part has
        // been consumed.
        LxSaveUtils.readEndOfPart(in);
        setValue(value);
    }
}
