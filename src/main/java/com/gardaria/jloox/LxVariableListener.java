/*
 * Declares the single callback for a change of a variable's value.
 */
package com.gardaria.jloox;

import java.util.EventListener;

/**
 * Told when a variable changes its value.
 */
public interface LxVariableListener extends EventListener {
    void valueChanged(LxVariableEvent e);
}
