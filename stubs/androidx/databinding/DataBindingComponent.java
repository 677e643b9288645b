package androidx.databinding;

/**
 * Stand-in for the interface that Android's data-binding compiler generates for the app; no
 * package serves it. The app declares no binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
