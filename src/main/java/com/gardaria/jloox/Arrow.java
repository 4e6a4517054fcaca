package com.gardaria.jloox;

import java.io.Serializable;

/**
 * The arrows at the ends of a line: 0 none, 1 at the start, 2 at the end, 3 at both ends.
 */
class Arrow implements Serializable {
    private final LxAbstractLine _line;
    private int _arrow = 0;

    Arrow(final LxAbstractLine line) {
        _line = line;
    }

    /**
     * Throws an IllegalArgumentException for a value that is not an arrow kind.
     */
    static void _verifyLineArrow(final int arrow) {
        if (arrow < 0 || arrow > 3)
            throw new IllegalArgumentException("No such line arrow: " + arrow);
    }

    int getLineArrow() {
        return _arrow;
    }

    void setLineArrow(final int arrow) {
        _verifyLineArrow(arrow);
        _arrow = arrow;
        _line.fireVisualChanged();
    }
}
