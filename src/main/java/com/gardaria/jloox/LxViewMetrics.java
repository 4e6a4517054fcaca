package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Paint;
import java.awt.Toolkit;

/**
 * <p>Title: LxViewMetrics</p>
 * <p>Description: Represents display metrics, such as origin, rulers, etc.</p> 
 */
public class LxViewMetrics {

    /**
     * Default direction; setVerticalAxisDirection stores any int it gets, with no check against
     * these two values.
     */
    public static final int VERTICAL_AXIS_DOWN = 0;

    public static final int VERTICAL_AXIS_UP = 1;

    public static final int UNIT_INCH = 0;
    public static final int UNIT_CENTIMETER = 1;

    private double originX = 0.0;
    private double originY = 0.0;

    private int verticalAxisDirection = VERTICAL_AXIS_DOWN;

    private boolean drawAxis = true;
    private BasicStroke axisStroke = null;
    private BasicStroke originStroke = null;
    private Color axisColor = null;
    private int rulerUnit = UNIT_INCH;
    private double rulerResolution = 0.0;

    public LxViewMetrics() {

        // Dashed axis line of width 1: 3 units drawn, then 3 skipped. The miter limit of 10 has
        // no effect with bevel joins.
        axisStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f,
                                new float[] { 3.0f, 3.0f }, 0.0f);
        originStroke = new BasicStroke(1.0f);
        // Red at alpha 128 (about half opaque), so the drawing under the axis stays visible.
        axisColor = new Color(255, 0, 0, 128);
        
        // Rulers start at the screen's dots per inch as reported by the default toolkit.
        setRulerResolution(_screenResolution());
    }

    /**
     * The screen's dots per inch, or 72 where there is no screen (the toolkit throws there).
     */
    static int _screenResolution() {
        return GraphicsEnvironment.isHeadless() ? 72 : Toolkit.getDefaultToolkit().getScreenResolution();
    }


	/**
	 * Gets the x-origin coordinate of the view.
	 * 
	 * @return Origin x-coordinate.
	 */    
    public double getOriginX() {
        return originX;
    }
    
	/**
	 * Gets the y-origin coordinate of the view.
	 * 
	 * @return Origin y-coordinate.
	 */        
    public double getOriginY() {
        return originY;
    }
  
	/**
	 * Sets the origin x-coordinate.
	 * 
	 * @param originX Origin x-coordinate.
	 */    
    public void setOriginX(double originX) {
        this.originX = originX;
    }
    
	/**
	 * Sets the origin y-coordinate.
	 * 
	 * @param originY Origin y-coordinate.
	 */        
    public void setOriginY(double originY) {
        this.originY = originY;
    }

	/**
	 * Sets the ruler units. Values allowed: <code>UNIT_INCH</code>, <code>UNIT_CENTIMETER</code>.
	 * 
	 * @param rulerUnit Ruler unit.
	 */       
    public void setRulerUnit(int rulerUnit) {
        // Any value other than the two unit constants falls back to UNIT_CENTIMETER, not to the
        // field's initial UNIT_INCH.
        if( rulerUnit == UNIT_CENTIMETER || rulerUnit == UNIT_INCH)
            this.rulerUnit = rulerUnit;
        else
            this.rulerUnit = UNIT_CENTIMETER;
    }
    
	/**
	 * Gets the ruler units.
	 * 
	 * @see #setRulerUnit(int)
	 * 
	 * @return Ruler unit.
	 */        
    public int getRulerUnit() {
        return rulerUnit;
    }   
    
	/**
	 * Sets vertical axis direction. Values allowed: <code>VERTICAL_AXIS_DOWN</code>, <code>VERTICAL_AXIS_UP</code>.
	 * 
	 * @param verticalAxisDirection Vertical axis direction.
	 */    
    public void setVerticalAxisDirection(int verticalAxisDirection) {
        this.verticalAxisDirection = verticalAxisDirection;
    }
    
	/**
	 * Gets the vertical axis direction.
	 * 
	 * @see #setVerticalAxisDirection(int)
	 * 
	 * @return Vertical axis direction.
	 */      
    public int getVerticalAxisDirection() {
        return verticalAxisDirection;
    }
    
	/**
	 * Gets the ruler resolution.
	 * 
	 * @return Ruler resolution.
	 */          
    public double getRulerResolution() {
        return rulerResolution;
    }
    
	/**
	 * Sets the ruler resolution. 
	 * 
	 * @param rulerResolution Ruler resolution.
	 */            
    public void setRulerResolution(double rulerResolution) {
        this.rulerResolution = rulerResolution;
    }

	/**
	 * Gets a flag indicating if the view draws or not the origin axis.
	 * 
	 * @return True if the view draws the axis, false otherwise.
	 */              
    public boolean getDrawAxis() {
        return drawAxis;
    }

	/**
	 * Sets a flag indicating if the view draws or not the origin axis.
	 *
	 * @param drawAxis True if the view has to draw the origin axis.
	 */        
    public void setDrawAxis(boolean drawAxis) {
        this.drawAxis = drawAxis;
    }


	/**
	 * Returns the color of the origin axis.
	 * 
	 * @return Origin axis color.
	 */    
    public Paint getAxisColor() {
        // Returns the same Color instance held here, typed as Paint.
        return axisColor;
    }
    
	/**
	 * Returns the stroke of the origin axis.
	 * 
	 * @return Origin axis stroke.
	 */    
    public BasicStroke getAxisStroke() {
        return axisStroke;
    }
    
	/**
	 * Returns the stroke of the origin point.
	 * 
	 * @return Origin point stroke.
	 */       
    public BasicStroke getOriginStroke() {
        return originStroke;
    }            
}
