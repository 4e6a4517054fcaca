package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;

class LxAbstractImage$2
    implements Runnable
{

    /**
     * Runs once width or height is known and records the natural size.
     */
    public void run()
    {
        observer.bitmap.abstractImage._ready = true;
        com.gardaria.jloox.LxAbstractImage.ImageMetrics imagemetrics = (com.gardaria.jloox.LxAbstractImage.ImageMetrics)observer.bitmap.abstractImage._getMetrics();
        Rectangle2D rectangle2d = imagemetrics.getNormalBounds();
        double d = rectangle2d.getWidth();
        double d1 = rectangle2d.getHeight();
        double d2 = observer.bitmap.abstractImage.getWidth();
        double d3 = observer.bitmap.abstractImage.getHeight();
        if((flags & 1) != 0)
        {
            // A negative reported size means unknown, so the previous natural size is kept.
            d = width >= 0 ? (double)width : d;
            // A display size of zero or less takes the natural size. For example, a reported width
            // of 120 with display width 0 gives 120 for both.
            d2 = d2 <= 0.0D ? d : d2;
        }
        if((flags & 2) != 0)
        {
            d1 = height >= 0 ? (double)height : d1;
            d3 = d3 <= 0.0D ? d1 : d3;
        }
        imagemetrics.setNormalSize(d, d1, d2, d3);
    }

    private final int width;
    private final int height;
    private final LxAbstractImage$1 observer;
    private final int flags;

    LxAbstractImage$2(LxAbstractImage$1 observer1, int flags1, int width1, int height1)
    {
        observer = observer1;

        flags = flags1;
        width = width1;
        height = height1;
    }
}
