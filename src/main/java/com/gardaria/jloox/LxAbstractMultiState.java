/*
 * Keeps an integer state that picks which numbered part is shown and advances it on run-mode
 * clicks by counting the parts. The state is written to the JLX stream after the parent's data,
 * and reading restores it through setValue so that listeners and the display follow.
 */
package com.gardaria.jloox;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A widget showing one of several states: state n shows part n + 1 and hides the other numbered
 * parts. A click in run mode steps to the next state, after the last back to 0.
 */
public abstract class LxAbstractMultiState extends LxAbstractDyno {
    private int _state = 0;

    LxAbstractMultiState(final String class_name, final LxContainer container) {
        super(class_name, container);
    }

    void _runClicked() {
        // Counts the numbered parts by probing 1, 2, and so on until one has no first child. With
        // parts 1 to 3 filled, n is 3, so state 2 steps to (2 + 1) % 3 = 0. With no parts the
        // state is left alone, which also avoids a modulo by zero.
        int n = 0;
        while (getFirstChild(n + 1) != null)
            n++;
        if (n > 0)
            setValue((_state + 1) % n);
    }

    public int getState() {
        return _state;
    }

    public void setValue(final int state) {
        _state = state;
        _fireValueChanged(null);
        fireVisualChanged();
    }

    int _shownPart() {
        return _state + 1;
    }

    /**
     * After the parts, writes the state.
     */
    public void saveAsJLX(final OutputStream o) throws IOException {
        super.saveAsJLX(o);
        LxSaveUtils.writeInt(o, _state);
        LxSaveUtils.writeEndOfPart(o);
    }

    public void readFromJLX(final InputStream in, final String version) throws IOException {
        super.readFromJLX(in, version);
        final int state = LxSaveUtils.readInt(in);
        LxSaveUtils.readEndOfPart(in);
        // Applied only after the end-of-part marker is read, so the change notices go out once
        // this section of the stream is consumed.
        setValue(state);
    }
}
