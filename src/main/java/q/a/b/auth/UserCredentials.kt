/*
 * Holds login data in private fields that are read through renamed getters; only user and password
 * are required, and the other fields default to null.
 */
package q.a.b.auth

data class UserCredentials(
    private val id: String? = null,
    private val email: String? = null,
    private val user: String,
    private val password: String,
    private val firstName: String? = null,
    private val lastName: String? = null
) {
    val identifier: String?
        get() = id

    val emailAddress: String?
        get() = email

    val userName: String
        get() = user

    /**
     * Returns the plain password string as given.
     */
    val secret: String
        get() = password

    val givenName: String?
        get() = firstName

    val familyName: String?
        get() = lastName
}
