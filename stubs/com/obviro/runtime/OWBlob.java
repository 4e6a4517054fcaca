/*
 * Stand-in for the runtime's blob store, which this project cannot have: a blob is looked up as a
 * class path resource of that name. Only the members the project calls.
 */
package com.obviro.runtime;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class OWBlob {
    private final byte[] _data;

    /**
     * Loads the named blob; throws an IOException when there is none.
     */
    public OWBlob(String name) throws IOException {
        _data = getBytesFromLoader(OWBlob.class.getClassLoader(), name);
        if (_data == null)
            throw new FileNotFoundException("No blob " + name);
    }

    public byte[] getData() {
        return _data;
    }

    /**
     * The bytes of a resource of the class loader, or null when it has none.
     */
    public static byte[] getBytesFromLoader(ClassLoader loader, String name) {
        InputStream in = loader == null ? null : loader.getResourceAsStream(name);
        if (in == null)
            return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
