/*
 * Builds a modal print-setup dialog for an LxAbstractView with four tabs: paper size and margins,
 * the region of the view to print, how that region is laid out across pages, and a per-page
 * preview. Every tab edits one shared LxAbstractView.PrintData held in _data. Each Apply or
 * Default action replaces _data with a new PrintData and then calls the tab change listener, which
 * copies the new values back into the visible tab's fields and repaints its preview. Lengths are
 * stored in points inside the number fields and shown in centimetres or inches; one choice
 * converts every unit-bearing field at once. Callers read the result through getPrintData and
 * getPrintJob.
 */
package com.gardaria.jloox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps a single PrintData at a time, and each of the four preview components reads it again on
 * every repaint, so replacing _data and repainting is all a refresh needs.
 */
class PrintDialog extends JDialog implements LxConstants
{
    // ////////////
    // Variables
    // ////////////

    // Resources
    private static final Insets STD_INSETS = new Insets(3, 3, 3, 3);
    private static final String ACTION = "print-view-dialog";
    /**
     * Keys looked up through Resources.get; each lookup passes an English fallback that is used
     * when the key has no entry.
     */
    private static final String DIALOG_TITLE = "print-view-dialogTitle";
    private static final String DIALOG_PAPER_STR = "print-view-dialogPaperLabel";
    private static final String DIALOG_SELECTION_STR = "print-view-dialogSelectionLabel";
    private static final String DIALOG_PAGES_STR = "print-view-dialogPagesLabel";
    private static final String DIALOG_PREVIEW_STR = "print-view-dialogPreviewLabel";

    // Paper tab
    private static final String DIALOG_FORMAT_STR = "print-view-dialogFormatLabel";
    private static final String DIALOG_CUSTOM_STR = "print-view-dialogCustomLabel";
    private static final String DIALOG_ORIENTATION_STR = "print-view-dialogOrientationLabel";
    private static final String DIALOG_PWIDTH_STR = "print-view-dialogPageWidthLabel";
    private static final String DIALOG_PHEIGHT_STR = "print-view-dialogPageHeightLabel";
    private static final String DIALOG_TOPM_STR = "print-view-dialogTopMarginLabel";
    private static final String DIALOG_BOTTOMM_STR = "print-view-dialogBottomMarginLabel";
    private static final String DIALOG_LEFTM_STR = "print-view-dialogLeftMarginLabel";
    private static final String DIALOG_RIGHTM_STR = "print-view-dialogRightMarginLabel";

    // Selection tab
    private static final String DIALOG_VSTARTX_STR = "print-view-dialogViewStartXLabel";
    private static final String DIALOG_VSTARTY_STR = "print-view-dialogViewStartYLabel";
    private static final String DIALOG_VWIDTH_STR = "print-view-dialogViewWidthLabel";
    private static final String DIALOG_VHEIGHT_STR = "print-view-dialogViewHeightLabel";
    private static final String DIALOG_TRIMMED_STR = "print-view-dialogTrimmedLabel";

    // Pages tab
    private static final String DIALOG_TPOS_STR = "print-view-dialogPrintPositionLabel";
    private static final String DIALOG_TSTARTX_STR = "print-view-dialogPrintStartXLabel";
    private static final String DIALOG_TSTARTY_STR = "print-view-dialogPrintStartYLabel";
    private static final String DIALOG_TWIDTH_STR = "print-view-dialogPrintWidthLabel";
    private static final String DIALOG_THEIGHT_STR = "print-view-dialogPrintHeightLabel";
    private static final String DIALOG_TRESOL_STR = "print-view-dialogPrintResolutionLabel";
    private static final String DIALOG_TPAGES_STR = "print-view-dialogPrintPagesLabel";

    // Preview tab
    private static final String DIALOG_PPAGE_STR = "print-view-dialogPreviewPageLabel";

    // Apply/Default buttons
    private static final String DIALOG_APPLY_STR = "print-view-dialogApplyLabel";
    private static final String DIALOG_PRINT_STR = "print-view-dialogPrintLabel";
    private static final String DIALOG_CLOSE_STR = "print-view-dialogCloseLabel";
    private static final String DIALOG_DEFAULT_ALL_STR = "print-view-dialogDefaultAllLabel";
    private static final String DIALOG_DEFAULT_STR = "print-view-dialogDefaultLabel";

    // Unit
    private static final String DIALOG_UNIT_STR = "print-view-dialogUnitLabel";
    private static final String DIALOG_CM_STR = "print-view-dialogCmLabel";
    private static final String DIALOG_INCH_STR = "print-view-dialogInchLabel";

    // Errors
    private static final String DIALOG_ERROR_TITLE = "print-view-dialogErrorTitle";
    private static final String BAD_FORMAT_ERR = "print-view-dialogBadFormatError";

    // Defaults values
    // Unit
    private static final String UNIT = "print-view-dialogUnit";

    // Paper format
    private static final String PAPER_FORMAT = "print-view-dialogPaperFormat";
    /**
     * Keys under which Resources may hold default paper settings. PAPER_FORMAT is an index into
     * the format combo box, and the size and margin values are read as centimetres, but only when
     * that index selects the Custom entry.
     */
    private static final String PAPER_WIDTH = "print-view-dialogPaperWidth";
    private static final String PAPER_HEIGHT = "print-view-dialogPaperHeight";
    private static final String PAPER_MARGIN_LEFT = "print-view-dialogPaperMarginLeft";
    private static final String PAPER_MARGIN_RIGHT = "print-view-dialogPaperMarginRight";
    private static final String PAPER_MARGIN_TOP = "print-view-dialogPaperMarginTop";
    private static final String PAPER_MARGIN_BOTTOM = "print-view-dialogPaperMarginBottom";
    private static final String PAPER_ORIENTATION = "print-view-dialogPaperOrientation";

    // View selection
    private static final String SELECTION_STARTX = "print-view-dialogSelectionStartX";
    /**
     * When set, these override the view bounds that setSelectionParameters shows in the selection
     * fields.
     */
    private static final String SELECTION_STARTY = "print-view-dialogSelectionStartY";
    private static final String SELECTION_WIDTH = "print-view-dialogSelectionWidth";
    private static final String SELECTION_HEIGHT = "print-view-dialogSelectionHeight";

    // Pages selection
    private static final String PAGES_STARTX = "print-view-dialogPagesStartX";
    /**
     * When set, these override the print bounds, resolution and page count that setPageParameters
     * shows; PAGES_NUMPAGE must parse as an integer.
     */
    private static final String PAGES_STARTY = "print-view-dialogPagesStartY";
    private static final String PAGES_WIDTH = "print-view-dialogPagesWidth";
    private static final String PAGES_HEIGHT = "print-view-dialogPagesHeight";
    private static final String PAGES_RESOLUTION = "print-view-dialogPagesResolution";
    private static final String PAGES_NUMPAGE = "print-view-dialogPagesNumPage";

    // DecimalFormat, JDoubleFields and PrinterJob
    private final DecimalFormat _dformat =
            new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
    /**
     * _dformat and _unit_fields are declared above the JDoubleField fields because instance
     * initializers run in textual order and each JDoubleField constructor uses both. setValue
     * formats through _dformat with a point as the decimal separator, matching what Double.valueOf
     * parses back. Unit-bearing fields register themselves in _unit_fields, which has exactly 11
     * slots, one for each field below created with a nonzero unit: six paper fields, four page
     * position fields and the resolution field.
     */
    private final JDoubleField[] _unit_fields = new JDoubleField[11];
    /**
     * Supplies the default PageFormat that the paper listeners start from, and is handed to
     * callers by getPrintJob.
     */
    private final PrinterJob _printJob = PrinterJob.getPrinterJob();

    // ChangeListener and current Print data
    private ChangeListener _tab_lstnr = null;
    /**
     * Listeners build a fresh PrintData from the parts of the old one they keep rather than
     * editing it, and the preview paint methods read whatever is here when they run.
     */
    LxAbstractView.PrintData _data = null;

    // Preview current page
    int _current_page = 0;

    // ///////////
    // Components
    // ///////////

    // Tab pane
    final JTabbedPane tab_pane;

    // Paper format
    final JDoubleField width_text = new JDoubleField(this, 1, 0);
    /**
     * The second constructor argument is the unit mode: 1 marks a length stored in points and
     * shown in the chosen unit, 0 a plain number that is never converted, and -1 a per-point rate
     * shown per chosen unit.
     */
    final JDoubleField height_text = new JDoubleField(this, 1, 0);
    final JDoubleField top_margin_text = new JDoubleField(this, 1, 0);
    final JDoubleField bottom_margin_text = new JDoubleField(this, 1, 0);
    final JDoubleField left_margin_text = new JDoubleField(this, 1, 0);
    final JDoubleField right_margin_text = new JDoubleField(this, 1, 0);
    final JComponent paper_preview;

    // Selection
    final JDoubleField vstartx_text = new JDoubleField(this, 0, 0);
    /**
     * The view selection fields use unit 0, so they are shown and read in the view's own
     * coordinates whatever unit is chosen.
     */
    final JDoubleField vstarty_text = new JDoubleField(this, 0, 0);
    final JDoubleField vwidth_text = new JDoubleField(this, 0, 0);
    final JDoubleField vheight_text = new JDoubleField(this, 0, 0);
    final JComponent selection_preview;

    // Pages
    final JDoubleField tstartx_text = new JDoubleField(this, 1, 0);
    final JDoubleField tstarty_text = new JDoubleField(this, 1, 0);
    final JDoubleField twidth_text = new JDoubleField(this, 1, 0);
    final JDoubleField theight_text = new JDoubleField(this, 1, 0);
    /**
     * The resolution field inverts the conversion. With centimetres chosen, a stored rate of 2
     * view units per point is shown as about 56.69 per centimetre.
     */
    final JDoubleField tresol_text = new JDoubleField(this, -1, 0);
    final JDoubleField tpages_text = new JDoubleField(this, 0, 1);
    final JComponent pages_preview;

    // Preview
    final JPanel label_btn_page_panel = new JPanel();
    final JPanel border_btn_page_panel = new JPanel(new GridBagLayout());
    final JPanel btn_page_panel = new JPanel();
    final JLabel preview_label;
    final JPanel preview_panel;
    final JComponent global_preview;
    /**
     * The Apply and Default listeners are kept as fields so that updateParameters, the Default-all
     * button and the constructor's final initialisation can invoke them directly with a null
     * event.
     */
    final ActionListener paperApplyListener;
    final ActionListener selectionApplyListener;
    final ActionListener pagesApplyListener;
    final ActionListener paperDefaultListener;
    final ActionListener selectionDefaultListener;
    final ActionListener pagesDefaultListener;

    // /////////////
    // Constructor
    // /////////////
    public PrintDialog(LxAbstractView view)
    {
        // Modal, and owned by the frame that contains the view.
        super(JOptionPane.getFrameForComponent(view), true);

        // Starts from data with no view bounds, format or print bounds. The default listeners run
        // at the end of the constructor replace it before pack.
        _data = view.new PrintData(null, null, null);

        // One border instance is shared by every tab panel and preview: a 6-pixel outer gap, an
        // etched line and a 3-pixel inner gap.
        final CompoundBorder panel_border =
                new CompoundBorder(new EmptyBorder(6, 6, 6, 6), new CompoundBorder(
                        new EtchedBorder(), new EmptyBorder(STD_INSETS)));
        // Frame parameters
        setTitle(Resources.get(DIALOG_TITLE, "Print view"));

        // Paper preview paint method
        paper_preview = new JComponent()
        {
            // Draws the whole page as a white rectangle scaled to fit, the imageable area over it
            // in gray, and a black outline one pixel outside the page. Example: in a 200 by 200
            // component an A4 page of 595 by 842 points gets factor 0.8 × 200/842 ≈ 0.19. The page
            // is then about 113 by 160 pixels, placed at x ≈ 43, y = 20.
            public void paint(Graphics g)
            {
                super.paint(g);

                PageFormat format = _data.getPageFormat();
                double w = getWidth();
                double h = getHeight();
                double p_w = format.getWidth();
                double p_h = format.getHeight();
                // Ensure there are no negative dimensions
                if (p_w <= 0.) p_w = format.getImageableWidth();
                if (p_h <= 0.) p_h = format.getImageableHeight();
                // Factor 0.8 leaves a margin around the page
                double factor = 0.8 * Math.min(w / p_w, h / p_h);
                p_w *= factor;
                p_h *= factor;
                double x = (w - p_w) * 0.5;
                double y = (h - p_h) * 0.5;
                int i_x = (int) x;
                int i_y = (int) y;
                int i_w = (int) p_w;
                int i_h = (int) p_h;
                g.setColor(Color.white);
                g.fillRect(i_x, i_y, i_w, i_h);
                // Imageable area
                int a_x = Math.max(0, (int) (x + format.getImageableX() * factor));
                int a_y = Math.max(0, (int) (y + format.getImageableY() * factor));
                int a_w = Math.min((int) w, (int) (format.getImageableWidth() * factor));
                int a_h = Math.min((int) h, (int) (format.getImageableHeight() * factor));
                g.setColor(Color.gray);
                g.fillRect(a_x, a_y, a_w, a_h);
                g.setColor(Color.black);
                g.drawRect(i_x - 1, i_y - 1, i_w + 2, i_h + 2);
            }
        };
        paper_preview.setPreferredSize(new Dimension(200, 200));
        paper_preview.setBorder(panel_border);

        // Paper contents
        JPanel pPanel = new JPanel();
        JPanel pvPanel = new JPanel();
        JPanel pBottom = new JPanel();

        // Paper fields
        final JComboBox formats = new JComboBox();

        // Available default formats (sizes in points)
        formats.addItem(new DefaultPageFormat("A5", 420.94488188976374, 595.275590551181));
        formats.addItem(new DefaultPageFormat("A4", 595.275590551181, 841.8897637795275));
        formats.addItem(new DefaultPageFormat("A3", 841.8897637795275, 1190.551181102362));
        formats.addItem(new DefaultPageFormat("US executive", 522, 756));
        formats.addItem(new DefaultPageFormat("US legal", 612, 1008));
        formats.addItem(new DefaultPageFormat("US letter", 612, 792));
        // Custom must stay at index 6 and keep width 0, because the paper Default listener tests
        // the index and the combo item listener tests the width.
        formats.addItem(new DefaultPageFormat(Resources.get(DIALOG_CUSTOM_STR, "Custom"), 0, 0));

        JLabel format_label = new JLabel(Resources.get(DIALOG_FORMAT_STR, "Paper format:"));
        JLabel width_label = new JLabel(Resources.get(DIALOG_PWIDTH_STR, "Paper width:"));
        JLabel height_label = new JLabel(Resources.get(DIALOG_PHEIGHT_STR, "Paper height:"));
        JLabel top_margin_label = new JLabel(Resources.get(DIALOG_TOPM_STR, "Top margin:"));
        JLabel bottom_margin_label =
                new JLabel(Resources.get(DIALOG_BOTTOMM_STR, "Bottom margin:"));
        JLabel left_margin_label = new JLabel(Resources.get(DIALOG_LEFTM_STR, "Left margin:"));
        JLabel right_margin_label = new JLabel(Resources.get(DIALOG_RIGHTM_STR, "Right margin:"));
        JLabel orientation_label =
                new JLabel(Resources.get(DIALOG_ORIENTATION_STR, "Orientation:"));

        // Layout
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        pPanel.setLayout(gridbag);
        pPanel.setBorder(panel_border);
        // The same constraints object is reused for every row. Each label takes one cell anchored
        // east, then its field ends the row with REMAINDER, which gives a two-column form.
        c.weighty = 1.0;
        c.weightx = 1;
        c.gridheight = 1;
        c.insets = STD_INSETS;

        // Formats list
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        gridbag.setConstraints(format_label, c);
        pPanel.add(format_label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(formats, c);
        pPanel.add(formats);

        // Width
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        gridbag.setConstraints(width_label, c);
        pPanel.add(width_label);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(width_text, c);
        pPanel.add(width_text);

        // Height
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        gridbag.setConstraints(height_label, c);
        pPanel.add(height_label);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(height_text, c);
        pPanel.add(height_text);

        // Top margin
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        gridbag.setConstraints(top_margin_label, c);
        pPanel.add(top_margin_label);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(top_margin_text, c);
        pPanel.add(top_margin_text);

        // Bottom margin
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        gridbag.setConstraints(bottom_margin_label, c);
        pPanel.add(bottom_margin_label);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(bottom_margin_text, c);
        pPanel.add(bottom_margin_text);

        // Left margin
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        gridbag.setConstraints(left_margin_label, c);
        pPanel.add(left_margin_label);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(left_margin_text, c);
        pPanel.add(left_margin_text);

        // Right margin
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        gridbag.setConstraints(right_margin_label, c);
        pPanel.add(right_margin_label);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(right_margin_text, c);
        pPanel.add(right_margin_text);

        // Orientation
        final JToggleButton portrait_btn =
                new JToggleButton(Resources.getIcon("com/gardaria/jloox/images/portrait.gif"), true);
        final JToggleButton landscape_btn =
                new JToggleButton(Resources.getIcon("com/gardaria/jloox/images/landscape.gif"), false);
        // The group makes the two buttons exclusive, so only landscape needs a listener: choosing
        // portrait deselects landscape, which fires it too.
        ButtonGroup bg = new ButtonGroup();
        bg.add(portrait_btn);
        bg.add(landscape_btn);
        landscape_btn.addItemListener(new ItemListener()
        {
            // Runs when the button is selected or deselected, and applies the orientation.
            public void itemStateChanged(ItemEvent e)
            {
                // Changes the orientation of the current format object itself, then rebuilds
                // PrintData keeping the view bounds and passing null in place of the current print
                // bounds.
                PageFormat format = _data.getPageFormat();
                format.setOrientation(landscape_btn.isSelected() ? PageFormat.LANDSCAPE
                        : PageFormat.PORTRAIT);
                _data = view.new PrintData(_data.getViewBounds(), format, null);
                // Reloads whichever tab is visible from the new data and repaints its preview.
                _tab_lstnr.stateChanged(null);
            }
        });
        pvPanel.add(portrait_btn);
        pvPanel.add(landscape_btn);
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        gridbag.setConstraints(orientation_label, c);
        pPanel.add(orientation_label);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(pvPanel, c);
        pPanel.add(pvPanel);

        // Buttons
        JButton paper_apply_btn = new JButton(Resources.get(DIALOG_APPLY_STR, "Apply"));
        // Reads size and margins in points from the fields, clamping each one so the margins fit:
        // top in [0, h], bottom in [0, h − top], left in [0, w] and right in [0, w − left].
        // Example: h = 842 with top = 800 caps bottom at 42. A field that fails to parse shows its
        // own error and stops the apply, leaving _data unchanged.
        paperApplyListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                boolean land = landscape_btn.isSelected();
                double w = width_text.getBoundedValue(0, Double.POSITIVE_INFINITY);
                if (Double.isNaN(w)) return;
                double h = height_text.getBoundedValue(0, Double.POSITIVE_INFINITY);
                if (Double.isNaN(h)) return;
                double tm = top_margin_text.getBoundedValue(0, h);
                if (Double.isNaN(tm)) return;
                double bm = bottom_margin_text.getBoundedValue(0, h - tm);
                if (Double.isNaN(bm)) return;
                double lm = left_margin_text.getBoundedValue(0, w);
                if (Double.isNaN(lm)) return;
                double rm = right_margin_text.getBoundedValue(0, w - lm);
                if (Double.isNaN(rm)) return;

                // The fields hold the page as oriented, but Paper is portrait. In landscape, width
                // and height are swapped back and the margins are rotated: the page's left margin
                // becomes the paper's bottom, its top the paper's left, its right the paper's top,
                // and its bottom the paper's right.
                if (land)
                {
                    double tmp;
                    tmp = w;
                    w = h;
                    h = tmp;
                    tmp = tm;
                    tm = rm;
                    rm = bm;
                    bm = lm;
                    lm = tmp;
                }

                // Starts from a fresh default page of the printer job rather than the format held
                // in _data; only its paper size, imageable area and orientation are then replaced.
                PageFormat format = _printJob.defaultPage();
                Paper paper = format.getPaper();
                paper.setSize(w, h);
                // The imageable size is what remains after both margins. For example, a width of
                // 595 with 72 on each side leaves 451.
                paper.setImageableArea(lm, tm, w - lm - rm, h - tm - bm);
                format.setPaper(paper);
                format.setOrientation(land ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
                _data = view.new PrintData(_data.getViewBounds(), format, null);
                _tab_lstnr.stateChanged(null);
            }
        };

        paper_apply_btn.addActionListener(paperApplyListener);
        pBottom.add(paper_apply_btn);

        AbstractButton default_paper_btn =
                new JButton(Resources.get(DIALOG_DEFAULT_STR, "Default"));

        paperDefaultListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The stored default format index, which falls back to 1 (A4) when the key is
                // absent.
                int format_index =
                        Integer.parseInt(Resources.get(PAPER_FORMAT, "1"));
                // The combo selection is deferred to the event queue, so it happens after this
                // listener has built its own PrintData. If the index differs from the current
                // selection, the combo's item listener then refills the size fields and runs the
                // paper Apply again.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        formats.setSelectedIndex(format_index);
                    }
                });
                // When a button's state actually changes here, the landscape item listener runs at
                // once and rebuilds _data with the old paper. The paper built below then replaces
                // that data.
                if (Resources.get(PAPER_ORIENTATION, "P").equals("P"))
                {
                    portrait_btn.setSelected(true);
                }
                else
                {
                    landscape_btn.setSelected(true);
                }
                // Points per centimetre
                double cm = 28.346456692913385;
                // Defaults in cm
                double w, h, lm, rm, tm, bm;
                // Default format
                if (format_index != 6)
                {
                    // Predefined formats convert their point sizes to centimetres; for example, A4
                    // is 595.28 / 28.35 = 21 cm by 29.7 cm. They get 2.54 cm (one inch) margins on
                    // every side, and the margin resources are not consulted for them.
                    w = ((DefaultPageFormat) formats.getItemAt(format_index)).width / cm;
                    h = ((DefaultPageFormat) formats.getItemAt(format_index)).height / cm;
                    lm = rm = tm = bm = 2.54;
                }
                // Custom format
                else
                {
                    // Custom sizes and margins come from resources in centimetres, defaulting to
                    // 21 by 29.7 with 2.54 margins. A value Double.parseDouble cannot read throws
                    // NumberFormatException out of this listener.
                    w =
                            Double.parseDouble(Resources.get(PAPER_WIDTH, Double
                                    .toString(21)));
                    h =
                            Double.parseDouble(Resources.get(PAPER_HEIGHT, Double
                                    .toString(29.7)));
                    lm =
                            Double.parseDouble(Resources.get(PAPER_MARGIN_LEFT, Double
                                    .toString(2.54)));
                    rm =
                            Double.parseDouble(Resources.get(PAPER_MARGIN_RIGHT, Double
                                    .toString(2.54)));
                    tm =
                            Double.parseDouble(Resources.get(PAPER_MARGIN_TOP, Double
                                    .toString(2.54)));
                    bm =
                            Double.parseDouble(Resources.get(PAPER_MARGIN_BOTTOM, Double
                                    .toString(2.54)));
                }

                PageFormat format = _printJob.defaultPage();
                Paper paper = format.getPaper();
                // Converts back to points. 21 cm with 2.54 cm margins leaves 15.92 cm, about 451
                // points, of imageable width.
                paper.setSize(w * cm, h * cm);
                paper.setImageableArea(lm * cm, tm * cm, w * cm
                        - (lm + rm) * cm, h * cm - (tm + bm) * cm);
                format.setPaper(paper);
                // No width and height swap is made here: the default sizes are set as portrait
                // paper, and the orientation is carried only by the format.
                format.setOrientation(landscape_btn.isSelected() ? PageFormat.LANDSCAPE
                        : PageFormat.PORTRAIT);
                _data = view.new PrintData(_data.getViewBounds(), format, null);
                _tab_lstnr.stateChanged(null);
            }
        };

        default_paper_btn.addActionListener(paperDefaultListener);
        pBottom.add(default_paper_btn);

        // Acts only on the SELECTED event, since a selection change also fires DESELECTED for the
        // previous item. A width of 0 identifies Custom, which unlocks the size fields and keeps
        // their contents. A named format locks the fields and fills them in the current
        // orientation, swapping width and height in landscape. Both cases then re-run the paper
        // Apply, so the margins are checked against the new size.
        formats.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    DefaultPageFormat chosen_format = (DefaultPageFormat) e.getItem();
                    if (chosen_format.width == 0)
                    {
                        // Custom format
                        width_text.setEditable(true);
                        height_text.setEditable(true);
                    }
                    else
                    {
                        boolean land = landscape_btn.isSelected();
                        width_text.setEditable(false);
                        height_text.setEditable(false);
                        width_text.setValue(land ? chosen_format.height : chosen_format.width);
                        height_text.setValue(land ? chosen_format.width : chosen_format.height);
                    }
                    paperApplyListener.actionPerformed(null);
                }
            }
        });

        // Pressing Enter in any paper field applies the whole tab.
        width_text.addActionListener(paperApplyListener);
        height_text.addActionListener(paperApplyListener);
        left_margin_text.addActionListener(paperApplyListener);
        right_margin_text.addActionListener(paperApplyListener);
        top_margin_text.addActionListener(paperApplyListener);
        bottom_margin_text.addActionListener(paperApplyListener);

        // Paper, preview panel
        JPanel pLPanel = new JPanel();
        pLPanel.setLayout(new BoxLayout(pLPanel, BoxLayout.Y_AXIS));
        pLPanel.add(pPanel);
        pLPanel.add(pBottom);
        JPanel pMain = new JPanel();
        // Two equal columns: the form with its buttons on the left, the preview on the right.
        pMain.setLayout(new GridLayout(1, 2));
        pMain.add(pLPanel);
        pMain.add(paper_preview);

        // View selection preview paint method
        selection_preview = new JComponent()
        {
            // Scales the selected view rectangle to fit 80% of the component, and paints the view
            // itself into that area through a sub-graphics that clips to it.
            public void paint(Graphics g)
            {
                super.paint(g);

                Rectangle2D view_bounds = _data.getViewBounds();
                double w = getWidth();
                double h = getHeight();
                double p_w = view_bounds.getWidth();
                double p_h = view_bounds.getHeight();
                // Factor 0.8 leaves a margin around the selection
                double factor = 0.8 * Math.min(w / p_w, h / p_h);
                // Scale from view coordinates to preview pixels
                double p_z = factor / view.getZoomFactor();
                p_w *= factor;
                p_h *= factor;
                int x = (int) ((w - p_w) * 0.5);
                int y = (int) ((h - p_h) * 0.5);
                int width = (int) p_w;
                int height = (int) p_h;

                // Sub graphics limited to the preview area
                Graphics2D g2 = (Graphics2D) g.create(x, y, width, height);

                // Scale and translate
                g2.scale(p_z, p_z);
                // The view paints in zoomed pixels while the bounds are unzoomed, so the
                // translation multiplies by the zoom and the scale divides by it. Example: with
                // zoom 2, bounds x = 10 and factor 0.5, p_z is 0.25. A view pixel at 20 maps to
                // (20 − 20) × 0.25 = 0, the left edge, and one at 20 + 2w maps to w × 0.5, the
                // right edge.
                g2.translate(-view_bounds.getX() * view.getZoomFactor(),
                        -view_bounds.getY() * view.getZoomFactor());

                // Paint the component in the sub graphics
                view.setPrinting(true);
                view.paintComponent(g2);
                view.setPrinting(false);

                // Release the sub graphics
                g2.dispose();

                g.setColor(Color.black);
                g.drawRect(x - 1, y - 1, width + 2, height + 2);
            }
        };
        selection_preview.setPreferredSize(new Dimension(200, 200));
        selection_preview.setBorder(panel_border);
        // View selection contents
        JPanel sLPanel = new JPanel();
        JPanel sRPanel = new JPanel();
        // View selection fields
        JLabel startx_label = new JLabel(Resources.get(DIALOG_VSTARTX_STR, "start x:"));
        JLabel starty_label = new JLabel(Resources.get(DIALOG_VSTARTY_STR, "start y:"));
        JLabel width_label2 = new JLabel(Resources.get(DIALOG_VWIDTH_STR, "width:"));
        JLabel height_label2 = new JLabel(Resources.get(DIALOG_VHEIGHT_STR, "height:"));

        // Layout
        gridbag = new GridBagLayout();
        sLPanel.setLayout(gridbag);
        sLPanel.setBorder(panel_border);

        // Start X
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        gridbag.setConstraints(startx_label, c);
        sLPanel.add(startx_label);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(vstartx_text, c);
        sLPanel.add(vstartx_text);

        // Start Y
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        gridbag.setConstraints(starty_label, c);
        sLPanel.add(starty_label);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(vstarty_text, c);
        sLPanel.add(vstarty_text);

        // Width
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        gridbag.setConstraints(width_label2, c);
        sLPanel.add(width_label2);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(vwidth_text, c);
        sLPanel.add(vwidth_text);

        // Height
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        gridbag.setConstraints(height_label2, c);
        sLPanel.add(height_label2);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(vheight_text, c);
        sLPanel.add(vheight_text);

        // Indicate area to be displayed
        JButton selection_apply_btn = new JButton(Resources.get(DIALOG_APPLY_STR, "Apply"));
        // Start coordinates accept any number, including negatives, while width and height are
        // raised to 0 if negative. The print bounds are passed as null, so a layout set on the
        // Pages tab is not carried over.
        selectionApplyListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                double x = vstartx_text.getBoundedValue(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
                if (Double.isNaN(x)) return;
                double y = vstarty_text.getBoundedValue(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
                if (Double.isNaN(y)) return;
                double w = vwidth_text.getBoundedValue(0, Double.POSITIVE_INFINITY);
                if (Double.isNaN(w)) return;
                double h = vheight_text.getBoundedValue(0, Double.POSITIVE_INFINITY);
                if (Double.isNaN(h)) return;

                Rectangle2DDouble new_bounds = new Rectangle2DDouble(x, y, w, h);
                _data = view.new PrintData(new_bounds, _data.getPageFormat(), null);
                _tab_lstnr.stateChanged(null);
            }
        };

        selection_apply_btn.addActionListener(selectionApplyListener);
        sRPanel.add(selection_apply_btn);
        vstartx_text.addActionListener(selectionApplyListener);
        vstarty_text.addActionListener(selectionApplyListener);
        vwidth_text.addActionListener(selectionApplyListener);
        vheight_text.addActionListener(selectionApplyListener);

        AbstractButton default_view_btn =
                new JButton(Resources.get(DIALOG_DEFAULT_STR, "Default"));

        selectionDefaultListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Clears the view bounds and the print bounds, keeping only the paper format.
                _data = view.new PrintData(null, _data.getPageFormat(), null);
                _tab_lstnr.stateChanged(null);
            }
        };

        default_view_btn.addActionListener(selectionDefaultListener);
        sRPanel.add(default_view_btn);

        AbstractButton trimmed_view_btn =
                new JButton(Resources.get(DIALOG_TRIMMED_STR, "Trimmed"));
        trimmed_view_btn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // computeBounds gives zoomed pixel coordinates, so every component is divided by
                // the zoom to get view units. For example, zoom 2 turns (40, 20, 300, 100) into
                // (20, 10, 150, 50).
                Rectangle2D r = view.computeBounds();
                double z = view.getZoomFactor();
                r.setRect(r.getX() / z, r.getY() / z,
                        r.getWidth() / z, r.getHeight() / z);
                // A rectangle with a zero or negative side is made square using the larger side,
                // or 100 when both are 0, so the preview scale factors never divide by zero.
                if (r.isEmpty())
                {
                    double side = Math.max(r.getWidth(), r.getHeight());
                    if (side == 0) side = 100;
                    r.setRect(r.getX(), r.getY(), side, side);
                }
                _data = view.new PrintData(r, _data.getPageFormat(), null);
                _tab_lstnr.stateChanged(null);
            }
        });

        sRPanel.add(trimmed_view_btn);

        // View Selection panel
        JPanel sLPanel_2 = new JPanel();
        sLPanel_2.setLayout(new BoxLayout(sLPanel_2, BoxLayout.Y_AXIS));
        sLPanel_2.add(sLPanel);
        sLPanel_2.add(sRPanel);
        JPanel sMain = new JPanel();
        sMain.setLayout(new GridLayout(1, 2));
        sMain.add(sLPanel_2);
        sMain.add(selection_preview);

        // Pages preview paint method
        pages_preview = new JComponent()
        {
            // Draws the grid of pages as they tile the print. Pages join at their imageable areas,
            // so a single page's margins frame the whole grid. Example: 2 pages across with a
            // 451-point imageable width on a 595-point page give (2 − 1) × 451 + 595 = 1046 points
            // in all.
            public void paint(Graphics g)
            {
                super.paint(g);
                PageFormat format = _data.getPageFormat();
                Rectangle2D print_bounds = _data.getPrintBounds();

                // View dimensions (pixel units)
                int hp = _data.getHorizontalPageCount();
                int vp = _data.getVerticalPageCount();
                double w = getWidth();
                double h = getHeight();

                // Format (pt units) parameters
                double p_x = format.getImageableX();
                double p_y = format.getImageableY();
                double p_w = format.getImageableWidth();
                double p_h = format.getImageableHeight();
                double pf_w = format.getWidth();
                double pf_h = format.getHeight();
                // Ensure there are no negative dimensions
                if (pf_w <= 0.) pf_w = p_w;
                if (pf_h <= 0.) pf_h = p_h;

                // Global dimensions (pt units)
                p_w = (hp - 1) * p_w + pf_w;
                p_h = (vp - 1) * p_h + pf_h;

                // Factor 0.8 leaves a margin around the pages
                double factor = 0.8 * Math.min(w / p_w, h / p_h);
                // Global dimensions (pixel units)
                p_w *= factor;
                p_h *= factor;
                // Corner + margin
                double x = (w - p_w) * 0.5;
                double y = (h - p_h) * 0.5;

                // Valid page dimensions (pixel units)
                double p_w2 = format.getImageableWidth() * factor;
                double p_h2 = format.getImageableHeight() * factor;

                // Corner coordinates (pixel units)
                double cx = x + format.getImageableX() * factor;
                double cy = y + format.getImageableY() * factor;

                int X = (int) x;
                int Y = (int) y;
                int W = (int) p_w;
                int H = (int) p_h;
                int Rx = (int) (p_w + x) - 1;
                int Ry = (int) (p_h + y) - 1;

                // Whole background (light gray)
                g.setColor(Color.lightGray);
                g.fillRect(X, Y, W, H);

                // Valid pages area (white)
                g.setColor(Color.white);
                g.fillRect((int) cx, (int) cy, (int) (hp * p_w2), (int) (vp * p_h2));

                // Displayed region (gray)
                g.setColor(Color.gray);
                // Print bounds are relative to the imageable origin, so the imageable offsets p_x
                // and p_y are added before scaling.
                g.fillRect((int) (x + (print_bounds.getX() + p_x) * factor),
                        (int) (y + (print_bounds.getY() + p_y) * factor), (int) (print_bounds.getWidth() * factor),
                        (int) (print_bounds.getHeight() * factor));

                // Page separation lines and borders
                g.setColor(Color.black);
                // External borders
                g.drawRect(X, Y, W, H);
                // Vertical bars
                for (int i = 1; i < hp; i++)
                {
                    // Each line advances one scaled imageable width from the first page's
                    // imageable corner, marking where one page's printable area ends and the next
                    // begins. Each line spans the full grid height.
                    cx += p_w2;
                    g.drawLine((int) cx, Y, (int) cx, Ry);
                }
                // Horizontal bars
                for (int i = 1; i < vp; i++)
                {
                    cy += p_h2;
                    g.drawLine(X, (int) cy, Rx, (int) cy);
                }
            }
        };
        pages_preview.setPreferredSize(new Dimension(200, 200));
        pages_preview.setBorder(panel_border);

        // Pages contents
        JPanel tLPanel = new JPanel();
        JPanel tRPanel = new JPanel();
        // Pages fields
        JRadioButton tposition_btn =
                new JRadioButton(Resources.get(DIALOG_TPOS_STR, "Position / size"), true);
        JRadioButton tresol_btn =
                new JRadioButton(Resources.get(DIALOG_TRESOL_STR,
                        "Resolution (pixel/unit):"), false);
        JRadioButton tpages_btn =
                new JRadioButton(Resources.get(DIALOG_TPAGES_STR, "Pages:"), false);
        JLabel tstartx_label = new JLabel(Resources.get(DIALOG_TSTARTX_STR, "start x:"));
        JLabel tstarty_label = new JLabel(Resources.get(DIALOG_TSTARTY_STR, "start y:"));
        JLabel twidth_label = new JLabel(Resources.get(DIALOG_TWIDTH_STR, "width:"));
        JLabel theight_label = new JLabel(Resources.get(DIALOG_THEIGHT_STR, "height:"));

        // Only one parameters set can be edited at a time
        bg = new ButtonGroup();
        bg.add(tposition_btn);
        bg.add(tresol_btn);
        bg.add(tpages_btn);
        // Each mode's change listener makes only its own fields editable while its radio button is
        // selected. ChangeListener also fires on rollover and press, which simply re-applies the
        // same state.
        tposition_btn.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                boolean pos_sel = tposition_btn.isSelected();
                tstartx_text.setEditable(pos_sel);
                tstarty_text.setEditable(pos_sel);
                twidth_text.setEditable(pos_sel);
                theight_text.setEditable(pos_sel);
            }
        });
        tresol_btn.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                tresol_text.setEditable(tresol_btn.isSelected());
            }
        });
        tpages_btn.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                tpages_text.setEditable(tpages_btn.isSelected());
            }
        });
        // Position/size starts selected, so only its fields begin editable.
        tresol_text.setEditable(false);
        tpages_text.setEditable(false);

        // Layout
        gridbag = new GridBagLayout();
        tLPanel.setLayout(gridbag);
        tLPanel.setBorder(panel_border);

        // Position / size
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(tposition_btn, c);
        tLPanel.add(tposition_btn);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        gridbag.setConstraints(tstartx_label, c);
        tLPanel.add(tstartx_label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(tstartx_text, c);
        tLPanel.add(tstartx_text);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        gridbag.setConstraints(tstarty_label, c);
        tLPanel.add(tstarty_label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(tstarty_text, c);
        tLPanel.add(tstarty_text);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        gridbag.setConstraints(twidth_label, c);
        tLPanel.add(twidth_label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(twidth_text, c);
        tLPanel.add(twidth_text);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        gridbag.setConstraints(theight_label, c);
        tLPanel.add(theight_label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(theight_text, c);
        tLPanel.add(theight_text);

        // Resolution
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(tresol_btn, c);
        tLPanel.add(tresol_btn);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(tresol_text, c);
        tLPanel.add(tresol_text);

        // Num pages
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(tpages_btn, c);
        tLPanel.add(tpages_btn);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(tpages_text, c);
        tLPanel.add(tpages_text);

        JButton pages_apply_btn = new JButton(Resources.get(DIALOG_APPLY_STR, "Apply"));
        // Computes new print bounds in points for whichever mode is selected, keeping the view
        // bounds and format. Any field that fails to parse returns early and leaves _data
        // unchanged.
        pagesApplyListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                PageFormat format = _data.getPageFormat();
                Rectangle2D view_bounds = _data.getViewBounds();
                Rectangle2D print_bounds = null;

                if (tposition_btn.isSelected())
                {
                    double x = tstartx_text.getBoundedValue(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
                    if (Double.isNaN(x)) return;
                    double y = tstarty_text.getBoundedValue(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
                    if (Double.isNaN(y)) return;
                    double w = twidth_text.getBoundedValue(0, Double.POSITIVE_INFINITY);
                    if (Double.isNaN(w)) return;
                    double h = theight_text.getBoundedValue(0, Double.POSITIVE_INFINITY);
                    if (Double.isNaN(h)) return;

                    // Ensure ratio
                    boolean w_edit =
                            Math.abs(w - _data.getPrintBounds().getWidth()) > 0.5;
                    // A dimension counts as edited when it differs from the current print bounds
                    // by more than half a point. If only one was edited, the other follows the
                    // selection's aspect ratio; for example, a 400 by 200 selection with width
                    // changed to 300 gets height 150. If both or neither changed, the typed values
                    // are kept.
                    boolean h_edit =
                            Math.abs(h - _data.getPrintBounds().getHeight()) > 0.5;
                    // Only width edited: get h from w
                    if (w_edit && !h_edit)
                    {
                        h = w * view_bounds.getHeight() / view_bounds.getWidth();
                    }
                    // Only height edited: get w from h
                    else if (h_edit && !w_edit)
                    {
                        w = h * view_bounds.getWidth() / view_bounds.getHeight();
                    }

                    print_bounds = new Rectangle2DDouble(x, y, w, h);
                }
                else if (tresol_btn.isSelected())
                {
                    // The rate is in view units per point, as stored by the unit -1 field.
                    double r = tresol_text.getBoundedValue(0, Double.POSITIVE_INFINITY);
                    // At zero the graphics would be infinitely large: the layout is kept.
                    if (Double.isNaN(r) || r == 0) return;

                    // Real dimensions of the displayed graphics
                    double w = view_bounds.getWidth() / r;
                    double h = view_bounds.getHeight() / r;

                    // Number of pages required to print the graphics
                    int pages_x = (int) Math.ceil(w / format.getImageableWidth());
                    int pages_y = (int) Math.ceil(h / format.getImageableHeight());

                    // Total free space left on the pages
                    double margin_x = (pages_x * format.getImageableWidth() - w);
                    // Example: a 1000-unit-wide selection at 2 units per point is 500 points. With
                    // 451-point imageable pages it needs ceil(500 / 451) = 2 pages across, leaving
                    // 902 − 500 = 402 points spare, so the print starts 201 points in.
                    double margin_y = (pages_y * format.getImageableHeight() - h);

                    // Create and set the print bounds, centered on the pages
                    print_bounds = new Rectangle2DDouble(0.5 * margin_x, 0.5 * margin_y, w, h);
                    _data = view.new PrintData(view_bounds, format, print_bounds);
                }
                else if (tpages_btn.isSelected())
                {
                    // Values below 1 are clamped to 1, then fractional counts round up, so 2.3
                    // becomes 3.
                    double pages = Math.ceil(tpages_text.getBoundedValue(1, Double.POSITIVE_INFINITY));
                    if (Double.isNaN(pages)) return;
                    int n = (int) pages;

                    // maxn counts columns down from n, and maxm is the row count that fits with
                    // it, n / maxn rounded down, so columns × rows never exceeds n.
                    int maxn = n + 1;
                    int maxm = 0;

                    // Find the optimal combination for number of pages
                    double eps = -1.;
                    double max_eps = 0.;
                    int pages_x = 0;
                    int pages_y = 0;
                    double pw = format.getImageableWidth();
                    double ph = format.getImageableHeight();
                    double w = view_bounds.getWidth();
                    double h = view_bounds.getHeight();

                    // Each pass stores the previous candidate, steps to the next column count
                    // whose row count differs, and scores it by the scale at which the selection
                    // fits those pages: min(pw × cols / w, ph × rows / h). The loop stops when the
                    // score no longer rises. Example: n = 4, 500-point pages, a 1000 by 1000
                    // selection: 4 by 1 scores 0.5, 2 by 2 scores 1, and 1 by 4 scores 0.5, so 2
                    // by 2 is kept.
                    while (max_eps > eps)
                    {
                        eps = max_eps;
                        pages_x = maxn;
                        pages_y = maxm;
                        maxn--;
                        while (maxn > 0)
                        {
                            maxm = n / maxn;
                            if (maxm == pages_y)
                            {
                                maxn--;
                            }
                            else
                            {
                                break;
                            }
                        }
                        // Once no smaller column count remains, the last candidate stored is kept;
                        // with n = 1 this gives 1 by 1.
                        if (maxn <= 0) break;
                        max_eps = Math.min(pw * maxn / w, ph * maxm / h);
                    }

                    // Set print bounds according to computations
                    print_bounds = new Rectangle2DDouble(0, 0, pages_x * pw, pages_y * ph);
                    // The print bounds fill the chosen pages' imageable areas completely. The data
                    // is built here so the page counts can be recomputed from the bounds it
                    // returns.
                    _data = view.new PrintData(view_bounds, format, print_bounds);

                    // Left-top position of the print bounds
                    double x = 0;
                    double y = 0;

                    // Reevaluate the number of pages required to print the graphics
                    int new_pages_x = (int) Math.ceil((_data.getPrintBounds().getWidth() / pw) - 0.005);
                    int new_pages_y = (int) Math.ceil((_data.getPrintBounds().getHeight() / ph) - 0.005);
                    // Subtracting 0.005 pages keeps rounding noise from adding a page: 1001 / 500
                    // = 2.002 gives 2, not 3. A zero count becomes one page. If the counts differ
                    // from those chosen, the bounds are reset to whole pages from the origin.
                    if (new_pages_x == 0) new_pages_x = 1;
                    if (new_pages_y == 0) new_pages_y = 1;
                    if (new_pages_x != pages_x || new_pages_y != pages_y)
                    {
                        print_bounds.setRect(x, y, new_pages_x * pw, new_pages_y * ph);
                    }
                }

                // In each of the three modes print_bounds is set before this point, so the final
                // PrintData carries the computed layout, rebuilt from the same view bounds and
                // format.
                _data = view.new PrintData(view_bounds, format, print_bounds);
                _tab_lstnr.stateChanged(null);
            }
        };

        pages_apply_btn.addActionListener(pagesApplyListener);
        // Enter in any Pages field runs the apply for whichever mode is selected, even when that
        // field belongs to another mode.
        tstartx_text.addActionListener(pagesApplyListener);
        tstarty_text.addActionListener(pagesApplyListener);
        twidth_text.addActionListener(pagesApplyListener);
        theight_text.addActionListener(pagesApplyListener);
        tresol_text.addActionListener(pagesApplyListener);
        tpages_text.addActionListener(pagesApplyListener);
        tRPanel.add(pages_apply_btn);

        AbstractButton default_pages_btn =
                new JButton(Resources.get(DIALOG_DEFAULT_STR, "Default"));

        pagesDefaultListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Keeps the view bounds and format and clears the print bounds.
                _data = view.new PrintData(_data.getViewBounds(), _data.getPageFormat(), null);
                _tab_lstnr.stateChanged(null);
            }
        };

        default_pages_btn.addActionListener(pagesDefaultListener);
        tRPanel.add(default_pages_btn);

        // Pages panel
        JPanel tLPanel_2 = new JPanel();
        tLPanel_2.setLayout(new BoxLayout(tLPanel_2, BoxLayout.Y_AXIS));
        tLPanel_2.add(tLPanel);
        tLPanel_2.add(tRPanel);
        JPanel tMain = new JPanel();
        tMain.setLayout(new GridLayout(1, 2));
        tMain.add(tLPanel_2);
        tMain.add(pages_preview);

        // Preview parameters
        preview_panel = new JPanel();

        // Global preview paint method
        global_preview = new JComponent()
        {
            // Draws one page of the final print. The page is drawn in white, then the view is
            // painted through a sub-graphics limited to that page's imageable area, shifted to the
            // selected page and clipped to the print bounds.
            public void paint(Graphics g)
            {
                super.paint(g);

                PageFormat format = _data.getPageFormat();
                Rectangle2D view_bounds = _data.getViewBounds();
                Rectangle2D print_bounds = _data.getPrintBounds();

                // View dimensions
                double w = getWidth();
                double h = getHeight();
                // Format dimensions
                double p_w = format.getWidth();
                double p_h = format.getHeight();
                double p_mw = format.getImageableWidth();
                double p_mh = format.getImageableHeight();
                // Ensure there are no negative dimensions
                if (p_w <= 0.) p_w = p_mw;
                if (p_h <= 0.) p_h = p_mh;
                // Factor 0.8 leaves a margin around the page
                double factor = 0.8 * Math.min(w / p_w, h / p_h);
                p_w *= factor;
                p_h *= factor;
                double x = (w - p_w) * 0.5;
                double y = (h - p_h) * 0.5;
                // Ratio between print and view coordinates
                double factor_2 = print_bounds.getHeight() / (view_bounds.getHeight() * view.getZoomFactor());

                int i_x = (int) x;
                int i_y = (int) y;
                int i_w = (int) p_w;
                int i_h = (int) p_h;

                // Find the current page coordinates
                int nx = _data.getHorizontalPageCount();
                // _current_page is numbered row-major. With 3 pages across, page 4 lies in column
                // 1, row 1, both counted from 0.
                int px = _current_page % nx;
                int py = _current_page / nx;

                g.setColor(Color.white);
                g.fillRect(i_x, i_y, i_w, i_h);

                // An inner sub Graphics is delimited by the valid page area in pixel coordinates
                Graphics2D g2 =
                        (Graphics2D) g.create((int) (x + format.getImageableX()
                                * factor), (int) (y + format.getImageableY()
                                * factor), (int) (p_mw * factor),
                                (int) (p_mh * factor));
                // After this scale the sub-graphics works in points from the imageable corner, the
                // same units as print_bounds.
                g2.scale(factor, factor);
                // Shift to the current page
                g2.translate(-px * p_mw, -py * p_mh);
                // Restrict drawing to the print bounds
                g2.clip(print_bounds);
                // Translate coordinates: the clip is not affected by translation
                g2.translate(print_bounds.getX(), print_bounds.getY());
                // Scale from view to print coordinates
                g2.scale(factor_2, factor_2);

                // These steps map zoomed view pixels to points: first subtract the zoomed
                // selection origin, then factor_2 converts. Example: a 500-unit-high selection at
                // zoom 2 printed 1000 points high gives factor_2 = 1000 / 1000 = 1.
                g2.translate(-view_bounds.getX() * view.getZoomFactor(),
                        -view_bounds.getY() * view.getZoomFactor());
                view.setPrinting(true);
                view.paintComponent(g2);
                view.setPrinting(false);
                g2.dispose();

                g.setColor(Color.black);
                g.drawRect(i_x - 1, i_y - 1, i_w + 2, i_h + 2);
            }
        };
        global_preview.setPreferredSize(new Dimension(200, 200));
        global_preview.setBorder(panel_border);

        // Preview general panel: page buttons and global preview
        JPanel label_btn_page_panel = new JPanel();
        JPanel border_btn_page_panel = new JPanel(new GridBagLayout());
        JPanel btn_page_panel = new JPanel();
        border_btn_page_panel.add(btn_page_panel);

        // Layout
        gridbag = new GridBagLayout();
        label_btn_page_panel.setLayout(gridbag);
        label_btn_page_panel.setBorder(panel_border);

        // Indicate the page to display
        preview_label =
                new JLabel(Resources
                        .get(DIALOG_PPAGE_STR, "Select the page to preview"));

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(preview_label, c);
        label_btn_page_panel.add(preview_label);

        // Set constraints to the buttons panel
        gridbag.setConstraints(border_btn_page_panel, c);
        label_btn_page_panel.add(border_btn_page_panel);

        // Layout general preview
        preview_panel.add(label_btn_page_panel);
        preview_panel.add(global_preview);

        // Pane
        tab_pane = new JTabbedPane();
        tab_pane.setBorder(new EtchedBorder());
        tab_pane.addTab(Resources.get(DIALOG_PAPER_STR, "Paper"), pMain);
        tab_pane.addTab(Resources.get(DIALOG_SELECTION_STR, "View selection"), sMain);
        tab_pane.addTab(Resources.get(DIALOG_PAGES_STR, "Pages"), tMain);
        tab_pane.addTab(Resources.get(DIALOG_PREVIEW_STR, "Preview"), preview_panel);

        // Refreshes the parameters of the selected tab
        _tab_lstnr = new ChangeListener()
        {
            // Reached on each tab switch with a real event, and after each Apply or Default with
            // null. Either way it reloads the selected tab from _data. Tabs beyond index 3, such
            // as added accessories, are left untouched.
            public void stateChanged(ChangeEvent e)
            {

                /**
                 * The listener is called with a valid event after the user has clicked on a tab: in
                 * that case we place the cursor on the Apply button otherwise this call avoid
                 * calling twice the "apply" method after "Apply".
                 **/
                int tab_index = tab_pane.getSelectedIndex();
                // Paper
                if (tab_index == 0)
                {
                    setPaperParameters();
                    if (e != null)
                    {
                        paper_apply_btn.requestFocus();
                    }
                }
                // Selection
                else if (tab_index == 1)
                {
                    setSelectionParameters();
                    if (e != null)
                    {
                        selection_apply_btn.requestFocus();
                    }
                }
                // Pages
                else if (tab_index == 2)
                {
                    setPageParameters();
                    if (e != null)
                    {
                        pages_apply_btn.requestFocus();
                    }
                }
                // Preview
                else if (tab_index == 3)
                {
                    // Rebuild the page buttons
                    PageFormat format = _data.getPageFormat();
                    // Rebuilds one numbered toggle button per page in a GridLayout of py rows and
                    // px columns, arranged like the pages themselves, and resets the preview to
                    // the first page.
                    int px = _data.getHorizontalPageCount();
                    int py = _data.getVerticalPageCount();

                    _current_page = 0;
                    btn_page_panel.removeAll();

                    btn_page_panel.setLayout(new GridLayout(py, px));
                    ButtonGroup page_group = new ButtonGroup();

                    for (int i = 0; i < py; i++)
                        for (int j = 0; j < px; j++)
                        {
                            // A row-major index, matching how the global preview paint decodes the
                            // column and row.
                            final int index = i * px + j;
                            AbstractButton page_btn =
                                    new JToggleButton(index + 1 + "", false);
                            page_btn.addActionListener(new ActionListener()
                            {
                                public void actionPerformed(ActionEvent e)
                                {
                                    _current_page = index;
                                    global_preview.repaint();
                                }
                            });
                            page_btn.setMargin(new Insets(0, 0, 0, 0));
                            btn_page_panel.add(page_btn);
                            page_group.add(page_btn);
                        }

                    // The button grid is sized to 80% of the space left under the label, keeping
                    // the pages' overall aspect. Example: 2 by 1 A4 pages (1191 by 842 points) in
                    // a 300 by 200 space scale by 0.8 × min(0.252, 0.238) ≈ 0.19, giving about 226
                    // by 160 pixels.
                    Dimension dim_label = label_btn_page_panel.getSize();
                    Dimension dim_label_2 = preview_label.getPreferredSize();

                    dim_label.height -= dim_label_2.height;

                    double fw = px * format.getWidth();
                    double fh = py * format.getHeight();
                    double factor = 0.8 * Math.min(dim_label.getWidth() / fw, dim_label.getHeight() / fh);
                    btn_page_panel.setPreferredSize(new Dimension((int) (factor * fw), (int) (factor * fh)));
                    // Layout is redone and validated at once, so the resized grid appears without
                    // waiting for another layout pass.
                    border_btn_page_panel.doLayout();
                    border_btn_page_panel.validate();
                    label_btn_page_panel.doLayout();
                    label_btn_page_panel.validate();

                    // Selecting the first button keeps the group in step with _current_page, which
                    // was reset to 0.
                    JToggleButton first = (JToggleButton) (btn_page_panel.getComponent(0));
                    first.setSelected(true);
                    if (e != null)
                    {
                        first.requestFocus();
                    }
                }
            }
        };

        // Every listener above calls _tab_lstnr, and none of them is triggered from code before
        // this point, so the field is set by the time any of them runs.
        tab_pane.addChangeListener(_tab_lstnr);
        preview_panel.setLayout(new GridLayout(1, 2));

        // Bottom parameters
        JPanel bottom = new JPanel();
        JLabel unit_label = new JLabel(Resources.get(DIALOG_UNIT_STR, "Unit:"));
        JRadioButton cm_btn = new JRadioButton(Resources.get(DIALOG_CM_STR, "cm"), false);
        JRadioButton inch_btn =
                new JRadioButton(Resources.get(DIALOG_INCH_STR, "inch"), false);

        // Only one unit can be set
        bg = new ButtonGroup();
        bg.add(cm_btn);
        bg.add(inch_btn);
        // Only the centimetre button needs a listener: in the group, choosing inches deselects it,
        // which fires this too. Each registered field takes the new points-per-unit value and
        // redraws its stored value. For example, 595.28 points shows as 21 in centimetres and 8.27
        // in inches.
        cm_btn.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                // Points per centimetre or per inch
                double in_points = cm_btn.isSelected() ? 28.346456692913385 : 72;
                for (int i = 0; i < _unit_fields.length; i++)
                {
                    _unit_fields[i].updateUnit(in_points);
                }
            }
        });
        // Default one: CM
        cm_btn.setSelected(true);
        // Centimetres are selected immediately, so every unit field has its conversion before the
        // initial values are loaded below. The stored unit preference is applied later on the
        // event queue.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Default
                if (Resources.get(UNIT, "CM").equals("CM"))
                {
                    cm_btn.setSelected(true);
                }
                else
                {
                    inch_btn.setSelected(true);
                }
            }
        });
        AbstractButton default_all_btn =
                new JButton(Resources.get(DIALOG_DEFAULT_ALL_STR, "Default"));
        AbstractButton print_btn = new JButton(Resources.get(DIALOG_PRINT_STR, "Print"));
        AbstractButton close_btn = new JButton(Resources.get(DIALOG_CLOSE_STR, "Close"));
        // Resets all three tabs to defaults in turn, paper first so the others build on its
        // format, then refreshes the visible tab once more.
        default_all_btn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                paperDefaultListener.actionPerformed(null);
                selectionDefaultListener.actionPerformed(null);
                pagesDefaultListener.actionPerformed(null);
                _tab_lstnr.stateChanged(null);
            }
        });

        // Runs doPrint, then hides the dialog rather than disposing it, so _data stays reachable
        // through getPrintData afterwards.
        print_btn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                doPrint();
                setVisible(false);
            }
        });

        close_btn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
            }
        });

        bottom.add(unit_label);
        bottom.add(cm_btn);
        bottom.add(inch_btn);
        bottom.add(Box.createHorizontalStrut(40));
        bottom.add(default_all_btn);
        bottom.add(print_btn);
        bottom.add(close_btn);

        // Initialize the displayed values
        paperDefaultListener.actionPerformed(null);
        selectionDefaultListener.actionPerformed(null);
        pagesDefaultListener.actionPerformed(null);
        // Each tab's fields are loaded from _data, with any resource overrides, and that tab's
        // Apply then reads them back. This way _data matches the fields and respects their bounds,
        // with the paper tab handled last.
        setPreviewParameters();
        setPageParameters();
        pagesApplyListener.actionPerformed(null);
        setSelectionParameters();
        selectionApplyListener.actionPerformed(null);
        setPaperParameters();
        paperApplyListener.actionPerformed(null);

        // Add contents
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tab_pane, BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);

        // Sizes the dialog to its preferred sizes, including the 200 by 200 previews.
        pack();

        // Place the cursor on the Paper parameters Apply button
        paper_apply_btn.requestFocus();
    }

    // //////////////
    // PrintDialog
    // //////////////
    public void doPrint()
    {
    }

    /**
     * Each apply replaces this data with a new PrintData, so call this once the dialog is closed
     * to get the final settings.
     */
    public LxAbstractView.PrintData getPrintData()
    {
        return _data;
    }

    public PrinterJob getPrintJob()
    {
        return _printJob;
    }

    // /////////
    // Private
    // /////////
    // Inits and updates
    private void setPaperParameters()
    {
        // Right and bottom margins are not stored in PageFormat; they are whatever lies beyond the
        // imageable area, for example 595 − 451 − 72 = 72. These are the oriented values
        // PageFormat reports, which is why the paper Apply swaps them back for landscape.
        PageFormat format = _data.getPageFormat();
        width_text.setValue(format.getWidth());
        height_text.setValue(format.getHeight());
        left_margin_text.setValue(format.getImageableX());
        right_margin_text.setValue(format.getWidth() - format.getImageableWidth()
                - format.getImageableX());
        top_margin_text.setValue(format.getImageableY());
        bottom_margin_text.setValue(format.getHeight() - format.getImageableHeight()
                - format.getImageableY());
        // Force repaint
        paper_preview.repaint();
    }

    private void setSelectionParameters()
    {
        Rectangle2D r = _data.getViewBounds();
        // Resource values, when set, override the current bounds; otherwise the bounds round-trip
        // unchanged through their string form.
        double x = Double.parseDouble(Resources.get(SELECTION_STARTX, r.getX() + ""));
        double y = Double.parseDouble(Resources.get(SELECTION_STARTY, r.getY() + ""));
        double w = Double.parseDouble(Resources.get(SELECTION_WIDTH, r.getWidth() + ""));
        double h = Double.parseDouble(Resources.get(SELECTION_HEIGHT, r.getHeight() + ""));

        vstartx_text.setValue(x);
        vstarty_text.setValue(y);
        vwidth_text.setValue(w);
        vheight_text.setValue(h);
        // Force repaint
        selection_preview.repaint();
    }

    private void setPageParameters()
    {
        Rectangle2D r = _data.getPrintBounds();
        double x = Double.parseDouble(Resources.get(PAGES_STARTX, r.getX() + ""));
        double y = Double.parseDouble(Resources.get(PAGES_STARTY, r.getY() + ""));
        double w = Double.parseDouble(Resources.get(PAGES_WIDTH, r.getWidth() + ""));
        double h = Double.parseDouble(Resources.get(PAGES_HEIGHT, r.getHeight() + ""));

        // The default resolution is view units per point across the print. For example, a
        // 1000-unit selection printed 500 points wide gives 2.
        double res =
                Double.parseDouble(Resources.get(PAGES_RESOLUTION, _data.getViewBounds()
                        .getWidth()
                        / r.getWidth()
                        + ""));
        int pgs = Integer.parseInt(Resources.get(PAGES_NUMPAGE, _data.getPageCount() + ""));

        tstartx_text.setValue(x);
        tstarty_text.setValue(y);
        twidth_text.setValue(w);
        theight_text.setValue(h);
        tresol_text.setValue(res);
        tpages_text.setValue(pgs);
        // Force repaint
        pages_preview.repaint();
    }

    private void setPreviewParameters()
    {
        // Force repaint
        preview_panel.repaint();
    }

    // //////////
    // Accessor
    // //////////
    void addAccessory(JComponent accessory)
    {
        // Null is ignored. Otherwise the component becomes an extra tab, titled with its name and
        // placed after the four built-in tabs.
        if (accessory != null)
        {
            tab_pane.add(accessory.getName(), accessory);
        }
    }

    // /////////////
    // Buttons
    // /////////////
    void updateParameters()
    {
        // Repeats the constructor's initialisation, resetting every tab to defaults so that each
        // tab's fields and _data agree again.
        paperDefaultListener.actionPerformed(null);
        selectionDefaultListener.actionPerformed(null);
        pagesDefaultListener.actionPerformed(null);
        setPreviewParameters();
        setPageParameters();
        pagesApplyListener.actionPerformed(null);
        setSelectionParameters();
        selectionApplyListener.actionPerformed(null);
        setPaperParameters();
        paperApplyListener.actionPerformed(null);
    }

    // ////////
    // Classes
    // ////////

    private static class JDoubleField extends JTextField
    {
        // /////////
        // Variables
        // /////////
        private final int _unit;
        /**
         * Points per displayed unit for unit 1, its inverse for unit -1, and 1 for unit 0.
         */
        private double _conversion;
        private final PrintDialog owner;

        /**
         * The value in internal units. updateUnit redraws it, so a unit change never re-parses the
         * text.
         */
        private double _value;

        // Constructor
        public JDoubleField(PrintDialog parent, int unit, double init_value)
        {
            super(6);
            owner = parent;
            _conversion = 1;
            _unit = unit;
            // The value is formatted while the conversion is still 1, so the text shows the raw
            // value until the first unit change.
            setValue(init_value);
            // Add the field to the array of JDoubleFields (for unit)
            if (_unit != 0)
            {
                // Takes the first empty slot. Unit 0 fields are never registered and so never
                // converted.
                int index = 0;
                while (owner._unit_fields[index] != null)
                    index++;
                owner._unit_fields[index] = this;
            }
        }

        // Methods
        public double getBoundedValue(double min, double max)
        {
            // Clamps a parsed value into [min, max] and writes the clamped value back, so the
            // field shows the correction; for example, −3 with min 0 becomes 0. NaN from a parse
            // failure is returned unchanged, for the caller to abort on.
            double value = getValue();

            if (!Double.isNaN(value))
            {
                if (value < min)
                {
                    value = min;
                    setValue(min);
                }
                else if (value > max)
                {
                    value = max;
                    setValue(max);
                }
            }

            return value;
        }
        public double getValue()
        {
            double value = 0;

            // Try parse Double
            try
            {
                // The text is in display units, so multiplying by the conversion gives the
                // internal value, for example 21 cm × 28.35 = 595.28 points. A successful parse
                // also updates _value.
                value = _conversion * Double.valueOf(getText()).doubleValue();
                _value = value;
            }
            // Display an error window otherwise
            catch (NumberFormatException nfe)
            {
                // Focus and selection are requested before the message and again after it returns,
                // leaving the bad text selected for retyping.
                requestCorrection();
                String dialog_title =
                        Resources.get(DIALOG_ERROR_TITLE, "Print error");
                String dialog_text =
                        Resources.get(BAD_FORMAT_ERR,
                                "Bad format: field is not a valid real number");
                DialogFrame.showConfirmDialog(owner, dialog_text, dialog_title, JOptionPane.DEFAULT_OPTION,
                        JOptionPane.ERROR_MESSAGE);
                requestCorrection();
                return Double.NaN;
            }

            return value;
        }
        public void setValue(double val)
        {
            _value = val;
            // Shows the value divided by the conversion, with at most two decimals and a point
            // separator; for example, 595.2756 / 28.3465 shows as 21.
            setText(owner._dformat.format(val / _conversion));
        }

        public void updateUnit(double in_points)
        {
            // Only unit 1 and unit -1 fields change their conversion. The stored value is then
            // redisplayed, not re-read from the text.
            if (_unit == 1)
            {
                _conversion = in_points;
            }
            else if (_unit == -1)
            {
                _conversion = 1. / in_points;
            }

            setValue(_value);
        }

        public void requestCorrection()
        {
            // Force the styled focus to stay on the same text field
            requestFocus();
            selectAll();
        }
    }

    // Page formats
    private class DefaultPageFormat
    {
        public final String name;
        /**
         * Width and height are in points for a portrait sheet, and a width of 0 marks the Custom
         * entry.
         */
        public final double width;
        public final double height;

        public DefaultPageFormat(String format_name, double w, double h)
        {
            name = format_name;
            width = w;
            height = h;
        }

        public String toString()
        {
            // The combo box shows this name as the item's label.
            return name;
        }
    }
}
