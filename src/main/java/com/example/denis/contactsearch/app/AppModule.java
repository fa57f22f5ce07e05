/*
 * Supplies the objects Dagger cannot build from @Inject constructors: the application context that
 * MyApp passes in, a BackupManager, and the StorIO storage that ContactRepository queries.
 */
package com.example.denis.contactsearch.app;

import android.app.backup.BackupManager;
import android.content.Context;

import com.example.denis.contactsearch.db.DbOpenHelper;
import com.example.denis.contactsearch.db.PseudonymsTable;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.raltevo.voicebutton.PsevdonimDetails;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides what the app's classes cannot build themselves: the application context, the backup
 * manager and the StorIO storage over the "voice_button" database.
 */
@Module
public class AppModule {

    /**
     * MyApp passes the application itself, so singletons that keep this context don't hold on to
     * an activity.
     */
    private final Context context;

    public AppModule(Context application) {
        this.context = application;
    }

    /**
     * Not scoped, but it always returns the same object, the field.
     */
    @Provides
    Context provideContext() {
        return context;
    }

    @Provides
    @Singleton
    BackupManager provideBackupManager(Context context) {
        return new BackupManager(context);
    }

    /**
     * Scoped, so one helper and one StorIO serve the whole component. The type mapping lets
     * listOfObjects(PsevdonimDetails.class) and puts go through PseudonymsTable.MAPPING.
     */
    @Provides
    @Singleton
    StorIOSQLite provideStorIOSQLite(Context context) {
        return DefaultStorIOSQLite.builder()
                .sqliteOpenHelper(new DbOpenHelper(context))
                .addTypeMapping(PsevdonimDetails.class, PseudonymsTable.MAPPING)
                .build();
    }
}
