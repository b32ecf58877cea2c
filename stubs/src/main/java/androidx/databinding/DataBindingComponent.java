package androidx.databinding;

/**
 * Stand-in for DataBindingComponent of the androidx databinding runtime (not served): the
 * component a generated binding is built with. The app's bindings take one and use none of it.
 */
public interface DataBindingComponent {
}
