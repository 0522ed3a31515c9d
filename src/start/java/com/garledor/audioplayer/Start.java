/*
 * Launches the app's launcher activity in Robolectric against a copied music folder and reports
 * what it shows. A throwaway storage tree is rebuilt from -Dmusic, external storage is pointed at
 * it, the launch intent's activity is started, and any permission prompt is granted. The main
 * looper is then pumped until all three lists have adapters. Each tab's rows are printed and the
 * window is drawn to a PNG.
 */
package com.garledor.audioplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Starts the app under Robolectric, its host, as a phone would: mvn test -Dtest=Start -Dmusic=DIR.
 * DIR is copied into target/device/storage/emulated/0/Music; the storage prompt is answered with
 * Allow; each tab's rows are printed once the scan is done, and target/screenshot.png is saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Path storage = new File("target/device/storage/emulated/0").getAbsoluteFile().toPath();
        // Two levels up from emulated/0 is target/device/storage. Wiping it first matters because
        // Files.copy in copyTree refuses to overwrite a file left by an earlier run.
        deleteTree(storage.getParent().getParent());
        // If -Dmusic is not given, the property is null and new File(null) throws
        // NullPointerException.
        copyTree(new File(System.getProperty("music")).toPath(), storage.resolve("Music"));
        ShadowEnvironment.setExternalStorageDirectory(storage);

        // The activity class comes from the package's launch intent, so whichever activity the
        // manifest marks as launcher is started, with that intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        // Null when the activity asked for nothing. Otherwise the grant is recorded with the
        // shadow application before the result is delivered, and every requested permission is
        // answered as granted.
        if (prompt != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(prompt.requestedPermissions);
            int[] allowed = new int[prompt.requestedPermissions.length];
            Arrays.fill(allowed, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, allowed);
        }

        ViewGroup tabs = activity.findViewById(R.id.tablayout);
        int[] lists = {R.id.listv, R.id.listvchat, R.id.listvcontacts};
        long deadline = System.currentTimeMillis() + 60000;
        // Loops until every list has an adapter or 60 seconds pass. Idling the main looper runs
        // work posted to it, and the short sleep gives other threads time to post.
        while (System.currentTimeMillis() < deadline && !listsFilled(activity, lists)) {
            idleMainLooper();
            Thread.sleep(20);
        }
        for (int tab = 0; tab < lists.length; tab++) {
            System.out.println(((TextView) tabs.getChildAt(tab)).getText());
            ListView list = activity.findViewById(lists[tab]);
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                // A null convert view makes the adapter build a fresh row.
                View rowView = list.getAdapter().getView(row, null, list);
                System.out.println("  " + ((TextView) rowView.findViewById(R.id.txtnum)).getText()
                        + " " + ((TextView) rowView.findViewById(R.id.txtsngname)).getText());
            }
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the decor view onto an ARGB_8888 bitmap relies on the class's native graphics
        // mode to produce real pixels.
        decor.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private static boolean listsFilled(Activity activity, int[] lists) {
        for (int id : lists) {
            ListView list = activity.findViewById(id);
            if (list == null || list.getAdapter() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reverse path order puts each child before its parent, since a path sorts after any prefix of
     * it, so each directory is empty when deleted. Failed deletes are ignored.
     */
    private static void deleteTree(Path root) throws IOException {
        if (Files.exists(root)) {
            try (Stream<Path> paths = Files.walk(root)) {
                paths.sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
            }
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // The walk starts at from itself, which relativizes to an empty path and so maps
                // to to. Directories come before their contents, so createDirectories has run
                // before any copy into them.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
    }
}
