/*
 * Exposes model.resolveEntry as a function over map entries.
 */
package tv.floatleft.flicore.config

class MaybeApplyResourceFunction(
        private val model: FLIConfigModel
) : (Map.Entry<*, *>) -> (Any?) {
    override fun invoke(p1: Map.Entry<*, *>): Any? = model.resolveEntry(p1)
}
