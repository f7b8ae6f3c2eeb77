/*
 * Records a login or logout together with the current access level.
 */
package app.analytics.event

import ads.tracking.AccessLevel

data class AuthEvent(
    val type: Action,
    val authState: AccessLevel,
) : BaseEvent() {

    /**
     * The name comes from the Action subclass, which is "Login" or "Logout".
     */
    override val name: String get() = type.name

    sealed class Action {
        /**
         * Every shown subclass overrides this empty default.
         */
        open val name: String = ""

        class Login(val success: Boolean) : Action() {
            override val name: String get() = "Login"
        }

        object Logout : Action() {
            override val name: String get() = "Logout"
        }
    }
}
