package com.gardaria.jloox;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A stroke which use a set of specified shapes.
 */
public class LxShapeStroke implements LxCustomStroke, Stroke, Cloneable, Serializable {

    /**
     * Place the shapes with the positive angle from the center line of the stroke as the origin.
     */
    static public final int CENTER_ON_LINE = 0;
    
    /**
     * Place the shapes ABOVE the line with the positive angle from the upper edge of the stroke as the origin.
     */
    static public final int PLACE_ABOVE_LINE = 1;
    
    /**
     * Place the shapes UNDER the line with the positive angle from the under edge of the stroke as the origin.
     */
    static public final int PLACE_UNDER_LINE = 2;
    
    static final private int GAP_ADJUST_LIMIT_DEFAULT = 5;
    static final private int GAP_DEFAULT = 10;
    static private final float FLATNESS = 1;
    static private final Shape[] DEFAULT_PATTERN = new Shape[]{new Ellipse2D.Double(0, 0, 10, 30)};
    private transient LxAbstractStyle _parentStyle = null;
    private transient Shape[] _pattern = null;
    private AffineTransform _affineTransform = new AffineTransform();
    private float _gap;
    private int _gapAdjustLimit;
    private float _maxHeight;
    private boolean _rotated;
    private float _startCredit;
    private boolean _constructionTime;
    private int _shapePlacement;

    /**
     * Constructs a default stroke.
     */
    public LxShapeStroke() {
        this(DEFAULT_PATTERN, GAP_DEFAULT, GAP_ADJUST_LIMIT_DEFAULT, true);
    }

    /**
     * Constructs a stroke with a given shape.
     * @param shape The shape
     * @param gap The gap between two shapes.
     * @param isRotated Determine if needs to rotate the shape.
     */
    public LxShapeStroke(Shape shape, float gap, boolean isRotated) {
        this(new Shape[]{shape}, gap, GAP_ADJUST_LIMIT_DEFAULT, isRotated);
    }

    /**
     * Constructs a stroke with a array of given shapes.
     * @param pattern The array of shapes
     * @param gap The gap between two shapes.
     * @param isRotated Determine if needs to rotate the shape.
     */
    public LxShapeStroke(Shape[] pattern, float gap, boolean isRotated) {
        this(pattern, gap, GAP_ADJUST_LIMIT_DEFAULT, isRotated);
    }

    /**
     * Constructs a stroke with a array of given shapes.
     * @param pattern The array of shapes
     * @param gap The gap between two shapes.
     * @param isRotated Determine if needs to rotate the shape.
     * @param gapAdjustLimit the min gaps to be adjusted accroding to the line's length;
     */
    public LxShapeStroke(Shape[] pattern, float gap, int gapAdjustLimit, boolean isRotated) {
        _parentStyle = null;
        _pattern = null;
        _affineTransform = new AffineTransform();
        _gap = GAP_DEFAULT;
        _gapAdjustLimit = GAP_ADJUST_LIMIT_DEFAULT;
        _maxHeight = 1.0F;
        _rotated = false;
        _startCredit = 0.0F;
        // While this is true the setters below skip initializeStroke, so it runs once after all
        // properties are set.
        _constructionTime = true;
        _shapePlacement = CENTER_ON_LINE;
        if (pattern == null || pattern.length < 1) {
            throw new IllegalArgumentException(" The pattern array should have at least one element.");
        }
        // The caller's array is locked while setPattern copies it. initializeStroke later replaces
        // entries in the copy, not in the caller's array.
        synchronized (pattern) {
            setPattern(pattern);
        }
        setGap(gap);
        setGapAdjustLimit(gapAdjustLimit);
        setRotated(isRotated);
        initializeStroke();
        setConstructionTime(false);
    }
    
    /**
     * set placement of shape for the stroke.
     * @param placement = LxShapeStroke.CENTER_ON_LINE or LxShapeStroke.PLACE_ABOVE_LINE
     * or LxShapeStroke.PLACE_UNDER_LINE.
     */
    public void setShapePlacement(int placement) {
        _shapePlacement = placement;
        if(!isConstructionTime())
            initializeStroke();
    }

    /**
     * @return the shape placement.
     */
    public int getShapePlacement() {
        return _shapePlacement;
    }
    
    /**
     * set parentStyle, which
     * 1. the instance of LxAbstractStyle, which using this stroke, and
     * 2. used to set line thinckness, which based on the max height of shape in this stroke.
     */
    public void setParentStyle(LxAbstractStyle parent){
    	_parentStyle = parent;
    }
    
    
    /**
     * @return <code>LxAbstractStyle</code> parentStyle, which
     * 1. the instance of LxAbstractStyle, which using this stroke, and
     * 2. used to set line thinckness, which based on the max height of shape in this stroke.
     */
    public LxAbstractStyle getParentStyle(){
    	return _parentStyle;
    }

    /**
     * clear flag for this instance being at the constructor function.
     * As long as _constructionTime == true, not call initializeStroke();
     */
    private void setConstructionTime(boolean constructionTime) {
        _constructionTime = constructionTime;
    }
    
    /**
     * @return boolean _constructionTime
     */
    private boolean isConstructionTime() {
    	return _constructionTime;
    }

    /**
     * Initialize the shapestroke. Used to recompute _startCredit, _affineTransform, _maxHeight
     * and to center every shape of the pattern on the origin.
     */
    private void initializeStroke() {
        // Clears the carried credit so stroking starts fresh after any property change.
        _affineTransform = new AffineTransform();
        _startCredit = 0.0F;
        // Thickness follows the largest width or height over all shapes and is halved for the
        // parent style. The default ellipse gives 30 and 15.
        setMaxPatternHeight(calculateLineWidth(getPattern()));
        if(getParentStyle() != null)
        	getParentStyle().setLineThickness(getMaxPatternHeight() / 2.0F);
        for (int i = 0; i < getPattern().length; i++) {
            Rectangle rect = getPattern()[i].getBounds();
            // Moves each shape's bounds center to the origin so addSegment can rotate it about its
            // center. getBounds() is integer and the halves use integer division, so the default
            // 10×30 ellipse is shifted by (−5, −15).
            getAffineTransform().setToTranslation(-rect.x - rect.width / 2, -rect.y - rect.height / 2);
            getPattern()[i] = getAffineTransform().createTransformedShape(getPattern()[i]);
        }
    }

    /**
      * Save this object into ouput stream.
      * @param out Output stream.
      * @exception IOException The exception throwed while a IO task is failed
      */
     public void saveToJLX(OutputStream out) throws IOException {
         LxSaveUtils.writeFloat(out, getGap());
         LxSaveUtils.writeInt(out, getGapAdjustLimit());
         LxSaveUtils.writeBoolean(out, isRotated());
         LxSaveUtils.writeInt(out, getShapePlacement());
         float[] segData = {0, 0, 0, 0, 0, 0};
         int length = 0;
         // Layout: gap, adjust limit, rotation, placement, shape count, then per shape its segment
         // count followed by each segment's type, coordinates and an end-of-part marker.
         // readFromJLX reads in this same order.
         LxSaveUtils.writeInt(out, getPattern().length);
         for (int i = 0; i < getPattern().length; i++) {
             if(getPattern()[i] == null)
                 continue;
             int pathLength = 0;
             PathIterator pit = getPattern()[i].getPathIterator(null);
             // The first pass only counts segments, because the count is written ahead of them.
             while (!pit.isDone()) {
                 pathLength++;
                 pit.next();
             }
             LxSaveUtils.writeInt(out, pathLength);
             pit = getPattern()[i].getPathIterator(null);
             while (!pit.isDone()) {
                 int seg = pit.currentSegment(segData);
                 //write the seg type
                 LxSaveUtils.writeInt(out, seg);

                 switch (seg) {
                 case PathIterator.SEG_CLOSE:
                     // A close still writes two coordinates, which readFromJLX reads and discards,
                     // so the record length depends only on the type.
                     length = 2;
                     break;
                 case PathIterator.SEG_LINETO:
                     length = 2;
                     break;
                 case PathIterator.SEG_QUADTO:
                     length = 4;
                     break;
                 case PathIterator.SEG_CUBICTO:
                     length = 6;
                     break;
                 case PathIterator.SEG_MOVETO:
                     length = 2;
                     break;
                 }
                 LxSaveUtils.writeFloatArray(out, segData, length);
                 LxSaveUtils.writeEndOfPart(out);
                 pit.next();
             }
         }
     }

     /**
      * Read data from the input stream,create the paths , and initialise the path.
      * @param in to read the file.
      * @exception IOException The exception throwed while a IO task is failed
      */
     public void readFromJLX(InputStream in) throws IOException {
		 float gap = LxSaveUtils.readFloat(in);
		 int gapAdjustLimit = LxSaveUtils.readInt(in);
		 boolean rotated = LxSaveUtils.readBoolean(in);
		 int shapePlacement = LxSaveUtils.readInt(in);
         float[] segData = {0, 0, 0, 0, 0, 0};
         int code = 0;
         int length = 0;
         int patternSize = LxSaveUtils.readInt(in);
         if (patternSize < 0) {
             throw new IOException("Invalid pattern size: " + patternSize);
         }
         List<Shape> pattern = new ArrayList<Shape>();
         for (int i = 0; i < patternSize; i++) {
                //read the path's length
                int pathSize = LxSaveUtils.readInt(in);
                if (pathSize > 0) {
                   GeneralPath gp = new GeneralPath();
                   for (int j = 0; j < pathSize; j++) {
                      //Read the code to get how many values to read.
                      code = LxSaveUtils.readInt(in);
                      // according to the code, set the correct length.
                      switch (code) {
                      case PathIterator.SEG_CLOSE:
                            length = 2;
                            break;
                      case PathIterator.SEG_LINETO:
                            length = 2;
                            break;
                      case PathIterator.SEG_QUADTO:
                            length = 4;
                            break;
                      case PathIterator.SEG_CUBICTO:
                            length = 6;
                            break;
                      case PathIterator.SEG_MOVETO:
                          length = 2;
                          break;
                      }
                      //read the float values
                      float[] coords = LxSaveUtils.readFloatArray(in, length);
                      LxSaveUtils.readEndOfPart(in);
					  // A malformed segment, such as a lineTo before any moveTo, throws from
					  // GeneralPath. It is printed and skipped so the rest of the stream is still
					  // read in step.
					  try {
                        switch (code) {
                        case PathIterator.SEG_CLOSE:
                            gp.closePath();
                            break;
                        case PathIterator.SEG_LINETO:
                            gp.lineTo(coords[0], coords[1]);
                            break;
                        case PathIterator.SEG_QUADTO:
                            gp.quadTo(coords[0], coords[1], coords[2], coords[3]);
                            break;
                        case PathIterator.SEG_CUBICTO:
                            gp.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
                            break;
                        case PathIterator.SEG_MOVETO:
                            gp.moveTo(coords[0], coords[1]);
                            break;
                        }
                    } catch (Exception ex){
							ex.printStackTrace();
                    }
                    }
                    pattern.add(gp);
                } else
                    pattern.add(new GeneralPath());
            }
            // new The stroke.
            setConstructionTime(true);
            setPattern(pattern.toArray(new Shape[pattern.size()]));
            setGap(gap);
            setGapAdjustLimit(gapAdjustLimit);
            setRotated(rotated);
            setShapePlacement(shapePlacement);
            initializeStroke();
            setConstructionTime(false);
     }

     /**
      * Used to save the object of serialization.
      * @exception IOException
      */
     private void writeObject(ObjectOutputStream out) throws IOException {
             out.defaultWriteObject();
             // The pattern is transient. It is written after the default fields as one BasePath
             // per shape, and readObject reads it back in that order.
             out.writeInt(_pattern.length);
             for (int i = 0; i < _pattern.length; i++)
                     out.writeObject(new BasePath(_pattern[i]));
     }

     /**
      * Used to read the object of serialization.
      * @exception IOException
      */
     private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
             // _parentStyle is transient and stays null after reading.
             in.defaultReadObject();
             int count = in.readInt();
             if (count < 0)
                     throw new InvalidObjectException("Invalid pattern size: " + count);
             List<GeneralPath> paths = new ArrayList<GeneralPath>();
             for (int i = 0; i < count; i++)
                     paths.add(new GeneralPath((BasePath) in.readObject()));
             // A Shape array, since initializeStroke stores shapes of other types into it.
             _pattern = paths.toArray(new Shape[paths.size()]);
     }

    /**
     * Creates a copy of this object.
     * @return Object The clone object.
     */
    public Object clone() {
        Shape[] pattern = new Shape[getPattern().length];
        for (int i = 0; i < getPattern().length; i++) {
            pattern[i] = new GeneralPath(getPattern()[i]);
        }
        // Built through the constructor on deep-copied paths rather than super.clone, so the copy
        // shares no shape with this one and has no parent style.
        LxShapeStroke lxStroke = new LxShapeStroke(pattern, getGap(), getGapAdjustLimit(), isRotated());
        lxStroke.setShapePlacement(getShapePlacement());
        return lxStroke;
    }

    /**
     * Used for resize a stroke.
     * @param zoomingFactor is the factor to be used to resize the stroke.
     */
    public LxCustomStroke createAdjustedObject(final double zoomingFactor){
        AffineTransform af = new AffineTransform();
        // Shapes and gap shrink by the zoom factor so they keep their on-screen size. At 2, gap 10
        // becomes 5 and a 10×30 shape becomes 5×15. The adjust limit is a count and is left as is.
        af.scale(1/zoomingFactor, 1/zoomingFactor);
        Shape[] shapes = new Shape[getPattern().length];
        for (int i = 0; i < getPattern().length; i++) {
            PathIterator pit = getPattern()[i].getPathIterator(af);
            GeneralPath res = new GeneralPath();
            res.append(pit, false);
            shapes[i] = res;
        }
        LxShapeStroke lxStroke = new LxShapeStroke(shapes, (float)(getGap()/zoomingFactor), getGapAdjustLimit(), isRotated());
        lxStroke.setShapePlacement(getShapePlacement());
        return lxStroke;
    }

    /**
     * indicate if the characteristic "rotate" of the stroke is true or not.
     * default value is true.
     * @param rotated is boolean to indicate if you need to rotate the stroke.
     **/
    public void setRotated(boolean rotated) {
        _rotated = rotated;
        if(!isConstructionTime())
            initializeStroke();
    }

    /**
     * @return boolean _rotated
     **/
    public boolean isRotated() {
        return _rotated;
    }

    /**
     * Returns the max HeightBounds size
     * @param Shape[] - The array of shapes
     * @return float Thickness
     */
    private float calculateLineWidth(final Shape[] shapes) {
        double calculatedWidth = 0.0D;
        for (int i = 0; i < shapes.length; i++) {
            calculatedWidth = calculatedWidth < shapes[i].getBounds2D().getHeight() ? shapes[i].getBounds2D().getHeight() : calculatedWidth;
            calculatedWidth = calculatedWidth < shapes[i].getBounds2D().getWidth() ? shapes[i].getBounds2D().getWidth() : calculatedWidth;
        }
        return (float) calculatedWidth;
    }

    /**
     * Specifies the ailine height of shapes
     * @param height the desired height
     */
    void setMaxPatternHeight(float height) {
        _maxHeight = height;
    }

    /**
     * @return Returns the max HeightBounds size
     */
    public float getMaxPatternHeight() {
        return _maxHeight;
    }

    /**
     * Specifies the affine transform to be used on the stroke
     */
    void setAffineTransform(AffineTransform affineTransform) {
        _affineTransform = affineTransform;
    }

    /**
     * @return Returns the affine transform to be used on the stroke
     */
    AffineTransform getAffineTransform() {
        return _affineTransform;
    }

    /**
     * Setting the pattern to be used on the stroke
     */
    public void setPattern(Shape[] pattern) {
        if (pattern == null) {
            _pattern = DEFAULT_PATTERN;
        } else {
            _pattern = new Shape[pattern.length];
            System.arraycopy(pattern, 0, _pattern, 0, pattern.length);
        }
        if(!isConstructionTime())
            initializeStroke();
    }

    /**
     * Returns the pattern used on the stroke
     * @return Shape[]
     */
    public Shape[] getPattern() {
        return _pattern;
    }

    /**
     * Setting the gap between two shapes. Default value is 10
     * @param gap
     */
    public void setGap(float gap) {
        _gap = gap;
        if(!isConstructionTime())
            initializeStroke();
    }

    /**
     * @return float representating the gap between two shapes
     */
    public float getGap() {
        return _gap;
    }

    /**
     * @param int the min number of gaps to be used when adjusting according to length of line.
     */
    public void setGapAdjustLimit(int gapAdjustLimit) {
        _gapAdjustLimit = gapAdjustLimit;
        if(!isConstructionTime())
            initializeStroke();
    }

    /**
     * @return int _gapAdjustLimit the min number of gaps to be used when adjusting according to length of line.
     */
    public int getGapAdjustLimit() {
        return _gapAdjustLimit;
    }

	public Shape createStrokedShape(Shape shape){
		GeneralPath gp = new GeneralPath();
        // Flattening reduces curves to line segments, so only MOVETO, LINETO and CLOSE reach the
        // switch; any other code raises an Error.
        PathIterator pit =
            new FlatteningPathIterator(shape.getPathIterator(new AffineTransform()), FLATNESS);
        // Pattern index shared by all segments of the path.
        int patternIndex = 0;
        float x = 0;
        float y = 0;
        float moveX = 0;
        float moveY = 0;
        float[] coords = new float[6];
        boolean start = false;
         while (!pit.isDone()) {
             int code = pit.currentSegment(coords);
             switch (code) {
             case PathIterator.SEG_CLOSE:
                 patternIndex=addSegment(x,y,moveX,moveY,gp,start,true,patternIndex);
				 start=false;
                 x=moveX;
                 y=moveY;
                 break;
             case PathIterator.SEG_LINETO:
                 float newx=coords[0];
                 float newy=coords[1];
                 // A line returning to the subpath's move point counts as its last segment, the
                 // same as an explicit close.
                 patternIndex=addSegment(x,y,newx,newy,gp,start,(newx==moveX&&newy==moveY),patternIndex);
				 start=false;
                 x=newx;
                 y=newy;
                 break;
             case PathIterator.SEG_MOVETO:
                 x = coords[0];
                 y = coords[1];
                 moveX=x;
                 moveY=y;
				 // The next segment restarts the carried credit at one gap, which puts a shape on
				 // this move point.
				 start=true;
                 break;
             default:
                 throw new Error("Illegal seg type : " + code);
             }
             pit.next();
        }
		return gp;

	}


	private int addSegment(float x1, float y1, float x2, float y2, GeneralPath gp,
		boolean isFirstSegment,boolean isLastSegment,int patternIndex){
		if(isFirstSegment)
			_startCredit=getGap();
    	float deltaX=x2-x1;
    	float deltaY=y2-y1;
		if(deltaX != 0){
	    	float slope=deltaY/deltaX;
	    	float slopeSq=slope*slope;
	    	if(x1<x2){
				// Backs the start point up by _startCredit along the segment, using the unit
				// vector (1, slope)/sqrt(1+slope²); the sign follows whether the segment
				// runs left or right. At a subpath start the credit is one gap, so the first
				// shape, one step dx further on, lands on the start point itself.
				x1 = (float)(x1 - _startCredit / Math.sqrt(1 + slopeSq));
				y1 = (float)(y1 - slope*_startCredit / Math.sqrt(1 + slopeSq));
	    	}else{
				x1 = (float)(x1 + _startCredit / Math.sqrt(1+slopeSq));
				y1 = (float)(y1 + slope*_startCredit / Math.sqrt(1+slopeSq));
	    	}
		}else{
			// Vertical segment: the slope is undefined, so the back-up applies to y alone.
			if(y2 > y1)
				y1 = y1 - _startCredit;
			else
				y1 = y1 + _startCredit;
		}
		getAffineTransform().setToTranslation(x1,y1);
		float dist=(float)Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1));
		// Gaps are counted from the backed-up start. With dist 55 and gap 10, gapN is 5.5, gapCount is
		// 5, and dx, dy form one gap (10) along the segment.
		float gapN=dist/getGap();
		float gapCount=(float)Math.floor(gapN);
		float dx=(x2-x1)/gapN;
        float dy=(y2-y1)/gapN;
         // We adjust the gap to fit every shape in the line.
         if (gapN >= getGapAdjustLimit()) {
             // We add 1 ( to correct the computation) to the gap count to adjust the gaps to fill the line.
             // ( solve this equation: (GapCount+1)*dx=segmentLegnth;
             // Since: GapCount*dx==segmentLength-creditFromStartShape-endingCredits )
             // The adjusted dx is: [(_gapCount+1)*dX/_gapCount]:
             float gapBonus = 1 + (gapN-gapCount)/gapCount;
             // At or above the limit the leftover fraction is spread over the whole gaps. 1 +
             // 0.5/5 gives 1.1, so dx becomes 11 and five steps cover all 55 units, leaving
             // nothing to carry.
             dx*=gapBonus;
             dy*=gapBonus;
         }

         // On the segment that closes its subpath, steps are recomputed so that gapCount of them reach
         // exactly the end point. One fewer is drawn because the first shape of the subpath
         // already sits there: over 55 units with gapCount 5, shapes go at 11, 22, 33 and 44. A segment
         // shorter than one gap draws nothing.
         if (isLastSegment) {
             if(gapCount>0) {
               dx = (x2-x1)/gapCount;
               dy = (y2-y1)/gapCount;
               gapCount -= 1;
             }
         }

         float angle = (float)Math.atan2(dy,dx);
         double midX=0;
         if (x2 >= x1)
                 midX = (x2 - x1) / 2.0F + x1;
         else
                 midX = (x1 - x2) / 2.0F + x2;
         double midY;
         if (y2 >= y1)
                 midY = (y2 - y1) / 2.0F + y1;
         else
                 midY = (y1 - y2) / 2.0F + y2;

         double angleNormal = 90.0 * Math.PI/180 - angle;
         double offsetX = 0;
         double offsetY = 0;
         double negatedHeight = 0;
         // The transform keeps accumulating translate(dx, dy). Every rotation and normal offset is
         // undone right after appending, so the next step moves along the segment and not along
         // the rotated frame. Because initializeStroke centers each shape on the origin, rotating
         // here turns a shape about its own center.
         for (int i = 0; i < (int)gapCount; i++) {
				Shape s=getPattern()[patternIndex++];
				getAffineTransform().translate(dx,dy);
				if(isRotated()){
                    switch (getShapePlacement()) {
                    case CENTER_ON_LINE:
                        getAffineTransform().rotate(angle);
                        gp.append(getAffineTransform().createTransformedShape(s), false);
                        getAffineTransform().rotate(-angle);
                        break;
                    case PLACE_ABOVE_LINE:
                        {
                                // shift the shape by half its height along the normal of the segment
                                offsetX = s.getBounds2D().getHeight()/2.0 * Math.cos(angleNormal);
                                offsetY = s.getBounds2D().getHeight()/2.0 * Math.sin(angleNormal);
                                // The offset works out to (h/2·sin(angle), −h/2·cos(angle)). For a
                                // segment running toward +x it is (0, −h/2), toward smaller y.
                                getAffineTransform().translate(offsetX, -offsetY);
                                getAffineTransform().rotate(angle);
                                gp.append(getAffineTransform().createTransformedShape(s), false);
                                getAffineTransform().rotate(-angle);
                                getAffineTransform().translate(-offsetX, offsetY);
                                break;
                        }
                    case PLACE_UNDER_LINE:
                        {
                                // The negated height puts the offset on the side opposite
                                // PLACE_ABOVE_LINE.
                                negatedHeight = -s.getBounds2D().getHeight();
                                offsetX = negatedHeight/2.0 * Math.cos(angleNormal);
                                offsetY = negatedHeight/2.0 * Math.sin(angleNormal);
                                getAffineTransform().translate(offsetX, -offsetY);
                                getAffineTransform().rotate(angle);
                                gp.append(getAffineTransform().createTransformedShape(s), false);
                                getAffineTransform().rotate(-angle);
                                getAffineTransform().translate(-offsetX, offsetY);
                                break;
                        }
                    default:
                        System.out.println("What are you doing here?");
                    }
				}else{
                    gp.append(getAffineTransform().createTransformedShape(s), false);
				}
				// The pattern index wraps so shapes cycle in order. The index is returned so the cycle
				// continues across segments and subpaths.
				if(patternIndex == getPattern().length)
					patternIndex = 0;
         }

         // Below the adjust limit the spacing was not stretched, so the uncovered remainder
         // becomes credit for the next segment. Dist 35 with gap 10 leaves 5 units, so the next
         // segment's first shape comes 5 units in and spacing stays 10 across the corner.
         // Stretched segments end on a shape and carry nothing.
         if (gapCount < getGapAdjustLimit()) {
             // Distance from the end not covered by adjusting.
              _startCredit = getGap() * (gapN-gapCount) ;
         } else
              _startCredit = 0;

		patternIndex = patternIndex % getPattern().length;
		return patternIndex;
	}
}
