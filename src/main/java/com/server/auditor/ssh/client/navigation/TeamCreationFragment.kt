/*
 * Inflates the team-creation form, binds it to a TeamInvitationViewModel scoped to the activity,
 * and connects the email field and buttons to small listener classes that each receive this
 * fragment. onCreateView must run before onViewCreated, because it sets viewModel, which
 * onViewCreated reads to restore the email text. Because the view model comes from the activity,
 * its value outlives this fragment's view and is shared with other fragments of the same activity.
 */
package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds

/**
 * Collects the manager email for team creation. The host activity must implement
 * TeamInviteCallback.
 */
class TeamCreationFragment : Fragment() {

    /**
     * Set to the host activity in onCreateView and stays null until then.
     */
    var teamCreationInterface: TeamInviteCallback? = null

    /**
     * Assigned only when activity is non-null; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: TeamInvitationViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        activity?.let { activity ->
            viewModel = ViewModelProviders.of(activity)
                .get(TeamInvitationViewModel::class.java)
        }

        // Throws during view creation when the host lacks the callback, so teamCreationInterface
        // is set whenever this method returns.
        if (activity !is TeamInviteCallback) {
            throw IllegalStateException("Incorrect using of fragment, activity has no implemented the TeamInviteCallback")
        } else {
            teamCreationInterface = activity as TeamInviteCallback
        }

        return inflater.inflate(
            R.layout.create_new_team_fragment_layout,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The saved email is restored before the text watcher is attached, so this setText does
        // not reach EmailTextWatcher.
        requireView().findViewById<EditText>(ViewIds.managers_email_field)!!.setText(viewModel.value)
        requireView().findViewById<TextInputEditText>(ViewIds.managers_email_field)!!.addTextChangedListener(
            EmailTextWatcher(this)
        )
        requireView().findViewById<TextInputEditText>(ViewIds.managers_email_field)!!
            .setOnEditorActionListener(EmailEditorActionListener(this))
        requireView().findViewById<MaterialButton>(ViewIds.send_invite_button)!!
            .setOnClickListener(EmailSubmitClickListener(this))
        requireView().findViewById<AppCompatTextView>(ViewIds.i_am_responsible_button)!!
            .setOnClickListener(ManagersAcceptClickListener(this))
        requireView().findViewById<ImageView>(ViewIds.back_button)!!
            .setOnClickListener(CloseClickListener(this))
    }

}
