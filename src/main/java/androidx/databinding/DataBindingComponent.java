package androidx.databinding;

/**
 * What the data-binding compiler generates for the app: the layouts use no binding adapters, so
 * the component has no members.
 */
public interface DataBindingComponent {
}
