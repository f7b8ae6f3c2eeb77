package q.a.b.auth;

import app.video.model.ContentItem2;
import app.video.model.MvpdCountry;
import app.video.model.MvpdProvider;
import app.video.model.VideoInfo;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import rx.Observable;
import rx.Subscription;
import rx.subjects.BehaviorSubject;

/**
 * Most members have no-op, null or false defaults, so an implementation overrides only what it
 * supports. Callbacks receive an error or a result.
 * (A Java interface with getter-style members, so that callers reach them both as Kotlin
 * properties and as functions, and implementations override them as functions.)
 */
public interface AuthService {

    default MvpdCountry getCountry() { return null; }

    String getUserToken();

    default void logout() {}

    default void reset() {}

    /**
     * The default never invokes either callback.
     */
    default void selectProvider(
        Function2<? super Throwable, ? super List<MvpdProvider>, Unit> providerListCallback,
        Function1<? super String, Unit> selectionCallback
    ) {
    }

    default void setRedirectUrl(String redirectUrl) {}

    default String getRedirectUrl() { return null; }

    default void setContent(ContentItem2 content) {}

    default void fetchProviders(
        MvpdCountry country,
        Function2<? super Throwable, ? super List<MvpdProvider>, Unit> callback
    ) {
    }

    default void fetchCountries(Function2<? super Throwable, ? super List<MvpdCountry>, Unit> countryListCallback) {}

    /**
     * A returned Subscription lets the caller cancel the request. The default null means nothing
     * was started and the callback never runs.
     */
    default Subscription fetchAuthenticatedDevices(Function2<? super Throwable, ? super ArrayList<String>, Unit> callback) { return null; }

    /**
     * Required, like userToken, isTokenValid, fetchLogoUrl, loginWithPassword and credentials.
     */
    BehaviorSubject<ContentItem2> getContentSubject(ContentItem2 content);

    default void authenticateMvpd(Function2<? super Throwable, ? super Boolean, Unit> callback, boolean force) {}

    default void authenticateMvpd(Function2<? super Throwable, ? super Boolean, Unit> callback) {
        authenticateMvpd(callback, true);
    }

    default void updateSession(Object session) {}

    default Subscription checkAuthorization(Function2<? super Throwable, ? super Boolean, Unit> callback) { return null; }

    default void setCountry(MvpdCountry country) {}

    default void setProvider(MvpdProvider provider) {}

    default MvpdProvider getProvider() { return null; }

    default Observable<VideoInfo> getEntitlements(ContentItem2 content) { return null; }

    /** The default never calls back. */
    default Subscription fetchLogoUrl(Function2<? super Throwable, ? super String, Unit> callback) { return null; }

    default Subscription requestActivationCode(Function2<? super Throwable, ? super String, Unit> callback) { return null; }

    /** False unless an implementation knows better. */
    default boolean isTokenValid() { return false; }

    default boolean isAuthenticated() { return false; }

    default Subscription loginWithCredentials(UserCredentials credentials, Function2<? super Throwable, ? super Boolean, Unit> callback) { return null; }

    Subscription loginWithPassword(String email, String password, Function2<? super Throwable, ? super Boolean, Unit> callback);

    default Subscription refreshCredentials(UserCredentials user, Function2<? super Throwable, ? super Boolean, Unit> callback) { return null; }

    /**
     * Nullable, unlike isAuthenticated, so an implementation can report an unknown state. The
     * default is false.
     */
    default Boolean getAuthenticationStatus() { return false; }

    default boolean isSubscribed() { return false; }

    /** Asked after playback (VideoScreen): a purchase is required unless the account is subscribed. */
    default boolean getRequiresPurchase() { return !isSubscribed(); }

    default void onPlaybackFinished(ContentItem2 content) {}

    default Subscription fetchLinkInfo(Function2<? super Throwable, ? super LinkInfo, Unit> callback) { return null; }

    default void setAutoLogin(Boolean autoLogin) {}

    UserCredentials getCredentials();

    default Subscription verifyPurchase(
        String productSku,
        Receipt receipt,
        UserData userData,
        Function2<? super Throwable, ? super Boolean, Unit> callback
    ) { return null; }

    default Subscription syncPurchases(
        Purchase purchase,
        List<SkuDetails> products,
        Function2<? super Throwable, ? super Boolean, Unit> callback
    ) { return null; }

}
