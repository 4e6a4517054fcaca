/*
 * Keeps the settings of a linear numeric scale (value range, minor and major tick spacing and
 * length, band height, offset, colours, label font) and draws it either along a straight line
 * component or around an elliptical component. paint and getBounds2D share one routine per shape,
 * drawTicksOnLine or drawTicksOnCircle, whose painting flag chooses between drawing into a
 * Graphics2D and growing the _bounds rectangle. The measuring pass also stores a translation and
 * rotation, which getBounds2D then applies to the box it measured. Scratch shapes, _bounds and the
 * transform fields are per-instance state that each pass overwrites, while the font render context
 * is a static field shared by all instances. save and read stream the settings in one fixed order,
 * and read applies them through the setters.
 */
package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;

/**
* <code>LxTickMarks</code> shows a set of tickmarks for numeric display with a linear scale,
* drawn along a line or around a circle.
*
* @see LxComponent
*/
public class LxTickMarks implements Cloneable, Serializable
{
/**
 * Sides of the line or circle on which ticks go; setTicksPosition stores only ABOVE or BELOW, so
 * CENTER and any other value become BELOW.
 */
static final public int BELOW = 0;
static final public int CENTER = 1;
static final public int ABOVE = 2;


static final public int LABEL_HORIZONTAL = 0;
static final public int LABEL_ROTATED = 1;

static final public Font DEFAULT_FONT = new Font("Arial", Font.PLAIN, 10);

/**
 * Two static render contexts for measuring label text, one with and one without antialiasing; both
 * use fractional metrics.
 */
private static FontRenderContext _frcAntialised = new FontRenderContext(null, true, true);
private static FontRenderContext _frcNotAntialised = new FontRenderContext(null, false, true);

/**
 * Static, so shared by all instances: paint sets it from the antialiasing hint of its Graphics2D,
 * and getBounds2D resets it to the antialiased context before measuring.
 */
private static FontRenderContext _frc = _frcAntialised;


private boolean _visible = true;


private double _start = 0.0;

private double _end = 1.0;

private double _minValue = 0.0;/* tickMarks min value */

private double _maxValue = 100.0;/* tickMarks max value */

private Color _backgroundPaint = null;

/**
 * Thickness, in pixels, of the background and border band beside the line or circle.
 */
private float _height = 20;

private float _offset = 0.0f; // border pixel offset

private Color _borderColor = Color.black; // border color
private float _borderThickness = 0.0f; // border thickness as BasicStroke
/**
 * Derived from _borderThickness by setBorderThickness; transient, so getBounds2D rebuilds it when
 * it is null.
 */
private transient BasicStroke _borderStroke = null; // stroke for border

/**
 * One-pixel stroke used for every minor and major tick; only _initObjectVariables and getBounds2D
 * create it.
 */
private transient BasicStroke _ticksStroke = null; // stroke for ticksStroke

/**
 * Spacings are in value units, not pixels: min 0, max 100 and spacing 10 give ten intervals. A
 * spacing of zero or less turns that kind of tick off.
 */
private double _ticksSpacing = 10.0; // minor ticks
private float _ticksLength = 5.0f;
private int _ticksPosition = BELOW;
private Color _ticksColor = Color.black;

private double _majorTicksSpacing = 1.0;// major ticks with label
private float _majorTicksLength = 10.0f;
private Color _majorTicksColor = Color.black;
private boolean _majorTicksVisible = true;
private Font _majorTicksLabelFont = DEFAULT_FONT;
private Color _majorTicksLabelColor = Color.black;

/**
 * Scratch shapes reused on every pass; transient, so getBounds2D recreates them if they are null
 * after deserialization.
 */
private transient Arc2D _arc1 = new Arc2D.Double();
private transient Arc2D _arc2 = new Arc2D.Double();

private transient Line2D _line = new Line2D.Double();

private transient Rectangle2D _rect = new Rectangle2D.Double();

/**
 * The constructor's call to _initObjectVariables replaces this with a two-decimal pattern, so
 * 33.3333 prints as 33.33.
 */
private DecimalFormat _format = new DecimalFormat("#.###");

/**
 * _bounds collects the measured extent in the drawing routine's local frame; _afBounds then maps
 * it with the three transform values below, which the measuring pass records.
 */
private transient Rectangle2D _bounds = new Rectangle2D.Double();
private transient AffineTransform _afBounds = new AffineTransform();
private double _angleTransform = 0.0;
private double _xTransform = 0.0;
private double _yTransform = 0.0;

private transient Rectangle2D _labelBounds = new Rectangle2D.Double();

public LxTickMarks() 
{
	
	// The reset overrides several field initializers, so a new instance has height 10 and a
	// two-decimal label format, while _offset and _majorTicksColor keep their initial values.
	_initObjectVariables();
	
} /* LxTickMarks() */

/**
* @see LxComponent#clone
*/
public Object clone()
{
	// super.clone copies every field, including the references to the scratch shapes and the
	// format; _initObjectVariables gives the copy its own objects, and because it also resets the
	// settings, each one is copied back through its setter, which also rebuilds the border stroke
	// from the thickness.
	try {
		LxTickMarks marks = (LxTickMarks) super.clone();
		
		marks._initObjectVariables();
		

		marks.setVisible(_visible);
		marks.setStart(_start);
		marks.setEnd(_end);
			
		marks.setMinValue(_minValue); 
		marks.setMaxValue(_maxValue);
	
		marks.setBackgroundColor(_backgroundPaint);
		marks.setHeight(_height);
		marks.setOffset(_offset);
		
		marks.setBorderColor(_borderColor);
		marks.setBorderThickness(_borderThickness);
		
		marks.setMinorTicksSpacing(_ticksSpacing);
		marks.setMinorTicksLength(_ticksLength);
		marks.setTicksPosition(_ticksPosition);
		marks.setMinorTicksColor(_ticksColor);
		
		marks.setMajorTicksSpacing(_majorTicksSpacing);
		marks.setMajorTicksLength(_majorTicksLength);
		marks.setMajorTicksColor(_majorTicksColor);
		marks.setMajorTicksVisible(_majorTicksVisible);
		marks.setMajorTicksLabelColor(_majorTicksLabelColor);
		marks.setMajorTicksLabelFont(_majorTicksLabelFont);
		
		
		return marks;
	} catch ( CloneNotSupportedException e ) {
		// Not reached, since the class implements Cloneable.
		return null;
	}
} /* clone() */

/**
 * Resets every setting except _offset and _majorTicksColor to a default and allocates fresh
 * scratch objects; used by the constructor and by clone.
 */
private void _initObjectVariables()
{
	
	_start = 0.0;
	_end = 1.0;
	_minValue = 0.0;
	_maxValue = 100.0;
	_backgroundPaint = null;
	_visible = true;
	
	_height = 10;
	_borderColor = Color.black;
	_borderThickness = 0.0f;
	_borderStroke = null;
	
	_ticksStroke  = new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,1.0f,null,0.0f);
	
	_ticksSpacing = 10.0;
	_ticksLength = 5.0f;
	_ticksPosition = BELOW;
	_ticksColor = Color.black;
	
	_majorTicksSpacing = 1.0;
	_majorTicksLength = 10.0f;
	_majorTicksVisible = true;
	_majorTicksLabelFont = DEFAULT_FONT;
	_majorTicksLabelColor = Color.black;

	_arc1 = new Arc2D.Double();
	_arc2 = new Arc2D.Double();

	_line = new Line2D.Double();

	_rect = new Rectangle2D.Double();

	_format = new DecimalFormat("#.##");

	_bounds = new Rectangle2D.Double();
	_afBounds = new AffineTransform();
	_angleTransform = 0.0;
	_xTransform = 0.0;
	_yTransform = 0.0;

	_labelBounds = new Rectangle2D.Double();
}

public void setVisible(boolean visible)
{
	_visible = visible;
	
} /* setVisible() */

public boolean isVisible()
{
	return _visible;
	
} /* isVisible() */

public void setStart(double start) 
{
	_start = start;
	
} /* setStart() */

public double getStart() 
{
	return _start;
	
} /* getStart() */

public void setEnd(double end) 
{
	_end = end;
	
} /* setEnd() */

public double getEnd() 
{
	return _end;
	
} /* getEnd() */


public void setMinValue(double minValue) 
{
	_minValue = minValue;
	
} /* setMinValue() */

public double getMinValue() {
	return _minValue;
} /* getMinValue() */

public void setMaxValue(double maxValue) {
	_maxValue = maxValue;
} /* setMaxValue() */

public double getMaxValue() {
	return _maxValue;
} /* getMaxValue() */

public void setBackgroundColor(Color color) {
	_backgroundPaint = color;
} /* setBackgroundColor() */

public Color getBackgroundColor() {
	return _backgroundPaint;
} /* getBackgroundColor() */

public void setBorderColor(Color color) {
	_borderColor = color;
} /* setBorderColor() */

public Color getBorderColor() {
	return _borderColor;
} /* getBorderColor() */

public void setBorderThickness(float thickness) {
	_borderThickness = thickness;
	
	// A thickness of exactly zero clears the stroke; both drawing routines draw a border only when
	// the thickness is above zero.
	if (_borderThickness == 0.0f) {
		_borderStroke = null;
	} else {
		_borderStroke = new BasicStroke(_borderThickness, BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND);
	}
	
} /* setBorderThickness() */

public float getBorderThickness() {
	return _borderThickness;
} /* getBorderThickness() */

public void setHeight(float height) {
	_height = height;
} /* setHeight() */

public float getHeight() {
	return _height;
} /* getHeight() */

public void setOffset(float offset) {
	_offset = offset;
} /* setOffset() */
public float getOffset() {
	return _offset;
} /* getOffset() */

public void setMinorTicksSpacing(double spacing) {
	_ticksSpacing = spacing;

} /* setMinorTicksSpacing() */

public double getMinorTicksSpacing() {
	return _ticksSpacing;
} /* getMinorTicksSpacing() */




public void setTicksPosition(int position) {
	if ((position == ABOVE) || (position == BELOW)) {
		_ticksPosition = position;
	} else {
		_ticksPosition = BELOW;
	}
} /* setTicksPosition() */

public int getTicksPosition() {
	return _ticksPosition;
} /* getTicksPosition() */

public void setMinorTicksLength(float length) {
	_ticksLength = length;
} /* setMinorTicksLength() */

public float getMinorTicksLength() {
	return _ticksLength;
} /* getMinorTicksLength() */




public void setMinorTicksColor(Color color) {
	_ticksColor = color;
} /* setMinorTicksColor() */

public Color getMinorTicksColor() {
	return _ticksColor;
} /* getMinorTicksColor() */

public void setMajorTicksSpacing(double spacing) {
	_majorTicksSpacing = spacing;
} /* setMajorTicksSpacing() */

public double getMajorTicksSpacing() {
	return _majorTicksSpacing;
} /* getMajorTicksSpacing() */


public void setMajorTicksLength(float length) {
	_majorTicksLength = length;
} /* setMajorTicksLength() */

public float getMajorTicksLength() {
	return _majorTicksLength;
} /* getMajorTicksLength() */

public void setMajorTicksColor(Color color) {
	_majorTicksColor = color;
} /* setMajorTicksColor() */

public Color getMajorTicksColor() {
	return _majorTicksColor;
} /* getMajorTicksColor() */

public void setMajorTicksVisible(boolean visible)
{
	_majorTicksVisible = visible;
	
} /* setMajorTicksVisible() */

public boolean isMajorTicksVisible()
{
	return _majorTicksVisible;
	
} /* isMajorTicksVisible() */

public void setMajorTicksLabelFont(Font font)
{
	_majorTicksLabelFont = font;
	
} /* setMajorTicksLabelFont() */

public Font getMajorTicksLabelFont()
{
	return _majorTicksLabelFont;
	
} /* getMajorTicksLabelFont() */

public void setMajorTicksLabelColor(Color color)
{
	_majorTicksLabelColor = color;
	
} /* setMajorTicksLabelColor() */

public Color getMajorTicksLabelColor()
{
	return _majorTicksLabelColor;
	
} /* getMajorTicksLabelColor() */

/**
* Returns the smallest <code>Rectangle2D</code> that encloses the rendering of the component
* associated with this tickmarks, in component's local coordinates.
* 
* @param component component associated with this tickmarks
* 
* @return bounds
* 
* @see #paint(LxComponent, Graphics2D, boolean, double)
*/
public Rectangle2D getBounds2D(LxComponent component)
{
	
	// Transient fields are null after deserialization, because Java does not run field
	// initializers or the constructor of a Serializable class when reading it back, so each is
	// recreated before the measuring pass uses it. _bounds is also null after a circle measurement
	// with ticks below.
	if (_rect == null)
	{
		_rect = new Rectangle2D.Double();
	}
	if (_bounds == null)
	{
		_bounds = new Rectangle2D.Double();
	}
	if (_arc1 == null)
	{
		_arc1 = new Arc2D.Double();
	}
	if (_arc2 == null)
	{
		_arc2 = new Arc2D.Double();
	}
	if (_line == null)
	{
		_line = new Line2D.Double();
	}
	if (_labelBounds == null)
	{
		_labelBounds = new Rectangle2D.Double();
	}
	if (_afBounds == null)
	{
		_afBounds = new AffineTransform();
	}
	
	
	// This leaves _borderStroke non-null even at zero thickness, so the band block in
	// drawTicksOnCircle always runs while measuring and sets _bounds.
	if (_borderStroke == null)
	{
		_borderStroke = new BasicStroke(_borderThickness,BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND);
	}

	if (_ticksStroke == null) {
		_ticksStroke  = new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,1.0f,null,0.0f);
	}
	
	// Measuring always uses antialiased metrics, whatever the last paint used.
	_frc = _frcAntialised;
	
	// Measures in the frame whose x axis runs along the line, then maps the box by translating to
	// the scale's start point in component coordinates and rotating; the axis-aligned box of the
	// rotated rectangle is returned.
	if (component instanceof LxAbstractLine)
	{
		LxAbstractLine abstractLine = (LxAbstractLine) component;
		
		// measuring pass only, nothing is painted
		drawTicksOnLine(false, abstractLine, null,true,1.0);
	
		_afBounds.setToIdentity();
		_afBounds.translate(_xTransform, _yTransform);
		_afBounds.rotate(_angleTransform);
	
		// A new rectangle replaces the field, so the rectangle returned is this instance's own
		// _bounds object, which the next measuring pass overwrites with setRect.
		_bounds = _afBounds.createTransformedShape(_bounds).getBounds2D();
			
	}
	if (component instanceof LxAbstractCircle)
	{
		LxAbstractCircle abstractCircle = (LxAbstractCircle) component;
		
		// Only ticks outside the circle are measured: the box is padded by 3 on every side and
		// moved to the circle's center without rotation. With ticks below, the result is null.
		if (getTicksPosition() == ABOVE) {
		
			drawTicksOnCircle(false, abstractCircle, null,true,1.0);
		
			_afBounds.setToIdentity();
			_afBounds.translate(_xTransform, _yTransform);
		
			_bounds.setRect(_bounds.getX()-3, _bounds.getY()-3, _bounds.getWidth()+6, _bounds.getHeight()+6);
		
			_bounds = _afBounds.createTransformedShape(_bounds).getBounds2D();
		} else {
		
			_bounds = null;
		}
	}
	
	
	
	// For a component that is neither a line nor a circle, whatever _bounds holds from the
	// previous call is returned.
	return _bounds;
	
} /* getBounds2D() */

/**
* Paints the tickmarks.
*
* @param component component associated with this tickmarks
* @param g the <code>Graphics2D</code> object to render to.
* @param noScale if <code>false</code> and <code>scale</code> is not 1, stroke widths and
* offsets are divided by <code>scale</code>; if <code>true</code>, they are used unchanged.
* @param scale scale of the supplied <code>Graphics2D</code> g.
*
* @see #getBounds2D(LxComponent component)
*/
public void paint(LxComponent component, Graphics2D g,
		boolean noScale, double scale)
{
	// Invisible tickmarks paint nothing.
	if (!isVisible()) return;
	
	// Label metrics follow the target's antialiasing; any hint other than ON, including no hint,
	// selects the non-antialiased context.
	Object aliasing = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    	 
   	if (aliasing == RenderingHints.VALUE_ANTIALIAS_ON)
	{
		_frc = _frcAntialised;
	
	} else {
		_frc = _frcNotAntialised;
		
	}
	
	if (component instanceof LxAbstractLine)
	{
		LxAbstractLine abstractLine = (LxAbstractLine) component;
		
		drawTicksOnLine(true, abstractLine, g,noScale,scale);
	
			
	}
	if (component instanceof LxAbstractCircle)
	{
		LxAbstractCircle abstractCircle = (LxAbstractCircle) component;
		
		drawTicksOnCircle(true, abstractCircle, g,noScale,scale);
	}
	
	
	
	
} /* paint() */

/**
 * Shared by paint and getBounds2D. Works in a frame translated to the scale's start point and
 * rotated so x runs along the line toward point2; ticks are placed at x offsets from 0 to
 * scaleLength. When painting, the Graphics2D transform is changed and restored before returning;
 * when measuring, g may be null and only _bounds and the transform fields change.
 */
private void drawTicksOnLine(boolean painting,
		LxAbstractLine abstractLine, Graphics2D g,
		boolean noScale, double scale)
{
	double centerX = abstractLine.getCenterX();
	double centerY = abstractLine.getCenterY();
	
	// Endpoints are taken relative to the line's center, so the frame translation below is
	// relative to the center too; getBounds2D adds the center back.
	double startX = abstractLine.getPoint1().getX() - centerX;
	double startY = abstractLine.getPoint1().getY() - centerY;
    double endX = abstractLine.getPoint2().getX() - centerX;
    double endY = abstractLine.getPoint2().getY() - centerY;

	double deltaX = endX - startX;
	double deltaY = endY - startY;

	double deltaWidth = 0.0;
	double deltaHeight = 0.0;
	
	// atan2 with x and y swapped gives the angle from the y axis; subtracting a right angle makes
	// rotAngle the negative of the line's direction. A line from (0,0) to (100,0) gives 0; one
	// from (0,0) to (0,100) gives -PI/2, so rotate(PI/2) turns the x axis down along it.
	double rotAngle = Math.atan2(deltaX, deltaY);
	rotAngle = rotAngle - Math.PI/2.0;
	
	deltaX = endX-startX;
	deltaY = endY-startY;
	
	double x0 = 0;
	double y0 = 0;
	
	// The scale starts at the smaller fraction. Point1 (0,0), point2 (200,0), center (100,0),
	// start 0.25 and end 0.75 give x0 = -100 + 200*0.25 = -50, and below scaleLength = 200*0.5 =
	// 100.
	if (getStart() <= getEnd()) {
		x0 = startX+deltaX*getStart() - deltaWidth;
		y0 = startY+deltaY*getStart() - deltaHeight;
	} else {
		x0 = startX+deltaX*getEnd()- deltaWidth;
		y0 = startY+deltaY*getEnd()- deltaHeight;
	}
		
	double scaleLength = 0.0;
	
    
    double deltaXSquared = ((endX-startX)*(endX-startX));
    double deltaYSquared = ((endY-startY)*(endY-startY));
   
    
    if (getStart() <= getEnd()) {
    	scaleLength = Math.sqrt(deltaXSquared+deltaYSquared)*(getEnd()-getStart());
	} else {
		scaleLength = Math.sqrt(deltaXSquared+deltaYSquared)*(getStart()-getEnd());
	}
    
	
	
	BasicStroke noScaleBorderStroke = _borderStroke;
	BasicStroke noScaleTicksStroke = _ticksStroke;
	
	if (painting)
	{
		// With a scaled target and noScale false, stroke widths are divided by scale so they keep
		// their on-screen width, with a floor of 0.003; a 1-pixel tick stroke at scale 4 becomes
		// 0.25. Otherwise scale is forced to 1, so the later divisions by it leave line thickness
		// and border unchanged.
		if ((!noScale) && (scale != 1))
		{
			if (_borderStroke != null) {
				double width = _borderStroke.getLineWidth()/scale;
				if (width < 0.003) width = 0.003;
				
				noScaleBorderStroke = new BasicStroke((float) width,BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND);
			}
			
			if (_ticksStroke != null) {
				double width = _ticksStroke.getLineWidth()/scale;
				if (width < 0.003) width = 0.003;
				
				noScaleTicksStroke = new BasicStroke((float) width,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,1.0f,null,0.0f);
			}
		} else {
			
			scale = 1;
		}
	}
			
	// rotating, translating for shapes
	if (painting)
	{
		// Translate then rotate; both are undone in reverse order at the end of this method, so
		// the caller's Graphics2D keeps its transform.
		g.translate(x0,y0);
		g.rotate(-rotAngle);
	}
	
	// draw background, add outside bounds, bounds check
	double rectX = 0;
	double rectY = 0;
	
	
	// The band sits on the negative-y side for ABOVE and the positive side for BELOW, clear of
	// half the line, half the border and _offset. Line thickness 2, no border, height 20 and
	// offset 0 give a band from y -21 to -1 above, or from 1 to 21 below.
	if (getTicksPosition() == ABOVE) {
		rectY = rectY-abstractLine.getLineThickness()/scale/2.0 - _borderThickness/scale/2.0 - _height - _offset;
	} else { // BELOW
		rectY = rectY+abstractLine.getLineThickness()/scale/2.0 + _borderThickness/scale/2.0 + _offset;
	}
		
	

	_rect.setRect(rectX,rectY,scaleLength,_height);
	
	// bounds
	if (!painting)
	{	
		// Lets getBounds2D map the local box: the same rotation, and the start point in component
		// coordinates.
		_angleTransform = -rotAngle;
		_xTransform = x0+centerX;
		_yTransform = y0+centerY;
		
		// The band seeds the bounds even when no background or border is drawn.
		_bounds.setRect(_rect);
	}
	
	// paint
	if (painting)
	{
		if (_backgroundPaint != null) {
			g.setPaint(_backgroundPaint);
			g.fill(_rect);
		}
		if (_borderThickness > 0.0f) {
			if (noScaleBorderStroke != null) {
				g.setPaint(getBorderColor());
				g.setStroke(noScaleBorderStroke);
				g.draw(_rect);
			}
		}
	}
		
	
	if (getMinorTicksSpacing() > 0.0) {
	
		// This is the number of intervals and may be fractional; the loop draws its floor plus one
		// ticks, a rounding error just below a whole number counting as that number. Min 0, max
		// 100 and spacing 10 give 10 intervals, so 11 ticks scaleLength/10 apart. If max equals min, only the
		// first tick is drawn; if max is below min, none are.
		double numOfTickMarks = (getMaxValue()-getMinValue())/getMinorTicksSpacing();
	
		double deltaTickMarks = scaleLength/numOfTickMarks;
	
		double offsetStartTickMarks = 0.0; // from current minValue (x0) in pixel
   
	
		// When start is after end the scale runs backwards: the first tick, for minValue, sits at
		// the far end scaleLength and the step is negative.
		if (getStart() > getEnd()) {
			deltaTickMarks = 0.0-deltaTickMarks;
			offsetStartTickMarks = offsetStartTickMarks+scaleLength;
							
		}
	
	
		if (painting)
		{
			g.setStroke(noScaleTicksStroke);
			g.setPaint(_ticksColor);
		}
		for (int i = 0; i<=numOfTickMarks+1e-9; i++) {
		
			//  draw tick mark
	
			double tickY;
			 if (getTicksPosition() == ABOVE) {
			 	
			 	// Above, the tick ends clear of half the line, the border and _offset, and reaches
			 	// outward by its length; below, it starts there and reaches outward in the other
			 	// direction.
			 	tickY = 0.0f - _ticksLength - abstractLine.getLineThickness()/2.0f/scale - _borderThickness/scale - _offset;
			}else { // BELOW
			 	
			 	tickY = 0.0 + abstractLine.getLineThickness()/2.0f/scale + _borderThickness/scale + _offset;
			}
			
			// Only the x position changes from tick to tick; all minor ticks share one y range.
			_line.setLine(offsetStartTickMarks, tickY, offsetStartTickMarks, tickY+_ticksLength);
	
			if (painting)
			{	
				g.draw(_line);
			}
	
			if (!painting)
			{
				_bounds.add(_line.getBounds2D());
			}
		
			offsetStartTickMarks = offsetStartTickMarks+deltaTickMarks; // in pixel now
		}
		
	}
	
	if ((_majorTicksVisible) && (getMajorTicksSpacing() > 0.0)) {
	
		// Major ticks follow the same layout and direction as minor ones, with their own length,
		// and each also gets a label. Min 0, max 100 and spacing 25 give 4 intervals and labels 0,
		// 25, 50, 75 and 100.
		double numOfMajorTickMarks = (getMaxValue()-getMinValue())/getMajorTicksSpacing();
	
		double deltaMajorTickMarks = scaleLength/numOfMajorTickMarks;
	
		double offsetStartMajorTickMarks = 0.0; // from current minValue (x0) in pixel
   
	
		if (getStart() > getEnd()) {
			deltaMajorTickMarks = 0.0-deltaMajorTickMarks;
			offsetStartMajorTickMarks = offsetStartMajorTickMarks+scaleLength;
			
		}
	
		
		if (painting)
		{	
			g.setStroke(noScaleTicksStroke);
			g.setFont(_majorTicksLabelFont);
		}
	
		for (int i = 0; i<=numOfMajorTickMarks+1e-9;i++) 
		{
		//  draw major tick mark
	   	
				double tickY;
	   			 if (getTicksPosition() == ABOVE) {
				 	
					tickY = 0.0f - _majorTicksLength - abstractLine.getLineThickness()/2.0f/scale - _borderThickness/scale - _offset;
					
				}else { // BELOW
				 	
					tickY = 0.0 + abstractLine.getLineThickness()/2.0f/scale + _borderThickness/scale + _offset;
				}

			_line.setLine(offsetStartMajorTickMarks, tickY, offsetStartMajorTickMarks, tickY+_majorTicksLength);
	
			if (painting)
			{
				g.setPaint(_majorTicksColor);
				g.draw(_line);
			}
			
			// text of major tick mark
			
			String majorTickMarkText = "" + (_format.format(_minValue+(_maxValue-_minValue)/numOfMajorTickMarks*i));
			// The label value comes from the index, min + range / n * i, not from the accumulated
			// pixel offset.
			TextLayout majorTickMarkTextLayout = new TextLayout(majorTickMarkText,_majorTicksLabelFont, _frc);
			
			boolean rotateLabel = false;
			
			float xLabel = 0;
			float yLabel = 0;
			// cos(rotAngle) equals the cosine of the line's direction, so its size is at most 0.01
			// only when the line is within about 0.6 degrees of vertical.
			if (Math.abs(Math.cos(rotAngle)) > 0.01) {
				// normal axis
			
				xLabel = (float) (offsetStartMajorTickMarks - majorTickMarkTextLayout.getAdvance()/2.0f);
				// The label is centered on the tick; above, its baseline is at the tick's outer
				// end, and below, the baseline is one ascent past the tick's end so the text hangs
				// beneath it.
				if (getTicksPosition() == ABOVE) {
					yLabel = (float) (tickY);
				} else { // BELOW
					yLabel = (float) (tickY+_majorTicksLength+majorTickMarkTextLayout.getAscent());
				}

			} else {
				// nearly vertical axis: labels are drawn rotated
				rotateLabel = true;
				// The label center is pushed half the text width past the tick along local y,
				// because once turned upright on screen its width lies along the line's normal.
				xLabel = (float) (offsetStartMajorTickMarks);

				if (getTicksPosition() == ABOVE) {
					yLabel = (float) tickY-majorTickMarkTextLayout.getAdvance()/2.0f;
				} else { // BELOW
					yLabel = (float) tickY+_majorTicksLength+majorTickMarkTextLayout.getAdvance()/2.0f;
				}
						
				
			}
			if (painting) {
				g.setPaint(this._majorTicksLabelColor);
				if (rotateLabel) {
					// Rotating by rotAngle cancels the frame's rotation, so the label is upright
					// on screen and centered on (xLabel, yLabel); both steps are undone at once to
					// keep the frame for the next tick.
					g.translate(xLabel, yLabel);
					g.rotate(rotAngle);
					majorTickMarkTextLayout.draw(g, -majorTickMarkTextLayout.getAdvance()/2.0f, majorTickMarkTextLayout.getAscent()/2.0f);
					g.rotate(-rotAngle);
					g.translate(-xLabel,-yLabel);
				} else {
					majorTickMarkTextLayout.draw(g, xLabel, yLabel);
				}
				
			} else {
				// Measured label boxes follow the painted placement: the rotated case swaps width
				// and height around the label center, and the normal case is one advance wide and
				// ascent plus descent tall, ending at the baseline.
				double textHeight = (majorTickMarkTextLayout.getAscent()+majorTickMarkTextLayout.getDescent());
				if (rotateLabel) {
					_labelBounds.setRect(xLabel-(textHeight/2.0),yLabel-(majorTickMarkTextLayout.getAdvance()/2.0f),(textHeight),(majorTickMarkTextLayout.getAdvance()));
				} else {
					
					_labelBounds.setRect(xLabel,yLabel-textHeight,majorTickMarkTextLayout.getAdvance(),textHeight);
				}
				
				_bounds.add(_labelBounds);
			}
			
			// add line for check
			if (!painting)
			{
				_bounds.add(_line.getBounds2D());
			}
		
			offsetStartMajorTickMarks = offsetStartMajorTickMarks+deltaMajorTickMarks; // in pixel now
		}
	}
	
	
	
	// back
	if (painting)
	{
		// Reverse of the translate-then-rotate above.
		g.rotate(rotAngle);
		g.translate(-x0,-y0);
	}
	
}

/**
 * Draws or measures the scale around an ellipse: a ring-sector band, minor ticks and labelled
 * major ticks, placed by angle from _start to _end of a full turn. Coordinates are relative to the
 * component's center and no transform is applied to g.
 */
private void drawTicksOnCircle(boolean painting, LxAbstractCircle abstractCircle, Graphics2D g, boolean noScale, double scale)
{
	// Default start 0 and end 1 give 0 to 2*PI, a full turn; start 0.25 and end 0.5 give the
	// upper-left quarter.
	double startAngle = _start*2.0*Math.PI;
	double endAngle = _end*2.0*Math.PI;

	double radiusX = abstractCircle.getWidth()/2.0;
	double radiusY = abstractCircle.getHeight()/2.0;

	BasicStroke noScaleBorderStroke = _borderStroke;
	BasicStroke noScaleTicksStroke = _ticksStroke;
	
	if (painting)
	{
		if ((!noScale) && (scale != 1))
		{
			if (_borderStroke != null) {
				double width = _borderStroke.getLineWidth()/scale;
				if (width < 0.003) width = 0.003;
				
				noScaleBorderStroke = new BasicStroke((float) width,BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND);
			}
			
			if (_ticksStroke != null) {
				double width = _ticksStroke.getLineWidth()/scale;
				if (width < 0.003) width = 0.003;
				
				noScaleTicksStroke = new BasicStroke((float) width,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,1.0f,null,0.0f);
			}
		} else {
			scale = 1;
		}
	}
			
		
	double x = 0.0;
	double y = 0.0;
	Area area = null;
	
	// The band is the pie-shaped arc of an ellipse grown (ABOVE) or shrunk (BELOW) from the
	// circle, minus a full ellipse _height further in. A 100 by 100 circle whose x lies 50 left of
	// its center, with line thickness 2, no border, height 20 and offset 0, gives outer x -71
	// width 142 and inner x -51 width 102 above, or outer -49 width 98 and inner -29 width 58
	// below.
	if ((_backgroundPaint != null) || (noScaleBorderStroke != null))
	{
		
		x = abstractCircle.getX()-abstractCircle.getCenterX();
		y = abstractCircle.getY()-abstractCircle.getCenterY();
		double w = abstractCircle.getWidth();
		double h = abstractCircle.getHeight();
		
		if (getTicksPosition() == ABOVE) {
			x = x-abstractCircle.getLineThickness()/scale/2.0d-_borderThickness/scale/2.0d-_height-_offset;
			y = y-abstractCircle.getLineThickness()/scale/2.0d-_borderThickness/scale/2.0d-_height-_offset;
		
		
	
			w = w+abstractCircle.getLineThickness()/scale+_borderThickness/scale+_height*2.0f+_offset*2.0f;
			h = h+abstractCircle.getLineThickness()/scale+_borderThickness/scale+_height*2.0f+_offset*2.0f;
		
		
		} else { // BELOW
			x = x+abstractCircle.getLineThickness()/scale/2.0d+_borderThickness/scale/2.0d+_offset;
			y = y+abstractCircle.getLineThickness()/scale/2.0d+_borderThickness/scale/2.0d+_offset;
		
		
	
			w = w-abstractCircle.getLineThickness()/scale-_borderThickness/scale-_offset*2.0f;
			h = h-abstractCircle.getLineThickness()/scale-_borderThickness/scale-_offset*2.0f;
		}
		
		_arc1.setArc(x,y,w,h,Math.toDegrees(startAngle),Math.toDegrees(endAngle-startAngle),Arc2D.PIE);
		_arc2.setArc(x+_height,y+_height,w-2.0f*_height,h-2.0f*_height,0.0,360.0,Arc2D.OPEN);

		area = new Area(_arc1);
		area.subtract(new Area(_arc2));
		// Measuring starts _bounds from the band widened by the border thickness; the frame is
		// recorded as an unrotated move to the circle's center.
		if (!painting)
		{
		
			_angleTransform = 0.0;
			_xTransform = abstractCircle.getCenterX();
			_yTransform = abstractCircle.getCenterY();
			
			double lineWidth = _borderThickness;
			RectangularShape shape = area.getBounds2D();
			_bounds.setRect(shape.getX()-(lineWidth/2),shape.getY()-(lineWidth/2),shape.getWidth()+(lineWidth),shape.getHeight()+(lineWidth));
		}
	}

	if (painting)
	{
		if ((_backgroundPaint != null) && (area != null)) {
			g.setPaint(_backgroundPaint);
			g.fill(area);
		}
		if ((noScaleBorderStroke != null) && (area != null) && (_borderThickness > 0.0f)) {
			g.setPaint(getBorderColor());
			g.setStroke(noScaleBorderStroke);
			g.draw(area);
		}
	}

	// tick marks setup

	double numOfTickMarks = (getMaxValue()-getMinValue())/getMinorTicksSpacing()+1.0;
			
		
	// Here the count is ticks, not intervals: min 0, max 100 and spacing 10 give 11 ticks 36
	// degrees apart over a full turn, the first and last both at angle 0 and 2*PI.
	double deltaTickMarks = (endAngle-startAngle)/(numOfTickMarks-1.0);
		
	double tickAngle = startAngle;
		
			
	// Ticks start clear of half the line, the border and _offset, outside for ABOVE or inside for
	// BELOW; both radii move by the same amount.
	if (getTicksPosition() == ABOVE) {
		radiusX = radiusX + abstractCircle.getLineThickness()/2.0f/scale+_borderThickness/scale+_offset;
		radiusY = radiusY + abstractCircle.getLineThickness()/2.0f/scale+_borderThickness/scale+_offset;
	}  else { // BELOW
		radiusX = radiusX - abstractCircle.getLineThickness()/2.0f/scale-_borderThickness/scale-_offset;
		radiusY = radiusY - abstractCircle.getLineThickness()/2.0f/scale-_borderThickness/scale-_offset;
	}
	
	if (painting) {
		
		g.setStroke(noScaleTicksStroke);
		g.setFont(_majorTicksLabelFont);
	}

	if (getMinorTicksSpacing() > 0.0) {
		// i runs up to count minus one, and the 1e-9 keeps a count just below a whole number from
		// losing its last tick.
		for (int i = 0;i<=numOfTickMarks-1.0+1e-9;i++) 
		{
		// draw tick mark
		// tick mark position
		
		
			double ptcos = Math.cos(tickAngle);
			double ptsin = Math.sin(tickAngle);
		
			// Screen y is the negated sine, so angles grow counter-clockwise; the tick runs
			// radially, outward by its length for ABOVE and inward for BELOW.
			x = ptcos*radiusX;
			y = -ptsin*radiusY;
			double xEnd = 0;
			double yEnd = 0;
		
			if (getTicksPosition() == ABOVE) {
			xEnd = ptcos*(radiusX+_ticksLength);
			yEnd = -ptsin*(radiusY+_ticksLength);
			} else {
			xEnd = ptcos*(radiusX-_ticksLength);
			yEnd = -ptsin*(radiusY-_ticksLength);
			} 
	
			_line.setLine(x,y,xEnd,yEnd);
		
			if (painting)
			{
				g.setPaint(this._ticksColor);
				g.draw(_line);
			}
		
			if (!painting)
			{
				_bounds.add(_line.getBounds2D());
			}

			tickAngle = tickAngle+deltaTickMarks;
		}
	}
	
	// major tick marks
	if (_majorTicksVisible && (getMajorTicksSpacing() > 0.0)) {
	
		double numOfMajorTickMarks = (getMaxValue()-getMinValue())/getMajorTicksSpacing();
		
		// The major step is the sweep divided by the number of intervals; labels use the same
		// index formula as on a line.
		double deltaMajorTickMarks = (endAngle-startAngle)/numOfMajorTickMarks;
			
		double majorTickAngle = startAngle;

		if (painting) {
			
			g.setStroke(noScaleTicksStroke);
			g.setFont(_majorTicksLabelFont);
		}


		for (int i = 0; i<=numOfMajorTickMarks+1e-9; i++) {
		// draw tick mark
		// tick mark position
		
			double ptcos = Math.cos(majorTickAngle);
			double ptsin = Math.sin(majorTickAngle);
		
			x = ptcos*radiusX;
			y = -ptsin*radiusY;
			double xEnd = 0;
			double yEnd = 0;
		
			if (getTicksPosition() == ABOVE) {
				xEnd = ptcos*(radiusX+_majorTicksLength);
				yEnd = -ptsin*(radiusY+_majorTicksLength);
			} else { // BELOW
				xEnd = ptcos*(radiusX-_majorTicksLength);
				yEnd = -ptsin*(radiusY-_majorTicksLength);
			} 

			_line.setLine(x,y,xEnd,yEnd);
		
			if (painting)
			{
				g.setPaint(_majorTicksColor);
				g.draw(_line);
			}

		
			// text of major tick mark
		
			String majorTickMarkText = "" + (_format.format(_minValue+(_maxValue-_minValue)/numOfMajorTickMarks*i));
		
			TextLayout majorTickMarkTextLayout = new TextLayout(majorTickMarkText,_majorTicksLabelFont, _frc);
		
			double xLabel = 0.0;
			double yLabel = 0.0;
		
			// Outside the circle, text on the right half starts at the tick's end, text on the
			// left half ends there, and within 0.1 of the vertical axis it is centered; in the
			// upper half the baseline is at the end, in the lower half the text hangs one ascent
			// below it, and near the horizontal axis it is shifted by half the ascent.
			if (getTicksPosition() == ABOVE) {

				if (ptcos > 0.1) {
					xLabel = xEnd;
				} else if (ptcos < -0.1) {
					xLabel = xEnd-majorTickMarkTextLayout.getVisibleAdvance();
				} else {
					xLabel = xEnd-majorTickMarkTextLayout.getVisibleAdvance()/2.0f;
				}
				
				if (ptsin > 0.1) {
					yLabel = yEnd;
				} else if (ptsin < -0.1) {
					yLabel = yEnd+majorTickMarkTextLayout.getAscent();
				} else {
					yLabel = yEnd+majorTickMarkTextLayout.getAscent()/2.0f;
				}
			} else { // BELOW
				// Inside the circle the horizontal and vertical anchors are mirrored, so the text
				// extends toward the center.
				if (ptcos > 0.1) {
					xLabel = xEnd-majorTickMarkTextLayout.getVisibleAdvance();
				} else if (ptcos < -0.1) {
					xLabel = xEnd;
					
				} else {
					xLabel = xEnd-majorTickMarkTextLayout.getVisibleAdvance()/2.0f;
				}
			
				if (ptsin > 0.1) {
					yLabel = yEnd+majorTickMarkTextLayout.getAscent();
				} else if (ptsin < -0.1) {
					yLabel = yEnd;
				} else {
					yLabel = yEnd+majorTickMarkTextLayout.getAscent()/2.0f;
				}
			}
		
			if (painting) {
				g.setPaint(_majorTicksLabelColor);
				majorTickMarkTextLayout.draw(g, (float) xLabel, (float) yLabel);
			} else {
			
				// The measured box starts at the anchor, is one advance wide, and reaches ascent
				// plus descent above the baseline.
				double textHeight = majorTickMarkTextLayout.getAscent()+majorTickMarkTextLayout.getDescent();
				_labelBounds.setRect(xLabel,yLabel-textHeight,majorTickMarkTextLayout.getAdvance(),textHeight);
				
				_bounds.add(_labelBounds);
			}
		
			// add line for check
			if (!painting)
			{
				_bounds.add(_line.getBounds2D());
			}
			majorTickAngle = majorTickAngle+deltaMajorTickMarks;
		}
	}
}



/**
* @see LxComponent#save(OutputStream stream)
*/
public void save(OutputStream stream) throws IOException
{
    // Writes the settings in the exact order read expects; the label font is kept only as name,
    // style and integer point size. The catch passes the exception on unchanged.
    try {

		LxSaveUtils.writeBoolean(stream,_visible);
			
		LxSaveUtils.writeDouble(stream,_start);
		LxSaveUtils.writeDouble(stream,_end);	
		LxSaveUtils.writeDouble(stream,_minValue);	
		LxSaveUtils.writeDouble(stream,_maxValue);	
			
		LxSaveUtils.writeColor(stream,_backgroundPaint);
		LxSaveUtils.writeFloat(stream,_height);	
		LxSaveUtils.writeFloat(stream,_offset);	
			
		LxSaveUtils.writeColor(stream,_borderColor);
		LxSaveUtils.writeFloat(stream,_borderThickness);
			
		LxSaveUtils.writeDouble(stream,_ticksSpacing);
		LxSaveUtils.writeFloat(stream,_ticksLength);
		LxSaveUtils.writeInt(stream,_ticksPosition);
		LxSaveUtils.writeColor(stream,_ticksColor);
			
		LxSaveUtils.writeDouble(stream,_majorTicksSpacing);
		LxSaveUtils.writeFloat(stream,_majorTicksLength);
		LxSaveUtils.writeColor(stream,_majorTicksColor);
		LxSaveUtils.writeBoolean(stream,_majorTicksVisible);
		LxSaveUtils.writeColor(stream,_majorTicksLabelColor);
		LxSaveUtils.writeString(stream, _majorTicksLabelFont.getName());
		LxSaveUtils.writeInt(stream, _majorTicksLabelFont.getStyle());
		LxSaveUtils.writeInt(stream, _majorTicksLabelFont.getSize());
			
        
    } catch (IOException ioe) {
	  throw ioe;
    }
    
} /* save() */

/**
* @see LxComponent#read(InputStream stream)
*/
public void read(InputStream stream) throws IOException
{
    try {
    	
    	// Values go through the setters, so the border stroke is rebuilt and the tick position is
    	// limited to ABOVE or BELOW. An IOException is passed on, the remaining fields keeping
    	// their previous values.
    	setVisible(LxSaveUtils.readBoolean(stream));
		
		setStart(LxSaveUtils.readDouble(stream));
		setEnd(LxSaveUtils.readDouble(stream));
		setMinValue(LxSaveUtils.readDouble(stream));
		setMaxValue(LxSaveUtils.readDouble(stream));
		
		setBackgroundColor(LxSaveUtils.readColor(stream));
		setHeight(LxSaveUtils.readFloat(stream));
		setOffset(LxSaveUtils.readFloat(stream));
		
		setBorderColor(LxSaveUtils.readColor(stream));
		setBorderThickness(LxSaveUtils.readFloat(stream));
		
		setMinorTicksSpacing(LxSaveUtils.readDouble(stream));
		setMinorTicksLength(LxSaveUtils.readFloat(stream));
		setTicksPosition(LxSaveUtils.readInt(stream));
		setMinorTicksColor(LxSaveUtils.readColor(stream));
		
		setMajorTicksSpacing(LxSaveUtils.readDouble(stream));
		setMajorTicksLength(LxSaveUtils.readFloat(stream));
		setMajorTicksColor(LxSaveUtils.readColor(stream));
		setMajorTicksVisible(LxSaveUtils.readBoolean(stream));
		setMajorTicksLabelColor(LxSaveUtils.readColor(stream));
		// The font values come last, in the order save writes them, and build a new Font.
		String fontName = LxSaveUtils.readString(stream);
		int fontStyle= LxSaveUtils.readInt(stream);
		int fontSize= LxSaveUtils.readInt(stream);
		setMajorTicksLabelFont(new Font(fontName,fontStyle,fontSize));
		
        
    } catch (IOException ioe) {
	throw ioe;
    } 
    
} /* read() */

}
