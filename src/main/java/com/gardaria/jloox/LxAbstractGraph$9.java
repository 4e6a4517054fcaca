package com.gardaria.jloox;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Takes a selected component out of the unlocked selection when it is locked, and puts it back
 * when it is unlocked.
 */
class LxAbstractGraph$9 implements PropertyChangeListener {
    final LxAbstractGraph$8 selection;

    LxAbstractGraph$9(final LxAbstractGraph$8 selection1) {
        selection = selection1;
    }

    public void propertyChange(final PropertyChangeEvent e) {
        if ("locked".equals(e.getPropertyName()))
            selection._updateUnlockedSelection((LxComponent)e.getSource(),
                                               !((Boolean)e.getNewValue()).booleanValue());
    }
}
