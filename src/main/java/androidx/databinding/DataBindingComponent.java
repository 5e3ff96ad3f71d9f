package androidx.databinding;

/**
 * The component the data-binding compiler generates into an app. The app's layouts use no binding
 * adapters that need an instance, so it has no members.
 */
public interface DataBindingComponent {
}
