/*
 * Asks the app's mapper, then its dependencies breadth-first, for the layout's binding.
 */
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for DataBindingUtil of the androidx databinding runtime (not served): inflates a layout
 * and gives the binding that the app's mapper (com.server.auditor.ssh.client.ViewDataBinderMapper,
 * in place of the generated one) and its dependencies make for it.
 */
public class DataBindingUtil {
    private static final String APP_MAPPER = "com.server.auditor.ssh.client.ViewDataBinderMapper";
    private static DataBinderMapper mapper;

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent) {
            // Only the last added child is bound; the library binds every child the inflation
            // added.
            root = parent.getChildAt(parent.getChildCount() - 1);
        }
        Deque<DataBinderMapper> mappers = new ArrayDeque<>();
        mappers.add(appMapper());
        while (!mappers.isEmpty()) {
            DataBinderMapper m = mappers.poll();
            ViewDataBinding binding = m.getDataBinder(null, root, layoutId);
            if (binding != null) {
                return (T) binding;
            }
            mappers.addAll(m.collectDependencies());
        }
        return null;
    }

    private static synchronized DataBinderMapper appMapper() {
        if (mapper == null) {
            try {
                mapper = (DataBinderMapper) Class.forName(APP_MAPPER).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no binding mapper " + APP_MAPPER, e);
            }
        }
        return mapper;
    }
}
