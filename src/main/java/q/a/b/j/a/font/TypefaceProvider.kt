/*
 * Subclasses supply a font name and asset path. The typeface loads once, on first access, and
 * stays null if loading throws NullPointerException; cacheKey is fontName plus "sp".
 */
package q.a.b.j.a.font

import android.content.res.AssetManager
import android.graphics.Typeface

abstract class TypefaceProvider(private val assets: AssetManager) {

    abstract val fontName: String

    abstract val fontPath: String

    val cacheKey: String by lazy { fontName + "sp" }

    val typeface: Typeface? by lazy {
        try {
            Typeface.createFromAsset(assets, fontPath)
        } catch (npe: NullPointerException) {
            null
        }
    }
}
