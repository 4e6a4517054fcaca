/*
 * The concrete graph class, which passes its own class name to the shared graph base.
 */
package com.gardaria.jloox;

/**
 * The drawing that the programs create.
 */
public class LxGraph extends LxAbstractGraph {
    static final String CLASS_NAME = "LxGraph";

    public LxGraph() {
        super(CLASS_NAME);
    }
}
