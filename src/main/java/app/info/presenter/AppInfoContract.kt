/*
 * Empty contract type linking the app info presenter and its view.
 */
package app.info.presenter

interface AppInfoContract
