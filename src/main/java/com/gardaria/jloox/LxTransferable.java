/*
 * Holds copies of JLoox components so they can be transferred under one custom data flavor. The
 * constructor copies the array through _copyData, which clones every component, then points each
 * cloned link at the matching handles among the copies. _getHandle maps an original handle to its
 * copy by searching the original array in parallel with the copied one, recursing into container
 * children.
 */
package com.gardaria.jloox;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * LxTransferable is a Transferable carrying copies of JLoox components.
 */
public final class LxTransferable implements Transferable {
    
    public static final DataFlavor jlooxFlavor =
	new DataFlavor(LxComponent[].class, "JLoox objects");
		
    private final LxComponent[] _data;

    /**
     * Instantiates a transferable for the given data.
     * Components composing the data are cloned automatically
     * and dangling links are removed.
     */
    public LxTransferable(LxComponent[] data) {
	_data = _copyData(data);
    }
	
    static LxComponent[] _copyData(LxComponent[] data) {
	return _copyData(data, false);
    }
	
    static LxComponent[] _copyData(LxComponent[] data,
				   boolean doNotRemoveDanglingLinks) {
	if (data == null) {
	    return null;
	}
	    
	LxComponent[] nc = new LxComponent[data.length];
	    
	for (int i = 0; i < data.length; i++) {
	    nc[i] = (LxComponent) data[i].clone();
	    nc[i]._addNotify(null);
	}
	    
	int undefined = 0;
	for (int i = 0; i < data.length; i++) {
	    final LxComponent cp = nc[i];
	    if (cp instanceof LxAbstractLink) {
		LxAbstractLink l = (LxAbstractLink) cp;
		LxHandle h1 = _getHandle(l.getHandle1(), data, nc);
		LxHandle h2 = _getHandle(l.getHandle2(), data, nc);
		// A handle returned unchanged by _getHandle had no counterpart among the copies (or no
		// owning component), so the link is dropped unless the caller asked to keep such links.
		if (!doNotRemoveDanglingLinks &&
		    (h1 == l.getHandle1() || h2 == l.getHandle2())) {
		    nc[i] = null;
		    undefined++;
		}
		else {
		    l.setHandles(h1, h2);
		}
	    }
	}
		
	// Compacts the array in order, skipping dropped links; for example, 5 components with 2
	// dropped links yield a 3-element array.
	if (undefined != 0) {
	    LxComponent[] tmp = nc;
	    nc = new LxComponent[data.length - undefined];
		
	    int pos = 0;
	    for (int i = 0; i < data.length; i++) {
		final LxComponent cp = tmp[i];
		if (cp != null) {
		    nc[pos++] = cp;
		}
	    }
	}

	return nc;
    }
	
    private static LxHandle _getHandle(LxHandle h,
				       LxComponent[] data,
				       LxComponent[] ndata) {
	LxComponent cp = h.getComponent();
	if (cp == null) {
	    return h;
	}
	for (int i = 0; i < data.length; i++) {
	    final LxComponent c = ndata[i];
	    // Dangling links already removed from the copy
	    if (c == null) {
		continue;
	    }
	    final int hc = c.getHandleCount();
	    // Once the owner is found, the copy's handle at the same index is preferred, then any
	    // equal handle, and otherwise a clone is added to the copy.
	    if (cp == data[i]) {
		final int count = cp.getHandleCount();
		for (int j = 0; j < count; j++) {
		    if (h == cp.getHandle(j)) {
			if (j < hc && h.equals(c.getHandle(j))) {
			    return c.getHandle(j);
			}
			for (int k = 0; k < count; k++) {
			    if (k < hc && h.equals(c.getHandle(k))) {
				return c.getHandle(k);
			    }
			}
			// No matching handle in the copy: add a clone of it.
			LxHandle cloned = (LxHandle) h.clone();
			c.addHandle(cloned);
			h = cloned;
			break;
		    }
		}
		break;
	    }
	    else if (c instanceof LxContainer) {
		LxContainer cn = (LxContainer) data[i];
		LxContainer cnn = (LxContainer) c;
		LxHandle hh = _getHandle(h, cn.getComponents(),
					 cnn.getComponents());
		if (hh != h) {
		    h = hh;
		    break;
		}
	    }
	}
	return h;
    }
	
    public Object getTransferData(DataFlavor flavor)
	throws UnsupportedFlavorException, IOException {
	if (!jlooxFlavor.equals(flavor)) {
	    throw new UnsupportedFlavorException(flavor);
	}
	// Returns the stored array itself rather than a new copy.
	return _data;
    }

    public DataFlavor[] getTransferDataFlavors() {
	return new DataFlavor[] { jlooxFlavor };
    }
	
    public boolean isDataFlavorSupported(DataFlavor flavor) {
	return flavor.equals(jlooxFlavor);
    }
}
