/*
 * Adapts a Kotlin lambda to the RxJava 1 Func1 interface.
 */
package app.auth.elrara

import rx.functions.Func1

class FunctionMapper(private val function: (Any?) -> Any?) : Func1<Any?, Any?> {
    override fun call(t: Any?): Any? {
        return function.invoke(t)
    }
}
