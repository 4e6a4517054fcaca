package com.gardaria.jloox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;

/**
 * Keeps the manager's selection, the lock listener and the selection actions in step with each
 * component's item state.
 */
class LxAbstractGraph$8 implements ItemListener
{

    public void itemStateChanged(ItemEvent itemevent)
    {
        LxComponent lxcomponent = (LxComponent)itemevent.getSource();
        // ItemEvent.SELECTED is 1, so any other state change counts as deselection.
        boolean flag = itemevent.getStateChange() == 1;
        if(flag)
        {
            manager.select(lxcomponent);
            // The listener is added on select and removed on unselect, so a selected component
            // carries it once.
            lxcomponent.addPropertyChangeListener(_lock_lstnr);
        } else
        {
            manager.unselect(lxcomponent);
            lxcomponent.removePropertyChangeListener(_lock_lstnr);
        }
        manager.graph._actions.setSelectionEnabled(manager.graph._manager.getSelectionCount() > 0, (LxComponent)itemevent.getItem());
        manager._item_lstnrs.fireStateChanged(manager.graph, lxcomponent, flag);
        // Locked components never enter the unlocked selection and fire no unlocked-selection
        // event.
        if(!lxcomponent.isLocked())
            _updateUnlockedSelection(lxcomponent, flag);
    }

    /**
     * Called here only for components that are not locked.
     */
    final void _updateUnlockedSelection(LxComponent lxcomponent, boolean flag)
    {
        if(flag)
            manager._selectUnlocked(lxcomponent);
        else
            manager._unselectUnlocked(lxcomponent);
        manager.graph._actions.setUnlockedSelectionEnabled(manager.getUnlockedSelectionCount() > 0, lxcomponent);
        manager._locked_item_lstnrs.fireStateChanged(manager.graph, lxcomponent, flag);
    }

    final LxAbstractGraph.Manager2 manager;
    final PropertyChangeListener _lock_lstnr;

    LxAbstractGraph$8(LxAbstractGraph.Manager2 manager1)
    {
        manager = manager1;
        _lock_lstnr = new LxAbstractGraph$9(this);
    }
}
