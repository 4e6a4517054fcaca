package com.gardaria.jloox.web;

import com.gardaria.jloox.LxComponent;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Its aim is to store image map informations for each component in such a way 
 * it can generate <Map> region of image.
 * 
 */
public class LxWebImageMapDescriptor
{

    /**
     * Defines that the hrefs target is _self. 
     */
    public static final String TARGET_SELF = "_self";

    /**
     * Defines that the hrefs target is _blank.
     */
    public static final String TARGET_BLANK = "_blank";

    /**
     * Defines that the hrefs target is _parent.
     */
    public static final String TARGET_PARENT = "_parent";

    /**
     * Defines that the hrefs target is _top.
     */
    public static final String TARGET_TOP = "_top";

    /**
     * Stores data for each element.
     */
    private Hashtable _areas = null;

    /**
     * The web context holding the global settings.
     */
    private LxWebContext _globals = null;

    /**
     * Instantiates a descriptor for a page generated with the specified global
     * settings.
     * 
     * @param globals The web context.
     */
    public LxWebImageMapDescriptor(LxWebContext globals)
    {
        _globals = globals;
        // Hashtable rejects null keys, and its iteration order, and so the order of areas in
        // getDescription, is unspecified.
        _areas = new Hashtable();
    }

    /**
     * Adds a component.
     * 
     * @param comp To be associated with an area.
     */
    public void addArea(LxComponent comp)
    {
        // Adding a component again replaces its Data and drops its url, target, tooltip and menus.
        _areas.put(comp, new Data());
    }

    /**
     * Removes a component.
     * 
     * @param comp To be removed.
     */
    public void removeArea(LxComponent comp)
    {
        Data area = (Data)_areas.get(comp);
        area = null;
        // Removing a component that was never added is a no-op.
        _areas.remove(comp);
    }

    /**
     * Sets the url for an area.
     * 
     * @param comp The area.
     * @param url The url.
     */
    public void setUrl(LxComponent comp, String url)
    {
        // Without an explicit target, links open in the same frame.
        setUrl(comp, url, TARGET_SELF);
    }

    /**
     * Sets the url and target for an area.
     * 
     * @param comp The area.
     * @param url The url.
     * @param urlTarget The target url (TARGET_BLANK, TARGET_PARENT, etc.)
     */
    public void setUrl(LxComponent comp, String url, String urlTarget)
    {
        // The component must have been added with addArea first; otherwise area is null and this
        // throws NullPointerException. The getters below share this rule.
        Data area = (Data)_areas.get(comp);
        area._url = url;
        area._urlTarget = urlTarget;
    }

    /**
     * Returns the url corresponding to a an area.
     * 
     * @param comp The area.
     * 
     * @return The url.
     */
    public String getUrl(LxComponent comp)
    {
        return ((Data)_areas.get(comp))._url;
    }

    /**
     * Returns the target url corresponding to a an area.
     * 
     * @param comp The area.
     * 
     * @return The target url.
     */
    public String getUrlTarget(LxComponent comp)
    {
        return ((Data)_areas.get(comp))._urlTarget;
    }

    /**
     * Sets the tooltip to be displayed when mouse will be over this area.
     * 
     * @param comp The area.
     * @param tooltip The tooltip to be displayed.
     */
    public void setTooltip(LxComponent comp, String tooltip)
    {
        ((Data)_areas.get(comp))._tooltip = tooltip;
    }

    /**
     * Retrieves the tooltip text contained by this area.
     * 
     * @param comp The area.
     * 
     * @return The corresponding tooltip.
     */
    public String getTooltip(LxComponent comp)
    {
        return ((Data)_areas.get(comp))._tooltip;
    }

    /**
     * Sets the drop-down menu.
     * 
     * @param comp The component to add the menu to.
     * @param menuItems The items list.
     * @param menuItemsUrl The items url.
     */
    public void setMenuItems(LxComponent comp, 
                             String menuItems[], 
                             String menuItemsUrl[])
    {
        // The arrays are stored by reference, and their lengths are not checked against each
        // other.
        Data area = (Data)_areas.get(comp);
        area._menuItems = menuItems;
        area._menuItemsUrl = menuItemsUrl;
    }

    /**
     * Retrieves menu items for a component.
     * 
     * @param comp To looj up.
     * 
     * @return The array of string representing the menu.
     */
    public String[] getMenuItems(LxComponent comp)
    {
        return ((Data)_areas.get(comp))._menuItems;
    }

    /**
     * Retrieves menu items url for a component.
     * 
     * @param comp The component.
     * 
     * @return The array of string representing menu items url.
     */
    public String[] getMenuItemsUrl(LxComponent comp)
    {
        return ((Data)_areas.get(comp))._menuItemsUrl;
    }

    /**
     * Semi-public API.
     * 
     * @param mapName Name of the map.
     * 
     * @return The String describing the area map.
     */
    public String getDescription(String mapName)
    {
        String s = "";

        int minX = 0;
        int minY = 0;
        int maxX = 0;
        int maxY = 0;
        // mapName must equal the name used in the image's usemap attribute.
        s += "<map name=\"" + mapName + "\">" + "\n";

        Enumeration components = _areas.keys();
        while (components.hasMoreElements())
        {

            LxComponent comp = (LxComponent)components.nextElement();
            String name = comp.getName();
            // Bounds are truncated to int, and the maximum comes from the truncated origin plus
            // the truncated size. Example: x = 10.7, width = 5.6 gives 10 and 15.
            minX = (int)comp.getBounds().getX();
            minY = (int)comp.getBounds().getY();
            maxX = minX + (int)comp.getBounds().getWidth();
            maxY = minY + (int)comp.getBounds().getHeight();
            String url = getUrl(comp);
            // A null tooltip becomes an empty Title. A null url or target is written as the text
            // "null" by string concatenation.
            String tooltip = getTooltip(comp) != null ? getTooltip(comp) : "";
            String urlTarget = getUrlTarget(comp);
            String menuItems[] = getMenuItems(comp);
            String menuItemsLine = "";
            if (menuItems != null)
            {
                for (int k = 0; k < menuItems.length; k++)
                {
                    // Every item is followed by a comma, including the last. Example: {"A", "B"}
                    // gives "A,B,". A comma inside an item cannot be told apart from a separator.
                    menuItemsLine += menuItems[k] + ",";
                }
            }
            String menuItemsUrl[] = getMenuItemsUrl(comp);
            String menuItemsUrlLine = "";
            if (menuItemsUrl != null)
            {
                for (int k = 0; k < menuItemsUrl.length; k++)
                {
                    menuItemsUrlLine += menuItemsUrl[k] + ",";
                }
            }
            // Values are inserted as they are, so a double quote inside one ends its attribute
            // early. menuItems and menuItemsUrl are not standard HTML area attributes.
            s += "\t<area name=\"" +
                name +
                "\" shape=\"rect\" coords=\"" +
                minX +
                "," +
                minY +
                "," +
                maxX +
                "," +
                maxY +
                "\" href=\"" +
                url +
                "\" " +
                " target=\"" +
                urlTarget +
                "\" " +
                "Title=\"" +
                tooltip +
                "\" " +
                "menuItems=\"" +
                menuItemsLine +
                "\" " +
                " menuItemsUrl=\"" +
                menuItemsUrlLine +
                "\"" +
                " >" +
                "\n";
        }

        s += "</map>" + "\n";

        return s;
    }

    /**
     * Inner class allowing areas to have links.
     */
    class Data
    {
        public String _url = null;

        /**
         * New areas default to the _self target, while url, tooltip and menus start null.
         */
        public String _urlTarget = TARGET_SELF;

        public String _tooltip = null;

        public String _menuItems[] = null;

        public String _menuItemsUrl[] = null;

        /**
         * Constructor (empty).
         */
        public Data()
        {
        }
    }
}
