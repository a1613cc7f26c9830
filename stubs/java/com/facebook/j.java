// Stand-in for the Facebook SDK's settings class, which the app calls under the shrunk name j.
// Which two boolean settings F and E stand for can't be told from the calls: each flag is kept.
package com.facebook;

public final class j {
    public static volatile boolean flagF;
    public static volatile boolean flagE;

    private j() {
    }

    public static void F(boolean value) {
        flagF = value;
    }

    public static void E(boolean value) {
        flagE = value;
    }
}
