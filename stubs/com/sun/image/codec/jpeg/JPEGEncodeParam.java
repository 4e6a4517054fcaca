/*
 * Stand-in for the JPEG codec that older JDKs shipped and Java 17 lacks. Only the members the
 * project calls.
 */
package com.sun.image.codec.jpeg;

public interface JPEGEncodeParam {
    /**
     * Quality from 0 to 1; forceBaseline is ignored.
     */
    void setQuality(float quality, boolean forceBaseline);
}
