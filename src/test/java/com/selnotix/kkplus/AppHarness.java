package com.selnotix.kkplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.text.method.PasswordTransformationMethod;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.lorretec.easymi.Constants;
import com.lorretec.eweixin.commonUI.EntranceActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import KK.server.KKReplacementServer;
import KK.server.WebApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's host under Robolectric: the replacement KK server on this machine, the launcher
 * intent, the services the app starts, each activity it starts (results handed back to the
 * starter) and the system's answers to permission requests.
 */
public class AppHarness {
    public static final String DEVICE = "kk-host-device";
    public static final int PORT = 4064;

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    public KKReplacementServer server;
    /** The web-API server (calls), once startWebApi ran. */
    public WebApiServer webApi;
    /** Intents for other apps' screens. */
    public final List<Intent> external = new ArrayList<>();
    public boolean grantPermissions = true;
    private final List<Activity> starters = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private final java.util.Set<Object> answered = new java.util.HashSet<>();

    /** Starts the replacement server with its data file, and names this device. */
    public AppHarness startServer() {
        server = KKReplacementServer.start("127.0.0.1", PORT, new File("stubs/KK/server/kk-server-data.txt"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        shadowOf(app).grantPermissions(Constants.KK_BC_SECURE);
        return this;
    }

    /** Starts the web-API server on loopback and gives its address to the app through the KK server's config. */
    public AppHarness startWebApi() {
        webApi = WebApiServer.start().withMessages(server.messages());
        server.setGlobalConfig("kk_config_webserver_http_url", webApi.url());
        return this;
    }

    public void stop() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                screens.get(i).pause().stop().destroy();
            }
        }
        while (shadowOf(app).peekNextStartedService() != null) {
            shadowOf(app).getNextStartedService();
        }
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        if (server != null) {
            server.stop();
        }
        if (webApi != null) {
            webApi.stop();
        }
        awaitAppThreads();
        endProcess();
        // The next start is a new process: the application is created again.
        app.onCreate();
    }

    /**
     * A process ends with its threads: the app's threads still at work (running, or sleeping in its
     * code) finish first, at most 5 s, so that none of them makes a singleton anew with this
     * process's state (its user, its database) while the singletons are reset.
     */
    private static void awaitAppThreads() {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && appThreadAtWork()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean appThreadAtWork() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = e.getValue();
            Thread.State state = e.getKey().getState();
            if (e.getKey() != Thread.currentThread() && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED
                    || stack.length > 0 && stack[0].getMethodName().startsWith("sleep"))
                    && java.util.Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith("com.lorretec."))) {
                return true;
            }
        }
        return false;
    }

    /**
     * What a new process starts without: the app's static state (its singletons and caches). A
     * singleton that its class makes as it loads is made anew, as a new process would.
     */
    private static void endProcess() {
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(new File("target/classes/com/lorretec").toPath())) {
            for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) files::iterator) {
                String name = path.toString();
                if (!name.endsWith(".class")) {
                    continue;
                }
                name = name.substring(name.indexOf("com/lorretec"), name.length() - 6).replace('/', '.');
                Class<?> type = Class.forName(name, false, AppHarness.class.getClassLoader());
                for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // A name in capitals is a constant by convention (e.g. a colour table): a new process has it too.
                    if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)
                            && !field.getType().isPrimitive() && !field.getName().matches("[A-Z][A-Z0-9_]*")) {
                        field.setAccessible(true);
                        field.set(null, madeOnLoading(type, field) ? newInstance(type) : null);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Nor has FileProvider read its roots (each test has its own storage).
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    private static boolean madeOnLoading(Class<?> type, java.lang.reflect.Field field) throws java.io.IOException {
        File source = new File("src/main/java/" + type.getName().replace('.', '/') + ".java");
        return field.getType() == type && source.exists() && new String(java.nio.file.Files.readAllBytes(source.toPath()))
                .contains(field.getName() + " = new " + type.getSimpleName() + "()");
    }

    private static Object newInstance(Class<?> type) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** Launches EntranceActivity as the launcher does. */
    public AppHarness launch() {
        return launch(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    public AppHarness launch(int flags) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, EntranceActivity.class).setFlags(flags);
        open(intent, null);
        return this;
    }

    public Activity top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity activity = top();
        return type.isInstance(activity) ? (T) activity : null;
    }

    /** Runs the main looper, the app's threads and its timers until nothing is left for ms. */
    public AppHarness pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return this;
            }
        }
        return this;
    }

    /** Pumps until the top screen is of the given type, at most 10 s. */
    public <T extends Activity> T waitFor(Class<T> type) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && top(type) == null) {
            pump(20);
        }
        return top(type);
    }

    private void step() {
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
        }
        IntentForResult started;
        // Any screen's shadow reads the one list of started activities.
        while (!screens.isEmpty() && (started = shadowOf(screens.get(0).get()).getNextStartedActivityForResult()) != null) {
            open(started.intent, started.requestCode >= 0 ? top() : null);
        }
        answerPermissionRequest();
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = screens.get(i);
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                finish(c, starters.get(i));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, Activity starter) {
        Activity below = top();
        if (intent.getComponent() == null) {
            // Another app's screen (browser, installer): the system shows it.
            external.add(intent);
            return;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
            screens.add(c);
            starters.add(starter);
            c.setup();
            if (below != null && !c.get().isFinishing()) {
                screens.get(screens.indexOf(controllerOf(below))).pause().stop();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> c : screens) {
            if (c.get() == activity) {
                return c;
            }
        }
        return null;
    }

    private void finish(ActivityController<? extends Activity> c, Activity starter) {
        Activity activity = c.get();
        boolean wasTop = activity == screens.get(screens.size() - 1).get() || top() == null || isAbove(activity);
        c.pause().stop().destroy();
        if (starter != null && !starter.isDestroyed()) {
            shadowOf(starter).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
        Activity next = top();
        if (wasTop && next != null && !next.isDestroyed()) {
            controllerOf(next).restart().resume();
        }
    }

    private boolean isAbove(Activity activity) {
        Activity next = top();
        return next == null || screens.indexOf(controllerOf(activity)) > screens.indexOf(controllerOf(next));
    }

    /** The system's permission dialog: grants (or denies) what the top screen asked for. */
    private void answerPermissionRequest() {
        for (ActivityController<? extends Activity> c : screens) {
            Activity activity = c.get();
            if (activity.isDestroyed()) {
                continue;
            }
            org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && answered.add(request)) {
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                }
                if (grantPermissions) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                }
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
    }

    /** The first-run guide shown over the top screen, or null. */
    public ViewPager guide() {
        for (View window : windows()) {
            if (window instanceof ViewGroup && ((ViewGroup) window).getChildAt(0) instanceof ViewPager) {
                return (ViewPager) ((ViewGroup) window).getChildAt(0);
            }
        }
        return null;
    }

    /** Waits for the first-run guide, pages it to its end and taps its last text, as a person does. */
    public AppHarness readGuide() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && guide() == null) {
            pump(20);
        }
        ViewPager pager = guide();
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        pump(50);
        find(R.id.widget_block_content).performClick();
        return pump(50);
    }

    /** Pumps until the view is shown on the top screen or over it, at most 10 s. */
    public View waitForView(int id) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && (find(id) == null || !find(id).isShown())) {
            pump(20);
        }
        return find(id);
    }

    /** Runs an action that ends the process, and answers the status it ends with. */
    public static int exitStatus(Runnable action) {
        final int[] status = new int[1];
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
        } catch (SecurityException exited) {
            return status[0];
        } finally {
            System.setSecurityManager(before);
        }
        throw new AssertionError("the process did not end");
    }

    /** Types into a field of the top screen. */
    public AppHarness type(int id, String text) {
        ((EditText) find(id)).setText(text);
        return this;
    }

    public AppHarness click(int id) {
        find(id).performClick();
        return pump(100);
    }

    /** A view of the top screen's windows (the screen, then its dialogs, pop-ups and overlays), topmost first. */
    public View find(int id) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** A shown text of the top screen's windows (as a person sees it, e.g. an unnamed menu entry), topmost first; null when none. */
    public View findText(String text) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = findText(windows.get(i), text);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The top screen's window and the windows shown over it, in order. */
    public List<View> windows() {
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        Activity activity = top();
        List<View> shown = new ArrayList<>();
        for (int i = activity == null ? 0 : Math.max(0, all.indexOf(activity.getWindow().getDecorView())); i < all.size(); i++) {
            if (all.get(i).getVisibility() == View.VISIBLE) {
                shown.add(all.get(i));
            }
        }
        return shown;
    }

    /** The texts a person sees on the top screen and on what is shown over it. */
    public String texts() {
        StringBuilder sb = new StringBuilder();
        for (View window : windows()) {
            if (sb.length() > 0) {
                sb.append(" [over it:]");
            }
            collect(window, sb);
        }
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text.length() > 0 && textView.getTransformationMethod() instanceof PasswordTransformationMethod) {
                text = text.toString().replaceAll(".", "*");
            } else if (text.length() == 0) {
                text = textView.getHint();
            }
            if (text != null && text.length() > 0) {
                sb.append(" | ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Writes a PNG of the top screen with what is shown over it (smaller windows centred). */
    public void writePng(File file) throws Exception {
        List<View> windows = windows();
        if (windows.isEmpty() || windows.get(0).getWidth() == 0) {
            return;
        }
        View screen = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            canvas.save();
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps a shown text as a finger does: through the nearest clickable view holding it, or its list's row. */
    public static void tap(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = parent;
        }
        view.performClick();
    }

    /** Presses a shown text long, as a finger does: the nearest view that takes a long press, or its list's row. */
    public static void longTap(View view) {
        while (!view.isLongClickable() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = parent;
        }
        view.performLongClick();
    }
}
