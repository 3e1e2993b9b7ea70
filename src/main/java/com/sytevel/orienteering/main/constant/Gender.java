/*
 * Maps each gender to a numeric code (MAN 1, WOMAN 0) and a display label.
 */
package com.sytevel.orienteering.main.constant;

public enum Gender {
    MAN(1, "男"), WOMAN(0, "女");
    public final int value;
    public final String valueName;

    private Gender(int value, String valueName) {
        this.value = value;
        this.valueName = valueName;
    }
}
