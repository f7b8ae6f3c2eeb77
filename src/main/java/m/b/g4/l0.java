package m.b.g4;

// Maps n0 constants to the case labels of a switch over them.
public final class l0 {
    /**
     * Sized from values() so every constant has a slot. An unlisted constant reads 0, which
     * matches no case label.
     */
    public static final int[] $SwitchMap$m$b$g4$n0 = new int[n0.values().length];

    static {
        $SwitchMap$m$b$g4$n0[n0.FIXED_PERIOD.ordinal()] = 1;
        $SwitchMap$m$b$g4$n0[n0.FIXED_DELAY.ordinal()] = 2;
    }
}
