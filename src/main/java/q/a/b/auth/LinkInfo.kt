/*
 * Pairs a provider name with a user id, read through renamed getters.
 */
package q.a.b.auth

data class LinkInfo(private val provider: String, private val userId: String) {
    val providerName: String
        get() = provider

    val userIdentifier: String
        get() = userId
}
