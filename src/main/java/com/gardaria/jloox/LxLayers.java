package com.gardaria.jloox;

import java.io.Serializable;

/**
 * The set of layers, 0 to 31, an element or a view belongs to. A new set holds layer 0 only.
 */
public class LxLayers implements Cloneable, Serializable {
    private int _bits = 1;

    public LxLayers() {
    }

    public boolean getLayer(final int layer) {
        return (_bits & (1 << layer)) != 0;
    }

    public void setLayer(final int layer, final boolean on) {
        if (on)
            _bits |= 1 << layer;
        else
            _bits &= ~(1 << layer);
    }

    public void setLayers(final LxLayers layers) {
        _bits = layers._bits;
    }

    /**
     * True when both sets share a layer.
     */
    public boolean intersects(final LxLayers layers) {
        return layers == null || (_bits & layers._bits) != 0;
    }

    public boolean equals(final Object o) {
        return o instanceof LxLayers && ((LxLayers)o)._bits == _bits;
    }

    public int hashCode() {
        return _bits;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
