/*
 * Keeps the listeners of a variable and notifies them when a subclass calls fireChanged, each time
 * with an LxVariableEvent whose source is this variable. Subclasses supply the value itself and
 * toPercent.
 */
package com.gardaria.jloox;

import java.io.Serializable;

public abstract class LxAbstractVariable implements LxVariable, Serializable {
    private final VariableListeners _lstnrs = new VariableListeners();

    protected void fireChanged() {
        _lstnrs.fireChanged();
    }

    public void addVariableListener(LxVariableListener l) {
        _lstnrs.add(l);
    }

    public abstract double toPercent();

    public void removeVariableListener(LxVariableListener l) {
        _lstnrs.remove(l);
    }

    private final class VariableListeners extends Listener implements Serializable {
        public void fireChanged() {
            // The feeder builds the event with the outer variable as source and the fixed code
            // 999, and delivers it by casting the listener to LxVariableListener and calling
            // valueChanged.
            fire( new Listener.Feeder() {
                      public Object getEvent(Object src) {
                          return (new LxVariableEvent(LxAbstractVariable.this, 999));
                      }

                      public void fire(Object l, Object evt) {
                          ((LxVariableListener) l).valueChanged((LxVariableEvent) evt);
                      }
                  } );
        }
    }

    interface Marker {
    }
}
