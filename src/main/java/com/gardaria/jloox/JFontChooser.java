/*
 * Shows a confirm dialog with a family list, a style list and an editable size list, starting from
 * the current font or the library's default font, and keeps the font that was chosen.
 */
package com.gardaria.jloox;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Asks for a font: a family, a style and a size. <code>getFont</code> gives null after a cancel.
 */
public class JFontChooser {
    private Font _font;
    private Locale _locale = Locale.getDefault();

    public JFontChooser() {
    }

    public void setFont(final Font font) {
        _font = font;
    }

    public Font getFont() {
        return _font;
    }

    public void setLocale(final Locale locale) {
        _locale = locale;
    }

    public void showDialog(final Component parent) {
        final Font font = _font != null ? _font : Lx.getDefaultFont();
        final JComboBox family = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment()
                                               .getAvailableFontFamilyNames(_locale));
        // A family that is missing from the list leaves the combo box's first entry selected.
        family.setSelectedItem(font.getFamily());
        final JComboBox style = new JComboBox(new String[] { "Plain", "Bold", "Italic", "Bold italic" });
        // The list order matches Font.PLAIN, BOLD, ITALIC and BOLD|ITALIC, which are 0 to 3, so
        // the selected index is the style value itself.
        style.setSelectedIndex(font.getStyle());
        final JComboBox size = new JComboBox(new Integer[] { new Integer(8), new Integer(10), new Integer(12),
                                                             new Integer(14), new Integer(18), new Integer(24),
                                                             new Integer(36), new Integer(48) });
        size.setEditable(true);
        // The box is editable, so a size that is not listed, such as 11, is still shown.
        size.setSelectedItem(new Integer(font.getSize()));
        final JPanel panel = new JPanel();
        panel.add(family);
        panel.add(style);
        panel.add(size);
        // Closing the window also returns something other than OK_OPTION, so it counts as a
        // cancel.
        if (JOptionPane.showConfirmDialog(parent, panel, Resources.get("fontChooserTitle", "Font"),
                                          JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            _font = null;
            return;
        }
        // A typed size that is not an integer makes parseInt throw NumberFormatException.
        _font = new Font((String)family.getSelectedItem(), style.getSelectedIndex(),
                         Integer.parseInt(size.getSelectedItem().toString()));
    }
}
