package com.gardaria.jloox;

import java.awt.Paint;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * This class stores the CustomDrwaInfo object (throughout themes) of each link.
 * The purpose of this class is that CustomDrawInfo being heavy in memory, we preferre
 * to reference only one object instead of several ones.
 * If two links have the same CustomInfo object, the first creation of the object is
 * stored in a Vector, and when a center needs another CustomInfo object, this one
 * is compared to others. If two object are equals, then the second one is destroyed,
 * the reference to the first one is returned to the caller. When a LxAbstractLink s
 * nees to delete its CustomDrawInfo, it's not deleted for real, but its reference is
 * reseted to null. This allows LxAbstractLink s to keep a control on a common
 * CustomDrwaInfo used by several objects.
 * 
 * @see CustomDrawInfo
 */
class ThemeRepository
{

    /** The vector containing themes. */
    Vector _repository;

    /**
     * Creates an instance of ThemeRepository.
     */
    public ThemeRepository()
    {
        // The Vector starts with room for 10 themes and grows by 10 each time it fills.
        _repository = new Vector(10, 10);
    }

    /**
     * Checks whether an identical theme of the given one already exists in the
     * theme repository.
     * <p>
     * If the same theme if found, a reference to this link
     * is returned (the one in the repository), but if no existing theme match
     * the given one, the given theme is added to the repository and a reference
     * to it is returned.
     * 
     * @param link The link requesting for custom draw information.
     * @param shapes Holds an array of pre-calculated GeneralPath.
     * @param linePaint Holds an array of Paint.
     * @param fillPaint Holds an array of Paint.
     * 
     * @return A CustomDrwaInfo reference which contains the given parameters.
     */
    public CustomDrawInfo requestTheme(LxAbstractLink link, 
                                       GeneralPath shapes[], 
                                       Paint linePaint[], 
                                       Paint fillPaint[])
    {
        // A candidate holding the given arrays. It is kept only if no stored theme matches it;
        // otherwise the stored one replaces it.
        CustomDrawInfo theme = new CustomDrawInfo();
        theme._shapes = shapes;
        theme._linePaint = linePaint;
        theme._fillPaint = fillPaint;

        int nb = _repository.size();
        boolean found = false;
        int i = 0;
        // The scan stops at the first match, so every requester shares the earliest stored equal
        // theme.
        while (i < nb && !found)
        {
            CustomDrawInfo stored = (CustomDrawInfo)_repository.get(i);
            // Matching uses graphicallyEquals, not object identity, so separately built but equal
            // arrays still share one theme.
            if (stored.graphicallyEquals(theme))
            {
                found = true;
                theme = stored;
            }
            i++;
        }
        if (!found)
        {
            _repository.add(theme);
        }

        // The count grows only when the link does not already hold this theme, so a link asking
        // again for its own look is not counted twice.
        if (theme != link._customDrawInfo)
        {
            theme._nbLinks++;
        }

        return theme;
    }

    /**
     * Signs the theme repository that the link is not anymore interested
     * in the theme it had.
     * This theme cannot be easily removed from the repository, because
     * another link could be interested in the same object. This method
     * maintains a count of number of links interested in a theme; when
     * none of them is interested in the theme, the theme is removed
     * from the repository.
     * 
     * @param link The link which does not anymore need its theme.
     * @param themeToBeReleased The theme to be released.
     */
    public void releaseTheme(LxAbstractLink link, 
                             CustomDrawInfo themeToBeReleased)
    {
        // Releasing a null theme does nothing.
        if (themeToBeReleased == null)
        {
            return;
        }

        // A count already at zero is left alone, so _nbLinks never goes negative and the theme is
        // not removed here.
        if (themeToBeReleased._nbLinks == 0)
        {
            return;
        }

        themeToBeReleased._nbLinks--;

        if (themeToBeReleased._nbLinks <= 0)
        {
            // Vector.remove(Object) matches by equals and removes only the first equal element.
            _repository.remove(themeToBeReleased);
        }

    }

    /**
     * Returns the index of the given theme in the repository.
     * 
     * @param themeToBeChecked The theme to find out.
     * 
     * @return The index of the theme in repository.
     */
    public int getThemeIndex(CustomDrawInfo themeToBeChecked)
    {
        // Vector.indexOf matches by equals and returns -1 when the theme is absent.
        return _repository.indexOf(themeToBeChecked);
    }

    /**
     * Returns theme situated at specified index.
     * 
     * @param indx Index of the theme to be retrieved.
     * 
     * @return The theme referenced by the specified index.
     */
    public CustomDrawInfo getTheme(int indx)
    {
        // Only the upper bound is tested. Callers must pass a non-negative index; an index at or
        // past the end yields null.
        if (indx < _repository.size())
        {
            return (CustomDrawInfo)_repository.get(indx);
        }
        else
        {
            return null;
        }
    }

    /**
     * Saves the theme repository.
     * 
     * @param outs The stream in which the theme repository is saved.
     * 
     * @exception IOException If an I/O error has occurred.
     */
    public void save(OutputStream outs) throws IOException
    {
        int nb = _repository.size();
        // Layout: the theme count, then for each theme its link count followed by its own saved
        // data. read must consume the same order.
        LxSaveUtils.writeInt(outs, nb);
        for (int i = 0; i < nb; i++)
        {
            CustomDrawInfo theme = (CustomDrawInfo)_repository.get(i);
            LxSaveUtils.writeInt(outs, theme._nbLinks);
            theme.save(outs);
        }

    }

    /**
     * Reads a theme repository.
     * 
     * @param ins The stream in which the theme repository was previously saved.
     * @param version The version used to save this theme repository.
     * 
     * @exception IOException If an I/O error has occurred.
     */
    public void read(InputStream ins, String version) throws IOException
    {
        // Mirrors the layout written by save.
        int nbThemes = LxSaveUtils.readInt(ins);
        for (int i = 0; i < nbThemes; i++)
        {
            int nbLinks = LxSaveUtils.readInt(ins);
            CustomDrawInfo theme = CustomDrawInfo.readTheme(ins, version);
            // The saved link count overrides whatever readTheme set.
            theme._nbLinks = nbLinks;
            // A theme equal to one already present is skipped, together with its saved count, so
            // reading into a filled repository adds no duplicates.
            if (!contains(theme))
            {
                _repository.add(theme);
            }
        }
    }

    /**
     * Checks whether the repository contains the given theme.
     * 
     * @param theme The custom draw information.
     * 
     * @return True if the repository contains the given custom draw information,
     *         False otherwise.
     */
    public boolean contains(CustomDrawInfo theme)
    {
        boolean result = false;

        int nb = _repository.size();
        for (int i = 0; i < nb; i++)
        {
            // theme must be non-null because equals is called on it.
            if (theme.equals(getTheme(i)))
            {
                result = true;
                break;
            }
        }
        return result;
    }

}
