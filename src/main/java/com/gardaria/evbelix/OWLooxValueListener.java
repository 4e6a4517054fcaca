package com.gardaria.evbelix;

/**
 * Callback that OWLooxViewer calls through fireValueEvent on widget changes.
 */
public interface OWLooxValueListener {
    void valueChanged(OWLooxValueEvent event);
}
