/*
 * Offers key down and up hooks that both default to returning false.
 */
package app.callback

import android.view.KeyEvent

interface KeyListener {
    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = false
    fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean = false
}
