package com.gardaria.jloox;

/**
 * An element that can be flipped upside down and mirrored left to right.
 */
public interface LxSymmetrical {
}
