/*
 * Event-thread follow-up to a FRAMEBITS or ALLBITS update; every run fires a visual change.
 */
package com.gardaria.jloox;

import java.awt.image.ImageObserver;

class LxAbstractImage$3
    implements Runnable
{

    public void run()
    {
        // ALLBITS on an image still marked multiframe turns it single-frame and disables the
        // animation toggle action.
        if(observer.bitmap.abstractImage._multiframe && (flags & ImageObserver.ALLBITS) != 0)
        {
            observer.bitmap.abstractImage._multiframe = false;
            observer.bitmap.abstractImage._setActionEnabled("toggle-image-animation", false);
        }
        observer.bitmap.abstractImage.fireVisualChanged();
    }

    private final LxAbstractImage$1 observer;
    private final int flags;

    LxAbstractImage$3(LxAbstractImage$1 observer, int flags)
    {
        this.observer = observer;

        this.flags = flags;
    }
}
