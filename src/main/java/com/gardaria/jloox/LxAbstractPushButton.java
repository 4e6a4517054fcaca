/*
 * Holds a pressed flag. A run-mode press turns it on, and a release turns it off only if it was
 * on. Each change fires value and visual notices, so the shown part switches between 1 and 2.
 */
package com.gardaria.jloox;

/**
 * A widget that is on while it is pressed in run mode. Off shows part 1, on shows part 2.
 */
public abstract class LxAbstractPushButton extends LxAbstractDyno {
    private boolean _state = false;

    LxAbstractPushButton(final String class_name, final LxContainer container) {
        super(class_name, container);
    }

    void _runPressed() {
        _setState(true);
    }

    void _released() {
        if (_state)
            _setState(false);
    }

    public boolean getState() {
        return _state;
    }

    void _setState(final boolean state) {
        _state = state;
        _fireValueChanged(null);
        fireVisualChanged();
    }

    int _shownPart() {
        return _state ? 2 : 1;
    }
}
