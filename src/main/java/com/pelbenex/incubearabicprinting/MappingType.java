/*
 * Mapping variants passed to UniCode864Mapping.SetCurrentMapping, converted to and from ints by
 * declaration order.
 */
package com.pelbenex.incubearabicprinting;

public enum MappingType{

    Old,
    New,
    IntermecThermal   ;
    
    public int getValue(){
        return this.ordinal();
    }
    public static MappingType forValue(int value){
        return values()[value];
    }               

}
