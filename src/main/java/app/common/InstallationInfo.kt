/*
 * Collects app, install and device details for a Context, mostly as lazy properties that read
 * package info, Build constants, display metrics and settings on first access and then keep that
 * value for this instance. The installation id comes from InstallIdPrefs and is created there the
 * first time it is needed. buildInfo joins the fields into one string marked with braces, brackets
 * and && separators, and format swaps those markers for plain-text or HTML equivalents, while
 * toString gives a shorter comma-separated summary. Because this is a data class whose only
 * constructor value is ctx, equality and hashing depend on the context alone.
 */
package app.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import app.ads.util.replaceMultiple
import app.ads.util.sha1
import app.prefs.AppPrefs.InstallIdPrefs
import java.lang.reflect.Field
import java.util.Locale
import java.util.UUID

/**
 * HardwareIds is suppressed for the whole class because androidId reads
 * Settings.Secure.ANDROID_ID.
 */
@SuppressLint("HardwareIds")
data class InstallationInfo(
    private val ctx: Context
) {

    companion object {
        const val NAME = "InstallationInfo"
    }

    private val prefsStorage: InstallIdPrefs = InstallIdPrefs(ctx)

    val appName: String by lazy {
        // labelRes is the string resource id of the application label, resolved here through the
        // context's resources.
        with(ctx) { getString(packageInfo.applicationInfo.labelRes) }
    }

    val appIdentifier: String by lazy { packageInfo.packageName }

    val versionName: String by lazy {
        packageInfo.versionName
    }

    val versionCode: Long by lazy {
        // From API 28, longVersionCode also carries versionCodeMajor in its upper 32 bits; older
        // releases only have the int versionCode, which is widened here so both branches yield a
        // Long.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toLong()
        }
    }

    val formattedVersion: String by lazy { versionName }

    val userLanguage: String by lazy { Locale.getDefault().displayLanguage }

    val installationId: String by lazy {
        ensureInstallationId()
    }

    val androidId: String by lazy {
        // The raw setting value is passed through the sha1 extension before it is returned.
        @Suppress("HardwareIds")
        Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID).sha1()
    }

    /**
     * Combines two DeviceInfo checks into one of four labels; a device that fails both checks
     * yields "Android Mobile".
     */
    val platform: String by lazy {
        "${if (DeviceInfo.isFireOs(ctx)) "Fire" else "Android"} ${if (DeviceInfo.isTv(ctx)) "TV" else "Mobile"}"
    }

    /**
     * Build.MODEL is shown through deviceNames when it is a key there and raw otherwise, followed
     * by the release string, so a model "XYZ1" that is absent from the map, on release 13, gives
     * "XYZ1 | 13".
     */
    val platformModel: String by lazy {
        "${if (deviceNames.containsKey(Build.MODEL)) deviceNames[Build.MODEL] else Build.MODEL} | ${Build.VERSION.RELEASE}"
    }

    private val osVersion: String by lazy {
        // Name of the VERSION_CODES constant matching the running SDK level; the last match wins.
        val fields = Build.VERSION_CODES::class.java.fields
        val codeNames = ArrayList<Field>()
        // Only the int constants: under Robolectric the class also carries an instrumentation field.
        for (field in fields) {
            // Static fields ignore the object argument of getInt, so passing the class object
            // still reads the constant's value.
            if (field.type == Int::class.javaPrimitiveType && field.getInt(Build.VERSION_CODES::class) == Build.VERSION.SDK_INT) {
                codeNames.add(field)
            }
        }
        // Stays UNKNOWN when no int constant equals SDK_INT.
        var codeNameName = "UNKNOWN"
        codeNames.forEach { codeNameName = it.name }
        // BASE_OS exists only from API 23, so older releases drop that last segment; on SDK 33 the
        // result starts "Android OS | TIRAMISU | 33 | ".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            "${if (DeviceInfo.isFireOs(ctx)) "Fire OS" else "Android OS"} | $codeNameName | ${Build.VERSION.SDK_INT} | ${Build.VERSION.BASE_OS}"
        } else {
            "${if (DeviceInfo.isFireOs(ctx)) "Fire OS" else "Android OS"} | $codeNameName | ${Build.VERSION.SDK_INT}"
        }
    }

    /**
     * A plain property, so it is filled during construction; the lazy platformModel reads it only
     * after the constructor has finished, and keys must equal Build.MODEL exactly, spaces and
     * parentheses included.
     */
    private val deviceNames: Map<String, String> = mapOf(
        //---FIRE TV DEVICES---
        "AFTB" to "Fire TV (Gen 1)",
        "AFTS" to "Fire TV (Gen 2)",
        "AFTN" to "Fire TV (Gen 3)",
        "AFTA" to "Fire TV Cube (Gen 1)",
        "AFTM" to "Fire TV Stick (Gen 1)",
        "AFTT" to "Fire TV Stick (Gen 2)",
        "AFTMM" to "Fire TV Stick 4K",
        "AFTEAMR311" to "Fire TV Edition - Insignia HD (2018-2020)",
        "AFTJMST12" to "Fire TV Edition - Insignia 4K (2018)",
        "AFTBAMR311" to "Fire TV Edition - Toshiba HD (2018-2020)",
        "AFTKMST12" to "Fire TV Edition - Toshiba 4K (2018/2019)",
        "AFTRS" to "Fire TV Edition - Element 4K (2017)",
        "AFTS0001" to "Fire TV Edition JVC 4k UHD Smart (2019)",
        "AFTEU014" to "Fire TV Edition - Grundig Vision 7 4K (2019)",
        "AFTR" to "Fire TV Cube (2nd Gen)",
        "AFTEUFF014" to "Fire TV Edition - Grundig OLED 4K (2019)",
        "AFTEU011" to "Fire TV Edition - Grundig Vision 6 HD (2019)",
        "AFTLE" to "Fire TV Edition - Onida HD (2019)",
        "AFTSO001" to "Fire TV Edition - JVC 4K (2019)",

        //---AMAZON TABLETS---
        "KFONWI" to "Fire HD 8 (2020, 10th Gen)",
        "KFMAWI" to "Fire HD 10 (2019, 9th Gen)",
        "KFMUWI" to "Fire 7 (2019, 9th Gen)",
        "KFKAWI" to "Fire HD 8 (2018, 8th Gen)",
        "KFSUWI" to "Fire HD 10 (2017, 7th Gen)",
        "KFDOWI" to "Fire HD 8 (2017, 7th Gen)",
        "KFAUWI" to "Fire 7 (2017, 7th Gen)",
        "KFGIWI" to "Fire HD 8 (2016, 6th Gen)",
        "KFTBWI" to "Fire HD 10 (2015, 5th Gen)",
        "KFMEWI" to "Fire HD 8 (2015, 5th Gen)",
        "KFFOWI" to "Fire (2015, 5th Gen)",
        "KFSAWA (WAN)" to "Fire HDX 8.9 (2014, 4th Gen)",
        "KFSAWI (Wi-Fi)" to "Fire HDX 8.9 (2014, 4th Gen)",
        "KFASWI" to "Fire HD 7 (2014, 4th Gen)",
        "KFARWI" to "Fire HD 6 (2014, 4th Gen)"
    )

    val screenResolution: String by lazy {
        "${ctx.resources.displayMetrics.widthPixels}x${ctx.resources.displayMetrics.heightPixels}"
    }

    /**
     * Fetched with flags 0 for the app's own package, shared by the name and version properties,
     * and resolved when the first of them is read.
     */
    private val packageInfo: PackageInfo by lazy {
        val manager: PackageManager = ctx.packageManager
        manager.getPackageInfo(ctx.packageName, 0)
    }

    /**
     * Each entry uses "[label:] value" and entries are separated by "&&", with no separator after
     * the last one; building the string forces every lazy property it names, including the
     * installation id.
     */
    private fun buildInfo(): String {
        with(StringBuilder()) {
            // The braces are literal and $NAME is interpolated, giving "{InstallationInfo}".
            append("{$NAME}")
            append("[appName:] $appName&&")
            append("[appIdentifier:] $appIdentifier&&")
            append("[versionName:] $versionName&&")
            append("[versionCode:] $versionCode&&")
            append("[formattedVersion:] $formattedVersion&&")
            append("[userLanguage:] $userLanguage&&")
            append("[installationId:] $installationId&&")
            append("[osVersion:] $osVersion&&")
            append("[platform:] $platform&&")
            append("[platformModel:] $platformModel&&")
            append("[screenResolution:] $screenResolution")
            return this.toString()
        }
    }

    /**
     * Creates and stores a random UUID only when the stored value is empty, then rereads storage
     * so the caller gets what it holds; if the value is still empty after the write, it throws an
     * Error instead of returning an empty id.
     */
    private fun ensureInstallationId(): String {
        if (prefsStorage.getInstallId().isEmpty()) {
            prefsStorage.setInstallId(UUID.randomUUID().toString())
        }
        return prefsStorage.getInstallId().apply {
            if (this.isEmpty()) throw Error("Installation ID being mutated after set.")
        }
    }

    /**
     * The default "plain" strips brackets and braces and turns && into newlines, while "html"
     * wraps the header in h3 and labels in b with <br/> breaks; null or any other value takes the
     * else map. With each token replaced under html, "[appName:] Demo&&" becomes "<b>appName:</b>
     * Demo<br/>".
     */
    fun format(formatTwo: String? = "plain"): String {
        val replacements = when (formatTwo) {
            "plain" -> {
                mapOf(
                    "{" to "",
                    "}" to "",
                    "[" to "",
                    "]" to "",
                    "&&" to "\n"
                )
            }
            "html" -> {
                mapOf(
                    "{" to "<h3>",
                    "}" to "</h3>",
                    "[" to "<b>",
                    "]" to "</b>",
                    "&&" to "<br/>"
                )
            }
            else -> {
                mapOf(
                    "" to ""
                )
            }
        }
        return buildInfo().replaceMultiple(replacements)
    }

    /**
     * Leaves out osVersion and platformModel, labels versionName as rawVersion, and still triggers
     * the installation id lookup.
     */
    override fun toString(): String {
        return StringBuilder("$NAME(")
            .append("appName=$appName")
            .append(", appIdentifier=$appIdentifier")
            .append(", rawVersion=$versionName")
            .append(", versionCode=$versionCode")
            .append(", formattedVersion=$formattedVersion")
            .append(", userLanguage=$userLanguage")
            .append(", installationId=$installationId")
            .append(", formattedPlatform=$platform")
            .append(", screenResolution=$screenResolution")
            .append(")")
            .toString()
    }

}
