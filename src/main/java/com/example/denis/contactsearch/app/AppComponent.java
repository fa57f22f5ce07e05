package com.example.denis.contactsearch.app;

import android.content.Context;

import com.example.denis.contactsearch.activity.PermissionsActivity;
import com.example.denis.contactsearch.audio.VolumeChangeReceiver;
import com.example.denis.contactsearch.caller.PhoneCallReceiver;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app's one Dagger component. Each class that injects itself through MyApp.getComponent()
 * has its inject method here.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    Context context();

    void inject(PermissionsActivity activity);

    void inject(PhoneCallReceiver receiver);

    void inject(VolumeChangeReceiver receiver);
}
