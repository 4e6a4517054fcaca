/*
 * Holds the rendering properties shared by nodes and edges: a paint, a transparency, a line
 * stroke, a line color, layer membership and an optional custom stroke that sets the line width.
 * Most setters go through a private _set method or an inner holder (PaintStyle, LineStroke). That
 * path ignores an unchanged value, stores the new one, posts an undoable edit to any undo
 * listeners and, when Lx reports style listeners active, fires a change event carrying the old
 * value. Undo edits call the same paths with fire_edit false and swap their stored value with the
 * current one. Strokes are immutable BasicStroke objects taken from a static cache in _getStroke;
 * each change builds a new stroke from the current one's other parameters. saveAsJLX and
 * readFromJLX write and read the same fields in the same order.
 */
package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.event.UndoableEditListener;

/**
 * <p>
 * An object of type <code>LxAbstractStyle</code> defines various
 * properties that are used to render a node/edge. Styles can
 * be shared among different nodes/edges. <code>LxAbstractStyle</code>
 * is the base class of <code>LxAbstractNodeStyle</code> and 
 * <code>LxAbstractEdgeStyle</code>.
 * </p>
 *
 * @see LxStyle
 * @see LxAbstractNodeStyle
 * @see LxAbstractEdgeStyle
 */

public abstract class LxAbstractStyle implements LxConstants, Serializable, Cloneable {
  /**
   * Cache of shared BasicStroke instances, keyed by Key objects that hold a hash of the stroke
   * parameters; entries are only added, in _getStroke.
   */
  private static final Hashtable
    _strokes = new Hashtable();
  
  /**
   * Lookup key reused by every _getStroke call; its value is changed in place while that
   * synchronized method holds the lock.
   */
  private static final Key
    _key = new Key();

  /**
   * Style listeners told about layer, color, paint, stroke and transparency changes; clone gives
   * the copy its own empty set.
   */
  private Listeners
    _bndl_lstnrs = new Listeners();
  
  /**
   * Stays null until the first undo listener is added and is reset to null when the last one is
   * removed, so every fire site checks it for null first.
   */
  private UndoEditListeners
    _undo_lstnrs = null;

  /**
   * Wrapper around the current Paint; a null paint inside it means no fill, which is what
   * _readPaint returns for FILL_EMPTY.
   */
  private PaintStyle
    _paint = null;
  
  private float
    _transparency = 1f;
  
  /**
   * Holds the current BasicStroke, which is replaced by a new or cached stroke on each change and
   * never modified.
   */
  private LineStroke
  _line_stroke = null;
  
  /**
   * The constructors set black or the graph's default; _setLineColor, equals and hashCode call
   * methods on this value.
   */
  private Color
    _line_color = null;
  
  /**
   * The style's own layers object; getLayers hands out a copy, while _getLayers and the setters
   * work on this instance directly.
   */
  private LxLayers
    _layers = null;
  
  /**
   * Null for a plain stroke; when set, the line width is the custom stroke's maximum pattern
   * height divided by 2.
   */
  private LxCustomStroke
    _customStroke = null;
  
  /**
   * Width that was in effect before a custom stroke took over; it is read only while _customStroke
   * is non-null.
   */
  private float
    _oldThickness = 0;
  
  /**
   * Undo path for custom strokes: the caller supplies the width to restore, and _oldThickness is
   * left untouched. Example: width 2, then a custom stroke of pattern height 6 makes the width 3
   * and the edit stores (null, 2); undo calls this with (null, 2), giving width 2, and the edit
   * then holds (cs, 3) for redo.
   */
  private void setCustomStroke(LxCustomStroke cs, float oldThickness, boolean fireUndo) {
	  // The edit records the current custom stroke and width before anything changes, so it can
	  // swap them back.
	  if (fireUndo && _undo_lstnrs != null) {
		  _undo_lstnrs.fireHappened(
				  this,
				  new CustomStrokeEdit(this, _customStroke, getLineThickness())
		  );
	  }
	  
	  if (cs != null) {
		  // Cap, join, miter limit and dashes are copied from the current stroke so only the width
		  // changes.
		  BasicStroke bs = (BasicStroke)_getLineStroke();
		  int cap = bs.getEndCap();
		  int join = bs.getLineJoin();
		  float miter = bs.getMiterLimit();
		  float dashes[] = bs.getDashArray();
		  float dash_phase = bs.getDashPhase();
		  
		  BasicStroke stroke = _getStroke(
				  cs.getMaxPatternHeight() / 2f,
				  cap,
				  join,
				  miter,
				  dashes,
				  dash_phase
		  );
		  
		  // Passing false keeps a separate stroke edit off the undo list because the custom-stroke
		  // edit already covers this change; strokeChanged still reaches style listeners when they
		  // are active.
		  _line_stroke.set(stroke, false);
		  // Gives the custom stroke a reference back to the style that uses it.
		  cs.setParentStyle(this);
	  } else {
		  BasicStroke bs = (BasicStroke)_getLineStroke();
		  int cap = bs.getEndCap();
		  int join = bs.getLineJoin();
		  float miter = bs.getMiterLimit();
		  float dashes[] = bs.getDashArray();
		  float dash_phase = bs.getDashPhase();
		  
		  BasicStroke stroke = _getStroke(
				  oldThickness,
				  cap,
				  join,
				  miter,
				  dashes,
				  dash_phase
		  );
		  // With no custom stroke, only the width changes, to the thickness the caller passed.
		  _line_stroke.set(stroke, false);
	  }
	  
	  _customStroke = cs;
  }
  
  /**
   * Sets a custom stroke for the edge style
   * 
   * @param cs
   * 			the custom stroke, or <code>null</code> to restore the previous thickness
   */
  public void setCustomStroke(LxCustomStroke cs) {
	  // Records the previous custom stroke and the current width, so undo restores both through
	  // the private overload.
	  if (_undo_lstnrs != null) {
		  _undo_lstnrs.fireHappened(
				  this,
				  new CustomStrokeEdit(this, _customStroke, getLineThickness())
		  );
	  }
	  
	  if (cs != null) {
		  // The thickness is saved before a first custom stroke takes over the width, so a later
		  // call with null can restore it; replacing one custom stroke by another keeps it.
		  if (_customStroke == null) {
			  _oldThickness = getLineThickness();
		  }
		  BasicStroke bs = (BasicStroke)_getLineStroke();
		  int cap = bs.getEndCap();
		  int join = bs.getLineJoin();
		  float miter = bs.getMiterLimit();
		  float dashes[] = bs.getDashArray();
		  float dash_phase = bs.getDashPhase();
		  
		  BasicStroke stroke = _getStroke(
				  cs.getMaxPatternHeight() / 2f,
				  cap,
				  join,
				  miter,
				  dashes,
				  dash_phase
		  );
		  
		  _line_stroke.set(stroke, false);
		  cs.setParentStyle(this);
	  } else {
		  // Example: width 2, then a custom stroke of height 6 saves 2 and sets width 3; a second
		  // custom stroke of height 10 keeps 2 and sets width 5; null then returns to width 2.
		  // With no custom stroke active, the current width is kept.
		  BasicStroke bs = (BasicStroke)_getLineStroke();
		  int cap = bs.getEndCap();
		  int join = bs.getLineJoin();
		  float miter = bs.getMiterLimit();
		  float dashes[] = bs.getDashArray();
		  float dash_phase = bs.getDashPhase();
		  
		  BasicStroke stroke = _getStroke(
				  _customStroke != null ? _oldThickness : getLineThickness(),
				  cap,
				  join,
				  miter,
				  dashes,
				  dash_phase
		  );
		  _line_stroke.set(stroke, false);
	  }
	  
	  _customStroke = cs;
  }
  
 /**
  * Returns the custom stroke associated with the edge charactersitics
  * 
  * @return
  * 		the custom stroke or <code>null</code> if undefined
  */
  public LxCustomStroke getCustomStroke() {
	  return _customStroke;
  }

  /**
   * <p>
   * Constructs an <code>LxAbstractStyle</code> object having default
   * parameter values.
   * </p>
   */
  public LxAbstractStyle() {
    // Defaults: no paint, transparency 1, solid line of width 1, black, and a new LxLayers.
    _setup();
  }
  
  /**
   * <p>
   * Constructs an <code>LxAbstractStyle</code> object having
   * values as specified by an instance of type
   * <code>LxAbstractGraph</code>.
   * </p>
   *
   * @param graph a graph to be used to obtain default parameter values.
   */
  public LxAbstractStyle(final LxAbstractGraph graph) {
    if(graph != null) {
      // The graph's default layers are cloned so this style owns its layers object and changes to
      // it do not reach the graph's defaults.
      _setup(
	     graph.getDefaultPaint(),
	     graph.getDefaultTransparency(),
	     graph.getDefaultDashes(),
	     graph.getDefaultLineThickness(),
	     graph.getDefaultLineColor(),
	     (LxLayers)graph.getDefaultLayers().clone()
	     );
    } else {
      _setup();
    }
  }

  /**
   * Do not use the <code>clone()</code> method to create identical styles.
   * In order to create an identical style instantiate a style
   * of equal type with the 
   * <code>LxAbstractStyle(LxAbstractGraph)</code> constructor
   * and use the <code>LxAbstractStyle</code> get/set methods.
   * The <code>clone()</code> method does not clone
   * the undoable edit listeners nor the bundle
   * listeners.
   *
   * @see #LxAbstractStyle(LxAbstractGraph)
   */
  public Object clone() {
    try {
      // super.clone copies field references, so the copy would still share listeners and the inner
      // holders, which are bound to this style.
      final LxAbstractStyle s = (LxAbstractStyle)super.clone();
      s._undo_lstnrs = null;
      // s.new binds the listener set to the clone, so its events name the clone as their source.
      s._bndl_lstnrs = s.new Listeners();
      // Rebuilding through s._setup gives the clone fresh PaintStyle and LineStroke holders bound
      // to it; getLayers supplies a separate copy of the layers.
      s._setup(
	       getPaint(),
	       getTransparency(),
	       getLineDashes(),
	       getLineThickness(),
	       getLineColor(),
	       getLayers()
	       );
      // _setup builds a stroke with default cap, join, miter limit and dash phase; the clone keeps
      // this style's own stroke.
      s._line_stroke._val = _line_stroke._val;
      return s;
    } catch(final Exception e) { }
    // Reached only if cloning threw, in which case the caller gets null.
    return null;
  }

  /**
   * Writes the style as a part of its element's JLX record: paint, transparency, line color,
   * thickness, dashes, layers, and the custom stroke's class name followed by its own values.
   */
  void saveAsJLX(final OutputStream o) throws IOException {
    _savePaint(o, getPaint());
    LxSaveUtils.writeFloat(o, getTransparency());
    LxSaveUtils.writeColor(o, getLineColor());
    // A custom stroke derives the width, so the thickness it replaced is written instead.
    LxSaveUtils.writeFloat(o, _customStroke != null ? _oldThickness : getLineThickness());
    final float dashes[] = getLineDashes();
    // The count is written even when zero, so the reader knows whether an array follows; zero
    // reads back as no dashes.
    LxSaveUtils.writeInt(o, dashes == null ? 0 : dashes.length);
    if(dashes != null) {
      LxSaveUtils.writeFloatArray(o, dashes);
    }
    // Layers are written as a count followed by the indices that are set; with layers 0 and 3 set
    // this writes 2, 0, 3.
    int n = 0;
    for(int i = 0 ; i < NUM_LAYERS ; i++) {
      if(_layers.getLayer(i)) {
        n++;
      }
    }
    LxSaveUtils.writeInt(o, n);
    for(int i = 0 ; i < NUM_LAYERS ; i++) {
      if(_layers.getLayer(i)) {
        LxSaveUtils.writeInt(o, i);
      }
    }
    // Null is written when there is no custom stroke; readFromJLX reads null and then skips the
    // stroke's own values.
    LxSaveUtils.writeString(o, _customStroke == null ? null : _customStroke.getClass().getName());
    if(_customStroke != null) {
      _customStroke.saveToJLX(o);
    }
    LxSaveUtils.writeEndOfPart(o);
  }

  /**
   * Reads what <code>saveAsJLX</code> wrote.
   */
  void readFromJLX(final InputStream in, final String version) throws IOException {
    // Each read must match saveAsJLX's write order, or every later field is read from the wrong
    // bytes.
    setPaint(_readPaint(in));
    setTransparency(LxSaveUtils.readFloat(in));
    setLineColor(LxSaveUtils.readColor(in));
    // The thickness is restored before any custom stroke is installed, so setCustomStroke records
    // it as the width to return to when the style had no custom stroke yet.
    setLineThickness(LxSaveUtils.readFloat(in));
    final int n_dashes = LxSaveUtils.readInt(in);
    setLineDashes(n_dashes == 0 ? null : LxSaveUtils.readFloatArray(in, n_dashes));
    final LxLayers layers = new LxLayers();
    // Layer 0 is cleared first so the result holds only the indices read from the stream.
    layers.setLayer(0, false);
    for(int i = LxSaveUtils.readInt(in) ; i > 0 ; i--) {
      layers.setLayer(LxSaveUtils.readInt(in), true);
    }
    setLayers(layers);
    final String stroke = LxSaveUtils.readString(in);
    if(stroke != null) {
      final LxCustomStroke cs;
      try {
        // The stroke class is created through its no-argument constructor; a missing class, a
        // failed construction or a class that is not an LxCustomStroke all end in IOException.
        cs = (LxCustomStroke)Class.forName(stroke).newInstance();
      } catch(final Exception e) {
        throw new IOException("Unknown custom stroke: " + stroke);
      }
      // The new stroke reads its own values before it is installed, so its pattern height is known
      // when setCustomStroke derives the width.
      cs.readFromJLX(in);
      setCustomStroke(cs);
    }
    LxSaveUtils.readEndOfPart(in);
  }

  /**
   * Writes a paint as <code>Lx</code> rebuilds it: its fill pattern, then for a gradient its
   * gradient values, otherwise its colors and, for a custom fill, its image.
   */
  private static void _savePaint(final OutputStream o, final Paint p) throws IOException {
    // A gradient fill with no gradient info attached is saved as empty, so it reads back as a null
    // paint.
    int fill = Lx.getFillPattern(p);
    final Lx.GradientInfo info =
      p instanceof Lx.JLooxGradientPaint ? ((Lx.JLooxGradientPaint)p)._info :
      p instanceof Lx.JLooxRadialGradientPaint ? ((Lx.JLooxRadialGradientPaint)p)._info : null;
    if(fill == Lx.FILL_GRADIENT && info == null) {
      fill = Lx.FILL_EMPTY;
    }
    LxSaveUtils.writeInt(o, fill);
    // Gradient fields are written as type, the four points, cyclic, transparent, then two colors;
    // _readPaint reads them back in this order.
    if(fill == Lx.FILL_GRADIENT) {
      LxSaveUtils.writeInt(o, info._type);
      LxSaveUtils.writeFloatArray(o, new float[] { info._start_x, info._start_y, info._end_x, info._end_y });
      LxSaveUtils.writeBoolean(o, info._cyclic);
      LxSaveUtils.writeBoolean(o, info._transparent);
      LxSaveUtils.writeColor(o, info._fill_color);
      LxSaveUtils.writeColor(o, info._line_color);
    } else if(fill != Lx.FILL_EMPTY) {
      LxSaveUtils.writeColor(o, Lx.getFillForegroundColor(p));
      LxSaveUtils.writeColor(o, Lx.getFillBackgroundColor(p));
      // Only a custom fill carries an image, written after its two colors.
      if(fill == Lx.FILL_CUSTOM) {
        LxSaveUtils.writeImage(o, ((Lx.JLooxTexturePaint)p)._image);
      }
    }
  }

  private static Paint _readPaint(final InputStream in) throws IOException {
    final int fill = LxSaveUtils.readInt(in);
    // An empty fill writes nothing after its code, so the read stops here with no paint.
    if(fill == Lx.FILL_EMPTY) {
      return null;
    }
    if(fill == Lx.FILL_GRADIENT) {
      final int type = LxSaveUtils.readInt(in);
      final float pts[] = LxSaveUtils.readFloatArray(in, 4);
      final boolean cyclic = LxSaveUtils.readBoolean(in);
      final boolean transparent = LxSaveUtils.readBoolean(in);
      final Lx.GradientInfo info = new Lx.GradientInfo(
        pts[0], pts[1], pts[2], pts[3], cyclic,
        LxSaveUtils.readColor(in), LxSaveUtils.readColor(in), transparent, type);
      // The saved gradient type chooses between a radial and a linear gradient paint built from
      // the same info.
      return type == Lx.GradientInfo.RADIAL_GRADIENT ?
        Lx._getRadialGradientPaint(info) : Lx._getGradientPaint(info);
    }
    final Color fg = LxSaveUtils.readColor(in);
    final Color bg = LxSaveUtils.readColor(in);
    // A custom fill reads its image after the two colors, matching _savePaint.
    if(fill == Lx.FILL_CUSTOM) {
      return Lx.getFillPatternPaint(LxSaveUtils.readImage(in), fg, bg);
    }
    return Lx.getFillPatternPaint(fill, fg, bg);
  }

  /**
   * Styles are equal when paint, transparency, stroke parameters, line color and layers match; the
   * custom stroke and the listeners are not compared.
   */
  public boolean equals(final Object o) {
    if(this == o) {
      return true;
    }
    if(!(o instanceof LxAbstractStyle)) {
      return false;
    }
    final LxAbstractStyle s = (LxAbstractStyle)o;
    // _paint.equals and _line_stroke.equals resolve to the holders' typed overloads, because the
    // arguments here are statically PaintStyle and LineStroke.
    return
      _paint.equals(s._paint)                      &&
      _transparency == s._transparency             &&
      _line_stroke.equals(s._line_stroke)          &&
      _line_color.equals(s._line_color)            &&
      _layers.equals(s._layers);
  }
  
  public int hashCode() {
    // Mixes the hashes of the same fields equals compares, using + and | and then masking with &
    // of the layers hash.
    return (
	    (_paint.hashCode() +
	     Float.floatToIntBits(_transparency)) |
	    (_line_stroke._val.hashCode() +
	     _line_color.hashCode()))            &
	    (_layers.hashCode());
  }
  
  // Returns a shared stroke instance, cached by a hash of its parameters.
  static synchronized BasicStroke _getStroke(
				final float width,
				final int cap,
				final int join,
				final float miterlimit,
				final float dash[],
				final float dash_phase)
  {
    // Width, join, cap and miter limit are folded in with factor 31; dash phase and each dash
    // length join the hash only when a dash array is present.
    int hash = ((Float.floatToIntBits(width) * 31 +
		join) * 31 +
      cap) * 31 +
      Float.floatToIntBits(miterlimit);
    
    if(dash != null) {
      hash = hash * 31 +
	Float.floatToIntBits(dash_phase);
      for(int i = 0 ; i < dash.length ; i++) {
	hash = hash * 31 +
	  Float.floatToIntBits(dash[i]);
      }
    }
    // The lookup reuses the shared static _key, changing its value in place, so callers are
    // serialized. On a miss, or when the cached stroke has other parameters with the same hash, a
    // clone is stored so later lookups cannot change the key held by the table.
    final BasicStroke stroke = new BasicStroke(width, cap, join, miterlimit, dash, dash_phase);
    // A hit returns the shared instance, so two styles with the same stroke parameters end up
    // holding the same BasicStroke.
    BasicStroke s = (BasicStroke)_strokes.get(_key.set(hash));
    // When a different stroke has the same hash, the new stroke replaces it under that key.
    if(s == null || !s.equals(stroke)) {
      s = stroke;
      _strokes.put(_key.clone(), s);
    }
    return s;
  }

  /**
   * <p>
   * Adds <code>LxStyleListener</code> objects.
   * </p>
   *
   * @see LxStyleListener
   */
  public void addStyleListener(final LxStyleListener listener) {
    _bndl_lstnrs.add(listener);
  }

  public void addUndoableEditListener(final UndoableEditListener listener) {
    // Undo listeners are created only when needed, which is why every fire site checks for null.
    if(_undo_lstnrs == null) {
      _undo_lstnrs = new UndoEditListeners();
    }
    _undo_lstnrs.add(listener);
  }
  
  /**
   * <p>
   * Returns a boolean indicating whether the style is
   * drawn on the requested layer.
   * </p>
   */
  public boolean getLayer(final int layer) {
    return _layers.getLayer(layer);
  }
  
  /**
   * <p>
   * Returns a map indicating on which layers
   * the style is drawn.
   * </p>
   */
  public LxLayers getLayers() {
    // A copy, so callers cannot change the style's layers without going through the setters and
    // their edits.
    return (LxLayers)_layers.clone();
  }

  public Color getLineColor() {
    return _line_color;
  }
  
  public float[] getLineDashes() {
    // Null means a solid line.
    return _line_stroke._val.getDashArray();
  }
  
  /**
   * <p>
   * Returns the line thickness.
   * </p>
   */
  public float getLineThickness() {
    return _line_stroke._val.getLineWidth();
  }
  
  public int getLineCap() {
    return _line_stroke._val.getEndCap();
  }
  
  public int getLineJoin() {
    return _line_stroke._val.getLineJoin();
  }
  
  public Paint getPaint() {
    return _paint._val;
  }
  
  public float getTransparency() {
    return _transparency;
  }

  public boolean isOnLayer(final LxLayers layers) {
    // True when this style and the given set share at least one layer.
    return _layers.intersects(layers);
  }

  /**
   * <p>
   * Removes a bundle listener of
   * <code>LxStyleListener</code> type.
   * </p>
   *
   * @see LxStyleListener
   * @see #addStyleListener
   */
  public void removeStyleListener(final LxStyleListener listener) {
    _bndl_lstnrs.remove(listener);
  }

  public void removeUndoableEditListener(final UndoableEditListener listener) {
    // Emptying the set drops it back to null, which stops edit objects from being built.
    _undo_lstnrs.remove(listener);
    if(_undo_lstnrs.getSize() == 0) {
      _undo_lstnrs = null;
    }
  }
  
  /**
   * <p>
   * Sets a style's layers. A potentially existing
   * assignment is overwritten.
   * </p>
   */
  public void setLayers(final LxLayers layers) {
    _setLayers(layers, true);
  }

  /**
   * <p>
   * Sets whether this style is drawn on the given layer.
   * </p>
   */
  public void setLayer(final int layer, final boolean state) {
    _setLayers(layer, state, true);
  }

  public void setLineColor(final Color color) {
    _setLineColor(color, true);
  }
  
  public void setLineDashes(final float[] dash) {
    // Dash, thickness, cap and join changes each build a new stroke from the current one's other
    // parameters.
    _line_stroke.setDashes(dash);
  }
  
  /**
   * <p>
   * Sets the line thickness. If a custom stroke is set, the
   * thickness is derived from its pattern height instead.
   * </p>
   */
  public void setLineThickness(final float thickness) {
	  // With a custom stroke the argument is ignored and the width is reset from the stroke; a
	  // pattern height of 8 gives width 4.
	  if (getCustomStroke() == null) {
		  _line_stroke.setThickness(thickness);
	  } else {
		  _line_stroke.setThickness(getCustomStroke().getMaxPatternHeight() / 2f);
	  }
  }

  public void setLineCap(final int style) {
    _line_stroke.setLineCap(style);
  }
  
  public void setLineJoin(final int join) {
    _line_stroke.setLineJoin(join);
  }
  
  public void setPaint(final Paint p) {
    _paint.set(p, true);
  }

  public void setTransparency(final float t) {
    _setTransparency(t, true);
  }
  
  LxLayers _getLayers() {
    return _layers;
  }

  Stroke _getLineStroke() {
    // LineStroke always holds a BasicStroke, which is what lets setCustomStroke cast the result.
    return _line_stroke._val;
  }
  
  private void _setLayers(final LxLayers layers, final boolean fire_edit) {
    // An unchanged assignment posts no edit and fires no event.
    if(_layers.equals(layers)) {
      return;
    }
    // The snapshot is always taken: the edit and the event both need the old layers.
    final LxLayers old = (LxLayers)_layers.clone();
    // Copies into the existing layers object rather than keeping the caller's, so the style's
    // object stays its own.
    _layers.setLayers(layers);
    if(fire_edit &&
       _undo_lstnrs != null)
    {
      _undo_lstnrs.fireHappened(
				this,
				new LayersEdit(this, old)
				);
    }
    // The event fires even when fire_edit is false, so listeners also learn of undo changes.
    if(Lx.isStyleListenerActivated()) {
      _bndl_lstnrs.fireLayersChanged(old);
    }
  }

  private void _setLayers(final int layer,
			  final boolean state,
			  final boolean fire_edit)
  {
    // Changing only one layer bit; if it already has the requested state, nothing is recorded.
    if(_layers.getLayer(layer) == state) {
      return;
    }
    final LxLayers old = (LxLayers)_layers.clone();
    _layers.setLayer(layer, state);
    if(fire_edit &&
       _undo_lstnrs != null)
    {
      _undo_lstnrs.fireHappened(
				this,
				new LayersEdit(this, old)
				);
    }
    if(Lx.isStyleListenerActivated()) {
      _bndl_lstnrs.fireLayersChanged(old);
    }
  }

  private void _setLineColor(final Color c, final boolean fire_edit) {
    final Color old = _line_color;
    // Equal colors count as no change, so no edit or event is produced.
    if(old.equals(c)) {
      return;
    }
    _line_color = c;
    if(fire_edit &&
       _undo_lstnrs != null)
    {
      _undo_lstnrs.fireHappened(
				this,
				new LineColorEdit(this, old)
				);
    }
    if(Lx.isStyleListenerActivated()) {
      _bndl_lstnrs.fireLineColorChanged(old);
    }
  }

  private void _setTransparency(final float transp, final boolean fire_edit) {
    final float old = _transparency;
    // Exact float comparison; any different value, however small the step, counts as a change.
    if(transp == old) {
      return;
    }
    _transparency = transp;
    if(fire_edit &&
       _undo_lstnrs != null)
    {
      _undo_lstnrs.fireHappened(
				this,
				new TransparencyEdit(this, old)
				);
    }
    if(Lx.isStyleListenerActivated()) {
      _bndl_lstnrs.fireTransparencyChanged(old);
    }
  }

  private void _setup() {
    _setup(null, 1f, null, 1.0f, Color.black, new LxLayers());
  }
  
  private void _setup(final Paint paint,
		      final float transparency,
		      final float dash[],
		      final float thickness,
		      final Color line_color,
		      final LxLayers layers)
  {
    // Builds new holders bound to this instance; both constructors and clone rely on this.
    _paint = new PaintStyle(paint);
    _transparency = transparency;
    _line_stroke = new LineStroke(dash, thickness);
    _line_color = line_color;
    _layers = layers;
  }
  
  interface Marker {
  }

  /**
   * Undo step for transparency; _setValue takes over the value held by another TransparencyEdit.
   */
  private static final class TransparencyEdit extends LooxCollapsableEdit {
    private static final String
      TRANSPARENCY_UNDO = "transparencyUndo";

    private float _val = 1f;
    
    public TransparencyEdit(final LxAbstractStyle style, final float value) {
      super(style, Resources.get(TRANSPARENCY_UNDO, "transparency"));
      _val = value;
    }

    void _setValue(final LooxCollapsableEdit edit) {
      _val = ((TransparencyEdit)edit)._val;
    }
    
    /**
     * Swaps the stored and current values, so the next call reverses this one.
     */
    void _undoEdit(final boolean fire) {
      final LxAbstractStyle style = (LxAbstractStyle)_getHost();
      final float old = style.getTransparency();
      style._setTransparency(_val, false);
      _val = old;
    }
  }

  private static final class PaintStyleEdit extends LooxCollapsableEdit {
    private static final String
      PAINT_UNDO = "paintUndo";

    private Paint _val = null;
    
    public PaintStyleEdit(final LxAbstractStyle style, final Paint value) {
      super(style, Resources.get(PAINT_UNDO, "paint"));
      _val = value;
    }

    void _setValue(final LooxCollapsableEdit edit) {
      _val = ((PaintStyleEdit)edit)._val;
    }
    
    /**
     * Applies the stored paint without posting a new edit, then keeps the replaced paint for the
     * reverse step.
     */
    void _undoEdit(final boolean fire) {
      final LxAbstractStyle style = (LxAbstractStyle)_getHost();
      final Paint old = style.getPaint();
      style._paint.set(_val, false);
      _val = old;
    }
  }

  /**
   * An inner class so set can reach the style's undo and style listeners.
   */
  private final class PaintStyle implements Serializable {
    private Paint _val = null;
    
    PaintStyle(final Paint p) {
      _val = p;
    }

    /**
     * Two null paints are equal, and null against a non-null paint is not.
     */
    public boolean equals(final PaintStyle s) {
      if(this == s) {
	return true;
      }
      final Paint p1 = _val, p2 = s._val;
      if(p1 == null && p2 == null) {
	return true;
      }
      if(p1 == null || p2 == null) {
	return false;
      }
      return p1.equals(p2);
    }
    
    public int hashCode() {
      if(_val != null) {
	return _val.hashCode();
      }
      // Constant for the no-paint case, so equal (null) holders hash alike.
      return 1;
    }

    public void set(final Paint p, final boolean fire_edit) {
      final Paint old = _val;
      // Identity covers two nulls; a null old value with a non-null new one counts as a change.
      final boolean eql =
	p == old ||
	(old != null && old.equals(p));
      if(eql) {
	return;
      }
      _val = p;
      if(fire_edit &&
	 _undo_lstnrs != null)
      {
	_undo_lstnrs.fireHappened(
				  LxAbstractStyle.this,
				  new PaintStyleEdit(LxAbstractStyle.this, old)
				  );
      }
      if(Lx.isStyleListenerActivated()) {
	_bndl_lstnrs.firePaintChanged(old);
      }
    }
  }

  private final class Listeners extends Listener implements Serializable {
    /**
     * Each fire method passes a Feeder that builds one LxStyleEvent holding the old value and
     * calls the matching LxStyleListener method on each listener.
     */
    public void fireLayersChanged(final LxLayers old) {
      fire(
	   new Feeder() {
	     public Object getEvent(final Object evt) {
	       return new LxStyleEvent(
				       LxAbstractStyle.this,
				       571,
				       old
				       );
	     }
	     
	     public void fire(final Object l, final Object evt) {
	       ((LxStyleListener)l).layersChanged((LxStyleEvent)evt);
	     }
	   }
	   );
    }

    public void fireLineColorChanged(final Color oldColor) {
      fire(
	   new Feeder() {
	     public Object getEvent(final Object evt) {
	       return new LxStyleEvent(
				       LxAbstractStyle.this,
				       570,
				       oldColor
				       );
	     }
	     
	     public void fire(final Object l, final Object evt) {
	       ((LxStyleListener)l).lineColorChanged((LxStyleEvent)evt);
	     }
	   }
	   );
    }

    public void firePaintChanged(final Paint oldValue) {
      fire(
	   new Feeder() {
	     public Object getEvent(final Object evt) {
	       return new LxStyleEvent(
				       LxAbstractStyle.this,
				       567,
				       oldValue
				       );
	     }
	     
	     public void fire(final Object l, final Object evt) {
	       ((LxStyleListener)l).paintChanged((LxStyleEvent)evt);
	       
	     }
	   }
	   );
    }

    public void fireStrokeChanged(final Stroke oldValue) {
      fire(
	   new Feeder() {
	     public Object getEvent(final Object evt) {
	       return new LxStyleEvent(
				       LxAbstractStyle.this,
				       569,
				       oldValue
				       );
	     }
	     
	     public void fire(final Object l, final Object evt) {
	       ((LxStyleListener)l).strokeChanged((LxStyleEvent)evt);
	       
	     }
	   }
	   );
    }

    public void fireTransparencyChanged(final float oldValue) {
      fire(
	   new Feeder() {
	     public Object getEvent(final Object evt) {
	       return new LxStyleEvent(
				       LxAbstractStyle.this,
				       568,
				       oldValue
				       );
	     }
	     
	     public void fire(final Object l, final Object evt) {
	       ((LxStyleListener)l).transparencyChanged((LxStyleEvent)evt);
	       
	     }
	   }
	   );
    }
  }
  
  private static final class LineStrokeEdit extends LooxCollapsableEdit {
    private static final String
      LINE_STROKE_UNDO = "line-strokeUndo";

    private Stroke _val;
    
    public LineStrokeEdit(final LxAbstractStyle style, final Stroke value) {
      super(style, Resources.get(LINE_STROKE_UNDO, "line stroke"));
      _val = value;
    }

    void _setValue(final LooxCollapsableEdit edit) {
      _val = ((LineStrokeEdit)edit)._val;
    }
    
    /**
     * Reinstalls the stored stroke without posting an edit and keeps the replaced stroke for the
     * reverse step.
     */
    void _undoEdit(final boolean fire) {
      final LxAbstractStyle style = (LxAbstractStyle)_getHost();
      final Stroke old = style._getLineStroke();
      style._line_stroke.set(_val, false);
      _val = old;
    }
  }
  
  /**
   * Undo step that swaps the custom stroke and the line width together, because the width depends
   * on the custom stroke.
   */
  private static final class CustomStrokeEdit extends LooxUndoableEdit {
	  private static final String
	  CUSTOM_STROKE_UNDO = "custom-strokeUndo";
	  
	  private LxCustomStroke _valCS = null;
	  private float _thickness = 1.0f;
	  
	  public CustomStrokeEdit(final LxAbstractStyle style, final LxCustomStroke value, float thickness) {
		  super(style, Resources.get(CUSTOM_STROKE_UNDO, "custom stroke"));
		  _valCS = value;
		  _thickness = thickness;
	  }
	  
	  void _setValue(final LooxUndoableEdit edit) {
		  _valCS = ((CustomStrokeEdit)edit)._valCS;
		  _thickness = ((CustomStrokeEdit)edit)._thickness;
	  }
	  
	  /**
	   * Uses the private setCustomStroke with fireUndo false, so undoing posts no new edit and
	   * leaves _oldThickness as it is.
	   */
	  void _undoEdit(final boolean fire) {
		  final LxAbstractStyle style = (LxAbstractStyle)_getHost();
		  final LxCustomStroke old = style.getCustomStroke();
		  final float old_thickness = style.getLineThickness();
		  style.setCustomStroke(_valCS, _thickness, false);
		  _valCS = old;
		  _thickness = old_thickness;
	  }
  }

  private static final class LineColorEdit extends LooxUndoableEdit {
    private static final String
      LINE_COLOR_UNDO = "line-colorUndo";

    private Color _val = null;
    
    public LineColorEdit(final LxAbstractStyle style, final Color value) {
      super(style, Resources.get(LINE_COLOR_UNDO, "line color"));
      _val = value;
    }

    /**
     * Swaps the stored color with the current one through _setLineColor without posting a new
     * edit.
     */
    void _undoEdit(final boolean fire) {
      final LxAbstractStyle style = (LxAbstractStyle)_getHost();
      final Color old = style.getLineColor();
      style._setLineColor(_val, false);
      _val = old;
    }
  }

  private static final class LayersEdit extends LooxUndoableEdit {
    private static final String
      LAYERS_UNDO = "layersUndo";

    private LxLayers _val = null;
    
    public LayersEdit(final LxAbstractStyle style, final LxLayers value) {
      super(style, Resources.get(LAYERS_UNDO, "layer assignment"));
      _val = value;
    }

    void _undoEdit(final boolean fire) {
      final LxAbstractStyle style = (LxAbstractStyle)_getHost();
      // A copy: _setLayers changes the style's own layers object in place.
      final LxLayers old = style.getLayers();
      style._setLayers(_val, false);
      _val = old;
    }
  }

  /**
   * The BasicStroke is transient and written by hand in writeObject, because BasicStroke is not
   * serializable.
   */
  private final class LineStroke implements Serializable {
    private transient BasicStroke _val;

    public LineStroke(final float[] dash, final float thickness) {
      // 10 is the default miter limit of BasicStroke.
      _val = LxAbstractStyle._getStroke(
					thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f
					);
    }
    
    /**
     * Compares the stroke parameters field by field, with two null dash arrays counting as equal.
     */
    public boolean equals(final LineStroke s) {
      if(this == s) {
	return true;
      }
      if(_val.getLineWidth() == s._val.getLineWidth() &&
	 _val.getEndCap() == s._val.getEndCap() &&
	 _val.getLineJoin() == s._val.getLineJoin() &&
	 _val.getMiterLimit() == s._val.getMiterLimit() &&
	 _val.getDashPhase() == s._val.getDashPhase())
      {
	final float dashes[] = _val.getDashArray(), other_dashes[] = s._val.getDashArray();
	if(dashes == null && other_dashes == null) {
	  return true;
	} else {
	  if(dashes == null || other_dashes == null ||
	     dashes.length != other_dashes.length)
	  {
	    return false;
	  }
	  for(int i = 0 ; i < dashes.length ; i++) {
	    if(dashes[i] != other_dashes[i]) {
	      return false;
	    }
	  }
	  return true;
	}
      }
      return false;
    }
    
    private void readObject(final ObjectInputStream s)
      throws IOException, ClassNotFoundException
    {
      // Fields are read in writeObject's order and passed through _getStroke, so deserialized
      // styles share cached strokes.
      s.defaultReadObject();
      final float width = s.readFloat();
      final float miter_limit = s.readFloat();
      final float dash_phase = s.readFloat();
      final float dash[] = (float[])s.readObject();
      final int end_cap = s.readInt();
      final int line_join = s.readInt();
      _val = LxAbstractStyle._getStroke(width, end_cap, line_join, miter_limit, dash, dash_phase);
    }

    /**
     * No equality check here; setDashes, setThickness, setLineCap and setLineJoin return early
     * when nothing changes.
     */
    public void set(final Stroke value, final boolean fire_edit) {
      final Stroke old = _val;
      _val = (BasicStroke)value;
      if(fire_edit &&
	 _undo_lstnrs != null)
      {
	_undo_lstnrs.fireHappened(
				  LxAbstractStyle.this,
				  new LineStrokeEdit(LxAbstractStyle.this, old)
				  );
      }
      
      if(Lx.isStyleListenerActivated()) {
	_bndl_lstnrs.fireStrokeChanged(old);
      }
    }

    public void setDashes(final float[] dash) {
      final float old[] = _val.getDashArray();
      // Two nulls match through ==; distinct arrays such as [4, 2] and [4, 2] match through
      // Arrays.equals, while null against an array counts as a change.
      final boolean eql = dash == old ||
	(old != null && dash != null &&
	 Arrays.equals(old, dash));
      if(eql) {
	return;
      }
      set(
	  LxAbstractStyle._getStroke(
				     _val.getLineWidth(),
				     _val.getEndCap(),
				     _val.getLineJoin(),
				     _val.getMiterLimit(),
				     dash,
				     _val.getDashPhase()
				     ),
	  true
	  );
    }

    public void setThickness(final float thickness) {
      // Exact float comparison, so a width that differs only by rounding still builds a new
      // stroke.
      if(thickness == _val.getLineWidth()) {
	return;
      }
      set(
	  LxAbstractStyle._getStroke(
				     thickness,
				     _val.getEndCap(),
				     _val.getLineJoin(),
				     _val.getMiterLimit(),
				     _val.getDashArray(),
				     _val.getDashPhase()
				     ),
	  true
	  );
    }

    public void setLineCap(final int style) {
      if(style == _val.getEndCap()) {
	return;
      }
      set(
	  LxAbstractStyle._getStroke(
				     _val.getLineWidth(),
				     style,
				     _val.getLineJoin(),
				     _val.getMiterLimit(),
				     _val.getDashArray(),
				     _val.getDashPhase()
				     ),
	  true
	  );
    }

    public void setLineJoin(final int style) {
      if(style == _val.getLineJoin()) {
	return;
      }
      set(
	  LxAbstractStyle._getStroke(
				     _val.getLineWidth(),
				     _val.getEndCap(),
				     style,
				     _val.getMiterLimit(),
				     _val.getDashArray(),
				     _val.getDashPhase()
				     ),
	  true
	  );
    }

    /**
     * Writes the stroke's parameters in the order readObject reads them back.
     */
    private void writeObject(final ObjectOutputStream s) throws IOException {
      s.defaultWriteObject();
      s.writeFloat(_val.getLineWidth());
      s.writeFloat(_val.getMiterLimit());
      s.writeFloat(_val.getDashPhase());
      s.writeObject(_val.getDashArray());
      s.writeInt(_val.getEndCap());
      s.writeInt(_val.getLineJoin());
    }
  }

  /**
   * Mutable wrapper whose equality and hash are the stored int, so different stroke parameters
   * with the same hash share one table slot.
   */
  private static final class Key implements Cloneable {
    private int _key = 0;
    
    public Key set(final int hash) {
      _key = hash;
      return this;
    }

    public int hashCode() {
      return _key;
    }
    
    public boolean equals(final Object o) {
      if(this == o) {
	return true;
      }
      if(!(o instanceof Key)) {
	return false;
      }
      return _key == ((Key)o)._key;
    }

    public Object clone() {
      // A field-by-field copy of the single int is enough for a key stored in the cache.
      try {
	return super.clone();
      } catch(final Exception e) { }
      return null;
    }
  }

}
