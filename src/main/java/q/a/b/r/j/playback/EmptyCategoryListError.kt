/*
 * Signals an empty category list; Exception handlers do not catch it.
 */
package q.a.b.r.j.playback

class EmptyCategoryListError : Error("Category list empty")
