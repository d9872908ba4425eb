// Stand-in for the ksoap2 library, written for this project: only what the app calls.
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * A complex value that a request carries as nested elements: one child element a property, named
 * by getPropertyInfo, holding getProperty's value.
 */
public interface KvmSerializable {
    Object getProperty(int index);

    int getPropertyCount();

    /**
     * Sets info's name (and type) for the property at index.
     */
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
