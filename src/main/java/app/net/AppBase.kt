/*
 * Declares an empty open base class with no members.
 */
package app.net

open class AppBase {

}
