package app.player.model

/**
 * The hosted-paywall back end's answer to sign-in and account creation; callers read only the
 * access token ("access_token" under the client's LOWER_CASE_WITH_UNDERSCORES field names).
 */
class InPlayerAccountResponse(val accessToken: String = "")
