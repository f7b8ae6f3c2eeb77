/*
 * Builds the account-creation form. It inflates the layout, shows or hides each of the five text
 * inputs according to integer resources, and restyles whichever input gains or loses focus. On a
 * button tap it gathers the input text and checks each field against a boolean "required"
 * resource. It then hands a filled UserCredentials to the presenter, or asks the presenter to
 * report an incomplete form. The presenter field is set from outside, and until it is assigned a
 * tap does nothing.
 */
package app.ui.createaccount

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.R
import q.a.b.auth.UserCredentials
import app.ui.createaccount.presenter.CreateAccountPresenterContract

class CreateAccountLayout(
    ctx: Context
) : RelativeLayout(ctx), CreateAccountViewContract {

    /**
     * Stays null until something outside assigns it; while it is null, submitForm reaches neither
     * presenter call.
     */
    override var presenter: CreateAccountPresenterContract? = null

    init {
        inflate(ctx, R.layout.create_account_view, this)

        with (findViewById<EditText>(R.id.email_input)) {
            // The integer resource is used directly as a visibility value, so it must hold
            // View.VISIBLE, INVISIBLE or GONE (0, 4 or 8); the same holds for the four inputs
            // below.
            visibility = resources.getInteger(R.integer.create_account_email_input_visibility)
        }

        with (findViewById<EditText>(R.id.username_input)) {
            visibility = resources.getInteger(R.integer.create_account_user_input_visibility)
        }

        with (findViewById<EditText>(R.id.password_input)) {
            visibility = resources.getInteger(R.integer.create_account_pass_input_visibility)
        }

        with (findViewById<EditText>(R.id.firstname_input)) {
            visibility = resources.getInteger(R.integer.create_account_first_input_visibility)
        }

        with (findViewById<EditText>(R.id.lastname_input)) {
            visibility = resources.getInteger(R.integer.create_account_last_input_visibility)
        }

        // Each input gets its own listener that holds that input, so the restyling applies only to
        // the field whose focus changed.
        bindFocusListener(findViewById<EditText>(R.id.email_input)!!)
        bindFocusListener(findViewById<EditText>(R.id.firstname_input)!!)
        bindFocusListener(findViewById<EditText>(R.id.lastname_input)!!)
        bindFocusListener(findViewById<EditText>(R.id.username_input)!!)
        bindFocusListener(findViewById<EditText>(R.id.password_input)!!)
        findViewById<TextView>(R.id.create_account_button)!!.setOnClickListener { submitForm() }
    }

    private fun bindFocusListener(text: EditText) {
        text.setOnFocusChangeListener(FocusListener(text))
    }

    /**
     * Swaps hint colour, text colour and elevation between the focused and unfocused resource
     * values; it ignores the view argument and styles the EditText it holds.
     */
    private class FocusListener(
            private val editText: EditText
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            if (hasFocus) {
                editText.setHintTextColor(ContextCompat.getColor(editText.context, R.color.auth_hint_focused_text))
                editText.setTextColor(ContextCompat.getColor(editText.context, R.color.auth_focused_text))
                editText.elevation = editText.resources.getDimension(R.dimen.auth_textView_focused_elevation)
            }
            else {
                editText.setHintTextColor(ContextCompat.getColor(editText.context, R.color.auth_hint_unfocused_text))
                editText.setTextColor(ContextCompat.getColor(editText.context, R.color.auth_unfocused_text))
                editText.elevation = editText.resources.getDimension(R.dimen.auth_textView_unfocused_elevation)
            }
        }
    }

    private fun submitForm() {
        // The required flags are read from resources on every tap and are independent of the
        // visibility integers applied in init.
        val requireEmail = resources.getBoolean(R.bool.create_account_require_email)
        val requireUser = resources.getBoolean(R.bool.create_account_require_user)
        val requirePassword = resources.getBoolean(R.bool.create_account_require_password)
        val requireFirstName = resources.getBoolean(R.bool.create_account_require_first_name)
        val requireLastName = resources.getBoolean(R.bool.create_account_require_last_name)

        val hasEmail = findViewById<EditText>(R.id.email_input)!!.text.isNotEmpty()
        val hasUser = findViewById<EditText>(R.id.username_input)!!.text.isNotEmpty()
        val hasPassword = findViewById<EditText>(R.id.password_input)!!.text.isNotEmpty()
        val hasFirstName = findViewById<EditText>(R.id.firstname_input)!!.text.isNotEmpty()
        val hasLastName = findViewById<EditText>(R.id.lastname_input)!!.text.isNotEmpty()

        // Text is captured even for optional fields left blank, so those reach UserCredentials as
        // empty strings.
        val email = findViewById<EditText>(R.id.email_input)!!.text.toString()
        val user = findViewById<EditText>(R.id.username_input)!!.text.toString()
        val password = findViewById<EditText>(R.id.password_input)!!.text.toString()
        val firstName = findViewById<EditText>(R.id.firstname_input)!!.text.toString()
        val lastName = findViewById<EditText>(R.id.lastname_input)!!.text.toString()

        // null when a required field is left empty
        val credentials = if ((requireEmail && !hasEmail) ||
                              (requireUser && !hasUser) ||
                              (requirePassword && !hasPassword) ||
                              (requireFirstName && !hasFirstName) ||
                              (requireLastName && !hasLastName)) null
            else UserCredentials(
                     email = email,
                     user = user,
                     password = password,
                     firstName = firstName,
                     lastName = lastName)

        // Example: if only email is required and it is blank, credentials is null and the
        // incomplete-registration path runs. If email is filled and an optional last name is
        // blank, signIn receives lastName as "". When presenter is null, both calls are skipped.
        credentials?.let { presenter?.signIn(it) } ?: presenter?.showIncompleteRegistration()
    }
}
