package m.b.l4;

// Maps a.c constants to the case labels of a switch over them.
public final class b {
    /**
     * One slot per a.c constant. These five get labels 1 to 5, and any other constant reads 0.
     */
    public static final int[] $SwitchMap$m$b$l4$a$c = new int[a.c.values().length];

    static {
        $SwitchMap$m$b$l4$a$c[a.c.PARKING.ordinal()] = 1;
        $SwitchMap$m$b$l4$a$c[a.c.BLOCKING.ordinal()] = 2;
        $SwitchMap$m$b$l4$a$c[a.c.CPU_ACQUIRED.ordinal()] = 3;
        $SwitchMap$m$b$l4$a$c[a.c.DORMANT.ordinal()] = 4;
        $SwitchMap$m$b$l4$a$c[a.c.TERMINATED.ordinal()] = 5;
    }
}
