/*
 * Robolectric helpers that launch the app from its manifest launcher, unlock it with a stored PIN,
 * click views, drain the main looper and follow started activities. They also write dated files
 * into the status and saved folders and register a WhatsApp package. State passes through the
 * app's shared preferences, external storage and the package manager. Because of this, a helper
 * such as storePin must run before launch for the PIN screen to see its value.
 */
package com.garrilia.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.garrilia.whatsapp.qr.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Test helper: the app's start, the phone's storage and WhatsApp. */
public final class App {
    /**
     * One hour in milliseconds, used as a file age. The L suffix makes the product a long.
     */
    public static final long HOUR = 60 * 60 * 1000L;

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity as Android would; AsyncTasks run on the calling thread. */
    @SuppressWarnings("unchecked")
    public static ActivityPassword launch() throws ClassNotFoundException {
        // AsyncTasks run synchronously on the calling thread, so background loads finish before
        // assertions. SavedListTest overrides this executor again later to hold tasks back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // The class is looked up by name, so the test follows whatever the manifest declares as
        // launcher. The cast on the next line fails unless that class is ActivityPassword.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        return (ActivityPassword) Robolectric.buildActivity(type, launcher).setup().get();
    }

    /** Unlocks with a stored PIN and returns the main screen that the PIN screen opened. */
    public static ActivityController<MainActivity> unlock() throws ClassNotFoundException {
        // The PIN is stored before launch so the PIN screen checks it. Without a stored PIN,
        // digits open nothing, as PasswordTest shows.
        storePin("1234");
        ActivityPassword password = launch();
        press(password, R.id.ll_digit_1, R.id.ll_digit_2, R.id.ll_digit_3, R.id.ll_digit_4);
        return next(password, MainActivity.class);
    }

    public static void storePin(String pin) {
        context().getSharedPreferences(context().getString(R.string.preference_category_password), Context.MODE_PRIVATE)
                .edit().putString(context().getString(R.string.preference_key_password), pin).commit();
    }

    public static void press(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        // Clicks may post work to the main looper. Idling runs that work before the next assertion
        // reads the result.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the activity that the given one started, with the intent that it was started with. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so a later call gives the next
        // start or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start, resume and visible. The idle that
        // follows flushes work posted during those steps.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    public static File statusDir() {
        return new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    }

    public static File savedDir() {
        return new File(Environment.getExternalStorageDirectory(), "Pictures/Status Downloader");
    }

    public static File file(File dir, String name, long age) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        // Each file's content is its own name, so every file is non-empty.
        Files.write(file.toPath(), name.getBytes());
        // Backdating by age fixes the newest-first order. With ages of 1 h, 2 h and 3 h, the 1 h
        // file comes first.
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    public static void installWhatsApp() throws PackageManager.NameNotFoundException {
        ShadowPackageManager packages = shadowOf(context().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.whatsapp";
        // installPackage alone lets getPackageInfo succeed. The activity and its MAIN/LAUNCHER
        // filter are also added so getLaunchIntentForPackage finds an entry point.
        packages.installPackage(info);
        ComponentName main = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }
}
