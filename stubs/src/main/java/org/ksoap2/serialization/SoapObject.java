// Stand-in for the ksoap2 library, written for this project: only what the app calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A request operation with its parameters, or a reply element with its child elements, in order.
 */
public class SoapObject {
    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.name = name;
        propertyInfo.value = value;
        return addProperty(propertyInfo);
    }

    /**
     * @return the text of the named child that holds only text; "" when there is none
     */
    public String getPrimitivePropertySafelyAsString(String name) {
        for (PropertyInfo property : properties) {
            if (property.name.equals(name) && property.value instanceof SoapPrimitive)
                return property.value.toString();
        }
        return "";
    }
}
