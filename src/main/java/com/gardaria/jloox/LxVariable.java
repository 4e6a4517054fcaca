package com.gardaria.jloox;

/**
 * A value that widgets show and set, and that tells its listeners when it changes.
 */
public interface LxVariable {
}
