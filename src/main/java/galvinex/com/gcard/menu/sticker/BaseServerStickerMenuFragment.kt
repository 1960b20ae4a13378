/*
 * Lists greeting card items of one type, optionally narrowed to a subtype, read from the local
 * GCardItem table for the sticker menu base class to show. newInstance stores type and subType in
 * the arguments. onCreate reads type, and loadItems reads subType when the base class builds its
 * list.
 */
package galvinex.com.gcard.menu.sticker

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.activeandroid.query.Select
import galvinex.com.gcard.R
import galvinex.com.gcard.menu.SubTypeMenuFragment
import galvinex.com.gcard.menu.sticker.entity.GCardItem

class BaseServerStickerMenuFragment : BaseStickerMenuFragment() {

    private var type = 0

    companion object {
        fun newInstance(type: Int): BaseServerStickerMenuFragment {
            return newInstance(type, -1)
        }

        fun newInstance(type: Int, subType: Int): BaseServerStickerMenuFragment {
            val fragment = BaseServerStickerMenuFragment()
            val bundle = Bundle()

            bundle.putInt("type", type)
            bundle.putInt("subType", subType)
            fragment.setArguments(bundle)

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = arguments!!.getInt("type", 0)
    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs after the base class set its back handler, so for sticker menus this listener
        // replaces it.
        if (type == GCardItem.TYPE_STICKER) {
            view?.findViewById<ImageView>(R.id.btn_back)?.setOnClickListener {
                gCardFragment.showSecondaryMenu(SubTypeMenuFragment())
            }
        }
    }

    override fun loadItems(): ArrayList<GCardItem> {

        val subType = arguments!!.getInt("subType", -1)

        // Any negative subType drops the subtype clause. Type 2 with subType -1 gives "type = 2
        // and mode = …", while subType 3 gives "type = 2 and subType = 3 and mode = …".
        var condition = if (subType < 0) "type = $type" else "type = $type and subType = $subType"
        condition = condition + " and mode = " + GCardItem.MODE_FREE

        val items = Select().from(GCardItem::class.java)
                .where(condition)
                .execute<GCardItem>() as ArrayList<GCardItem>

        if (type == GCardItem.TYPE_FRAME) {
            // Frames get an extra first entry that points at the frame_empty drawable, so their
            // list always starts with that image.
            items.add(0, GCardItem("drawable://${R.drawable.frame_empty}", type))
        }

        return items
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
