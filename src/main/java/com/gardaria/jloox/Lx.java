package com.gardaria.jloox;

import com.obviro.common.guiutil.OWImageUtils;
import com.obviro.runtime.OWBlob;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileFilter;

/**
 * A class with global static methods and constants for jLoox.
 */
public final class Lx implements LxConstants {

	/**
	 * Defines an interface which allows jLoox to perform actions and before they are executed.
	 * The method preprocessing(...) which is executed before an action is done allows you to 
	 * cancel the action if necessary. The value which will be returned by preprocessing(...) represents 
	 * whether the action will continue to run after this method has been called.  
	 */
	public interface ActionProcessor {
		
		/**
		 * @param action the an action to be executed.
		 * @param element the element on which the method has been performed.
		 * @param command the type of action-command which should be passed to the function performed on click.
		 * @return if true the execution of the action will be passed on, else it will skip the process.
		 */
		public boolean preprocessing(LxAbstractAction action, Object element, ActionEvent command);
		
		/**
		 * @param action the an action to be executed.
		 * @param element the element on which the method has been performed.
		 * @param command the type of action-command which should be passed to the function performed on click.
		 */
		public void     postprocessing(LxAbstractAction action, Object element, ActionEvent command);
	}
	
	/**
	 * createSearchPaths calls createSearchPath with the requested URL as both arguments, then once
	 * per search URL with the requested URL second. A null result adds no candidate.
	 */
	public interface LxSearchPathFactory {			
			URL createSearchPath(URL url, URL pURL);
	}
	
	/**
	 * This hashkey defines every aspect of a color hash-element.
	 */
	private static final class ColorKey implements Cloneable {

		/**
		 * The packed ARGB value serves as both the equality test and the hash code, so two keys
		 * match exactly when their masked components match.
		 */
		private int _val;

		/**
		 * The tables store a clone of the shared lookup key, because the next set call overwrites
		 * the shared key.
		 */
		public Object clone() {
			try {
				return super.clone();
			} catch (Exception e) {
				return null;
			}
		}

		public boolean equals(Object obj) {
			
			if (this == obj)
				return true;
			
			// Fail if it's not a ColorKey 
			if (!(obj instanceof ColorKey))
				return false;

			ColorKey that = (ColorKey)obj;
			return _val == that._val;
		}

		/**
		 * Each component keeps only its low 8 bits before packing. For example, set(255, 0, 0,
		 * 255) packs to 0xFFFF0000.
		 */
		public ColorKey set(int r, int g, int b, int a) {
			r &= 0xFF;
			g &= 0xFF;
			b &= 0xFF;
			a &= 0xFF;
			_val = (a<<24) | (r<<16) | (g<<8) | (b<<0);
			return this;
		}

		public int hashCode() {
			return _val;
		}
		
		private ColorKey() {
		}

	}
	
	private static final class PaintKey implements Cloneable {

		/**
		 * The image is held weakly. Equality compares the referents by identity, so a key whose
		 * image was collected matches only other cleared keys.
		 */
		private WeakReference _image;
		private Color _fg;
		private Color _bg;

		public Object clone() {
			try {
				return super.clone();
			} catch (Exception e) {
				return null;
			}
		}

		public boolean equals(Object obj) {
			
			if (this == obj)
				return true;
			
			// Fail if it's not a PaintKey
			if (!(obj instanceof PaintKey))
				return false;

			PaintKey that = (PaintKey)obj;

			Image this_image  = (Image)_image.get();
			Image that_image  = (Image)that._image.get();
			
			return (this_image == that_image) &&
			       (_fg == null ? that._fg == null : _fg.equals(that._fg)) &&
			       (_bg == null ? that._bg == null : _bg.equals(that._bg));
		}

		/**
		 * Each call makes a new WeakReference instead of changing the old one, so a clone already
		 * stored in the table keeps its own image.
		 */
		public PaintKey set(Image image, Color fg, Color bg) {
			_fg = fg;
			_bg = bg;
			if  (image != null)
				_image = new WeakReference(image);
			else
				_image = null;
			return this;
		}

		/**
		 * Before each later hash is added, the sum so far is shifted 8 bits left. Overflow only
		 * changes the spread.
		 */
		public int hashCode() {
			Object image = _image.get();
			int h;
			h = ((image == null) ? 0 : image.hashCode());
			h <<= 8;
			h += ((_fg == null) ? 0 : _fg.hashCode());
			h <<= 8;
			h += ((_bg == null) ? 0 : _bg.hashCode());
			return h;
		}
		
		private PaintKey() {
		}
	}
	
	/**
	 * This hashkey defines every aspect of a JLoox-color hash-element.
	 */
	private static final class JColorKey implements Cloneable {

		private int    _fill;
		private Color  _color;
		private Color  _other;

		public Object clone() {
			try {
				return super.clone();
			} catch (Exception ex) {
				return null;
			}
		}

		public boolean equals(Object obj) {
			
			if (this == obj)
				return true;
			
			// Fail if it's not a JColorKey
			if (!(obj instanceof JColorKey))
				return false;

			JColorKey that = (JColorKey)obj;
			
			// _color is dereferenced without a check here and in hashCode, so keys must carry a
			// non-null color. _other may be null.
			return
			(this._fill == that._fill) &&
			(this._color.equals(that._color)) &&
			(this._other == null ? that._other == null : this._other.equals(that._other));
		}

		public JColorKey set(Color color, int fill, Color other) {
			_fill          = fill;
			_color         = color;
			_other         = other;
			return this;
		}

		public int hashCode() {
			int ret = _fill;
			ret <<= 8;
			ret += _color.hashCode();
			ret <<= 8;
			ret += (_other==null?0:_other.hashCode());
			return ret;
		}
		
		private JColorKey() {
		}

	}
	
	/**
	 * A color class which stores information from the fill-function as used within jLoox.  
	 */
	static final class JLooxColor
	extends Color
	implements Serializable {

		private final int     _fill_pattern;
		final Color           _other_color;

		/**
		 * Equal color, fill and other-color arguments return the same cached object. The lookup
		 * reuses the single static key, which is why only a clone goes into the table.
		 */
		static JLooxColor getColor(Color color, int fill, Color other) {
			_jcolor_key.set(color, fill, other);
			JLooxColor cl = (JLooxColor)_jcolor_hash.get(_jcolor_key);
			if (cl != null)
				return cl;
			else {
				cl = new JLooxColor(color, fill, other);
				_jcolor_hash.put(_jcolor_key.clone(), cl);
				return cl;
			}
		}

		/**
		 * Red, green, blue and alpha are copied from the given color. The fill pattern is kept so
		 * that getFillPattern can report it.
		 */
		private JLooxColor(Color color, int fill, Color other) {
			super(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
			_fill_pattern = fill;
			_other_color  = other;
		}

	}

	/** A texture paint that remembers its fill pattern, its colors and the URL of its image. */
	static final class JLooxTexturePaint
	extends TexturePaint
	implements Externalizable {
	
		/**
		 * The fill pattern is one of the FILL_ constants 0..15. writeExternal writes it as a
		 * single byte, which holds them all.
		 */
		private int   _fill_pattern;
		Color         _fg;
		Color         _bg;
		Image         _image;
		private URL   _imageURL;

		/**
		 * Equality ignores the fill pattern and URL. It compares the source image by identity and
		 * the colors by value. hashCode dereferences _image, so it needs a non-null image.
		 */
		public boolean equals(Object obj) {
		
			if (this == obj)
				return true;
			
			if (obj instanceof JLooxTexturePaint) {
				JLooxTexturePaint that = (JLooxTexturePaint)obj;
				return
					(this._image == that._image) &&
					((this._fg == that._fg)||(this._fg!=null&&this._fg.equals(that._fg))) &&
					((this._bg == that._bg)||(this._bg!=null&&this._bg.equals(that._bg)));
			} else {
				return false;
			}
		}

		public int hashCode() {
			int hc;
			hc = this._image.hashCode();
			if (this._fg!=null)
				hc+=(this._fg.hashCode()<<4);
			if (this._bg!=null)
				hc+=(this._bg.hashCode()<<8);
			return hc;
		}

		/**
		 * Fields must be read in the order writeExternal writes them: pattern byte, foreground,
		 * background, URL.
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_fill_pattern = in.read();
			_fg           = (Color)in.readObject();
			_bg           = (Color)in.readObject();
			_imageURL     = (URL)in.readObject();

		}

		/**
		 * The deserialized placeholder is replaced with the paint from getFillPatternPaint, so a
		 * paint that was read back is the cached instance for its pattern and colors. A custom
		 * fill needs its stored URL to reload the image, and the read fails if the URL is missing
		 * or the image can't be loaded.
		 */
		private Object readResolve() throws ObjectStreamException {

			// This is a URL fill
			if (_fill_pattern==FILL_CUSTOM) {

				if (_imageURL == null)
					throw new MyObjectStreamException("Read error: invalid URL");

				Image image = Lx.getImage(_imageURL);
				if (image != null)
					return getFillPatternPaint(image, _fg, _bg);
		
				else 
					throw new MyObjectStreamException("Read error: invalid image");

			} else
				return getFillPatternPaint(_fill_pattern, _fg, _bg);
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.write(_fill_pattern);
			out.writeObject(_fg);
			out.writeObject(_bg);
			out.writeObject(_imageURL);
		}

		/**
		 * Externalizable requires a public no-argument constructor. The 1x1 image only satisfies
		 * TexturePaint until readResolve returns the real paint.
		 */
		public JLooxTexturePaint() {
			super(
				new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB),
				new Rectangle (0,0,1,1)
			);
			_fill_pattern = FILL_EMPTY;
			_fg          = null;
			_bg          = null;
			_image       = null;
			_imageURL = null;
		}

		/**
		 * image is the colored tile that gets painted. img is the source pattern: its identity
		 * decides the fill pattern, and its URL comes from the loaded-image table. That URL is
		 * null if img wasn't loaded through getImage.
		 */
		JLooxTexturePaint(BufferedImage image, Rectangle rect, Image img, Color fg, Color bg) {
			super(image, rect);
			_fg    = fg;
			_bg    = bg;
			_image = img;
			_imageURL = Lx.getURLFromImage(_image);
	
			// A source image that is one of the predefined pattern images takes that pattern's
			// index. Any other image becomes FILL_CUSTOM.
			for (int i=0; i<Lx.PATTERN_IMAGES.length; i++) {
				if (img==Lx.PATTERN_IMAGES[i]) {
					_fill_pattern = i;
					return;
				}
			}
			_fill_pattern = FILL_CUSTOM;
		}
	}
	
	/**
	 * Defines a PaintContext-Object which returns a Circular Raster.
	 */
	static final class JLooxRadialGradientContext implements PaintContext {
		
		protected Color mC1;
		protected Color mC2;
		protected Point2D mPoint;
		protected Point2D mRadius;
		
		public JLooxRadialGradientContext(Point2D point, Color color1, Point2D radius, Color color2) {
			this.mPoint = point;
			this.mC1 = color1;
			this.mRadius = radius;
			this.mC2 = color2;
		}

		public void dispose() {
		}

		public ColorModel getColorModel() {
			return ColorModel.getRGBdefault();
		}

		/**
		 * Each pixel is interpolated from mC1 at mPoint to mC2 at the radius distance and beyond.
		 * Pixel (j, i) is measured at device position (x + j, y + i). Example: radius (30, 40)
		 * gives maxradius 50, so a pixel 25 away gets t = 0.5, and red channels 0 and 200 give
		 * 100.
		 */
		public Raster getRaster(int x, int y, int w, int h) {
			// create the resulting raster with correct size and color capabilities
			WritableRaster raster = this.getColorModel().createCompatibleWritableRaster(w, h);
			// create a buffer array with correct size. Dimension 4: one for each color component (for ColorModel.getRGBdefault(): 3 RGB + 1 Alpha)
			int[] datas = new int[w*h*4];
			
			//loop through each pixel and calculate the color
			double tPercent;
			int r,g,b,a;
			int index;

			double dist=0.0, maxradius = 0.0;	
			// maxradius is the length of the radius vector, not a coordinate.
			maxradius = mRadius.distance(0,0);
			
			r = mC1.getRed();
			g = mC1.getGreen();
			b = mC1.getBlue();
			a = mC1.getAlpha();
			int r2diff = (mC2.getRed() - r);
			int g2diff = (mC2.getGreen() - g);
			int b2diff = (mC2.getBlue() - b);
			int a2diff = (mC2.getAlpha() - a);
			for (int i=0; i < h; i++) {
				for(int j=0; j < w; j++) {				
					//calculating the distance to the point
					dist = mPoint.distance(x + j, y + i);
					tPercent = dist/maxradius;
					// Pixels beyond the radius are clamped to t = 1 and get exactly mC2.
					if (tPercent > 1) tPercent = 1;
					//Array indexing is done for: RGBdefaults=(RGB+Alpha)
					index = i*w*4 + j*4;
					//put the interpolated color to the data buffer.
					datas[index + 0] = (int)(r + (tPercent* r2diff)); //Red value
					datas[index + 1] = (int)(g + (tPercent* g2diff)); //Green vaue
					datas[index + 2] = (int)(b + (tPercent* b2diff)); //Blue value
					datas[index + 3] = (int)(a + (tPercent* a2diff)); //Alpha value
				}
			}
			raster.setPixels(0, 0, w, h, datas);
			return raster;
		}

	}
	
	/**
	 * The class which stores the informations for a radial gradient fill.
	 */
	static final class JLooxRadialGradientPaint 
	implements Paint, Externalizable {

		GradientInfo _info;
		
		/**
		 * end_x and end_y form a radius vector, not an end point. A zero vector would leave every
		 * pixel dividing by a zero radius, so it is rejected. A fill alpha of 0 marks the gradient
		 * as transparent.
		 */
		public JLooxRadialGradientPaint(float start_x, float start_y, Color fill_color, float end_x, float end_y, Color line_color) {
			Point2D radius = new Point2D.Float(end_x, end_y);
			if (radius.distance(0,0) <= 0)
				throw new IllegalArgumentException("Radius must be greater than 0.");		
			_info = new GradientInfo(start_x, start_y, end_x, end_y, false, fill_color, line_color, (fill_color.getAlpha() == 0), GradientInfo.RADIAL_GRADIENT);
		}

		/**
		 * This no-argument constructor exists for Externalizable. It skips the radius check;
		 * readExternal replaces _info, and readResolve builds the real paint from it.
		 */
		public JLooxRadialGradientPaint() {
			_info = new GradientInfo(0F, 0F, 1F, 0F, false, Color.black, Color.black, false, GradientInfo.RADIAL_GRADIENT);
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_info);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_info = (GradientInfo)in.readObject();
		}
		
		private Object readResolve() throws ObjectStreamException {
			return _getRadialGradientPaint(_info);
		}

		/**
		 * The start is a point, so the full transform applies. The radius is a vector, so
		 * deltaTransform applies only scale, rotation and shear. With a translation of (100, 0),
		 * start (10, 10) maps to (110, 10), while radius (20, 0) stays (20, 0).
		 */
		public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
			Point2D start_point = xform.transform((new Point2D.Float(_info._start_x, _info._start_y)), null);			
			Point2D radius = xform.deltaTransform((new Point2D.Float(_info._end_x, _info._end_y)), null);
			return new JLooxRadialGradientContext(start_point, _info._fill_color, radius, _info._line_color);
		}

		public int getTransparency() {
			// todo: what if color has transparency ?
			int fillAlpha = _info._fill_color.getAlpha();
			int lineAlpha = _info._line_color.getAlpha();
			// Alphas range over 0..255, so their AND reaches 0xff only when both are 255. For
			// example, 255 & 128 = 128 gives TRANSLUCENT.
			return ((fillAlpha & lineAlpha) == 0xff) ? OPAQUE : TRANSLUCENT;
		}
	}
	
	/**
	 * The class which stores the informations for a simple gradient fill.
	 */
	static final class JLooxGradientPaint extends GradientPaint
	implements Externalizable {

		/**
		 * In an instance made by the no-argument constructor, this stays null until readExternal
		 * fills it.
		 */
		GradientInfo _info;

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_info);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_info = (GradientInfo)in.readObject();
		}

		/**
		 * The paint is rebuilt from the stored info, because writeExternal writes only _info and
		 * none of the GradientPaint state.
		 */
		private Object readResolve() throws ObjectStreamException {
			return _getGradientPaint(_info);
		}

		/**
		 * _info keeps the constructor arguments so the paint can be written and rebuilt.
		 */
		JLooxGradientPaint(float start_x, float start_y, Color fill_color, float end_x, float end_y, Color line_color, boolean cyclic) {
			super(start_x, start_y, fill_color, end_x, end_y, line_color, cyclic);
			_info = new GradientInfo(start_x, start_y, end_x, end_y, cyclic, fill_color, line_color, (fill_color.getAlpha() == 0), GradientInfo.LINEAR_GRADIENT);
		}

		public JLooxGradientPaint() {
			super(0F, 0F, Color.black, 1F, 0F, Color.black, false);
			_info = null;
		}
	}

	/**
	 * Alignment modes for {@link #alignComponents alignComponents}.
	 */
	public static final int    NO_ALIGN                   = 0;
	public static final int    TOP_LEFT_ALIGN             = 1;
	public static final int    BOTTOM_RIGHT_ALIGN         = 2;
	public static final int    CENTER_ALIGN               = 3;
	public static final int    SIDE_BY_SIDE_ALIGN         = 4;

	/**
	 * Predefined line dash styles.
	 */
	public static final int    LINE_NORMAL                = 0;
	public static final int    LINE_DASHED                = 1;
	public static final int    LINE_DOUBLE_DASHED         = 2;
	public static final int    LINE_DASH_DOT              = 3;
	public static final int    LINE_LONG_DASH             = 4;
	public static final int    LINE_DASH_DOUBLE_DOT       = 5;
	public static final int    LINE_LINE_TRIPLE_DOT       = 6;
	
	/**
	 * the constants for different fill patterns....
	 */
	public static final int    FILL_EMPTY     = 0;
	public static final int    FILL_FORE      = 1;
	public static final int    FILL_BACK      = 2;
	public static final int    FILL_DITHER25  = 3;
	public static final int    FILL_DITHER50  = 4;
	public static final int    FILL_DITHER75  = 5;
	public static final int    FILL_HATCH1    = 6;
	public static final int    FILL_HATCH2    = 7;
	public static final int    FILL_HATCH3    = 8;
	public static final int    FILL_HATCH4    = 9;
	public static final int    FILL_DB_HATCH  = 10;
	public static final int    FILL_DB_HATCH1 = 11;
	public static final int    FILL_DB_GRID   = 12;
	public static final int    FILL_GRID      = 13;
	public static final int    FILL_CUSTOM    = 14;
	public static final int    FILL_GRADIENT  = 15;
	

	/**
	 * Returns the current action-processor. 
	 */
	public static ActionProcessor getActionProcessor() {
		return _action_processor;
	}

	/** Returns a cached opaque color for the given components. */
	static Color _getColor(int r, int g, int b) {
		return _getColor(r, g, b, 255);
	}

	/** Returns a cached color for the given components. */
	static Color _getColor(int r, int g, int b, int a) {
		_color_key.set(r, g, b, a);
		Color color = (Color)_color_hash.get(_color_key);
		if (color != null)
			return color;
		color = new Color(r, g, b, a);
		_color_hash.put(_color_key.clone(), color);
		return color;
	}
	
	public static boolean getDefaultDoubleClickActionActive() {
		return _double_click;
	}

	public static double getDefaultShadowThickness() {
		return _shadow_thickness;
	}
	
	public static boolean getDefaultShadowInversion() {
		return _is_inverted;
	}

	public static int getDefaultLineArrow() {
		return _line_arrow;
	}
	
	public static LxAbstractStyle getDefaultStyle() {
		return _style;
	}

	/**
	 * Returns the fill-pattern for a given Paint.<br>
	 * If paint is null, returns the constant {@link #FILL_EMPTY FILL_EMPTY}.<br>
	 * If paint is a gradient, returns the constant {@link #FILL_GRADIENT FILL_GRADIENT}.<br>
	 * If paint is a color or texture created by jLoox, returns its stored fill pattern;
	 * any other color gives {@link #FILL_BACK FILL_BACK}.<br>
	 * For all other cases {@link #FILL_EMPTY FILL_EMPTY} is returned.
	 */
	public static int getFillPattern(Paint paint) {
		// Order matters. JLooxColor is checked before the plain-Color case, and JLooxTexturePaint
		// before other TexturePaints, because both are subclasses. JLooxGradientPaint counts as a
		// GradientPaint.
		if (paint == null)
			return FILL_EMPTY;
		if (paint instanceof Color) {
			if (paint instanceof JLooxColor)
				return((JLooxColor)paint)._fill_pattern;
			else
				return FILL_BACK;
		}
		if(paint instanceof GradientPaint || paint instanceof JLooxRadialGradientPaint) {
			return FILL_GRADIENT;
		} else if (paint instanceof TexturePaint) {
			if (paint instanceof JLooxTexturePaint)
				return((JLooxTexturePaint)paint)._fill_pattern;
			return FILL_EMPTY;
		} else  
			return FILL_EMPTY;
	}

	/**
	 * Returns the foreground color of the given Paint, or null if it has none.
	 */
	public static Color getFillForegroundColor(Paint paint) {
		if (paint == null)
			return null;
		
		if (paint instanceof JLooxTexturePaint) {
			return ((JLooxTexturePaint)paint)._fg;
		}
		
		// For a linear gradient, the end color (color2) is the foreground and the start color is
		// the background. A plain Color is both its own foreground and its own background.
		if (paint instanceof JLooxGradientPaint) {
			return ((JLooxGradientPaint)paint).getColor2();
		}

		if (paint instanceof JLooxRadialGradientPaint) {
			return ((JLooxRadialGradientPaint)paint)._info._line_color;
		}
		
		if(paint instanceof Color) {
			return ((Color)paint);
		}
		
		return null;
	}
	
	/**
	 * Returns the background color of the given Paint, or null if it has none.
	 */
	public static Color getFillBackgroundColor(Paint paint) {
		if (paint == null)
			return null;
		
		if (paint instanceof JLooxTexturePaint) {
			return ((JLooxTexturePaint)paint)._bg;
		}
		
		if (paint instanceof JLooxGradientPaint) {
			return ((JLooxGradientPaint)paint).getColor1();
		}
		
		if (paint instanceof JLooxRadialGradientPaint) {
			return ((JLooxRadialGradientPaint)paint)._info._fill_color;
		}
		
		if(paint instanceof Color) {
			return ((Color)paint);
		}
		
		return null;
	}
	
	/** Returns the image that is used for the given {@link #getFillPattern fill-pattern}.*/
	public static Image getFillPatternImage(int fill_pattern) {
		// Pattern images load on first request and stay in PATTERN_IMAGES. A load failure is
		// swallowed and leaves the slot null, so later calls retry. FILL_EMPTY has no name and
		// always yields null.
		if (fill_pattern==FILL_GRADIENT)
			throw new IllegalArgumentException("gradient fills have no images");
		
		if (fill_pattern==FILL_CUSTOM)
			throw new IllegalArgumentException("custom fills have no single image");

		// Valid indices are 0..15, matching the FILL_ constants. FILL_GRADIENT and FILL_CUSTOM are
		// already rejected above.
		if (fill_pattern<0||fill_pattern>=PATTERN_IMAGES.length)
			throw new ArrayIndexOutOfBoundsException("No such pattern: "+fill_pattern);

		if (PATTERN_IMAGES[fill_pattern]==null)
			try {
				String name = PATTERN_NAMES[fill_pattern];
				if (name!=null)
					PATTERN_IMAGES[fill_pattern]=Resources.getImage(IMAGE_BASE+name);
			} catch (Exception exception) {
			}

		return PATTERN_IMAGES[fill_pattern];
	}

	/**
	 * @see #getFillPatternPaint(java.awt.Image, java.awt.Color, java.awt.Color)
	 */
	public static Paint getFillPatternPaint(int fill_pattern, Color fg, Color bg) {

		// FORE and BACK can be shortcut
		if (fill_pattern==FILL_FORE)
			return JLooxColor.getColor(fg, FILL_FORE, bg);
		
		// FILL_BACK paints with bg and keeps fg as the other color, mirroring FILL_FORE.
		if (fill_pattern==FILL_BACK)
			return JLooxColor.getColor(bg, FILL_BACK, fg);

		// FILL_EMPTY has no image, so this returns null for it.
		return getFillPatternPaint(getFillPatternImage(fill_pattern), fg, bg);
	}

	/**
	 * Method that returns a {@link java.awt.Paint Paint} for the given image and fill colors.
	 * All parts of the image which have color #000000 will be translated automatically to the given
	 * foreground color (fg), while background parts (all other colors) can be affected by the background color.
	 * @param image The source image which identifies the shape.
	 * @param fg the foreground color of the result.
	 * @param bg the background color of the result.
	 * @return a paint for the given image and colors, or null if the image has no known size.
	 */
	public static Paint getFillPatternPaint(
		Image image,
		final Color fg,
		final Color bg) {
		
		if (image == null)
			return null;
		
		// The lookup uses the shared static key. The FORE and BACK shortcuts below return without
		// going into this cache.
		_paint_key.set(image, fg, bg);
		Paint result = (Paint)_paint_hash.get(_paint_key);
		if (result!=null)
			return result;
		
		// These can be handled through simple color
		if (image==PATTERN_IMAGES[FILL_FORE])
			return JLooxColor.getColor(fg, FILL_FORE, bg);
		
		if (image==PATTERN_IMAGES[FILL_BACK])
			return JLooxColor.getColor(bg, FILL_BACK, fg);
	
		ImageProducer source = image.getSource();

		// Replaces black pixels by the foreground color
		ImageFilter filter = new RGBImageFilter() {

			{
				// This lets the filter work on the color table of palette images instead of on
				// every pixel. That is valid because filterRGB ignores x and y.
				canFilterIndexColorModel = true;
			}

			public int filterRGB(int x, int y, int rgb) {
				// Only exact opaque black (0xFF000000) is replaced. Near-black and transparent
				// pixels keep their color.
				if (rgb==Color.black.getRGB())
					rgb = fg.getRGB();
				return rgb;
			}
		};

		ImageProducer filteredSource = new FilteredImageSource(source, filter);
		Image filtered = Toolkit.getDefaultToolkit().createImage(filteredSource);

		// ImageIcon waits for the image to load, so the size below is known. A size of -1 means
		// loading failed, and the method returns null without caching anything.
		filtered = new ImageIcon(filtered).getImage();

		int width  = filtered.getWidth(null);
		int height = filtered.getHeight(null);

		if (width == -1 || height == -1) return null;

		// Pixels stay transparent where nothing opaque is drawn. With a null bg, the transparent
		// parts of the filtered pattern therefore stay see-through.
		BufferedImage tile = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = tile.createGraphics();
		
		if (bg!=null) {
			g2.setColor(bg);
			g2.fillRect(0, 0, width, height);
		}
		
		g2.drawImage(filtered, 0, 0, null);

		JLooxTexturePaint texture = new JLooxTexturePaint(tile, new Rectangle(0, 0, width, height), image, fg, bg);

		// The key is cloned because the shared key is reused by the next lookup.
		_paint_hash.put(_paint_key.clone(), texture);
		return texture;
	}
	
	/**
	 * A transparent gradient is built with a fully transparent copy of the fill color. The stored
	 * info then gets the original fill color back, so writing and rebuilding keep the real color.
	 */
	static Paint _getGradientPaint(GradientInfo info) {
		Color first_color;
		if (info._transparent) {
			// todo: what about color with alpha?
			first_color = new Color(info._fill_color.getRed(), info._fill_color.getGreen(), info._fill_color.getBlue(), 0);
		} else {
			first_color = info._fill_color;
		}
				
		Paint paint = getGradientPaint(info._start_x, info._start_y, first_color, info._end_x, info._end_y, info._line_color, info._cyclic);
		
		// The cast holds because getGradientPaint always returns a JLooxGradientPaint.
		if (info._transparent) {
			((JLooxGradientPaint)paint)._info._fill_color = info._fill_color;
		}
		return paint;
	}
	
	static Paint _getRadialGradientPaint(GradientInfo info) {
		Color first_color;
		if (info._transparent) {
			// todo: what about color with alpha?
			first_color = new Color(info._fill_color.getRed(), info._fill_color.getGreen(), info._fill_color.getBlue(), 0);
		} else {
			first_color = info._fill_color;
		}
				
		return getRadialGradientPaint(info._start_x, info._start_y, first_color, info._end_x, info._end_y, info._line_color);
	}
	
	/** Returns an instance of a linear gradient Paint based on the start- and end-coordinates of the Gradient */
	public static Paint getGradientPaint(float start_x, float start_y, Color fill_color, float end_x, float end_y, Color line_color, boolean cyclic) {
		return new JLooxGradientPaint(start_x, start_y, fill_color, end_x, end_y, line_color, cyclic);
	}
	
	/** Returns an instance of a radial gradient Paint based on the start- and end-coordinates of the Gradient */
	public static Paint getRadialGradientPaint(float start_x, float start_y, Color fill_color, float end_x, float end_y, Color line_color) {
		return new JLooxRadialGradientPaint(start_x, start_y, fill_color, end_x, end_y, line_color);
	}

	public static Image getImage(String filename) {
		return getImage(filename, true);
	}

	/**
	 * The name is turned directly into a file: URL. A string that can't form a URL gives null.
	 */
	public static Image getImage(String filename, boolean cache) {
		try {
			return getImage(new URL("file", null, filename), cache);
		} catch (Exception exception) {
			return null;
		}
	}

	public static Image getImage(URL url) {
		return getImage(url, true);
	}

	
	private static ClassLoader classLoader = null;
	private static final boolean debugOn=false;
	private static final String EVBELIX_IMAGE = "EVBELIX___IMAGE";

	/**
	 * Looks the image up through the class loader or, for Evbelix image paths, as an Evbelix blob.
	 * Returns null if neither applies.
	 */
	private static Image getDoradoImageMethod(URL url) {

		// Only the last path segment is used, so images with the same file name in different
		// directories resolve to the same loader resource.
		String fileName = (new File((url).getFile())).getName();
		// The class loader of Lx is fetched once and kept.
		if(classLoader==null) {
			Lx lx = new Lx();
			classLoader = (lx.getClass()).getClassLoader();
		}
		byte[] bytes = OWBlob.getBytesFromLoader(classLoader, fileName);

		Image image = null;
		if (bytes != null) {
			image = new ImageIcon(bytes).getImage();
			return image;
		} else { 
			String filePath = (new File((url).getFile())).getPath();
			// Only paths containing the EVBELIX_IMAGE marker are tried as an OWBlob. A failed blob
			// lookup logs the error and returns a placeholder image instead of null.
			if (filePath.indexOf(EVBELIX_IMAGE)>=0) {
				try {
					OWBlob blob = new OWBlob(fileName);
					image = new ImageIcon(blob.getData()).getImage();
				} catch(Exception e) {
					System.out.println("ERROR: Could not find Evbelix blob in Graphic ("+filePath+")");
					e.printStackTrace();
					image = OWImageUtils.getBlobNotFoundImageIcon().getImage();
				}
				return image;
			}
		}
		return null;

	}
	
	/**
	 * Returns the image at the given URL. The image is looked up through the class loader,
	 * among the previously loaded images (if cache is set) and along the search paths.
	 * In case the image could not be read, null is returned.
	 * @param url the location of the image.
	 * @param cache whether previously loaded images may be reused.
	 */
	public static Image getImage(URL url, boolean cache) {
		// Lookup order is: class loader or OWBlob, then the image cache, then the search paths.
		// The first step records its image even when cache is false.
		Image ret;
		
		ret = getDoradoImageMethod(url);
		if(ret != null) {
			_images.put(ret, url);
			return ret;
		}

		// Previously loaded images are reused
		if (cache&&_images.containsValue(url)) {
			for (Iterator iterator = _images.keySet().iterator();
				iterator.hasNext();
				) {

				Image image = (Image)iterator.next();
				URL c_url = (URL)_images.get(image);
				if (url.equals(c_url))
					return image;
			}
		}
	
		try {
			URL[] searchpaths = createSearchPaths(url);
			// index of the first search path that can be opened, 0 if none
			int found = 0;
			int i = 0;
			// The loop stops at the first null entry, because createSearchPaths leaves unused
			// slots null. Each candidate is probed by opening and closing a stream.
			while (i < searchpaths.length && searchpaths[i] != null) {
				try {
					InputStream in = searchpaths[i].openStream();
					in.close();
					found = i;
				} catch(Exception ex) {
					i++;
					continue;
				}
				break;
			}
			
			Image image = null;
			
			// If any converters are added, we will try to convert the file here.
			for(int k = 0; k<_imageConverters.size();k++) {
				ImageConverter converter = (ImageConverter)_imageConverters.get(k);
				// Every accepting converter runs, and the last one that accepts decides the image.
				// If that converter returns null, the Toolkit loads the file instead.
				if (converter!=null) {
					if (converter.accept(searchpaths[found])) {
						image = converter.read(searchpaths[found]);
					}					
				}
			}
			if (image==null) {
				// Toolkit.getImage may return a shared image for the same URL, while createImage
				// always loads a fresh one.
				if (cache)
					image = Toolkit.getDefaultToolkit().getImage(searchpaths[found]);
				else
					image = Toolkit.getDefaultToolkit().createImage(searchpaths[found]);

				Thread.sleep(10);
			}
			// The path actually used is recorded, so getURLFromImage returns the resolved
			// location, not the requested one.
			_images.put(image, searchpaths[found]);
			return image;
		} catch (Exception exception) {
			return null;
		}
	}

	/**
	 * Returns a copy of the predefined dash pattern at the given index.
	 */
	public static float[] getPredefinedDashes(int index) {
		// Index 0 (LINE_NORMAL) holds null and returns null. Indices outside 0..6 throw. The clone
		// keeps callers from changing the shared table.
		float[] ret = DASHES[index];
		if (ret!=null) ret = ret.clone();
		return ret;
	}

	public static int getPredefinedDashesIndex(float[] dashes) {
		if (dashes==null)
			return LINE_NORMAL;

		// The loop starts at 1 because DASHES[0] is null. A match needs equal length and exactly
		// equal floats. For example, {12, 4} gives 4 (LINE_LONG_DASH), and an unknown pattern
		// gives -1.
		for (int i=1; i<DASHES.length; i++) {
			float[] candidate = DASHES[i];
			int length = candidate.length;
			if (length==dashes.length) {
				int j = 0;
				while (j<length && candidate[j]==dashes[j])
					j++;
				if (j==length)
					return i;
			}
		}
		return -1;
	}

	public static URL getURLFromImage(Image image) {
		// Returns null for images not loaded through getImage, or already dropped from the weak
		// table.
		return (URL)_images.get(image);
	}

	/**
	 * Draws the element stored within the LxElement 'element' into 'box',
	 * while keeping the original aspect ratio of the element.<br>
	 * <br>
	 * A very useful application is to draw miniatures.
	 * 
	 * @param g The graphics object on which the element has to be drawn.
	 * @param el The element which should be drawn within the spreaded thumbnail image.
	 * @param box The boundaries of the thumbnail area.
	 */
	public static void paintComponentInBox(Graphics2D g, LxComponent el, Rectangle2D box) {
		// Unwrap LxAbstractReference
		if (el instanceof LxAbstractReference && ((LxAbstractReference)el)._ref != null) {
			// References are unwrapped recursively until a non-reference is reached. A reference
			// with a null target is painted as an ordinary element, as the container painter does.
			paintComponentInBox(g, ((LxAbstractReference)el)._ref, box);
			return;
		}
		
		Shape svClip = g.getClip();
		Rectangle2D elbox = el.getBounds2D();
		
		AffineTransform at = new AffineTransform();
		
		// Line thickness is added to the element size so the stroke fits in the box. Components
		// without a line thickness, and non-positive thicknesses, count as 1.
		double thickness = 1;
		if (el instanceof LxElement) {
			thickness = ((LxElement)el).getLineThickness();
	    }
		
		if (thickness <= 0) {
			thickness = 1;
		}
		double elwidth = elbox.getWidth()+thickness;
		double elheight = elbox.getHeight()+thickness;
		
		double sy = box.getHeight()/elheight;
		double sx = box.getWidth()/elwidth;
		double tx = 0;
		double ty = 0;
		
		// The smaller scale is used on both axes to keep the aspect ratio, and the element is
		// centered along the other axis. Example: box 100 x 50 and element 199 x 49 with thickness
		// 1 give 200 x 50, sx = 0.5 and sy = 1. So ty = 0.5 * (50 - 50 * 0.5) = 12.5, and both
		// scales become 0.5.
		if (sy < sx) {
			tx = .5*(box.getWidth()-elwidth*sy);
			sx = sy;
		} else {
			ty = .5*(box.getHeight()-elheight*sx);
			sy = sx;
		}
		 
		// Elements are translated to the box center, so tx and ty apply only to containers, which
		// start at the box's top-left corner plus that offset.
		if(el instanceof LxElement) {
			at.translate(
				(box.getX()+.5*box.getWidth()),
				(box.getY()+.5*box.getHeight())			
			);
			// sx and sy are equal at this point, so their order in scale doesn't matter.
			at.scale(sy, sx);
			((LxElement)el)._paint(g, at, null, 1D, true);
		}
		else {
			at.translate(box.getX()+tx, box.getY()+ty);
			at.scale(sy, sx);
			paintContainerWithTransform(g, (LxContainer)el, at);
		}
		
		// Restores the clip that was in effect on entry.
		g.setClip(svClip);
	}
	
	/**
	 * Each child gets its own copy of the transform, so translations don't add up across siblings.
	 * Elements are translated to their centers and containers to their top-left corners. A
	 * reference to a container recurses at the reference's position. A reference with a null
	 * target is painted as an ordinary element.
	 */
	private static void paintContainerWithTransform(Graphics2D g, LxContainer container, AffineTransform at) {
		int count = container.getComponentCount();
			
			for (int i = 0; i < count; i++) {
				LxComponent child = container.getComponent(i);
				AffineTransform childTransform = new AffineTransform(at);
			
				if(child instanceof LxElement) {
					
					if(child instanceof LxAbstractReference && ((LxAbstractReference)child)._ref !=null ) {
						
						LxAbstractReference lxRef = (LxAbstractReference)child;
					
						if (lxRef._ref instanceof LxContainer) {
						
							childTransform.translate(child.getX(), child.getY());									
 						
							paintContainerWithTransform(g, (LxContainer)lxRef._ref, childTransform);
							
						} else {
							childTransform.translate(
								child.getCenterX(),
								child.getCenterY()			
							);
							
							lxRef._ref._paint(g, childTransform, null, 1D, true);
							
						}
						continue;
						
					}
					
					
					childTransform.translate(
						child.getCenterX(),
						child.getCenterY()			
					);
					
					((LxElement)child)._paint(g, childTransform, null, 1D, true);
					}
					else {
						childTransform.translate(child.getX(),child.getY());									
						
					
					paintContainerWithTransform(g, (LxContainer)child, childTransform);
					
				}
			}
	}
		
	/**
	 * @param action_processor The action processor to set. If null, the current action-processor is removed.
	 */
	public static ActionProcessor setActionProcessor(ActionProcessor action_processor) {
		// The previous processor is returned so a caller can restore it later.
		ActionProcessor previous = _action_processor;
		_action_processor = action_processor;
		return previous;
	}

	/**
	 * Sets whether double-click actions are active by default.
	 */
	public static void setDefaultDoubleClickActionActive(boolean active) {
		_double_click=active;
	}

	/** 
	 * Sets the default line arrow after verifying it.
	 */
	public static void setDefaultLineArrow(int arrow) {
		Arrow._verifyLineArrow(arrow);
		_line_arrow = arrow;
	}
	
	/**
	 * @param is_inverted Turns the actual {@link Lx#getDefaultShadowInversion() shadow-inversion} on or off.
	 */
	public static void setDefaultShadowInversion(boolean is_inverted) {
		_is_inverted = is_inverted;
	}

	/**
	 * @param thickness Sets the actual value for the {@link Lx#getDefaultShadowThickness() shadow-thickness}. 
	 */
	public static void setDefaultShadowThickness(double thickness) {
		_shadow_thickness = thickness;
	}
	
	/**
	 * @param style sets the actual {@link Lx#getDefaultStyle() default-style}.
	 */
	public static void setDefaultStyle(LxAbstractStyle style) {
		_style = style;
	}

	/**
	 * Shows a JPopup-Menu within a view.
	 */
	public static void showPopupMenu(JPopupMenu menu, MouseEvent event) {
		int width = menu.getWidth();
		int height = menu.getHeight();

		menu.setInvoker(event.getComponent());

		// A menu that has never been shown has no size yet. It is shown once and hidden again to
		// get its laid-out size for the screen check.
		if (width == 0 || height == 0) {
			menu.show(event.getComponent(), event.getX(), event.getY());
			menu.setVisible(false);
			width = menu.getWidth();
			height = menu.getHeight();
		}

		Point locationOnScreen = event.getComponent().getLocationOnScreen();
		Dimension screenDimension = menu.getToolkit().getScreenSize();
		int screenX = (int)locationOnScreen.getX() + event.getX();
		int screenY = (int)locationOnScreen.getY() + event.getY();

		// If the menu would overflow the right or bottom screen edge, it is shifted left or up.
		if (screenX + width > (int)screenDimension.getWidth())
			screenX = (int)screenDimension.getWidth() - width;

		if (screenY + height > (int)screenDimension.getHeight())
			screenY = (int)screenDimension.getHeight() - height;

		// The click is stored in component coordinates, not as the adjusted screen position.
		_lastPopupX = event.getX();
		_lastPopupY = event.getY();
		menu.setLocation(screenX, screenY);
		menu.setVisible(true);
	}
	
	private static ArrayList _search_urls = new ArrayList();

	/**
	 * A string that isn't a URL is retried as a file: URL. If both attempts fail, it is silently
	 * ignored.
	 */
	public static void addSearchURL(String spec) {
		URL url = null; 
		try {
			url = new URL(spec);
		} catch (Exception exception) {
			url = null;
			try {
				url = new URL("file:"+spec);
			} catch(Exception ex) {
				url = null;
			}
		}
		if(url != null) {
			addSearchURL(url);	
		}
	}
	
	public static void addSearchURL(URL url) {
		// Duplicates are detected with URL.equals, which may resolve host names.
		int idx = _search_urls.indexOf(url);
		if(idx == -1) {
			_search_urls.add(url);
		}
	}
	
	public static void removeSearchURL(URL url) {	
		int idx = _search_urls.indexOf(url);
		if(idx != -1) {
			_search_urls.remove(idx);
		}
	}
	
	public static void removeSearchURL(String spec) {	
		URL url = null; 
		try {
			url = new URL(spec);
		} catch (Exception exception) {
			url = null;
			try {
				url = new URL("file:"+spec);
			} catch(Exception ex) {
				url = null;
			}
		}
		if(url != null) {
			int idx = _search_urls.indexOf(url);
			if(idx != -1) {
				_search_urls.remove(idx);
			}
		}
	}
	
	private static LxSearchPathFactory searchPathFactory = null;
	public static void registerSearchURLFactory(LxSearchPathFactory searchPathFactory) {
		Lx.searchPathFactory = searchPathFactory;	
	}
	
	public static void unregisterSearchURLFactory() {
		Lx.searchPathFactory = null;
	}	
	
	/**
	 * With no search URLs, the result is just the given URL. Otherwise the array has room for one
	 * lead entry plus three per search URL. Unused slots stay null at the end, and getImage stops
	 * at the first null.
	 */
	public static URL[] createSearchPaths(URL url) {
		if(_search_urls.size() == 0) {
			URL[] ret = new URL[1];
			ret[0] = url;
			return ret;
		}
		
		File file = new File((url).getFile());
		final String fileName = file.getName();
		String filePath = file.getParent();
		
		URL[] result = new URL[_search_urls.size()*3+1];
		int cnt = 0;
		
		// the first element has got the priority in returning..
		if(searchPathFactory != null) {
			// When a factory is set, it alone builds every candidate. A null result leaves the
			// slot free for the next candidate.
			result[cnt] = searchPathFactory.createSearchPath(url, url);
			if(result[cnt] != null) cnt++;
		
		} else {
			result[cnt++] = url;
		}
		
		for(int i=0;i<_search_urls.size();i++) {
			URL currentURL = (URL)_search_urls.get(i);
			if(searchPathFactory != null) {
				result[cnt] = searchPathFactory.createSearchPath(currentURL, url);
				if(result[cnt] != null) cnt++;
				continue;			
			}
			// A search URL naming a .g, .jlx, .jlz, .ser or .class file contributes its directory.
			// Any other search URL is a directory and contributes its whole path.
			String searchFileName = (new File(currentURL.getFile())).getName().toLowerCase();
			if(searchFileName.endsWith(".g") || searchFileName.endsWith(".jlx") || searchFileName.endsWith(".jlz") || searchFileName.endsWith(".ser") || searchFileName.endsWith(".class")) {
				filePath = (new File(currentURL.getFile())).getParent();		
			} else {
				filePath = (new File(currentURL.getFile())).getPath();		
			}
			
			if(filePath == null) {			
				filePath = ".";
			}
			
			if("http".equals(currentURL.getProtocol()) || "jar".equals(currentURL.getProtocol()) || "ftp".equals(currentURL.getProtocol())) {
				filePath = filePath.replace('\\','/');
			}
			
			// Just in case someone might have specified: http:/localhost but not http://localhost
			try {
				if(filePath.startsWith("http:/")) {
					filePath = "http://"+new String(filePath.getBytes(),6,filePath.length()-6);
				}
			} catch(Exception ex) {
			}
			
			try {
				// Each search URL yields up to three candidates on its protocol, host and port:
				// base/fileName, base/images/fileName, and the requested URL's full path. Example:
				// search URL file:/data/a.jlx with request file:/img/x.gif gives /data/x.gif,
				// /data/images/x.gif and /img/x.gif. A candidate that fails to form is skipped
				// without using a slot.
				result[cnt] = new URL(currentURL.getProtocol(),currentURL.getHost(),currentURL.getPort(),filePath+"/"+fileName);
				cnt++;
			} catch(Exception ex) {
			}

			try {
				result[cnt] = new URL(currentURL.getProtocol(),currentURL.getHost(),currentURL.getPort(),filePath+"/images/"+fileName);
				cnt++;
			} catch(Exception ex) {
			}			

			try {
				result[cnt] = new URL(currentURL.getProtocol(),currentURL.getHost(),currentURL.getPort(),url.getFile());
				cnt++;
			} catch(Exception ex) {
			}			
		}
		
		
		return result;
	}
	
	static private boolean _styleListenerActivated = true;
	
	/**
	 * Returns whether incoming style-events are processed.
	 */
	public static boolean isStyleListenerActivated() {
		return _styleListenerActivated;
	}

	/**
	 * Sets whether incoming style-events are processed. If deactivated, the incoming style-events will be skipped.
	 */
	public static void setStyleListenerActivated(boolean activated) {
		_styleListenerActivated = activated;
	}
	
	static private int _lastPopupX = 0;
	static private int _lastPopupY = 0;
	
	static Point getLastPopupClickPosition() {
		return new Point(_lastPopupX, _lastPopupY);
	}
	
	public static void setXORMode(Graphics g, Color color) {
		int red = color.getRed();
		int green = color.getGreen();
		int blue = color.getBlue();
				
		// Dark colors draw in white and light ones in black, before XOR with color. For example, (200,
		// 100, 100) sums to 400 and draws white, while (200, 200, 100) sums to 500 and draws
		// black.
		if ((red < 150 && green < 150 && blue < 150) || (red+green+blue < 150*3)) {
			g.setColor(Color.white);

		} else {
			g.setColor(Color.black);
		}
		
		g.setXORMode(color);
	
	}
	

	private static boolean _useXORForSelection = true;
	
	public static boolean getUseXORForSelection() {
		return _useXORForSelection;
	}

	public static void setUseXORForSelection(boolean useXOR) {
		_useXORForSelection = useXOR;		
	} 

	public static abstract class ImageConverter extends FileFilter {
		/**
		 * Directories are always accepted so a file chooser can browse into them. Any failure
		 * while turning the file into a URL counts as not accepted.
		 */
		public boolean accept(File file) {
			try {
				if (file.isDirectory()) {
					return true;
				}
				return accept(file.toURL());
			} catch (Throwable ex) {
				return false;	
			}						
		}
		
		public abstract boolean accept(URL url);
		
		// By default an image file
		public String getDescription() {
			return "Image file";
		}
		
		public abstract Image read(URL url);
	}
	
	/**
	 * Converters are tried in the order they were added. A null converter is never added.
	 */
	static Vector _imageConverters = new Vector();
	
	public static void addImageConverter(ImageConverter conv) {
		if(conv != null) {
			_imageConverters.add(conv);
		}
	}
	

	private static String _encoding = "UTF8";
	public static void setDefaultEncoding(String encoding) {
		_encoding = encoding;
	}
	
	public static String getDefaultEncoding() {
		return _encoding;
	}
	
	public static void setResource(String name, String value) {
		Resources.set(name,value);
	}
	
	private static Font _defaultFont = new Font("Arial", Font.PLAIN, 12);
	
	/** Returns the global default font */
	public static Font getDefaultFont() {
		return _defaultFont;
	}
	
	
	static private ActionProcessor _action_processor = null;
	static private boolean _is_inverted = false;
	static private boolean _double_click=true;
	static private double _shadow_thickness = 0;
	static private int    _line_arrow = 0;
	static private LxAbstractStyle _style = null;
	static private WeakHashMap _images = new WeakHashMap();

	static private final float[][] DASHES = {
		null,
		{2,2},
		{4,4},
		{12,4,4,4},
		{12,4},
		{12,4,4,4,4,4},
		{4,4,4,4,4,16}
	};

	private static final String[] PATTERN_NAMES = {
		null,
		"black.gif",
		"white.gif",
		"gray0.gif",
		"gray1.gif",
		"gray2.gif",
		"hatch0.gif",
		"hatch1.gif",
		"hatch2.gif",
		"hatch3.gif",
		"hatch4.gif",
		"hatch5.gif",
		"hatch6.gif",
		"hatch7.gif",
		null,
		null
	};

	private static final Image[] PATTERN_IMAGES = {
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null
	};

	private static final JColorKey _jcolor_key = new JColorKey();
	private static final Hashtable _jcolor_hash = new Hashtable();
	
	private static final PaintKey  _paint_key  = new PaintKey();
	private static final Hashtable _paint_hash = new Hashtable();
	
	private static final ColorKey _color_key = new ColorKey();
	private static final Hashtable _color_hash = new Hashtable();
	
	private Lx() {}

	/**
	 * A mode value not listed in the switches leaves that axis untouched. Sorting reorders the
	 * caller's array, and the y pass sees the order the x pass left. Fewer than two components
	 * change nothing.
	 */
	public static void alignComponents(final LxComponent[] comp, int mode_x, double gap_x, int mode_y, double gap_y, boolean sorted) {
		double target = 0;

		int length = comp.length;
		double meanCenterX = 0;
		double meanCenterY = 0;
		
		if (length<=1) return;

		// byCenterX orders by center x and byCenterY by center y, both ascending.
		Comparator byCenterX = new Comparator() {
		
			public int compare(Object o1, Object o2) {
				
				if (((LxComponent)o1).getCenterX() == ((LxComponent)o2).getCenterX()) {
					return 0;
				} else if (((LxComponent)o1).getCenterX() > ((LxComponent)o2).getCenterX()) {
					return 1;
				} else {
					return -1;
				}
			}
		
		};
		
		Comparator byCenterY = new Comparator() {
		
			public int compare(Object o1, Object o2) {
				
				if (((LxComponent)o1).getCenterY() == ((LxComponent)o2).getCenterY()) {
					return 0;
				} else if (((LxComponent)o1).getCenterY() > ((LxComponent)o2).getCenterY()) {
					return 1;
				} else {
					return -1;
				}
			}
		
		};
		
		switch (mode_x) {
			case TOP_LEFT_ALIGN : 
				// Left edges align to the smallest x. With a non-zero gap, components step right
				// by gap_x; when sorted is set, they step in center-y order. Example: smallest x 5
				// and gap 10 give 5, 15, 25.
				target = comp[0].getX();
				for (int i=1; i<length; i++) {
					double x = comp[i].getX();
					if (x<target) target = x;
				}	
				if (sorted && gap_x != 0) {
					Arrays.sort(comp, byCenterY);
				}
				for (int i=0; i<length; i++) comp[i].setX(target+i*gap_x);
				break;
		
			case BOTTOM_RIGHT_ALIGN : 
				// Right edges align to the largest right edge, then components step by gap_x.
				target = comp[0].getX()+comp[0].getWidth();
				for (int i=1; i<length; i++) {
					double x = comp[i].getX()+comp[i].getWidth();
					if (x>target) target = x;
				}

				if (sorted && gap_x != 0) {
					Arrays.sort(comp, byCenterY);
				}

				for (int i=0; i<length; i++) comp[i].setX(target+i*gap_x-comp[i].getWidth());
				break;
		
			case CENTER_ALIGN :
				// Centers align on the mean center x, then components step by gap_x.
				for (int i=0; i<length; i++) {
					meanCenterX = meanCenterX+comp[i].getCenterX();
				}

				meanCenterX = meanCenterX/length;

				if (sorted && gap_x != 0) {
					Arrays.sort(comp, byCenterY);
				}

				for (int i=0; i<length; i++) comp[i].setCenterX(meanCenterX + i*gap_x);
				break;
				
			case SIDE_BY_SIDE_ALIGN :
				// The first component stays in place, and each next one starts gap_x after the
				// previous right edge, in center-x order when sorted. Example: first at x 0 with
				// width 20 and gap 5, so the next starts at 25.
				if (sorted) {
					Arrays.sort(comp, byCenterX);
				}
				
				target = comp[0].getX() + comp[0].getWidth() + gap_x;
				for (int i=1; i<length; i++) {
					comp[i].setX(target);
					target += comp[i].getWidth() + gap_x;
				}
				break;
		}
		
		switch (mode_y) {
			case TOP_LEFT_ALIGN : 
				target = comp[0].getY();
				for (int i=1; i<length; i++) {
					double y = comp[i].getY();
					if (y<target) target=y;
				}
			
				if (sorted && gap_y != 0) {
					Arrays.sort(comp, byCenterX);
				}
			
				for (int i=0; i<length; i++) comp[i].setY(target+i*gap_y);
				break;
		
			case BOTTOM_RIGHT_ALIGN : 
				target = comp[0].getY()+comp[0].getHeight();
				for (int i=1; i<length; i++) {
					double y = comp[i].getY()+comp[i].getHeight();
					if (y>target) target=y;
				}
			
				if (sorted && gap_y != 0) {
					Arrays.sort(comp, byCenterX);
				}
			
				for (int i=0; i<length; i++) comp[i].setY(target+i*gap_y-comp[i].getHeight());
				break;
		
			case CENTER_ALIGN :
				for (int i=0; i<length; i++) meanCenterY = meanCenterY+comp[i].getCenterY();
				meanCenterY = meanCenterY/length;
			
				if (sorted && gap_y != 0) {
					Arrays.sort(comp, byCenterX);
				}
			
				for (int i=0; i<length; i++) comp[i].setCenterY(meanCenterY + i*gap_y);
				break;
		
			case SIDE_BY_SIDE_ALIGN :
				// Same as the x case along y, in center-y order.
				if (sorted) {
					Arrays.sort(comp, byCenterY);
				}
				target = comp[0].getY() + comp[0].getHeight() + gap_y;

				for (int i=1; i<length; i++) {
					comp[i].setY(target);
					target += comp[i].getHeight() + gap_y;
				}
				break;
		}
	}
	
	interface Marker {
		
	}
	
	/**
	 * Signals a failure while resolving a deserialized paint.
	 */
	private static final class MyObjectStreamException extends ObjectStreamException {
		/**
		 * ObjectStreamException is abstract, so readResolve needs this concrete subclass to report
		 * a failed read.
		 */
		MyObjectStreamException() {
			super();
		}
		MyObjectStreamException(String msg) {
			super(msg);
		}
	}

	/**
	 * The class stores all information belong to a Gradient-Paint.
	 */
	static final class GradientInfo implements Serializable {
		public float  _start_x;
		public float  _start_y;
		public float  _end_x;
		public float  _end_y;
		public boolean _cyclic;
		/**
		 * True when the fill color had alpha 0. The gradient builders then substitute a fully
		 * transparent fill color.
		 */
		public boolean _transparent;
		public Color  _fill_color;
		public Color  _line_color;
		public int    _type;
		
		public static final int LINEAR_GRADIENT = 0;
		public static final int RADIAL_GRADIENT = 1;
		
		public GradientInfo(float start_x, float start_y, float end_x, float end_y, boolean cyclic, Color fill_color, Color line_color, boolean transparent, int type) {
			_start_x = start_x;
			_start_y = start_y;
			_end_x = end_x;
			_end_y = end_y;
			_cyclic = cyclic;
			_fill_color = fill_color;
			_line_color = line_color;
			// todo: implement for radial gradient
			_transparent = transparent;
			_type = type;
		}
		
	}
	   
	public static Image createImage(final LxComponent[] components, int width, int height, Color background, boolean antialias) {
		boolean transparent = false;
		
		// An empty array, or a union with zero width or height, gives null.
		if(components.length > 0) {
			Rectangle2D rect = (Rectangle2D)components[0].getBounds2D().clone();
			
			for (int i=1; i<components.length; i++) {
				rect.add(components[i].getBounds2D());
			}
			if(rect.getWidth() == 0 || rect.getHeight() == 0) {
				return null;
			}
			
			try {
				// One extra pixel in each dimension keeps the right and bottom edges of the bounds
				// inside the image. TYPE_INT_RGB has no alpha, so without a background the
				// unpainted area stays black.
				BufferedImage image = new BufferedImage((int)(rect.getWidth()+1),(int)(rect.getHeight()+1), BufferedImage.TYPE_INT_RGB);
				// create the graphics
				if(image == null) return null;
				Graphics2D g2 = image.createGraphics();
				if(g2 == null) return null;
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, (antialias?RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF) );
				
				int x = (int)rect.getX();
				int y = (int)rect.getY();
				int w = (int)rect.getWidth()+1;
				int h = (int)rect.getHeight()+1;
				g2.setClip(0,0,w,h);
				// Drawing is shifted so the union's top-left corner lands at pixel (0, 0). The
				// background fill uses the same shifted coordinates.
				g2.translate(-x,-y);

				if(background != null) {
					g2.setPaint(background);
					g2.setColor(background);
					g2.fillRect(x, y, w+1, h+1);
				}
	
				LxAbstractView._paintElements(components,g2,null,1,false,true);
				// Only both sizes equal to -1 gives the unscaled image. Anything else scales to
				// width x height.
				if(width == -1 && height == -1) {
					return image;
				} else return image.getScaledInstance(width,height,Image.SCALE_SMOOTH);
			} catch(Exception ex) {
				System.err.println(ex.getMessage());
				return null;
			}
		}
		return null;
	}
	
	static {
		// Loads the available font families up front
		GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
	}
   
}
