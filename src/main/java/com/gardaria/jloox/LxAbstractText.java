package com.gardaria.jloox;

/**
 * A widget showing a text.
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
        _fireValueChanged(null);
        fireVisualChanged();
    }
}
