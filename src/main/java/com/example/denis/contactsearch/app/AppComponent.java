/*
 * Dagger generates DaggerAppComponent from this interface, and MyApp builds one instance of it
 * over an AppModule. Each inject method fills the @Inject fields of the object passed in. Dagger
 * picks the fields by the declared parameter type, so a class must have its own method here for
 * its fields to be filled. Classes marked @Singleton are created once per component and shared by
 * every injection.
 */
package com.example.denis.contactsearch.app;

import android.content.Context;

import com.example.denis.contactsearch.activity.MainActivity;
import com.example.denis.contactsearch.activity.PermissionsActivity;
import com.example.denis.contactsearch.activity.SearchStartActivity;
import com.example.denis.contactsearch.audio.VolumeChangeReceiver;
import com.example.denis.contactsearch.caller.PhoneCallReceiver;
import com.example.denis.contactsearch.screen.SearchScreen;
import com.example.denis.contactsearch.screen.pseudonym.PseudonymsListScreen;
import com.example.denis.contactsearch.service.MainService;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app's one Dagger component. Each class that injects itself through MyApp.getComponent()
 * has its inject method here.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    /**
     * Gives code that is not injected the same application context that AppModule provides.
     */
    Context context();

    /**
     * Called by the activity on itself, typically before it uses any injected field.
     */
    void inject(PermissionsActivity activity);

    void inject(PhoneCallReceiver receiver);

    void inject(VolumeChangeReceiver receiver);

    void inject(MainService service);

    void inject(SearchStartActivity activity);

    void inject(MainActivity activity);

    void inject(SearchScreen screen);

    void inject(PseudonymsListScreen screen);
}
