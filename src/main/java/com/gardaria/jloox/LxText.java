/*
 * Defines the text widget. The frame constructor sets the bounds, adds one text area as part 1,
 * re-applies the current text and then calls _postInitialize.
 */
package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;

/**
 * A text widget: a text area (part 1) showing the text.
 */
public class LxText extends LxAbstractText {
    static final String CLASS_NAME = "LxText";

    public LxText() {
        super(CLASS_NAME, null);
    }

    public LxText(final LxContainer container, final Rectangle2D frame) {
        super(CLASS_NAME, container);
        setBounds(frame);
        // The part takes the frame's width and height but sits at 0,0 rather than at the frame's
        // position.
        _addPart(new LxSimpleTextArea(null, new Rectangle2DDouble(0, 0, frame.getWidth(), frame.getHeight())), 1);
        // Comes after _addPart, so the text set here can reach part 1.
        setText(getText());
        _postInitialize();
    }
}
