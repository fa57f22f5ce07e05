/*
 * A JUnit method run by Robolectric. It fills the contacts provider, then starts the activity the
 * manifest launches. It also starts the first service that activity asked for, if there is one.
 * After running the main looper, it prints the labelled views and saves the decor view as a PNG.
 * The activity controller stays open until the printing and saving are done.
 */
package com.example.denis.contactsearch;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stub.contacts.ContactsProvider;

/**
 * Not a test: starts the app as Android would under Robolectric (the Application, the launcher
 * activity from the manifest's launch intent, the service that activity starts), with a few
 * contacts in the contacts provider stand-in, prints what the screen shows and saves
 * target/screen.png. Run with: mvn -q test -Dtest=ShowScreen (its name keeps it out of mvn test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen {

    @Test
    public void show() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registered under the contacts authority, so the app's contact queries reach this
        // provider.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContactsProvider.add(app.getContentResolver(), "Ivan Petrov", "+7 916 123-45-67", 2);
        ContactsProvider.add(app.getContentResolver(), "Anna Smith", "555-0101", 1);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() drives create, start, resume and visible; the try block closes the controller
        // afterwards.
        try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).setup()) {
            // The first intent the activity passed to startService, or null if it started none.
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> service = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                // Runs onCreate, then onStartCommand with flags 0 and start id 1; the service is
                // not bound.
                Robolectric.buildService(service, started).create().startCommand(0, 1);
                System.out.println("=== started " + service.getName() + " ===");
            }
            // Advances the main looper's clock by one second, running the tasks posted or due
            // within it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View root = controller.get().getWindow().getDecorView();
            System.out.println("=== " + cls.getName() + " (" + root.getWidth() + "x" + root.getHeight() + ") ===");
            print(root, "");
            // The system property "screenshot" overrides the default path.
            File png = new File(System.getProperty("screenshot", "target/screen.png"));
            save(root, png);
            System.out.println("=== screenshot: " + png.getAbsolutePath() + " ===");
        }
    }

    private static void print(View view, String indent) {
        // Hidden or zero-sized views are skipped together with all their children.
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        String label = null;
        // TextViews with text show in quotes; otherwise a content description shows in brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            label = "\"" + ((TextView) view).getText() + "\"";
        } else if (view.getContentDescription() != null) {
            label = "[" + view.getContentDescription() + "]";
        }
        if (label != null) {
            System.out.println(indent + label + "  (" + view.getClass().getSimpleName() + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children indent one more step only under a printed view, so unlabelled
                // containers add no depth.
                print(group.getChildAt(i), label != null ? indent + "  " : indent);
            }
        }
    }

    private static void save(View root, File file) throws IOException {
        // The bitmap takes the decor view's size; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
