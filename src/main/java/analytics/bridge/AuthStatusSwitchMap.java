package analytics.bridge;

import app.main.base.service.auth.AuthStatus;

// Maps AuthStatus constants to the case labels of a switch over them.
public final class AuthStatusSwitchMap {
    /**
     * Labels follow the order written below, not the enum's ordinals. The array length tracks
     * AuthStatus, so new constants get a zero slot.
     */
    public static final int[] $SwitchMap$app$main$base$service$auth$AuthStatus = new int[AuthStatus.values().length];

    static {
        $SwitchMap$app$main$base$service$auth$AuthStatus[AuthStatus.UNAUTHENTICATED.ordinal()] = 1;
        $SwitchMap$app$main$base$service$auth$AuthStatus[AuthStatus.UNAUTHORIZED.ordinal()] = 2;
        $SwitchMap$app$main$base$service$auth$AuthStatus[AuthStatus.AUTHENTICATED.ordinal()] = 3;
        $SwitchMap$app$main$base$service$auth$AuthStatus[AuthStatus.OPENACCESS.ordinal()] = 4;
    }
}
