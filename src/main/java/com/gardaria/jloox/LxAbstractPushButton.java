package com.gardaria.jloox;

/**
 * A widget that is on while it is pressed.
 */
public abstract class LxAbstractPushButton extends LxAbstractDyno {
    private boolean _state = false;

    LxAbstractPushButton(final String class_name, final LxContainer container) {
        super(class_name, container);
    }

    public boolean getState() {
        return _state;
    }

    void _setState(final boolean state) {
        _state = state;
        _fireValueChanged(null);
        fireVisualChanged();
    }
}
