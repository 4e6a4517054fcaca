/*
 * Event-thread follow-up to an ERROR or ABORT update: it flags the bitmap as failed and logs to
 * standard error. It then sets the display size equal to the current normal size in the metrics.
 */
package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;

class LxAbstractImage$4
    implements Runnable
{

    public void run()
    {
        observer.bitmap._error = true;
        System.err.println("LxAbstractImage: load error");
        LxAbstractImage.ImageMetrics metrics = (LxAbstractImage.ImageMetrics)observer.bitmap.abstractImage._getMetrics();
        Rectangle2D normal = metrics.getNormalBounds();
        metrics.setNormalSize(normal.getWidth(), normal.getHeight(), normal.getWidth(), normal.getHeight());
    }

    private final LxAbstractImage$1 observer;

    LxAbstractImage$4(LxAbstractImage$1 observer)
    {
        this.observer = observer;

    }
}
