package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * <code>LxLabel</code> provides a set of properties to display an attached 
 * label to a <code>LxComponent</code> object.
 * <br>In order to paint the label on the shape, use the method :
 * <pre>
 * LxLabel.paint(
 *     LxComponent component,
 *     Graphics2D g
 * );
 * </pre>
 */
public class LxLabel implements Cloneable, Serializable {

  /** Constant to draw label at the first point of the viewed segment. */
  public static final short LABEL_POSITION_POINT1 = 0;
  /** Constant to draw label at the middle point of the viewed segment. */
  public static final short LABEL_POSITION_CENTER = 1;
  /** Constant to draw label at the second point of the viewed segment. */
  public static final short LABEL_POSITION_POINT2 = 2;
  
  /** Constant to draw label with its bottom on the reference point. */
  public static final short LABEL_VALIGN_BOTTOM = 0;
  /** Constant to draw label vertically centered on the reference point. */ 
  public static final short LABEL_VALIGN_CENTER = 1;
  /** Constant to draw label with its top on the reference point. */ 
  public static final short LABEL_VALIGN_TOP = 2;
  
  /** Constant to draw label to the right side of the point defined by the x and y properties. */
  public static final short LABEL_HALIGN_LEFT = 0;
  /** Constant to draw label to the horizontal center of the point defined by the x and y properties. */
  public static final short LABEL_HALIGN_CENTER = 1;
  /** Constant to draw label to the left side of the point defined by the x and y properties. */
  public static final short LABEL_HALIGN_RIGHT = 2;
  
  /** Constant to display the label with an horizontal orientation. */
  public static final short LABEL_ORIENTATION_HORIZONTAL = 0;
  /** Constant to display the label with an rotated orientation (aligned with the shape). */
  public static final short LABEL_ORIENTATION_ROTATED = 1;
  
  /** Constant for setGravity(). */
  public static final short LABEL_GRAVITY_NONE = 0;
  /** Constant for setGravity(). */
  public static final short LABEL_GRAVITY_NORTH = 1;
  /** Constant for setGravity(). */
  public static final short LABEL_GRAVITY_SOUTH = 2;
  
  /**
   * Constant to disable the segment placement of the label on polylines
   * and links.
   */
  public static final short LABEL_SEGMENT_NONE = -1;
  
  /**
   * Constant used in setTextHorizontalAlignment() to display multiline text
   */
  public static final short LABEL_TEXT_HALIGN_LEFT = 0;
  /**
   * Constant used in setTextHorizontalAlignment() to display multiline text
   */
  public static final short LABEL_TEXT_HALIGN_CENTER = 1;
  /**
   * Constant used in setTextHorizontalAlignment() to display multiline text
   */
  public static final short LABEL_TEXT_HALIGN_RIGHT = 2;

  
  /**
   * Fitted font sizes below this value are not drawn at all.
   */
  private static int FONT_LIMIT = 2;

  private static Font _generalFont = new Font("arial",Font.PLAIN,12);
  private static Color _generalForeground = Color.black;
  private static Color _generalBackground = null;
  
  /**
   * The render contexts have no transform. The antialiased one is also used for every measurement,
   * so bounds do not depend on the Graphics2D settings.
   */
  private static FontRenderContext  _frcNormal = new FontRenderContext(null,false,false);
  private static FontRenderContext  _frcAntialiasing = new FontRenderContext(null,true,false);
  
  private String _text    = null;
  private Font _font      = _generalFont;
  private Color _foreground  = _generalForeground;
  private Color _background  = _generalBackground;
  
  private double _x = 0;
  private double _y = 0;
  
  private short _hAlign = LABEL_HALIGN_LEFT;
  private short _vAlign = LABEL_VALIGN_BOTTOM;
  
  private boolean _visible = true;
  
  private short _textHAlign = LABEL_TEXT_HALIGN_LEFT;
  
  private int   _segment  = 0;
  private short _position = LABEL_POSITION_CENTER;  
  private double _offsetX = 0;
  private double _offsetY = 0;
  
  private short _orientation = LABEL_ORIENTATION_HORIZONTAL;
  
  private boolean _fit = false;  
  private short _gravity = LABEL_GRAVITY_NONE;
  
  /* rotation */
  private double _angle = 0;
  private double _anchorX = 0;
  private double _anchorY = 0;  
  
  /* to fit the parent segment length */
  private Font _workFont = _font;
  /**
   * Sized by updateTextBounds() from the unscaled font. Fitting never changes it.
   */
  private Rectangle2DDouble _strBounds = null;

  /* gravity mode */
  private double _middleTextLineHeight = 0;
  /**
   * Only updated for non-empty text. It decides whether gravity applies.
   */
  private int _textLineCount = 0;
  
  
  /**
   * Creates a default instance. 
   */
   public LxLabel( ) {
    _initObjectVariables();
  }
  
  
  /**
   * Clone instance method.
   */
  public Object clone() {
    try {
      LxLabel copy = (LxLabel)super.clone();
      // super.clone() copies every field. The copy is then reset and rebuilt through the setters
      // so its text bounds and working font are recomputed. _angle and the anchor stay as copied.
      copy._initObjectVariables();
      
      copy.setText(_text);
      copy.setFont(_font);
      copy.setForeground(_foreground);
      copy.setBackground(_background);
      copy.setLocation(_x,_y);
      copy.setHorizontalAlignment(_hAlign);
      copy.setVerticalAlignment(_vAlign);
      copy.setVisible(_visible);
      copy.setTextHorizontalAlignment(_textHAlign);
      copy.setSegment(_segment);
      copy.setPosition(_position);
      copy.setHorizontalOffset(_offsetX);
      copy.setVerticalOffset(_offsetY);
      copy.setOrientation(_orientation);
      copy.setFitToSegment(_fit);
      copy.setGravity(_gravity);
      updateTextBounds();
      
      return copy;
    }
    catch(CloneNotSupportedException e) {
      // This is not reached while the class implements Cloneable.
      return null;
    }
  }

  
  /**
   * Leaves _textHAlign, _workFont, the rotation fields and the line metrics untouched. clone()
   * restores _textHAlign through its own setter.
   */
  private void _initObjectVariables() {
    _text = null;
    _font = _generalFont;
    _foreground = _generalForeground;
    _background = _generalBackground;
    
    _x = 0; _y = 0;
    _hAlign = LABEL_HALIGN_LEFT;
    _vAlign = LABEL_VALIGN_BOTTOM;
    
    _visible = true;
    _segment = 0;
    _position = LABEL_POSITION_CENTER;
    _offsetX = 0;
    _offsetY = 0;
    _orientation = LABEL_ORIENTATION_HORIZONTAL;
    _fit = false;
    _gravity = LABEL_GRAVITY_NONE;
    
    _strBounds = null;
    updateTextBounds();
  }
  
    
  /**
   * Setting a default font at class level to be used by default in all 
   * LxLabel instances. Each instance can customize this font with a local
   * font definition and each instance overrides this default definition.
   * @param font the general font.
   * @see #setFont(Font)
   */
  public void setGeneralFont(Font font) {
    // The static font is shared by all labels. Existing labels keep the font they captured at
    // construction, so only those with a null font and labels created later use the new one. Only
    // this label's bounds are refreshed.
    _generalFont = font;
    updateTextBounds();
  }

  /**
   * Gets the default font at class level.
   * @return the general font.
   * @see #getFont()
   */
  public Font getGeneralFont() {
    return _generalFont;
  }
  
  /**
   * Sets the default foreground color at class level.
   * @param color the general foreground.
   * @see #getForeground()
   */
  public void setGeneralForeground(Color color) {
    // Read at paint time, so it affects every label whose own foreground is null.
    _generalForeground = color;
  }
  
  /**
   * Gets the default foreground color at class level.
   * @return the general foreground.
   * @see #getForeground()
   */
  public Color getGeneralForeground() {
    return _generalForeground;
  }
  
  /**
   * Sets the default background color at class level.
   * @param color the general background.
   * @see #getBackground()
   */
  public void setGeneralBackground(Color color) {
    _generalBackground = color;
  }
  
  /**
   * Gets the default background color at class level.
   * @return the general background.
   * @see #getBackground()
   */
  public Color getGeneralBackground() {
    return _generalBackground;
  }
  

  /**
   * Sets the label text. Accepts a new text to display as the component label. 
   * You can add line breaks using the single line feed character ('\n'). 
   * <pre>
   * setText("my label");
   * setText("my label\non two lines");
   * </pre>
   * The label is placed relative to the component center. You can change its
   * alignment using {@link #setHorizontalAlignment(short) setHorizontalAlignment()}
   * and {@link #setVerticalAlignment(short) setVerticalAlignment()} methods.
   * <p>To build multi lines label, you can append a carriage return by using :
   * <pre>
   * String myString = "Second line";
   * myLabel.setText("First line" + '\n' + myString );
   * </pre>
   * @param text the label text to set.
   * @see #getText()
   * @see #setHorizontalAlignment(short)
   * @see #setVerticalAlignment(short)
   */
  public void setText(String text) {
    _text = text;
    updateTextBounds();
  }
  
  /**
   * Gets the label text.
   * @return the label text.
   * @see #setText(String)
   */
  public String getText() {
    return _text;
  }
 
  /**
   * Gets the label text.
   * @return the label text.
   * @see #getText()
   */
  public String toString() {
    return getText();
  }
  
  
  /**
   * Sets the font to be used for the label text.
   * @param font the label Font object.
   * @see #setGeneralFont(Font)
   * @see #getFont()
   */
  public void setFont(Font font) {
    // Also resets the working font, dropping any fitted size. A null font falls back to the
    // general font for measuring, but paint() draws nothing while the working font is null.
    _font = font;
    _workFont = font;
    updateTextBounds();
  }
  
  /**
   * Gets the font to be used for the label text.
   * @return the label Font object.
   * @see #setGeneralFont(Font)
   * @see #setFont(Font)
   */
  public Font getFont() {
    if(_font != null)
      return _font;
    return _generalFont;
  }
  
  
  /**
   * Sets the foreground to be used for the label text.
   * If foreground is not null, the label text is drawn using
   * the foreground property.
   * @param color the Color for the foreground text.
   * @see #getForeground()
   */
  public void setForeground(Color color) {
    _foreground = color;
  }
  
  /**
   * Gets the foreground used to draw the label text.
   * @return the foreground Color.
   * @see #setForeground(Color)
   */
  public Color getForeground() {
    return _foreground;
  }
  
  
  /**
   * Sets the background to be used to fill the label rectangle.
   * If background is not null, the background rectangle is filled
   * using the background color.
   * @param color the Color for the background text.
   * @see #getBackground()
   */
  public void setBackground(Color color) {
    _background = color;
  }
  
  /**
   * Gets the background used to fill the label rectangle.
   * @return the background Color.
   * @see #setBackground(Color)
   */
  public Color getBackground() {
    return _background;
  }
    

  /**
   * Sets the label horizontal position relative to the component center.
   * @param x the horizontal position.
   * @see #getX()
   * @see #setY(double)
   * @see #getY()
   * @see #setLocation(double,double)
   * @see #getLocation()
   */
  public void setX(double x) {
    _x = x;
  }
  
  /**
   * Gets the label horizontal position relative to the component center.
   * @return the horizontal position.
   * @see #setX(double)
   * @see #setY(double)
   * @see #getY()
   * @see #setLocation(double,double)
   * @see #getLocation()
   */
  public double getX() {
    return _x;
  }
  
  
  /**
   * Sets the label vertical position relative to the component center.
   * @param y the vertical position.
   * @see #getY()
   * @see #setX(double)
   * @see #getX()
   * @see #setLocation(double,double)
   * @see #getLocation()
   */
  public void setY(double y) {
    _y = y;
  }
  
  /**
   * Gets the label vertical position relative to the component center.
   * @return the vertical position.
   * @see #setY(double)
   * @see #setX(double)
   * @see #getX()
   * @see #setLocation(double,double)
   * @see #getLocation()
   */
  public double getY() {
    return _y;
  }

  
  /**
   * Moves the label to the specified <code>x,y</code> location
   * relative to the component center.
   * <p>This method modifies the <b>x</b> and <b>y</b> properties.
   * @param x double
   * @param y double
   * @see #setX(double)
   * @see #getX()
   * @see #setY(double)
   * @see #getY()
   * @see #getLocation()
   */
  public void setLocation(double x, double y) {
    _x = x;
    _y = y;
  }
  
  /**
   * Moves the label to the specified <code>x,y</code> location
   * relative to the component center.
   * <p>This method modifies the <b>x</b> and <b>y</b> properties.
   * @see #setX(double)
   * @see #getX()
   * @see #setY(double)
   * @see #getY()
   * @see #getLocation()
   */
  public void setLocation(Point2D loc) {
    setLocation(loc.getX(),loc.getY());
  }

  /**
   * Gets the label <code>x,y</code> location.
   * @return a Point2D instance.
   * @see #setX(double)
   * @see #getX()
   * @see #setY(double)
   * @see #getY()
   * @see #setLocation(double,double)
   */
  public Point2D getLocation() {
    return new Point2D.Double(_x,_y);
  }
  
  
  /**
   * Sets the Horizontal alignment of the label origin point (x,y).
   * Valid values are LABEL_HALIGN_LEFT, LABEL_HALIGN_CENTER and LABEL_HALIGN_RIGHT.
   * @param alignment the horizontal alignment.
   * @see #getHorizontalAlignment()
   * @see #setVerticalAlignment(short)
   * @see #getVerticalAlignment()
   */
  public void setHorizontalAlignment(short alignment) {
    _hAlign = alignment;
  }
  
  /**
   * Gets the Horizontal alignment of the label origin point (x,y).
   * @return the horizontal alignment.
   * @see #setHorizontalAlignment(short)
   * @see #setVerticalAlignment(short)
   * @see #getVerticalAlignment()
   */
  public short getHorizontalAlignment() {
    return _hAlign;
  }
  
  /**
   * Sets the Vertical alignment of the label origin point (x,y).
   * Valid values are LABEL_VALIGN_TOP, LABEL_VALIGN_CENTER and LABEL_VALIGN_BOTTOM.
   * @param alignment the Vertical alignment.
   * @see #getVerticalAlignment()
   * @see #setHorizontalAlignment(short)
   * @see #getHorizontalAlignment()
   */
  public void setVerticalAlignment(short alignment) {
    _vAlign = alignment;
  }
  
  /**
   * Gets the Vertical alignment of the label origin point (x,y).
   * @return the Vertical alignment.
   * @see #setVerticalAlignment(short)
   * @see #setHorizontalAlignment(short)
   * @see #getHorizontalAlignment()
   */
  public short getVerticalAlignment() {
    return _vAlign;
  }
  
  
  /**
   * Sets the label's visible property for this label. This method has no affect 
   * on the linked component visibility unlike the 
   * {@link LxComponent#setVisible(boolean) LxComponent.setVisible()} method.
   * @param vis sets <font face="courier">true</font> for a visible label.
   * @see #isVisible()
   */
  public void setVisible(boolean vis) {
    _visible = vis;
  }

  /**
   * Gets the label's visible property for this label.
   * @return the visible property. Returns <font face="courier">true</font> when the label is visible.
   * @see #setVisible(boolean)
   */
  public boolean isVisible() {
    return _visible;
  }

  
  /**
   * Sets the alignment of the label relative to the drawn geometric path in case of rotated orientation.
   * @param gravity the gravity mode.
   * @see #getGravity()
   * @see #LABEL_GRAVITY_NONE
   * @see #LABEL_GRAVITY_NORTH
   * @see #LABEL_GRAVITY_SOUTH
   */
  public void setGravity(short gravity) {
    _gravity = gravity;
  }
  
  /**
   * Gets the alignment of the label relative to the drawn geometric path in case of rotated orientation.
   * @return the gravity mode.
   * @see #setGravity(short)
   */
  public short getGravity() {
    return _gravity;
  }
  
  
  /**
   * Sets the segment index to display the label. Apply to Polyline and Link instances.
   * @param segment the segment index.
   * @see #getSegment()
   * @see #setPosition(short)
   * @see #getPosition()
   */
  public void setSegment(int segment) {
    _segment = segment;
  }

  /**
   * Gets the segment index to display the label. Apply to Polyline and Link instances.
   * @return the segment index.
   * @see #setSegment(int)
   * @see #setPosition(short)
   * @see #getPosition()
   */
  public int getSegment() {
    return _segment;
  }  
  

  /**
   * Sets the placement of the label relative to a segment index.
   * @param position the position on segment index.
   * @see #getPosition()
   * @see #LABEL_SEGMENT_NONE 
   * @see #LABEL_POSITION_POINT1 
   * @see #LABEL_POSITION_CENTER
   * @see #LABEL_POSITION_POINT2
   * @see #setSegment(int)
   * @see #getSegment()
   */
  public void setPosition(short position) {
    // Unknown values fall back to center. LABEL_SEGMENT_NONE belongs to setSegment(), not here.
    if(position == LABEL_POSITION_POINT1 ||
       position == LABEL_POSITION_CENTER ||
       position == LABEL_POSITION_POINT2) {
      _position = position;
    }
    else {
      _position = LABEL_POSITION_CENTER;
    }
  }
  
  /**
   * Gets the placement of the label relative to a segment index.
   * @return the position on segment.
   * @see #setPosition(short)
   * @see #setSegment(int)
   * @see #getSegment()
   */
  public short getPosition() {
    return _position;
  }
 

  /**
   * Sets the orientation of the label in relation with the drawn geometric path.
   * The default axis (horizontal) doesn't make label rotation.
   * @param orientation the orientation property.
   * @see #getOrientation()
   * @see #LABEL_ORIENTATION_HORIZONTAL
   * @see #LABEL_ORIENTATION_ROTATED
   */
  public void setOrientation(short orientation) {
    // _angle is reset only for invalid values. A valid horizontal orientation keeps the old angle
    // until the next bounds computation sets it to 0.
    if(orientation == LABEL_ORIENTATION_HORIZONTAL ||
       orientation == LABEL_ORIENTATION_ROTATED) {
      _orientation = orientation;
    }
    else {
      _orientation = LABEL_ORIENTATION_HORIZONTAL;
      _angle = 0.0;
    }
  }
  
  /**
   * Gets the orientation of the label in relation with the drawn geometric path.
   * @return the orientation property.
   * @see #setOrientation(short)
   * @see #LABEL_ORIENTATION_HORIZONTAL
   * @see #LABEL_ORIENTATION_ROTATED
   */
  public short getOrientation() {
    return _orientation;
  }
  
  
  /**
   * Sets the horizontal offset of the label. Apply to Polyline and Link instances.
   * @param offset the horizontal offset.
   * @see #getHorizontalOffset()
   * @see #setVerticalOffset(double)
   * @see #getVerticalOffset()
   * @see #setSegment(int)
   * @see #getSegment()
   * @see #setPosition(short)
   * @see #getPosition()
   */
  public void setHorizontalOffset(double offset) {
    _offsetX = offset;
  }

  /**
   * Gets the horizontal offset of the label.  Apply to Polyline and Link instances.
   * @return the horizontal offset.
   * @see #setHorizontalOffset(double)
   * @see #setVerticalOffset(double)
   * @see #getVerticalOffset()
   * @see #setSegment(int)
   * @see #getSegment()
   * @see #setPosition(short)
   * @see #getPosition()
   */
  public double getHorizontalOffset() {
    return _offsetX;
  }  
  
  /**
   * Sets the vertical offset of the label.  Apply to Polyline and Link instances.
   * @param offset the vertical offset.
   * @see #getVerticalOffset()
   * @see #setHorizontalOffset(double)
   * @see #getHorizontalOffset()
   * @see #setSegment(int)
   * @see #getSegment()
   * @see #setPosition(short)
   * @see #getPosition()
   */
  public void setVerticalOffset(double offset) {
    _offsetY = offset;
  }

  /**
   * Gets the vertical offset of the label.  Apply to Polyline and Link instances.
   * @return the vertical offset.
   * @see #setVerticalOffset(double)
   * @see #setHorizontalOffset(double)
   * @see #getHorizontalOffset()
   * @see #setSegment(int)
   * @see #getSegment()
   * @see #setPosition(short)
   * @see #getPosition()
   */
  public double getVerticalOffset() {
    return _offsetY;
  }  
  
  
  /**
   * Allows to automatically resize the label font size to fit a segment length.
   * By default the font is not resized.
   * @param fit sets to <font face="courier">true</font> to enable fitting.
   * @see #isFitToSegment()
   * @see #setFont(Font)
   * @see #setSegment(int)
   */
  public void setFitToSegment(boolean fit) {
    // Restores the unscaled font, so turning fitting off undoes any shrink.
    _fit = fit;
    _workFont = _font;
  }

  /**
   * Check if the label text is fitted to the length of its parent segment.
   * @return <font face=courier>true</font> if label text is fitted to its parent
   * segment length.
   * @see #setFitToSegment(boolean)
   */
  public boolean isFitToSegment() {
    return _fit;
  }
  
  
  /**
   * Sets the Horizontal text alignment to be used for multiline label.
   * Valid values are LABEL_TEXT_HALIGN_LEFT, LABEL_TEXT_HALIGN_CENTER and LABEL_TEXT_HALIGN_RIGHT.
   * @param hAlignment : horizontal alignment.
   * @see #getTextHorizontalAlignment() 
   */
  public void setTextHorizontalAlignment(short hAlignment) {
    _textHAlign = hAlignment;
  }
  
  /**
   * Gets the Horizontal text alignment to be used for multiline label.
   * @return short : the horizontal alignment.
   * @see #setTextHorizontalAlignment(short)
   */
  public short getTextHorizontalAlignment() {
    return _textHAlign;
  }
  
  
  
  /*
   * Recomputes the text bounds and the line metrics.
   */
  private void updateTextBounds() {
    Font font = getFont();
    // For null or empty text the box is zero-sized, and the line count and middle line height keep
    // their previous values.
    if(font == null || _text == null || _text.length() <= 0) {
      _strBounds = new Rectangle2DDouble(0,0,0,0);
    }
    else {
      // get lines count
      _textLineCount = 0;
      // StringTokenizer drops empty tokens. "a\n\nb" therefore counts as 2 lines, and blank lines
      // add no height. Text made only of line feeds gives 0 lines and a zero-size box.
      StringTokenizer st = new StringTokenizer(_text, "\n");
      while(st.hasMoreTokens()) {
        _textLineCount++;
        st.nextToken();
      }
      
      double maxWidth = 0.0;
      double totalHeight = 0.0;
      int lineNumber = 0;
      
      st = new StringTokenizer(_text, "\n");
      while(st.hasMoreTokens()) {
        lineNumber++;
        String line = st.nextToken();
        // TextLayout rejects empty strings, but the tokenizer never returns one here. Measurement
        // always uses the antialiased context, independent of the Graphics2D hints.
        TextLayout tl = new TextLayout(line,font,_frcAntialiasing);
        
        if(tl.getAdvance() > maxWidth) maxWidth = tl.getAdvance();
        totalHeight += (tl.getAscent() + tl.getDescent() + tl.getLeading());
        
        // This records the height of the middle line, line number (line count / 2 + 1) counted
        // from 1: line 2 of 3, line 1 of 1.
        if( lineNumber == _textLineCount / 2 + 1 )
          _middleTextLineHeight = tl.getAscent() + tl.getDescent() + tl.getLeading();
      }
      
      // The origin is always 0,0. The width is the widest line advance, and the height is the sum
      // of ascent + descent + leading over all lines.
      _strBounds = new Rectangle2DDouble(0,0,maxWidth,totalHeight);
    } 
  }
  
  /**
   * Get the bounding box of the LxLabel. In case of rotation the bounding
   * reference matches the reference point of each segment.
   * @return the label bounds.
   */
  public Rectangle2D getRotatedBounds2D(LxComponent component) {
    // Only paths are rotated, about the anchor, by the angle computed during the getBounds2D()
    // call just above.
    Rectangle2D r = getBounds2D(component);
    
    if(component instanceof LxAbstractPolyline || component instanceof LxAbstractLink) {
      AffineTransform transform = AffineTransform.getRotateInstance(_angle,_anchorX,_anchorY);
      Shape shape = transform.createTransformedShape(r);
      r = shape.getBounds2D();
    }
    
    return r;
  }
  
  
  /**
   * Computing the bounds also sets _anchorX, _anchorY, _angle and _workFont as side effects.
   * getRotatedBounds2D() and paint() both rely on calling it first.
   */
  Rectangle2D getBounds2D(LxComponent c) {
    Rectangle2D.Double r = new Rectangle2D.Double();
    getBounds2D(c,r);
    return r;
  }
  
  
  /**
   * The result is in the component's coordinate space. The caller's rectangle is filled in and
   * returned.
   */
  Rectangle2D getBounds2D(LxComponent c, Rectangle2D r) {
    
    if(_text == null || !isVisible()) {
      r.setRect(c.getCenterX(),c.getCenterY(),0,0);
      _anchorX = c.getCenterX();
      _anchorY = c.getCenterY();
    }
    else {
      Font font = getFont();
      
      double x = 0.0;
      double y = 0.0;
      
      double w = 1.0;
      double h = 1.0;
      
      double cx = 0.0;
      double cy = 0.0;
      
      if(c != null) {
        cx = c.getCenterX();
        cy = c.getCenterY();
        w  = c.getWidth();
        h  = c.getHeight();
      }
      
      double gravityShift = 0.0;
      
      double alignX = 0.0;
      double offsetX = 0.0;
      double offsetY = 0.0;
      
      boolean dynamicSegmentMode = false;
      
      dynamicSegmentMode = ( (
                           c instanceof LxAbstractPolyline ||
                           c instanceof LxAbstractLink
                           ) &&
                           getSegment() != LABEL_SEGMENT_NONE 
                         );
      
      boolean hasStroke = (c instanceof LxElement);
      
      short hAlignment = getHorizontalAlignment();
      
      // true when the rotated text is turned upside down
      boolean flipped = false;
      
      if(!dynamicSegmentMode) {
        // Off a segment the label is not turned.
        _angle = 0.0;
        if(hasStroke) {
          w += ((LxElement)c).getLineThickness();
          h += ((LxElement)c).getLineThickness();
        }
        
        // _x and _y are fractions of the component size, which is widened by the stroke thickness
        // for elements. Example: _x 0.5, width 100 and thickness 2 give cx + 51, the outer edge of
        // the stroke.
        x   = cx + _x * w;
        y   = cy + _y * h;
      }
      else {
        // Segment mode assumes polylines and links are path elements and, below, LxElement
        // instances with a line thickness.
        LxPathElement pe = ((LxPathElement)c);
        
        int seg_num = getSegment();
        // Indexes past the end are clamped to the last point. Segment 0 uses point 0 twice, giving
        // a zero-length segment with angle 0.
        if(seg_num >= pe.getPathPointCount()) seg_num = pe.getPathPointCount()-1;
        
        int seg_prev = seg_num;
        if(seg_prev != 0) seg_prev--;
        
        double x1 = pe.getPathPoint(seg_prev).getX();
        double y1 = pe.getPathPoint(seg_prev).getY(); 
        
        double x2 = pe.getPathPoint(seg_num).getX();
        double y2 = pe.getPathPoint(seg_num).getY();
        
        switch(getPosition()) {
          case LABEL_POSITION_POINT1:
            x = x1; y = y1;
            break;
          case LABEL_POSITION_CENTER:
            x = x1 + (x2 - x1)/2;
            y = y1 + (y2 - y1)/2;
            break;
          case LABEL_POSITION_POINT2:
            x = x2; y = y2;
            break;
        }
        
        _anchorX = x;
        _anchorY = y; 
        
        // Gravity only applies with an odd line count, centered vertical alignment and rotated
        // orientation. It shifts the box by half the middle line's height, north being upward
        // (negative y).
        if(getGravity() != LABEL_GRAVITY_NONE && (_textLineCount % 2) != 0 && getVerticalAlignment() == LABEL_VALIGN_CENTER && getOrientation() == LABEL_ORIENTATION_ROTATED ) {
          switch(getGravity()) {
            case LABEL_GRAVITY_NORTH: gravityShift = -(_middleTextLineHeight/2); break;
            case LABEL_GRAVITY_SOUTH: gravityShift = (_middleTextLineHeight/2); break;
          }
        }
        
        _angle = 0.0;
        if(getOrientation() == LABEL_ORIENTATION_ROTATED) {
          // The angle is pi/2 minus atan2(dx, dy), which equals atan2(dy, dx) in screen
          // coordinates with y pointing down. For a segment going straight down (dx 0, dy 10),
          // atan2(0, 10) is 0, so the angle is pi/2 (90 degrees). The result always lies in
          // [-pi/2, 3pi/2).
          _angle = Math.atan2((x2 - x1), (y2 - y1));
          _angle = Math.PI/2 - _angle;
          
          // Angles strictly between 90 and 270 degrees would draw the text upside down.
          // Subtracting pi turns it back to read left to right, and left and right alignment swap
          // so the label stays on the same side of the anchor. Example: a segment pointing left
          // (dx -10, dy 0) gives 180 degrees, which becomes 0. Center alignment is not swapped.
          if(Math.toDegrees(_angle) > 90 && Math.toDegrees(_angle) < 270) {
            flipped = true;
            _angle = _angle - Math.PI;
            if(getHorizontalAlignment() == LABEL_HALIGN_LEFT)
              hAlignment = LABEL_HALIGN_RIGHT;
            else if(getHorizontalAlignment() == LABEL_HALIGN_RIGHT)
              hAlignment = LABEL_HALIGN_LEFT;
          }
        }
        
        offsetX = getHorizontalOffset();
        offsetY = getVerticalOffset();
        
        // Only the vertical offset is added here. The horizontal offset is applied through the
        // alignment below, and center alignment ignores it.
        y  = y + offsetY;
      }
      
      // horizontal alignment
      switch(hAlignment) {
        case LABEL_HALIGN_LEFT:
          alignX = offsetX;
          break;
        case LABEL_HALIGN_CENTER:
          alignX = -(_strBounds.getWidth()/2); 
          break;
        case LABEL_HALIGN_RIGHT:
          alignX = -_strBounds.getWidth() - offsetX;
          break;
      }
      
      x += alignX;
      
      // vertical alignment
      switch(_vAlign) {
        case LABEL_VALIGN_BOTTOM:
          // Bottom alignment puts the box's bottom on the reference point. On paths it also clears
          // half the stroke thickness, as top alignment does in the other direction.
          y += -_strBounds.getHeight();
          if(dynamicSegmentMode) {
            y += -( ((LxElement)c).getLineThickness() / 2.0f );
          }
          break;
        case LABEL_VALIGN_CENTER:
          y += -_strBounds.getHeight()/2;
          break;
        case LABEL_VALIGN_TOP:
          if(dynamicSegmentMode) {
            y += ( ((LxElement)c).getLineThickness() / 2.0f );
          }
          break;
      }
      
      y += gravityShift;
      
      r.setRect(x,y,_strBounds.getWidth(),_strBounds.getHeight());
      
      if(isFitToSegment() &&
         dynamicSegmentMode &&
         getText() != null &&
         getText().length() > 0 &&
         getOrientation() == LABEL_ORIENTATION_ROTATED
         ) {
        
        LxPathElement pe = ((LxPathElement)c);
        
        int seg_num = getSegment();
        if(seg_num >= pe.getPathPointCount()) seg_num = pe.getPathPointCount()-1;
        int seg_prev = (seg_num == 0) ? 0 : seg_num - 1;
        
        double room = Point2D.distance(pe.getPathPoint(seg_prev).getX(),pe.getPathPoint(seg_prev).getY(),
                                     pe.getPathPoint(seg_num).getX(),pe.getPathPoint(seg_num).getY()
                                     );
        
        w = _strBounds.getWidth();
        
        boolean compute = false;
        boolean rightAnchored = false;
        
        short position   = getPosition();
        short ownHAlignment = getHorizontalAlignment();
        short vAlignment  = getVerticalAlignment();
        
        if(!flipped) {
          if(position == LABEL_POSITION_POINT1) {
            if(ownHAlignment == LABEL_HALIGN_LEFT && alignX >= 0.0) {
              compute = true;
              rightAnchored = false;
              room -= alignX;
            }
          }
          if(position == LABEL_POSITION_POINT2) {
            if(ownHAlignment == LABEL_HALIGN_RIGHT && alignX <= w) {
              compute = true;
              rightAnchored = true;
              room -= offsetX;
            }
          }
          if(position == LABEL_POSITION_CENTER) {
            if(ownHAlignment == LABEL_HALIGN_LEFT && alignX >= 0.0) {
              room = room/2 - alignX;
              rightAnchored = false;
            }
            if(ownHAlignment == LABEL_HALIGN_RIGHT && alignX <= w) {
              room = room/2 - offsetX;
              rightAnchored = true;
            }
            compute = true;
          }
        }
        else {
          if(position == LABEL_POSITION_POINT1) {
            if(ownHAlignment == LABEL_HALIGN_LEFT && alignX <= w) {
              compute = true;
              rightAnchored = true;
              room -= offsetX;
            }
          }
          if(position == LABEL_POSITION_POINT2) {
            if(ownHAlignment == LABEL_HALIGN_RIGHT && alignX >= 0.0) {
              compute = true;
              rightAnchored = false;
              room -= alignX;
            }
          }
          if(position == LABEL_POSITION_CENTER) {
            if(ownHAlignment == LABEL_HALIGN_LEFT && alignX <= w) {
              room = room/2 - offsetX;
              rightAnchored = true;
            }
            if(ownHAlignment == LABEL_HALIGN_RIGHT && alignX >= 0.0) {
              room = room/2 - alignX;
              rightAnchored = false;
            }
            compute = true;
          }
        }
        
        // The ratio is the space left on the segment divided by the unscaled text width. Example:
        // a segment 100 long, center position, left alignment with offset 0 gives room = 50. With
        // text 80 wide the ratio is 0.625, and a 12 point font becomes round(12 * 0.625 + 0.5) =
        // 8. When w is 0 (text made only of line feeds) the ratio is infinite and nothing is
        // scaled. A negative room gives a negative size, which falls under FONT_LIMIT.
        double ratio = room/w;
        
        if(compute && ratio < 1.0) {
          float fontSize = getFont().getSize();
          float fittedSize = Math.round(getFont().getSize() * ratio + 0.5);
          
          // Because of the +0.5 rounding, a ratio just below 1 can round back to the original
          // size. In that case the unscaled font is kept instead of deriving an identical one.
          if(fittedSize >= fontSize) {
            _workFont = getFont();
          }
          else {
            if(fittedSize < FONT_LIMIT) {
              fittedSize = 0.0f;
              // A null working font is the "do not draw" state. paint() skips the text and the box
              // collapses to a zero-size rectangle at the component center.
              _workFont = null; // too small to render
            }
            else {
              _workFont = getFont().deriveFont(fittedSize);
            }
          }
          
          if(_workFont != null) {
            
            double fittedHeight = 0.0;
            double fittedWidth = 0.0;
            StringTokenizer st = new StringTokenizer(_text, "\n");
            while(st.hasMoreTokens()) {
              String line = st.nextToken();
              TextLayout tl = new TextLayout(line, _workFont, _frcAntialiasing);
              if(tl.getAdvance() > fittedWidth) fittedWidth = tl.getAdvance();
              fittedHeight += (tl.getAscent() + tl.getDescent() + tl.getLeading());
            }
            fittedHeight = Math.round(fittedHeight + 0.5);
            
            // The box is rebuilt at the scaled height with the same reference edge. Bottom keeps
            // its bottom edge, center keeps its middle, and top keeps its top. The gravity shift
            // is scaled by the same ratio.
            double fittedY = y - gravityShift; // remove gravity offset
            
            double fittedGravityShift = gravityShift * ratio; // scale gravity offset with ratio
            
            // vertical alignment
            switch(vAlignment) {
              case LABEL_VALIGN_BOTTOM:
                fittedY += (_strBounds.getHeight() - fittedHeight);
                break;
              case LABEL_VALIGN_CENTER:
                fittedY += (_strBounds.getHeight() - fittedHeight)/2;
                break;
            }
            
            fittedY += fittedGravityShift;
            
            if(fittedWidth <= 1.0)
              fittedWidth = 1.0;
            
            // With right-anchored placement the right edge stays on the reference point and the
            // narrower text moves right by the width it lost. Both branches apply the same shift.
            if(rightAnchored) {
              if(!flipped)
                x += w - fittedWidth;
              else
                x -= fittedWidth - w;
            }
            
            r.setRect(x,fittedY,fittedWidth,fittedHeight);
          }
          else {
            r.setRect(c.getCenterX(),c.getCenterY(),0,0);
            _anchorX = c.getCenterX();
            _anchorY = c.getCenterY();
          }
        }
        else {
          // When no shrinking applies, the full font is restored, so a segment that grows long
          // enough brings the label back to its normal size.
          _workFont = getFont();
        }
      }
    }
    return r;
  }
  
  
  /**
   * Draws the label on supplied Graphics2D.
   * @param component the <code>LxComponent</code> the label is attached to.
   * @param g the Graphics2D container.
   */
  public void paint(LxComponent component, Graphics2D g) {
    // _workFont is tested again before drawing because getBounds2D() below can set it to null
    // during fitting.
    if(_text != null && isVisible() && _workFont != null) {
    
      Paint prevPaint = g.getPaint();
      Font  prevFont = g.getFont();
      
      Rectangle2D r = getBounds2D(component);
      // The box is moved to coordinates relative to the component center, so the Graphics2D is
      // expected to have its origin there.
      r.setRect(r.getX()-component.getCenterX(), r.getY()-component.getCenterY(), r.getWidth(), r.getHeight());
      
      // This rotates about the anchor, which is also expressed relative to the center. The same
      // rotation is undone after drawing instead of saving the transform.
      if(component instanceof LxAbstractPolyline || component instanceof LxAbstractLink)
        g.rotate(_angle,_anchorX - component.getCenterX(), _anchorY - component.getCenterY());
      
      boolean bgmode = false;
      
      // The instance background, when set, wins over the class-level one. The class-level one is
      // read at paint time, so changing it affects every label whose own background is null.
      if(_generalBackground != null) {
        g.setPaint(_generalBackground);
        bgmode = true;
      }
      if(_background != null) {
        g.setPaint(_background);
        bgmode = true;
      }
      
      if(bgmode)
        g.fill(r);
    
      boolean fgmode = false;
      
      if(_generalForeground != null) {
        g.setPaint(_generalForeground);
        fgmode = true;
      }
      if(_foreground != null) {
        g.setPaint(_foreground);
        fgmode = true;
      }
      
      if(fgmode && _workFont != null) {
        // Text antialiasing follows the shape antialiasing hint. The matching render context keeps
        // the measured advances consistent with the drawn glyphs.
        Object aaval = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                           aaval == RenderingHints.VALUE_ANTIALIAS_ON ?
                           RenderingHints.VALUE_TEXT_ANTIALIAS_ON :
                           RenderingHints.VALUE_TEXT_ANTIALIAS_OFF
                           );
        FontRenderContext frc = (aaval == RenderingHints.VALUE_ANTIALIAS_ON) ? _frcAntialiasing : _frcNormal;
        
        double baseLineX = (float)r.getX();
        double baseLineY = (float)r.getY();
        
        double startX = baseLineX;
        double startY = 0.0;
        
        StringTokenizer st = new StringTokenizer(_text, "\n");
        while(st.hasMoreTokens()) {
          String line = st.nextToken();
          TextLayout tl = new TextLayout(line, _workFont, frc);
          
          double lw = tl.getAdvance();
          
          switch(_textHAlign) {
            case LABEL_TEXT_HALIGN_LEFT:   startX = baseLineX; break;
            // Lines are aligned within the box width, which is the widest line, so the widest line
            // always starts at the box's left edge.
            case LABEL_TEXT_HALIGN_CENTER: startX = baseLineX + (r.getWidth() - lw)/2; break;
            case LABEL_TEXT_HALIGN_RIGHT:  startX = baseLineX + (r.getWidth() - lw); break;
          }
          
          // Each line is drawn at top + ascent. The next line's top is that baseline plus descent
          // + leading, matching the height summed in updateTextBounds().
          startY = baseLineY + tl.getAscent();
          
          tl.draw(g,(float)startX,(float)startY);
          baseLineY = startY + (tl.getDescent() + tl.getLeading());
        }
      }
      
      if(component instanceof LxAbstractPolyline || component instanceof LxAbstractLink)
        g.rotate(-_angle,_anchorX - component.getCenterX(), _anchorY - component.getCenterY());
      
      // reset
      g.setPaint(prevPaint);
      g.setFont(prevFont);
    }
  }
  
    
  /**
   * @invisible
   */
   public void save(OutputStream out) throws IOException {
    // Fields are written in a fixed order that read() must follow exactly. An IOException is
    // passed on, the stream left partly written. A label without a font of its own is saved with
    // the general font.
    try {
      LxSaveUtils.writeString(out,_text);
      
      LxSaveUtils.writeString(out, getFont().getName());
      LxSaveUtils.writeInt(out, getFont().getStyle());
      LxSaveUtils.writeInt(out, getFont().getSize());

      LxSaveUtils.writeColor(out,_foreground);
      LxSaveUtils.writeColor(out,_background);
      
      LxSaveUtils.writeDouble(out,_x);
      LxSaveUtils.writeDouble(out,_y);
      
      LxSaveUtils.writeInt(out,_hAlign);
      LxSaveUtils.writeInt(out,_vAlign);
      
      LxSaveUtils.writeBoolean(out,_visible);
      
      LxSaveUtils.writeInt(out,_segment);
      LxSaveUtils.writeInt(out,_position);
      LxSaveUtils.writeDouble(out,_offsetX);
      LxSaveUtils.writeDouble(out,_offsetY);
      LxSaveUtils.writeInt(out,_orientation);
      LxSaveUtils.writeBoolean(out,_fit);
      LxSaveUtils.writeInt(out,_gravity);
      
      LxSaveUtils.writeInt(out,_textHAlign);
    }
    catch(IOException e) {
      throw e;
    }
  }
  
  
  /**
   * @invisible
   */
  public void read(InputStream in) throws IOException {
    try {
      _text = LxSaveUtils.readString(in);
      
      String fontString = LxSaveUtils.readString(in);
      int    fontStyle  = LxSaveUtils.readInt(in);
      int    fontSize   = LxSaveUtils.readInt(in);
      
      _font = new Font(fontString,fontStyle,fontSize);
      _workFont = _font;
      
      _foreground = LxSaveUtils.readColor(in);
      _background = LxSaveUtils.readColor(in);
      
      _x = LxSaveUtils.readDouble(in);
      _y = LxSaveUtils.readDouble(in);
      
      // Read values bypass the checks in setPosition() and setOrientation() and are used as
      // stored.
      _hAlign = (short)LxSaveUtils.readInt(in);
      _vAlign = (short)LxSaveUtils.readInt(in);
      
      _visible = LxSaveUtils.readBoolean(in);
      
      _segment  = LxSaveUtils.readInt(in);
      _position = (short)LxSaveUtils.readInt(in);
      _offsetX  = LxSaveUtils.readDouble(in);
      _offsetY  = LxSaveUtils.readDouble(in);
      _orientation = (short)LxSaveUtils.readInt(in);
      _fit      = LxSaveUtils.readBoolean(in);
      _gravity  = (short)LxSaveUtils.readInt(in);
      
      _textHAlign = (short)LxSaveUtils.readInt(in);
      
      // Must run after the text and font are read, since the bounds depend on both.
      updateTextBounds();
    }
    catch(IOException e) {
      throw e;
    }  
  }
  
}
