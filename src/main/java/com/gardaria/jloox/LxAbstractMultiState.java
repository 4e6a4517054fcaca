package com.gardaria.jloox;

/**
 * A widget showing one of several states.
 */
public abstract class LxAbstractMultiState extends LxAbstractDyno {
    private int _state = 0;

    LxAbstractMultiState(final String class_name, final LxContainer container) {
        super(class_name, container);
    }

    public int getState() {
        return _state;
    }

    public void setValue(final int state) {
        _state = state;
        _fireValueChanged(null);
        fireVisualChanged();
    }
}
