package app.config

import app.common.InstallationInfo
import tv.floatleft.flicore.config.FLIConfigModel

/**
 * Determines the ads configuration
 * @see FLIConfig
 */
fun getAdsConfig(): FLIConfigModel.Ads = getConfig().ads

/**
 * Determines the analytics configuration
 * @see FLIConfig
 */
fun getAnalyticsConfig(): FLIConfigModel.Analytics = getConfig().analytics

/**
 * Determines the api configuration
 * @see FLIConfig
 */
fun getApiConfig(): FLIConfigModel.Api = getConfig().api

/**
 * Determines the application info
 * @see FLIConfig
 */
fun getAppInfo(): FLIConfigModel.AppInfo = getConfig().appInfo

/**
 * Determines the auth configuration
 * @see FLIConfig
 */
fun getItemsConfig(): FLIConfigModel.Auth = getConfig().auth

/**
 * Determines the current config model
 * @see FLIConfig
 */
fun getConfig(): FLIConfigModel = FLIConfig.requireConfig()

/**
 * Determines the chromecast configuration
 * @see FLIConfig
 */
fun getChromecastConfig(): FLIConfigModel.Chromecast = getConfig().chromecast

/**
 * Determines the button configuration
 * @see FLIConfig
 */
fun getDownloadsConfig(): FLIConfigModel.ButtonConfig = getConfig().downloads

/**
 * Determines the grid configuration
 * @see FLIConfig
 */
fun getGridConfig(): FLIConfigModel.Grid = getConfig().grid

/**
 * Determines the guide configuration
 * @see FLIConfig
 */
fun getGuideConfig(): FLIConfigModel.Guide = getConfig().guide

/**
 * Determines the installation info
 * @see FLIConfig
 */
fun getAuthConfig(): InstallationInfo = getConfig().installInfo

/**
 * Determines the live configuration
 * @see FLIConfig
 */
fun getLiveConfig(): FLIConfigModel.Live = getConfig().live

/**
 * Determines the media item properties
 * @see FLIConfig
 */
fun getMediaItemTemplateConfig(): FLIConfigModel.ItemsProperties.TemplateConfig = getConfig().itemsProperties.mediaItem

/**
 * Determines the menu configuration
 * @see FLIConfig
 */
fun getMenuConfig(): FLIConfigModel.GroupMap = getConfig().menu

/**
 * Determines the navigation configuration
 * @see FLIConfig
 */
fun getNavigationConfig(): FLIConfigModel.Navigation = getConfig().navigation

/**
 * Determines the privacy consent configuration
 * @see FLIConfig
 */
fun getPrivacyConfig(): FLIConfigModel.PrivacyConfig = getConfig().privacyConsent

/**
 * Determines the search configuration
 * @see FLIConfig
 */
fun getSearchConfig(): FLIConfigModel.Search = getConfig().search

/**
 * Determines the series properties
 * @see FLIConfig
 */
fun getSeriesTemplateConfig(): FLIConfigModel.ItemsProperties.TemplateConfig = getConfig().itemsProperties.series

/**
 * Determines the services configuration
 * @see FLIConfig
 */
fun getServicesConfig(): FLIConfigModel.ServiceConfig = getConfig().services

/**
 * Determines the snap helper configuration
 * @see FLIConfig
 */
fun getLayoutConfig(): FLIConfigModel.LandscapeConfig = getConfig().snapHelper

/**
 * Determines the theme configuration
 * @see FLIConfig
 */
fun getThemeConfig(): FLIConfigModel.Theme = getConfig().theme

/**
 * Determines the configuration for how application updates occur
 * @see FLIConfig
 */
fun getUpdaterConfig(): FLIConfigModel.Updater = getConfig().updater

/**
 * Determines the preferences configuration
 * @see FLIConfig
 */
fun getUserPreferencesConfig(): FLIConfigModel.PreferencesConfig = getConfig().userPreferences

/**
 * Determines the player options
 * @see FLIConfig
 */
fun getVideoConfig(): FLIConfigModel.PlayerOptions = getConfig().video
