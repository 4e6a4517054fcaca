/*
 * Describes a variable change and keeps the variable apart from the source, because the source may
 * be a widget that shows the variable.
 */
package com.gardaria.jloox;

import java.util.EventObject;

/**
 * Tells of a change of a variable. The source is the variable, or the widget that shows it.
 */
public class LxVariableEvent extends EventObject {
    private final LxVariable _variable;

    public LxVariableEvent(final Object source, final int id) {
        // The variable is the source itself when the source is an LxVariable; any other source
        // gives a null variable.
        this(source, source instanceof LxVariable ? (LxVariable)source : null);
    }

    public LxVariableEvent(final Object source, final LxVariable variable) {
        super(source);
        _variable = variable;
    }

    public LxVariable getVariable() {
        return _variable;
    }
}
