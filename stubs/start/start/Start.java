// The start: runs the app from LauncherActivity under Robolectric with the content-server stand-in (not a test;
// run it with the README command). Prints each screen's visible texts and dialogs, saves PNGs under target/screens/.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Options (system properties): {@code start.link} a link to open (e.g. {@code viewer://open?channel_id=single});
 * {@code start.extras} launcher extras {@code name=value,...} (true/false become booleans);
 * {@code start.failDownload} a publication whose download the server refuses; {@code start.content} the
 * content folder (default stubs/content); {@code start.actions} steps done after the start, comma separated:
 * {@code tap:<text>}, {@code drag:<text>:<dx>:<dy>} (a finger moved that many pixels), {@code type:<text>} (into the top window's text field), {@code menu:<item id name>}, {@code nav}
 * (toolbar navigation button), {@code back}, {@code outside} (a touch outside the top window, e.g. a popup), {@code button:<dialog button text>}, {@code wait}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private final File screens = new File(System.getProperty("start.screens", "target/screens"));
    private int shot;

    @Test
    public void start() throws IOException {
        AppDriver app = new AppDriver(new File(System.getProperty("start.content", "stubs/content")));
        app.log = line -> System.out.println("-> " + line);
        String fail = System.getProperty("start.failDownload", "");
        if (!fail.isEmpty()) {
            app.server.failDownloads(fail);
        }
        screens.mkdirs();
        for (File old : screens.listFiles((folder, name) -> name.endsWith(".png"))) {
            old.delete();
        }
        System.out.println("Content server: " + app.server.url() + " serving " + app.server.root());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String link = System.getProperty("start.link", "");
        if (!link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair.length == 2) {
                if (pair[1].equals("true") || pair[1].equals("false")) {
                    intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
                } else {
                    intent.putExtra(pair[0], pair[1]);
                }
            }
        }
        System.out.println("-> started LauncherActivity " + intent);
        app.launch(intent);
        run(app);
        show(app, "start");
        for (String action : System.getProperty("start.actions", "").split(",")) {
            if (!action.isEmpty()) {
                System.out.println("== action " + action);
                act(app, action);
                run(app);
                show(app, action);
            }
        }
        app.stop();
    }

    /** Runs the app until it is quiet for 1.5 s, printing the front screen's texts as they change. */
    private static void run(AppDriver app) {
        long end = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        List<String> last = null;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
            if (app.step()) {
                quietSince = System.currentTimeMillis();
            }
            Activity front = app.front();
            List<String> texts = AppDriver.texts(front);
            if (front != null && !texts.equals(last)) {
                quietSince = System.currentTimeMillis();
                System.out.println("   ~ " + front.getClass().getSimpleName() + ": " + String.join(" | ", texts));
                last = texts;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void act(AppDriver app, String action) {
        Activity front = app.front();
        String[] step = action.split(":", 2);
        String argument = step.length > 1 ? step[1] : "";
        Dialog dialog = AppDriver.dialog();
        List<View> windows = AppDriver.windows();
        View top = windows.isEmpty() ? front.getWindow().getDecorView() : windows.get(windows.size() - 1);
        switch (step[0]) {
            case "tap":
            case "drag":
                String[] drag = argument.split(":");
                String text = step[0].equals("tap") ? argument : drag[0];
                View window = null;
                for (int i = windows.size() - 1; i >= 0 && window == null; i--) {
                    window = AppDriver.findText(windows.get(i), text) != null ? windows.get(i) : null;
                }
                if (window == null) {
                    System.out.println("   (no \"" + text + "\" on screen)");
                } else if (step[0].equals("tap")) {
                    AppDriver.tap(window, text);
                } else {
                    app.drag(window, text, Float.parseFloat(drag[1]), Float.parseFloat(drag[2]));
                }
                break;
            case "type":
                android.widget.EditText field = find(top, android.widget.EditText.class);
                if (field != null) {
                    field.setText(argument);
                } else {
                    System.out.println("   (no text field on the top window)");
                }
                break;
            case "menu":
                int id = front.getResources().getIdentifier(argument, "id", front.getPackageName());
                shadowOf(front).clickMenuItem(id);
                break;
            case "nav":
                android.widget.Toolbar toolbar = find(front.getWindow().getDecorView(), android.widget.Toolbar.class);
                View navigation = toolbar == null ? null : find(toolbar, android.widget.ImageButton.class);
                if (navigation != null) {
                    navigation.performClick();
                }
                break;
            case "back":
                app.back();
                break;
            case "outside":
                AppDriver.touchOutside(top);
                break;
            case "button":
                if (dialog != null) {
                    AppDriver.tap(dialog.getWindow().getDecorView(), argument);
                }
                break;
            default:
                break;
        }
    }

    private void show(AppDriver app, String step) throws IOException {
        Activity front = app.front();
        if (front == null) {
            System.out.println("== no screen left (the app has finished or gone home)");
            return;
        }
        System.out.println("== screen " + front.getClass().getSimpleName() + " after " + step);
        for (String text : AppDriver.texts(front)) {
            System.out.println("   " + text);
        }
        save(front.getWindow().getDecorView(), front.getClass().getSimpleName());
        List<View> activityWindows = new ArrayList<>();
        app.activities.forEach(activity -> activityWindows.add(activity.getWindow().getDecorView()));
        for (View root : AppDriver.windows()) {
            if (!activityWindows.contains(root) && root.isShown()) {
                List<String> texts = new ArrayList<>();
                AppDriver.collect(root, texts);
                System.out.println("   [window] " + String.join(" | ", texts));
                save(root, front.getClass().getSimpleName() + "-window");
            }
        }
    }

    private void save(View view, String name) throws IOException {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
