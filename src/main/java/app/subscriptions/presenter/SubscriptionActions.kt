/*
 * Contract for reporting which card a user selected in the subscriptions view.
 */
package app.subscriptions.presenter

import app.video.model.Card

interface SubscriptionActions{
fun onItemSelected(item: Card)
}
