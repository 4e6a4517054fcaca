/*
 * Declares a single operation that turns an element by an angle.
 */
package com.gardaria.jloox;

/**
 * An element that turns about its centre.
 */
public interface LxRotatable {
    void rotate(double angle);
}
