package com.gardaria.jloox;

/**
 * A widget that is on or off, switched by a click.
 */
public abstract class LxAbstractToggle extends LxAbstractDyno {
    private boolean _state = false;

    LxAbstractToggle(final String class_name, final LxContainer container) {
        super(class_name, container);
    }

    public boolean getState() {
        return _state;
    }

    public void setState(final boolean state) {
        _state = state;
        _fireValueChanged(null);
        fireVisualChanged();
    }
}
