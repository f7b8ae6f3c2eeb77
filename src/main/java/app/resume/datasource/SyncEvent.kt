/*
 * Posted by ResumePositionController after syncPositions completes, with synced set to true.
 */
package app.resume.datasource

class SyncEvent(val synced: Boolean)
