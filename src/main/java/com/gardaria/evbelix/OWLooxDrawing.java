package com.gardaria.evbelix;

import com.gardaria.jloox.LxAbstractGraph;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
* OWLooxDrawing manages jloox data for the OWLooxMaker and the OWLooxViewer.
* OWLooxDrawing can build from any data supported by InputStream.
* It can also export data to any OutputStream.
*/

public class OWLooxDrawing implements Serializable {
    /**
     * Holds the jlx content as raw bytes. It stays null when the constructor's save or read fails.
     */
    private byte[] _description = null;

    /**
     * Snapshots the graph by saving it as jlx into memory, so later edits to the graph do not
     * change this drawing. Any failure is swallowed and leaves _description null.
     */
    OWLooxDrawing(LxAbstractGraph drawing) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            drawing.saveAsJLX(baos);
            _description = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
        }
    }

    /**
    * Built an OWLooxDrawing from an any InputStream.
    */
    public OWLooxDrawing(InputStream is) {
        try {
            int count;
            byte[] buffer = new byte[1000];

            // Read the whole stream by 1000 bytes blocks.
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            // A read may return fewer bytes than asked for before the end, so the loop runs until
            // the end of the stream.
            for (count = is.read(buffer); 
                    count != -1; 
                    count = is.read(buffer)) {
                content.write(buffer, 0, count);
            }
            _description = content.toByteArray();
        } catch (IOException e) {
            System.out.println("OWLooxDrawing: " + e.getMessage());
            _description = null;
        }
    }

    /**
    * Built an OWLooxDrawing from a String.
    */
    public OWLooxDrawing(String jlx) {
        // The text is turned into bytes with the platform default charset.
        this(new ByteArrayInputStream(jlx.getBytes()));
    }

    /**
    * Built an OWLooxDrawing from a jlx content in a byte array.
    */
    public OWLooxDrawing(byte jlx[]) {
        this(new ByteArrayInputStream(jlx));
    }

    /**
    * Produces the OWLooxDrawing content as a byte array.
    */
    public byte[] getByteArray() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            getStream(baos);
            byte[] bytes = baos.toByteArray();
            baos.close();
            return bytes;
        } catch (Exception e) {
            // Returns null instead of throwing when writing fails.
            return null;
        }
    }

    /**
    * Dumps the OWLooxDrawing content into an OutputStream.
    */
    public void getStream(OutputStream os) {
        // Writes the raw content. The given stream is not closed here; the caller owns it.
        try {
            DataOutputStream dos = new DataOutputStream(os);
            if (_description != null)
                dos.write(_description);
        } catch (IOException e) {
            System.out.println("OWLooxDrawing.getSteam: " + e.getMessage());
        }
    }

    /**
    * Produce the OWLooxDrawing content as a String.
    */
    public String getString() {
        return new String(getByteArray());
    }

    /**
    * Update the given LxAbstractGraph with the OWLooxDrawing content.
    */
    void set(LxAbstractGraph drawing) {
        // Loads into the given graph without clearing it; the callers here clear it first. A read
        // error is reported and leaves the graph as it was, and so does a drawing that holds nothing.
        if (_description == null)
            return;
        try {
            ByteArrayInputStream bais = 
                new ByteArrayInputStream(_description);
            drawing.readFromJLX(bais);
            bais.close();
        } catch (IOException e) {
            System.out.println("OWLooxDrawing.set: " + e.getMessage());
        }
    }
}
