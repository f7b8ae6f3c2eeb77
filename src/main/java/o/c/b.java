/*
 * One-method generic interface; h takes any c that accepts T or a supertype of T.
 */
package o.c;

public interface b<T> {
    void h(c<? super T> s);
}
