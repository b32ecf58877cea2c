/*
 * Feeds a RecyclerView with terminal shortcut keys, grouped into sections split by divider
 * entries. reloadItems builds the flat item list from the key groups, adds the optional group only
 * when settings enable it, and collapses repeated neighbours; the list stays empty until it runs.
 * getItemViewType maps the divider sentinel to a divider row. onBindViewHolder styles each key
 * view and wires its clicks to the constructor callbacks, sending pro-only keys to the pro
 * callback when pro mode is off. Static companion helpers let other code reach those callbacks.
 */
package com.server.auditor.ssh.client.shortcuts

import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.AdditionalKeyboardShortcuts
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyStyler
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView

class KeyboardShortcutAdapter(
    private val onItemClick: (String) -> Unit,
    private val onItemLongClick: (View, String) -> Unit,
    private val onProItemClick: (String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * View-type values; onCreateViewHolder treats any type other than ITEM_KEY as a divider.
         */
        private const val ITEM_DIVIDER = -1
        private const val ITEM_KEY = 1
        /**
         * Stored in items in place of a key to mark a section break; getItemViewType compares each
         * entry against it.
         */
        private const val DIVIDER_SHORTCUT: String = "divider_shortcut"

        @JvmStatic
        fun getOnProItemClick(adapter: KeyboardShortcutAdapter) = adapter.onProItemClick

        @JvmStatic
        fun dispatchItemClick(adapter: KeyboardShortcutAdapter, command: String) = adapter.invokeItemClick(command)

        @JvmStatic
        fun dispatchItemLongClick(adapter: KeyboardShortcutAdapter, view: View, command: String) =
            adapter.invokeItemLongClick(view, command)
    }

    /**
     * Key commands interleaved with DIVIDER_SHORTCUT; an index here is the adapter position.
     */
    private val items = mutableListOf<String>()

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return if (items[position] == DIVIDER_SHORTCUT) {
            ITEM_DIVIDER
        } else {
            ITEM_KEY
        }
    }

    /**
     * Rebuilds from scratch each call, so calling it again gives the same order rather than
     * appending; with optional keys off, the list ends with EXTRA_KEYS.
     */
    fun reloadItems() {
        items.clear()
        items.addAll(AdditionalKeyboardShortcuts.MAIN_KEYS)
        items.add(DIVIDER_SHORTCUT)
        items.addAll(AdditionalKeyboardShortcuts.MODIFIER_KEYS)
        items.add(DIVIDER_SHORTCUT)
        items.addAll(AdditionalKeyboardShortcuts.ARROW_KEYS)
        items.add(DIVIDER_SHORTCUT)
        items.addAll(AdditionalKeyboardShortcuts.NAVIGATION_KEYS)
        items.add(DIVIDER_SHORTCUT)
        items.addAll(AdditionalKeyboardShortcuts.FUNCTION_KEYS)
        items.add(DIVIDER_SHORTCUT)
        items.addAll(AdditionalKeyboardShortcuts.SYMBOL_KEYS)
        items.add(DIVIDER_SHORTCUT)
        items.addAll(AdditionalKeyboardShortcuts.CONTROL_KEYS)
        items.add(DIVIDER_SHORTCUT)
        items.addAll(AdditionalKeyboardShortcuts.EXTRA_KEYS)
        val settings = AppSettings.getInstance()
        if (settings.isOptionalKeysEnabled()) {
            items.add(DIVIDER_SHORTCUT)
            items.addAll(AdditionalKeyboardShortcuts.OPTIONAL_KEYS)
        }

        // Drops entries that repeat the one before them, e.g. adjacent dividers
        var i = 1
        while (i < items.size) {
            if (items[i] == items[i - 1]) {
                // i is not advanced after a removal, because the next entry has shifted into slot
                // i; e.g. [A, div, div, B] at i=2 drops the second div, then compares B with div
                // and moves on.
                items.removeAt(i)
            } else {
                i++
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root: View
        val context = parent.context

        if (viewType == ITEM_KEY) {
            // Key rows are single-line, centered, 13sp text, with a height taken from a dimension
            // resource.
            root = KeyTextView(context).apply {
                layoutParams = AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    context.resources.getDimension(R.dimen.key_text_view_height).toInt()
                )
                gravity = Gravity.CENTER
                setPadding(0, 0, 0, 0)
                maxLines = 1
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                state = KeyTextView.KeyState.Initial
            }
        } else {
            root = LayoutInflater.from(parent.context).inflate(R.layout.divider, parent, false)
            val dividerHeight = context.resources.getDimensionPixelOffset(R.dimen.divider_view_height)
            // The inflated divider's layout params are replaced so its height comes from
            // divider_view_height in pixels.
            root.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dividerHeight
            )
        }

        // Both view types share ShortcutHolder; only key rows are touched when binding.
        return ShortcutHolder(root)
    }

    private fun invokeItemClick(command: String) {
        onItemClick.invoke(command)
    }

    /**
     * Invokes when item was long clicked
     */
    private fun invokeItemLongClick(view: View, command: String): Boolean {
        onItemLongClick.invoke(view, command)

        // Returning true marks the long click as consumed.
        return true
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)

        // Divider rows need no binding.
        if (viewType == ITEM_KEY) {
            val view = holder.itemView as KeyTextView

            val command = items[position]

            KeyStyler.applyStyle("Non Terminal Light", view)
            KeyStyler.setKey("Non Terminal Light", view, command, position, false)

            val settings = AppSettings.getInstance()
            if (settings.isProMode().not() && command in AdditionalKeyboardShortcuts.PRO_KEYS) {
                // Pro keys are dimmed, and both click and long click go to onProItemClick; the
                // long click is consumed.
                view.alpha = 0.25f
                view.setOnClickListener { onProItemClick(command) }
                view.setOnLongClickListener {
                    onProItemClick(command)
                    true
                }
            } else {
                // Alpha is set back explicitly, since a recycled view may still be dimmed from an
                // earlier pro key.
                view.alpha = 1.0f
                view.setOnClickListener { invokeItemClick(command) }
                view.setOnLongClickListener { clicked -> invokeItemLongClick(clicked, command) }
            }
        }
    }
}
