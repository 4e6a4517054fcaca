/*
 * Looks up the library's texts and class-path files. A text key is checked first in an override
 * table filled by set, then in a resource bundle that is loaded on first use, and then falls back
 * to the caller's default. Images and icons are built from class loader URLs, and a missing file
 * yields null.
 */
package com.gardaria.jloox;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The library's texts and images. Texts come from the bundle
 * <code>com.gardaria.jloox.resources.Resources</code>, unless <code>set</code> overrode them;
 * images and other files are looked up on the class path.
 */
public final class Resources {
    static final String BUNDLE = "com.gardaria.jloox.resources.Resources";

    private static final Hashtable _overrides = new Hashtable();
    private static ResourceBundle _bundle;

    private Resources() {
    }

    /**
     * Synchronized so that concurrent first calls load the bundle once. If getBundle throws,
     * _bundle stays null and the next call tries again.
     */
    static synchronized ResourceBundle getResourceBundle() {
        if (_bundle == null)
            _bundle = ResourceBundle.getBundle(BUNDLE);
        return _bundle;
    }

    /**
     * The text for a key, or <code>def</code> when there is none.
     */
    public static String get(final String key, final String def) {
        final String override = (String)_overrides.get(key);
        if (override != null)
            return override;
        try {
            // A missing bundle and a missing key both raise MissingResourceException, so either
            // case returns def.
            return getResourceBundle().getString(key);
        } catch (MissingResourceException e) {
            return def;
        }
    }

    static void set(final String key, final String value) {
        // A null value drops the override, so the bundle text or the default shows again.
        if (value == null)
            _overrides.remove(key);
        else
            _overrides.put(key, value);
    }

    static URL getURL(final String name) {
        // The class loader resolves names from the class-path root, so a name is written without a
        // leading slash.
        return name == null ? null : Resources.class.getClassLoader().getResource(name);
    }

    static Image getImage(final String name) {
        final URL url = getURL(name);
        return url == null ? null : Toolkit.getDefaultToolkit().getImage(url);
    }

    static Icon getIcon(final String name) {
        final URL url = getURL(name);
        return url == null ? null : new ImageIcon(url);
    }
}
