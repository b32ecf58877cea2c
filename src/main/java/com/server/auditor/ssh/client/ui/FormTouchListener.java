/*
 * On every press of the watched view, sets the form's touchIntercepting flag and asks the parent
 * not to intercept the gesture. Returning false lets the view still handle the event.
 */
package com.server.auditor.ssh.client.ui;

import android.view.MotionEvent;
import android.view.View;

class FormTouchListener implements View.OnTouchListener {
    final HostFormLayout formView;

    FormTouchListener(HostFormLayout formView) {
        this.formView = formView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent e) {
        // Each press stops the parent from intercepting touch events
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            formView.touchIntercepting = true;
            view.getParent().requestDisallowInterceptTouchEvent(formView.touchIntercepting);
        }
        return false;
    }
}
