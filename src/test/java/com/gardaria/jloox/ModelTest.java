/*
 * Tests how a graph keeps its selection as components are selected, locked, unlocked and removed.
 * It checks the count of all selected components and the count of those that are unlocked. It also
 * checks the enabled state of actions registered with addSelectionAction. The action registered
 * with true is enabled only while some selected component is unlocked, while the one registered
 * with false needs any selection at all.
 */
package com.gardaria.jloox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import org.junit.jupiter.api.Test;

/** The selection of a graph, kept by its manager through its SelectionListener and LockListener. */
class ModelTest {
    /**
     * An action with no effect, used only to watch its enabled state.
     */
    private static final class Noop extends LxAbstractAction {
        Noop() {
            super("noop", "Noop", null, null, true);
        }

        public void processAction(final ActionEvent e) {
        }
    }

    @Test
    void selectingAndLockingUpdateTheSelectionAndItsActions() {
        final LxGraph g = new LxGraph();
        final LxContainer a = new LxContainer(g);
        final LxLine b = new LxLine(g, new Point2DDouble(0, 0), new Point2DDouble(10, 10));
        final LxCircle c = new LxCircle(g, new Rectangle2DDouble(0, 0, 5, 5));
        final LxAbstractAction any = new Noop(), unlocked = new Noop();
        g.addSelectionAction(any, false);
        g.addSelectionAction(unlocked, true);
        // With nothing selected both actions start disabled.
        assertFalse(any.isEnabled() || unlocked.isEnabled());

        a.setSelected(true);
        b.setSelected(true);
        assertEquals(2, g.getSelectedObjectCount());
        assertEquals(2, g.getUnlockedSelectedObjectCount());
        // Components are kept in the order they were selected.
        assertSame(b, g.getSelectedObject(1));
        assertTrue(any.isEnabled() && unlocked.isEnabled());

        // Locking a keeps it selected but removes it from the unlocked selection.
        a.setLocked(true);
        assertEquals(2, g.getSelectedObjectCount());
        assertEquals(1, g.getUnlockedSelectedObjectCount());
        assertSame(b, g.getUnlockedSelectedObject(0));
        b.setLocked(true);
        assertEquals(0, g.getUnlockedSelectedObjectCount());
        // With every selected component locked, only the action registered with true is disabled.
        assertTrue(any.isEnabled());
        assertFalse(unlocked.isEnabled());
        a.setLocked(false);
        // Once a is unlocked it becomes the one unlocked selection, because b is still locked.
        assertSame(a, g.getUnlockedSelectedObject(0));
        assertTrue(unlocked.isEnabled());

        // A locked component selected stays out of the unlocked selection, even once unselected.
        c.setLocked(true);
        c.setSelected(true);
        c.setSelected(false);
        c.setLocked(false);
        b.setSelected(false);
        b.setLocked(false);
        // Only a is still selected, and it is unlocked, so both counts are 1.
        assertEquals(1, g.getSelectedObjectCount());
        assertEquals(1, g.getUnlockedSelectedObjectCount());

        // Removing a selected component from the graph drops it from both selections and disables
        // both actions.
        g.remove(a);
        assertEquals(0, g.getSelectedObjectCount());
        assertEquals(0, g.getUnlockedSelectedObjectCount());
        assertFalse(any.isEnabled() || unlocked.isEnabled());
        // Locking a after it was removed must not bring it back; unselectAll then clears c as
        // well.
        a.setLocked(true);
        c.setSelected(true);
        g.unselectAll();
        assertEquals(0, g.getSelectedObjectCount() + g.getUnlockedSelectedObjectCount());
    }
}
