package com.gardaria.jloox;

import java.util.Comparator;

/**
 * Compares the centerY coordinates of two elements.
 *
 */
class CenterYComparator implements Comparator {
	
	/** {@inheritDoc} */
	public int compare(Object o1, Object o2) {
		// Orders by ascending center y, and equal centers compare as 0.
		double y1 = ((LxComponent)o1).getCenterY();
		double y2 = ((LxComponent)o2).getCenterY();
		if (y1 == y2) {
			return 0;
		}
		if (y1 > y2) {
			return 1;
		}
		return -1;
	}
	
}
