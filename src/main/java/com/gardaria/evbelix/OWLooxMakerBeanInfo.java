/*
 * Describes OWLooxMaker to JavaBeans introspection: the bean class, an icon, and two integer
 * properties, animationTimeOut and blinkingTimeOut, backed by the maker's animation and blinking
 * period accessors.
 */
package com.gardaria.evbelix;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class OWLooxMakerBeanInfo extends SimpleBeanInfo {
    public BeanDescriptor getBeanDescriptor() {
        return new BeanDescriptor(OWLooxMaker.class);
    }

    public Image getIcon(int iconKind) {
        // Every icon kind gets the same image, loaded as a resource relative to this class.
        return loadImage("ac268.gif");
    }

    public static PropertyDescriptor property(String name, String accessorSuffix, String description) throws IntrospectionException {
        // Accessors are found by name, so suffix AnimationPeriod gives getAnimationPeriod and
        // setAnimationPeriod; a missing one throws IntrospectionException.
        PropertyDescriptor descriptor = new PropertyDescriptor
            (name, 
             OWLooxMaker.class,
             "get" + accessorSuffix, "set" + accessorSuffix);
        descriptor.setShortDescription(description);
        return descriptor;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            return new PropertyDescriptor[] {
                property("animationTimeOut", "AnimationPeriod", "The animation time out"),
                property("blinkingTimeOut", "BlinkingPeriod", "The blinking time out") 
            };
        } catch (IntrospectionException e) {
            // SimpleBeanInfo returns null here, which leaves the properties to reflection.
            return super.getPropertyDescriptors();
        }
    }
}
