package com.gardaria.jloox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * An abstract implementation of a text area
 *
 * LxAbstractTextArea implements a text area with basic text formating capabilities.
 * This class is designed to be derived by subclasses that implement
 * complex formating for text areas.Advanced text areas should be implemented by customizing
 * a JTextPane and transforming it as an image  ( {@link com.gardaria.jloox.LxComponent.Image LxImage} object)
 * <p>It provides some basic text handling:</p>
 * <ul>
 *    <li>Text size
 *    <li>Borders and offsets
 *    <li>Alignment
 *    <li>Color (Fill color + text color + other property)
 * </ul>
 * <p>When subclassing LxAbstractTextArea, the following methods must be overriden:</p>
 * <ul>
 * <li>{@link #clone clone}</li>
 * <li>{@link #saveAsJLX saveAsJLX}</li>
 * <li>{@link #readFromJLX readFromJLX}</li>
 * <li>{@link #paintElement paintElement}</li>
 * <li>{@link #getShape getShape}</li>
 * </ul>
 * @see <ul>
 * <li>{@link LxSimpleTextArea LxSimpleTextArea}
 * <li>{@link LxPointSimpleTextArea LxPointSimpleTextArea}
 * <li>{@link LxComplexTextArea LxComplexTextArea}
 * <li>{@link LxPointComplexTextArea LxPointComplexTextArea}
 * <li>{@link com.gardaria.jloox.LxComponent.Image LxImage}
 * </ul>
 */
public class LxAbstractTextArea extends LxAbstractParallelogram implements Serializable, LxShadowElement
{
	/** The name of class */
	static final String CLASS_NAME = "LxAbstractTextArea";
	
	/** 
	 * The name of the action which interactively modifies the attributes
	 * of this text area  ("textareasettings-dialog"). 
	 * Clients can access the corresponding Action object using 
	 * {@link LxElement#getAction LxElement.getAction}
	 */
	public static final String TEXTAREASETTINGS_ACTION = "textareasettings-dialog";

	/** Constant used for alignment. Values are LxAbstractTextArea.ALIGN_LEFT, LxAbstractTextArea.ALIGN_CENTER and LxAbstractTextArea.ALIGN_RIGHT */
	public static int ALIGN_LEFT = 0;
	/** Constant used for alignment. Values are LxAbstractTextArea.ALIGN_LEFT, LxAbstractTextArea.ALIGN_CENTER and LxAbstractTextArea.ALIGN_RIGHT */
    public static int ALIGN_RIGHT = 2;
	/** Constant used for alignment. Values are LxAbstractTextArea.ALIGN_LEFT, LxAbstractTextArea.ALIGN_CENTER and LxAbstractTextArea.ALIGN_RIGHT */
    public static int ALIGN_CENTER = 1;

	private static final Font DEFAULT_FONT = Lx.getDefaultFont();

	private static boolean actions_inited = false;

	// cache of fonts.
	private static final Cache _cache = new Cache();
	private static final FontKey _key = new FontKey().set("", Font.PLAIN, 0);

	// text font
	private Font _font;
	// text
	private String _text;
	// border offsets
	private int _borderWidth;
	private int _borderHeight;
	// text position offsets
	private int _offsetx;
	private int _offsety;
	// text alignment
	private int _align;
	// text angle (angle of the frame will be different)
	private double _angle;
	// color of text
	private Color _textColor;
	// nearly opaque text color for rotated texts
	// only used if Java version < 1.4 (see paintElement)
	private Color _textColorTransparent;

	// transient variables
	// properties dialog box
	transient DialogFrame dialog;

	/**
	 * Constructs a new text area.
	 */
	public LxAbstractTextArea()
	{
		super(CLASS_NAME, null, null);

		// The settings action class is registered only once, by the first text area built.
		if (!actions_inited)
		{		
			actions_inited = true;
			LxComponent.registerActionClass( TEXTAREASETTINGS_ACTION,  TextAreaSettingsAction.class,  
											 LxAbstractTextArea.class);
		}

		// _initObjectVariables below resets most of these fields again and sets the text color to
		// black, so a new area never keeps the null color.
		_font          = DEFAULT_FONT;
		_text          = null;
		_borderWidth   = 2;
		_borderHeight  = 0;
		_offsetx       = 0;
		_offsety       = 0;
		_align         = ALIGN_LEFT;
		_angle         = 0.0d;
		_textColor     = null;
		_textColorTransparent = null;
		dialog = null;

		// Angle and rotation locks are set together with a 20x20 size. Text rotation goes through
		// rotate, which keeps _angle in step.
		setSize(20.0,20.0);
		setAngleLocked(true);
		setRotationLocked(true);
		setOpaque(true);
		
		// init private object-variables
		_initObjectVariables();
	}

	/**
	 * Constructs a new text area.
	 * @param graph A reference to the graph, to which this element is assigned.
	 */
	public LxAbstractTextArea(LxContainer graph)
	{
		super(CLASS_NAME, graph, null);

		if (!actions_inited)
		{		
			actions_inited = true;
			LxComponent.registerActionClass( TEXTAREASETTINGS_ACTION,  TextAreaSettingsAction.class,  
											 LxAbstractTextArea.class);
		}

		_font          = DEFAULT_FONT; // default font set later (if graph)
		_text          = null;
		_borderWidth   = 2;
		_borderHeight  = 0;
		_offsetx       = 0;
		_offsety       = 0;
		_align         = ALIGN_LEFT;
		_angle         = 0.0d;
		_textColor     = null;
		_textColorTransparent = null;
		dialog = null;

		setSize(20.0,20.0);
		setAngleLocked(true);
		setRotationLocked(true);
		setOpaque(true);
		
		// init private object-variables
		_initObjectVariables();
		
		// A graph's default font replaces DEFAULT_FONT when the area belongs to a graph.
		LxAbstractGraph lGraph = getGraph();
		if (lGraph != null) _font = lGraph.getDefaultFont();
	}

	/**
	 * Contructs a new text area with the specified size.
	 * @param The corresponding rectangle, as defining the size of the text area
	 */
	public LxAbstractTextArea(Rectangle2D orig)
	{
		// With no graph the area keeps DEFAULT_FONT.
		this(null, orig);
	}

	/**
	 * Contructs a new text area with the specified size.
	 * @param graph A reference to the graph, to which this element is assigned.
	 * @param The corresponding rectangle, as defining the size of the text area
	 */
	public LxAbstractTextArea(LxContainer graph, Rectangle2D orig)
	{
		super(CLASS_NAME, graph, _unitSquareCorners);

		if (!actions_inited)
		{		
			actions_inited = true;
			LxComponent.registerActionClass( TEXTAREASETTINGS_ACTION,  TextAreaSettingsAction.class,  
											 LxAbstractTextArea.class);
		}

		_font          = DEFAULT_FONT; // default font set later (if graph)
		_text          = null;
		_borderWidth   = 2;
		_borderHeight  = 0;
		_offsetx       = 0;
		_offsety       = 0;
		_align         = ALIGN_LEFT;
		_angle         = 0.0d;
		_textColor     = null;
		_textColorTransparent = null;
		dialog = null;

		// Width and height are at least 20. The rectangle (5,5,10,30) gives the points (5,5),
		// (25,5) and (25,35).
		setPoints( new double[] { orig.getX(), orig.getY(),
				orig.getX() + Math.max(orig.getWidth(),  20),
				orig.getY(),
				orig.getX() + Math.max(orig.getWidth(),  20),
				orig.getY() + Math.max(orig.getHeight(), 20)
		});
		setAngleLocked(true);
		setRotationLocked(true);
		setOpaque(true);
		
		// init private object-variables
		_initObjectVariables();
		
		LxAbstractGraph lGraph = getGraph();
		if (lGraph != null) _font = lGraph.getDefaultFont();
	}

	/**
	 * Inits private object variables.
	 */
	private void _initObjectVariables()
	{
		// properties edit dialog box
		dialog = null;

		// text to display
		_text = null;

		// border offsets
		_offsetx = 0;
		_offsety = 0;

		// border size
		_borderWidth  = 2;
		_borderHeight = 0;

		// text alignment
		_align = ALIGN_LEFT;

		// default color - set as black
		setTextColor(Color.black);
	}

	/**
	 * Shadows the _removeNotify method of LxElement to remove reference
	 * to dialog box
	 *
	 * @see LxElement#_removeNotify
	 */
	void _removeNotify()
	{
		// A removed element closes its settings window. Clearing the field makes the next
		// displayDialog build a new one.
		super._removeNotify();
		if (dialog!=null)
		{
			dialog.setVisible(false);
			dialog.dispose();
			dialog = null;
		}
	}

	/**
	 * Starts the interactive creation of a text area. The user draws the text area using
	 * the mouse; the settings dialog is then opened for the new text area.
	 *
	 * @param aTextAreaClass The class of the text area that will be create
	 * @param aView The view where the text area will be created
	 */
	protected static void createInteractively(Class aTextAreaClass, LxAbstractView aView)
	{
		aView._createInteractively(new LxVectorial.RectangularCreation(aTextAreaClass,aView)
		{
			LxElement create(LxAbstractGraph aGraph, Rectangle2D aNewBounds, Point aViewPoint)
			{
				LxElement lNewTextArea = super.create(aGraph, aNewBounds, aViewPoint);
				if (lNewTextArea != null)
				{
					// A newly drawn area is selected and its settings dialog is opened at once.
					lNewTextArea.setSelected(true);
					lNewTextArea.getAction(TEXTAREASETTINGS_ACTION).processAction( new ActionEvent(lNewTextArea, 0, ""));			
				}
				return lNewTextArea;
			}
		}
				);
	}

	/**
	 * Starts an edition of a the text of an existing text area.
	 *
	 * @param aTextAreaClass The class of the text area that will be create
	 * @param aView The view where the text area will be created
	 */
	protected static void createInteractively(final Class aTextAreaClass, final LxAbstractView aView, final boolean aUnused)
	{
		aView._createInteractively(
				new LxVectorial.RectangularCreation(aTextAreaClass,aView)
				{
					LxElement create(LxAbstractGraph aGraph, Rectangle2D aNewBounds, Point aViewPoint)
					{
						LxElement lNewTextArea = super.create(aGraph, aNewBounds, aViewPoint);
						if (lNewTextArea != null)
						{
							// The element is selected before the settings action runs, because
							// updateInputTextArea reads the graph's first selected element.
							lNewTextArea.setSelected(true);
							lNewTextArea.getAction(TEXTAREASETTINGS_ACTION).processAction( new ActionEvent(lNewTextArea, 0, ""));
						}
						return lNewTextArea;
					}
				}
		);
	}

	/**
	 * Clones this text area.
	 * @return A clone of this text area.
	 */
	public Object clone()
	{
		LxAbstractTextArea lTextArea = (LxAbstractTextArea)super.clone();
		if (lTextArea == null) return null;

		// The clone's dialog is reset to null so it does not share the original's window. The text
		// settings are then copied through the setters, each of which fires a change.
		lTextArea._initObjectVariables();
		lTextArea.setText(getText());
		lTextArea.setOffsetX(getOffsetX());
		lTextArea.setOffsetY(getOffsetY());
		lTextArea.setBorderWidth(getBorderWidth());
		lTextArea.setBorderHeight(getBorderHeight());
		lTextArea.setAlignment(getAlignment());
		lTextArea.setTextColor(getTextColor());
		return lTextArea;
	}

	/**
	 * Sets the horizontal size of the empty border
	 * between the text area and the text.
	 *
	 * @param aSize The new horizontal size of the border
	 */
	public void setBorderWidth(int aSize)
	{
		if (aSize != _borderWidth)
		{
			_borderWidth = aSize;
			fireVisualChanged();
		}
	}

	/**
	 * Returns the horizontal size of the empty border
	 * between the text area and the text.
	 * @return The horizontal size.
	 */
	public int getBorderWidth()
	{
		return _borderWidth;
	}

	/**
	 * Sets the vertical size of the empty border
	 * between the text area and the text.
	 * @param aSize The new vertical size of the border
	 */
	public void setBorderHeight(int aSize)
	{
		if (aSize != _borderHeight)
		{
			_borderHeight = aSize;
			fireVisualChanged();
		}
	}

	/**
	 * Returns the vertical size of the empty border
	 * between the text area and the text.
	 * @return The vertical size
	 */
	public int getBorderHeight()
	{
		return _borderHeight;
	}

	/**
	 * Sets the horizontal offset of the text inside the text area.
	 * @param aSize The new horizontal offset
	 */
	public void setOffsetX(int aSize)
	{
		if (aSize != _offsetx)
		{
			_offsetx = aSize;
			fireVisualChanged();
		}
	}

	/**
	 * Returns the horizontal offset of the text inside the text area.
	 * @return The horizontal offset.
	 */
	public int getOffsetX()
	{
		return _offsetx;
	}

	/**
	 * Sets the vertical offset of the text inside the text area
	 * @param aSize The new vertical offset
	 */
	public void setOffsetY(int aSize)
	{
		if (aSize != _offsety)
		{
			_offsety = aSize;
			fireVisualChanged();
		}
	}

	/**
	 * Returns the vertical offset  of the text inside the text area
	 * @return The vertical offset
	 */
	public int getOffsetY()
	{
		return _offsety;
	}

	/**
	 * Sets the font used for the text.
	 *
	 * @param aFont The new font
	 */
	public void setFont(Font aFont)
	{
		// The bounds are taken before the change so the morph event covers the area the old text
		// used. It fires even when the font is unchanged.
		Rectangle2D lOldBounds = getStrokedBounds2D();
		_font = aFont;
		fireComponentMorphed(lOldBounds);
	}

	/**
	 * Returns the font used for the text.
	 * @return The font
	 */
	public Font getFont()
	{
		return _font;
	}

	/**
	 * Sets the alignement of the text inside the text area.
	 * @param aAlignmentMode Possible values are LxAbstractTextArea.ALIGN_LEFT,
	 * LxAbstractTextArea.ALIGN_RIGHT or LxAbstractTextArea.ALIGN_CENTER
	 */
	public void setAlignment(int aAlignmentMode)
	{
		if (aAlignmentMode != _align)
		{
			_align = aAlignmentMode;
			fireVisualChanged();
		}
	}

	/**
	 * Returns the mode of the text alignement.
	 * @return The alignement mode
	 */
	public int getAlignment()
	{
		return _align;
	}

	/**
	 * Sets the color to use for this text. This does not affect the text bitmap,
	 * so LxImage elements are not sensitive to this method.
	 * @param aColor The color to use for this text.
	 */
	public void setTextColor(Color aColor)
	{
		// aColor must not be null, because its components are read for the alpha-254 copy. That
		// copy is used only for rotated text on runtimes before 1.4.
		_textColor = aColor;
		// alpha 254 instead of 255
		_textColorTransparent = new Color(aColor.getRed(), aColor.getGreen(), aColor.getBlue(), 254);

		fireVisualChanged();
	}

	/**
	 * Gets the color used for this text. This does not affect the text bitmap,
	 * so LxImage elements are not sensitive to this method.
	 * @return The color used for this text.
	 */
	public Color getTextColor()
	{
		return _textColor;
	}

	/**
	 * Sets the text of this text area.
	 * @param aText The text to set.
	 */
	public void setText(String aText)
	{
		// check if text has changed
		if (aText == null || !aText.equals(_text))
		{
			// A null text always fires a change. An equal non-null text fires nothing.
			Rectangle2D lOldBounds = getStrokedBounds2D();
			_text = aText;
			fireComponentMorphed(lOldBounds);
		}
	}

	/**
	 * Returns the text of this text area.
	 * @return The text of this text area.
	 */
	public String getText()
	{
		return _text;
	}

	/**
	 * Returns the text size (bounding box) taking into account the border offsets.
	 * @return The rectangle corresponding to the text size.
	 */
	public Rectangle2D getTextSize()
	{
		return getTextSize(true);
	}

	/**
	 * Returns the text size (bounding box).
	 * @param aWithBordersAndOffsetIndicator A boolean indicating whether the border offsets should
	 * taken into account for the text size.
	 * @return The rectangle corresponding to the text size.
	 */
	public Rectangle2D getTextSize(boolean aWithBordersAndOffsetIndicator)
	{
		double lXMargin = 0;
		double lYMargin = 0;
		if (aWithBordersAndOffsetIndicator)
		{
            // The margin is the offset plus the border on both sides. Offset 3 and border 2 give
            // 3+2*2 = 7.
            lXMargin = getOffsetX()+getBorderWidth()*2;
			lYMargin = getOffsetY()+getBorderHeight()*2;
        }
		return getTextSize(getText(), getFont(), null, lXMargin, lYMargin);
	}

	/**
	 * Computes the text size (bounding box) of a given string.
	 *
	 * @param aString The string
	 * @param aFont The font
	 * @param aFRC A reference to a FontRenderContext. null is acceptable, a 2x2 FontRenderContext will be used
	 * @param aXMargin The horizontal margin to be added to the bounding box, when returning a the size of the text.
	 * @param aYMargin The vertical margin to be added to the bounding box, when returning a the size of the text.
	 *
	 * @return The text bounding box
	 */
	public static Rectangle2D getTextSize(String aString, Font aFont, FontRenderContext aFRC, double aXMargin, double aYMargin)
	{

		// The delimiters are returned as tokens, so no token is ever empty. A null string makes
		// the tokenizer throw NullPointerException, so callers must pass text.
		StringTokenizer lTokenizer = new StringTokenizer(aString, "\n", true);
		double lXMax = aXMargin;
		double lYMax = aYMargin;

		FontRenderContext lRealFRC;
		if (aFRC == null)
		{
			// With no FontRenderContext given, text is measured on a 2x2 image set up like the
			// painting Graphics, so fractional metrics match the drawn advances.
			Graphics2D g2d = new BufferedImage(2,2, BufferedImage.TYPE_INT_RGB).createGraphics();
			setupGraphics(g2d);
			lRealFRC = g2d.getFontRenderContext();
		}
		else
			lRealFRC = aFRC;

		// a single "\n" only ends a line; a following or leading "\n" counts as an empty line
		boolean lPreviousIsCR = true;
		while (lTokenizer.hasMoreTokens())
		{
			String lStr = lTokenizer.nextToken();
			if (lStr.equals("\n"))
			{
				if (!lPreviousIsCR)
				{
					lPreviousIsCR = true;
					continue;
				}
			}
			else lPreviousIsCR = false;

			// compute size
			TextLayout lTextLayout = new TextLayout(lStr, aFont, lRealFRC);

			// get maximal width of line
			if (lTextLayout.getAdvance()+aXMargin  > lXMax)
			{
				// The width is the widest line plus the horizontal margin, not the sum of the
				// lines.
				lXMax = lTextLayout.getAdvance() + aXMargin;
			}
			// The height adds up the full height of each line, starting from the vertical margin.
			// A token that is a second "\n" is measured as a line of its own, so "a\n\nb" gives
			// three lines.
			lYMax += lTextLayout.getAscent() + lTextLayout.getDescent() + lTextLayout.getLeading();
		}

		// Rounding after adding 0.5 rounds up and adds one to whole numbers. 10.2 becomes 11, and
		// 10.0 also becomes 11. An empty string gives a box of only the margins.
		return new Rectangle2D.Double(0, 0, Math.round(lXMax+0.5), Math.round(lYMax+0.5));
	}

	/**
	 * Modifies the size of this text area so that all the text is visible. The rotation angle of this
	 * text area is not affected.
	 */
	public void fitToText()
	{
		// The text must not be null here, because getTextSize passes it to a StringTokenizer.
		RectangularShape lTextSize = getTextSize();

		// attenton: if angle, height and width will be modify accordingly
		//            i.e. if you rotate a rectangle of 90deg height will become width and vice versa.
		double lAngle = _angle;
		// The size is set on the unrotated frame, so width and height are not swapped for rotated
		// areas. rotate also updates _angle, which ends back at its value before the call.
		rotate(-lAngle);
		setSize(lTextSize.getWidth(), lTextSize.getHeight());
		rotate(+lAngle);
	}


	// setup rendering hints for antialiasing
	private static void setupGraphics(Graphics2D g)
	{
		// Fractional metrics are always on. Text antialiasing follows the general antialiasing
		// hint, and only on 1.4 or later.
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		// only from Java 1.4: set antialiasing for  text rendering
		if (System.getProperty("java.version").compareTo("1.4") >= 0)
		{
			if (g.getRenderingHint(RenderingHints.KEY_ANTIALIASING) == RenderingHints.VALUE_ANTIALIAS_ON)
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			else
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		}
	}

	/**
	 * Draws the text area.
	 * Lines may be truncated  if there isn't enough room to draw them
	 * in the frame of the area.
	 * @param aGraphics The graphics on which this element is to be drawn.
	 */
	protected void paintElement(Graphics2D aGraphics)
	{
		super.paintElement(aGraphics);

		// test if there is something to display
		if (_text == null || _text.equals("") || _textColor == null) return;

		if (_text.length() == 0) return;

		aGraphics.setPaint(_textColor);
		// use special color for rotated strings if Java version is < 1.4
		if (System.getProperty("java.version").compareTo("1.4") < 0)
		{
			if (_angle != 0.0)
			{
				if (aGraphics.getRenderingHint(RenderingHints.KEY_ANTIALIASING) == RenderingHints.VALUE_ANTIALIAS_ON)
					aGraphics.setPaint(_textColorTransparent);
				// else : color is not changed
			}
		}

		// defines drawing area
		setupGraphics(aGraphics);

		double lDrawingWidth  = getWidth();
		double lDrawingHeight = getHeight();

		// A frame of zero width or height draws nothing. Without this check the layout below would
		// get no usable space.
		if (lDrawingWidth == 0 || lDrawingHeight == 0) return;

		// translation & rotation
		if (_angle != 0.0)
		{
			Point2D lPA = getPathPoint(0);
			Point2D lPB = getPathPoint(1);
			Point2D lPC = getPathPoint(3);

			// When rotated, the frame size is the length of the side from path point 0 to 1
			// (width) and from 0 to 3 (height).
			lDrawingWidth = Math.sqrt(Math.pow(lPB.getY()-lPA.getY(),2) + Math.pow(lPB.getX()-lPA.getX(),2));
			lDrawingHeight= Math.sqrt(Math.pow(lPC.getY()-lPA.getY(),2) + Math.pow(lPC.getX()-lPA.getX(),2));
		}

		// Space left for a line. For width 100, border 2 and offset 10 this is 100-4-10 = 86.
		// Centred text gets the offset back, giving 96, because the x offset is not used for
		// centring.
		double lTextWidth  = (float)(lDrawingWidth  - 2*_borderWidth  - _offsetx);
        if (_align == ALIGN_CENTER)
            lTextWidth = (float)lTextWidth + _offsetx;

		// no text displayed
		if (lTextWidth < 0) return;

		// default position of text is upper-left corner
		// remember that centerx,centery is center of element. (not origin) => translate
		double lTextX = - lDrawingWidth/2  + _offsetx + _borderWidth;

		// The origin is the element centre. For height 60, offset 5 and border height 3, text runs
		// from y = -30+5+3 = -22 down to 30-3 = 27. The x start for width 100, offset 10 and
		// border 2 is -50+10+2 = -38.
		double lYMin = - lDrawingHeight/2  + _offsety + _borderHeight;
		double lYMax =   lDrawingHeight/2  - _borderHeight;
		double lTextY    = lYMin;

		{
			LineBreakMeasurer lineMeasurer = null;
			TextLayout layout              = null;
			FontRenderContext frc          = aGraphics.getFontRenderContext();

			// The frame is rotated around the origin, which sits at the element centre, so the
			// line positions below are worked out in the unrotated frame. Every return after this
			// point must undo the same rotation on the shared Graphics.
			aGraphics.rotate(_angle);
			// get lines: "\n" corresponds to newline.
			Vector lLines = new Vector(10,10);
			int lLineStart = 0, lLineEnd=0;
			// Splits on '\n' and drops a '\r' just before it. For "a\r\n\nb" the lines are "a", ""
			// and "b". A trailing '\n' adds no empty line, and a lone '\r' is kept in the text.
			while (lLineEnd < _text.length())
			{
				if (_text.charAt(lLineEnd) == '\n')
				{
					if (lLineEnd > 0 && _text.charAt(lLineEnd-1) == '\r')
						// treat case of "\r\n"
						lLines.add(_text.substring(lLineStart, lLineEnd-1));
					else
						lLines.add(_text.substring(lLineStart, lLineEnd));
					lLineStart = lLineEnd+1;
				}
				lLineEnd++;
			}
			if (lLineStart != lLineEnd)
			{
				lLines.add(_text.substring(lLineStart, lLineEnd));
			}

			// Each source line is wrapped to lTextWidth on its own. lTextX is reset after each
			// source line because right and centre alignment overwrite it.
			for (int r=0; r<lLines.size(); ++r)
			{
                String lStr = (String)lLines.get(r);
				if (lStr != null && lStr.length() > 0)
				{
					// create attributedString
					AttributedString attrStr = new AttributedString(lStr);
					attrStr.addAttribute (TextAttribute.FONT,  _font);
					AttributedCharacterIterator aci = attrStr.getIterator();

					lineMeasurer = new LineBreakMeasurer(aci, frc);

					while (lineMeasurer.getPosition() < aci.getEndIndex())
					{
						// compute next line
						// if there is not enough place to draw, does not append text
						layout = lineMeasurer.nextLayout((float)lTextWidth);
						// Stops at the first line whose full height would pass the bottom limit.
						// Later lines and wrapped parts are dropped, not clipped. The rotation is
						// undone before returning.
						if (lTextY >= lYMax-layout.getAscent()-layout.getDescent()-layout.getLeading())
						{
							// undo rotation
							aGraphics.rotate(-_angle);
							return;
						}
						if (_align == ALIGN_RIGHT)
						{
							// Right alignment puts the x offset and the border on the right side:
							// the line ends at w/2 - offsetx - border.
							lTextX    = lDrawingWidth/2  - layout.getAdvance()  - _offsetx - _borderWidth;
						}
						else if (_align == ALIGN_CENTER)
						{
							// Centred lines are centred on the element centre. Border and x offset
							// are ignored.
							lTextX    = - layout.getAdvance()/2; // see lTextX
						}

						lTextY += layout.getAscent();

						// trivial clipping (no real line clip)
						if (layout.getVisibleAdvance() <= lTextWidth && lTextY - layout.getAscent() >= lYMin)
						{
							// The translation is undone right after drawing, so each line is
							// placed from the same centred origin.
							aGraphics.translate((float)lTextX, (float)lTextY);
							layout.draw(aGraphics, 0,0);
							aGraphics.translate((float)-lTextX, (float)-lTextY);
						}
						lTextY += layout.getDescent()+layout.getLeading();
					}
				}
				else
				{
					// create dummy layout just to get size of line
					layout = new TextLayout("a", _font, frc);
					// TextLayout rejects an empty string, so an empty line takes the height of a
					// one-character layout in the same font.
					lTextY += layout.getDescent() + layout.getAscent() + layout.getLeading();
				}
				// set text position for next layout
				lTextX = - lDrawingWidth/2  + _offsetx + _borderWidth;
			}
			// undo rotation
			aGraphics.rotate(-_angle);
		}
	}

	/**
	 * Saves this text area to the specified OutputStream.
	 * In addition to those of the parent classes, the following data are saved:
	 * <ul>
	 * <li>Font used for text display.
	 * <li>Text displayed.
	 * <li>Size of the empty border around the text.
	 * <li>Text offsets.
	 * <li>Text alignment (left, center, right);
     * <li>Text color.
	 * <li>Rotation of the text area.
	 * </ul>
	 *
	 * @param aOutputStream the stream where data are saved.
	 * @exception IOException Thrown if an I/O error occurs.
	 * @see #readFromJLX
	 * @see LxParallelogram#saveAsJLX
	 * @see LxElement#saveAsJLX
	 */
	public void saveAsJLX(OutputStream aOutputStream) throws IOException
	{
		super.saveAsJLX( aOutputStream );

		// writes: font name, font style, font size
		Font lFont = getFont();
		// The write order must match readFromJLX field for field. A change on one side makes every
		// later read misaligned.
		LxSaveUtils.writeString (aOutputStream, lFont.getName());
		LxSaveUtils.writeInt    (aOutputStream, lFont.getStyle());
		LxSaveUtils.writeInt    (aOutputStream, lFont.getSize());

		// text displayed
		LxSaveUtils.writeString (aOutputStream, getText());

		LxSaveUtils.writeInt (aOutputStream, getBorderWidth());
		LxSaveUtils.writeInt (aOutputStream, getBorderHeight());

		LxSaveUtils.writeInt (aOutputStream, getOffsetX());
		LxSaveUtils.writeInt (aOutputStream, getOffsetY());

		LxSaveUtils.writeInt (aOutputStream, getAlignment());
		LxSaveUtils.writeColor (aOutputStream, getTextColor());
  		LxSaveUtils.writeDouble(aOutputStream, _angle);

		LxSaveUtils.writeEndOfPart( aOutputStream );
	}

	/**
	 * Restores a text area from the specified InputStream and a version identifier.
	 * In addition to the functions of the parent classes, the following functions are made:
	 * <ul>
	 * <li>Font used for text display.
	 * <li>Text displayed.
	 * <li>Size of the empty border around the text.
	 * <li>Text offsets.
	 * <li>Text alignment (left, center, right);
     * <li>Text color.
	 * <li>Rotation of the text area.
	 * </ul>
	 * @param aInputStream The InputStream from which elements are restored.
	 * @param aVersion Identifies the serialization format.
	 * @exception IOException If an I/O error occurs.
	 * @see #saveAsJLX
	 * @see LxParallelogram#readFromJLX
	 * @see LxElement#readFromJLX
	 */
	public void readFromJLX(InputStream aInputStream, String aVersion)
			throws IOException
	{
		super.readFromJLX(aInputStream, aVersion);

		// Java evaluates arguments left to right, so name, style and size are read in the order
		// saveAsJLX wrote them.
		_font = _getFont( LxSaveUtils.readString( aInputStream ),
				LxSaveUtils.readInt( aInputStream ),
				LxSaveUtils.readInt( aInputStream ) );

		setText(LxSaveUtils.readString(aInputStream));

		setBorderWidth (LxSaveUtils.readInt (aInputStream));
		setBorderHeight(LxSaveUtils.readInt (aInputStream));

		setOffsetX(LxSaveUtils.readInt (aInputStream));
		setOffsetY(LxSaveUtils.readInt (aInputStream));

		setAlignment (LxSaveUtils.readInt (aInputStream));
		setTextColor (LxSaveUtils.readColor (aInputStream));
		// The angle is restored directly, without calling rotate. The frame points restored by the
		// superclass already carry the rotation.
		_angle = LxSaveUtils.readDouble (aInputStream);

		LxSaveUtils.readEndOfPart(aInputStream);
	}

	// returns a cached font for the given name, style and size
	private Font _getFont (String aName, int aStyle, int aSize)
	{
		// The shared _key is reused for lookups so no key is allocated when the font is found. The
		// stored key must be a copy because _key is overwritten on the next call.
		_key.set(aName, aStyle, aSize);
		Font lFont = (Font)_cache.get (_key);
		if (lFont == null)
		{
			lFont = new Font(aName, aStyle, aSize);
			// A shallow copy is enough, since the key holds a String and two ints.
			_cache.put(_key.clone(), lFont);
		}
		return lFont;
	}

	/**
	 * Rotate the text are of an angle aAngle.
	 * In addition to the functions of the parent classe, the angle
	 * of the text is changed.
	 *
	 * @param aAngle Angle of the rotation
	 * @see LxParallelogram#rotate
	 */
	public void rotate(double aAngle)
	{
		super.rotate(aAngle);
		// The text angle follows every rotation of the frame. Java's % keeps the sign of the
		// angle, so _angle stays in (-2π, 2π). For example, 6.0 + 1.0 = 7.0 becomes about 0.717.
		_angle += aAngle;
		_angle %= 2*Math.PI;
	}

	/**
	 * Rotate the text are of an angle aAngle.
	 * In addition to the functions of the parent classe, the angle
	 * of the text is changed.
	 *
	 * @param aAngle Angle of the rotation
	 * @param aCenterX Abscissa of the rotation center
	 * @param aCenterY Ordinate of the rotation center
	 * @see LxParallelogram#rotate
	 */
	public void rotate(double aAngle,double aCenterX,double aCenterY)
	{
		super.rotate(aAngle, aCenterX, aCenterY);
		_angle += aAngle;
		_angle %= 2*Math.PI;
	}

	/**
	 * Returns the angle of the text area expressed in radians
	 * @return The angle in radians
	 */
	double getAngle()
	{
		return _angle;
	}
	
	/**
	 * Flips this text area istaad of the classical flip, only the text is flipped and
	 * not the border.<br><i>This function is not yet implemented in this version!</i>
	 */
	public void flip()
	{
		// does nothing for the moment
	}

	/**
	 * Horizontal mirrors this text area. Mirroring a text area using this method does not
	 * affect the text content;
	 * <p>
	 * <i>This function is not yet implemented in this version!</i>
	 */
	public void mirror()
	{
		// dooes nothing for the moment
	}

	/**
	 * Method used by LxElement to manage mouse selection.
	 * Tests the intersection of the region defined by the rectangle aX, aY,
	 * aWidth, aHeight. The layers are also used to define the intersection.
	 *
	 * @param aX Abscissa of the rectangle used in the mouse selection
	 * @param aY Ordinate of the rectangle used in the mouse selection
	 * @param aWidth Width of the rectangle used in the mouse selection
	 * @param aHeight Height of the rectangle used in the mouse selection
	 * @param aLayers The layer to check
	 * @return True if there is an intersection (even if only one point
	 * of the element is included in the rectangle), false otherwise.
	 * @see LxElement#_intersects
	 */
	boolean _intersects(double aX, double aY, double aWidth, double aHeight, LxLayers aLayers, boolean aSelectAllPartContainedInRectangle, double aScaleFactor)
	{
		// if component is a ghost it can't be activated
		if (isGhost()) return false;

		// if no common layers, no selection
		if (aLayers != null && !aLayers.intersects(_getLayers())) return false;

		LxVectorial.ShapeData[] lShapes = getShapeData();
		// Shapes are in coordinates relative to the element centre. The centre of the selection
		// rectangle is moved into that space before the containment test.
		double lCenterX = aX - getCenterX() + aWidth /2.0;
		double lCenterY = aY - getCenterY() + aHeight/2.0;
		int i;

		for (i=0; i<lShapes.length; i++)
		{
			if (lShapes[i].shape.contains(lCenterX, lCenterY))
				return true;
		}

		// Outlines with a stroke are also hit when the rectangle touches the line. The rectangle
		// grows by half the line thickness on every side for this test.
		if (getLineThickness() > 0)
		{
			PathIterator lIter = lShapes[0].shape.getPathIterator(null);

			double lOffsetSize;
			// For a partial selection the growth is scaled. Thickness 4 at scale factor 2 gives 1,
			// so a 6x6 rectangle is tested as 8x8.
			if (aSelectAllPartContainedInRectangle)
				lOffsetSize = getLineThickness()/2.0f; // for complete selection
			else
				lOffsetSize = getLineThickness()/2.0f/aScaleFactor;

			double lXMin = aX - getCenterX() - lOffsetSize;
			double lYMin = aY - getCenterY() - lOffsetSize;
			double lWidth  = aWidth  + lOffsetSize+lOffsetSize;
			double lHeight = aHeight + lOffsetSize+lOffsetSize;
			double[] lPoints = new double[6];

			double lX0 = 0.0;
			double lY0 = 0.0;
			double lX = lX0;
			double lY = lY0;
			CubicCurve2D lCurve     = null;
			QuadCurve2D  lQuadCurve = null;
			Rectangle2D lRectangle  = null;

			// Each segment of the first shape's outline is tested against the enlarged rectangle.
			// lX/lY hold the end of the previous segment, and lX0/lY0 hold the start of the
			// subpath.
			while (!lIter.isDone())
			{
				switch (lIter.currentSegment(lPoints))
				{
					case PathIterator.SEG_CLOSE:
						// closing line back to the start point
						if (lRectangle == null)
							lRectangle = new Rectangle2D.Double(lXMin, lYMin, lWidth, lHeight);
						if (lRectangle.intersectsLine(lX, lY, lX0, lY0))
							return true;
						lX = lPoints[0];
						lY = lPoints[1];
						break;

					case PathIterator.SEG_MOVETO:
						lX0 = lX = lPoints[0];
						lY0 = lY = lPoints[1];
						break;

					case PathIterator.SEG_LINETO:
						if (lRectangle == null)
							lRectangle = new Rectangle2D.Double(lXMin, lYMin, lWidth, lHeight);
						if (lRectangle.intersectsLine(lX, lY, lPoints[0], lPoints[1]))
							return true;
						lX = lPoints[0];
						lY = lPoints[1];
						break;

					case PathIterator.SEG_QUADTO:
						if (lQuadCurve == null)
							lQuadCurve = new QuadCurve2D.Double();
						lQuadCurve.setCurve(lX, lY, lPoints[0], lPoints[1], lPoints[2], lPoints[3]);
						if (lQuadCurve.intersects(lXMin, lYMin, lWidth, lHeight))
							return true;
						lX = lPoints[2];
						lY = lPoints[3];
						break;

					case PathIterator.SEG_CUBICTO:
						if (lCurve == null)
							lCurve = new CubicCurve2D.Double();
						lCurve.setCurve(lX, lY, lPoints[0], lPoints[1], lPoints[2], lPoints[3], lPoints[4], lPoints[5]);
						if (lCurve.intersects(lXMin, lYMin, lWidth, lHeight))
							return true;
						lX = lPoints[4];
						lY = lPoints[5];
						break;

				} // end switch
				lIter.next();
			}	  // end while elt_iter
		}

		return false;
	}

	/**
	 * A class implementing the interactive edition of the text and
	 * aspect of a LxAbstractTextArea.
	 * @see <ul>
	 * <li>{@link com.gardaria.jloox.LxComponent#getAction LxComponent.getAction}
	 * <li>{@link com.gardaria.jloox.LxElement.ElementPopupMenu}
	 * </ul>
	 */
	static final class TextAreaSettingsAction extends LxAbstractAction implements Serializable
	{
		private static final String     DIALOG					                = "textareasettings-dialog";
		private static final String     DIALOG_TITLE				            = "textareasettings-dialogTitle";
        private static final String     DIALOG_AUTOFIT                          = "textareasettings-dialogAutofit";
		private static final String     DIALOG_POPUPMENU_LABEL					= "textareasettings-dialogPopupLabel";		
		private static final String     DIALOG_POPUPMENU_TOOLTIP				= "textareasettings-dialogPopupTooltipLabel";
		private static final String     DIALOG_FRAME_INPUT_TITLE				= "textareasettings-dialogFrameInputTitleLabel";
		private static final String		DIALOG_FRAME_OFFSET_TITLE				= "textareasettings-dialogFrameOffsetTitleLabel";
		private static final String		DIALOG_FRAME_OFFSETB_LABEL				= "textareasettings-dialogFrameOffsetBLabelLabel";
		private static final String		DIALOG_FRAME_OFFSETBW_LABEL				= "textareasettings-dialogFrameOffsetBWLabelLabel";
		private static final String		DIALOG_FRAME_OFFSETBH_LABEL				= "textareasettings-dialogFrameOffsetBHLabelLabel";
		private static final String		DIALOG_FRAME_OFFSET_LABEL				= "textareasettings-dialogFrameOffsetLabelLabel";
		private static final String		DIALOG_FRAME_OFFSETX_LABEL				= "textareasettings-dialogFrameOffsetXLabelLabel";
		private static final String		DIALOG_FRAME_OFFSETY_LABEL				= "textareasettings-dialogFrameOffsetYLabelLabel";
		private static final String		DIALOG_COMMAND_OK						= "textareasettings-dialogCommandOkLabel";
		private static final String		DIALOG_COMMAND_UPDATE					= "textareasettings-dialogCommandUpdateLabel";
		private static final String		DIALOG_COMMAND_CANCEL					= "textareasettings-dialogCommandCancelLabel";

		// Attributes corresponding to text modifications
		int								borderw;
		int								borderh;
		int								offsetx;
		int								offsety;
		int								currentAlignment;
		Font							currentFont;
		Color							currentColor;
        boolean                         _autoFit;

        // Components of the input frame
		JToolBar						toolbarInputPanel;
        JButton							btnInputPanelFont;
		JButton							btnInputPanelColor;
		JButton							btnInputPanelAlignLeft;
		JButton							btnInputPanelAlignCenter;
		JButton							btnInputPanelAlignRight;
        JTextPane 						taInputPanel;
        JCheckBox                       taToggle;

		// Components of the border settings
		// Are used in TextAreaSettingsAction and their corresponding listeners
		JLabel							labelBorderSize;
		JLabel							labelBorderSizeW;
		JLabel							labelBorderSizeH;
		JSlider							borderSizeWSlider;
		JSlider							borderSizeHSlider;
		JTextField						borderSizeWValue;
		JTextField						borderSizeHValue;

		// Components of the offset settings
		// Are used in TextAreaSettingsAction and their corresponding listeners
		JLabel							labelOffset;
		JLabel							labelOffsetX;
		JLabel							labelOffsetY;
		JSlider							offsetXSlider;
		JSlider							offsetYSlider;
		JTextField						offsetXValue;
		JTextField						offsetYValue;

		// a reference to the TextArea associated to this action
		final LxAbstractTextArea			textArea;

		/**
		 * Creates the corresponding action
		 * @param aTextArea The corresponding LxAbstractTextArea
		 */
		TextAreaSettingsAction(LxAbstractTextArea aTextArea)
		{
			// The action is tied to one text area, whose dialog field holds the window that this
			// action builds.
			super(DIALOG, Resources.get(DIALOG_POPUPMENU_LABEL, "Edit..."), Resources.get(DIALOG_POPUPMENU_TOOLTIP, "Edit this text area"), null, true);
			textArea = aTextArea;
            _autoFit = false;
		}

		/**
		 * Displays a dialog box that global properties of the Text area (position, size, ...)
		 * @param aEvent
		 */
		public void processAction(ActionEvent aEvent)
		{
            // If the text area has no text yet, autofit should be applied
            _autoFit = false;
            // _autoFit is reset on every call so a previous choice does not carry over. It is
            // preset only when the source element has null or empty text.
            if (aEvent.getSource() instanceof LxAbstractTextArea)
            {
                LxAbstractTextArea laTextArea = (LxAbstractTextArea) aEvent.getSource();
                if (laTextArea.getText() == null || laTextArea.getText().length() == 0)
                    _autoFit = true;
            }

			// The dialog is built and shown later on the Swing event thread, not inside the
			// caller's action handling.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					displayDialog();
				}
			});
		}

		/**
		 * This really displays the dialog box.
		 * It contains a panel, which edits the general properties of the text
		 * area.
		 */
		public void displayDialog()
		{
			// Each text area keeps one dialog. Later calls refill it from the selection and show
			// it again instead of building a new one.
			if (textArea.dialog != null)
			{
				updateInputTextArea();
				textArea.dialog.center();
				textArea.dialog.setVisible(true);
				return;
			}

			// Create a new dialog for editing the text contained in the area
			textArea.dialog = new DialogFrame(textArea.getGraph().getView(0), Resources.get(DIALOG_TITLE, "Text area settings"), false);
			LxAbstractView.MDImanagement(textArea.dialog.getDialog(), Resources.get(DIALOG_TITLE, "Text area settings"));

			// Container displayed in the frame
			Container lMainPanel = new JPanel();
			lMainPanel.setLayout(new GridBagLayout());

			{
				// Contains the top part: text input
				JPanel lAreaPropertiesPanel = new JPanel();
				lMainPanel.add(lAreaPropertiesPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,0));
				lAreaPropertiesPanel.setLayout(new BorderLayout());
				TitledBorder lTitleBorder = BorderFactory.createTitledBorder(Resources.get(DIALOG_FRAME_INPUT_TITLE, "Text"));
				lTitleBorder.setBorder(BorderFactory.createEtchedBorder());
				lAreaPropertiesPanel.setBorder(lTitleBorder);

				// Toolbar for font, color, alignment...
				toolbarInputPanel = new JToolBar();
				toolbarInputPanel.setFloatable(false);

				btnInputPanelFont           = new JButton(Resources.getIcon("com/gardaria/jloox/images/" + "font.gif"));
				btnInputPanelColor          = new JButton(Resources.getIcon("com/gardaria/jloox/images/" + "Palette.gif"));
				btnInputPanelAlignLeft      = new JButton(Resources.getIcon("com/gardaria/jloox/images/" + "AlignLeft.gif"));
				btnInputPanelAlignCenter    = new JButton(Resources.getIcon("com/gardaria/jloox/images/" + "AlignCenter.gif"));
				btnInputPanelAlignRight     = new JButton(Resources.getIcon("com/gardaria/jloox/images/" + "AlignRight.gif"));

                lAreaPropertiesPanel.add(toolbarInputPanel, BorderLayout.NORTH);
				toolbarInputPanel.add(btnInputPanelFont);
				toolbarInputPanel.add(new JToolBar.Separator());
				toolbarInputPanel.add(btnInputPanelColor);
				toolbarInputPanel.add(new JToolBar.Separator());
				toolbarInputPanel.add(btnInputPanelAlignLeft);
				toolbarInputPanel.add(btnInputPanelAlignCenter);
				toolbarInputPanel.add(btnInputPanelAlignRight);

				// Add action listeners to the buttons
				btnInputPanelFont.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						JFontChooser lChooser = new JFontChooser();
						lChooser.setFont(currentFont);
						lChooser.setLocale(Resources.getResourceBundle().getLocale());
						lChooser.showDialog(textArea.dialog.getDialog());
						Font lFont = lChooser.getFont();
						if (lFont != null)
						{
							currentFont = lFont;
							setInputTextAreaAttributes();
						}
					}
				});

				btnInputPanelColor.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						Color newColor = JColorChooser.showDialog(null, "Choose a color", currentColor);
						if (newColor != null)
						{
							currentColor = newColor;
							setInputTextAreaAttributes();
						}
					}
				});

				btnInputPanelAlignLeft.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						currentAlignment = LxAbstractTextArea.ALIGN_LEFT;
						setInputTextAreaAttributes();
					}
				});

				btnInputPanelAlignCenter.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						currentAlignment = LxAbstractTextArea.ALIGN_CENTER;
						setInputTextAreaAttributes();
					}
				});

				btnInputPanelAlignRight.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						currentAlignment = LxAbstractTextArea.ALIGN_RIGHT;
						setInputTextAreaAttributes();
					}
				});

                taToggle = new JCheckBox(Resources.get(DIALOG_AUTOFIT, "Fit to Text"));
                // The checkbox is set from _autoFit only when the dialog is first built.
                taToggle.setSelected(_autoFit);
                toolbarInputPanel.add(taToggle);
                
				taInputPanel = new JTextPane();

				JScrollPane   lScrollPaneInput = new JScrollPane(taInputPanel);
				lAreaPropertiesPanel.add(lScrollPaneInput, BorderLayout.CENTER);
				lScrollPaneInput.setPreferredSize(new Dimension(200, 200));
				
			} // end text panel

			{
				// Panel for specifying other properties: borders and offsets
				JPanel lLeftPanel = new JPanel();
				lMainPanel.add(lLeftPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,0));
				lLeftPanel.setLayout(new GridBagLayout());
				TitledBorder lLeftTitleBorder = BorderFactory.createTitledBorder(Resources.get(DIALOG_FRAME_OFFSET_TITLE, "Borders and offsets"));
				lLeftTitleBorder.setBorder(BorderFactory.createEtchedBorder());
				lLeftPanel.setBorder(lLeftTitleBorder);
				// Components
				labelBorderSize             = new JLabel(Resources.get(DIALOG_FRAME_OFFSETB_LABEL, "Borders"));
				labelBorderSizeW            = new JLabel(Resources.get(DIALOG_FRAME_OFFSETBW_LABEL, "Width"));
				labelBorderSizeH            = new JLabel(Resources.get(DIALOG_FRAME_OFFSETBH_LABEL, "Height"));

				borderSizeWSlider           = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
				borderSizeHSlider           = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
				borderSizeWValue            = new JTextField("0",3);
				borderSizeHValue            = new JTextField("0",3);

				lLeftPanel.add (labelBorderSize,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,   GridBagConstraints.WEST,   new Insets(0,0,0,0), 0,0));
				lLeftPanel.add (labelBorderSizeW,   new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,   GridBagConstraints.WEST,   new Insets(0,0,0,0), 0,0));
				lLeftPanel.add (labelBorderSizeH,   new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,   GridBagConstraints.WEST,   new Insets(0,0,0,0), 0,0));
				lLeftPanel.add (borderSizeWSlider,  new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,   GridBagConstraints.NONE,   new Insets(0,5,0,0), 0,0));
				lLeftPanel.add (borderSizeHSlider,  new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,   GridBagConstraints.NONE,   new Insets(0,5,0,0), 0,0));
				lLeftPanel.add (borderSizeWValue,   new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,   GridBagConstraints.NONE,   new Insets(0,5,0,0), 0,0));
				lLeftPanel.add (borderSizeHValue,   new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,   GridBagConstraints.NONE,   new Insets(0,5,0,0), 0,0));
	
				// Adds listeners on the slider and text fields used for borders
				ChangeListener	lBorderSliderListener = new ChangeListener()
				{
					public void stateChanged(ChangeEvent event)
					{
						// Reads both sliders, so moving either one refreshes both pending values.
						borderw = borderSizeWSlider.getValue();
						borderh = borderSizeHSlider.getValue();
						borderSizeWValue.setText(String.valueOf(borderw));
						borderSizeHValue.setText(String.valueOf(borderh));
						setInputTextAreaAttributes();
					}
				};
				borderSizeWSlider.addChangeListener(lBorderSliderListener);
				borderSizeHSlider.addChangeListener(lBorderSliderListener);
				ActionListener lBorderFieldListener = new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						// Both fields are parsed together. Non-numeric input in either one throws
						// NumberFormatException and nothing is updated.
						borderw = Integer.valueOf(borderSizeWValue.getText()).intValue();
						borderh = Integer.valueOf(borderSizeHValue.getText()).intValue();
						borderSizeWSlider.setValue(borderw);
						borderSizeHSlider.setValue(borderh);
						setInputTextAreaAttributes();
					}
				};
				borderSizeWValue.addActionListener(lBorderFieldListener);
				borderSizeHValue.addActionListener(lBorderFieldListener);

				// Components for the offsets
				labelOffset             = new JLabel(Resources.get(DIALOG_FRAME_OFFSET_LABEL, "Offsets"));
				labelOffsetX            = new JLabel(Resources.get(DIALOG_FRAME_OFFSETX_LABEL, "X"));
				labelOffsetY            = new JLabel(Resources.get(DIALOG_FRAME_OFFSETY_LABEL, "Y"));

				offsetXSlider           = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
				offsetYSlider           = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
				offsetXValue            = new JTextField("0",3);
				offsetYValue            = new JTextField("0",3);

				lLeftPanel.add (labelOffset,    new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,    GridBagConstraints.WEST,   new Insets(0,0,0,0), 0,0));
				lLeftPanel.add (labelOffsetX,   new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,    GridBagConstraints.WEST,   new Insets(0,0,0,0), 0,0));
				lLeftPanel.add (labelOffsetY,   new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,    GridBagConstraints.WEST,   new Insets(0,0,0,0), 0,0));
				lLeftPanel.add (offsetXSlider,  new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,    GridBagConstraints.NONE,   new Insets(0,5,0,0), 0,0));
				lLeftPanel.add (offsetYSlider,  new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,    GridBagConstraints.NONE,   new Insets(0,5,0,0), 0,0));
				lLeftPanel.add (offsetXValue,   new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,    GridBagConstraints.NONE,   new Insets(0,5,0,0), 0,0));
				lLeftPanel.add (offsetYValue,   new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,    GridBagConstraints.NONE,   new Insets(0,5,0,0), 0,0));

				// Adds listeners on the slider and text fields used for offsets
				ChangeListener	lOffsetSliderListener = new ChangeListener()
				{
					public void stateChanged(ChangeEvent event)
					{
						offsetx = offsetXSlider.getValue();
						offsety = offsetYSlider.getValue();
						offsetXValue.setText(String.valueOf(offsetx));
						offsetYValue.setText(String.valueOf(offsety));
						setInputTextAreaAttributes();
					}
				};
				offsetXSlider.addChangeListener(lOffsetSliderListener);
				offsetYSlider.addChangeListener(lOffsetSliderListener);

				ActionListener lOffsetFieldListener = new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						offsetx = Integer.valueOf(offsetXValue.getText()).intValue();
						offsety = Integer.valueOf(offsetYValue.getText()).intValue();
						offsetXSlider.setValue(offsetx);
						offsetYSlider.setValue(offsety);
						setInputTextAreaAttributes();
					}
				};
				offsetXValue.addActionListener(lOffsetFieldListener);
				offsetYValue.addActionListener(lOffsetFieldListener);

			} // end borders and offsets panel

			// Panel for [ok] / [cancel] / [update] buttons
			{
				final Container lButtonsPanel = new JPanel();
				lButtonsPanel.setLayout(new FlowLayout());
				lMainPanel.add(lButtonsPanel, new GridBagConstraints(0, 2, 1, 1, 2.0, 2.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 2,2));

				JButton lPropertiesOKButton     = new JButton(Resources.get(DIALOG_COMMAND_OK, "Apply"));
				lPropertiesOKButton.setDefaultCapable(true);
				JButton lPropertiesUpdateButton = new JButton(Resources.get(DIALOG_COMMAND_UPDATE, "Update"));
				JButton lPropertiesCancelButton = new JButton(Resources.get(DIALOG_COMMAND_CANCEL, "Close"));

				lButtonsPanel.add(lPropertiesOKButton);
				lButtonsPanel.add(lPropertiesUpdateButton);
				lButtonsPanel.add(lPropertiesCancelButton);

				// Enter triggers Apply only when the dialog window is a JDialog.
				if (textArea.dialog.getDialog() instanceof JDialog)
					((JDialog)textArea.dialog.getDialog()).getRootPane().setDefaultButton(lPropertiesOKButton);

				// Adds listeners to buttons
				lPropertiesOKButton.addActionListener(new TextAreaApplyListener(this));
				lPropertiesUpdateButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						// Reloads the values from the selection and drops edits that were not
						// applied.
						updateInputTextArea();
					}
				});
				lPropertiesCancelButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						// The dialog is only hidden, so it can be reused. It is disposed in
						// _removeNotify.
						textArea.dialog.setVisible(false);
					}
				});

			} // end [ok] / [cancel] / [update] buttons

			textArea.dialog.getContentPane().add(lMainPanel);
			textArea.dialog.pack();
			textArea.dialog.center();

			// display dialog
			textArea.dialog.setVisible(true);

			// update property panel and text for editing
			updateInputTextArea();

		} // end displayDialog


		/**
		 * Modifies the attributes of the input text panel and updates
		 * the background of the color button. This changes the style of
		 * the whole text in the TextArea
		 */
		final void setInputTextAreaAttributes()
		{
			// changes the style of the whole text in the text area
			SimpleAttributeSet attr = new SimpleAttributeSet();
			if (currentFont != null)
			{
				StyleConstants.setFontFamily(attr, currentFont.getFamily());
				StyleConstants.setFontSize(attr, currentFont.getSize());
				StyleConstants.setItalic(attr, currentFont.isItalic());
				StyleConstants.setBold(attr, currentFont.isBold());
				StyleConstants.setUnderline(attr, false);
			}
			// The chosen color only tints the color button. The preview text keeps its own color.
			if (currentColor != null) {
				btnInputPanelColor.setBackground(currentColor);
			}
			// The alignment is passed through as is. ALIGN_LEFT/CENTER/RIGHT are 0/1/2, the same
			// numbers StyleConstants uses.
			StyleConstants.setAlignment(attr, currentAlignment);
			// Select-all applies the style to the whole document. The selection is then collapsed
			// so the preview shows no highlight.
			taInputPanel.selectAll();
			taInputPanel.setCharacterAttributes(attr, true);
			taInputPanel.setParagraphAttributes(attr, true);
			taInputPanel.setSelectionStart(0);
			taInputPanel.setSelectionEnd(0);

			// changes the margins of text area
			Insets lInsets = null;
			// The preview margins follow paintElement. With border 2 and offset 5, left alignment
			// gives a left margin of 7 and a right margin of 2. Right alignment swaps them, and
			// centre ignores the x offset.
			if (currentAlignment == LxAbstractTextArea.ALIGN_LEFT)
				lInsets = new Insets(borderh+offsety, borderw+offsetx, borderh, borderw);
			else if (currentAlignment == LxAbstractTextArea.ALIGN_RIGHT)
				lInsets = new Insets(borderh+offsety, borderw, borderh, borderw+offsetx);
			else
				lInsets = new Insets(borderh+offsety, borderw, borderh, borderw);
			taInputPanel.setMargin(lInsets);
		}

		/**
		 * Updates the value displayed in the dialog box from the current value
		 * of text
		 */
		final void updateInputTextArea()
		{
			// Reads the graph's first selected element, which may not be the text area owning this
			// action. With nothing selected the dialog keeps its current values.
			LxAbstractGraph lGraph = textArea.getGraph();

            // Update slider, text field, ... depending on selection
            if (lGraph.getSelectedObjectCount() <= 0) return;
			LxComponent lSelectedElement = lGraph.getSelectedObject(0);
            if (lSelectedElement instanceof LxAbstractTextArea)
            {
                LxAbstractTextArea laSelectedTextArea = (LxAbstractTextArea) lSelectedElement;
	            // Retrieve the attributes of the text
    	        if (laSelectedTextArea.getText() != null)
        	        taInputPanel.setText(laSelectedTextArea.getText());

	            if (laSelectedTextArea.getFont() != null)
    	            currentFont = laSelectedTextArea.getFont();
        	    else
            		currentFont = DEFAULT_FONT;

	            currentColor     = laSelectedTextArea.getTextColor();
    	        currentAlignment = laSelectedTextArea.getAlignment();
        	    setInputTextAreaAttributes();

				// Display proper values for sliders
				borderSizeWSlider.setValue(laSelectedTextArea.getBorderWidth());
				// Setting a slider fires its change listener, which copies both slider values into
				// the pending border and offset fields. Sliders run 0 to 100, so values outside
				// that range are limited to it.
				borderSizeHSlider.setValue(laSelectedTextArea.getBorderHeight());
				offsetXSlider.setValue(laSelectedTextArea.getOffsetX());
				offsetYSlider.setValue(laSelectedTextArea.getOffsetY());
            }

		} // end updateInputTextArea

	} // end class TextAreaSettingsAction

	/**
	 * Cache key for _getFont. It is equal when family, style and size all match.
	 */
	private static final class FontKey implements Cache.Key
	{
		private String _family;
		private int    _style;
		private int    _size;

		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (!(o instanceof FontKey)) return false;
			FontKey k = (FontKey)o;
			return _style == k._style && _size == k._size && _family.equals(k._family);
		}

		public int hashCode()
		{
			// For style 1, size 12 and family hash H: h = 1, then 1036, then 1036<<10 + H =
			// 1060864 + H. Overflow wraps silently. _family must not be null here or in equals.
			int h = 0;
			h = (h<<10) + _style;
			h = (h<<10) + _size;
			h = (h<<10) + _family.hashCode();
			return h;
		}

		public FontKey set(String aName, int aStyle, int aSize)
		{
			_family = aName;
			_style  = aStyle;
			_size   = aSize;
			return this;
		}

		public Object clone()
		{
			try
			{
				return super.clone();
			}
			catch (CloneNotSupportedException e)
			{
				return null;
			}
		}
	}

}
