/*
 * Paints a ruler strip beside a view, horizontal or vertical, with tick marks and unit numbers.
 * updateFromMetrics copies the origin offset, vertical axis direction, unit and resolution from
 * the view's metrics, and setDotPerUnit turns resolution and unit into pixels per unit.
 * paintComponent fills the background and draws the baseline, then walks ticks from the origin
 * toward each edge through drawTicks. drawTicks shares the cpt counter with paintComponent to pick
 * tick lengths and labels. autoAdaptToView ties the ruler to the view's resizes and "zoom"
 * property, and setDrawCursors installs a mouse listener on the view that moves a cursor line.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

//------------------------------------------------------------------------------------------------
// LxRuler
//------------------------------------------------------------------------------------------------
public class LxRuler
    extends JLabel
{
    //-----------------------------------------------------------
    // Constantes
    //-----------------------------------------------------------
    public static final int UNIT_INCH = 0;
    public static final int UNIT_CENTIMETER = 1;

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public static final int VERTICAL_AXIS_DOWN = 0;
    public static final int VERTICAL_AXIS_UP = 1;

    /**
     * Thickness of the strip in pixels: the preferred height of a horizontal ruler and the
     * preferred width of a vertical one.
     */
    public static final int SIZE = 25; // taille du ruler

    //-----------------------------------------------------------
    // Variables
    //-----------------------------------------------------------

    LxAbstractView m_view = null;

    private int m_orientation;
    private int m_unit;

    private double m_resolution;
    /**
     * Pixels per unit at zoom 1, recomputed by setDotPerUnit whenever the unit or the resolution
     * changes.
     */
    private double m_dpu; // dot per unit

    private Font m_font;
    private Font m_smallFont;

    /**
     * Origin position in unzoomed pixels; paintComponent multiplies it by m_zoomFactor before
     * drawing.
     */
    private double m_offset; // offset par rapport à l'origine du ruler
    private double m_zoomFactor;

    /**
     * With 10, every tenth tick is a long labelled unit tick and the fifth one is a medium
     * half-unit tick.
     */
    private int m_tickDivision; // nombre de graduations par unité
    private int m_verticalAxisDirection; // axe vertical vers le bas par defaut

    private boolean m_drawCursors;
    private RulerMouseMotionAdapter m_mouseMotionAdapter;

    /**
     * A negative value means no cursor line is drawn, since paintComponent only draws coordinates
     * >= 0.
     */
    private double m_cursorX;
    private double m_cursorY;

    private Paint m_backgroundPaintHorizontal;
    private Paint m_backgroundPaintVertical;

    private Color m_backgroundColor;
    private Color m_cursorColor;

    // position of the current tick within a unit, used while drawing
    int cpt = 0;

    //-----------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------

    /**
     * Creates a ruler with the given orientation that receives its metrics
     * from the given view.
     */
    public LxRuler( LxAbstractView view, int orientation )
    {
        m_unit = UNIT_INCH;
        m_resolution = LxViewMetrics._screenResolution();
        m_dpu = m_resolution;
        m_font = new Font( "Arial", Font.PLAIN, 10 );
        m_smallFont = new Font( "Arial", Font.PLAIN, 7 );
        m_verticalAxisDirection = VERTICAL_AXIS_DOWN;
        m_offset = 0.0;
        m_zoomFactor = 1.0;
        m_tickDivision = 10;
        m_drawCursors = false;
        m_mouseMotionAdapter = null;
        m_cursorX = -1.0;
        m_cursorY = -1.0;
        m_backgroundPaintHorizontal = new Color( 230, 230, 230 );
        m_backgroundPaintVertical = m_backgroundPaintHorizontal;
        m_backgroundColor = Color.lightGray;
        m_cursorColor = Color.red;

        this.m_view = view;

        // Orientation must be set before updateFromMetrics, which reads it to choose between the X
        // and Y origin.
        setOrientation( orientation );

        // We need to get other values from the layout metrics object
        LxViewMetrics layout = view.getViewMetrics();

        // Overrides the defaults above for offset, axis direction, unit and resolution.
        updateFromMetrics( layout );
    }

    /**
     * Creates a ruler on the given view with the given orientation and unit.
     */
    public LxRuler( LxAbstractView view,
                    int orientation,
                    int unit )
    {
        // Unlike the other constructor, this one reads no metrics, so the offset stays 0 and the
        // resolution stays at screen resolution.
        m_unit = UNIT_INCH;
        m_resolution = LxViewMetrics._screenResolution();
        m_dpu = m_resolution;
        m_font = new Font( "Arial", Font.PLAIN, 10 );
        m_smallFont = new Font( "Arial", Font.PLAIN, 7 );
        m_verticalAxisDirection = VERTICAL_AXIS_DOWN;
        m_offset = 0.0;
        m_zoomFactor = 1.0;
        m_tickDivision = 10;
        m_drawCursors = false;
        m_mouseMotionAdapter = null;
        m_cursorX = -1.0;
        m_cursorY = -1.0;
        m_backgroundPaintHorizontal = new Color( 230, 230, 230 );
        m_backgroundPaintVertical = m_backgroundPaintHorizontal;
        m_backgroundColor = Color.lightGray;
        m_cursorColor = Color.red;

        this.m_view = view;

        setOrientation( orientation );
        // Recomputes m_dpu for the requested unit.
        setUnit( unit );
    }

    //-----------------------------------------------------------
    // Methods
    //-----------------------------------------------------------
    public void updateFromMetrics( LxViewMetrics metrics )
    {
        // With null metrics, the ruler falls back to offset 0, axis down and centimetres, and
        // keeps its current resolution.
        if( metrics != null )
        {
            if( getOrientation() == HORIZONTAL )
                setOffset( metrics.getOriginX() );
            else
            {
                setOffset( metrics.getOriginY() );
                // Any direction other than down from the metrics is taken as up.
                setVerticalAxisDirection( (metrics.getVerticalAxisDirection() == VERTICAL_AXIS_DOWN) ? VERTICAL_AXIS_DOWN
                                                                                                    : VERTICAL_AXIS_UP );
            }

            // A ruler unit other than the two known ones leaves the current unit unchanged.
            if( metrics.getRulerUnit() == UNIT_CENTIMETER )
            {
                setUnit( UNIT_CENTIMETER );
            }
            else if( metrics.getRulerUnit() == UNIT_INCH )
            {
                setUnit( UNIT_INCH );
            }

            // Called after setUnit so that m_dpu ends up computed from both the new unit and the
            // new resolution; this call itself does not repaint.
            setResolution( metrics.getRulerResolution() );
        }
        else
        {
            setOffset( 0 );
            setVerticalAxisDirection( VERTICAL_AXIS_DOWN );
            setUnit( UNIT_CENTIMETER );
        }
    }

    public int getUnit()
    {
        return m_unit;
    }

    /**
     * No check on the value: setDotPerUnit treats anything but UNIT_CENTIMETER as inches.
     */
    public void setUnit( int newUnit )
    {
        m_unit = newUnit;
        setDotPerUnit();

        repaint();
    }

    /**
     * x is a pixel coordinate taken straight from the view's mouse events.
     */
    public void setHorizontalCursor( double x )
    {
        m_cursorX = x;

        repaint();
    }

    public void setVerticalCursor( double y )
    {
        m_cursorY = y;

        repaint();
    }

    public void setOrientation( int value )
    {
        m_orientation = value;
    }

    public int getOrientation()
    {
        return m_orientation;
    }

    /**
     * Resolution is in dots per inch, which is why setDotPerUnit divides it by 2.54 for
     * centimetres.
     */
    private void setResolution( double value )
    {
        m_resolution = value;
        setDotPerUnit();
    }

    private double getResolution()
    {
        return m_resolution;
    }

    public void setVerticalAxisDirection( int value )
    {
        // Unknown values fall back to axis down.
        if( value != VERTICAL_AXIS_DOWN && value != VERTICAL_AXIS_UP )
            m_verticalAxisDirection = VERTICAL_AXIS_DOWN;
        else
            m_verticalAxisDirection = value;
    }

    public int getVerticalAxisDirection()
    {
        return m_verticalAxisDirection;
    }

    public void setOffset( double offset )
    {
        m_offset = offset;
    }

    public double getOffset()
    {
        return m_offset;
    }

    public void setDrawCursors( boolean value )
    {
        m_drawCursors = value;

        // The adapter is created only once, so enabling twice does not add a second listener;
        // disabling detaches it and drops the reference.
        if( m_drawCursors && m_mouseMotionAdapter == null )
        {
            m_mouseMotionAdapter = new RulerMouseMotionAdapter( this );
            m_view.addMouseMotionListener( m_mouseMotionAdapter );
        }
        else if( !m_drawCursors )
        {
            m_view.removeMouseMotionListener( m_mouseMotionAdapter );
            m_mouseMotionAdapter = null;
        }
    }

    public boolean getDrawCursors()
    {
        return m_drawCursors;
    }

    public double getDotPerUnit()
    {
        return m_dpu;
    }

    private void setDotPerUnit()
    {
        // For example, at 96 dpi one centimetre is 96 / 2.54 ≈ 37.8 pixels, and one inch is 96
        // pixels.
        if( getUnit() == LxRuler.UNIT_CENTIMETER )
            m_dpu = getResolution() / 2.54;
        else
            m_dpu = getResolution();
    }

    // on met a jour l'equerre en fonction du zoom et si la fenetre est
    // redimensionnee
    public void autoAdaptToView()
    {
        // Each call adds a new listener pair to the view. The ruler's length follows the view's
        // preferred size, not its current size.
        m_view.addComponentListener( new ComponentAdapter()
        {
            public void componentResized( ComponentEvent e )
            {
                if( getOrientation() == LxRuler.HORIZONTAL )
                {
                    int width = (int) m_view.getPreferredSize().getWidth();

                    // A zero preferred length is skipped so the ruler does not collapse.
                    if( width != 0 )
                    {
                        setPreferredWidth( width );
                        repaint();
                    }
                }
                else
                {
                    int height = (int) m_view.getPreferredSize().getHeight();

                    if( height != 0 )
                    {
                        setPreferredHeight( height );
                        repaint();
                    }
                }
            }
        } );

        m_view.addPropertyChangeListener( new PropertyChangeListener()
        {
            public void propertyChange( PropertyChangeEvent e )
            {
                // Any property change repaints, but only "zoom" updates the factor, and its new
                // value must be a Double or the cast fails.
                if( e.getPropertyName().equals( "zoom" ) )
                    m_zoomFactor = ((Double) e.getNewValue()).doubleValue();

                repaint();
            }
        } );
    }

    //-----------------------------------------------------------
    // Implementation
    //-----------------------------------------------------------
    public void setPreferredHeight( int height )
    {
        setPreferredSize( new Dimension( SIZE, height ) );
    }

    public void setPreferredWidth( int width )
    {
        setPreferredSize( new Dimension( width, SIZE ) );
    }

    public void paintComponent( Graphics g )
    {
        super.paintComponent( g );

        Graphics2D g2d = (Graphics2D) g;

        // Both paints start out as the same light grey.
        if( getOrientation() == HORIZONTAL )
            g2d.setPaint( m_backgroundPaintHorizontal );
        else
            g2d.setPaint( m_backgroundPaintVertical );

        g2d.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
                              RenderingHints.VALUE_TEXT_ANTIALIAS_ON );

        g2d.fillRect( 0, 0, getWidth(), getHeight() );

        // Text switches to the 7-point font once the zoom drops to 0.125 or below.
        if( m_zoomFactor > 0.125 )
            g2d.setFont( m_font );
        else
            g2d.setFont( m_smallFont );

        g2d.setColor( Color.black );

        // The backward walk stops at axis and the forward walk stops at end. With the vertical
        // axis pointing up, the axis is the bottom edge and the end is the top, so values grow
        // upward.
        int axis = -1;
        int end = 0;
        double dotOffset = 0.0;

        if( getOrientation() == HORIZONTAL )
        {
            axis = 0;
            end = m_view.getWidth();
            g2d.drawLine( 0, SIZE - 1, end, SIZE - 1 );
        }
        else
        {
            if( getVerticalAxisDirection() == VERTICAL_AXIS_UP )
            {
                axis = m_view.getHeight();
                end = 0;
            }
            else
            {
                axis = 0;
                end = m_view.getHeight();
            }

            g2d.drawLine( SIZE - 1, 0, SIZE - 1, end );
        }

        // we draw the backward ticks
        dotOffset = getOffset() * m_zoomFactor;

        int direction = getVerticalAxisDirection();

        // Pixel gap between ticks. For example, 96 dpi in centimetres with 10 divisions gives 3.78
        // px at zoom 1 and 1.89 px at zoom 0.5, where minor ticks stop being drawn.
        double step = getDotPerUnit() / m_tickDivision * m_zoomFactor;

        // Negating the step for an upward axis makes the forward walk move toward pixel 0.
        if( direction == VERTICAL_AXIS_UP )
            step = -step;

        float startOffset = (float) dotOffset;
        // Resetting cpt makes the tick at the origin a long labelled one. Counting outward from
        // it, the fifth tick is the medium one and the tenth is the next unit.
        cpt = 0;

        // Walks from the origin toward axis, drawing the ticks that lie before the origin.
        while( (direction == VERTICAL_AXIS_DOWN && startOffset > axis) ||
               (direction == VERTICAL_AXIS_UP && startOffset < axis) )
        {
            startOffset = drawTicks( g2d, -step, startOffset, direction );
        }

        // we draw the forward ticks
        startOffset = (float) dotOffset;
        // The forward walk restarts at the origin with cpt at 0, so the origin tick is drawn a
        // second time in the same place.
        cpt = 0;
        while( (direction == VERTICAL_AXIS_DOWN && startOffset < end) ||
               (direction == VERTICAL_AXIS_UP && startOffset > end) )
        {
            startOffset = drawTicks( g2d, step, startOffset, direction );
        }

        // lines cursor
        if( isVisible() )
        {
            // The current colour is saved and restored so the cursor colour does not leak into
            // later drawing.
            Color previousColor = g2d.getColor();
            g2d.setColor( m_cursorColor );

            // The cursor is drawn at the raw mouse coordinate, without applying the ruler's offset
            // or zoom.
            if( getOrientation() == HORIZONTAL && m_cursorX >= 0.0 )
                g2d.drawLine( (int) m_cursorX, 1, (int) m_cursorX, SIZE - 1 );
            else if( getOrientation() == VERTICAL && m_cursorY >= 0.0 )
                g2d.drawLine( SIZE - 1, (int) m_cursorY, 1, (int) m_cursorY );

            g2d.setColor( previousColor );
        }
    }

    private float drawTicks( Graphics2D g2d,
                             double step,
                             float startOffset,
                             int direction )
    {
        // Converts the pixel position back to unzoomed pixels from the origin. For example, with
        // offset 50, zoom 2 and 96 dpu, the tick at 292 gives 146 - 50 = 96, which is labelled 1.
        int value = Math.round( (float) (startOffset / m_zoomFactor) - (float) getOffset() );

        // Negated for an upward axis so labels above the origin come out positive.
        if( direction == VERTICAL_AXIS_UP )
            value = -value;

        int sizeTick = 3;
        String changeUnit = null;

        // Unit ticks are 12 px and carry a label, half-unit ticks are 8 px, and minor ticks are 3
        // px, or hidden when the step is under 2 px.
        if( cpt == 0 )
        {
            sizeTick = 12;
            // The label is the nearest whole unit, 96 / 96 → "1" in the example above.
            changeUnit = "" + (int) (Math.round( value / getDotPerUnit() ));
        }
        else if( cpt == m_tickDivision / 2 )
            sizeTick = 8;
        else if( Math.abs( step ) < 2.0 )
            sizeTick = 0;
        else
            sizeTick = 3;

        if( sizeTick != 0 )
        {
            if( getOrientation() == HORIZONTAL )
            {
                g2d.drawLine( Math.round( startOffset ),
                              SIZE - 1,
                              Math.round( startOffset ),
                              (SIZE - 1) - sizeTick );

                if( changeUnit != null )
                {
                    // The label sits one pixel right of the tick, just above its tip.
                    g2d.drawString( changeUnit,
                                    Math.round( startOffset ) + 1,
                                    (SIZE - 1) - sizeTick - 1 );
                }
            }
            else
            {
                g2d.drawLine( SIZE - 1,
                              Math.round( startOffset ),
                              (SIZE - 1) - sizeTick,
                              Math.round( startOffset ) );

                if( changeUnit != null )
                    g2d.drawString( changeUnit,
                                    1,
                                    Math.round( startOffset ) - 1 );
            }
        }

        // cpt wraps at m_tickDivision, so a new unit tick comes after every m_tickDivision steps
        // in either direction.
        ++cpt;

        if( cpt >= m_tickDivision )
            cpt = 0;

        // Returns the next tick position. Positions accumulate in float, so small rounding errors
        // add up over long walks.
        return (float) (startOffset + step);
    }

    //-----------------------------------------------------------
    // Inner Classes
    //-----------------------------------------------------------
    static class RulerMouseMotionAdapter
        extends MouseMotionAdapter
    {
        private final LxRuler ruler;

        RulerMouseMotionAdapter( LxRuler ruler )
        {
            this.ruler = ruler;
        }

        /**
         * Only one coordinate is used, the one matching the ruler's orientation. Each move
         * triggers a repaint through the setter.
         */
        public void mouseMoved( MouseEvent e )
        {
            double mouseX = e.getX();
            double mouseY = e.getY();

            if( ruler.getOrientation() == LxRuler.HORIZONTAL )
            {
                ruler.setHorizontalCursor( mouseX );
            }
            else
                ruler.setVerticalCursor( mouseY );
        }

        public void mouseDragged( MouseEvent e )
        {
            // Drags move the cursor the same way as plain moves, so it keeps following the pointer
            // while a button is held.
            mouseMoved( e );
        }
    }
}
