package com.gardaria.jloox;

import java.awt.event.ItemListener;

/**
 * Item listener that a graph's selection manager registers on each of its components.
 */
interface ItemListener2 extends ItemListener {
}
