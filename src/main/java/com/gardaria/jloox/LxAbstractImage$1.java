/*
 * Image observer for one bitmap of an LxAbstractImage, answering AWT image-loading callbacks.
 * Callbacks for any image other than the bitmap's current one are refused. Size, frame or
 * completion, and error notices are handed to the Swing event thread as LxAbstractImage$2, $3 and
 * $4 runnables. A lone FRAMEBITS update on a multiframe image that is not animated holds the
 * calling producer thread in a loop that redraws the frame into the bitmap's graphics about once a
 * second. The return value tells the producer whether more updates are wanted.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.SwingUtilities;

class LxAbstractImage$1
    implements LxAbstractImage.MyImageObserver
{

    public boolean imageUpdate(final Image image, int flags, int x, int y, final int width,
                               final int height)
    {
        // Returning false for a replaced image stops the producer notifying this observer about
        // it.
        if(image != bitmap.abstractImage._image._value)
            return false;
        // An update that is exactly PROPERTIES or exactly SOMEBITS carries nothing to act on here,
        // so updates simply continue.
        if(flags == ImageObserver.PROPERTIES || flags == ImageObserver.SOMEBITS)
            return true;
        // These are bit tests, so one update can schedule several of the runnables below; each
        // runs later on the event thread, not on the producer thread calling here.
        if((flags & ImageObserver.WIDTH) != 0 || (flags & ImageObserver.HEIGHT) != 0)
            SwingUtilities.invokeLater(new LxAbstractImage$2(this, flags, width, height));
        if((flags & ImageObserver.FRAMEBITS) != 0 || (flags & ImageObserver.ALLBITS) != 0)
            SwingUtilities.invokeLater(new LxAbstractImage$3(this, flags));
        if((flags & ImageObserver.ERROR) != 0 || (flags & ImageObserver.ABORT) != 0)
            SwingUtilities.invokeLater(new LxAbstractImage$4(this));
        if(flags == ImageObserver.FRAMEBITS)
        {
            if(bitmap.abstractImage.isAnimated() || !bitmap.abstractImage._multiframe)
                return true;
            Thread thread = Thread.currentThread();
            // The loop below keeps going only while bitmap._data._thread still names this thread,
            // and while the image stays current, multiframe and not animated.
            bitmap.abstractImage._image._data.setThread(thread);
            while(!bitmap.abstractImage.isAnimated() && bitmap.abstractImage._multiframe && bitmap.abstractImage._image._value == image && bitmap._data._thread == thread)
            {
                Graphics2D g = bitmap._data.getGraphics2D();
                if(g != null)
                {
                    g.drawImage(image, null, this);
                    bitmap._data.resetGraphics2D(g);
                }
                try
                {
                    // The sleeping flag is set and the main side woken before the one-second
                    // pause; an interrupt only cuts the pause short.
                    bitmap._data.setSleeping(true);
                    bitmap._data.wakeMain();
                    Thread.sleep(1000L);
                }
                catch(InterruptedException e) { }
                while(bitmap._data.isSleeping())
                    try
                    {
                        bitmap._data.setSleeping(false);
                    }
                    catch(Exception e) { }
            }

            bitmap._data.clearThread(thread);
            // After the loop ends, updates continue only if this image is still the current one.
            return bitmap.abstractImage._image._value == image;
        }
        // After ALLBITS or ABORT no further updates are wanted.
        if((flags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) == 0)
            return true;
        else
            return false;
    }

    final LxAbstractImage.Bitmap bitmap;

    LxAbstractImage$1(LxAbstractImage.Bitmap bitmap)
    {
        this.bitmap = bitmap;

    }
}
