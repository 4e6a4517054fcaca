/*
 * Declares the int arrow setting that an element's line ends carry, read and written.
 */
package com.gardaria.jloox;

/**
 * An element that can end in arrows.
 */
public interface LxArrowElement {
    int getLineArrow();

    void setLineArrow(int arrow);
}
