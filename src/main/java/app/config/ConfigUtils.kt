/*
 * Declares the empty class ConfigUtils in the app.config package.
 */
package app.config

class ConfigUtils
