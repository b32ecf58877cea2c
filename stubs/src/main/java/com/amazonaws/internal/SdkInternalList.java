// Stand-in for the AWS Java SDK core's SdkInternalList, the list type of aws-java-sdk-ec2's model
// classes (that core is left out: it clashes with aws-android-sdk-core). An ArrayList that knows
// whether the model made it itself (empty, never set) or was given its elements.
package com.amazonaws.internal;

import java.util.ArrayList;
import java.util.Collection;

public class SdkInternalList<T> extends ArrayList<T> {
    private final boolean autoConstruct;

    public SdkInternalList() {
        autoConstruct = true;
    }

    public SdkInternalList(Collection<? extends T> c) {
        super(c);
        autoConstruct = false;
    }

    public SdkInternalList(int initialCapacity) {
        super(initialCapacity);
        autoConstruct = false;
    }

    public boolean isAutoConstruct() {
        return autoConstruct;
    }
}
