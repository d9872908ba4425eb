/*
 * Three alignment choices; getValue and forValue convert by declaration order, and forValue throws
 * outside 0 to 2.
 */
package com.pelbenex.incubearabicprinting;

public enum TextAlign{

    Center,
    Left,
    Right   ;
    
    public int getValue(){
        return this.ordinal();
    }
    public static TextAlign forValue(int value){
        return values()[value];
    }               

}
