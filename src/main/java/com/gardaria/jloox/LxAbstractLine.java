/*
 * Models a line as an open path with two points: every constructor funnels into one package-level
 * constructor that sets the default arrow and adds both points, which getPoint1/getPoint2 and
 * setPoint1/setPoint2 then address as path indexes 0 and 1. The arrow lives in a lazily created
 * Arrow object and the tick marks in a vector, and both are rebuilt on clone, enter the stroked
 * bounds and, for ticks, are written to JLX files. Reading and saving must stay symmetric: a tick
 * count, each tick, then an end-of-part marker. A static helper lets the user drag out a line of
 * any subclass, and two registered actions snap the second point to make the line horizontal or
 * vertical.
 */
package com.gardaria.jloox;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Vector;

public abstract class LxAbstractLine extends LxPathElement 
                      implements Serializable, LxArrowElement, LxSymmetrical,
                                 LxTickMarksHost
{   
    public static final String HORIZONTAL_LINE_ACTION = "horizontal-line";

    public static final String VERTICAL_LINE_ACTION = "vertical-line";
    
    private Arrow _arrow;

    private Vector _tickMarks;
    
    /**
     * Shared by all instances; the first line constructed flips it so the two action classes are
     * registered with LxComponent once rather than per line.
     */
    private static boolean actions_inited = false;
    
    static final String CLASS_NAME = "LxAbstractLine";
    
    public LxAbstractLine(LxContainer container) {
        this(CLASS_NAME, container, 0, 0, 0, 0);
    }

    public LxAbstractLine(double x1, double y1, double x2, double y2) {
        this(CLASS_NAME, null, x1, y1, x2, y2);
    }

    public LxAbstractLine(Point2D p1, Point2D p2) {
        this(CLASS_NAME, null, p1.getX(), p1.getY(), p2.getX(), p2.getY());
    }

    public LxAbstractLine(LxContainer container, Point2D p1, Point2D p2)
    {
        this(CLASS_NAME, container, p1.getX(), p1.getY(), p2.getX(), p2.getY());
    }

    public LxAbstractLine(LxContainer container, double x1, double y1, double x2,
            double y2) {
		this(CLASS_NAME, container, x1, y1, x2, y2);
	}

	public LxAbstractLine() {
		this(CLASS_NAME, null, 0, 0, 0, 0);
	}

	/**
	 * All public constructors delegate here, so registration, field reset, default arrow and the
	 * two path points happen in this fixed order for every line.
	 */
	LxAbstractLine(String className, LxContainer container, double x1,
			double y1, double x2, double y2) {
		super(className, container, false);

		if(!actions_inited)
		{
            actions_inited = true;
            LxComponent.registerActionClass(HORIZONTAL_LINE_ACTION,
                                            HorizontalLineAction.class,
                                            LxAbstractLine.class);
                                            
            LxComponent.registerActionClass(VERTICAL_LINE_ACTION,
                                            VerticalLineAction.class,
                                            LxAbstractLine.class);
		}
		_arrow = null;
		_tickMarks = null;
		_initObjectVariables();
		// The default arrow comes from the owning graph when one is found, otherwise from the
		// global Lx default.
		LxAbstractGraph graph = getGraph();
		if(graph != null)
            setLineArrow(graph.getDefaultLineArrow());
        else
            setLineArrow(Lx.getDefaultLineArrow());
		// Adding two points to an open path gives the indexes 0 and 1 that the point getters and
		// setters rely on.
		setClosed(false);
		addPath(x1, y1);
		addPath(x2, y2);
		_postInitialize();
	}

    public Object clone()
	{
		LxAbstractLine new_line = (LxAbstractLine)super.clone();
		if(new_line == null)
			return null;
		// Gives the copy its own fresh tick vector and no arrow, so the arrow is rebuilt from the
		// direction value and each tick is added as a clone instead of being shared with this
		// line.
		new_line._initObjectVariables();
		new_line.setLineArrow(getLineArrow());
		if(_tickMarks!= null) {
			
			for (int i = 0; i < _tickMarks.size(); i++) {
				LxTickMarks tick = (LxTickMarks) _tickMarks.get(i);
				if (tick != null) {
					new_line.addTickMarks((LxTickMarks) tick.clone());
				} 
			}
		}
		return new_line;
	}

	void _addHandle(LxHandle handle, boolean afterAll)
	{
		// The first handle added is a fixed, non-resizing one.
		if(getHandleCount() == 0)
		{
			LxHandle h = new LxHandle(new Point2DDouble());
			h.setResizes(false);
			super._addHandle(h, false);
		}
		super._addHandle(handle, afterAll);
	}

	public void readFromJLX(InputStream in, final String version) throws IOException
	{
		super.readFromJLX(in, version);
		final Vector tickMarks;
        // String compareTo orders versions character by character; files older than the threshold
        // carry no tick section and leave the current ticks untouched.
        if(version.compareTo("3.0.1") >= 0)
        {
            tickMarks = new Vector(10, 10);
            for(int i = 0, j = LxSaveUtils.readInt(in); i < j; i++)
            {
                LxTickMarks tick = new LxTickMarks();
                tick.read(in);
                tickMarks.add(tick);
            }
            // Consumes the marker that saveAsJLX writes after the ticks, keeping the stream
            // aligned for whatever is read next.
            LxSaveUtils.readEndOfPart(in);
            
        } else
        {
            tickMarks = null;
        }
        // Ticks are read into a local vector now but installed only when LxSaveUtils runs its
        // post-processing tasks, which replaces the line's whole tick list.
        LxSaveUtils.addPostProcessing(new LxSaveUtils.PostProcessing() {
            final LxComponent comp = LxAbstractLine.this;
            public void run() throws IOException
            {
                if(tickMarks != null)
                {
                	_tickMarks = null; 
                	_tickMarks = new Vector(10, 10);
                	_tickMarks.clear();
					_tickMarks.addAll(tickMarks);
                }
            }
        }
);
    }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        super.saveAsJLX(out);
        if(_tickMarks != null)
        {
			int sz = _tickMarks.size();
			LxSaveUtils.writeInt(out, sz);
			for (int i = 0; i < sz; i++) {
				LxTickMarks tick = (LxTickMarks) _tickMarks.get(i);
				tick.save(out);
			}
		} else
		{
            // A count of zero is written when there is no list, so a reader always finds a count
            // before the end-of-part marker.
            LxSaveUtils.writeInt(out, 0);
        }
        LxSaveUtils.writeEndOfPart(out);
    }

    protected void applyAttributes(LxAbstractGraph graph)
    {
        super.applyAttributes(graph);
        // This overwrites any arrow set earlier with the graph's default.
        setLineArrow(graph.getDefaultLineArrow());
    }

    /**
     * Requests the user to interactively create a line on the specified view. This
     * will create a LxAbstractLine with the specified lineSubclass inside the view.
     * <p>
     * 
     * @param lineSubclass
     *            The LxAbstractLine subclass that will be created.
     * @param view
     *            The LxAbstractView inside which the line is created.
     */
    protected static void createInteractively(final Class lineSubclass, final LxAbstractView view)
    {
        // The subclass must offer a public (LxContainer, Point2D, Point2D) constructor; it is
        // looked up by reflection when the drag completes.
        view._createInteractively(new LxVectorial.RectangularCreation(lineSubclass, view)
        {
            public LxElement create(LxAbstractGraph graph, Rectangle2D frame, Point end)
            {
                try
                {
                    Constructor constructor = lineSubclass.getConstructor(new Class[] {
                        LxContainer.class, Point2D.class, Point2D.class
                    });
                    // Drag points are in view pixels and are divided by the zoom factor to get
                    // graph units; at zoom 2 a start of (100, 40) becomes (50, 20).
                    double ratio = view.getZoomFactor();
                    double x1 = getStartPoint().getX();
                    double x2 = getEndPoint().getX();
                    double y1 = getStartPoint().getY();
                    double y2 = getEndPoint().getY();
                    // A click without dragging would give a zero-length line, so the end is pushed
                    // 2 pixels right and down; at zoom 2 that is 1 graph unit each way.
                    if(x2 == x1 && y2 == y1)
                    {
                        x2 = x1 + 2D;
                        y2 = y1 + 2D;
                    }
                    return (LxAbstractLine)constructor.newInstance(new Object[] {
                        view.getGraph(), new Point2DDouble(x1 / ratio, y1 / ratio), new Point2DDouble(x2 / ratio, y2 / ratio)
                    });
                }
                catch(Exception e)
                {
                    // Any failure, from a missing constructor to an exception thrown inside it,
                    // yields null instead of propagating.
                    return null;
                }
            }

            // During the drag only a straight rubber-band line from the start point to the current
            // point is drawn.
            public void draw(Graphics g, int x, int y, int width, int height, Point end)
            {
                Point start = getStartPoint();
                g.drawLine(start.x, start.y, end.x, end.y);
            }
        });
    }

    /**
     * Returns the first point on this object.
     */
    public Point2D getPoint1()
    {
        return getPathPoint(0);
    }

    /**
     * Returns the second point on this object.
     */
    public Point2D getPoint2()
    {
        return getPathPoint(1);
    }

    /**
     * Sets the first point on this object, in graph units.
     */
    public void setPoint1(Point2D point)
    {
        setPoint1(point.getX(), point.getY());
    }

    /**
     * Sets the first point on this object, in graph units.
     */
    public void setPoint1(double x1, double y1)
    {
        Point2D oldPoint = getPathPoint(0);
        // The old point is recorded as an undoable edit before the path is changed, so undo can
        // put index 0 back.
        addUndoEdit(new LxPathElement.ReplaceEdit(this, oldPoint, 0));
        replacePath(x1, y1, 0);
    }

    /**
     * Sets the second point on this object, in graph units.
     */
    public void setPoint2(Point2D point)
    {
        setPoint2(point.getX(), point.getY());
    }

    /**
     * Sets the second point on this object, in graph units.
     */
    public void setPoint2(double x2, double y2)
    {
        Point2D oldPoint = getPathPoint(1);
        addUndoEdit(new LxPathElement.ReplaceEdit(this, oldPoint, 1));
        replacePath(x2, y2, 1);
    }

    /**
     * Leaves the line with no arrow and an empty tick vector that grows by 10 at a time.
     */
    private void _initObjectVariables()
    {
        _arrow = null;
        _tickMarks = new Vector(10, 10);
    }

    /**
     * Gets the current direction of the line's arrow
     */
    public int getLineArrow()
    {
        if(_arrow == null)
            return 0;
        else
            return _arrow.getLineArrow();
    }

    /**
     * Sets the arrow direction for this line.
     */
    public void setLineArrow(int direction)
    {
        // Setting the current direction again is a no-op and creates no Arrow object.
        if(direction == getLineArrow())
        {
            return;
        } else
        {
            if(_arrow == null)
                _arrow = new Arrow(this);
            _arrow.setLineArrow(direction);
            // Direction 0 means no arrow, so the Arrow object is dropped; a null _arrow and
            // direction 0 mean the same thing to getLineArrow.
            if(getLineArrow() == 0)
                _arrow = null;
            return;
        }
    }

    /**
     * Flips the line's coordinate system along the horizontal axis passing
     * through its center.
     */
    public void flip()
    {
        super.flip();
    }

    /**
     * Mirrors the line's coordinate system along the vertical axis passing
     * through its center.
     */
    public void mirror()
    {
        super.mirror();
    }

    public Rectangle2D getStrokedBounds2D(Rectangle2D result)
    {
        super.getStrokedBounds2D(result);
        // Each tick's bounds relative to this line are merged into the result; ticks that report
        // null bounds add nothing.
        if(_tickMarks != null) {
			for (int i = 0; i < _tickMarks.size(); i++) {
				LxTickMarks tick = (LxTickMarks) _tickMarks.get(i);
				Rectangle2D rect = tick.getBounds2D(this);
				if (rect != null)
					result.add(rect);
			}
		}
		return result;		
    }

    /**
     *Adds a new tickmarks to this line.
     */
    public void addTickMarks(LxTickMarks newTickMarks)
    {
        // The vector exists here because the constructor, clone and JLX post-processing all create
        // one.
        _tickMarks.add(newTickMarks);
    }

    /**
     * Removes a previous set tickmarks.
     */
    public void removeTickMarks(LxTickMarks tickMarks)
    {
        _tickMarks.remove(tickMarks);
    }

    /**
     * returns an Enumeration of this line's tickmarks. Each of this line's 
     * tickmarks is an LxTickMarks object and they are ordered as 
     * they were added to this line.
     */
    public Enumeration getTickMarks()
    {
    	// Callers must handle null when no tick vector exists.
    	if( _tickMarks != null)
    		return _tickMarks.elements();
    	return null;
    }
    
	
	/**
	 * Bound to a single line; it stays enabled only while the line has a non-zero height, that is,
	 * while there is something to straighten.
	 */
	private static final class HorizontalLineAction extends LxAbstractAction
        implements Serializable
	{
	    private final LxAbstractLine owner;
	
	    HorizontalLineAction(LxAbstractLine line)
	    {
	        super(HORIZONTAL_LINE_ACTION, "Horizontal line", 
	        	"make this line horizontal", null, true);
	        owner = line;
	        _setEnabled();
	        // Deselection always disables the action; selection, moves and resizes recompute it
	        // from the line's current height.
	        owner.addComponentListener(new ComponentListener() {
	
	            public void deselected(ComponentEvent e)
	            {
	                setEnabled(false);
	            }
	
	            public void moved(ComponentEvent e)
	            {
	                _setEnabled();
	            }
	
	            public void resized(ComponentEvent e)
	            {
	                _setEnabled();
	            }
	
	            public void selected(ComponentEvent e)
	            {
	                _setEnabled();
	            }
        }
);
	    }
	
	    /**
	     * Keeps point 2's x and takes point 1's y, going through setPoint2 so the change is
	     * undoable; (10, 5)-(30, 20) becomes (10, 5)-(30, 5).
	     */
	    public void processAction(ActionEvent e)
	    {
	        Point2D p = owner.getPoint2();
	        p.setLocation(p.getX(), owner.getPoint1().getY());
	        owner.setPoint2(p);
	    }
	
	    final void _setEnabled()
	    {
	        setEnabled(owner.getHeight() != 0.0D);
	    }
	
		}


	/**
	 * Mirror image of the horizontal action, keyed on the line's width instead of its height.
	 */
	private static final class VerticalLineAction extends LxAbstractAction
    implements Serializable
	{
		private final LxAbstractLine owner;
		
		VerticalLineAction(LxAbstractLine line)
		{
		    super(VERTICAL_LINE_ACTION, "Vertical line", 
		    	"make this line vertical", null, true);
		    owner = line;
		    _setEnabled();
		    owner.addComponentListener(new ComponentListener() {
		
		        public void deselected(ComponentEvent e)
		        {
		            setEnabled(false);
		        }
		
		        public void moved(ComponentEvent e)
		        {
		            _setEnabled();
		        }
		
		        public void resized(ComponentEvent e)
		        {
		            _setEnabled();
		        }
		
		        public void selected(ComponentEvent e)
		        {
		            _setEnabled();
		        }
			}
		);
		}
		
		/**
		 * Keeps point 2's y and takes point 1's x; (10, 5)-(30, 20) becomes (10, 5)-(10, 20).
		 */
		public void processAction(ActionEvent e)
		{
		    Point2D p = owner.getPoint2();
		    p.setLocation(owner.getPoint1().getX(), p.getY());
		    owner.setPoint2(p);
		}
		
		final void _setEnabled()
		{
		    setEnabled(owner.getWidth() != 0.0D);
		}
	
	}
	
}
