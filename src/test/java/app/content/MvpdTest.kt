/*
 * Checks that the session, read as a CatalogSource, lists the providers of the stub MVPD endpoint
 * in the order served.
 */
package app.content

import app.content.DataTestSupport.session
import app.video.model.CatalogSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MvpdTest {

    @Test
    fun signInListsTheProvidersOfTheMvpdEndpoint() {
        // MvpdSelectionPresenter reads the session as a CatalogSource
        val providers = (session() as CatalogSource).providers()!!.toBlocking().single()
        // Both the id and the display name of each provider are compared.
        assertEquals(listOf("cablecorp" to "Cable Corp", "satnet" to "SatNet"), providers.map { it.id to it.displayName })
    }
}
