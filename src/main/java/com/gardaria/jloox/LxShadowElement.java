/*
 * Declares one query telling whether an element's shadow edge is inverted.
 */
package com.gardaria.jloox;

/**
 * An element with a shadow edge, which may be inverted.
 */
public interface LxShadowElement {
    boolean isInverted();
}
