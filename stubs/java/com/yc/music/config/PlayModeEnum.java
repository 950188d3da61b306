// Stand-in for the com.yc.music audio player library, which no registry serves: the play modes stored as ints.
package com.yc.music.config;

public enum PlayModeEnum {
    LOOP(0), SHUFFLE(1), SINGLE(2);

    private final int value;

    PlayModeEnum(int value) { this.value = value; }

    public int value() { return value; }

    /** The mode stored as value, or LOOP for an unknown value. */
    public static PlayModeEnum valueOf(int value) {
        for (PlayModeEnum mode : values()) {
            if (mode.value == value) return mode;
        }
        return LOOP;
    }
}
