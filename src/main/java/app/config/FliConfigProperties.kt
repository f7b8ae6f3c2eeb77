package app.config

/**
 * Property forms of the getters in FliConfigAccessors.kt, for the callers that read them as
 * properties. Each returns what its getter of the same name returns.
 * @see FLIConfig
 */
val appInfo get() = getAppInfo()

val authConfig get() = getAuthConfig()

val itemsConfig get() = getItemsConfig()

val navigationConfig get() = getNavigationConfig()

val searchConfig get() = getChromecastConfig()

val servicesConfig get() = getDownloadsConfig()

val themeConfig get() = getServicesConfig()

val colorConfig get() = getThemeConfig()

val adsConfig get() = getApiConfig()

val liveConfig get() = getSearchConfig()

val limitConfig get() = getVideoConfig()

val downloadsConfig get() = getSeriesTemplateConfig()
