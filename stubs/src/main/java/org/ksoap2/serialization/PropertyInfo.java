// Stand-in for the ksoap2 library, written for this project: only what the app calls.
package org.ksoap2.serialization;

/**
 * One named parameter of a request, or one child of a reply element.
 */
public class PropertyInfo {
    public static final Class STRING_CLASS = String.class;
    public static final Class LONG_CLASS = Long.class;

    public String name;
    public Object type;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
