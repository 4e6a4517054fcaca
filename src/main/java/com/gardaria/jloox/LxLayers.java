/*
 * Keeps layer membership in a BitSet. The constructor, setLayers and clone each give a set its own
 * bits, so two sets do not share storage.
 */
package com.gardaria.jloox;

import java.io.Serializable;
import java.util.BitSet;

/**
 * The set of layers, 0 to <code>LxConstants.NUM_LAYERS</code> - 1, an element or a view belongs
 * to. A new set holds layer 0 only.
 */
public class LxLayers implements Cloneable, Serializable {
    private BitSet _bits = new BitSet(LxConstants.NUM_LAYERS);

    public LxLayers() {
        _bits.set(0);
    }

    public boolean getLayer(final int layer) {
        return _bits.get(layer);
    }

    public void setLayer(final int layer, final boolean on) {
        _bits.set(layer, on);
    }

    public void setLayers(final LxLayers layers) {
        _bits = (BitSet)layers._bits.clone();
    }

    /**
     * True when both sets share a layer.
     */
    public boolean intersects(final LxLayers layers) {
        // A null argument counts as sharing a layer. Example: {0} and {0, 3} share layer 0, while
        // {1} and {2} share none.
        return layers == null || _bits.intersects(layers._bits);
    }

    public boolean equals(final Object o) {
        // equals and hashCode both use only the bits, so equal sets hash alike.
        return o instanceof LxLayers && ((LxLayers)o)._bits.equals(_bits);
    }

    public int hashCode() {
        return _bits.hashCode();
    }

    public Object clone() {
        try {
            final LxLayers copy = (LxLayers)super.clone();
            copy._bits = (BitSet)_bits.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
