/*
 * Holds a single LiveData of integers that screens sharing this ViewModel can both set and
 * observe.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Counts the closes of the navigation drawer, so screens can observe them.
 */
public class DrawerViewModel extends ViewModel {
    /**
     * Created without a value, so observers receive nothing until the first value is set.
     */
    private final MutableLiveData<Integer> counterLiveData = new MutableLiveData<>();

    public MutableLiveData<Integer> getCounterLiveData() {
        return counterLiveData;
    }
}
