package com.gardaria.jloox;

/**
 * A value that widgets show and set, and that tells its listeners when it changes.
 */
public interface LxVariable {
    void addVariableListener(LxVariableListener l);

    void removeVariableListener(LxVariableListener l);

    /**
     * The value as a fraction of its range.
     */
    double toPercent();
}
