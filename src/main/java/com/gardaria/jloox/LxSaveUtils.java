package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;

/**
 * Writes and reads the values of a JLX drawing: 7-bit ASCII text, one value per line. Strings are
 * quoted and escaped, <code>null</code> strings and colours are the word null, colours are
 * #AARRGGBB, and every part ends with the line EOP.
 */
final class LxSaveUtils {
    static final String END_OF_PART = "EOP";

    /**
     * Tasks run once a whole drawing is read; <code>_depth</code> counts the drawings being read.
     */
    private static final Vector _post = new Vector();
    private static int _depth = 0;

    interface PostProcessing {
        void run() throws IOException;
    }

    private LxSaveUtils() {
    }

    static void addPostProcessing(final PostProcessing p) {
        _post.add(p);
    }

    /**
     * Called before a drawing is read.
     */
    static synchronized void beginRead() {
        if (_depth++ == 0)
            _post.clear();
    }

    /**
     * Called after a drawing is read, with ok false when it failed; the outermost call runs the
     * post-processing tasks in the order they were added.
     */
    static synchronized void endRead(final boolean ok) throws IOException {
        if (--_depth > 0)
            return;
        try {
            for (int i = 0; ok && i < _post.size(); i++)
                ((PostProcessing)_post.get(i)).run();
        } finally {
            _post.clear();
        }
    }

    static void write(final OutputStream o, final String s) throws IOException {
        for (int i = 0; i < s.length(); i++)
            o.write(s.charAt(i) & 0x7f);
        o.write('\n');
    }

    /**
     * Reads one line, without its end.
     */
    static String read(final InputStream in) throws IOException {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                if (b.size() == 0)
                    throw new EOFException("Unexpected end of JLX data");
                break;
            }
            if (c != '\r')
                b.write(c);
        }
        return new String(b.toByteArray(), "US-ASCII");
    }

    static void writeInt(final OutputStream o, final int v) throws IOException {
        write(o, Integer.toString(v));
    }

    static int readInt(final InputStream in) throws IOException {
        final String s = read(in);
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new IOException("Not an int: " + s);
        }
    }

    static void writeFloat(final OutputStream o, final float v) throws IOException {
        write(o, Float.toString(v));
    }

    static float readFloat(final InputStream in) throws IOException {
        final String s = read(in);
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            throw new IOException("Not a float: " + s);
        }
    }

    static void writeDouble(final OutputStream o, final double v) throws IOException {
        write(o, Double.toString(v));
    }

    static double readDouble(final InputStream in) throws IOException {
        final String s = read(in);
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new IOException("Not a double: " + s);
        }
    }

    static void writeBoolean(final OutputStream o, final boolean v) throws IOException {
        write(o, v ? "true" : "false");
    }

    static boolean readBoolean(final InputStream in) throws IOException {
        final String s = read(in);
        if (s.equals("true"))
            return true;
        if (s.equals("false"))
            return false;
        throw new IOException("Not a boolean: " + s);
    }

    static void writeString(final OutputStream o, final String v) throws IOException {
        if (v == null) {
            write(o, "null");
            return;
        }
        final StringBuffer b = new StringBuffer("\"");
        for (int i = 0; i < v.length(); i++) {
            final char c = v.charAt(i);
            if (c == '\\')
                b.append("\\\\");
            else if (c >= 0x20 && c < 0x7f)
                b.append(c);
            else {
                final String hex = Integer.toHexString(c);
                b.append("\\u0000".substring(0, 6 - hex.length())).append(hex);
            }
        }
        write(o, b.append('"').toString());
    }

    static String readString(final InputStream in) throws IOException {
        final String s = read(in);
        if (s.equals("null"))
            return null;
        if (s.length() < 2 || s.charAt(0) != '"' || s.charAt(s.length() - 1) != '"')
            throw new IOException("Not a string: " + s);
        final StringBuffer b = new StringBuffer();
        try {
            for (int i = 1; i < s.length() - 1; i++) {
                final char c = s.charAt(i);
                if (c != '\\')
                    b.append(c);
                else if (s.charAt(++i) == '\\')
                    b.append('\\');
                else {
                    b.append((char)Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("Bad string: " + s);
        }
        return b.toString();
    }

    static void writeColor(final OutputStream o, final Color c) throws IOException {
        write(o, c == null ? "null" : "#" + Integer.toHexString(c.getRGB()));
    }

    static Color readColor(final InputStream in) throws IOException {
        final String s = read(in);
        if (s.equals("null"))
            return null;
        try {
            return new Color((int)Long.parseLong(s.substring(1), 16), true);
        } catch (RuntimeException e) {
            throw new IOException("Not a colour: " + s);
        }
    }

    /**
     * An image is kept by the URL it was loaded from.
     */
    static void writeImage(final OutputStream o, final Image img) throws IOException {
        final URL url = img == null ? null : Lx.getURLFromImage(img);
        writeString(o, url == null ? null : url.toString());
    }

    static Image readImage(final InputStream in) throws IOException {
        final String s = readString(in);
        return s == null ? null : Lx.getImage(new URL(s));
    }

    static void writeFloatArray(final OutputStream o, final float[] a) throws IOException {
        writeFloatArray(o, a, a.length);
    }

    static void writeFloatArray(final OutputStream o, final float[] a, final int len) throws IOException {
        for (int i = 0; i < len; i++)
            writeFloat(o, a[i]);
    }

    static float[] readFloatArray(final InputStream in, final int len) throws IOException {
        final float[] a = new float[len];
        for (int i = 0; i < len; i++)
            a[i] = readFloat(in);
        return a;
    }

    static void writeEndOfPart(final OutputStream o) throws IOException {
        write(o, END_OF_PART);
    }

    /**
     * Skips to the end of the current part, so that values a newer writer added are ignored.
     */
    static void readEndOfPart(final InputStream in) throws IOException {
        while (!read(in).equals(END_OF_PART))
            ;
    }
}
