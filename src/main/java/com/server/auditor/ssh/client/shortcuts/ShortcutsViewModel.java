/*
 * ViewModel holding one observable flag, shortcutsEmpty, which has no value until something sets
 * it.
 */
package com.server.auditor.ssh.client.shortcuts;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ShortcutsViewModel
extends ViewModel {
    private MutableLiveData<Boolean> shortcutsEmpty = new MutableLiveData<>();

    public MutableLiveData<Boolean> getShortcutsEmpty() {
        return this.shortcutsEmpty;
    }
}
