/*
 * Round-trips the preferences file and the database through BackUpAgent. The test records their
 * bytes and backs them up into a shadow BackupDataOutput. It then replays that output's entities
 * as a BackupDataInput, deletes both files, restores them, and requires byte-identical copies. The
 * Config line installs ShadowFileBackupHelperBase so that backup and restore actually copy file
 * contents.
 */
package com.example.denis.contactsearch.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.example.denis.contactsearch.db.DbOpenHelper;
import com.example.denis.contactsearch.prefs.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackUpAgentTest.ShadowFileBackupHelperBase.class)
public class BackUpAgentTest {

    @Test
    public void backsUpAndRestoresPreferencesAndDatabase() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // Writing a preference and opening the database make sure both files exist on disk before
        // their bytes are read.
        Preference.ALWAYS_SHOW_SCREEN.set(Boolean.TRUE, Boolean.class);
        new DbOpenHelper(app).getWritableDatabase().close();
        // The preferences file lives under the data directory at shared_prefs/ plus FILE_NAME plus
        // .xml.
        File prefs = new File(app.getDataDir(), "shared_prefs/" + Preference.FILE_NAME + ".xml");
        File db = app.getDatabasePath(DbOpenHelper.DATABASE_NAME);
        byte[] prefsBytes = Files.readAllBytes(prefs.toPath());
        byte[] dbBytes = Files.readAllBytes(db.toPath());

        BackUpAgent agent = Robolectric.buildBackupAgent(BackUpAgent.class).create().get();
        BackupDataOutput output = BackupDataOutputFactory.newInstance();
        // The state file is created if missing and passed as the new state. The old state is
        // passed as null.
        ParcelFileDescriptor state = ParcelFileDescriptor.open(new File(app.getCacheDir(), "state"),
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        agent.onBackup(null, output, state);
        BackupDataInputBuilder input = BackupDataInputBuilder.newBuilder();
        // Copies each entity the backup wrote into the input builder, in order, so the restore
        // sees exactly what was backed up.
        for (BackupDataEntity entity : ((ShadowBackupDataOutput) Shadow.extract(output)).getEntities()) {
            input.addEntity(entity);
        }

        // Both deletions must succeed. Otherwise the restore could pass just by finding the
        // untouched original files.
        assertTrue(prefs.delete() && db.delete());
        agent.onRestore(input.build(), 3, state);
        assertArrayEquals(prefsBytes, Files.readAllBytes(prefs.toPath()));
        assertArrayEquals(dbBytes, Files.readAllBytes(db.toPath()));
    }

    /** The helpers' file copying is native on a device: done here in Java, through the data shadows. */
    @Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
    public static class ShadowFileBackupHelperBase {
        /**
         * Writes one entity per file: the entity for files[i] uses the key keys[i], with a header
         * carrying the byte length followed by the data. The two arrays are indexed together.
         * Empty arrays write nothing. The old and new state are ignored, so every call writes
         * every file in full.
         */
        @Implementation
        protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data,
                ParcelFileDescriptor newState, String[] files, String[] keys) throws IOException {
            for (int i = 0; i < files.length; i++) {
                byte[] bytes = Files.readAllBytes(new File(files[i]).toPath());
                data.writeEntityHeader(keys[i], bytes.length);
                data.writeEntityData(bytes, bytes.length);
            }
        }

        /**
         * in.size() is the entity's declared length. readFully reads exactly that many bytes or
         * throws. The bytes then replace the target file's contents.
         */
        @Implementation
        protected boolean writeFile(File file, BackupDataInputStream in) throws IOException {
            byte[] bytes = new byte[in.size()];
            new DataInputStream(in).readFully(bytes);
            Files.write(file.toPath(), bytes);
            return true;
        }
    }
}
