package cn.renlero.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import cn.renlero.utils.CommonUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part that Android's activity manager does on a device: starts the activities the
 * app asks for, keeps their back stack, finishes them, hands results back, and runs the main
 * looper while the app's requests to the backend replacement are answered. Tests and the start
 * command drive the app through it, as a user would.
 */
public class Host {

    /** A condition the host waits for. */
    public interface Condition {
        boolean met();
    }

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final HostInstrumentation.Launch launch;

        Entry(ActivityController<? extends Activity> controller, HostInstrumentation.Launch launch) {
            this.controller = controller;
            this.launch = launch;
        }
    }

    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    public final BackendServer server;
    /** Intents that leave the app (dialer, share sheet, maps, picker ...), for the outside app to act on. */
    public final List<Intent> outside = new ArrayList<>();
    private final List<Entry> stack = new ArrayList<>();
    private int shots;

    /**
     * A backend made by backend() is taken by the next Host made, once; after that, each Host
     * starts its own.
     */
    private static BackendServer seeded;

    /** The backend, seeded anew, for a test to change before the app starts. */
    public static BackendServer backend() throws Exception {
        seeded = BackendServer.start();
        return seeded;
    }

    private Host() throws Exception {
        server = seeded != null ? seeded : BackendServer.start();
        // Cleared so the Host after this one does not reuse a backend that an earlier test
        // changed.
        seeded = null;
        // Launches left over from an earlier test would otherwise be started in this one.
        HostInstrumentation.LAUNCHES.clear();
        freshProcess();
    }

    /** Starts the app at the given activity, as its launcher would, with the backend seeded anew. */
    public static Host launch(Class<? extends Activity> cls) throws Exception {
        return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static Host launch(Intent intent) throws Exception {
        Host h = new Host();
        h.start(new HostInstrumentation.Launch(intent, null, null, -1));
        h.idle();
        return h;
    }

    /** A new process starts with the app's static state as its classes declare it. */
    private static void freshProcess() throws Exception {
        for (Field f : UserInfo.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class && !Modifier.isFinal(f.getModifiers())) {
                f.set(null, "");
            }
        }
        // Set after the loop, which would otherwise leave it empty like the other fields.
        UserInfo.isHongDianQA = "0";
        VolleyUtils1.getHeaders4String.remove(VolleyUtils1.ACCESS_TOKEN);
        VolleyUtils1.getHeaders4Json.remove(VolleyUtils1.ACCESS_TOKEN);
        CommonUtils.getActiveActivityList().clear();
        cn.renlero.MainTabActivity.btn0 = null;
        cn.renlero.MainTabActivity.mTabHost = null;
        cn.renlero.MainTabActivity.dianTV = null;
        VolleyUtils1.gotoIntent = null;
        cn.renlero.index.around.AroundMapActivity.isForeground = false;
        // Volley's queues (and the image loader on one) are the old process's: their answers were
        // bound for its main looper, and a request still waiting on one of them would hold back
        // every later request for the same URL.
        for (Class<?> c : new Class<?>[] {VolleyUtils1.class, com.android.volleyUtils.VolleyUtils.class}) {
            Field q = c.getDeclaredField("requestQueue");
            q.setAccessible(true);
            ((RequestQueue) q.get(null)).stop();
            q.set(null, Volley.newRequestQueue(RuntimeEnvironment.getApplication()));
        }
        Field loader = CommonUtils.class.getDeclaredField("imageLoader");
        loader.setAccessible(true);
        loader.set(null, null);
    }

    /** The requests the app's Volley queue has not answered yet. */
    private static java.util.Set<?> pendingRequests() {
        // Volley's RequestQueue keeps its unanswered requests in this set and changes it from its
        // own threads, so readers lock on it.
        return ReflectionHelpers.getField(VolleyUtils1.getInstance(), "mCurrentRequests");
    }

    /**
     * Android's order for a new activity: the old top is paused, the new one created and resumed,
     * then the old top stopped.
     */
    private void start(HostInstrumentation.Launch launch) throws Exception {
        Intent intent = launch.intent;
        Class<? extends Activity> cls = activityClass(intent);
        if (cls == null) {
            // Not one of the app's activities: kept for the outside app, and the stack stays as it
            // is.
            outside.add(intent);
            return;
        }
        Entry top = top();
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA);
        // singleTask is handled like CLEAR_TOP: an instance already in the stack is brought back,
        // and the activities above it finish.
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        for (int i = stack.size() - 1; clearTop && i >= 0; i--) {
            if (stack.get(i).controller.get().getClass() == cls) {
                // Finished from the top down, each one handing its result to its launcher as it
                // closes.
                while (stack.size() > i + 1) {
                    Entry e = stack.remove(stack.size() - 1);
                    e.controller.get().finish();
                    close(e);
                }
                Entry e = stack.get(i);
                e.controller.newIntent(intent);
                // The reused instance gets the intent through onNewIntent; it was stopped while
                // covered, so it is restarted before it resumes.
                e.controller.restart().resume();
                return;
            }
        }
        if (top != null) {
            top.controller.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(new Entry(c, launch));
        c.setup();
        if (top != null) {
            top.controller.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        // An implicit intent, or one naming another package's component, leaves the app.
        if (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void close(Entry e) {
        ActivityController<? extends Activity> c = e.controller;
        c.pause().stop().destroy();
        Activity from = e.launch.from;
        // Only a start for a result (requestCode 0 or more) gets one back, and only while its
        // launcher is alive; who leads the result to the launching fragment.
        if (e.launch.requestCode >= 0 && from != null && !from.isDestroyed()) {
            ReflectionHelpers.callInstanceMethod(Activity.class, from, "dispatchActivityResult",
                    ClassParameter.from(String.class, e.launch.who),
                    ClassParameter.from(int.class, e.launch.requestCode),
                    ClassParameter.from(int.class, shadowOf(c.get()).getResultCode()),
                    ClassParameter.from(Intent.class, shadowOf(c.get()).getResultIntent()),
                    ClassParameter.from(String.class, "host"));
        }
    }

    /** Acts on the activities started and finished since the last look. */
    private void settle() throws Exception {
        // Runs until nothing changes, since a started activity may start or finish others, and a
        // result handed back may start more.
        boolean changed = true;
        while (changed) {
            changed = false;
            while (!HostInstrumentation.LAUNCHES.isEmpty()) {
                start(HostInstrumentation.LAUNCHES.remove(0));
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (e.controller.get().isFinishing()) {
                    // Only the top's removal uncovers the activity below it, which then restarts
                    // and resumes.
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    close(e);
                    if (wasTop && top() != null) {
                        top().controller.restart().resume();
                    }
                    changed = true;
                    // Scans again from the top after each removal, since indices and the top have
                    // changed.
                    break;
                }
            }
        }
    }

    /** Lets the main looper run a little, as time passes on a device. */
    public void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        settle();
    }

    /** Runs the app until the condition holds (requests answered, screens opened), or fails. */
    public void await(String what, Condition condition) throws Exception {
        // 15 s of wall time: each round runs 50 ms of looper time, then sleeps 10 ms so the
        // backend's threads can answer.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.met()) {
                // One more round after the condition holds, so its immediate effects run too.
                idle();
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what + " on " + current()
                        + ", last toast: " + ShadowToast.getTextOfLatestToast() + ", requests waiting: "
                        + pendingRequests() + ", backend's last answers: " + server.log);
            }
            Thread.sleep(10);
        }
    }

    /** Waits until an activity of this class is the one shown (or a tab of it), and hands it back. */
    public <T extends Activity> T waitFor(final Class<T> cls) throws Exception {
        await(cls.getSimpleName(), new Condition() {
            public boolean met() {
                return find(cls) != null;
            }
        });
        return find(cls);
    }

    /** Waits until a toast with this text shows. */
    public void waitForToast(final String text) throws Exception {
        await("toast " + text, new Condition() {
            public boolean met() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until some view on the screen (or a dialog) shows this text. */
    public void waitForText(final String text) throws Exception {
        await("text " + text, new Condition() {
            public boolean met() {
                return shows(text);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T find(Class<T> cls) {
        Entry top = top();
        // Goes down through nested ActivityGroups, so a tab inside a tab is found.
        for (Activity a = top == null ? null : top.controller.get(); a != null;
                a = a instanceof ActivityGroup ? ((ActivityGroup) a).getCurrentActivity() : null) {
            if (cls.isInstance(a)) {
                return (T) a;
            }
        }
        return null;
    }

    private Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The activity the user sees: the top one, or the shown tab inside it. */
    public Activity current() {
        Entry top = top();
        Activity a = top == null ? null : top.controller.get();
        while (a instanceof ActivityGroup && ((ActivityGroup) a).getCurrentActivity() != null) {
            a = ((ActivityGroup) a).getCurrentActivity();
        }
        return a;
    }

    /** A view by id, looked up from the shown tab outwards, or in the dialog that shows. */
    @SuppressWarnings("unchecked")
    public <V extends View> V view(int id) {
        // Dialogs are searched first, the latest first, since they lie over the screen.
        for (Dialog d : dialogs()) {
            if (d.findViewById(id) != null) {
                return (V) d.findViewById(id);
            }
        }
        Activity a = current();
        while (a != null) {
            View v = a.findViewById(id);
            if (v != null) {
                return (V) v;
            }
            // Goes out to the parent, so a view of the tab host's own layout, outside the tab, is
            // found too.
            a = a.getParent();
        }
        throw new AssertionError("no view " + id + " on " + current());
    }

    public void click(int id) throws Exception {
        click(view(id));
    }

    /** Waits until the app's requests are answered, as a user waits for the screen to load before a tap. */
    public void quiet() throws Exception {
        await("the requests to be answered", new Condition() {
            public boolean met() {
                java.util.Set<?> pending = pendingRequests();
                synchronized (pending) {
                    return pending.isEmpty();
                }
            }
        });
    }

    public void click(View v) throws Exception {
        quiet();
        // A CompoundButton toggles on a click even when no listener runs and performClick returns
        // false.
        if (!v.performClick() && !(v instanceof CompoundButton)) {
            throw new AssertionError("nothing happens on a click of " + v);
        }
        idle();
    }

    public void type(int id, String text) throws Exception {
        ((TextView) view(id)).setText(text);
    }

    /** Presses Back on the shown screen. */
    public void back() throws Exception {
        Activity a = current();
        // Both down and up are sent, since Android handles Back on its key up.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The shown text view in v whose text is exactly this, or null. */
    public static TextView find(View v, String text) {
        // A hidden view hides its children too, so none of them is searched.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Taps the shown text as a finger would: the clickable view around it, or its list row. */
    public void tap(final String text) throws Exception {
        await(text, new Condition() {
            public boolean met() {
                return find(current().getWindow().getDecorView(), text) != null;
            }
        });
        View v = find(current().getWindow().getDecorView(), text);
        // Climbs to the nearest clickable view, or stops at a row whose parent is an AdapterView.
        while (!v.isClickable() && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        // A CompoundButton is clicked without the check in click(View), since it may report false
        // after toggling.
        if (v instanceof CompoundButton) {
            quiet();
            v.performClick();
            idle();
        } else if (v.isClickable()) {
            click(v);
        } else {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
            idle();
        }
    }

    /** Posts the page's form as the web view would: its fields, one of them filled in. */
    public static String submitForm(String page, String field, String value) throws Exception {
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(page);
        if (!action.find()) {
            throw new AssertionError(page);
        }
        Map<String, String> fields = new LinkedHashMap<String, String>();
        // Only inputs with name directly followed by value are found; the field given replaces its
        // value or is added last.
        Matcher input = Pattern.compile("<input[^>]*name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
        while (input.find()) {
            fields.put(input.group(1), input.group(2));
        }
        if (field != null) {
            fields.put(field, value);
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(action.group(1)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        return read(c);
    }

    /** The legacy page that the shown web view has loaded, as the backend answers it. */
    public String page() throws Exception {
        WebView v = view(cn.renlero.R.id.webView1);
        return read((HttpURLConnection) new URL(shadowOf(v).getLastLoadedUrl()).openConnection());
    }

    /** Taps the page's link that shows this text: the shown web view's client is handed its address. */
    public void follow(String page, String text) throws Exception {
        // The text is quoted, so its regex characters match as they stand.
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(page);
        if (!link.find()) {
            throw new AssertionError("no link " + text + " on " + page);
        }
        WebView v = view(cn.renlero.R.id.webView1);
        // An href in HTML writes & as &amp;, which is undone before the client sees the address.
        shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, link.group(1).replace("&amp;", "&"));
        idle();
    }

    public static String read(HttpURLConnection c) throws Exception {
        InputStream in = c.getInputStream();
        String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        return s;
    }

    /** Logs in on the login screen with an account of the backend's data, as the dealer would. */
    public void login(String phone, String password) throws Exception {
        waitFor(cn.renlero.myInfo.LoginActivity.class);
        // a user types for a while: the screen's update check (sent after 500 ms) is answered first, or its
        // auto-login would log in a second time with the phone and password this login saves
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        quiet();
        type(cn.renlero.R.id.phoneNo_et, phone);
        type(cn.renlero.R.id.password_et, password);
        click(cn.renlero.R.id.login_tv);
        waitFor(cn.renlero.MainTabActivity.class);
    }

    /** Starts the app at login and logs in with the first dealer's account. */
    public static Host loggedIn() throws Exception {
        Host h = launch(cn.renlero.myInfo.LoginActivity.class);
        h.login(PHONE, PASSWORD);
        return h;
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether a shown view of the screen or of its dialog holds the text. */
    public boolean shows(String text) {
        for (Dialog d : dialogs()) {
            if (texts(d.getWindow().getDecorView()).contains(text)) {
                return true;
            }
        }
        Entry top = top();
        // The top activity's window holds its tabs' views as well.
        return top != null && texts(top.controller.get().getWindow().getDecorView()).contains(text);
    }

    /** The dialogs that show, the latest first. */
    public static List<Dialog> dialogs() {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                // Inserting at 0 puts the latest shown dialog first.
                out.add(0, d);
            }
        }
        return out;
    }

    /** The texts the view shows, one per line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Prints the shown screen's name and text and writes its picture to target/screens/. */
    public void screen() throws Exception {
        Activity a = current();
        // The picture is of the whole top window, or of the latest dialog, while the name is that
        // of the shown tab.
        View decor = top().controller.get().getWindow().getDecorView();
        if (!dialogs().isEmpty()) {
            decor = dialogs().get(0).getWindow().getDecorView();
        }
        // The third shot of a LoginActivity is named "03-LoginActivity".
        String name = String.format("%02d-%s", ++shots, a.getClass().getSimpleName());
        System.out.println("== " + name + "\n" + texts(decor));
        // A window that has not been laid out has no size, so it gets no picture.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(b));
            File dir = new File("target/screens");
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
    }
}
