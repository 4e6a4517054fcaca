package com.gardaria.evbelix;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the six netpbm variants, P1 to P6, into rows of opaque ARGB ints.
 */
class PpmDecoder extends ImageDecoder {
    private int type;

    private static final int PBM_ASCII = 1;
    private static final int PGM_ASCII = 2;
    private static final int PPM_ASCII = 3;
    private static final int PBM_RAW = 4;
    private static final int PGM_RAW = 5;
    private static final int PPM_RAW = 6;

    /**
     * Width and height stay -1 until readHeader has run.
     */
    private int width = -1;
    private int height = -1;
    private int maxval;
    /**
     * -1 means no bits are buffered, so readBit loads the next byte.
     */
    private int bitshift = -1;
    private int bits;

    public PpmDecoder(InputStream is) {
        super(is);
    }

    /**
     * Fix depth. 
     * @param sample
     * @return int
     */
    private int fixDepth(int sample) {
        // Rescales a sample from 0..maxval to 0..255 with rounding. For maxval 15 and sample 7:
        // (1785 + 7) / 15 = 119.
        return (sample * 255 + (maxval / 2)) / maxval;
    }

    /**
     * Gets the height.
     * @return Returns a int
     */
    int getHeight() {
        return height;
    }

    /**
     * Gets the width.
     * @return Returns a int
     */
    int getWidth() {
        return width;
    }

    private static int makeRgb(int r, int g, int b) {
        // Alpha is forced to 0xff. r, g and b must lie in 0..255, or they spill into the
        // neighbouring channels.
        return (0xff000000 | (r << 16) | (g << 8) | b);
    }

    /**
     * Read bit. 
     * @param is
     * @return boolean
     * @throws IOException
     */
    private boolean readBit(InputStream is) throws IOException {
        if (bitshift == -1) {
            bits = readByte(is);
            bitshift = 7;
        }
        // Bits are taken most significant first: bitshift 7 reads the high bit of the byte.
        boolean bit = (((bits >> bitshift) & 0x1) != 0) ? true : false;
        bitshift--;
        return bit;
    }

    /**
     * Read byte. 
     * @param is
     * @return int
     * @throws IOException
     */
    private static int readByte(InputStream is) throws IOException {
        // End of stream becomes an EOFException, so a truncated file fails instead of yielding -1
        // as data.
        int c = is.read();
        if (c == -1) {
            throw new EOFException();
        }
        return c;
    }

    /**
     * Read char. 
     * @param is
     * @return char
     * @throws IOException
     */
    private static char readChar(InputStream is) throws IOException {
        char c = (char) readByte(is);
        // '#' starts a comment that runs to the end of the line. The line-end character is
        // returned, so a comment acts as whitespace.
        if (c == '#') {
            do {
                c = (char) readByte(is);
            } while (c != '\n' && c != '\r');
        }
        return c;
    }

    /**
     * Read header. 
     * @param is
     * @throws IOException
     */
    void readHeader(InputStream is) throws IOException {
        char magic1 = (char) readByte(is);
        char magic2 = (char) readByte(is);

        // The magic number is 'P' followed by a digit from 1 to 6, which picks the variant.
        if (magic1 != 'P') {
            throw new IOException("not a PBM/PGM/PPM file");
        }

        switch (magic2) {
        case '1':
            type = PBM_ASCII;
            break;
        case '2':
            type = PGM_ASCII;
            break;
        case '3':
            type = PPM_ASCII;
            break;
        case '4':
            type = PBM_RAW;
            break;
        case '5':
            type = PGM_RAW;
            break;
        case '6':
            type = PPM_RAW;
            break;
        default:
            throw new IOException("not a standard PBM/PGM/PPM file");
        }

        width = readInt(is);
        height = readInt(is);

        // PBM has no maxval field because its pixels are single bits.
        if (type != PBM_ASCII && type != PBM_RAW) {
            maxval = readInt(is);
        }
    }

    /**
     * Read int. 
     * @param is
     * @return int
     * @throws IOException
     */
    private static int readInt(InputStream is) throws IOException {
        // Skips whitespace and comments, then reads decimal digits. The character that ends the
        // number is consumed: "12 " gives 12 and uses up the space.
        char c = readNonwhiteChar(is);
        if (c < '0' || c > '9') {
            throw new IOException("junk in file where integer should be");
        }

        int value = 0;
        do {
            value = value * 10 + c - '0';
            c = readChar(is);
        } while (c >= '0' && c <= '9');

        return value;
    }

    /**
     * Read nonwhite char. 
     * @param is
     * @return char
     * @throws IOException
     */
    private static char readNonwhiteChar(InputStream is) throws IOException {
        char c;
        do {
            c = readChar(is);
        } while (c == ' ' || c == '\t' || c == '\n' || c == '\r');
        return c;
    }

    /**
     * Read row. 
     * @param is
     * @param row
     * @param pixels
     * @throws IOException
     */
    void readRow(InputStream is, int row, int pixels[]) throws IOException {
        int gray = 0;
        int pixel = 0;
        // P4 rows are padded to whole bytes, so each row starts on a new byte.
        bitshift = -1;

        // Fills exactly width entries, so pixels must hold at least width ints.
        for (int x = 0; x < width; x++) {
            switch (type) {
            case PBM_RAW:
                // In PBM, 1 is black and 0 is white.
                if (readBit(is)) {
                    pixel = 0xff000000;
                } else {
                    pixel = 0xffffffff;
                }
                break;
            case PGM_RAW:
                gray = readByte(is);
                if (maxval != 255) {
                    gray = fixDepth(gray);
                }
                pixel = makeRgb(gray, gray, gray);
                break;
            case PPM_RAW:
                int r = readByte(is);
                int g = readByte(is);
                int b = readByte(is);
                if (maxval != 255) {
                    r = fixDepth(r);
                    g = fixDepth(g);
                    b = fixDepth(b);
                }
                pixel = makeRgb(r, g, b);
                break;
            case PBM_ASCII:
                // Each pixel is one character, whitespace between pixels skipped. Anything other
                // than '1' or '0' throws.
                char c = readNonwhiteChar(is);
                if (c == '1') {
                    pixel = 0xff000000;
                } else if (c == '0') {
                    pixel = 0xffffffff;
                } else {
                    throw new IOException("illegal PBM bit");
                }
                break;
            case PGM_ASCII:
                gray = fixDepth(readInt(is));
                pixel = makeRgb(gray, gray, gray);
                break;
            case PPM_ASCII:
                r = fixDepth(readInt(is));
                g = fixDepth(readInt(is));
                b = fixDepth(readInt(is));
                pixel = makeRgb(r, g, b);
                break;
            }
            pixels[x] = pixel;
        }
    }
}
