package com.gardaria.jloox.web;

/**
 * This class is a frame manager for a toolbar.
 * 
 */
public class LxWebToolbarFrameManager extends LxWebFrameManager
{

    /**
     * Horizontal unidimentional toolbar.
     */
    public static final int ORIENTATION_HORIZONTAL = 0;

    /**
     * Vertical unidimentional toolbar.
     */
    public static final int ORIENTATION_VERTICAL = 1;

    /**
     * Styles of this web toolbar.
     */
    public static String _toolbarFrameStyles = null;

    /**
     * The Html part of this web toolbar.
     */
    public static String _toolbarFrameHtml = null;

    /**
     * Width of the web toolbar.
     */
    private int _w = 0;

    /**
     * Height of the web toolbar.
     */
    private int _h = 0;

    /**
     * Repesents the orientation (vertical, horizontal) of this web toolbar.
     */
    private int _orientation = ORIENTATION_VERTICAL;

    /**
     * Instantiates a frame manager for a page generated with the specified global 
     * settings and which will contain a web toolbar.
     * 
     * @param globals The global web contexts.
     * @param name The web toolbar name.
     */
    public LxWebToolbarFrameManager(LxWebContext globals, String name)
    {
        super(globals, name);
        // The toolbar templates are static and load while either field is null.
        if (_toolbarFrameHtml == null || _toolbarFrameStyles == null)
        {
            // read style
            _toolbarFrameStyles = LxWebContext.getResource("ToolbarFrameStyles");
            // read html
            _toolbarFrameHtml = LxWebContext.getResource("ToolbarFrameHtml");
        }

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
     * Returns the frame width.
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
     * Returns the frame height.
     * 
     * @return The frame height.
     */
    public int getHeight()
    {
        return _h;
    }

    /**
     * Sets the orientation; any unknown value selects the vertical one.
     * 
     * @param orientation ORIENTATION_HORIZONTAL or ORIENTATION_VERTICAL.
     */
    public void setOrientation(int orientation)
    {
        // The fallback guarantees getOrientation returns one of the two constants.
        if (orientation != ORIENTATION_HORIZONTAL &&
            orientation != ORIENTATION_VERTICAL)
        {
            _orientation = ORIENTATION_VERTICAL;
        }
        else
        {
            _orientation = orientation;
        }
    }

    /**
     * Returns the orientation.
     * 
     * @return ORIENTATION_HORIZONTAL or ORIENTATION_VERTICAL.
     */
    public int getOrientation()
    {
        return _orientation;
    }

    public String getStyles()
    {
        // Parent frame rules come first, and the toolbar size rules are appended after them.
        String parent = super.getStyles();

        String s = new String(_toolbarFrameStyles);
        s = LxWebContext
            .replace(s, "%toolbarWidth%", getWidth() + "");
        s = LxWebContext.replace(s, "%toolbarHeight%", getHeight() +
            "");

        return parent + s;
    }

    public String getDescription()
    {
        String html = new String(_toolbarFrameHtml);
        // %doHorizontalToolbar% becomes empty for a horizontal toolbar and a line break for a
        // vertical one, which stacks the items.
        if (getOrientation() == ORIENTATION_HORIZONTAL)
        {
            html = LxWebContext.replace(html, "%doHorizontalToolbar%",
                                        "");
        }
        else
        {
            html = LxWebContext.replace(html, "%doHorizontalToolbar%",
                                        "<br>");
        }

        // The toolbar HTML is inserted before %imagesFolder% is replaced. That replacement
        // therefore covers placeholders inside the toolbar template and any the parent left when
        // the titlebar is disabled.
        String parent = super.getDescription();
        // Toolbar content is centred, unlike image frames, which use no alignment.
        parent = LxWebContext.replace(parent, "%contentAlignment%",
                                      "align=\"CENTER\"");
        parent = LxWebContext.replace(parent, "%frameContent%", html);
        parent = LxWebContext.replace(parent, "%imagesFolder%",
                                      getGlobals().getImagesFolder());
        parent = LxWebContext.replace(parent, "%titlebarWidth%", getWidth() +
            "");
        return parent;
    }

}
