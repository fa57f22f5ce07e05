package android.databinding;

/**
 * Written by hand in place of the interface the data binding compiler generates. The app has no
 * binding adapters that need an instance, so it has no members.
 */
public interface DataBindingComponent {
}
