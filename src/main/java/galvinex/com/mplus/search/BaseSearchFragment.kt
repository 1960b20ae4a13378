/*
 * Provides a shared search bar with back, text field, search button and clear icon, and sends
 * submitted text to an abstract search hook that subclasses implement. onViewCreated must run
 * before showKeyboard or hideKeyboard, because it sets up the input method manager they use. The
 * text field is looked up by id from the fragment's view each time instead of being cached. A
 * search starts either from the keyboard's search action or from the search button.
 */
package galvinex.com.mplus.search

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.galvinex.solat.common.fragment.BaseFragment
import galvinex.com.mplus.R

abstract class BaseSearchFragment : BaseFragment() {

    /**
     * Set in onViewCreated, so calling showKeyboard or hideKeyboard before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mInputMethodManager: InputMethodManager

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mInputMethodManager = context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager

        view.findViewById<ImageView>(R.id.btn_back).setOnClickListener { activity.finish() }

        // The keyboard search action is not gated by the button's enabled state, so empty text can
        // still reach search this way.
        view.findViewById<EditText>(R.id.search_input).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(Keyword(view.findViewById<EditText>(R.id.search_input).text.toString()))
            }
            // Returning false leaves the action unconsumed, so the IME's default handling still
            // runs after search.
            false
        }

        view.findViewById<EditText>(R.id.search_input).addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                view.findViewById<TextView>(R.id.btn_search).let {
                    // The button is enabled only while the field holds at least one character, so
                    // a click never searches empty text.
                    it.isEnabled = s != null && s.length > 0
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        view.findViewById<TextView>(R.id.btn_search).setOnClickListener {
            search(Keyword(view.findViewById<EditText>(R.id.search_input).text.toString()))
        }

        view.findViewById<ImageView>(R.id.search_clear).setOnClickListener {
            // Clearing the text fires afterTextChanged, which disables the search button again.
            view.findViewById<EditText>(R.id.search_input).setText("")
            showKeyboard()
        }

    }

    abstract fun search(keyword: Keyword)

    fun showKeyboard() {
        view.findViewById<EditText>(R.id.search_input).apply {
            // Focus is requested first because the soft keyboard attaches to the focused view.
            requestFocus()
            mInputMethodManager.showSoftInput(
                this,
                InputMethodManager.SHOW_IMPLICIT
            )
        }
    }

    fun hideKeyboard() {
        val searchInput = view.findViewById<EditText>(R.id.search_input)
        // The input's window token identifies which window's keyboard to close; flag 0 requests no
        // special hide behaviour.
        mInputMethodManager.hideSoftInputFromWindow(searchInput.windowToken, 0)
    }

}
