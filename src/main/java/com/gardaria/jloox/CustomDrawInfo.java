/*
 * Holds a custom drawing made of shape, line-paint and fill-paint slots, plus corner, attachment
 * and link-join offsets. The drawing can be persisted in two ways. Java serialization goes through
 * writeObject/readObject, which carry the transient shapes as BasePath objects and rebuild them as
 * GeneralPath. A separate byte format goes through save and read on LxSaveUtils, and readTheme
 * wraps read for a fresh instance. equals checks the offsets and then delegates to
 * graphicallyEquals, which walks shapes segment by segment with a 0.001 tolerance and compares
 * paints according to their concrete type.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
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

class CustomDrawInfo implements Serializable
{
  /**
   * Default fields go first, then the shape count, then one BasePath per slot; readObject reads
   * back in exactly this order, so the two must change together.
   */
  private void writeObject(ObjectOutputStream s) throws IOException
  {
    s.defaultWriteObject();
    //write number of shapes
    s.writeInt( _shapes.length );
    //write shapes
    for (int i = 0; i < _shapes.length; i++)
    {
      s.writeObject( new BasePath( _shapes[i] ) );
    }
  }
  
  private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException
  {    
    s.defaultReadObject();
    //read number of shapes
    int len= s.readInt();
    // Only a negative count is rejected; any other count sizes the rebuilt array, so after
    // deserialization _shapes has as many slots as were written, not necessarily seven.
    if (len < 0)
      throw new InvalidObjectException("Invalid shape count: " + len);
    ArrayList shapes = new ArrayList();
    //read shapes
    for (int i = 0; i < len; i++)
    {
      // Each stored BasePath is turned back into a GeneralPath, the type the rest of the class
      // iterates over.
      shapes.add( new GeneralPath( (BasePath)s.readObject()) );
    }
    _shapes = (GeneralPath[])shapes.toArray(new GeneralPath[shapes.size()]);
  }
  
  public CustomDrawInfo()
  {
    _nbLinks= 0;
  }

  /**
   * This takes a CustomDrawInfo parameter, so it overloads Object.equals and is chosen only where
   * the argument's static type is CustomDrawInfo. The offsets are compared exactly before the more
   * expensive graphical comparison.
   */
  public boolean equals(CustomDrawInfo otherInfo)
  {
    if (otherInfo==null)
      return false;

    if (_customLinkJoinOffset != otherInfo._customLinkJoinOffset)
        return false;

    if (_cornerOffsetX != otherInfo._cornerOffsetX)
        return false;

    if (_cornerOffsetY != otherInfo._cornerOffsetY)
        return false;

    if (_attachmentOffsetX != otherInfo._attachmentOffsetX)
        return false;

    if (_attachmentOffsetY != otherInfo._attachmentOffsetY)
        return false;

    if (graphicallyEquals(otherInfo)==false)
      return false;

    return true;
  }

  /**
   * Slots are visited up to this object's array lengths, with the other object's arrays indexed in
   * step. A slot that is null on one side but not the other makes the drawings differ, while slots
   * null on both sides are skipped.
   */
  public boolean graphicallyEquals(CustomDrawInfo otherInfo)
  {
    if (otherInfo==null)
      return false;

    if (otherInfo._shapes==null)
      return false;

    // shapes
    for(int i=0; i < _shapes.length; i++)
    {
      if ((_shapes[i]==null && otherInfo._shapes[i]!=null)
           || (_shapes[i]!=null && otherInfo._shapes[i]==null))
        return false;

      // both shapes are missing
      if (_shapes[i]==null)
        continue;

      PathIterator pi= _shapes[i].getPathIterator(null);
      PathIterator opi= otherInfo._shapes[i].getPathIterator(null);

      if ((pi==null && opi!=null) || (pi!=null && opi==null))
        return false;

      // All six entries are compared for every segment type. Entries a segment does not fill keep
      // whatever earlier segments of the same shape left in these arrays.
      final double[] seg= new double[6];
      final double[] oseg= new double[6];
      while(pi.isDone()==false)
      {
        if (opi.isDone())
          return false;
        int type= pi.currentSegment(seg);
        int otherType= opi.currentSegment(oseg);
        if (type!=otherType)
          return false;

        for(int seg_idx= 0; seg_idx<seg.length; seg_idx++)
        {
          // Coordinates within 0.001 count as equal. For example, 1.0 and 1.0005 match, but 1.0
          // and 1.002 do not.
          if (Math.abs(seg[seg_idx] - oseg[seg_idx])>0.001)
            return false;
        }
        pi.next();
        opi.next();
      }
      // The other shape must not have more segments.
      if (opi.isDone()==false)
        return false;
    }

    // line paints
    if (otherInfo._linePaint==null)
      return false;

    for(int i=0; i < _linePaint.length; i++)
    {
      Paint p= _linePaint[i];
      Paint op= otherInfo._linePaint[i];

      if ((p==null && op!=null) || (p!=null && op==null))
        return false;

      // both paints are missing
      if (p==null)
        continue;

      // Paints must be of exactly the same class. For line paints only Color gets a further check,
      // so two non-Color line paints of one class are treated as equal.
      if (p.getClass()!=op.getClass())
        return false;

      if (p instanceof Color)
      {
        Color c= (Color)p;
        Color oc= (Color)op;

        if (!(c.equals(oc) && c.getAlpha()==oc.getAlpha()))
          return false;
      }
    }

    // fill paints
    if (otherInfo._fillPaint==null)
      return false;

    for(int i=0; i < _fillPaint.length; i++)
    {
      Paint p= _fillPaint[i];
      Paint op= otherInfo._fillPaint[i];

      if ((p==null && op!=null) || (p!=null && op==null))
        return false;

      // both paints are missing
      if (p==null)
        continue;

      if (p.getClass()!=op.getClass())
        return false;

      if (p instanceof Color)
      {
        Color c= (Color)p;
        Color oc= (Color)op;

        if (!(c.equals(oc) && c.getAlpha()==oc.getAlpha()))
          return false;
      }

      // Texture paints must share a fill pattern style. Foreground and background colors are
      // compared only when both sides have one, and the image is compared only for the
      // user-defined style.
      if (p instanceof Lx.JLooxTexturePaint)
      {
        int style= Lx.getFillPattern(p);
        int ostyle= Lx.getFillPattern(op);

        if (style!=ostyle)
          return false;

        Lx.JLooxTexturePaint tp= (Lx.JLooxTexturePaint)p;
        Lx.JLooxTexturePaint otp= (Lx.JLooxTexturePaint)op;

        Color fg= tp._fg;
        Color ofg= otp._fg;

        if (fg!=null && ofg!=null && !fg.equals(ofg))
          return false;

        Color bg= tp._bg;
        Color obg= otp._bg;

        if (bg!=null && obg!=null && !bg.equals(obg))
          return false;

        // user defined image pattern
        if (style==Lx.FILL_CUSTOM)
        {
          if (!tp._image.equals(otp._image))
            return false;
        }

        // Skips the gradient branch, since a texture paint needs no more checks.
        continue;
      }

      else if (p instanceof Lx.JLooxGradientPaint || p instanceof Lx.JLooxRadialGradientPaint)
      {
        // The class check above guarantees both paints are the same gradient kind, so info and
        // oinfo come from matching fields.
        Lx.GradientInfo info= null;
        Lx.GradientInfo oinfo= null;

        if (p instanceof Lx.JLooxGradientPaint)
          info= ((Lx.JLooxGradientPaint)p)._info;
        else if (p instanceof Lx.JLooxRadialGradientPaint)
          info= ((Lx.JLooxRadialGradientPaint)p)._info;

        if (op instanceof Lx.JLooxGradientPaint)
          oinfo= ((Lx.JLooxGradientPaint)op)._info;
        else if (op instanceof Lx.JLooxRadialGradientPaint)
          oinfo= ((Lx.JLooxRadialGradientPaint)op)._info;

        if (info._type!=oinfo._type)
          return false;

        if (!info._line_color.equals(oinfo._line_color))
          return false;

        if (!info._fill_color.equals(oinfo._fill_color))
          return false;

        if (info._transparent!=oinfo._transparent)
          return false;

        if (info._cyclic!=oinfo._cyclic)
          return false;

        double s_x= info._start_x;
        double s_y= info._start_y;
        double os_x= oinfo._start_x;
        double os_y= oinfo._start_y;

        // Start and end points use the same 0.001 tolerance as the shape coordinates.
        if (Math.abs(s_x-os_x)>0.001 || Math.abs(s_y-os_y)>0.001)
          return false;

        double e_x= info._end_x;
        double e_y= info._end_y;
        double oe_x= oinfo._end_x;
        double oe_y= oinfo._end_y;

        if (Math.abs(e_x-oe_x)>0.001 || Math.abs(e_y-oe_y)>0.001)
          return false;
      }
    }

    return true;

  }

  /**
   * Writes the five offsets, then shapes, line paints and fill paints, in the order read expects.
   * When _shapes is null nothing at all is written.
   */
  public void save(OutputStream out) throws IOException
  {
    if (_shapes==null)
      return;

    LxSaveUtils.writeDouble(out, _cornerOffsetX);
    LxSaveUtils.writeDouble(out, _cornerOffsetY);

    LxSaveUtils.writeDouble(out, _attachmentOffsetX);
    LxSaveUtils.writeDouble(out, _attachmentOffsetY);
    LxSaveUtils.writeDouble(out, _customLinkJoinOffset);

    /* SHAPES */

    float[] seg= new float[6];
    int type= 0;
    int len= 0;
    LxSaveUtils.writeInt(out, _shapes.length);
    for( int i=0; i < _shapes.length; i++ )
    {
      if (_shapes[i]==null)
      {
        LxSaveUtils.writeInt(out, 0);
      }
      else
      {
        // A first pass counts segments, because the count must precede them in the stream; the
        // second iterator then writes them.
        PathIterator pi= _shapes[i].getPathIterator(null);
        int segmentCount= 0;

        while(pi.isDone()==false)
        {
          segmentCount++;
          pi.next();
        }

        LxSaveUtils.writeInt(out, segmentCount);

        pi= _shapes[i].getPathIterator(null);

        while(pi.isDone()==false)
        {
          type= pi.currentSegment(seg);
          LxSaveUtils.writeInt(out, type);

          // MOVETO, LINETO and CLOSE each write 2 floats, even though CLOSE carries no
          // coordinates, so read can use the same fixed lengths. A cubic segment writes 6.
          switch(type)
          {
            case PathIterator.SEG_MOVETO:
            case PathIterator.SEG_LINETO:
            case PathIterator.SEG_CLOSE:
              len= 2;
              break;
            case PathIterator.SEG_QUADTO:
              len= 4;
              break;
            case PathIterator.SEG_CUBICTO:
              len= 6;
              break;
          }

          LxSaveUtils.writeFloatArray(out, seg, len);
          LxSaveUtils.writeEndOfPart(out);
          pi.next();
        }
      }
    }

    /* LINE PAINT */

    LxSaveUtils.writeInt(out, _linePaint.length);
    for( int i=0; i < _linePaint.length; i++ )
    {
      // Every line paint is written as a Color, so the cast requires each line slot to hold a
      // Color or null.
      LxSaveUtils.writeColor(out, (Color)_linePaint[i]);
    }

    /* FILL PAINT */

    LxSaveUtils.writeInt(out, _fillPaint.length);
    for( int i=0; i < _fillPaint.length; i++ )
    {
      Paint paint= _fillPaint[i];

      // The tag selects the encoding: C is a color, T an image pattern, S a numbered pattern
      // style, G a gradient. read() switches on the same letters. Any other slot, null included,
      // is written as N, which read() leaves null.
      if (paint instanceof Color)
      {
        LxSaveUtils.write(out, "C");
        LxSaveUtils.writeColor(out, (Color)paint);
      }
      else if (paint instanceof Lx.JLooxTexturePaint)
      {
        int style= Lx.getFillPattern(paint);
        Lx.JLooxTexturePaint tpaint= (Lx.JLooxTexturePaint)paint;

        // user defined image pattern
        if (style==Lx.FILL_CUSTOM)
        {
          LxSaveUtils.write(out, "T");
          LxSaveUtils.writeImage(out, tpaint._image);
          LxSaveUtils.writeColor(out, tpaint._fg);
          LxSaveUtils.writeColor(out, tpaint._bg);
        }
        else
        {
          LxSaveUtils.write(out, "S");
          LxSaveUtils.writeInt(out, style);
          LxSaveUtils.writeColor(out, tpaint._fg);
          LxSaveUtils.writeColor(out, tpaint._bg);
        }
      }
      else if (paint instanceof Lx.JLooxGradientPaint || paint instanceof Lx.JLooxRadialGradientPaint)
      {
        LxSaveUtils.write(out, "G");

        Lx.GradientInfo gi= null;

        if (paint instanceof Lx.JLooxGradientPaint)
          gi= ((Lx.JLooxGradientPaint)paint)._info;
        else if (paint instanceof Lx.JLooxRadialGradientPaint)
          gi= ((Lx.JLooxRadialGradientPaint)paint)._info;

        // Written as type, then 4 floats (start x, start y, end x, end y), then 2 booleans
        // (cyclic, transparent), then the fill color and the line color. read takes these two
        // colors as start and end.
        LxSaveUtils.writeInt(out, gi._type);
        LxSaveUtils.writeFloatArray(out, new float[]{gi._start_x, gi._start_y, gi._end_x, gi._end_y});
        LxSaveUtils.writeBooleanArray(out, new boolean[]{gi._cyclic, gi._transparent});
        LxSaveUtils.writeColor(out, gi._fill_color);
        LxSaveUtils.writeColor(out, gi._line_color);
      }
      else
        LxSaveUtils.write(out, "N");
    }
  }

  /**
   * Fills this object's existing arrays in place. Slots past each stored count keep the values
   * they had before.
   */
  public void read(InputStream in, String version) throws IOException
  {
    _cornerOffsetX= LxSaveUtils.readDouble(in);
    _cornerOffsetY= LxSaveUtils.readDouble(in);
    _attachmentOffsetX= LxSaveUtils.readDouble(in);
    _attachmentOffsetY= LxSaveUtils.readDouble(in);
    _customLinkJoinOffset= LxSaveUtils.readDouble(in);

    /* SHAPES */

    float[] seg= new float[6];
    int type= 0;
    int len= 0;
    int shapesCount= LxSaveUtils.readInt(in);
    // A stored count larger than the current array is rejected, since read never grows _shapes.
    if (shapesCount<0 || shapesCount>_shapes.length)
      throw new IOException("Invalid shape count: "+shapesCount);
    for( int i=0; i<shapesCount; i++ )
    {
      int segmentCount= LxSaveUtils.readInt(in);

      if (segmentCount>0)
      {
        GeneralPath gp= new GeneralPath();

        for( int j=0; j<segmentCount; j++ )
        {
          type= LxSaveUtils.readInt(in);

          // An unrecognized type leaves len as it was for the previous segment and adds nothing to
          // the path.
          switch(type)
          {
            case PathIterator.SEG_MOVETO:
            case PathIterator.SEG_LINETO:
            case PathIterator.SEG_CLOSE:
              len= 2;
              break;
            case PathIterator.SEG_QUADTO:
              len= 4;
              break;
            case PathIterator.SEG_CUBICTO:
              len= 6;
              break;
          }

          float[] coords= LxSaveUtils.readFloatArray(in, len);
          LxSaveUtils.readEndOfPart(in);

          // GeneralPath throws, for example, when lineTo comes before any moveTo. The error is
          // printed and reading continues; the floats were already consumed, so the stream stays
          // aligned.
          try
          {
            switch(type)
            {
              case PathIterator.SEG_MOVETO:
                gp.moveTo(coords[0], coords[1]);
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
              case PathIterator.SEG_CLOSE:
                gp.closePath();
                break;
            }
          }
          catch(Exception e){ e.printStackTrace(); }

          // The same path object is stored again after every segment, so the slot always holds the
          // path built so far.
          _shapes[i]= gp;
        }
      }
      else
        _shapes[i]  = null;
    }

    /* LINE PAINT */

    int paintCount= LxSaveUtils.readInt(in);
    if (paintCount<0 || paintCount>_linePaint.length)
      throw new IOException("Invalid line paint count: "+paintCount);
    for( int i=0; i<paintCount; i++ )
    {
      _linePaint[i]= LxSaveUtils.readColor(in);
    }

    /* FILL PAINT */

    paintCount= LxSaveUtils.readInt(in);
    if (paintCount<0 || paintCount>_fillPaint.length)
      throw new IOException("Invalid fill paint count: "+paintCount);
    for( int i=0; i<paintCount; i++ )
    {
      Paint paint= null;
      String tag= LxSaveUtils.read(in);

      // An "N" tag, or any tag not listed here, leaves the slot null.
      if (tag.equals("C"))
        paint= LxSaveUtils.readColor(in);
      else if (tag.equals("T"))
        paint= Lx.getFillPatternPaint  
          (LxSaveUtils.readImage(in), LxSaveUtils.readColor(in), LxSaveUtils.readColor(in));
      else if (tag.equals("S"))
        paint= Lx.getFillPatternPaint  
          (LxSaveUtils.readInt(in), LxSaveUtils.readColor(in), LxSaveUtils.readColor(in));
      else if (tag.equals("G"))
      {
        // Streams older than 2.0.2 carry no interpolation int and default to linear. The check
        // compares the version strings character by character, so for example "2.0.10" sorts below
        // "2.0.2".
        int interpolation= Lx.GradientInfo.LINEAR_GRADIENT; //linear interpolation

        if (version.compareTo("2.0.2")>=0)
          interpolation= LxSaveUtils.readInt(in);

        float[] points= LxSaveUtils.readFloatArray(in, 4);
        boolean[] flags= LxSaveUtils.readBooleanArray(in, 2);

        Color startColor= LxSaveUtils.readColor(in);
        Color endColor= LxSaveUtils.readColor(in);

        // Only the linear gradient uses flags[0] as its cyclic setting. The radial gradient
        // ignores both flags.
        if (interpolation==Lx.GradientInfo.LINEAR_GRADIENT)
          paint= Lx.getGradientPaint(points[0], points[1], startColor, points[2], points[3], endColor, flags[0]);
        else
          paint= Lx.getRadialGradientPaint(points[0], points[1], startColor, points[2], points[3], endColor);
      }

      _fillPaint[i]= paint;
    }
  }

  /**
   * Creates an empty instance with the default seven-slot arrays and fills it from the stream, so
   * the stored counts may be at most seven.
   */
  public static CustomDrawInfo readTheme(InputStream in, String version) throws IOException
  {
    CustomDrawInfo customDrawInfo= new CustomDrawInfo();

    customDrawInfo.read(in, version);

    return customDrawInfo;
  }

  //////////////////////////
  //
  // Data
  //
  //////////////////////////

  int           _nbLinks= 0;

  Rectangle2DDouble       _customDrawBounds= null;

  double        _customLinkJoinOffset= 0;

  double        _cornerOffsetX= 0;
  double        _cornerOffsetY= 0;

  double        _attachmentOffsetX= 0;
  double        _attachmentOffsetY= 0;

  BasePath      _gpb= new BasePath();
  AffineTransform _atgpb= new AffineTransform();

  /**
   * Shapes are transient because writeObject and readObject serialize them by hand through
   * BasePath.
   */
  transient GeneralPath[]  _shapes= new GeneralPath[]{ null, null, null, null, null, null, null};
  Paint[]        _linePaint= new Paint[]{ null, null, null, null, null, null, null};
  Paint[]        _fillPaint= new Paint[]{ null, null, null, null, null, null, null};
}
