/*
 * Generic interface: onNext takes a T, onError a Throwable and f a d_2, while onComplete takes
 * nothing.
 */
package o.c;

public interface c<T> {
    void onComplete();

    void onError(Throwable th);

    void onNext(T t);

    void f(d_2 subscription);
}
