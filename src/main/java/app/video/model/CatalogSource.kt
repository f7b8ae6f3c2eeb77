/*
 * Supplies provider and country lists as observables; both default to emitting nothing.
 */
package app.video.model

import rx.Observable

interface CatalogSource {
  fun providers(): Observable<List<MvpdProvider>>? {
    return Observable.empty()
  }

  fun countries(): Observable<List<MvpdCountry>>? {
    return Observable.empty()
  }
}
