/*
 * Event-thread follow-up to a WIDTH or HEIGHT update: it marks the image ready and stores new
 * normal and display sizes in its metrics. A flagged, non-negative reported size replaces the
 * normal size. It becomes the display size only when the current display size is zero or less. For
 * example, a reported width of 120 with display width 0 gives 120 for both; with display width 50,
 * the display width stays 50.
 */
package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;

class LxAbstractImage$2
    implements Runnable
{

    public void run()
    {
        observer.bitmap.abstractImage._ready = true;
        LxAbstractImage.ImageMetrics metrics = (LxAbstractImage.ImageMetrics)observer.bitmap.abstractImage._getMetrics();
        Rectangle2D normal = metrics.getNormalBounds();
        double normalWidth = normal.getWidth();
        double normalHeight = normal.getHeight();
        double displayWidth = observer.bitmap.abstractImage.getWidth();
        double displayHeight = observer.bitmap.abstractImage.getHeight();
        if((flags & ImageObserver.WIDTH) != 0)
        {
            // A negative reported width keeps the previous normal width.
            normalWidth = width >= 0 ? width : normalWidth;
            displayWidth = displayWidth <= 0.0D ? normalWidth : displayWidth;
        }
        if((flags & ImageObserver.HEIGHT) != 0)
        {
            normalHeight = height >= 0 ? height : normalHeight;
            displayHeight = displayHeight <= 0.0D ? normalHeight : displayHeight;
        }
        metrics.setNormalSize(normalWidth, normalHeight, displayWidth, displayHeight);
    }

    private final int width;
    private final int height;
    private final LxAbstractImage$1 observer;
    private final int flags;

    LxAbstractImage$2(LxAbstractImage$1 observer, int flags, int width, int height)
    {
        this.observer = observer;

        this.flags = flags;
        this.width = width;
        this.height = height;
    }
}
