package com.gardaria.jloox.web;

/**
 * This class manages frames (as described in .html pages) such as 
 * LxWebToolbarFrameManager and LxWebImageFrameManager classes.
 */
public abstract class LxWebFrameManager
{

    /**
     * Styles of this frame manager.
     */
    private static String _style = null;

    /**
     * HTML and styles relative to this frame manager.
     */
    private static String _html = null;

    /**
     * The web context holding the global settings.
     */
    private LxWebContext _globals = null;

    /**
     * Defines the name of this frame manager.
     */
    private String _name = "Frame";

    /**
     * Defines the x position of this frame manager within the generated page.
     */
    private int _x = 0;

    /**
     * Defines the y position of this frame manager within the generated page.
     */
    private int _y = 0;

    /**
     * Defines whether the titlebar this frame manager covers is enabled or not.
     */
    private boolean _titlebarEnabled = false;

    /**
     * Constructs a frame manager with specified global specifications and name.
     * 
     * @param globals The web context.
     * @param name The frame name.
     */
    public LxWebFrameManager(LxWebContext globals, String name)
    {
        // getDescription dereferences globals when the titlebar is enabled.
        _globals = globals;
        _name = name;

        // _style and _html are static and shared by all frame managers of every subclass. They
        // load while either is null.
        if (_style == null || _html == null)
        {
            // read style
            _style = LxWebContext.getResource("FrameStyles");
            // read html
            _html = LxWebContext.getResource("FrameHtml");
        }

    }

    /**
     * Set the name of this frame manager.
     * 
     * @param name Represents the name of this frame manager.
     */
    public void setName(String name)
    {
        _name = name;
    }

    /**
     * Get the name of this frame manager.
     * 
     * @return Represents the name of this frame manager.
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Set the x position of this frame manager within the generated page.
     * 
     * @param x Specifies the x position of this frame manager within the generated page.
     */
    public void setX(int x)
    {
        _x = x;
    }

    /**
     * Get the x position of this frame manager within the generated page.
     * 
     * @return The x position of this frame manager within the generated page.
     */
    public int getX()
    {
        return _x;
    }

    /**
     * Set the y position of this frame manager within the generated page.
     * 
     * @param y Specifies the y position of this frame manager within the generated page.
     */
    public void setY(int y)
    {
        _y = y;
    }

    /**
     * Get the y position of this frame manager within the generated page.
     * 
     * @return The y position of this frame manager within the generated page.
     */
    public int getY()
    {
        return _y;
    }

    /**
     * Enables or disables the titlebar covered by this frame manager.
     * 
     * @param enable True if this frame manager have to display the titlebar it covers,
     *        so that user can move it on the page.
     */
    public void setTitlebarEnabled(boolean enable)
    {
        _titlebarEnabled = enable;
    }

    /**
     * Retrieves the titlebar being enabled or not.
     * 
     * @return True if the titlebar covered by this frame manager is displayed.
     */
    public boolean isTitlebarEnabled()
    {
        return _titlebarEnabled;
    }

    /**
     * Get Global settings.
     * 
     * @return The global settings.
     */
    public LxWebContext getGlobals()
    {
        return _globals;
    }

    /**
     * Get the part of css style which handles the frame.
     * 
     * @return The css style of this frame manager.
     */
    public String getStyles()
    {
        // Works on a copy of the shared template and fills the per-instance placeholders. Example:
        // with x = 10, "%frameX%" becomes "10".
        String s = new String(_style);
        s = LxWebContext.replace(s, "%frameName%", _name);
        s = LxWebContext.replace(s, "%frameX%", getX() + "");
        s = LxWebContext.replace(s, "%frameY%", getY() + "");
        return s;
    }

    /**
     * Retrieves the part of html part which handles the frame.
     * 
     * @return The html part which handles the frame.
     */
    public String getDescription()
    {
        String ret = null;
        String s = new String(_html);
        s = LxWebContext.replace(s, "%frameName%", _name);

        // With the titlebar disabled, the markers become HTML comment delimiters that hide the
        // titlebar markup between them. %imagesFolder% is left unreplaced on this path.
        if (!_titlebarEnabled)
        {
            s = LxWebContext.replace(s, "%doTitleBar_start%", "<!--");
            s = LxWebContext.replace(s, "%doTitleBar_end%", "-->");
            ret = s;
        }
        else
        {
            // With the titlebar enabled, the markers vanish, so the titlebar markup is rendered
            // with the images folder filled in.
            s = LxWebContext.replace(s, "%imagesFolder%", getGlobals()
                .getImagesFolder());
            s = LxWebContext.replace(s, "%doTitleBar_start%", "");
            s = LxWebContext.replace(s, "%doTitleBar_end%", "");
            ret = s;
        }

        return ret;
    }
}
