/*
 * Maps the stored integer codes 0 to 6 to color constants, and a table built once from values()
 * lets lookupByCode turn a saved code back into its constant.
 */
package com.lannorel.pdf.utils;

import java.util.HashMap;
import java.util.Map;

public enum RenderPDFColor {
    NORMAL(0),
    BLACK(1),
    GREEN(2),
    GREY(3),
    LIGHTYellow(4),
    ALMONDYellow(5),
    BLUE(6),;

    private final int code;

    RenderPDFColor(Integer code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    private static final Map<Integer, RenderPDFColor> valuesByCode = new HashMap<>(values().length);

    static {
        for (RenderPDFColor type : values()) {
            valuesByCode.put(type.getCode(), type);
        }
    }

    /**
     * Returns null for any code not in the table.
     */
    public static RenderPDFColor lookupByCode(Integer code) {
        return valuesByCode.get(code);
    }

}
