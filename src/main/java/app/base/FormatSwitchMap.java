package app.base;

// Maps ApiClient.Mode constants to the case labels of a switch over them.
public final class FormatSwitchMap {
    /**
     * Indexed by ordinal, so reordering Type needs no change here. Unlisted constants read 0.
     */
    public static final int[] $SwitchMap$app$main$base$DataFormat$Type = new int[ApiClient.Mode.values().length];

    static {
        $SwitchMap$app$main$base$DataFormat$Type[ApiClient.Mode.JSON.ordinal()] = 1;
        $SwitchMap$app$main$base$DataFormat$Type[ApiClient.Mode.XML.ordinal()] = 2;
    }
}
