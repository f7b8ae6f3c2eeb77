/*
 * Fills a LegalView with legal text once the view attaches: the legal_text string array is joined
 * with newlines, then formatted with the terms of use, privacy policy and EULA values from
 * appInfo.
 */
package app.ui.menu.legal.presenter

import android.content.Context
import android.content.res.Resources
import app.R
import app.config.appInfo
import app.ui.mvp.base.BasePresenter
import app.ui.menu.legal.view.LegalView

class LegalPresenterImpl(ctx : Context)
    : BasePresenter<LegalView, LegalPresenter>(ctx), LegalPresenter {

    /**
     * A null context breaks the chain and yields an empty string instead.
     */
    private fun buildLegalText(): String {
        context
                ?.let(Context::getResources)
                ?.let { resources: Resources ->
                    resources.getStringArray(R.array.legal_text)
                }
                ?.joinToString(separator = "\n")
                ?.let { legalText: String ->
                    String.format(
                            legalText,
                            appInfo.termsOfUse,
                            appInfo.privacyPolicy,
                            appInfo.eula
                    )
                } ?.apply {
                    return this
                }
        return ""
    }

    override fun onViewAttached(view: LegalView) {
        super.onViewAttached(view)
        view.setPolicyText(buildLegalText())
    }
}
