/*
 * Lists four access levels as plain constants with no values or behavior.
 */
package ads.tracking

enum class AccessLevel {
    OPENACCESS, UNAUTHENTICATED, UNAUTHORIZED, AUTHENTICATED
}
