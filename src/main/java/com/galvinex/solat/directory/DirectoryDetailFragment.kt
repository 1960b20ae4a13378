/*
 * Shows the details of one directory entry and lets the user favourite, route to, share or call
 * it. onViewCreated calls loadArguments, which either shows an entry passed in the arguments and
 * then refreshes it through PlacesApi by placeId, or, given only a string id, fetches the details
 * alone. showEntry stores the entry and fills every view, including a photo pager. The fav button
 * flips and saves the favourite and posts a FavouriteChangeEvent so that list screens can update.
 * The remote callbacks do nothing once the fragment is destroyed.
 */
package com.galvinex.solat.directory

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.BetterViewPager
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.galvinex.solat.Analytics
import com.galvinex.solat.R
import com.galvinex.solat.common.fragment.BaseSecondaryFragment
import com.galvinex.solat.directory.entity.common.DirectoryEntry
import com.galvinex.solat.directory.entity.google.detail.DetailResponseEntity
import common.ShareUtils
import org.greenrobot.eventbus.EventBus
import unnamed.AuthorError
import unnamed.ImageLoader
import unnamed.RemoteCallbacks

class DirectoryDetailFragment : BaseSecondaryFragment() {

    /**
     * Set only by showEntry, so until the first entry is shown the buttons work with null values.
     */
    var entry : DirectoryEntry? = null
        private set

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Analytics.report(context, "DirectoryDetail")
        return inflater?.inflate(R.layout.fragment_directory_detail, container, false)
    }

    /**
     * The id goes in as a Serializable String under "id". loadArguments reads it this way only
     * when there is no "data" entry.
     */
    fun newIdArgs(id : String) : Bundle {
        val b = Bundle()
        b.putSerializable("id", id)
        return b
    }

    /**
     * The same "id" key holds a Long here but a String in newIdArgs. That is why loadArguments
     * uses getLong in the entry branch and getSerializable in the id-only branch.
     */
    fun newArgs(data : DirectoryEntry?) : Bundle {
        val b = Bundle()
        b.putSerializable("data", data)
        if(data != null){
            data.getAAId()?.apply {
                b.putLong("id", this)
            }
        }
        return b
    }

    fun loadArguments(){
        val e = arguments?.getSerializable("data") as? DirectoryEntry
        if(e == null){
            val id = arguments?.getSerializable("id") as? String
            if(id != null) loadDetail(id)
        } else {
            // getLong gives 0 when the key is missing, and 0 is mapped back to null. For example,
            // an entry whose getAAId() was null stores nothing under "id", reads 0 here, and gets
            // setAAId(null).
            arguments?.getLong("id").apply {
                e.setAAId(if(this == 0L) null else this)
            }
            showEntry(e)
            // The passed entry is shown at once, then replaced when the detail lookup answers.
            loadDetail(e.placeId)
        }
    }

    /**
     * Needs the fragment's view to exist because of the view!! calls. It is reached from
     * onViewCreated and from the success callback.
     */
    fun showEntry(data : DirectoryEntry) {
        entry = data
        log("get id: ${data.getAAId()}")
        view!!.findViewById<ImageView>(R.id.fav_icon).setImageResource(if(data.isFavourite)R.drawable.ic_directory_faved else R.drawable.directory_fav)
        view!!.findViewById<TextView>(R.id.title).text = data.name
        view!!.findViewById<TextView>(R.id.address).text = data.address
        view!!.findViewById<TextView>(R.id.rating).text = data.rating.toString()
        view!!.findViewById<TextView>(R.id.open_hour).setText( if(data.nowOpen) R.string.now_open else R.string.now_close )
        view!!.findViewById<TextView>(R.id.phone).text = data.phoneNumber

        // Each call installs a fresh adapter, so a refreshed entry rebuilds the gallery from its
        // own photos.
        view!!.findViewById<BetterViewPager>(R.id.gallery).run {
            adapter = object : PagerAdapter() {
                override fun isViewFromObject(view: View?, `object`: Any?): Boolean {
                    // instantiateItem returns the ImageView itself as the page key, so an identity
                    // check is enough here.
                    return view ===`object`
                }

                override fun getCount(): Int {
                    val n = data.photos?.size ?: 0
                    log("get count: $n")
                    // With null or empty photos this returns 1, giving a single placeholder page.
                    return Math.max(1, n)
                }

                override fun instantiateItem(container: ViewGroup?, position: Int): Any {
                    val imgView = LayoutInflater.from(activity).inflate(R.layout.base_item_img, container, false) as ImageView
                    container?.addView(imgView)
                    // the pager always shows at least one page, even without photos
                    var photo : String? = ""
                    // The bounds check leaves photo as "" for the placeholder page. The fallback
                    // drawable passed to the loader depends on type, with 1 choosing signin_icon
                    // and anything else choosing restaurant.
                    if(data.photos != null && position >= 0 && position < data.photos.size){
                        photo = data.photos?.get(position)
                    }
                    ImageLoader.load(imgView, photo, if(data.type == 1) R.drawable.signin_icon else R.drawable.restaurant)
                    return imgView
                }

                override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any?) {
                    if(`object` is View){
                        container?.removeView(`object`)
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadArguments()
        view!!.findViewById<LinearLayout>(R.id.fav_btn).setOnClickListener(clickListener)
        view.findViewById<LinearLayout>(R.id.route_btn).setOnClickListener(clickListener)
        view.findViewById<LinearLayout>(R.id.share_btn).setOnClickListener(clickListener)
        view.findViewById<LinearLayout>(R.id.book_btn).setOnClickListener(clickListener)
    }

    private val clickListener = View.OnClickListener { v ->
        when(v?.id){
            R.id.fav_btn -> {
                Analytics.report(context, "DirectoryFavorite")
                // With a null entry, checked becomes false and the icon shows as not favourited.
                // The saved entry and the posted event carry the flipped state that
                // BaseDirectoryFragment branches on.
                val checked = entry?.flipFavourite() ?: false
                FavouriteStore().saveFavourite(entry)
                view!!.findViewById<ImageView>(R.id.fav_icon).setImageResource(if(checked)R.drawable.ic_directory_faved else R.drawable.directory_fav)
                EventBus.getDefault().post(FavouriteChangeEvent(entry))
                Analytics.report(context, "DirectoryCollect")
            }
            R.id.route_btn -> {
                Analytics.report(context, "DirectoryDirection")
                // The intent is restricted to the Maps package. If no activity can handle it,
                // startActivity throws, and the catch below only prints the trace.
                var uri = Uri.parse("google.navigation:q=${entry?.latitude},${entry?.longitude}")
                val i = Intent(Intent.ACTION_VIEW, uri)
                i.setPackage("com.google.android.apps.maps")
                try{
                    startActivity(i)
                }catch (e : Exception){
                    e.printStackTrace()
                }
            }
            R.id.share_btn -> {
                Analytics.report(context, "DirectoryShare")
                // Sharing is skipped when the entry or its url is null.
                if(entry?.url != null) ShareUtils.share(context, entry?.url)
            }
            R.id.book_btn -> {
                Analytics.report(context, "DirectoryCall")
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                val uri = Uri.parse("tel:${entry?.phoneNumber}")
                val callIntent = Intent(Intent.ACTION_DIAL, uri)
                startActivity(callIntent)
            }
        }
    }

    /**
     * A null placeId returns before the progress dialog is shown. Otherwise each of the two
     * callbacks dismisses the dialog, unless the fragment is already destroyed.
     */
    fun loadDetail(placeId : String?){
        if(placeId == null) return
        showProgressDialog()
        val successListener = object : RemoteCallbacks.ResponseListener<DetailResponseEntity>{
            override fun onResponse(element: DetailResponseEntity) {
                // After destruction this returns before touching the dialog or calling showEntry,
                // which would need the view.
                if (isDestroyed) {
                    return
                }
                dismissProgressDialog()
                // The currently shown entry is passed in; it is null on the id-only path. A null
                // result leaves the screen unchanged.
                val newEntry = element.result?.toDirectoryEntry(entry)
                if(newEntry != null){
                    log(newEntry.toString())
                    showEntry(newEntry)
                }
            }

        }

        val errorListener = object : RemoteCallbacks.ErrorCallback {
            override fun onError(error: AuthorError?) {
                if (isDestroyed) {
                    return
                }
                // On failure the toast appears and the earlier entry, if any, stays on screen.
                Toast.makeText(activity, R.string.error_no_result, Toast.LENGTH_LONG).show()
                dismissProgressDialog()
            }
        }
        if(placeId != null){
            PlacesApi().fetchDetails(placeId, successListener, errorListener)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
