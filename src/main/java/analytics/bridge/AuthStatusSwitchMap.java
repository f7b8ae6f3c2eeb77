package analytics.bridge;

import ads.tracking.AccessLevel;

// Maps AccessLevel constants to the case labels of a switch over them.
public final class AuthStatusSwitchMap {
    /**
     * Labels follow the order written below, not the enum's ordinals. The array length tracks
     * AccessLevel, so new constants get a zero slot.
     */
    public static final int[] $SwitchMap$app$main$base$service$auth$AuthStatus = new int[AccessLevel.values().length];

    static {
        $SwitchMap$app$main$base$service$auth$AuthStatus[AccessLevel.UNAUTHENTICATED.ordinal()] = 1;
        $SwitchMap$app$main$base$service$auth$AuthStatus[AccessLevel.UNAUTHORIZED.ordinal()] = 2;
        $SwitchMap$app$main$base$service$auth$AuthStatus[AccessLevel.AUTHENTICATED.ordinal()] = 3;
        $SwitchMap$app$main$base$service$auth$AuthStatus[AccessLevel.OPENACCESS.ordinal()] = 4;
    }
}
