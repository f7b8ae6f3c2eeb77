/*
 * Loads the app config: an internal asset JSON becomes the first model at construction, then
 * remote JSON fetched with Fuel is merged over that internal map to replace it. Scheduler members
 * come from a delegated RefreshScheduler, which holds the task, callbacks and stopped flag used
 * here. Each finished request, whether applied or given up, schedules the next fetch after the
 * current model's refresh interval. A failed request retries the last working path first, then the
 * fallback URL string resource.
 */
package app.config

import android.content.Context
import android.util.Log
import app.R
import app.common.BuildInfo
import app.common.InstallationInfo
import app.common.SynchronizedLazy
import app.callback.Scheduler
import app.common.network.HttpStatus.Category.Success
import app.resources.readAsset
import app.ads.util.coalesceMerge
import app.view.http.contentType
import app.ads.util.toMillis
import app.ads.util.urlEncode
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.result.Result as b
import tv.floatleft.flicore.config.FLIConfigMap
import tv.floatleft.flicore.config.FLIConfigModel
import java.util.Locale

class FLIConfigManager private constructor(
    private val context: Context
) :
    Scheduler<FLIConfigModel> by RefreshScheduler() {
    override val tag = "FLIConfigManager"
    /**
     * The constructor is private, so instances come only through the companion's SynchronizedLazy
     * factory, which takes a Context.
     */
    private val options by lazy { InstallationInfo(context) }
    /**
     * Reading the asset fails with ConfigException naming the path, while a readable but invalid
     * file still yields the default config through ConfigParser.
     */
    private val internalConfig by lazy {
        val json = try {
            readAsset(context, resolveInternalPath())
        } catch (e: Exception) {
            throw ConfigException("Internal config missing at path ${resolveInternalPath()}")
        }
        ConfigParser.parse(json)
    }
    /**
     * Remote map from the latest response; it stays null when that response was not a matching
     * JSON success.
     */
    private var configMap: Map<String, Any?>? = null
    private val fallbackUrl =
        context.getString(R.string.flicore_fallback_config_url)
    private var lastWorkingPath: String? = null
    private var config: FLIConfigModel
    private val loadCallback: (b<FLIConfigModel, Exception>) -> Unit

    /**
     * Publishing here means FLIConfig.requireConfig works as soon as the manager exists.
     */
    init {
        config = FLIConfigModel(context.assets, internalConfig, options)

        FLIConfig.model = config

        // This callback only logs failures, because successes already reach listeners through
        // callbacks in requestConfig.
        loadCallback = { result ->
            result.component2()?.also { Log.e(tag, "ERROR LOADING EXTERNAL CONFIG: ${it.message}") }
        }
    }

    /**
     * It always returns config/release.json and throws only when release.json is absent from the
     * config folder and the build is not a staging variant.
     */
    private fun resolveInternalPath(): String {
        val externalResource = "config/release.json"
        var internalResource = context.resources.assets.list("config")

        return when {
            internalResource?.contains("release.json") != true && !BuildInfo.isStagingVariant() ->
                throw ConfigException("Internal config missing at path $externalResource")
            else -> externalResource
        }
    }

    private fun fetchConfig(done: (b<FLIConfigModel, Exception>) -> Unit) {
        // Storing this runnable lets the scheduler rerun the same fetch with the same callback
        // when it fires.
        task = Runnable { fetchConfig(done) }
        requestConfig(buildUrl(), done = done)
    }

    private fun requestConfig(
        path: String,
        delay: Int = DEFAULT_DELAY_MS,
        done: (b<FLIConfigModel, Exception>) -> Unit
    ) {
        // The delay value, 2000 ms by default, is used as the request timeout.
        Fuel
            .get(path)
            .timeout(delay)
            .responseString { _, response, result ->
                val json = result.component1()
                val error = result.component2()
                val outcome: b<FLIConfigModel, Exception> = if (error != null) {
                    // Worked example: built URL A fails with lastWorkingPath null, so the fallback
                    // is tried. If lastWorkingPath is B, B is tried, and if B then fails, the
                    // fallback is tried. A failing fallback ends the cycle.
                    if (path != fallbackUrl) {
                        // Retry with the last working path, or the fallback URL if that one just failed.
                        (lastWorkingPath?.takeIf { it != path } ?: fallbackUrl)
                            .also {
                                Log.w(
                                    tag,
                                    "FAILED: Loading external config from $path.\nRetrying with ${
                                        when (it) {
                                            lastWorkingPath -> "last known working path"
                                            else -> "default fallback URL"
                                        }
                                    }."
                                )
                                requestConfig(it, done = done)
                            }
                        // Skips done and rescheduling here, because the retried request does both
                        // when it finishes.
                        return@responseString
                    }
                    Log.e(tag, "Default fallback URL failed.\nSkipping this refresh cycle.")
                    b.of {
                        throw ConfigException("No working fallback external config found.")
                    }
                } else {
                    // ConfigParser returns defaults rather than null, so any accepted response
                    // yields a map to apply.
                    configMap = if (
                        Success.matches(response.statusCode) &&
                        response.contentType().contains("application/json")
                    ) {
                        updateLastWorkingPath(path)
                        ConfigParser.parse(json)
                    } else {
                        null
                    }

                    if (configMap != null) {
                        // The merge starts from internalConfig, not the previous remote config, so
                        // each refresh rebuilds from the asset.
                        applyConfig(
                            FLIConfigModel(
                                context.assets,
                                internalConfig.coalesceMerge(configMap) as FLIConfigMap,
                                options
                            )
                        )
                        callbacks.forEach { it.value(config) }
                        b.success(config)
                    } else {
                        b.of { throw ConfigException("Unable to parse json from $path") }
                    }
                }
                done(outcome)

                // Runs after done on both success and give-up, so the cycle continues after a
                // failure.
                startDelayed(config.configRefreshInterval.toMillis())
            }
    }

    fun refreshIfDue() {
        if (!isSuspended() && isActive()) {
            fetchConfig(loadCallback)
        }
    }

    /**
     * Fills the __publisher__, __platform__ and __version__ placeholders, lowercases the whole URL
     * with the default locale, including the substituted values, then URL-encodes it.
     */
    private fun buildUrl() =
        config
            .externalConfigUrl
            .replace("__publisher__", appInfo.publisher)
            .replace("__platform__", authConfig.platform)
            .replace("__version__", authConfig.formattedVersion)
            .lowercase(Locale.getDefault())
            .urlEncode()!!

    /**
     * Both fields are updated together so FLIConfig readers see the same model as this manager.
     */
    private fun applyConfig(model: FLIConfigModel) {
        config = model
        FLIConfig.model = model
    }

    /**
     * Restarts the refresh cycle stopped by stop(), with a fetch right away.
     */
    fun resume() {
        if (isSuspended()) {
            stopped = false
            fetchConfig(loadCallback)
        }
    }

    /**
     * The fetch completes asynchronously, so listeners first receive the current internal or
     * previous config.
     */
    fun start() {
        fetchConfig(loadCallback)

        callbacks.forEach { it.value(config) }
    }

    // Remember the path only when none is known yet or the known one is the fallback URL.
    private fun updateLastWorkingPath(s: String) {
        // Example: if the first success is on the fallback, a later success on URL A records A.
        // Once A is recorded, later fallback successes leave it unchanged.
        if (lastWorkingPath == null || lastWorkingPath == fallbackUrl) {
            lastWorkingPath = s
        }
    }

    class ConfigException(override val message: String?) : Exception()

    companion object :
        SynchronizedLazy<FLIConfigManager, Context>(::FLIConfigManager) {
        /**
         * Timeout in milliseconds for every request that does not pass its own.
         */
        const val DEFAULT_DELAY_MS = 2000
    }
}
