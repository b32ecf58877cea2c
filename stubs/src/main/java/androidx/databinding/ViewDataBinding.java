package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for ViewDataBinding of the androidx databinding runtime (not served): the base of the
 * app's generated bindings. It finds the bound views of a layout (root tag "layout/NAME_N",
 * "binding_N" tags, and the ids the binding lists) and runs the pending bindings on the root
 * view's next frame. An Observable registered in a local field slot (updateRegistration) has its
 * property changes passed to onFieldChange, and a rebind is requested when that says so.
 */
public abstract class ViewDataBinding {
    private final View root;
    private boolean rebindPosted;
    private Observable[] observed = new Observable[0];
    private Observable.OnPropertyChangedCallback[] listeners = new Observable.OnPropertyChangedCallback[0];

    /**
     * bindingComponent and localFieldCount are both ignored. The slot arrays grow on demand in
     * updateRegistration, where the library sizes them from localFieldCount.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    protected abstract void executeBindings();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    public void executePendingBindings() {
        rebindPosted = false;
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    protected void requestRebind() {
        synchronized (this) {
            if (rebindPosted) {
                return;
            }
            rebindPosted = true;
        }
        // Uses View.post, where the library normally schedules a Choreographer frame callback.
        root.post(this::executePendingBindings);
    }

    /**
     * Does nothing, unlike the library, where a binding is itself observable and this notifies its
     * callbacks.
     */
    public void notifyPropertyChanged(int fieldId) {
    }

    protected boolean updateRegistration(int localFieldId, Observable observable) {
        if (localFieldId >= observed.length) {
            observed = java.util.Arrays.copyOf(observed, localFieldId + 1);
            listeners = java.util.Arrays.copyOf(listeners, localFieldId + 1);
        }
        if (observed[localFieldId] == observable) {
            return false;
        }
        if (observed[localFieldId] != null) {
            observed[localFieldId].removeOnPropertyChangedCallback(listeners[localFieldId]);
        }
        observed[localFieldId] = observable;
        listeners[localFieldId] = null;
        if (observable != null) {
            // The callback holds the binding strongly, where the library registers through weak
            // listeners, so here the observable keeps the binding reachable.
            listeners[localFieldId] = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    if (onFieldChange(localFieldId, sender, propertyId)) {
                        requestRebind();
                    }
                }
            };
            observable.addOnPropertyChangedCallback(listeners[localFieldId]);
        }
        return true;
    }

    protected void setRootTag(View view) {
    }

    protected static boolean safeUnbox(Boolean b) {
        return b != null && b;
    }

    protected static int safeUnbox(Integer i) {
        return i == null ? 0 : i;
    }

    /**
     * includes is ignored, so included layouts are not bound as they are in the library.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        Object tag = view.getTag();
        int index = -1;
        if (tag instanceof String) {
            String t = (String) tag;
            if (isRoot && t.startsWith("layout")) {
                index = Integer.parseInt(t.substring(t.lastIndexOf('_') + 1));
            } else if (t.startsWith("binding_")) {
                index = Integer.parseInt(t.substring("binding_".length()));
            }
        }
        if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    /** The layouts a binding's layout includes; the app's bindings have none. */
    protected static class IncludedLayouts {
    }
}
