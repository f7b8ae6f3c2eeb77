/*
 * Holds the built-in FLIConfig default schema as one nested map from root keys to default values,
 * and indexes schemas by version string. sortedSchemas places every registered schema into a
 * sorted map whose key order comes from compareVersions, which compares dotted versions part by
 * part. latest reads the entry at the highest key. getSchema looks a version up in that same map
 * and falls back to latest when nothing matches. Both sortedSchemas and defaultSchema are lazy, so
 * the large literal map is built on first use and then shared by every caller.
 */
package app.config

import java.net.URLEncoder
import java.util.SortedMap

/**
 * Has no constructor parameters, fields or instance methods. Every member sits in the companion,
 * so callers write AppConfig.latest or AppConfig.getSchema(...) without creating an instance.
 */
class AppConfig {
    companion object {
        /**
         * FLIConfig schemas mapped by version, sorted by their numeric version
         */
        val sortedSchemas: SortedMap<String, Map<String, Any?>> by lazy {
            // Turns a plain version-to-schema map into a TreeMap-backed SortedMap ordered by
            // compareVersions. As a result, lastKey() is the numerically highest version, and
            // get() matches keys by that comparator instead of by equals. The comparator pads
            // missing parts with zero, so keys such as "2" and "2.0" count as one key. If both
            // were listed here, putAll would keep a single entry holding the value listed later.
            // With only "1.0" registered, latest and every getSchema fallback resolve to
            // defaultSchema.
            mapOf(
                    "1.0" to defaultSchema
            ).toSortedMap(Comparator<String> { a, b ->
                compareVersions(a, b)
            })
        }

        /**
         * Compares dotted versions part by part, numerically where both parts are numbers
         */
        private fun compareVersions(a: String, b: String): Int {
            // Splitting on "." turns "1.10.2" into ["1", "10", "2"]. An empty string gives a
            // single empty part, and a trailing dot as in "1." gives a trailing empty part. Both
            // kinds of empty part fail toIntOrNull later and are compared as text.
            val x = a.split(".")
            // b is split the same way. x and y may differ in length, for example two parts against
            // three, which the loop bound and the getOrElse defaults below account for.
            val y = b.split(".")
            // Walks to the longer version's length, so the shorter version is padded rather than
            // cut off. For "1.2" against "1.2.5" the loop runs three rounds; the third compares
            // the padded "0" with "5" and returns a negative value, so 1.2 sorts before 1.2.5.
            for (i in 0 until maxOf(x.size, y.size)) {
                // getOrElse supplies "0" for any position past the end of the shorter list, which
                // makes trailing zeros meaningless: "1" and "1.0.0" compare equal.
                val p = x.getOrElse(i) { "0" }
                // Padding applies to either side, so the result does not depend on which argument
                // is shorter, and swapping a and b flips only the sign.
                val q = y.getOrElse(i) { "0" }
                // toIntOrNull returns null for anything that is not a plain signed decimal Int.
                // That includes "2a", an empty part, and a digit string too long for Int such as
                // "3000000000". Such parts never throw; they take the text branch below.
                val n = p.toIntOrNull()
                // The numeric branch needs both n and m to be non-null. One numeric side and one
                // non-numeric side, as in "3" against "3b", still go to the text comparison.
                val m = q.toIntOrNull()
                // Numeric order applies only when both parts parse, so "10" beats "9", whereas
                // text order would put "10" first. If either side fails to parse, String.compareTo
                // orders the raw parts by character codes. Comparing "1.0-beta" with "1.0", the
                // second round compares "0-beta" with "0". Because "0" is a prefix of the longer
                // part, the longer part sorts later, making 1.0-beta greater than 1.0.
                val c = if (n != null && m != null) n.compareTo(m) else p.compareTo(q)
                // The first differing part decides the result, and later parts are never examined.
                // "2.0" is greater than "1.99" after the first round because 2 > 1, even though 99
                // is larger than 0.
                if (c != 0) return c
            }
            // Reached only when every position, padded ones included, compared equal. The sorted
            // map then treats the two strings as the same key, which is why getSchema("1") and
            // getSchema("1.0.0") both find the "1.0" entry.
            return 0
        }

        /**
         * Root-level keys of the FLIConfig schema, mapped to their default value
         */
        private val defaultSchema by lazy {
            // Computed the first time the sortedSchemas initializer reads it, after companion
            // initialization has created both lazy delegates, so the order of the two declarations
            // does not matter. Each key maps to a scalar default, to null where no default is
            // given, or to a nested mapOf section such as video or theme.fonts.default. Literals
            // keep their boxed types inside Any?: requestTimeout is the Long 10, 2 * 60L gives the
            // Long 120, and 60L * 60 gives the Long 3600. Readers must therefore cast to the
            // matching type. tveAppRedirectUrl is percent-encoded with UTF-8 when this map is
            // built.
            mapOf(
                    "configRefreshInterval" to null,
                    "externalConfigUrl" to null,
                    "licenseValidation" to null,
                    "enableMenuSections" to true,
                    "loadGuideMenuOptions" to false,
                    "loadOtherGuideDetails" to false,
                    "enableGetMvpdCountryList" to false,
                    "thumbnailDurationDisplayEnabled" to false,
                    "hideGuideOnNowLabel" to false,
                    "showDynamicNavIcon" to false,
                    "showsLogoOnInnerScreens" to false,
                    "isFooterEnabled" to false,
                    "hideToolbarLogo" to false,
                    "requestTimeout" to 10L,
                    "socialFeatures" to false,
                    "deepLinkingEnabled" to false,
                    "showFlicastBranding" to true,
                    "display" to mapOf(
                            "player" to mapOf(
                                    "isFullscreen" to false
                            )
                    ),
                    "updater" to mapOf(
                            "enabled" to true,
                            "maxWaitDaysToForceUpdate" to 30,
                            "remindersType" to "once-per-day"
                    ),
                    "directSupport" to mapOf(
                            "enabled" to true,
                            "emails" to emptyList<String>(),
                            "secondsToNextEmail" to 3600
                    ),
                    "languages" to emptyList<String>(),
                    "appInfo" to mapOf(
                            "appName" to null,
                            "appDescription" to null,
                            "partnerInfoLink" to "https://partner.example/",
                            "termsOfUse" to "",
                            "privacyPolicy" to "",
                            "eula" to "",
                            "publisher" to null,
                            "clientContactLabel" to null,
                            "copyRight" to null,
                            "analyticsOptOut" to "",
                            "updateMessage" to "",
                            "paywallDescription" to ""
                    ),
                    "api" to null,
                    "video" to mapOf(
                            "orientation" to null,
                            "displayOptions" to null,
                            "displayLiveOptions" to false,
                            "autoPlayContent" to true,
                            "embeddedCaptions" to false,
                            "resumeMinDuration" to 2 * 60L,
                            "resumeMinPosition" to 30L,
                            "resumeMaximumProgress" to 0.95F,
                            "disableOverlayDuringTransition" to false,
                            "maxInitialBitrate" to 3_600_000,
                            "maxBitrateToDownload" to 2_730_194,
                            "forcedUserAgent" to null,
                            "stillWatching" to mapOf(
                                    "enabled" to false,
                                    "showDialogAfterInactivitySeconds" to 60L * 60,
                                    "closeDialogAfterInactivitySeconds" to 60L
                            )
                    ),
                    "guide" to mapOf(
                            "enabled" to false,
                            "enableNoStreamError" to false,
                            "confirmPlay" to false,
                            "countdownLive" to false,
                            "autoResume" to false,
                            "autoHideTimeout" to 5000L
                    ),
                    "chromecast" to mapOf(
                            "enabled" to false
                    ),
                    "navigation" to mapOf(
                            "searchEnabled" to false,
                            "optionsEnabled" to false,
                            "allowEmptyContent" to false,
                            "showSeriesActions" to false,
                            "home" to mapOf(
                                    "hidesOptionsButton" to false
                            ),
                            "contentSelection" to mapOf(
                                    "goToVideoPlayer" to false,
                                    "goToSecondHomeScreen" to false
                            ),
                            "navigationMenu" to mapOf(
                                    "animationEnabled" to true,
                                    "enabled" to false,
                                    "displayOnNavigate" to true,
                                    "authDismissDuration" to 2000,
                                    "buttonPressDelay" to 600,
                                    "persist" to false,
                                    "leaveAppPrompt" to false,
                                    "logo" to null,
                                    "alignMenuRightOfLogo" to true,
                                    "underline" to false,
                                    "isBottomMenuVisible" to false,
                                    "navigationMenuItems" to null,
                                    "secondNavigationMenuItems" to null
                            ),
                            "favoritesPrompt" to false,
                            "menuKeyPrompt" to mapOf(
                                    "display" to null
                            )
                    ),
                    "search" to mapOf(
                            "resultsLayout" to "vertical",
                            "gridColumns" to null,
                            "showKeyboardInitially" to true,
                            "autoPopulate" to false,
                            "capitalize" to false,
                            "forcedQuery" to "",
                            "favoritesEnabled" to false,
                            "minimumQueryLength" to 3
                    ),
                    "grid" to mapOf(
                            "columns" to mapOf(
                                    "mobile" to 2,
                                    "tablet" to 3,
                                    "tabletLand" to 4,
                                    "tv" to 4
                            ),
                            "format" to "original",
                            "gridLayout" to "grid"
                    ),
                    "privacyConsent" to mapOf(
                            "enabled" to false,
                            "launchBlocked" to false,
                            "cookieURL" to null,
                            "params" to null,
                            "necessarySdkIds" to null,
                            "adsSdkIds" to null,
                            "analyticsSdkIds" to null
                    ),
                    "ads" to mapOf(
                            "enabled" to null,
                            "preRollUrl" to null,
                            "serverUrl" to null,
                            "channelId" to null,
                            "count" to null,
                            "requestTimeout" to null,
                            "ssai" to false,
                            "deviceAdInfoEnabled" to false,
                            "dryRun" to false,
                            "isSnapbackEnabled" to false,
                            "detailedAdLabels" to false,
                            "configValue" to "",
                            "maxWrapperDepth" to 5,
                            "providers" to mapOf(
                                    "amazon" to mapOf(
                                            "enabled" to false,
                                            "adBreakID" to null,
                                            "appID" to null
                                    )
                            )
                    ),
                    "analytics" to mapOf(
                            "enabled" to true,
                            "dryRun" to null,
                            "keys" to emptyList<String>(),
                            "providers" to mapOf(
                                    "google" to mapOf(
                                            "accounts" to null,
                                            "customDimensionMap" to null
                                    ),
                                    "jwReseller" to mapOf(
                                            "baseURL" to null,
                                            "packageName" to null,
                                            "trackingIds" to null
                                    ),
                                    "customProvider" to mapOf(
                                            "enabled" to null,
                                            "enableLogging" to null,
                                            "analyticsKey" to null
                                    )
                            ),
                            "playback" to mapOf(
                                    "progressPercentiles" to null,
                                    "progressQuantiles" to emptyList<String>(),
                                    "heartbeatInterval" to null
                            ),
                            "heartbeat" to mapOf(
                                    "isEnabled" to false
                            ),
                            "videoMonitor" to mapOf(
                                    "enabled" to false,
                                    "accountId" to null
                            )
                    ),
                    "auth" to mapOf(
                            "enabled" to false,
                            "tve" to false,
                            "iap" to false,
                            "deviceLinking" to false,
                            "deviceLinkingActivationUrl" to "",
                            "paywallBridge" to false,
                            "paywallBlocked" to false,
                            "showProviderGrid" to true,
                            "showProviderIcon" to true,
                            "iapViewBlocked" to false,
                            "iapViewReminders" to -1,
                            "logoRedirectUrls" to null,
                            "comcastLogoUrl" to null,
                            "spectrumLogoUrl" to null,
                            "tveAppRedirectUrl" to URLEncoder.encode("adobepass://android.app", "UTF-8"),
                            "isLoginRequired" to false,
                            "hidesSignedInLabel" to false,
                            "homeBackgroundDisabled" to false,
                            "usesSignInLayout" to false,
                            "isLogoutUrlEnabled" to false,
                            "errorOrientation" to null
                    ),
                    "userPreferences" to mapOf(
                            "enabled" to false,
                            "availablePreferences" to mapOf(
                                    "trackerEvents" to false
                            )
                    ),
                    "live" to mapOf(
                            "enabled" to false,
                            "index" to 0,
                            "interval" to 30_000L
                    ),
                    "downloads" to mapOf(
                            "enabled" to false,
                            "buttonType" to "icon",
                            "individualProgressBar" to true,
                            "globalProgressBar" to true,
                            "authenticationRequired" to false,
                            "subscriptionRequired" to false,
                            "rules" to mapOf(
                                    "maxDownloadsAllowed" to -1,
                                    "maxBitrateToDownload" to 2_730_194
                            ),
                            "autoDelete" to mapOf(
                                    "afterLogout" to false,
                                    "expiredSubscription" to false,
                                    "inactivityDays" to -1
                            )
                    ),
                    "itemsProperties" to mapOf(
                            "mediaItem" to mapOf(
                                    "template" to "simple",
                                    "moreContent" to mapOf(
                                            "enabled" to true,
                                            "forceVisibility" to false,
                                            "showDownButton" to false,
                                            "rowLayout" to null
                                    ),
                                    "favorite" to mapOf(
                                            "enabled" to false,
                                            "disableOnTypes" to emptyList<String>()
                                    ),
                                    "addRemoveAction" to mapOf(
                                            "enabled" to false,
                                            "types" to emptyList<String>()
                                    )
                            ),
                            "series" to mapOf(
                                    "template" to "simple",
                                    "moreContent" to mapOf(
                                            "enabled" to true,
                                            "forceVisibility" to false
                                    ),
                                    "favorite" to mapOf(
                                            "enabled" to false,
                                            "disableOnTypes" to emptyList<String>()
                                    ),
                                    "addRemoveAction" to mapOf(
                                            "enabled" to false,
                                            "types" to emptyList<String>()
                                    )
                            )
                    ),
                    "services" to mapOf(
                            "firebase" to mapOf(
                                    "enabled" to false,
                                    "projectId" to null,
                                    "databaseUrl" to null,
                                    "storageBucket" to null,
                                    "gcmSenderId" to null,
                                    "applicationId" to null,
                                    "apiKey" to null,
                                    "gaTrackingId" to null
                            )
                    ),
                    "snapHelper" to mapOf(
                            "landscapeEnabled" to false
                    ),
                    "menu" to null,
                    "theme" to mapOf(
                            "useBlurryBackground" to false,
                            "isDark" to false,
                            "palette" to mapOf(
                                    "primary" to null,
                                    "defaultPrimary" to null
                            ),
                            "displayConfig" to mapOf(
                                    "useTabletPoster" to false
                            ),
                            "splashView" to mapOf(
                                    "resourceUrl" to null,
                                    "resourceFormat" to "image",
                                    "refreshResource" to "once-per-day",
                                    "delayInterval" to 2000L
                            ),
                            "layouts" to mapOf(
                                    "rowList" to mapOf(
                                            "persistentDetails" to false
                                    )
                            ),
                            "images" to mapOf(
                                    "defaultViewBackground" to null,
                                    "optionsViewBackground" to null,
                                    "accountViewBackground" to null,
                                    "paywallViewBackground" to null,
                                    "createAccountViewBackground" to null,
                                    "homeViewBackground" to null,
                                    "secondHomeViewBackground" to null,
                                    "contentViewBackground" to null,
                                    "accountViewLogo" to null,
                                    "movieSpringboardViewBackground" to null,
                                    "searchViewBackground" to null,
                                    "useFeaturedInSeriesOverlay" to false
                            ),
                            "colors" to mapOf(
                                    "background" to null,
                                    "foreground" to null,
                                    "accent" to null,
                                    "confirmDialogBackground" to null,
                                    "errorDialogBackground" to null,
                                    "buttonFocusedBackground" to null,
                                    "buttonFocusedText" to null,
                                    "buttonBackground" to null,
                                    "buttonText" to null,
                                    "springboardTitle" to null,
                                    "springboardDetails" to null,
                                    "springboardDescription" to null,
                                    "season" to null,
                                    "selectedSeason" to null,
                                    "episodeTitle" to null,
                                    "episodeSubtitle" to null,
                                    "episodeDetails" to null,
                                    "episodeDescription" to null
                            ),
                            "fonts" to mapOf(
                                    "default" to mapOf(
                                            "res" to null,
                                            "size" to null
                                    ),
                                    "defaultBold" to mapOf(
                                            "res" to null,
                                            "size" to null
                                    ),
                                    "title" to mapOf(
                                            "res" to null,
                                            "size" to null
                                    ),
                                    "episodeTitle" to mapOf(
                                            "res" to null,
                                            "size" to null
                                    ),
                                    "subtitle" to mapOf(
                                            "res" to null,
                                            "size" to null
                                    ),
                                    "details" to mapOf(
                                            "res" to null,
                                            "size" to null
                                    ),
                                    "description" to mapOf(
                                            "res" to null,
                                            "size" to null
                                    ),
                                    "season" to mapOf(
                                            "res" to null,
                                            "size" to null
                                    ),
                            ),
                            "limit" to mapOf(
                                    "showEmptyRows" to false,
                                    "maxRowItems" to Int.MAX_VALUE,
                                    "maxRows" to 10
                            ),
                            "lines" to mapOf(
                                    "default" to null,
                                    "max" to null
                            ),
                            "refresh" to mapOf(
                                    "home" to false,
                                    "grid" to false,
                                    "subcategories" to false
                            )
                    ),
                    "resources" to mapOf(
                            "strings" to mapOf(
                                    "en" to emptyMap<String, Any?>()
                            ),
                            "fonts" to emptyMap<String, Any?>(),
                            "colors" to emptyMap<String, Any?>()
                    )
            )
        }

        /**
         * The schema of the highest registered version
         */
        @JvmStatic
        val latest: Map<String, Any?>
            get() = sortedSchemas[sortedSchemas.lastKey()].let { latestSchema ->
                latestSchema ?: throw Error("No FLIConfig schemas defined.")
            }

        /**
         * The schema of the given version, or the latest one if that version is unknown
         */
        @JvmStatic
        fun getSchema(version: String): Map<String, Any?> {
            // Lookup goes through the same numeric comparator, so getSchema("1.00") returns the
            // "1.0" schema, while "1.1" finds no entry and falls back to latest. A version string
            // with non-numeric parts is compared as text and, if unknown, also falls back.
            return sortedSchemas[version].let { specifiedVersion ->
                specifiedVersion ?: latest
            }
        }
    }
}
