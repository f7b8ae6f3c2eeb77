/*
 * Configures Glide for the app by sizing the memory cache and bitmap pool per device, setting
 * default request options, and routing URL loading through OkHttp. Glide calls applyOptions and
 * registerComponents itself when building its instance, because of the @GlideModule annotation.
 */
package tv.floatleft.flicore.util.extensions

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.bumptech.glide.signature.ObjectKey
import okhttp3.OkHttpClient
import java.io.InputStream

@GlideModule
class FliGlideApp : AppGlideModule() {
  var crossFadeFactory: DrawableCrossFadeFactory = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()

  override fun applyOptions(context: Context, builder: GlideBuilder) {
    val decodeFormat = DecodeFormat.PREFER_ARGB_8888
    // The calculator's per-device estimates are passed unchanged to the LRU caches below.
    val calculator : MemorySizeCalculator = MemorySizeCalculator.Builder(context).build()
    val memoryCacheSize = calculator.memoryCacheSize
    val bitmapPoolSize = calculator.bitmapPoolSize
    builder.setMemoryCache(LruResourceCache(memoryCacheSize.toLong()))
    builder.setBitmapPool(LruBitmapPool(bitmapPoolSize.toLong()))
    // The signature is the current time cut down to a Short, taken once when options are applied,
    // so it becomes part of every default request's cache key.
    builder.setDefaultRequestOptions((RequestOptions().format(decodeFormat).diskCacheStrategy(DiskCacheStrategy.ALL) as RequestOptions).signature(
        ObjectKey(System.currentTimeMillis().toInt().toShort())))
  }

  override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
    super.registerComponents(context, glide, registry)
    val client = OkHttpClient()
    // Replaces Glide's default GlideUrl to InputStream loader so image downloads go through this
    // OkHttpClient.
    registry.replace(GlideUrl::class.java,
        InputStream::class.java,
        OkHttpUrlLoader.Factory(client)
    )
  }
}
