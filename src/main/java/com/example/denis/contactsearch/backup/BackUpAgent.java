/*
 * Declares what the system backup service saves and restores for the app: one helper for a shared
 * preferences file and one for a database file, each registered under its own key. The lifecycle
 * overrides defer to the helper base class and only add logging.
 */
package com.example.denis.contactsearch.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.FullBackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import com.example.denis.contactsearch.util.DebugLog;

import java.io.IOException;

public class BackUpAgent extends BackupAgentHelper {
    // A key to uniquely identify the set of backup data
    static final String PREFS_BACKUP_KEY = "backup";

    /**
     * On restore, data is matched back to its helper by this key, so the key must stay the same
     * for earlier backups to restore.
     */
    static final String FILE_BACKUP_KEY = "backup_file";

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.log("com.example.voicebutton2_preferences");
        // Allocate a helper and add it to the backup agent
        SharedPreferencesBackupHelper prefsHelper = new SharedPreferencesBackupHelper(this, "com.example.voicebutton2_preferences");
        addHelper(PREFS_BACKUP_KEY, prefsHelper);
        // FileBackupHelper resolves names against the app's files directory, so the leading ../
        // reaches the sibling databases directory.
        FileBackupHelper fileBackupHelper = new FileBackupHelper(this, "../databases/voice_button");
        addHelper(FILE_BACKUP_KEY, fileBackupHelper);
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) throws IOException {
        // The base class runs every registered helper; the log only marks that the call happened.
        super.onBackup(oldState, data, newState);
        DebugLog.log();
    }

    @Override
    public void onFullBackup(FullBackupDataOutput data) throws IOException {
        super.onFullBackup(data);
        DebugLog.log();
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
                          ParcelFileDescriptor newState) throws IOException {
        super.onRestore(data, appVersionCode, newState);
        DebugLog.log();
    }

    @Override
    public void onRestoreFinished() {
        super.onRestoreFinished();
        DebugLog.log();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log();
    }
}
