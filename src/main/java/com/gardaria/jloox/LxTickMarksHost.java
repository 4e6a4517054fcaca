package com.gardaria.jloox;

import java.util.Enumeration;

/**
 * The <code>LxTickMarksHost</code> interface is an optional
 * interface that will be implemented by components that are to
 * have tick marks.
 */
public interface LxTickMarksHost {

    /**
     * Adds new tick marks to this component.
     */
    void addTickMarks(LxTickMarks tickMarks);

    /**
     * Removes tick marks from this component.
     */
    void removeTickMarks(LxTickMarks tickMarks);

    /**
     * Returns the tick marks associated to this component.
     * @return an enumeration of tick marks.
     */
    Enumeration getTickMarks();
}
