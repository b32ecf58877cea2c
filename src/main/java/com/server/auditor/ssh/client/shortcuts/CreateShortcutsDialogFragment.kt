/*
 * Builds a four-key shortcut in a dialog. keyValues holds the chosen key commands, which are shown
 * in four KeyTextView slots above a grid of selectable keys from KeyboardShortcutAdapter. Java
 * listeners reach the fragment's private state and actions through the companion's static
 * functions. The save icon is dimmed until all four values are non-empty. A successful save stores
 * a ShortcutsTrainDBModel ordered below the current minimum and sets a flag on the activity-scoped
 * view model. The view is set up in onViewCreated, the grid is reloaded on each resume, and the
 * grid helper is detached before the view is destroyed.
 */
package com.server.auditor.ssh.client.shortcuts

import android.app.Dialog
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.AdapterRegistry
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel
import com.server.auditor.ssh.client.layout.ResponsiveGridHelper
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyStyler
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView

class CreateShortcutsDialogFragment : DialogFragment() {

    private lateinit var editKeys: Array<KeyTextView>
    /**
     * Holds one entry per slot; areAllKeysFilled needs exactly four.
     */
    private val keyValues = ArrayList<String>(4)
    private lateinit var createShortcutsViewModel: ShortcutsViewModel
    private val shortcutsTrainDBAdapter = AdapterRegistry.getInstance().shortcutsTrainDbAdapter
    private var toast: Toast? = null

    private lateinit var keysRecyclerAdapter: KeyboardShortcutAdapter
    private lateinit var gridLayoutManagerComponent: ResponsiveGridHelper

    /**
     * ["Ctrl","C","",""] gives false because of the empty entries, and three entries gives false
     * because of the size check.
     */
    private val areAllKeysFilled: Boolean
        get() {
            if (keyValues.size != 4) return false

            for (s in keyValues) {
                if (TextUtils.isEmpty(s)) {
                    return false
                }
            }
            return true
        }

    private fun closeDialog() {
        // On tablets the fragment is shown as a real dialog and is dismissed; otherwise it sits on
        // the back stack and is popped.
        val isTabletMode = resources.getBoolean(R.bool.isTablet)
        if (isTabletMode) {
            dismiss()
        } else {
            fragmentManager!!.popBackStack()
        }
    }

    private fun setupKeysGrid() {
        keysRecyclerAdapter = KeyboardShortcutAdapter(
                ShortcutAddCommandAction(this),
                ShortcutCommandToastAction(this),
                OpenOnboardingAction(this))
        // Items are loaded before the adapter is attached, so the grid never shows an empty first
        // pass.
        keysRecyclerAdapter.reloadItems()

        val gridView = requireView().findViewById<RecyclerView>(ViewIds.grid_view_keys)!!
        gridView.adapter = keysRecyclerAdapter
    }

    private fun createShortcut(): Boolean {
        if (areAllKeysFilled) {
            //give the new shortcut an order below the current minimum
            val newMinOrder = shortcutsTrainDBAdapter.minOrder - 100.0
            // With a minOrder of 5.0, the new model is stored with order -95.0.
            val shortcutModel = ShortcutsTrainDBModel(keyValues.toTypedArray(), newMinOrder)
            shortcutsTrainDBAdapter.add(shortcutModel)
            // The flag is set on the activity-scoped model, so observers elsewhere in the activity
            // see it.
            createShortcutsViewModel.shortcutsEmpty.value = true
            return true
        } else {
            return false
        }
    }

    private fun updateSaveButton() {
        // Only the alpha changes; the click listener stays attached either way.
        if (areAllKeysFilled) {
            val save = requireView().findViewById<ImageView>(ViewIds.save)!!
            save.alpha = 1f
        } else {
            val save = requireView().findViewById<ImageView>(ViewIds.save)!!
            save.alpha = 0.5f
        }
    }

    /**
     * Centres the toast horizontally over the anchor and places it 10 dp above it. For example,
     * take an anchor at window x=300 and y=500 with width 100, a toast 60 by 40 pixels, and a
     * density of 2. The toast lands at x=300+(100-60)/2=320 and y=500-40-20=440.
     */
    private fun positionToast(toast: Toast, anchor: View, window: Window) {
        // Calculate the position for the toast
        val displayFrame = Rect()
        window.decorView.getWindowVisibleDisplayFrame(displayFrame)
        val windowLocation = IntArray(2)
        anchor.getLocationInWindow(windowLocation)
        // Subtracting the visible display frame makes the offsets relative to the area the gravity
        // is applied in.
        val windowLeft = windowLocation[0] - displayFrame.left
        val windowTop = windowLocation[1] - displayFrame.top
        val metrics = DisplayMetrics()
        val wm = window.windowManager
        wm.defaultDisplay.getMetrics(metrics)
        // UNSPECIFIED specs let the toast view report its natural size, with the screen size as a
        // hint only.
        val screenWidth = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.UNSPECIFIED)
        val screenHeight = View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.UNSPECIFIED)
        // The toast view is not yet laid out, so without this measure its measured size would be
        // zero.
        toast.view!!.measure(screenWidth, screenHeight)

        toast.setGravity(Gravity.START or Gravity.TOP, windowLeft + (anchor.width - toast.view!!.measuredWidth) / 2, (windowTop - toast.view!!.measuredHeight - 10 * metrics.density).toInt())
    }

    override fun onDestroyView() {
        gridLayoutManagerComponent.detach()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Every resume reloads the items and redraws the whole grid.
        keysRecyclerAdapter.reloadItems()
        keysRecyclerAdapter.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
        dialog?.run {
            window?.run {
                // The window fills the screen with a transparent background, so the inflated
                // layout and the padding from dimension resources define the visible dialog.
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                val paddings = resources.getDimension(R.dimen.create_shortcut_dialog_paddings).toInt()
                val topPadding = resources.getDimension(R.dimen.create_shortcut_dialog_padding_top).toInt()
                decorView.setPadding(paddings, topPadding, paddings, paddings)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        //disable title on dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.create_shortcuts_dialog_fullscreen, container, false)
        val isTablet = resources.getBoolean(R.bool.isTablet)
        // Only phones make the root fit system windows; on tablets the dialog frame handles
        // insets.
        root.fitsSystemWindows = !isTablet

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The model is scoped to the activity, so it is shared with other fragments there;
        // activity!! throws if the fragment is detached.
        createShortcutsViewModel = ViewModelProviders.of(activity!!).get(ShortcutsViewModel::class.java)

        // setupKeysGrid uses requireView, so it can run only once the view exists, as here.
        setupKeysGrid()

        //setup views for:
        //1) key commands;
        editKeys = arrayOf(
                view.findViewById<KeyTextView>(ViewIds.key_edit1)!!,
                view.findViewById<KeyTextView>(ViewIds.key_edit2)!!,
                view.findViewById<KeyTextView>(ViewIds.key_edit3)!!,
                view.findViewById<KeyTextView>(ViewIds.key_edit4)!!)
        for (keyEdit in editKeys) {
            keyEdit.setState(KeyTextView.KeyState.Initial)
        }
        //backspace
        val backspaceKey = view.findViewById<View>(R.id.key_backspace) as TextView
        KeyStyler.applyFont("Non Terminal Light", backspaceKey)
        val appSettings = AppSettings.getInstance()
        // Theme id 0 gets the black backspace icon, and any other id gets the light one.
        if (appSettings.themeId == 0) {
            KeyStyler.applyIcon(backspaceKey, R.drawable.ic_backspace_black)
        } else {
            KeyStyler.applyIcon(backspaceKey, R.drawable.ic_backspace_light)
        }
        backspaceKey.setOnClickListener(RemoveLastCommandListener(this))

        val cancel = view.findViewById<View>(R.id.cancel)
        cancel?.setOnClickListener(SaveShortcutsClickListener(this))

        val save = requireView().findViewById<ImageView>(ViewIds.save)!!
        save.setOnClickListener(ValidatedSaveClickListener(this))

        // Sets the starting alpha from whatever keyValues already holds.
        updateSaveButton()

        gridLayoutManagerComponent = ResponsiveGridHelper()
        val resources = activity!!.resources
        // The column width is passed in pixels; the helper is detached in onDestroyView.
        gridLayoutManagerComponent.attachWithColumnWidth(activity, view.findViewById(ViewIds.grid_view_keys),
                resources.getDimensionPixelSize(R.dimen.key_column_width))
    }

    // The Java listeners of this dialog reach its private state through these.
    companion object {
        @JvmStatic fun getEditKeys(f: CreateShortcutsDialogFragment) = f.editKeys
        @JvmStatic fun getKeyValues(f: CreateShortcutsDialogFragment) = f.keyValues
        @JvmStatic fun getToast(f: CreateShortcutsDialogFragment) = f.toast
        @JvmStatic fun setToast(f: CreateShortcutsDialogFragment, toast: Toast?) { f.toast = toast }
        @JvmStatic fun onCloseClick(f: CreateShortcutsDialogFragment) = f.closeDialog()
        @JvmStatic fun refreshSaveButton(f: CreateShortcutsDialogFragment) = f.updateSaveButton()
        /**
         * Returns false, and stores nothing, unless all four keys are filled.
         */
        @JvmStatic fun tryCreateShortcut(f: CreateShortcutsDialogFragment) = f.createShortcut()
        @JvmStatic fun positionToastFor(f: CreateShortcutsDialogFragment, toast: Toast, anchor: View, window: Window) =
                f.positionToast(toast, anchor, window)
    }
}
