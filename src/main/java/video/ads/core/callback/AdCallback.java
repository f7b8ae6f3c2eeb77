package video.ads.core.callback;

/** The type of AdRequest.callback; the SDK declares the field but never calls it. */
public interface AdCallback {
}
