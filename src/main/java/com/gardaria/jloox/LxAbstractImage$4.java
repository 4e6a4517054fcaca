package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;

class LxAbstractImage$4
    implements Runnable
{

    /**
     * On error or abort, the bitmap is marked failed. The display size is set to the current
     * natural bounds so the element keeps a usable size.
     */
    public void run()
    {
        observer.bitmap._error = true;
        System.err.println("LxAbstractImage: load error");
        com.gardaria.jloox.LxAbstractImage.ImageMetrics imagemetrics = (com.gardaria.jloox.LxAbstractImage.ImageMetrics)observer.bitmap.abstractImage._getMetrics();
        Rectangle2D rectangle2d = imagemetrics.getNormalBounds();
        imagemetrics.setNormalSize(rectangle2d.getWidth(), rectangle2d.getHeight(), rectangle2d.getWidth(), rectangle2d.getHeight());
    }

    private final LxAbstractImage$1 observer;

    LxAbstractImage$4(LxAbstractImage$1 observer1)
    {
        observer = observer1;

    }
}
