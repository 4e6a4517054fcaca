package com.gardaria.evbelix;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.editor.JLooxMaker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
* Design graphic user interface.
*/

public class OWLooxMaker extends JPanel { 
    private JLooxMaker _editor = null;

    /**
    * Build an OWLooxMaker with JLooxMaker by default.
    */
    public OWLooxMaker() {
        super();
        // The editor supplies its own menu bar. The bar takes the north slot and the editor fills
        // the center.
        _editor = new JLooxMaker();
        JMenuBar menuBar = _editor.getMenuBar();
        this.setLayout(new BorderLayout());
        this.add(_editor, BorderLayout.CENTER);
        this.add(menuBar, BorderLayout.NORTH);
    }

    /**
    * Clear the Editor content.
    */
    public void clear() {
        LxAbstractGraph graph = _editor.getGraph();
        graph.removeAll();
    }

    /**
    * Close the OWLooxMaker panel.
    */
    public void close() {
        this.setVisible(false);
    }

    /**
    * Return an array of all used identifiers in the design.
    */
    public String[] getAllIds() {
        LxAbstractGraph graph = _editor.getGraph();
        // Ids follow component order, so ids[i] names component i.
        String[] ids = new String[graph.getComponentCount()];
        for (int i = 0; i < graph.getComponentCount(); i++) {
            ids[i] = new String(graph.getComponent(i).getName());
        }
        return ids;
    }

    /**
    * Return a indication about the animation process.    
    */
    public boolean getAnimationEnabled() {
        // Same value as isAnimationEnabled.
        return isAnimationEnabled();
    }

    /**
    * Return the value of the animation period in millisecond.    
    */
    public int getAnimationPeriod() {
        return _editor.getGraph().getAnimationPeriod();
    }

    /**
    * Return a indication about the blinking process.    
    */
    public boolean getBlinkingEnabled() {
        return isBlinkingEnabled();
    }

    /**
    * Return the value of the blinking period in millisecond.    
    */
    public int getBlinkingPeriod() {
        return _editor.getGraph().getBlinkingPeriod();
    }

    /**
    * Produce a drawing from the design.
    */
    public OWLooxDrawing getDrawing() {
        // The drawing is a byte snapshot taken now, so later edits in the editor do not change it.
        return new OWLooxDrawing(_editor.getGraph());
    }

    /**
    * Return the east part of the tool bar.
    */
    public JToolBar getEastToolBar() {
        return _editor.getToolBar("east");
    }

    /**
    * Produce an image icon from the design.
    * The image size is given by width and height arguments.
    */
    public ImageIcon getIcon(int w, int h) {
        // The background defaults to white.
        return getIcon(w, h, Color.white);
    }

    /**
    * Produce an image icon from the design.
    * The image size is given by width and height arguments.
    * The background color is given by Color arguments.
    */
    private ImageIcon getIcon(int w, int h, Color background) {
        LxAbstractGraph graph = _editor.getGraph();
        // Renders the current graph at w by h pixels on the background colour.
        Image image = graph.createImage(w, h, background, true);
        if (image == null) {
            // An empty design has no image: it gets a blank one.
            image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(background);
            g.fillRect(0, 0, w, h);
            g.dispose();
        }
        return new ImageIcon(image);
    }

    /**
    * Return the menu bar.
    */
    public JMenuBar getMenuBar() {
        return _editor.getMenuBar();
    }

    /**
    * Return the north part of the tool bar.
    */
    public JToolBar getNorthToolBar() {
        return _editor.getToolBar("north");
    }

    /**
    * Return the south part of the tool bar.
    */
    public JToolBar getSouthToolBar() {
        return _editor.getToolBar("south");
    }

    /**
    * Return the west part of the tool bar.
    */
    public JToolBar getWestToolBar() {
        return _editor.getToolBar("west");
    }

    /**
    * Return an byte array from the ImageIcon in parameter.  
    */
    public static byte[] iconToString(ImageIcon icon) {
        // Encodes the icon as PPM, which stringToIcon reads back. saveIcon swallows its own
        // errors, so a failed encoding gives a short or empty array rather than null.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            saveIcon(icon, baos, "ppm");
            baos.close();
            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
    * Return a indication about the animation process.    
    */
    public boolean isAnimationEnabled() {
        return _editor.getGraph().isAnimated();
    }

    /**
    * Return a indication about the blinking process.    
    */
    public boolean isBlinkingEnabled() {
        return _editor.getGraph().isBlinking();
    }

    /**
     * Test window of 500 by 500 pixels.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        OWLooxMaker maker = new OWLooxMaker();
        frame.getContentPane().add(maker);
        frame.setSize(new Dimension(500, 500));
        frame.show();
    }

    /**
    * Read an ImageIcon from a InputStream.
    * Format string give the stream format.
    * Only ppm and gif format are supported.
    */
    public static ImageIcon readIcon(InputStream is, String format) {
        try {
            // The format match ignores case. Any other format, and any read error, returns null.
            if (format.toLowerCase().equals("ppm")) {
                Image image = Toolkit.getDefaultToolkit().
                    createImage(new PpmDecoder(is));
                return new ImageIcon(image);
            } else if (format.toLowerCase().equals("gif")) {
                int count;
                byte[] buffer = new byte[1000];

                // Read the whole stream by 1000 bytes blocks.
                ByteArrayOutputStream gif = new ByteArrayOutputStream();
                // A read may return fewer bytes than asked for before the end, so the loop runs
                // until the end of the stream.
                for (count = is.read(buffer); 
                        count != -1; 
                        count = is.read(buffer)) {
                    gif.write(buffer, 0, count);
                }
                Image image = Toolkit.getDefaultToolkit().createImage(gif.toByteArray());
                return new ImageIcon(image);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
    * save an ImageIcon to a OutputStream.
    * Format string give the stream format.
    * Only ppm and gif format are supported.
    */
    public static void saveIcon(ImageIcon icon, OutputStream os, String format) {
        try {
            Image image = icon.getImage();
            // An unknown format writes nothing. Encoder errors are swallowed, so os may be left
            // partly written. The stream is not closed here.
            if (format.toLowerCase().equals("ppm")) {
                new PpmEncoder(image,os).encode();
            } else if (format.toLowerCase().equals("gif")) {
                new GifEncoder(image,os).encode();
            } 
        } catch (Exception e) {
        }
    }

    /**
    * Set the animation process with the boolean parameter.    
    */
    public void setAnimationEnabled(boolean enabled) {
        _editor.getGraph().setAnimated(enabled);
    }

    /**
    * Set the value of the animation period in millisecond.    
    */
    public void setAnimationPeriod(int ms) {
        _editor.getGraph().setAnimationPeriod(ms);
    }

    /**
    * Set the blinking process with the boolean parameter.    
    */
    public void setBlinkingEnabled(boolean enabled) {
        _editor.getGraph().setBlinking(enabled);
    }

    /**
    * Set the value of the blinking period in millisecond.    
    */
    public void setBlinkingPeriod(int ms) {
        _editor.getGraph().setBlinkingPeriod(ms);
    }

    /**
    * Draw into the design the drawing.
    */
    public void setDrawing(OWLooxDrawing drawing) {
        LxAbstractGraph graph = _editor.getGraph();
        // Clearing first makes the drawing replace the design instead of merging into it.
        graph.removeAll();
        drawing.set(graph);
    }

    /**
    * Give the ID String to the single selected object.
    * Return false when not exactly one object is selected.
    */
    public boolean setIdToSelection(String id) {
        LxAbstractGraph graph = _editor.getGraph();
        // Only an exact single selection gets the name. Zero or several selected objects leave
        // everything unchanged and return false.
        if (graph.getSelectedObjectCount() == 1) {
            LxComponent selected = graph.getSelectedObject(0);
            selected.setName(id);
            return true;
        } else {
            return false;
        }
    }

    /**
    * Return an image icon from the byte array in parameter.  
    */
    public static ImageIcon stringToIcon(byte bytes[]) {
        try {
            // Assumes PPM, the format iconToString writes.
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            return readIcon(bais, "ppm");
        } catch (Exception e) {
            return null;
        }
    }
}
