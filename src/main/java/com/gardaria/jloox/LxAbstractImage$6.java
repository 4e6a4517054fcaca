/*
 * Point-click creation of an image element. The user picks an image URL in a dialog parented to
 * the view's frame. An instance of the target class is then built reflectively through its public
 * (LxContainer, Rectangle2D, URL) constructor, using a zero-sized rectangle at the clicked point.
 * A null URL, a failed image load or any exception yields null.
 */
package com.gardaria.jloox;

import java.awt.geom.Point2D;
import java.lang.reflect.Constructor;
import java.net.URL;

import javax.swing.JOptionPane;

class LxAbstractImage$6 extends LxElement.PointCreation {
    private final LxAbstractView view;
    private final Class target;

    LxAbstractImage$6(final LxAbstractView creationView, final LxAbstractView view, final Class targetClass) {
        super(creationView);
        this.view = view;
        target = targetClass;
    }

    public LxElement create(LxAbstractGraph graph, Point2D point) {
        try {
            URL url = LxAbstractImage._showImageDialog(
                JOptionPane.getFrameForComponent(view), null);
            if (url == null) {
                return null;
            }
            Class[] parameterTypes = new Class[3];
            // Each Class object is looked up once and cached in a static field of LxAbstractImage;
            // later creations reuse the cached value.
            parameterTypes[0] = LxAbstractImage.containerClass != null
                ? LxAbstractImage.containerClass
                : (LxAbstractImage.containerClass = LxAbstractImage
                .classForName("com.gardaria.jloox.LxContainer"));
            parameterTypes[1] = LxAbstractImage.rectangle2DClass != null
                ? LxAbstractImage.rectangle2DClass
                : (LxAbstractImage.rectangle2DClass = LxAbstractImage
                .classForName("java.awt.geom.Rectangle2D"));
            parameterTypes[2] = LxAbstractImage.urlClass != null
                ? LxAbstractImage.urlClass
                : (LxAbstractImage.urlClass = LxAbstractImage
                .classForName("java.net.URL"));
            // getConstructor matches only a public constructor with exactly these three parameter
            // types; if there is none, the exception is caught below and null is returned.
            Constructor constructor = target.getConstructor(parameterTypes);
            LxAbstractImage image = (LxAbstractImage) constructor
                .newInstance(new Object[] {
                    view.getGraph(),
                    new Rectangle2DDouble(point.getX(), point.getY(), 0D, 0D),
                    url});
            // An element whose image already reports a load error is removed from the view's graph
            // and not returned.
            if (image._image._error) {
                view.getGraph().remove(image);
                return null;
            } else {
                return image;
            }
        } catch (Exception e) {
            // Any failure, reflective or otherwise, is only printed; the caller receives null.
            System.err.println("ex: " + e);
        }
        return null;
    }
}
