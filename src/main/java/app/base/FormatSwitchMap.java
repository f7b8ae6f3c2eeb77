package app.base;

// Maps DataFormat.Type constants to the case labels of a switch over them.
public final class FormatSwitchMap {
    /**
     * Indexed by ordinal, so reordering Type needs no change here. Unlisted constants read 0.
     */
    public static final int[] $SwitchMap$app$main$base$DataFormat$Type = new int[DataFormat.Type.values().length];

    static {
        $SwitchMap$app$main$base$DataFormat$Type[DataFormat.Type.JSON.ordinal()] = 1;
        $SwitchMap$app$main$base$DataFormat$Type[DataFormat.Type.XML.ordinal()] = 2;
    }
}
