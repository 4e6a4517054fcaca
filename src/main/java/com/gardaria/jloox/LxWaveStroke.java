package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * <p>Title: LxWaveStroke</p>
 * <p>Description: Represents wave stroke.</p>
 *
 * @see LxCustomStroke
 */
public class LxWaveStroke implements LxCustomStroke, Stroke,Cloneable, Serializable{
	// Distance between crests
	private static final float DEFAULT_WAVE_LENGTH = 12.0f;
	// Height of wave
	private static final float DEFAULT_WAVE_AMPLITUDE = 4.0f;
	// Width of wave
	private static final float DEFAULT_WIDTH = 1.0f;

    private static final float FLATNESS = 1;
    
    /**
     * Transient: after deserialization this is null until setParentStyle is called again.
     */
    private transient LxAbstractStyle _parentStyle = null;
	/**
	 * While true, the three setters only store their value and skip initializeStroke. This lets the
	 * constructor and readFromJLX set all values before one rebuild.
	 */
	private boolean _constructionTime = true;
    
	private AffineTransform _affineTransform =
		new AffineTransform();
	/**
	 * One wave period at default size as x,y pairs: length 12, crests at +2 and -2, so height 4.
	 * Each group of four floats is a control point and an end point for one quadTo, four quads per
	 * period. The period starts at the current path point.
	 */
	private float[] _positivePhasePoints = {
		1.0f,2.0f,3.0f,2.0f,5.0f,2.0f,6.0f,0.0f,7.0f,-2.0f,9.0f,-2.0f,11.0f,-2.0f,12.0f,0.0f
	};
	/**
	 * The positive phase with y negated. It is used after an odd number of half waves, so the next
	 * wave continues on the other side.
	 */
	private float[] _negativePhasePoints = {
		1.0f,-2.0f,3.0f,-2.0f,5.0f,-2.0f,6.0f,0.0f,7.0f,2.0f,9.0f,2.0f,11.0f,2.0f,12.0f,0.0f
	};

	private float _waveLength = DEFAULT_WAVE_LENGTH;
	private float _waveAmplitude = DEFAULT_WAVE_AMPLITUDE;
	private float _waveWidth = DEFAULT_WIDTH;

	/**
	 * Transient; readObject rebuilds it through initializeStroke.
	 */
	private transient BasicStroke _basicStroke = null;

	/**
	 * Floating point value of the maximum height of the pattern.
	 */
	private float _maxHeight = 1;

    /**
     * Initializes a wave stroke with a width of 1, wave length of 12 and wave height of 4 points.
     */
	public LxWaveStroke() {

		this(DEFAULT_WIDTH, DEFAULT_WAVE_LENGTH, DEFAULT_WAVE_AMPLITUDE);
	}

    /**
     * Initializes a wave stroke with a wave length of 12 and wave height of 4 points.
     *
     * @param width float representing width of the wave.
     */
	public LxWaveStroke(float width) {

		this(width, DEFAULT_WAVE_LENGTH, DEFAULT_WAVE_AMPLITUDE);
	}

	/**
	 * Initializes a wave stroke with the given width, wave length and wave height.
	 *
	 * @param width float representing width of the wave.
	 * @param waveLength		float representing wave length.
	 * @param	waveAmplitude float representing wave height.
	 *
     * @throws		IllegalArgumentException if any of the arguments are less
     *                  than or equal to zero.
     *
	 */
	public LxWaveStroke(float width, float waveLength, float waveAmplitude) {

		if ((waveLength <= 0) || (waveAmplitude <= 0) || (width <= 0)) {
			throw new IllegalArgumentException("Arguments should be greater than zero.");
		}
		// The flag is still true here, so these setters don't rebuild; initializeStroke runs once
		// below.
		setWaveWidth(width);
		setWaveLength(waveLength);
		setWaveAmplitude(waveAmplitude);
		// initialize the stroke
		initializeStroke();
		// From here on, every setter rebuilds the pattern.
		setConstructionTime(false);
	}

	/**
	 * This will be used by the parent style in order to maintain consistency.
	 *
	 */
	public void setParentStyle(LxAbstractStyle parentStyle) {

        _parentStyle = parentStyle;
    }

    /**
     * @return The <code>LxAbstractStyle</code> object where this brush stroke is used.
     */
    public LxAbstractStyle getParentStyle() {
    	return _parentStyle;
    }

	/**
	 * Set to true if the class is being constructed for the first time.
	 */
	private void setConstructionTime(boolean constructionTime) {

		_constructionTime = constructionTime;
	}

	/**
	 * Is the class being constructed for the first time.
	 */
	private boolean isConstructionTime() {
		return _constructionTime;
	}

	/**
	 * Initialize all the objects required for drawing.
	 */
	private void initializeStroke() {

		// create a new instance of affine transform
		_affineTransform = new AffineTransform();

		// default
		setMaxPatternHeight(getWaveAmplitude());
		// Keeps the parent's line thickness at half the pattern height, e.g. amplitude 4 gives 2.
		// It is null during construction, so this only applies to later rebuilds.
		if (getParentStyle() != null) {
			getParentStyle().setLineThickness(getMaxPatternHeight()/2);
		}

		setBasicStroke(new BasicStroke(getWaveWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
		// New arrays on every rebuild because the scaling below writes into them in place; reusing
		// them would compound the scale. Example: length 24 and amplitude 8 scale by (2, 2),
		// moving the crest (3, 2) to (6, 4).
		_positivePhasePoints = new float[]{
			1.0f,2.0f,3.0f,2.0f,5.0f,2.0f,6.0f,0.0f,7.0f,-2.0f,9.0f,-2.0f,11.0f,-2.0f,12.0f,0.0f
		};
		_negativePhasePoints = new float[]{
			1.0f,-2.0f,3.0f,-2.0f,5.0f,-2.0f,6.0f,0.0f,7.0f,2.0f,9.0f,2.0f,11.0f,2.0f,12.0f,0.0f
		};
		AffineTransform af = new AffineTransform();
		// The base points above are drawn for the default length and height.
		af.setToScale(getWaveLength()/DEFAULT_WAVE_LENGTH, getWaveAmplitude()/DEFAULT_WAVE_AMPLITUDE);
		af.transform(getPositiveWavePoints(), 0, getPositiveWavePoints(), 0, getPositiveWavePoints().length/2);
		af.transform(getNegativeWavePoints(), 0, getNegativeWavePoints(), 0, getNegativeWavePoints().length/2);
	}


	/**
	 * readFromJLX reads the three floats back in this same order.
	 */
	public void saveToJLX(OutputStream os) throws IOException {
		LxSaveUtils.writeFloat(os, getWaveWidth());
		LxSaveUtils.writeFloat(os, getWaveLength());
		LxSaveUtils.writeFloat(os, getWaveAmplitude());
	}

	public void readFromJLX(InputStream is) throws IOException {
		
		float width = LxSaveUtils.readFloat(is);
		float waveLength = LxSaveUtils.readFloat(is);
		float waveAmplitude = LxSaveUtils.readFloat(is);
		
		// Suppresses the rebuild in each setter; initializeStroke runs once with all three values.
		setConstructionTime(true);
		
		setWaveWidth(width);
		setWaveLength(waveLength);
		setWaveAmplitude(waveAmplitude);
		initializeStroke();
		
		setConstructionTime(false);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();
		// Restores the transient BasicStroke and rescales the point arrays from the deserialized
		// length and amplitude.
		initializeStroke();
	}

    public Object clone() {
        // Builds a fresh stroke from the three values; the parent style is not carried over.
        return new LxWaveStroke(getWaveWidth(), getWaveLength(), getWaveAmplitude());        
    }

    public LxCustomStroke createAdjustedObject(double ratio) {

        // Divides all sizes by ratio, e.g. ratio 2 turns width 1, length 12, amplitude 4 into 0.5,
        // 6, 2. A negative ratio makes the constructor throw IllegalArgumentException.
        return new LxWaveStroke((float)(getWaveWidth()/ratio),
            (float)(getWaveLength()/ratio), (float)(getWaveAmplitude()/ratio));        
    }

	/**
	 * Set the floating point number representing the height of the pattern.
	 */
	void setMaxPatternHeight(float height) {
		_maxHeight = height;
	}

	/**
	 * @return float representing the height of the brush stroke.
	 */
	public float getMaxPatternHeight() {
		return _maxHeight;
	}
	
	/**
	 * Returns the outline of the input <code>Shape</code> stroked according to the <code>Stroke</code> object.
	 * 
	 * @param s The <code>Shape</code> being stroked.
	 * 
	 * @return The outline of the stroked <code>Shape</code>.
	 */
	public Shape createStrokedShape(Shape s) {

		// Curves are flattened and lines are cut into waves of at most one unit. Each addSegment
		// call then usually covers less than a wave. addSegment carries its start point across
		// calls and draws a half wave once half a wave length has built up, so the wave follows
		// curves.
		PathIterator pi = new MunchTransform(FLATNESS)
		    .transform(s).getPathIterator(null, FLATNESS);
		float[] seg = new float[6];
		int type = 0;

		AddSegmentControl control = new AddSegmentControl();
		GeneralPath gpath = new GeneralPath();
		control.path = gpath;

		while (!pi.isDone()) {
			type = pi.currentSegment(seg);
			switch (type) {
				case PathIterator.SEG_MOVETO:
					finishOpenPath(control);
					control.x = seg[0];
					control.y = seg[1];
					control.moveX = control.x;
					control.moveY = control.y;
					control.start = true;
					break;
				case PathIterator.SEG_CLOSE:
					control.isClose = true;
					control.endX = control.moveX;
					control.endY = control.moveY;
					addSegment(control);
					control.start = false;
					control.x = control.moveX;
					control.y = control.moveY;
					break;
				case PathIterator.SEG_LINETO:
					control.endX = seg[0];
					control.endY = seg[1];
					// A line ending exactly at the subpath start is finished like an explicit
					// close, instead of leaving a remainder for the next call.
					control.isClose = (control.endX == control.moveX && control.endY == control.moveY);
					addSegment(control);
					control.start = false;
					control.x = control.endX;
					control.y = control.endY;
					break;
				default:
					// Not reached for a flattening iterator, which returns no quad or cubic
					// segments.
					throw new Error("Illegal seg type : "+type);
			}
			pi.next();
		}
		finishOpenPath(control);
		// Stroke the shape before returning it
		return getBasicStroke().createStrokedShape(gpath);
	}

	private static interface Transform {

		/**
		 * Transforms the specified shape
		 */
		Shape transform(Shape s);

		/**
		 * Concatenates the transform to this one. In effect, the new transform is applied before this transform
		 */
		void concatenate(Transform t);

		/**
		 * Concatenates the new transform to this one. In effect the new transform is applied after this transform.
		 */
		void preConcatenate(Transform t);
	}

	private static abstract class AbstractTransform implements Transform {

		Transform preTransform = null;
		Transform postTransform = null;

		/**
		 * Concatenates the transform to this one. In effect, the new transform is applied before this transform
		 */
		public final void concatenate(Transform t) {
			if (preTransform == null) {
				preTransform = t;
			} else {
				preTransform.concatenate(t);
			}
		}

		/**
		 * Concatenates the new transform to this one. In effect the new transform is applied after this transform.
		 */
		public final void preConcatenate(Transform t) {
			if (postTransform == null) {
				postTransform = t;
			} else {
				postTransform.preConcatenate(t);
			}
		}

		/**
		 * Transforms the specified shape. Concatenated transforms are applied first followed by <code>this</code>
		 */
		public final Shape transform(Shape s) {
			// Order is: concatenated transforms, then this one, then preconcatenated ones.
			Shape q = s;
			if (preTransform != null) {
				q = preTransform.transform(s);
			}
			Shape r = transformImpl(q);
			if (postTransform != null) {
				r = postTransform.transform(r);
			}
			return r;
		}

		/**
		 * Implements the specified transform
		 */
		public abstract Shape transformImpl(Shape s);
	}

	private static class MunchTransform extends AbstractTransform {

		/**
		 * Size of a munch
		 */
		public float munchSize = 1;

		/**
		 * Constructs a MunchTranform with the specified flatness
		 */
		public MunchTransform(float flatness) {
			munchSize = flatness;
			munchSizeSqr = munchSize * munchSize;
		}

		/**
		 * Transforms the specified shape, munching line segments down to a specific size
		 */
		public Shape transformImpl(Shape s) {
			// Flattening with munchSize keeps the replacement lines within munchSize of each
			// curve.
			PathIterator pi = s.getPathIterator(null, munchSize);
			float[] seg = new float[6];
			float cx = 0, cy = 0;
			float dx = 0, dy = 0;
			GeneralPath gpath = new GeneralPath();
			while (!pi.isDone()) {
				int type = pi.currentSegment(seg);
				switch (type) {
					case PathIterator.SEG_MOVETO:
						cx = seg[0];
						cy = seg[1];
						gpath.moveTo(cx, cy);
						break;
					case PathIterator.SEG_CLOSE:
						gpath.closePath();
						break;
					case PathIterator.SEG_LINETO:
						dx = seg[0];
						dy = seg[1];
						addMunchedLine(gpath, cx, cy, dx, dy);
						cx = dx;
						cy = dy;
						break;
					default:
						throw new Error("Illegal seg type : " + type);
				}
				pi.next();
			}
			return gpath;
		}

		/**
		 * Squared munch size for comparison before taking the actual square root
		 */
		public float munchSizeSqr = 1;

		/**
		 * Adds a munched line to the GeneralPath object.
		 */
		private void addMunchedLine(GeneralPath gpath, float x1, float y1, float x2, float y2) {
			float dx = x2 - x1;
			float dy = y2 - y1;
			float distSqrd = dx * dx + dy * dy;
			// Example with munchSize 1 and a line of 3.5: t = 1/3.5, num = 3, giving three steps
			// of 1 and a final 0.5 to the end point. Shorter lines are added unchanged.
			if (distSqrd >= munchSizeSqr) {
				// we need to add at point in between to make sure no single line segment is
				// bigger than the munchSize
				float dist = (float)Math.sqrt(distSqrd);
				float t = munchSize / dist;
				float ud_x = t * dx;
				float ud_y = t * dy;
				int num = (int) (1 / t);
				for (int i = 0; i < num; i++) {
					x1 += ud_x;
					y1 += ud_y;
					gpath.lineTo(x1, y1);
				}
			}
			gpath.lineTo(x2, y2);
		}
	}

	/**
	 * State shared across addSegment calls. x,y is the segment start, endX,endY its end and moveX,moveY
	 * the subpath start. startX,startY is where an unfinished wave began. negativePhase selects which
	 * pattern comes next.
	 */
	private static class AddSegmentControl {

		float x = 0;
		float y = 0;
		float endX = 0;
		float endY = 0;
		float moveX = 0;
		float moveY = 0;
		float startX = 0;
		float startY = 0;
		GeneralPath path = null;
		boolean start = false;
		boolean negativePhase = false;
		boolean startOverride = false;
		boolean isClose = false;
	}
	
	/**
	 * Ends an open subpath at its last point. The remainder left since the last drawn wave is
	 * finished the way a closing segment finishes a closed subpath.
	 */
	private void finishOpenPath(AddSegmentControl control) {
		if (!control.start && control.startOverride) {
			control.isClose = true;
			control.endX = control.x;
			control.endY = control.y;
			addSegment(control);
		}
	}

	private void addSegment(AddSegmentControl control) {
		float x = control.x;
		float y = control.y;
		float endX = control.endX;
		float endY = control.endY;
		GeneralPath path = control.path;

		// A partial wave left by earlier calls is resumed from where it began, so the measured
		// distance spans all waves since then.
		if (!control.start && control.startOverride) {
			x = control.startX;
			y = control.startY;
		}
		
		if (control.start) {
			control.path.moveTo(x, y);
		}
		float points[] = getPositiveWavePoints();
		if (control.negativePhase) {
			points = getNegativeWavePoints();
		}
		
		if (x == endX && y == endY) {
			// skip any segments of length zero as appending them to the path has no effect
			return;
		}

		float distance = (float) Point2D.distance(x, y, endX, endY);
		double angle = Math.atan2(endY - y, endX - x);
		float waves = distance / getWaveLength();
		int wholeWaves = (int) Math.floor(waves);
		// do scaling so that pattern closes in on itself
		getAffineTransform().setToScale(1,1);
		// need to translate so that scaling happens about the point (x,y)
		getAffineTransform().translate(x,y);
		float[] wavePoints = new float[points.length];
		getAffineTransform().rotate(angle);

		// Stretch example: distance 25 and length 12 give 2.083 waves, 2 whole. The remainder is
		// under 0.5, so the pattern is scaled by 1.04 along the line and exactly two waves fill
		// it. A single wave is never stretched.
		if (wholeWaves > 1 && (waves - wholeWaves) < 0.5) {
			getAffineTransform().scale(waves/wholeWaves,1);
			waves = wholeWaves;
		}
		getAffineTransform().transform(points, 0, wavePoints, 0, points.length/2);
		// One wave step along the line: the direction times the wave length, or the stretched
		// length after scaling.
		float stepX = (endX-x)/waves;
		float stepY = (endY-y)/waves;
		int quadsPerWave = points.length/4;
		getAffineTransform().setToTranslation(stepX, stepY);
		for (int wave = 0; wave < wholeWaves; wave++) {
			for (int quad = 0; quad < quadsPerWave; quad++) {
				path.quadTo(wavePoints[quad*4], wavePoints[quad*4+1], wavePoints[quad*4+2], wavePoints[quad*4+3]);
			}
			// In place: moves the pattern one wave further for the next repetition.
			getAffineTransform().transform(wavePoints, 0, wavePoints, 0, wavePoints.length/2);
		}

		// The end point is reached exactly here. A remainder above 0.75 draws a full wave, 0.25 to
		// 0.75 a half wave, and anything less a straight line.
		if (control.isClose) {
			if ((waves - wholeWaves) > 0.75) {
				// draw this section first at full length
				path.quadTo(wavePoints[0], wavePoints[1], wavePoints[2], wavePoints[3]);
				path.quadTo(wavePoints[4], wavePoints[5], wavePoints[6], wavePoints[7]);
				path.quadTo(wavePoints[8], wavePoints[9], wavePoints[10], wavePoints[11]);
				// draw this section to the end of the line which could potentially be
				// > half length from the current transform
				path.quadTo(wavePoints[12], wavePoints[13], endX, endY);
				control.startOverride = false;
			} else if ((waves - wholeWaves) > 0.25) {
				// draw this section to the moveTo, which could be > half length
				path.quadTo(wavePoints[0], wavePoints[1], wavePoints[2], wavePoints[3]);
				// draw this section at full length
				path.quadTo(wavePoints[4], wavePoints[5], endX, endY);
				control.negativePhase = !control.negativePhase;
				control.startOverride = false;
			} else {
				// Line is too short for a single wave segment
				// Draw a simple line
				path.lineTo(endX, endY);
				control.startOverride = false;
			}
		} else if ((waves - wholeWaves) >= 0.5) {
			// draw this section to the moveTo, which could be > half length
			path.quadTo(wavePoints[0], wavePoints[1], wavePoints[2], wavePoints[3]);
			// draw this section at full length
			path.quadTo(wavePoints[4], wavePoints[5], wavePoints[6], wavePoints[7]);
			// A half wave ends on the axis, so the next wave must start on the opposite side.
			control.negativePhase = !control.negativePhase;
			control.startOverride = true;
			// The next call resumes at the end of the drawn half wave: wholeWaves full waves plus
			// one half.
			control.startX = x + (wholeWaves + 0.5f) * stepX;
			control.startY = y + (wholeWaves + 0.5f) * stepY;
		} else {
			// Nothing is drawn for the remainder yet; the next call restarts at the end of the last
			// full wave, so short waves build up. finishOpenPath draws what is left at the end.
			control.startOverride = true;
			control.startX = x + wholeWaves * stepX;
			control.startY = y + wholeWaves * stepY;
		}
	}

	private float[] getPositiveWavePoints() {
		return _positivePhasePoints;
	}

	private float[] getNegativeWavePoints() {
		return _negativePhasePoints;
	}	

	/**
	 * @param	basicStroke BasicStroke
	 */
	private void setBasicStroke(BasicStroke basicStroke) {
		_basicStroke = basicStroke;
	}

	/**
	 * @return BasicStroke
	 */
	private BasicStroke getBasicStroke() {
		return _basicStroke;
	}

	/**
	 * Set the wave length.
	 *
     * @param 	waveLength float.
	 */
	public void setWaveLength(float waveLength) {
		_waveLength = waveLength;
		// Outside construction, each setter resets the transform, rescales the pattern, replaces
		// the BasicStroke and updates the parent thickness.
		if (!isConstructionTime()) {
			initializeStroke();
		}
	}

	/**
	 * Returns a float which represents the wave length.
	 *
	 * @return float representing the wave length.
	 */
	public float getWaveLength() {
		return _waveLength;
	}

	/**
	 * Set the wave amplitude.
	 *
     * @param waveAmplitude float representing the wave amplitude
	 */
	public void setWaveAmplitude(float waveAmplitude) {
		_waveAmplitude = waveAmplitude;
		if (!isConstructionTime()) {
			initializeStroke();
		}
	}

	/**
	 * Returns a float which represents the wave amplitude.
	 *
	 * @return float representing the wave amplitude.
	 */
	public float getWaveAmplitude() {
		return _waveAmplitude;
	}

	/**
	 * Set the wave width
	 *
     * @param waveWidth float representing the wave width.
	 */
	public void setWaveWidth(float waveWidth) {
		_waveWidth = waveWidth;
		if (!isConstructionTime()) {
			initializeStroke();
		}
	}

	/**
	 * Returns a float which represents the wave width.
	 *
	 * @return float representing the wave width
	 */
	public float getWaveWidth() {
		return _waveWidth;
	}

	/**
	 * Set the <code>AffineTransform</code>.
	 */
	private void setAffineTransform(AffineTransform affineTransform) {
		_affineTransform = affineTransform;
	}

	/**
	 * Returns the <code>AffineTransform</code>.
	 *
	 * @return <code>AffineTransform</code>.
	 */
	private AffineTransform getAffineTransform() {
		return _affineTransform;
	}
}
