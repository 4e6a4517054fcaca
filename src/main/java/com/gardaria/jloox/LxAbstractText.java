/*
 * Keeps a string, copies it into every text area among part 1's children, and saves it after the
 * parent's data. Loading goes through setText so that the text areas and the listeners are
 * refreshed.
 */
package com.gardaria.jloox;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A widget showing a text in the text areas of its part 1.
 */
public abstract class LxAbstractText extends LxAbstractDyno {
    private String _text = "";

    LxAbstractText(final String class_name, final LxContainer container) {
        super(class_name, container);
    }

    public String getText() {
        return _text;
    }

    public void setText(final String text) {
        _text = text;
        // The text areas are written before the listeners hear of the change, so a listener that
        // reads them sees the new text.
        _showText(this, text);
        _fireValueChanged(null);
        fireVisualChanged();
    }

    /**
     * Writes the text into the text areas of part 1 of a widget.
     */
    static void _showText(final LxAbstractDyno dyno, final String text) {
        // Only the direct children of part 1 are searched and other component types are skipped.
        // If part 1 has no text area, the text lives only in the field.
        final LxComponent[] c = dyno.getChildren(1);
        for (int i = 0; i < c.length; i++)
            if (c[i] instanceof LxAbstractTextArea)
                ((LxAbstractTextArea)c[i]).setText(text);
    }

    /**
     * After the parts, writes the text.
     */
    public void saveAsJLX(final OutputStream o) throws IOException {
        super.saveAsJLX(o);
        LxSaveUtils.writeString(o, _text);
        LxSaveUtils.writeEndOfPart(o);
    }

    public void readFromJLX(final InputStream in, final String version) throws IOException {
        super.readFromJLX(in, version);
        final String text = LxSaveUtils.readString(in);
        LxSaveUtils.readEndOfPart(in);
        setText(text);
    }
}
