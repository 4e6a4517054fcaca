package com.gardaria.jloox.web;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

/**
 * This class is used to display a view in a titlebar within a web page.
 * A pre-defined page having great html options (such as integrated javascript),
 * images are displayed by this frame manager.
 * 
 */
public class LxWebImageFrameManager extends LxWebFrameManager
{

    /**
 * Constant defining an integer value to get user to generate an image in JPG format.
 */
public static final int TYPE_JPEG = 0;

    /**
 * Constant defining an integer value to get user to generate an image in PNG format.
 */
public static final int TYPE_PNG = 1;

    /**
     * Styles of this image frame.
     */
    public static String _imageFrameStyles = null;

    /**
     * Html part of this image frame.
     */
    public static String _imageFrameHtml = null;

    /**
     * Reference to the diagram view.
     */
    private LxAbstractView _view = null;

    /**
     * Reference to the diagram graph.
     */
    private LxAbstractGraph _graph = null;

    /**
     * The name of the image to display.
     */
    private String _imageName = "image";

    /**
     * Width of the image.
     */
    private int _w = 0;

    /**
     * Height of the image.
     */
    private int _h = 0;

    /**
     * A descriptor indicating where reside the elements to allow the use of map areas.
     */
    private LxWebImageMapDescriptor _mapDescriptor = null;

    /**
     * Instantiates a frame manager for a page generated with the specified global 
     * settings and which will contain an image.
     * 
     * @param globals The web context.
     * @param name The image name (image file is generated with this image name plus
     *        a file type extension (according to next user specified options).
     */
    public LxWebImageFrameManager(LxWebContext globals, String name)
    {
        super(globals, name);
        // The image templates are static and shared. Like the parent templates, they load
        // while either field is null.
        if (_imageFrameHtml == null || _imageFrameStyles == null)
        {
            // read style
            _imageFrameStyles = LxWebContext.getResource("ImageFrameStyles");
            // read html
            _imageFrameHtml = LxWebContext.getResource("ImageFrameHtml");
        }
    }

    /**
     * Sets the view component sharing this model and which aim to be refreshed with
     * the provided view renderer.
     * 
     * @param view Reference to the diagram view.
     */
    public void setView(LxAbstractView view)
    {
        _view = view;
        // view must be non-null. The graph is captured now, so getBufferedImage uses this graph
        // even if the view later returns another.
        _graph = _view.getGraph();
    }

    /**
     * Sets the frame width.
     * 
     * @param w Width to apply.
     */
    public void setWidth(int w)
    {
        _w = w;
    }

    /**
     * Retrieves the frame width.
     * 
     * @return The frame width.
     */
    public int getWidth()
    {
        return _w;
    }

    /**
     * Sets the frame height.
     * 
     * @param h Height to apply.
     */
    public void setHeight(int h)
    {
        _h = h;
    }

    /**
     * Retrieves the frame height.
     * 
     * @return The frame height.
     */
    public int getHeight()
    {
        return _h;
    }

    /**
     * Sets the image name (it does not test if the image has already been generated
     * and if it is so, will erase the previous one).
     * 
     * @param imageName The new image name.
     */
    public void setImageName(String imageName)
    {
        _imageName = imageName;
    }

    /**
     * Retrieves the image name that will be used for image generation.
     * 
     * @return The image name.
     */
    public String getImageName()
    {
        return _imageName;
    }

    /**
     * Sets the descriptor whose aims is to drive the use of map areas.
     * 
     * @param mapDescriptor The descriptor.
     */
    public void setMapDescriptor(LxWebImageMapDescriptor mapDescriptor)
    {
        _mapDescriptor = mapDescriptor;
    }

    /**
     * Retrieves the descriptor whose aims is to drive the use of map areas.
     * 
     * @return The descriptor.
     */
    public LxWebImageMapDescriptor getMapDescriptor()
    {
        return _mapDescriptor;
    }

    public String getStyles()
    {
        // Parent frame rules come first, and the image-viewer rules are appended after them.
        String parent = super.getStyles();
        String s = new String(_imageFrameStyles);
        s = LxWebContext.replace(s, "%imageViewerWidth%", getWidth() + "");
        s = LxWebContext.replace(s, "%imageViewerHeight%", getHeight() + "");
        return parent + s;
    }

    public String getDescription()
    {
        // Every call renders and writes the image file before building HTML, so setView must have
        // been called.
        generateImage(TYPE_JPEG);
        String s = new String(_imageFrameHtml);
        s = LxWebContext.replace(s, "%imageName%", _imageName);
        // Without a descriptor, %imageMapDescription% and %imageMapTag% become empty.
        if (_mapDescriptor != null)
        {
            // The map is named after the image plus "Map", and usemap points to it with '#'.
            // Example: imageName "diag" gives map "diagMap" and usemap="#diagMap".
            s = LxWebContext.replace(s,
                                     "%imageMapDescription%",
                                     _mapDescriptor
                                         .getDescription(_imageName + "Map"));
            s = LxWebContext.replace(s, "%imageMapTag%", "usemap=\"#" +
                _imageName + "Map\"");
        }
        else
        {
            s = LxWebContext.replace(s, "%imageMapDescription%", "");
            s = LxWebContext.replace(s, "%imageMapTag%", "");
        }

        // The image HTML is inserted at %frameContent% before the later replacements. Those
        // replacements therefore also reach placeholders inside the image HTML, such as
        // %generatedImagesFolder%.
        String parent = super.getDescription();
        parent = LxWebContext.replace(parent, "%contentAlignment%", "");
        parent = LxWebContext.replace(parent, "%frameContent%", s);
        parent = LxWebContext.replace(parent, "%generatedImagesFolder%",
                                      getGlobals().getGeneratedImagesFolder());
        // The titlebar is as wide as the frame.
        parent = LxWebContext.replace(parent, "%titlebarWidth%", getWidth() +
            "");
        return parent;
    }

    /**
     * Retrieves a buffered image representing the diagram.
     * 
     * @return A buffered image representing the diagram.
     */
    private BufferedImage getBufferedImage()
    {
        // The image size is the graph bounds truncated to int. A width or height of 0 makes the
        // BufferedImage constructor throw IllegalArgumentException.
        int w = (int)_graph.getBounds2D().getWidth();
        int h = (int)_graph.getBounds2D().getHeight();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();

        // TYPE_INT_RGB has no alpha and starts black, so the white clear gives the page
        // background.
        graphics.setBackground(Color.white);
        graphics.clearRect(0, 0, w, h);
        graphics.setClip(0, 0, w, h);

        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                  RenderingHints.VALUE_ANTIALIAS_ON);
        // Antialiasing is switched on for the view and stays on after this call.
        _view.setAntialiasingActivated(true);

        // The view paints in its own coordinates, and anything beyond w by h is clipped.
        _view.paintComponent(graphics);
        return image;
    }

    /**
     * Generate image for a specified type.
     * 
     * @param type Type representing image file format (JPEG, etc.)
     */
    private void generateImage(int type)
    {
        BufferedImage image = getBufferedImage();
        if (type == TYPE_JPEG)
        {
            try
            {
                // The file goes to the local path, while the page refers to it through the
                // generated images folder. With the defaults it is "./generatedimages/image.jpg",
                // and both settings must point to the same directory.
                File file = new File(getGlobals()
                    .getGeneratedImagesLocalPath() + "/" + _imageName + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                try
                {
                    JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
                    JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(image);
                    // Quality 1.0 is the highest. false leaves the quantization tables unforced
                    // to baseline.
                    param.setQuality(1f, false);
                    encoder.setJPEGEncodeParam(param);
                    encoder.encode(image);
                }
                finally
                {
                    out.close();
                }
            }
            catch (Exception e)
            {
                // Errors are printed and swallowed, and getDescription still returns HTML
                // referring to the image.
                e.printStackTrace();
            }
        }
    }

}
