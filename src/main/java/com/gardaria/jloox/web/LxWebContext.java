package com.gardaria.jloox.web;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class allows each link and center to load .html and .css files in
 * order to generate web pages.
 * 
 */
public class LxWebContext
{

    /**
     * HTML description of scripts.
     */
    private static String _scriptsHtml = null;

    /**
     * Resource bundle holding html information.
     */
    private static ResourceBundle _resources = null;

    /**
     * Name of the folder which contains generated images.
     */
    private String _generatedImagesFolder = "./generatedimages";

    /**
     * Local path of the folder which contains generated images (to allow to insert
     * image in pages while generating them).
     */
    private String _generatedImagesPath = "./generatedimages";

    /**
     * Name of the scripts folder.
     */
    private String _scriptsFolder = "./scripts";

    /**
     * Name of the images folder.
     */
    private String _imagesFolder = "./images";

    /**
     * Constructor (loads scripts.html resource and stores it withtin _scriptsHtml).
     */
    public LxWebContext()
    {
        // _scriptsHtml is static, so the first construction loads it for every context.
        if (_scriptsHtml == null)
        {
            // If the key is missing this stays null, and the next constructor tries again.
            _scriptsHtml = getResource("ScriptsHtml");
        }
    }

    /**
     * Sets name of the folder which contains generated images.
     * 
     * @param generatedImagesFolder Name of the folder which contains generated images.
     */
    public void setGeneratedImagesFolder(String generatedImagesFolder)
    {
        _generatedImagesFolder = generatedImagesFolder;
    }

    /**
     * Retrieves name of the folder which contains generated images.
     * 
     * @return The name of the folder which contains generated images.
     */
    public String getGeneratedImagesFolder()
    {
        return _generatedImagesFolder;
    }

    /**
     * Sets local path of the folder which contains generated images (to allow to 
     * insert image in pages while generating them).
     * 
     * @param imagePath Local path of the folder which contains generated images.
     */
    public void setGeneratedImagesLocalPath(String imagePath)
    {
        _generatedImagesPath = imagePath;
    }

    /**
     * Retrieves local path of the folder which contains generated images.
     * 
     * @return Local path of the folder which contains generated images.
     */
    public String getGeneratedImagesLocalPath()
    {
        return _generatedImagesPath;
    }

    /**
     * Sets name of the scripts folder.
     * 
     * @param scriptsFolder Name of the scripts folder.
     */
    public void setScriptsFolder(String scriptsFolder)
    {
        _scriptsFolder = scriptsFolder;
    }

    /**
     * Retrieves name of the scripts folder.
     * 
     * @return The name of the scripts folder.
     */
    public String getScriptsFolder()
    {
        return _scriptsFolder;
    }

    /**
     * Sets the images folder.
     * 
     * @param imagesFolder Name of the images folder.
     */
    public void setImagesFolder(String imagesFolder)
    {
        _imagesFolder = imagesFolder;
    }

    /**
     * Retrieves images folder.
     * 
     * @return The name of the images folder.
     */
    public String getImagesFolder()
    {
        return _imagesFolder;
    }

    /**
     * This method is a wrapper to load Strings and read them according to 
     * specified key.
     * 
     * @param key Key of the specified String in the resource.
     * 
     * @return The String contained in the resource.
     */
    static String getResource(String key)
    {
        String s = null;
        String root = "com.gardaria.jloox.web.resources.Resources";
        // The bundle is cached statically after the first lookup. getBundle is outside the try, so
        // a missing bundle propagates as MissingResourceException; only a missing key is caught
        // below.
        if (_resources == null)
        {
            _resources = ResourceBundle.getBundle(root);
        }
        try
        {
            s = _resources.getString(key);
        }
        catch (MissingResourceException mre)
        {
            System.err.println(root + ".properties not found");
            // A missing key yields null, which callers store as their template.
            return null;
        }
        return s;
    }

    /**
     * A search and replace routine to replace occurences of an expression (exp)
     * by another one (newExp) in a String object (original).
     * 
     * @param original The String in which reside occurences of the searched String.
     * @param oldBit The expression to look for.
     * @param newBit The expression to replace with.
     * 
     * @return The native String with searched and replaced expressions.
     */
    static String replace(String original, String oldBit, String newBit)
    {
        int index, start, oldBitLength;
        // oldBit must be non-empty. With length 0, start never advances and the loop does not end.
        oldBitLength = oldBit.length();
        index = original.indexOf(oldBit);
        if (index == -1)
        {
            // With no occurrence, the same String instance is returned.
            return original;
        }
        char[] orig = original.toCharArray();
        StringBuffer buf = new StringBuffer();

        start = 0;
        // loop while we find an occurrence of "replace" string
        while (index != -1)
        {
            // Copies the text between the previous match and this one, then the replacement.
            // Example: replace("a%x%b%x%", "%x%", "1") gives "a1b1".
            buf.append(orig, start, index - start);
            buf.append(newBit);
            start = index + oldBitLength;
            // The search resumes after the replaced text, so matches never overlap and newBit is
            // never rescanned. Example: replace("aaa", "aa", "b") gives "ba".
            index = original.indexOf(oldBit, start);
        }
        // add ending unmodified characters and send back
        buf.append(orig, start, orig.length - start);
        return buf.toString();
    }

    /**
     * Retrieves HTML description of this LxWebContext.
     * 
     * @return The HTML description of this LxWebContext.
     */
    public String getScriptsDescription()
    {
        // Requires the ScriptsHtml resource to have loaded; a null template makes new String throw
        // NullPointerException.
        String s = new String(_scriptsHtml);
        s = replace(s, "%scriptsFolder%", getScriptsFolder());
        return s;
    }
}
