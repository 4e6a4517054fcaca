package com.gardaria.jloox;

import java.awt.geom.Point2D;
import java.lang.reflect.Constructor;
import java.net.URL;

import javax.swing.JOptionPane;

/**
 * Creates an image element at the clicked point from an image chosen in a dialog.
 */
class LxAbstractImage$6 extends LxElement.PointCreation {
    private final LxAbstractView view;
    private final Class target;

    LxAbstractImage$6(final LxAbstractView lxabstractview, final LxAbstractView lxabstractview1, final Class targetClass) {
        super(lxabstractview);
        view = lxabstractview1;
        target = targetClass;
    }

    public LxElement create(LxAbstractGraph lxabstractgraph, Point2D point2d) {
        try {
            URL url = LxAbstractImage._showImageDialog(
                JOptionPane.getFrameForComponent(view), null);
            // Cancelling the dialog creates nothing.
            if (url == null) {
                return null;
            }
            // The target class must have a public (LxContainer, Rectangle2D, URL) constructor. The
            // Class objects are looked up once and then cached in static fields.
            Class[] aclass = new Class[3];
            aclass[0] = LxAbstractImage.containerClass != null
                ? LxAbstractImage.containerClass
                : (LxAbstractImage.containerClass = LxAbstractImage
                .classForName("com.gardaria.jloox.LxContainer"));
            aclass[1] = LxAbstractImage.rectangle2DClass != null
                ? LxAbstractImage.rectangle2DClass
                : (LxAbstractImage.rectangle2DClass = LxAbstractImage
                .classForName("java.awt.geom.Rectangle2D"));
            aclass[2] = LxAbstractImage.urlClass != null
                ? LxAbstractImage.urlClass
                : (LxAbstractImage.urlClass = LxAbstractImage
                .classForName("java.net.URL"));
            Constructor constructor = target.getConstructor(aclass);
            // The zero-size rectangle only fixes the top-left corner at the click point.
            LxAbstractImage lxabstractimage = (LxAbstractImage) constructor
                .newInstance(new Object[] {
                    view.getGraph(),
                    new Rectangle2DDouble(point2d.getX(), point2d.getY(), 0D, 0D),
                    url});
            // A failed load is taken out of the graph again, so no broken element is left behind.
            if (lxabstractimage._image._error) {
                view.getGraph().remove(lxabstractimage);
                return null;
            } else {
                return lxabstractimage;
            }
        } catch (Exception exception) {
            // Any reflection or load failure is printed and yields null.
            System.err.println((new StringBuffer()).append("ex: ")
                .append(exception).toString());
        }
        return null;
    }
}
