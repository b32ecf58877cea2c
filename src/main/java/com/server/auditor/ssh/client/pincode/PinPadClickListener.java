/*
 * Shared click handler for the PIN pad, working directly on PinScreenActivity's fields. Digit
 * buttons append to activity.input, backspace removes the last character, and any other view id
 * changes nothing; the dots are then redrawn in every case. When the input reaches four
 * characters, the listener hands off to one activity step. The steps are checked in this order:
 * pending confirmation, changed code, set or change action, and otherwise an unlock attempt.
 */
package com.server.auditor.ssh.client.pincode;

import android.view.View;

import com.server.auditor.ssh.client.R;

class PinPadClickListener implements View.OnClickListener {

    final PinScreenActivity activity;

    PinPadClickListener(PinScreenActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.buttonBackSpace:{
                // Backspace on empty input is ignored rather than throwing.
                if (activity.input.length() > 0) {
                    activity.input.deleteCharAt(activity.input.length() - 1);
                }
            } break;
            case R.id.buttonNumPin0:{
                activity.input.append('0');
            } break;
            case R.id.buttonNumPin1:{
                activity.input.append('1');
            } break;
            case R.id.buttonNumPin2:{
                activity.input.append('2');
            } break;
            case R.id.buttonNumPin3:{
                activity.input.append('3');
            } break;
            case R.id.buttonNumPin4:{
                activity.input.append('4');
            } break;
            case R.id.buttonNumPin5:{
                activity.input.append('5');
            } break;
            case R.id.buttonNumPin6:{
                activity.input.append('6');
            } break;
            case R.id.buttonNumPin7:{
                activity.input.append('7');
            } break;
            case R.id.buttonNumPin8:{
                activity.input.append('8');
            } break;
            case R.id.buttonNumPin9:{
                activity.input.append('9');
            } break;
        }

        // Runs after every click, including backspace and unknown ids, so the dots always match
        // the current length.
        activity.updateDots(activity.input.length(), false);

        // The check fires only when the length is exactly four. This listener never clears the
        // input, so resetting it is left to the activity handlers.
        if (activity.input.length() == 4) {
            // Confirmation is checked first, so the second entry of a new code is not treated as a
            // fresh set or an unlock attempt.
            if (activity.awaitingConfirm){
                activity.handleCodeConfirm();
                return;
            }
            if (activity.codeChanged){
                activity.verifyOrSaveCode();
                return;
            }
            if (activity.action.equals("pin_screen_action_set_code")
                    || activity.action.equals("pin_screen_action_change_code")){
                activity.handleSetNewCode();
            } else {
                activity.handleUnlockAttempt();
            }
        }
    }
}
