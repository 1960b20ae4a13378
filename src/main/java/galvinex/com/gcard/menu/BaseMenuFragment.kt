package galvinex.com.gcard.menu

import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.View
import android.widget.ImageView
import galvinex.com.gcard.GreetingCardFragment
import galvinex.com.gcard.R

open class BaseMenuFragment : Fragment() {
    lateinit var gCardFragment: GreetingCardFragment

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws unless this fragment is hosted as a child of GreetingCardFragment; every
        // subclass relies on gCardFragment being set here.
        gCardFragment = parentFragment as GreetingCardFragment

        view?.findViewById<ImageView>(R.id.btn_back)?.setOnClickListener {
            gCardFragment.showMainMenu()
        }
    }

    protected fun logMessage(msg: String) {
        Log.d(javaClass.simpleName, msg)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /** Looks a view of this menu up by id; subclasses cache the lookups. */
    open fun getViewById(id: Int): View? {
        return view?.findViewById(id)
    }

    open fun clearViewCache() {
    }

    /** Same lookup as [getViewById], under the name the text menus use. */
    open fun findCachedViewById(id: Int): View? {
        return view?.findViewById(id)
    }

    open fun clearFindViewByIdCache() {
    }

}
