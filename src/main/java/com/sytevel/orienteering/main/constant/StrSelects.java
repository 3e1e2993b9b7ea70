/*
 * Three selection categories numbered 0 to 2 in declaration order, each with a display label.
 */
package com.sytevel.orienteering.main.constant;

public enum StrSelects {
    BLOOD_TYPE(0, "血型"), SIZE(1, "尺寸"), GENDER(2, "性别");
    public final int value;
    public final String valueName;

    private StrSelects(int value, String valueName) {
        this.value = value;
        this.valueName = valueName;
    }
}
