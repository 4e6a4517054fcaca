/*
 * Holds an on/off flag that a run-mode click flips and maps it to part 1 or part 2. The flag is
 * written as a boolean after the parent's data, and reading restores it through setState so that
 * listeners and the display follow.
 */
package com.gardaria.jloox;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A widget that is on or off, switched by a click in run mode. Off shows part 1, on shows part 2.
 */
public abstract class LxAbstractToggle extends LxAbstractDyno {
    private boolean _state = false;

    LxAbstractToggle(final String class_name, final LxContainer container) {
        super(class_name, container);
    }

    void _runClicked() {
        setState(!_state);
    }

    public boolean getState() {
        return _state;
    }

    public void setState(final boolean state) {
        _state = state;
        _fireValueChanged(null);
        fireVisualChanged();
    }

    int _shownPart() {
        return _state ? 2 : 1;
    }

    /**
     * After the parts, writes the state.
     */
    public void saveAsJLX(final OutputStream o) throws IOException {
        super.saveAsJLX(o);
        LxSaveUtils.writeBoolean(o, _state);
        LxSaveUtils.writeEndOfPart(o);
    }

    public void readFromJLX(final InputStream in, final String version) throws IOException {
        super.readFromJLX(in, version);
        final boolean state = LxSaveUtils.readBoolean(in);
        LxSaveUtils.readEndOfPart(in);
        // Set only after the end-of-part marker is read, so the stream section is fully consumed
        // before the change notices go out.
        setState(state);
    }
}
