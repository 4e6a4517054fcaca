/*
 * Concrete style class; both constructors only defer to LxAbstractStyle.
 */
package com.gardaria.jloox;

/**
 * The style of an element.
 */
public class LxStyle extends LxAbstractStyle {
    public LxStyle() {
    }

    public LxStyle(final LxAbstractGraph graph) {
        super(graph);
    }
}
