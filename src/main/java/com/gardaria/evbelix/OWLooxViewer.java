/*
 * Displays a jloox graph loaded from an OWLooxDrawing and exchanges widget values as text.
 * setDrawing clears the graph, loads the drawing and hooks a variable listener on each dynamic
 * component; on a change, the value is read back with getValue and sent to every registered
 * OWLooxValueListener through fireValueEvent. setValue writes text into widgets by name, parsed
 * into what each widget type takes.
 */
package com.gardaria.evbelix;

import com.gardaria.jloox.LxAbstractDigit;
import com.gardaria.jloox.LxAbstractDyno;
import com.gardaria.jloox.LxAbstractMultiState;
import com.gardaria.jloox.LxAbstractPushButton;
import com.gardaria.jloox.LxAbstractText;
import com.gardaria.jloox.LxAbstractToggle;
import com.gardaria.jloox.LxAbstractValueDyno;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxVariableEvent;
import com.gardaria.jloox.LxVariableListener;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JFrame;

/**
* The graphic user interface.
*/

public class OWLooxViewer extends LxAbstractView { 
    private LxGraph _graph = null;
    /**
     * Registered listeners in the order they were added; a listener added twice is called twice.
     */
    private Vector _listeners = new Vector();

    /**
    * Build an OWLooxViewer with LxGraph by default.
    */
    public OWLooxViewer() {
        super();
        _graph = new LxGraph();
        // The same graph is kept in _graph and given to the view, so lookups and display share one
        // set of components.
        this.setGraph(_graph);
    }

    /**
    * Add an OWLooxValueListener.
    */
    public void addOWLooxValueListener(OWLooxValueListener listener) {
        _listeners.add(listener);
    }

    /**
    * Close the OWLooxViewer panel.
    */
    public void close() {
        this.setVisible(false);
    }

    /**
    * Fire a value event.
    */
    protected void fireValueEvent(OWLooxValueEvent event) {
        // Iterates a copy so a listener that adds listeners while being called does not change
        // this pass; an exception from a listener stops the loop and reaches the caller.
        Vector listeners = (Vector) _listeners.clone();
        OWLooxValueListener listener;
        for (int i = 0; i < listeners.size(); i++) {
            listener = (OWLooxValueListener) listeners.elementAt(i);
            listener.valueChanged(event);
        }
    }

    /**
    * Return an array of all used identifiers in the design.
    */
    public String[] getAllIds() {
        // Ids are the component names in graph order, one entry per component.
        String[] ids = new String[_graph.getComponentCount()];
        for (int i = 0; i < _graph.getComponentCount(); i++) {
            ids[i] = new String(_graph.getComponent(i).getName());
        }
        return ids;
    }

    /**
    * The animation and blinking periods of the drawing, in milliseconds.
    */
    public int getAnimationPeriod() {
        return getGraph().getAnimationPeriod();
    }

    public void setAnimationPeriod(int ms) {
        getGraph().setAnimationPeriod(ms);
    }

    public int getBlinkingPeriod() {
        return getGraph().getBlinkingPeriod();
    }

    public void setBlinkingPeriod(int ms) {
        getGraph().setBlinkingPeriod(ms);
    }

    /**
    * Propertie getText() of LxAbstractView.
    */
    public String getText() {
        // Always null: the viewer offers no single text value through this property.
        return null;
    }

    /**
    * Return the value of the widget with ID in the String argument.
    */
    public String getValue(String id) {
        // The first matching type in this chain decides the format: numbers come from
        // Double.toString, so 3 reads as "3.0", multi-state gives its state number, toggles and
        // push buttons give "1" or "0". A component of none of these types gets the same not-found
        // message and null as a missing id.
        LxComponent component = _graph.getComponent(id);
        if (component != null) {
            if (component instanceof LxAbstractValueDyno) {
                return 
                    Double.toString(((LxAbstractValueDyno) component).getValue());
            } else if (component instanceof LxAbstractText) {
                return ((LxAbstractText) component).getText();
            } else if (component instanceof LxAbstractDigit) {
                return Double.toString(((LxAbstractDigit) component).getValue());
            } else if (component instanceof LxAbstractMultiState) {
                return Integer.toString(((LxAbstractMultiState) component).
                    getState());
            } else if (component instanceof LxAbstractToggle) {
                return ((LxAbstractToggle) component).getState() ? "1" : "0";
            } else if (component instanceof LxAbstractPushButton) {
                return ((LxAbstractPushButton) component).getState() ?
                    "1" : "0";
            }
        } 
        System.err.println("Object \'" + id + "\' not found");
        return null;
    }

    /**
    * Main function for only test.  
    */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        OWLooxViewer viewer = new OWLooxViewer();
        frame.getContentPane().add(viewer);
        frame.setSize(new Dimension(500, 500));
        if (args.length == 1) {
            // The file is read straight into the graph without setDrawing, so no value listeners
            // are attached.
            viewer.getGraph().read(args[0]);
        }
        frame.show();
    }

    /**
    * Set a design.
    */
    public void setDrawing(OWLooxDrawing drawing) {
        // Clearing first keeps old components out, since set loads into the graph without clearing
        // it.
        _graph.removeAll();
        drawing.set(_graph);
        for (int i = 0; i < _graph.getComponentCount(); i++) {
            final LxComponent component = _graph.getComponent(i);
            if (component instanceof LxAbstractDyno) {
                try {
                    // The name is captured now, so events keep this id even if the component is
                    // renamed later; a component that cannot take a listener is skipped.
                    final String id = component.getName();
                    ((LxAbstractDyno) component).
                        addVariableListener(new LxVariableListener() {
                        public void valueChanged(LxVariableEvent event) {
                            LxComponent source = (LxComponent) event.getSource();
                            OWLooxValueEvent valueEvent = 
                                new OWLooxValueEvent(OWLooxViewer.this,
                                                     id,
                                                     getValue(id));
                            fireValueEvent(valueEvent);
                        }
                    });
                } catch (Exception e) {
                }
            }
        }
    }

    /**
    * Propertie setText of LxAbstractView.
    */
    public void setText(String text) {
        // Writes the text to the first component of the graph only.
        setValue(_graph.getComponent(0), text);
    }

    /**
    * Give a value.
    */
    private void setValue(LxComponent component, String value) {
        if (component != null) {
            try {
                // Text is tested before the numeric types, so this order decides the setter for a
                // component matching several of them. Input that does not parse is dropped with no
                // change or message.
                if (component instanceof LxAbstractText) {
                    ((LxAbstractText) component).setText(value);
                } else if (component instanceof LxAbstractValueDyno) {
                    ((LxAbstractValueDyno) component).
                        setValue(Double.parseDouble(value));
                } else if (component instanceof LxAbstractDigit) {
                    ((LxAbstractDigit) component).setValue(Double.parseDouble(value));
                } else if (component instanceof LxAbstractMultiState) {
                    ((LxAbstractMultiState) component).
                        setValue(Integer.parseInt(value));
                } else if (component instanceof LxAbstractToggle) {
                    // Numbers turn the toggle on when non-zero, so "2" is on and "0.0" off; other
                    // text goes to Boolean.parseBoolean, so only "true" in any case is on.
                    boolean on = false;
                    try {
                        double number = Double.parseDouble(value);
                        on = (number != 0.0);
                    } catch (Exception e1) {
                        on = Boolean.parseBoolean(value);
                    }
                    ((LxAbstractToggle) component).setState(on);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
    * Give a value to a widget with ID in the String argument.
    */
    public void setValue(String id, String value) {
        // Every component with this name is set, not just the first.
        for (int i = 0; i < _graph.getComponentCount(); i++) {
            LxComponent component = _graph.getComponent(i);
            if (component.getName().equals(id)) {
                setValue(component, value);
           }
        }
    }
}
