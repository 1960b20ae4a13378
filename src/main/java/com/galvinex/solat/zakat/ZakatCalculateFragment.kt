/*
 * Edits one zakat calculation. onViewCreated reloads the stored ZakatIndex named by the "id"
 * argument, if there is one. It builds the groups of ZakatItem rows from resource arrays, fills
 * them with the stored amounts by position and then builds the input rows. Each edit writes into
 * its ZakatItem and refreshes the total, nisab and due lines, and the currency spinner writes into
 * the shared ExchangeRateStore. save copies the title, currency and amounts in row order into the
 * index, stores it, posts a ZakatIndexEvent and pops the screen.
 */
package com.galvinex.solat.zakat

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.activeandroid.Model
import com.galvinex.solat.R
import com.galvinex.solat.common.fragment.BaseSecondaryFragment
import galvinex.com.common.base.BaseTerminalActivity
import org.greenrobot.eventbus.EventBus

/**
 * Calculator: the user enters amounts per group (savings, gold and silver, investments,
 * business), picks a currency and saves. The total is compared with the nisab of the currency
 * (ExchangeRateStore.baseValue); the saved ZakatIndex is announced with a ZakatIndexEvent.
 */
class ZakatCalculateFragment : BaseSecondaryFragment() {

    /**
     * The companion is named factory, so callers such as ZakatOverallAdapter write
     * ZakatCalculateFragment.factory.newInstance.
     */
    companion object factory {
        /** [index] null starts an empty calculation; otherwise its stored row is edited. */
        fun newInstance(index: ZakatIndex?): ZakatCalculateFragment {
            val fragment = ZakatCalculateFragment()
            val args = Bundle()
            // Only the row id travels in the bundle. An index with no aaId leaves the arguments
            // empty, so the calculator starts blank.
            index?.aaId?.let { args.putLong("id", it) }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Stays null until a stored row is loaded or save creates a new one.
     */
    private var index: ZakatIndex? = null
    private val groups = arrayListOf<ZakatGroup>()
    /**
     * Set in onViewCreated before setupCurrency, updateSummary or save can read it.
     */
    private lateinit var rates: ExchangeRateStore

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater?.inflate(R.layout.fragment_zakat_calculate, container, false)
        return attachToSwipeBack(v)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? BaseTerminalActivity)?.setTitle(R.string.home_zakat)
        rates = ExchangeRateStore(context)

        // A missing argument and an id of 0 both mean "no stored row".
        val id = arguments?.getLong("id", 0L) ?: 0L
        // The row is re-read from the database by id rather than carried in the bundle.
        index = if (id != 0L) Model.load(ZakatIndex::class.java, id) else null
        // The stored currency is set before setupCurrency and updateSummary read rates.currency,
        // so the spinner and the nisab match the saved calculation.
        index?.currency?.let { rates.currency = it }

        // Must run before buildRows, because createRow reads each item's amount to prefill its
        // field.
        buildGroups()
        view.findViewById<EditText>(R.id.zakat_title).setText(index?.title ?: "")
        setupCurrency(view.findViewById(R.id.zakat_currency))
        buildRows(view.findViewById(R.id.zakat_groups))
        view.findViewById<View>(R.id.zakat_save).setOnClickListener { save() }
        updateSummary()
    }

    /** Groups and rows from the resources; rows take the stored amounts in the same order. */
    private fun buildGroups() {
        groups.clear()
        val titles = resources.getStringArray(R.array.zakat_groups)
        val rows = resources.obtainTypedArray(R.array.zakat_group_items)
        try {
            for (i in titles.indices) {
                // A group whose entry holds no resource id gets no rows.
                val rowsId = rows.getResourceId(i, 0)
                val subs = if (rowsId != 0) resources.getStringArray(rowsId) else arrayOf()
                groups.add(ZakatGroup(titles[i], subs))
            }
        } finally {
            // Recycled in finally so that the typed array is released even if a lookup throws.
            rows.recycle()
        }
        // Positions run on across groups. With 3 rows in the first group, the first row of the
        // second group is position 3. amountAt gives 0 past the stored array, so rows beyond it
        // start at 0.
        var position = 0
        for (item in allItems()) {
            item.amount = index?.amountAt(position) ?: 0f
            position++
        }
    }

    private fun allItems(): List<ZakatItem> {
        val items = arrayListOf<ZakatItem>()
        for (group in groups) {
            // The cast assumes every sub item is a ZakatItem, and it throws otherwise.
            group.subItems?.forEach { items.add(it as ZakatItem) }
        }
        return items
    }

    private fun setupCurrency(spinner: Spinner) {
        // The sorted set drops duplicate codes. Adding the current currency makes sure indexOf
        // finds it even when it is not among currencyCodes.
        val codes = rates.currencyCodes.toSortedSet()
        codes.add(rates.currency)
        val list = codes.toList()
        spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, list)
        spinner.setSelection(list.indexOf(rates.currency))
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position indexes the same list that backs the adapter.
                rates.currency = list[position]
                updateSummary()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    private fun buildRows(container: LinearLayout) {
        container.removeAllViews()
        for (group in groups) {
            val header = TextView(context)
            header.text = group.title
            header.setTypeface(header.typeface, android.graphics.Typeface.BOLD)
            container.addView(header)
            group.subItems?.forEach { container.addView(createRow(it as ZakatItem)) }
        }
    }

    private fun createRow(item: ZakatItem): View {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        val label = TextView(context)
        label.text = item.title
        row.addView(label, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val input = EditText(context)
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        // A zero amount leaves the field empty. For 1500f, toBigDecimal gives 1500.0 and
        // stripTrailingZeros gives 1.5E+3, and toPlainString shows "1500".
        if (item.amount != 0f) {
            input.setText(item.amount.toBigDecimal().stripTrailingZeros().toPlainString())
        }
        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // An empty or unreadable entry counts as 0.
                item.amount = editable?.toString()?.toFloatOrNull() ?: 0f
                updateSummary()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        row.addView(input, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        return row
    }

    /**
     * The sum of the groups' totalValue, which is the figure compared with the nisab.
     */
    private fun total(): Float = groups.map { it.totalValue }.sum()

    private fun updateSummary() {
        // Listeners that fire after the view is gone do nothing.
        val v = view ?: return
        val currency = rates.currency
        val total = total()
        val nisab = rates.baseValue
        v.findViewById<TextView>(R.id.zakat_total).text = getString(R.string.zakat_total_format, currency, total)
        v.findViewById<TextView>(R.id.zakat_nisab).text = getString(R.string.zakat_nisab_format, currency, nisab)
        v.findViewById<TextView>(R.id.zakat_due).text =
            getString(R.string.zakat_due_format, currency, ZakatIndex.zakatDue(total, nisab))
    }

    private fun save() {
        // With no loaded row, a new ZakatIndex is created and gets its id when saved.
        val entry = index ?: ZakatIndex()
        entry.title = view?.findViewById<EditText>(R.id.zakat_title)?.text?.toString()?.trim()
        entry.currency = rates.currency
        // Amounts go in allItems order, the same order buildGroups reads them back. The nisab is
        // recorded as it is at save time.
        entry.setAmounts(allItems().map { it.amount }.toFloatArray(), rates.baseValue)
        entry.updatedAt = System.currentTimeMillis()
        entry.save()
        // Keeps the saved row, so a further save updates it instead of adding another.
        index = entry
        // Listeners get the entry itself and tell a new row from an edited one by its id.
        EventBus.getDefault().post(ZakatIndexEvent(entry))
        pop()
    }
}
