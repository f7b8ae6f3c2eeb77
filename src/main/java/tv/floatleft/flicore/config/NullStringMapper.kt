/*
 * Maps every string to null and ignores its input.
 */
package tv.floatleft.flicore.config

object NullStringMapper : (String) -> (Any?) {
    override fun invoke(p1: String): Any? = null
}
