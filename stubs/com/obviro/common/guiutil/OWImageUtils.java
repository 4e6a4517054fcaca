/*
 * Stand-in for the runtime's image utilities, which this project cannot have. Only the members
 * the project calls.
 */
package com.obviro.common.guiutil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class OWImageUtils {
    /**
     * The picture shown in place of a blob that cannot be found: a red cross on white.
     */
    public static ImageIcon getBlobNotFoundImageIcon() {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 16, 16);
        g.setColor(Color.red);
        g.drawLine(2, 2, 13, 13);
        g.drawLine(13, 2, 2, 13);
        g.dispose();
        return new ImageIcon(img);
    }
}
