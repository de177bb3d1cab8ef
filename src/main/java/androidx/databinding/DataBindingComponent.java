package androidx.databinding;

/**
 * Component interface that the Android build normally generates for binding adapters; this app
 * declares no instance binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
