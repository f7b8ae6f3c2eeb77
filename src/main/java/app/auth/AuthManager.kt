/*
 * Implements the auth service over user credentials kept in preferences. Only the credentials come
 * from stored data. The token, the authentication state, login and activation code requests return
 * fixed empty, false or null values.
 */
package app.auth

import app.base.MainApplication
import q.a.b.auth.AuthService
import q.a.b.auth.UserCredentials
import app.prefs.AppPrefs.UserCredentialsPrefs
import app.video.model.ContentItem2 as ContentItem
import rx.Subscription
import rx.subjects.BehaviorSubject

open class AuthManager(application: MainApplication) : AuthService {

    val authStore = UserCredentialsPrefs(application)
    val authRequest = AuthApi(application)
    private val app = application

    override fun requestActivationCode(callback: (Throwable?, String?) -> Unit): Subscription?  = null

    override fun getContentSubject(content: ContentItem?): BehaviorSubject<ContentItem>? {
        return null
    }

    override fun loginWithPassword(user: String, password: String, callback: (Throwable?, Boolean?) -> Unit): Subscription? {
        return null
    }

    override val userToken: String get() {
        return ""
    }

    override val isAuthenticated: Boolean get() {
        return false
    }

    /**
     * Reads the stored user and password again on every access. A change in preferences therefore
     * shows up on the next read, with nothing cached here.
     */
    override val credentials: UserCredentials get() {
        return UserCredentials(user = authStore.getUser(), password = authStore.getPassword())
    }

}
