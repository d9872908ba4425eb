/*
 * Template modes with fixed codes 0 to 2, read back by getValue; fromValue maps a code to its
 * constant and returns null for any other code.
 */
package rego.printlib.export;

public enum TemplateMode {

    TM_NONE(0),
    TM_DT_V1(1),
    TM_DT_V2(2);

    private int value;

    TemplateMode(int value) {
        this.value = value;
    }

    public static TemplateMode fromValue(int value) {
        switch (value) {
            case 0:
                return TM_NONE;
            case 1:
                return TM_DT_V1;
            case 2:
                return TM_DT_V2;
            default:
                return null;
        }
    }

    public final int getValue() {
        return this.value;
    }

}
