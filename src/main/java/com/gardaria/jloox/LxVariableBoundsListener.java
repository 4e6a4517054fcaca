/*
 * Declares callbacks for a change of a variable's lower or upper bound.
 */
package com.gardaria.jloox;

import java.util.EventListener;

/**
 * Told when a numeric variable changes its bounds.
 */
public interface LxVariableBoundsListener extends EventListener {
    void minimumChanged(LxVariableEvent e);

    void maximumChanged(LxVariableEvent e);
}
