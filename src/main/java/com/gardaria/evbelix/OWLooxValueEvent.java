/*
 * Carries one widget change from an OWLooxViewer: the viewer as source, the widget's name as id,
 * and its value as the text that getValue produces.
 */
package com.gardaria.evbelix;

import java.util.EventObject;

/**
* This class provide an event for value change. 
*/
public class OWLooxValueEvent extends EventObject {
    private String _id;
    private String _value; 

    public OWLooxValueEvent(OWLooxViewer source, String id, String value) {
        super(source);
        _id = id;
        _value = value;
    }

    public String getID() {
        return _id;
    }
    
    public String getValue() {
        return _value;
    }

    public String toString() {
        return "OWLooxValueEvent : " + "ID = " + _id + " value = " + _value;
    }
}
