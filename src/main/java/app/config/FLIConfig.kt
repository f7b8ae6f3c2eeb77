/*
 * Holds the process-wide current config model, which FLIConfigManager sets, and a default schema
 * map; reading the model before it is set throws an Error.
 */
package app.config

import android.content.Context
import tv.floatleft.flicore.config.FLIConfigModel

class FLIConfig {
    companion object {
        const val tag = "FLIConfig"
        var model: FLIConfigModel? = null
        val defaultConfig = AppConfig.getSchema("1.0")

        @JvmStatic
        fun getConfig() = requireConfig()

        fun requireConfig(): FLIConfigModel {
            return model
                ?: throw Error("Attempt to access $tag before initialization.")
        }

        @JvmStatic
        fun getManager(ctx: Context) = FLIConfigManager.getValue(ctx)
    }
}
