/*
 * Holds one mutable channel content slot that presenters and views share.
 */
package app.tubechannel.presenter

import app.video.model.ChannelContent

interface ContentHolder {
    var content: ChannelContent?
}
