package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import server.FaceMergeServer;
import server.ResourceServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's host: runs the app in Robolectric as a phone does. It registers and starts what
 * stubs/ stands in for (the phone's media store, the face-merge and resource services), grants
 * the manifest's permissions, launches the manifest's launcher activity and plays the system's
 * part for the activities that the app starts and finishes; then it performs the steps given as
 * arguments:
 * {@code scene:<picture file>} (what the cameras see), {@code photo:<picture file>} (into the
 * phone's gallery), {@code tap:<id name or visible text>},
 * {@code type:<id name>=<text>}, {@code back}, {@code wait:<ms>}, {@code offline} and
 * {@code online} (the phone's network), {@code deny:<permission>} (the user refuses it when the
 * app asks), {@code capture:<file>} (another app asks for a photo into that file) and
 * {@code pick} (another app asks for a picture); what the other app gets back is printed;
 * {@code shake} (the phone is shaken).
 * A tap is at the view's centre, or at {@code @x,y} (shares of its width and height). After each
 * step it writes the screen to target/screens/NN.png and prints
 * the top activity and the visible texts, toasts included.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        System.setProperty("host.steps", String.join("\n", args));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** An activity on the stack, with the one that asked for its result. */
    private static class Task {
        final ActivityController<? extends Activity> controller;
        final Task caller;
        final int requestCode;
        /** Started by another app, which is told the result. */
        boolean forAnotherApp;

        Task(ActivityController<? extends Activity> controller, Task caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Task> stack = new ArrayList<>();
    /** What the cameras see (scene:<file>); grey until one is given. */
    private Bitmap scene;
    private Application app;
    private int toastsSeen;
    /** The phone's network while it is online. */
    private NetworkInfo network;
    private FaceMergeServer faceMerge;
    private ResourceServer resources;
    /** What other apps were asked and got back during a step, printed with the step. */
    private final List<String> otherApps = new ArrayList<>();
    /** The permission requests that the user has answered. */
    private final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private int screen;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        startServices();
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (requested != null) {
            shadowOf(app).grantPermissions(requested);
        }
        CameraDevice.install();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        launch(launcher, null, -1);
        settle();
        report("start");
        String steps = System.getProperty("host.steps", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\n")) {
            if (stack.isEmpty()) {
                System.out.println("The app has closed; the steps from '" + step + "' on are not performed.");
                break;
            }
            perform(step);
            settle();
            report(step);
        }
        stopServices();
    }

    /** The services that the phone reaches over the network (stubs/server). */
    private void startServices() throws Exception {
        faceMerge = new FaceMergeServer(Uri.parse(app.getString(
                app.getResources().getIdentifier("face_merge_url", "string", app.getPackageName())))
                .getPort(), 10).start();
        resources = new ResourceServer(Uri.parse(app.getString(
                app.getResources().getIdentifier("store_url", "string", app.getPackageName())))
                .getPort(), new File("target/packages")).start();
    }

    private void stopServices() {
        faceMerge.stop();
        resources.stop();
    }

    private void perform(String step) throws Exception {
        if (step.equals("back")) {
            View root = topRoot();
            long now = SystemClock.uptimeMillis();
            root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        } else if (step.startsWith("wait:")) {
            long ms = Long.parseLong(step.substring(5));
            long end = System.currentTimeMillis() + ms;
            while (System.currentTimeMillis() < end) {
                Thread.sleep(Math.min(50, ms));
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
        } else if (step.equals("offline") || step.equals("online")) {
            // Offline, the phone says it has no network and reaches none of the services.
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean online = connectivity.getActiveNetworkInfo() != null;
            if (online && step.equals("offline")) {
                network = connectivity.getActiveNetworkInfo();
                shadowOf(connectivity).setActiveNetworkInfo(null);
                stopServices();
            } else if (!online && step.equals("online")) {
                shadowOf(connectivity).setActiveNetworkInfo(network);
                startServices();
            }
        } else if (step.startsWith("capture:")) {
            // Another app asks for a photo, to be written to the file given.
            launchForAnotherApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(step.substring(8)).getAbsoluteFile())));
        } else if (step.equals("pick")) {
            launchForAnotherApp(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        } else if (step.equals("shake")) {
            // The phone, upright, is shaken: its accelerometer feels half as much again as gravity.
            SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
            Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0f, 14.7f, 0f}).build());
        } else if (step.startsWith("deny:")) {
            String permission = step.substring(5);
            shadowOf(app).denyPermissions(permission.contains(".") ? permission : "android.permission." + permission);
        } else if (step.startsWith("scene:")) {
            byte[] data = java.nio.file.Files.readAllBytes(new File(step.substring(6)).toPath());
            scene = android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
        } else if (step.startsWith("photo:")) {
            addPhoto(new File(step.substring(6)));
        } else if (step.startsWith("tap:")) {
            // tap:<view>@x,y taps at shares of the view's width and height; else at its centre.
            String[] target = step.substring(4).split("@");
            String[] share = (target.length > 1 ? target[1] : "0.5,0.5").split(",");
            tap(find(target[0]), Float.parseFloat(share[0]), Float.parseFloat(share[1]));
        } else if (step.startsWith("type:") && step.contains("=")) {
            String target = step.substring(5, step.indexOf('='));
            View field = find(target);
            if (!(field instanceof EditText)) {
                throw new IllegalArgumentException("'" + target + "' is no text field");
            }
            field.requestFocus();
            ((EditText) field).getText().append(step.substring(step.indexOf('=') + 1));
        } else {
            throw new IllegalArgumentException("Unknown step '" + step
                    + "': give scene:<file>, photo:<file>, tap:<id or text>, type:<id>=<text>, back, wait:<ms>,"
                    + " offline, online, deny:<permission>, capture:<file>, pick or shake");
        }
    }

    /** The picture file copied into the phone's pictures and listed in its media store. */
    private void addPhoto(File picture) throws Exception {
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        byte[] data = java.nio.file.Files.readAllBytes(picture.toPath());
        android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length, size);
        if (size.outWidth <= 0) {
            throw new IllegalArgumentException("'" + picture + "' is no picture");
        }
        File copy = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DCIM), "Camera/" + picture.getName());
        copy.getParentFile().mkdirs();
        java.nio.file.Files.write(copy.toPath(), data);
        unnamed.MediaStoreHelper.insertImage(app, copy, size.outMimeType, System.currentTimeMillis(), null, 0,
                size.outWidth, size.outHeight);
    }

    /** A touch down and up at the view's centre, dispatched to its window as a finger would. */
    private void tap(View view, float shareX, float shareY) {
        // As a user scrolls to a view below the screen's edge before tapping it.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * shareX;
        float y = at[1] + view.getHeight() * shareY;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The shown view of the top window with this id name, else with this text; "name#n" is the
     * n-th of them (from 1).
     */
    private View find(String step) {
        int mark = step.lastIndexOf('#');
        String name = mark > 0 ? step.substring(0, mark) : step;
        int nth = mark > 0 ? Integer.parseInt(step.substring(mark + 1)) : 1;
        View root = topRoot();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        List<View> found = new ArrayList<>();
        if (id != 0) {
            findShown(root, id, null, found);
        }
        if (found.isEmpty()) {
            findShown(root, 0, name, found);
        }
        if (found.size() < nth) {
            throw new IllegalArgumentException("No view '" + step + "' is shown on the top window");
        }
        return found.get(nth - 1);
    }

    /** The shown views with this id (in layout order), or else with this text (from the top). */
    private static void findShown(View view, int id, String text, List<View> into) {
        if (!view.isShown()) {
            return;
        }
        if (text == null ? view.getId() == id
                : view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int n = 0; n < group.getChildCount(); n++) {
                int i = text == null ? n : group.getChildCount() - 1 - n;
                findShown(group.getChildAt(i), id, text, into);
            }
        }
    }

    /**
     * Lets time pass as on a phone (animations end), runs what is due on the main thread, gives the
     * app's own threads time, and does the system's part.
     */
    private void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            if (!stack.isEmpty()) {
                CameraDevice.run(topRoot(), scene);
            }
            boolean changed = permissionsAnswered() | startRequested() | finishDone();
            if (!changed && round > 5) {
                break;
            }
        }
    }

    /** The user's answer to the top activity's permission request: what is denied is refused. */
    private boolean permissionsAnswered() {
        if (stack.isEmpty()) {
            return false;
        }
        Activity activity = top().activity();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || !answered.add(request)) {
            return false;
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    private boolean startRequested() {
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        // An activity's start is also in the application's list: it is launched once.
        java.util.Set<Intent> launched = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        while (!stack.isEmpty()
                && (next = shadowOf(top().activity()).getNextStartedActivityForResult()) != null) {
            launched.add(next.intent);
            launch(next.intent, top(), next.requestCode);
            changed = true;
        }
        Intent fromApp;
        while ((fromApp = shadowOf(app).getNextStartedActivity()) != null) {
            if (launched.remove(fromApp)) {
                continue;
            }
            launch(fromApp, null, -1);
            changed = true;
        }
        return changed;
    }

    private void launch(Intent intent, Task caller, int requestCode) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // the user's answer: permissionsAnswered()
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            otherApps.add("  (the app asks another app: " + intent + ")");
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("The manifest names no class " + component.getClassName(), e);
        }
        // After a CLEAR_TOP the activity below is stopped already.
        Task below = clearTop(intent, type) || stack.isEmpty() ? null : top();
        if (below != null) {
            below.controller.pause();
        }
        stack.add(new Task(Robolectric.buildActivity(type, intent.setComponent(component)).setup(),
                caller, requestCode));
        if (below != null && !below.activity().isFinishing()) {
            below.controller.stop();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP, as a phone does it: the activities from an existing instance of the
     * type up are finished (that instance too, as the app asks for no SINGLE_TOP); the new one
     * starts with the intent above those below. False when there is nothing to clear.
     */
    private boolean clearTop(Intent intent, Class<? extends Activity> type) {
        int existing = stack.size() - 1;
        while (existing >= 0 && stack.get(existing).activity().getClass() != type) {
            existing--;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0 || existing < 0) {
            return false;
        }
        for (boolean wasTop = true; stack.size() > existing; wasTop = false) {
            Task cleared = stack.remove(stack.size() - 1);
            cleared.activity().finish();
            if (wasTop) {
                cleared.controller.pause();
            }
            cleared.controller.stop().destroy();
        }
        return true;
    }

    private void launchForAnotherApp(Intent intent) {
        int below = stack.size();
        launch(intent.setPackage(app.getPackageName()), null, -1);
        if (stack.size() > below) {
            top().forAnotherApp = true;
        }
    }

    private boolean finishDone() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Task task = stack.get(i);
            if (!task.activity().isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (wasTop) {
                task.controller.pause();
            }
            task.controller.stop().destroy();
            if (task.forAnotherApp) {
                ShadowActivity finished = shadowOf(task.activity());
                Intent data = finished.getResultIntent();
                otherApps.add("  (the other app gets: " + (finished.getResultCode() == Activity.RESULT_OK ? "OK" : "cancelled")
                        + (data == null ? "" : ", " + data + (data.getExtras() == null ? "" : " " + data.getExtras())) + ")");
            }
            if (task.caller != null && task.requestCode >= 0 && stack.contains(task.caller)) {
                ShadowActivity finished = shadowOf(task.activity());
                shadowOf(task.caller.activity()).callOnActivityResult(task.requestCode,
                        finished.getResultCode(), finished.getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                top().controller.restart().resume();
            }
            changed = true;
        }
        return changed;
    }

    private Task top() {
        return stack.get(stack.size() - 1);
    }

    /** The windows on the screen: the top activity's and the dialogs and pop-ups above it. */
    @SuppressWarnings("unchecked")
    private List<View> windows() {
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(Start.class.getClassLoader(), "android.view.WindowManagerGlobal"),
                "getInstance");
        List<View> below = new ArrayList<>();
        for (int i = 0; i < stack.size() - 1; i++) {
            below.add(stack.get(i).activity().getWindow().getDecorView());
        }
        List<View> shown = new ArrayList<>();
        for (View root : (List<View>) ReflectionHelpers.getField(global, "mViews")) {
            Activity owner = activityOf(root.getContext());
            if (root.isAttachedToWindow() && root.getVisibility() == View.VISIBLE && root.getWidth() > 0
                    && !below.contains(root) && !shown.contains(root)
                    && (owner == null || !(owner.isFinishing() || owner.isDestroyed()))) {
                shown.add(root);
            }
        }
        return shown;
    }

    /** The activity a window belongs to, or null; a closed activity's windows are gone. */
    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The top window that takes touches and keys (a toast takes none). */
    private View topRoot() {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows.get(i).getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) {
                return windows.get(i);
            }
        }
        throw new IllegalStateException("No window is shown");
    }

    private void report(String step) throws Exception {
        String name = String.format("%02d", screen++);
        System.out.println("[" + name + "] " + step + " -> "
                + (stack.isEmpty() ? "(the app has closed)" : top().activity().getClass().getName()));
        List<View> windows = windows();
        if (!windows.isEmpty()) {
            View base = windows.get(0);
            Bitmap shot = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shot);
            canvas.drawColor(Color.BLACK);
            for (View root : windows) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
                if (root != base && (params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
                }
                Rect frame = new Rect();
                Gravity.apply(params.gravity == 0 ? Gravity.TOP | Gravity.START : params.gravity,
                        root.getWidth(), root.getHeight(), new Rect(0, 0, shot.getWidth(), shot.getHeight()),
                        params.x, params.y, frame);
                canvas.save();
                canvas.translate(frame.left, frame.top);
                root.draw(canvas);
                canvas.restore();
                List<String> texts = new ArrayList<>();
                collectTexts(root, texts);
                System.out.println("  " + (root == base ? "" : "[" + params.getTitle() + "] ") + texts);
            }
            File dir = new File("target/screens");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        for (String told : otherApps) {
            System.out.println(told);
        }
        otherApps.clear();
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Object shadow = Shadow.extract(toasts.get(toastsSeen));
            System.out.println("  toast: " + ReflectionHelpers.getField(shadow, "text"));
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
