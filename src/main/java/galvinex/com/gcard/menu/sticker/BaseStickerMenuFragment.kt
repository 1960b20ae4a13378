/*
 * Shows a horizontal list of greeting card items that each subclass supplies through loadItems,
 * and forwards a tapped item to the parent GreetingCardFragment. When the view is created, the
 * fragment registers on the default EventBus, reads trial state from StickerPreferences and builds
 * a StickerAdapter. A StickerPlaceholder event rebuilds the adapter from a fresh loadItems call.
 * Registration in onViewCreated is paired with unregistration in onDestroyView, so events arrive
 * only while the view exists.
 */
package galvinex.com.gcard.menu.sticker

import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import galvinex.com.gcard.R
import galvinex.com.gcard.menu.BaseMenuFragment
import galvinex.com.gcard.menu.sticker.entity.GCardItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.BaseItemAdapter
import unnamed.ItemClickListener

abstract class BaseStickerMenuFragment : BaseMenuFragment() {
    private var hasItems = false
    private val permissionRequestCode = 1032
    /**
     * Each rebuild replaces this adapter rather than updating it. The click handler reads items
     * from the adapter it is given.
     */
    lateinit var adapter : StickerAdapter

    companion object {
        private const val stickerKey = "99"
        private const val requestCodeSmall = 99
        private const val requestCodeLarge = 99
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_menu_base_items, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This matches the register call in onViewCreated. Without it, the bus would keep
        // delivering events to a fragment whose view is gone.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onPurchaseSuccess(event: StickerPlaceholder){
        hasItems = StickerPreferences(context).getTrialCount() > 0

        val loadItems = loadItems()
        adapter = StickerAdapter(context, loadItems, hasItems)
        // Swaps the new adapter into the existing recycler. The layout manager and click listener
        // set in onViewCreated stay in place.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        EventBus.getDefault().register(this)

        val preferences = StickerPreferences(context)
        // Passed to StickerAdapter. It is true when the stored trial count is above zero or a
        // trial is running.
        hasItems = preferences.getTrialCount() > 0 || preferences.isInTrial()

        val loadItems = loadItems()

        adapter = StickerAdapter(context, loadItems, hasItems)
        val recycler = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recycler.run {
            adapter = this@BaseStickerMenuFragment.adapter
            layoutManager = LinearLayoutManager(this@BaseStickerMenuFragment.context, LinearLayoutManager.HORIZONTAL, false)
            addOnItemTouchListener(object : ItemClickListener() {
                override fun onItemClick(itemAdapter: BaseItemAdapter<*, *>?, view: View?, position: Int) {
                    val item = (itemAdapter as StickerAdapter).getItem(position)
                    gCardFragment.onItemSelected(item)
                }
            })
        }
    }

    abstract fun loadItems(): ArrayList<GCardItem>

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted()
            } else {
                Toast.makeText(context, R.string.permission_denied, Toast.LENGTH_LONG).show()
            }
        }
    }

    fun onPermissionGranted() {}

}
