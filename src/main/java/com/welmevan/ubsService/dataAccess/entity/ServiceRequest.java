package com.welmevan.ubsService.dataAccess.entity;

/**
 * One parameter of a SOAP request: its name, its type (a class such as PropertyInfo.STRING_CLASS
 * or PropertyInfo.LONG_CLASS) and its value, copied into a PropertyInfo when the request is built.
 */
public class ServiceRequest {

    private String name;
    private Object type;
    private Object value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
