/*
 * View contract for a channel screen that renders the channel content and its item list and
 * exposes a ContentActionListener delegate.
 */
package app.tubechannel.view

import app.tubechannel.presenter.ContentHolder
import app.ui.actions.ContentActionListener
import app.ui.progress.PresenterView
import app.video.model.ChannelContent
import app.video.model.ContentItem2

interface TubeChannelView: PresenterView<ContentHolder> {
    var delegate: ContentActionListener

    fun showItems(items: List<ContentItem2>?)

    fun showContent(content: ChannelContent?)
}
