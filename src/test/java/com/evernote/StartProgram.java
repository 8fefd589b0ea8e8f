package com.evernote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import service.LocalNoteService;
import service.NoteSync;

/**
 * Starts the program as the host does: the Application that the manifest names, then the activity
 * that answers the launcher. Prints the first screen's views and saves it to
 * target/first-screen.png. Run with {@code mvn -q test -Dtest=StartProgram}.
 *
 * <p>With {@code -Dsteps="step;step;..."} it then acts as a user on the screens, as the host would
 * carry them out: activities that the program starts are created and shown on top in the order started
 * (results go back to the screen that asked, through its dispatch as the host hands them, so a fragment's
 * request reaches that fragment), a finished one gives way to the one below, its dialogs gone with it, work queued to the app's
 * job intent services and services it starts are run, platform jobs are started as they fall due
 * (the job library's: the reminder alarms) and the notifications posted are printed, and the main
 * looper's clock runs with the wall clock. The device's storage is mounted and its microphone hears
 * a steady tone; -Dlocale=TAG gives it a language. Robolectric's
 * web views run no script: the note editor's page (assets/ce) is played as its script does it
 * ({@link EditorPage}); a web view that loads a content URL reads it from its provider, as a device's does.
 * An intent with neither a component nor an action starts no activity ({@link HostStarts}); a managed
 * dialog that is removed is dismissed ({@link HostManagedDialogs}). Steps (a view is named by its id's entry name, or else by its shown text; it is looked
 * up in the dialog on top, or else in the top screen):
 * <ul>
 * <li>{@code click:VIEW} taps the view (or the first of its parents that takes taps, such as its list row; a
 * disabled one does nothing with it);</li>
 * <li>{@code hold:VIEW} long-presses the view (or the first of its parents that takes long presses);</li>
 * <li>{@code type:VIEW=text} puts the text into the view, which takes the focus (into the note
 * editor's page, a paragraph typed at its end; {@code @captcha} types what the captcha's image
 * shows, the note service's last captcha);</li>
 * <li>{@code key:NAME} presses that key (a KeyEvent name less KEYCODE_, such as ENTER) on the focused view;</li>
 * <li>{@code ime} presses the soft keyboard's action key (Search, Done) on the text field typed into last;</li>
 * <li>{@code row:VIEW=N} taps row N of a list ({@code row:N}: of the first list shown);</li>
 * <li>{@code menu:ID} picks the options menu item with that id;</li>
 * <li>{@code back} presses the Back key;</li>
 * <li>{@code home} leaves the app as the launcher's Home key does (its top screen stops), {@code launch}
 * opens it again from the launcher's icon (its task comes back, the top screen starts again);</li>
 * <li>{@code allow} / {@code deny} answers the last permission request;</li>
 * <li>{@code pick:PATH[,PATH...]} answers the last request to an app outside the program (a file
 * or photo picker) with those files; a camera writes the first to the intent's EXTRA_OUTPUT;</li>
 * <li>{@code wait:SECONDS} lets that much time pass;</li>
 * <li>{@code draw:NAME} prints the shown views (a ticked box marked "(checked)") and saves the screen to target/NAME.png;</li>
 * <li>{@code send:ACTION[,data=URI][,text=TEXT]} sends the intent that another app sends (the action short as
 * SEND or VIEW; with no data it shares text, text/plain), which the host starts in a new task;</li>
 * <li>{@code photos:PATH[,PATH...]} puts those image files into the device's photo store (MediaStore's
 * images, newest first), where the app's own album screen finds them;</li>
 * <li>{@code widget:TEXT} places the app's widget bar on the home screen (once), as a launcher does,
 * prints it and saves target/widget.png, then taps its button with that text ({@code widget}: none);</li>
 * <li>{@code service:CHANGE} changes the -Dservice.user user's notes at the note service, as another
 * device of the user would: {@code add=TITLE}, {@code retitle=TITLE=NEW}, {@code trash=TITLE},
 * {@code tag=NAME}, {@code share=NOTEBOOK=TITLE} (another user shares a notebook holding that note).</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartProgram.HostJobs.class, StartProgram.HostWebView.class, StartProgram.HostStarts.class,
        StartProgram.HostManagedDialogs.class})
public class StartProgram {

    /** The screens shown, bottom first, and the request each was started for and who asked (null: none). */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();

    private record Request(ShadowActivity.IntentForResult started, Activity asker) {
    }
    /** The last request that no screen of the program answers, and who made it. */
    private ShadowActivity.IntentForResult outsideRequest;
    private Activity outsideRequester;
    private String lastToast;

    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        plugInMicrophone();
        String language = System.getProperty("locale");
        if (language != null) {
            // the device's language (-Dlocale=zh-CN, say), as its settings give it
            Locale locale = Locale.forLanguageTag(language);
            Locale.setDefault(locale);
            RuntimeEnvironment.setQualifiers("+" + locale.getLanguage() + (locale.getCountry().isEmpty() ? "" : "-r" + locale.getCountry()));
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        System.out.println("Launcher activity: " + launcher.getName());
        if ("on".equals(System.getProperty("service"))) {
            startNoteService();
        }
        screens.add(Robolectric.buildActivity(launcher, launch).setup());
        requests.add(null);
        String steps = System.getProperty("steps", "").trim();
        if (steps.isEmpty()) {
            Activity activity = top();
            View root = activity.getWindow().getDecorView();
            printViews(root, "");
            save(root, null, new File("target/first-screen.png"));
            return;
        }
        settle();
        for (String step : steps.split(";")) {
            step = step.trim();
            if (!step.isEmpty()) {
                System.out.println("> " + step);
                run(step);
                settle();
                if (screens.isEmpty()) {
                    System.out.println("The program closed its last screen.");
                    noteServiceReport.call();
                    return;
                }
            }
        }
        System.out.println("Last screen: " + top().getClass().getName());
        noteServiceReport.call();
    }

    /** After the steps, prints every note that the service keeps for the -Dservice.user user. */
    private static java.util.concurrent.Callable<?> noteServiceReport = () -> null;

    /**
     * -Dservice=on: starts the note service replacement (stubs/service) on a free loopback port and
     * points the app at it through its bootstrap file; -Dservice.user=EMAIL:PASSWORD also puts that
     * user on it with two notes, as another device of the user would have left them (EMAIL:PASSWORD:CODE:
     * the user's sign-in also asks for that two-factor code).
     */
    private static LocalNoteService noteService;
    /** The -Dservice.user user, and the guids of the notes that the start command gave it, by title. */
    private static int serviceUser;
    private static final java.util.Map<String, String> serviceNotes = new java.util.HashMap<>();

    private static void startNoteService() throws Exception {
        noteService = LocalNoteService.start(0);
        String url = "http://127.0.0.1:" + noteService.getPort();
        java.nio.file.Files.write(new File(com.evernote.util.AppLocator.file().getRootDir(), "bootstrap").toPath(),
                ("{\"china\":\"" + url + "\",\"intl\":\"" + url + "\"}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        System.out.println("Note service: " + url);
        String[] user = System.getProperty("service.user", "").split(":", 3);
        if (user.length >= 2) {
            int id = noteService.getState().addUser(null, user[0], user[1]);
            if (user.length == 3) {
                noteService.getState().setTwoFactorCode(id, user[2]);
            }
            serviceUser = id;
            String[] guids = {
                    noteService.getState().addNote(id, null, "Groceries", "<en-note><div>Milk</div><div>Eggs</div></en-note>").getGuid(),
                    noteService.getState().addNote(id, null, "Trip plan", "<en-note><div>Train at 9:40</div></en-note>").getGuid()};
            serviceNotes.put("Groceries", guids[0]);
            serviceNotes.put("Trip plan", guids[1]);
            System.out.println("Note service user: " + user[0]);
            noteServiceReport = () -> {
                for (com.evernote.account.Note note : noteService.getState().getNotes(id)) {
                    System.out.println("Note service keeps: " + note.getTitle() + " (update " + note.getUpdateSequenceNum()
                            + (note.isActive() ? "" : ", in the trash") + "): " + note.getContent());
                    if (note.getResources() != null) {
                        for (com.evernote.account.NoteResource resource : note.getResources()) {
                            System.out.println("  resource " + resource.getMime() + ", "
                                    + (resource.getData() == null ? 0 : resource.getData().getSize()) + " bytes");
                        }
                    }
                }
                return null;
            };
        }
    }

    /** The device's photo store (the media provider's images) holding these files, newest first. */
    private static void putInPhotoStore(String[] paths) {
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new android.content.ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
                android.database.MatrixCursor rows = new android.database.MatrixCursor(projection);
                for (int i = paths.length - 1; i >= 0; i--) {
                    Object[] row = new Object[projection.length];
                    for (int c = 0; c < projection.length; c++) {
                        row[c] = projection[c].equals(android.provider.MediaStore.MediaColumns.DATA) ? paths[i]
                                : projection[c].equals(android.provider.BaseColumns._ID) ? (Object) (long) (i + 1) : null;
                    }
                    rows.addRow(row);
                }
                return rows;
            }

            @Override
            public String getType(android.net.Uri uri) {
                return "image/*";
            }

            @Override
            public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
                return null;
            }

            @Override
            public int delete(android.net.Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** The text field that the last type: step typed into, which has the focus. */
    private TextView lastTyped;

    /** The app's widget bar on the home screen, once a widget: step has placed it. */
    private View widgetBar;

    private void widget(String button) throws Exception {
        android.appwidget.AppWidgetManager widgets = android.appwidget.AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        if (widgetBar == null) {
            int id = shadowOf(widgets).createWidget(com.evernote.widget.EvernoteWidgetProvider.class,
                    com.obnevio.voicenote.R.layout.app_widget_bar_layout);
            widgetBar = shadowOf(widgets).getViewFor(id);
            widgetBar.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            widgetBar.layout(0, 0, widgetBar.getMeasuredWidth(), widgetBar.getMeasuredHeight());
        }
        System.out.println("Home screen widget:");
        printViews(widgetBar, "  ");
        save(widgetBar, null, new File("target/widget.png"));
        if (!button.isEmpty()) {
            View found = findShown(widgetBar, v -> v instanceof TextView && button.contentEquals(((TextView) v).getText()));
            if (found == null) {
                throw new IllegalStateException("no shown view " + button + " on the widget bar");
            }
            tap(found);
        }
    }

    /**
     * A send: step: the intent that another app sends (ACTION[,data=URI][,text=TEXT], the action
     * short as SEND or VIEW), started in a new task as the host starts it; with no data it shares
     * text (text/plain).
     */
    private static void send(String arg) throws Exception {
        int at = arg.indexOf(",text=");
        String[] parts = (at < 0 ? arg : arg.substring(0, at)).split(",");
        Intent intent = new Intent(parts[0].contains(".") ? parts[0] : "android.intent.action." + parts[0]);
        if (parts.length > 1 && parts[1].startsWith("data=")) {
            intent.setData(Uri.parse(parts[1].substring(5)));
        } else {
            intent.setType("text/plain");
        }
        if (at >= 0) {
            intent.putExtra(Intent.EXTRA_TEXT, arg.substring(at + 6));
        }
        if (appActivity(intent) == null) {
            throw new IllegalArgumentException("no screen of the program answers " + intent);
        }
        RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** A service: step: the change that another device of the user makes at the note service. */
    private static void changeAtService(String change, String[] args) throws Exception {
        NoteSync sync = noteService.getSync();
        switch (change) {
            case "add":
                serviceNotes.put(args[0], noteService.getState().addNote(serviceUser, null, args[0],
                        "<en-note><div>" + args[0] + "</div></en-note>").getGuid());
                break;
            case "retitle":
                sync.retitleNote(serviceUser, serviceNotes.get(args[0]), args[1]);
                serviceNotes.put(args[1], serviceNotes.get(args[0]));
                break;
            case "trash":
                sync.trashNote(serviceUser, serviceNotes.get(args[0]));
                break;
            case "tag":
                noteService.getState().addTag(serviceUser, args[0]);
                break;
            case "share":
                int owner = noteService.getState().addUser(null, "owner" + serviceNotes.size() + "@example.com", "secret");
                String notebook = noteService.getState().addNotebook(owner, args[0]).getGuid();
                noteService.getState().addNote(owner, notebook, args[1], "<en-note><div>" + args[1] + "</div></en-note>");
                sync.shareNotebook(owner, notebook, serviceUser);
                break;
            default:
                throw new IllegalArgumentException("no such change at the service: " + change);
        }
        System.out.println("  the service: " + change + " " + String.join(" ", args));
    }

    private void run(String step) throws Exception {
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        String target = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
        switch (verb) {
            case "click":
                tap(find(target));
                break;
            case "hold":
                // a long press: on the view or the first of its parents that takes long presses
                for (View v = find(target); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                    if (v.isLongClickable()) {
                        v.performLongClick();
                        break;
                    }
                }
                break;
            case "service":
                changeAtService(target, value.split("=", 2));
                break;
            case "widget":
                widget(arg);
                break;
            case "send":
                send(arg);
                break;
            case "photos":
                putInPhotoStore(arg.split(","));
                break;
            case "type":
                if (value.equals("@captcha")) {
                    // what the user reads off the captcha's image: the service's last one
                    List<String> shown = noteService.getState().openCaptchas();
                    value = shown.get(shown.size() - 1);
                }
                View typed = find(target);
                EditorPage page = EditorPage.in(typed);
                if (page != null) {
                    page.type(value);
                } else {
                    typed.requestFocus();
                    ((TextView) typed).setText(value);
                    lastTyped = (TextView) typed;
                }
                break;
            case "key":
                press(KeyEvent.keyCodeFromString("KEYCODE_" + arg));
                break;
            case "ime":
                // the soft keyboard's action key (Search, Go, Done) on the focused text field
                TextView field = lastTyped;
                int action = field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
                field.onEditorAction(action == 0 ? android.view.inputmethod.EditorInfo.IME_ACTION_DONE : action);
                break;
            case "row":
                if (arg.contains("=")) {
                    clickRow(find(target), Integer.parseInt(value));
                } else {
                    clickRow(find(v -> v instanceof AdapterView || v instanceof RecyclerView, "a list"), Integer.parseInt(arg));
                }
                break;
            case "menu":
                int id = top().getResources().getIdentifier(target, "id", top().getPackageName());
                if (!shadowOf(top()).clickMenuItem(id)) {
                    throw new IllegalStateException("no menu item " + target + " on " + top().getClass().getName());
                }
                break;
            case "back":
                press(KeyEvent.KEYCODE_BACK);
                break;
            case "home":
                // the launcher's Home key: the app's task goes behind it, its top screen stops
                screens.get(screens.size() - 1).pause().stop();
                break;
            case "launch":
                // the app's icon in the launcher: its task comes back as it was, the top screen starts again
                screens.get(screens.size() - 1).restart().resume();
                break;
            case "allow":
            case "deny":
                answerPermissions(verb.equals("allow"));
                break;
            case "pick":
                pick(arg.split(","));
                break;
            case "wait":
                pass(Duration.ofMillis((long) (Double.parseDouble(arg) * 1000)));
                break;
            case "draw":
                draw(arg);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** A key pressed and let go, on the dialog on top or else the top screen. */
    private void press(int keyCode) {
        Dialog dialog = shownDialog();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, keyCode);
            if (dialog != null) {
                dialog.dispatchKeyEvent(event);
            } else {
                top().dispatchKeyEvent(event);
            }
        }
    }

    /** The host's microphone: a 441 Hz tone, 16-bit mono at 16 kHz, delivered at its own pace. */
    private static void plugInMicrophone() {
        long[] sample = {0};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / 32000);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = offset; i + 1 < offset + size; i += 2, sample[0]++) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 441 * sample[0] / 16000.0));
                    data[i] = (byte) value;
                    data[i + 1] = (byte) (value >> 8);
                }
                return size;
            }
        });
    }

    /** Lets the program run as a device would between two taps: started screens, work, the clock. */
    private void settle() throws Exception {
        pass(Duration.ofMillis(300));
        for (int round = 0; round < 20 && !screens.isEmpty() && takeStarted(); round++) {
            pass(Duration.ofMillis(300));
        }
    }

    private void pass(Duration time) throws Exception {
        long end = System.currentTimeMillis() + time.toMillis();
        do {
            runQueuedWork();
            runDueJobs();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (!screens.isEmpty()) {
                takeStarted();
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("  toast: " + toast);
            lastToast = toast;
        }
    }

    /** Shows started screens, closes finished ones; true when anything changed. */
    private boolean takeStarted() throws Exception {
        boolean changed = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
        }
        Request request;
        while ((request = nextStarted()) != null) {
            ShadowActivity.IntentForResult started = request.started();
            Class<? extends Activity> cls = appActivity(started.intent);
            if (cls == null) {
                System.out.println("  asks outside the program: " + started.intent);
                outsideRequest = started;
                outsideRequester = top();
                continue;
            }
            System.out.println("  opens " + cls.getName());
            Intent intent = started.intent;
            ActivityController<? extends Activity> covered = null;
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!screens.isEmpty()) {
                    close(screens.size() - 1, false);
                }
            } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && indexOf(cls) >= 0) {
                int at = indexOf(cls);
                while (screens.size() - 1 > at) {
                    close(screens.size() - 1, false);
                }
                screens.get(at).newIntent(intent).resume();
                changed = true;
                continue;
            } else if (!screens.isEmpty()) {
                covered = screens.get(screens.size() - 1).pause();
            }
            // a copy: the request stays as it was asked for, as the host answers it
            screens.add(Robolectric.buildActivity(cls, new Intent(intent)).setup());
            requests.add(request);
            if (covered != null) {
                // as the host does: the screen below stops once the new one has started
                covered.stop();
            }
            changed = true;
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).get().isFinishing()) {
                close(i, true);
                changed = true;
            }
        }
        return changed && !screens.isEmpty();
    }

    /** Starts not taken yet, oldest first, each with the screen that was on top when it was made. */
    private final List<Request> pending = new ArrayList<>();

    /** The oldest start not taken yet (Robolectric hands the newest first). */
    private Request nextStarted() {
        int end = pending.size();
        for (ShadowActivity.IntentForResult started; (started = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
            pending.add(end, new Request(started, top()));
        }
        return pending.isEmpty() ? null : pending.remove(0);
    }

    private void close(int index, boolean handBack) {
        ActivityController<? extends Activity> closing = screens.remove(index);
        Request request = requests.remove(index);
        Activity activity = closing.get();
        System.out.println("  closes " + activity.getClass().getName());
        boolean wasTop = index == screens.size();
        if (wasTop) {
            closing.pause();
        }
        if (handBack && wasTop && !screens.isEmpty()) {
            ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
            if (request != null && request.started().requestCode >= 0 && screens.stream().anyMatch(s -> s.get() == request.asker())) {
                // as the host hands it back: to the screen that asked, or to its fragment that did
                shadowOf(request.asker()).receiveResult(request.started().intent, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            below.restart().resume();
        }
        // as the host does: a finished screen stops once the one below has started again
        closing.stop().destroy();
    }

    private int indexOf(Class<?> cls) {
        for (int i = 0; i < screens.size(); i++) {
            if (screens.get(i).get().getClass() == cls) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> appActivity(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        } else if (!app.getPackageName().equals(component.getPackageName())) {
            return null;
        }
        return (Class<? extends Activity>) Class.forName(component.getClassName());
    }

    private static void startService(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : info != null ? info.serviceInfo.name : null;
        if (name == null) {
            System.out.println("  no service answers " + intent);
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
            System.out.println("  starts service " + name);
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (Exception | LinkageError e) {
            System.out.println("  service " + name + " failed: " + e);
        }
    }

    /** Work queued to the app's job intent services, each service's work in turn on its own thread. */
    private static final List<Object[]> QUEUED = new CopyOnWriteArrayList<>();
    private static final ConcurrentHashMap<String, ExecutorService> WORKERS = new ConcurrentHashMap<>();

    private static void runQueuedWork() throws Exception {
        while (!QUEUED.isEmpty()) {
            Object[] work = QUEUED.remove(0);
            String name = (String) work[0];
            Intent intent = (Intent) work[1];
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
            Service service = Robolectric.setupService(cls);
            Method handle = findHandleWork(cls);
            System.out.println("  runs " + cls.getSimpleName() + " work " + intent.getAction());
            WORKERS.computeIfAbsent(name, n -> Executors.newSingleThreadExecutor()).execute(() -> {
                try {
                    handle.invoke(service, intent);
                } catch (Exception e) {
                    System.out.println("  " + name + " work failed: " + (e.getCause() != null ? e.getCause() : e));
                }
            });
        }
    }

    private static Method findHandleWork(Class<?> cls) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("onHandleWork", Intent.class);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // declared further up
            }
        }
        throw new NoSuchMethodException(cls.getName() + ".onHandleWork");
    }

    /** The platform jobs planted with the job scheduler, by id: the job and when it was first seen. */
    private static final Map<Integer, Object[]> PLANTED = new ConcurrentHashMap<>();

    /**
     * Starts the JobService of each one-off platform job whose delay has passed since it was planted
     * (the job library's PlatformJobService), as the host's scheduler does; the job is then no longer
     * pending. Work queued to a job intent service runs in runQueuedWork; content-triggered and periodic
     * jobs wait for what the host would run them on. Prints each notification that the program posts,
     * as the host's status bar shows it.
     */
    private static void runDueJobs() throws Exception {
        android.app.job.JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(android.app.job.JobScheduler.class);
        long now = System.currentTimeMillis();
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            Class<?> cls = Class.forName(job.getService().getClassName());
            if (!android.app.job.JobService.class.isAssignableFrom(cls) || job.isPeriodic() || job.getTriggerContentUris() != null) {
                continue;
            }
            Object[] seen = PLANTED.get(job.getId());
            if (seen == null || seen[0] != job) {
                PLANTED.put(job.getId(), new Object[] {job, now});
            } else if (now - (Long) seen[1] >= job.getMinLatencyMillis()) {
                scheduler.cancel(job.getId());
                PLANTED.remove(job.getId());
                System.out.println("  runs platform job " + job.getId() + " (" + cls.getSimpleName() + ")");
                android.app.job.JobParameters params = android.app.job.JobParameters.class.getConstructor(android.os.IBinder.class,
                        String.class, int.class, android.os.PersistableBundle.class, android.os.Bundle.class, ClipData.class, int.class,
                        boolean.class, boolean.class, boolean.class, Uri[].class, String[].class, android.net.Network.class)
                        .newInstance(null, null, job.getId(), job.getExtras(), job.getTransientExtras(), null, 0, false, false, false, null, null, null);
                ((android.app.job.JobService) Robolectric.buildService(cls.asSubclass(Service.class)).create().get()).onStartJob(params);
            }
        }
        for (android.app.Notification shown : shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).getAllNotifications()) {
            if (SHOWN.add(shown)) {
                System.out.println("  notification: " + shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                        + " / " + shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            }
        }
    }

    /** The notifications that the program posted and the host's status bar shows, once printed. */
    private static final java.util.Set<android.app.Notification> SHOWN = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** The host's job scheduler, which hands queued work to its service (Robolectric's drops it). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class HostJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Implementation(minSdk = 26)
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            QUEUED.add(new Object[] {job.getService().getClassName(), work.getIntent()});
            return super.enqueue(job, work);
        }
    }

    /**
     * The host's activity starts: an intent that names neither a component nor an action is answered
     * by no activity (as on Android 14 and later), so starting it throws ActivityNotFoundException.
     */
    @Implements(android.app.Instrumentation.class)
    public static class HostStarts extends org.robolectric.shadows.ShadowInstrumentation {
        @Implementation
        @Override
        protected android.app.Instrumentation.ActivityResult execStartActivity(android.content.Context who,
                android.os.IBinder thread, android.os.IBinder token, Activity target, Intent intent, int requestCode,
                android.os.Bundle options) {
            answered(intent);
            return super.execStartActivity(who, thread, token, target, intent, requestCode, options);
        }

        @Implementation
        @Override
        protected android.app.Instrumentation.ActivityResult execStartActivity(android.content.Context who,
                android.os.IBinder thread, android.os.IBinder token, String target, Intent intent, int requestCode,
                android.os.Bundle options) {
            answered(intent);
            return super.execStartActivity(who, thread, token, target, intent, requestCode, options);
        }

        private static void answered(Intent intent) {
            if (intent.getComponent() == null && intent.getAction() == null) {
                throw new android.content.ActivityNotFoundException("No Activity found to handle " + intent);
            }
        }
    }

    /** The host's managed dialogs: removeDialog dismisses the dialog too (Robolectric's only forgets it). */
    @Implements(Activity.class)
    public static class HostManagedDialogs extends ShadowActivity {
        @Implementation
        @Override
        protected void removeDialog(int id) {
            Dialog dialog = getDialogById(id);
            if (dialog != null) {
                dialog.dismiss();
            }
            super.removeDialog(id);
        }
    }

    /** The pages that web views read from a content URL, by view. */
    static final Map<WebView, String> READ_PAGES = new ConcurrentHashMap<>();

    /** The host's web view: it runs the note editor's page, as {@link EditorPage} plays it, and reads content URLs. */
    @Implements(WebView.class)
    public static class HostWebView extends ShadowWebView {
        @RealObject
        private WebView webView;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            if (url.startsWith("file:///android_asset/ce/")) {
                EditorPage.PAGES.computeIfAbsent(webView, EditorPage::new).load();
            } else if (url.startsWith("content://")) {
                // as a device's web view reads a content URL: from its provider, off the main thread
                new Thread(() -> {
                    try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(url))) {
                        READ_PAGES.put(webView, new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
                    } catch (Exception e) {
                        READ_PAGES.put(webView, "");
                        System.out.println("  web view can't read " + url + ": " + e);
                    }
                }).start();
            }
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            EditorPage page = EditorPage.PAGES.get(webView);
            if (page != null) {
                page.run(script);
            }
        }
    }

    /**
     * The note editor's page (src/main/assets/ce/uno/index.html) as its script runs in a device's
     * web view: it reports its load to the editor bridge ("noteEditor"), takes the note's ENML, runs
     * the simple commands, references each attached resource (en-media), loads the file of each en-media
     * in its body through the web view's client (resourceid://media/HASH), answers the bridge's queries (the note's ENML, whether it changed, its
     * length) and hands each script's trailer on; what is typed is a paragraph at its end. Scripts
     * run in turn on the page's own thread, as a web view calls the bridge from its JavaBridge thread;
     * media load on a thread of their own.
     */
    static final class EditorPage {
        static final Map<WebView, EditorPage> PAGES = new ConcurrentHashMap<>();
        private static final Pattern EXEC = Pattern.compile("EN\\.execCommand\\('([^']*)'");
        private static final Pattern QUERY = Pattern.compile(
                "noteEditor\\.(sendData|sendState|commandEnabled)\\((\\d+), EN\\.(\\w+)\\('([^']*)'");
        private static final Pattern EXECUTED = Pattern.compile("noteEditor\\.commandExecuted\\((\\d+)\\)");

        private final WebView webView;
        private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> new Thread(r, "JavaBridge"));
        /** Where the page's media load, as a web view loads them apart from its script. */
        private final ExecutorService loads = Executors.newSingleThreadExecutor(r -> new Thread(r, "WebViewLoads"));
        private volatile String body = "";
        private volatile boolean changed;

        EditorPage(WebView webView) {
            this.webView = webView;
        }

        /** The page in a view or among its children, if any. */
        static EditorPage in(View view) {
            if (view instanceof WebView) {
                return PAGES.get(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    EditorPage page = in(((ViewGroup) view).getChildAt(i));
                    if (page != null) {
                        return page;
                    }
                }
            }
            return null;
        }

        void load() {
            thread.execute(() -> call("onWebViewLoaded"));
        }

        void type(String text) {
            thread.execute(() -> {
                body += "<div>" + TextUtils.htmlEncode(text) + "</div>";
                changed = true;
                call("handleJavascriptEvent", "contentchanged", "{}");
            });
        }

        String text() {
            return body.replaceAll("<[^>]*>", " ").trim();
        }

        /** The page's text as drawn, or, where it has none, its media by type. */
        String shown() {
            String text = text();
            return text.isEmpty() ? body.replaceAll("<en-media[^>]*type=\"([^\"]*)\"[^>]*>|<[^>]*>", "[$1]").replace("[]", "") : text;
        }

        void run(String script) {
            thread.execute(() -> {
                Matcher exec = EXEC.matcher(script);
                if (exec.find()) {
                    execute(exec.group(1), script.substring(exec.end()));
                }
                Matcher query = QUERY.matcher(script);
                if (query.find()) {
                    int id = Integer.parseInt(query.group(2));
                    switch (query.group(1)) {
                        case "sendData":
                            call("sendData", id, value(query.group(4)));
                            break;
                        case "sendState":
                            call("sendState", id, false);
                            break;
                        default:
                            call("commandEnabled", id, true);
                    }
                }
                Matcher executed = EXECUTED.matcher(script);
                if (executed.find()) {
                    call("commandExecuted", Integer.parseInt(executed.group(1)));
                }
                if (script.contains("noteEditor.onReady()")) {
                    call("onReady");
                }
            });
        }

        private void execute(String name, String rest) {
            String data = null;
            if (rest.startsWith(", ")) {
                try {
                    Object value = new JSONTokener(rest.substring(2)).nextValue();
                    data = value == JSONObject.NULL ? null : String.valueOf(value);
                } catch (JSONException e) {
                    System.out.println("  editor page can't read " + name + "'s data: " + e);
                }
            }
            if (name.equals("rte.content")) {
                Matcher note = Pattern.compile("<en-note[^>]*>([\\s\\S]*)</en-note>").matcher(data == null ? "" : data);
                body = note.find() ? note.group(1) : data == null ? "" : data;
                Matcher media = Pattern.compile("<en-media[^>]*hash=\"([^\"]*)\"").matcher(body);
                while (media.find()) {
                    show(media.group(1));
                }
                changed = false;
            } else if (name.equals("rte.inserttext") && data != null) {
                body += TextUtils.htmlEncode(data);
                changed = true;
            } else if (name.equals("resources") && data != null) {
                try {
                    JSONArray resources = new JSONArray(data);
                    for (int i = 0; i < resources.length(); i++) {
                        JSONObject r = resources.getJSONObject(i);
                        String hash = r.optString("hash");
                        if ("update".equals(r.optString("action")) && !body.contains("hash=\"" + hash + "\"")) {
                            body += "<en-media hash=\"" + hash + "\" type=\"" + r.optString("reference") + "\"/>";
                            show(hash);
                            changed = true;
                        }
                    }
                } catch (JSONException e) {
                    System.out.println("  editor page can't read resources: " + e);
                }
            }
        }

        /** Loads a media's file as the page shows it: the web view asks its client and reads the answer. */
        private void show(String hash) {
            Uri url = Uri.parse("resourceid://media/" + hash);
            WebResourceRequest request = new WebResourceRequest() {
                public Uri getUrl() { return url; }
                public boolean isForMainFrame() { return false; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return false; }
                public String getMethod() { return "GET"; }
                public Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
            };
            loads.execute(() -> {
                try {
                    WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request);
                    if (response != null && response.getData() != null) {
                        try (java.io.InputStream in = response.getData()) {
                            in.readAllBytes();
                        }
                    }
                } catch (Exception e) {
                    System.out.println("  editor page can't load " + url + ": " + e);
                }
            });
        }

        private String value(String name) {
            switch (name) {
                case "enml":
                    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                            + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>" + body + "</en-note>";
                case "rte.changes":
                    return String.valueOf(changed);
                case "count":
                    return "{\"charsWithSpaces\":" + text().length() + "}";
                default:
                    return null;
            }
        }

        /** A call of the page's script to the bridge, by the method's name as a web view makes it. */
        private void call(String method, Object... args) {
            Object bridge = shadowOf(webView).getJavascriptInterface("noteEditor");
            if (bridge == null) {
                return;
            }
            for (Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    try {
                        m.invoke(bridge, args);
                    } catch (Exception e) {
                        System.out.println("  editor page's call " + method + " failed: " + (e.getCause() != null ? e.getCause() : e));
                    }
                    return;
                }
            }
        }
    }

    private void answerPermissions(boolean granted) {
        ShadowActivity.PermissionsRequest request = null;
        int asker = screens.size() - 1;
        for (; asker >= 0 && request == null; asker--) {
            request = shadowOf(screens.get(asker).get()).getLastRequestedPermission();
        }
        if (request == null) {
            throw new IllegalStateException("no permission was asked for");
        }
        Activity activity = screens.get(asker + 1).get();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void pick(String[] paths) throws Exception {
        if (outsideRequest == null) {
            throw new IllegalStateException("nothing asked outside the program");
        }
        Uri output = outsideRequest.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(outsideRequest.intent.getAction()) && output != null) {
            // a camera writes its picture where the intent asks and hands back no data
            try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
                java.nio.file.Files.copy(new File(paths[0]).toPath(), out);
            }
            shadowOf(outsideRequester).receiveResult(outsideRequest.intent, Activity.RESULT_OK, null);
            outsideRequest = null;
            return;
        }
        Intent data = new Intent();
        Uri first = Uri.fromFile(new File(paths[0]).getAbsoluteFile());
        data.setData(first);
        ClipData clip = ClipData.newRawUri("", first);
        for (int i = 1; i < paths.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(new File(paths[i]).getAbsoluteFile())));
        }
        data.setClipData(clip);
        shadowOf(outsideRequester).receiveResult(outsideRequest.intent, Activity.RESULT_OK, data);
        outsideRequest = null;
    }

    /** A tap on the view, or else on the first of its parents that takes taps (a list's row among them). */
    private static void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.hasOnClickListeners() || v.isClickable()) {
                // as the host does: a disabled view takes the tap and does nothing with it
                if (v.isEnabled()) {
                    v.performClick();
                } else {
                    System.out.println("  the tap does nothing: the view is disabled");
                }
                return;
            }
        }
    }

    private static void clickRow(View list, int row) {
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            int first = adapterView.getFirstVisiblePosition();
            View rowView = adapterView.getChildAt(row - first);
            adapterView.performItemClick(rowView, row, adapterView.getItemIdAtPosition(row));
        } else if (list instanceof RecyclerView) {
            RecyclerView.ViewHolder holder = ((RecyclerView) list).findViewHolderForAdapterPosition(row);
            holder.itemView.performClick();
        } else {
            throw new IllegalArgumentException("not a list: " + list);
        }
    }

    private Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    /**
     * The dialog on top: the last shown that still shows (one closed over another gives way to it); the
     * windows of a destroyed screen are gone with it, as the host removes them.
     */
    private static Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.content.Context owner = shown.get(i).getContext();
            while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && !(owner instanceof Activity && ((Activity) owner).isDestroyed())) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * The view with that id's entry name, or else with that text or description, in the dialog on
     * top or the top screen; as a user does, it waits up to 20 s for the view to show, scrolling the
     * lists down to it.
     */
    private View find(String name) throws Exception {
        return find(null, name);
    }

    private View find(java.util.function.Predicate<View> wanted, String name) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; ; ) {
            try {
                return findNow(wanted, name);
            } catch (IllegalStateException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                if (end - System.currentTimeMillis() < 19000) {
                    // not there after a second: the user scrolls the lists on top down a page
                    Dialog dialog = shownDialog();
                    scrollDown(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView());
                }
                pass(Duration.ofMillis(200));
                takeStarted();
            }
        }
    }

    private static void scrollDown(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RecyclerView || view instanceof android.widget.AbsListView) {
            if (view.canScrollVertically(1)) {
                if (view instanceof RecyclerView) {
                    ((RecyclerView) view).scrollBy(0, view.getHeight() * 2 / 3);
                } else {
                    ((android.widget.AbsListView) view).scrollListBy(view.getHeight() * 2 / 3);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollDown(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private View findNow(java.util.function.Predicate<View> wanted, String name) {
        Dialog dialog = shownDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        int id = wanted == null ? top().getResources().getIdentifier(name, "id", top().getPackageName()) : 0;
        View found = wanted != null ? findShown(root, wanted) : id != 0 ? findShown(root, v -> v.getId() == id) : null;
        if (found == null && wanted == null) {
            found = findShown(root, v -> v instanceof TextView && name.contentEquals(((TextView) v).getText())
                    || v.getContentDescription() != null && name.contentEquals(v.getContentDescription()));
        }
        if (found == null) {
            throw new IllegalStateException("no shown view " + name + " on " + (dialog != null ? dialog : top()));
        }
        return found;
    }

    private static View findShown(View view, java.util.function.Predicate<View> wanted) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void draw(String name) throws Exception {
        View root = top().getWindow().getDecorView();
        System.out.println("Screen " + top().getClass().getName() + ":");
        printViews(root, "  ");
        Dialog dialog = shownDialog();
        View over = null;
        if (dialog != null) {
            over = dialog.getWindow().getDecorView();
            System.out.println("Dialog on top:");
            printViews(over, "  ");
        }
        File png = new File("target/" + name + ".png");
        save(root, over, png);
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void save(View root, View over, File png) throws Exception {
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // state changes shown at their end, as a device shows them once their short animation ran
        root.jumpDrawablesToCurrentState();
        root.draw(canvas);
        if (over != null) {
            canvas.drawColor(Color.argb(0x80, 0, 0, 0));
            if (over.getWidth() == 0) {
                over.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height * 9 / 10, View.MeasureSpec.AT_MOST));
                over.layout(0, 0, over.getMeasuredWidth(), over.getMeasuredHeight());
            }
            canvas.save();
            canvas.translate((width - over.getWidth()) / 2f, (height - over.getHeight()) / 2f);
            over.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printViews(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof WebView && EditorPage.PAGES.containsKey(view) ? " page \"" + EditorPage.PAGES.get(view).shown() + "\""
                : view instanceof WebView && READ_PAGES.containsKey(view) ? " page \"" + READ_PAGES.get(view).replaceAll("(?is).*<body[^>]*>|<[^>]*>", " ").replaceAll("\\s+", " ").trim() + "\"" : "";
        if (view.getContentDescription() != null && !(view instanceof TextView)) {
            text += " [" + view.getContentDescription() + "]";
        }
        String shown = (view instanceof android.widget.Checkable && ((android.widget.Checkable) view).isChecked() ? " (checked)" : "")
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)");
        System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
