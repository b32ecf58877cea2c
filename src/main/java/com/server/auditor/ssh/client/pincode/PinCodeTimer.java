/*
 * Countdown owned by PinCodeService. When it runs out, it sets pin_code_time_left in the service's
 * preferences, clears the service's pinTimer reference and stops the service.
 */
package com.server.auditor.ssh.client.pincode;

import android.os.CountDownTimer;

class PinCodeTimer extends CountDownTimer {

    final PinCodeService service;

    PinCodeTimer(PinCodeService service, long millisInFuture, long countDownInterval){
        super(millisInFuture, countDownInterval);
        this.service = service;
    }

    /**
     * Intermediate ticks are ignored; only the end of the countdown matters.
     */
    @Override
    public void onTick (long l1){

    }

    @Override
    public void onFinish(){
        service.preferences
               .edit()
                .putBoolean("pin_code_time_left", true)
                .apply();

        service.pinTimer = null;
        service.stopSelf();
    }

}
