/*
 * Records every activity start with the activity that asked for it and its request code, then lets
 * Robolectric's own start handling go ahead. Host drains the shared list from its front in settle,
 * starts each intent, and later uses the recorded sender, embedded id and request code to hand the
 * result back when the started activity closes.
 */
package cn.renlero.host;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/** Notes which activity (or fragment) started each intent, so the host can hand its result back. */
@Implements(Instrumentation.class)
public class HostInstrumentation extends ShadowInstrumentation {

    /** An intent an activity started: what Android's activity manager would act on. */
    public static class Launch {
        public final Intent intent;
        public final Activity from;
        public final String who;
        public final int requestCode;

        Launch(Intent intent, Activity from, String who, int requestCode) {
            this.intent = intent;
            this.from = from;
            this.who = who;
            this.requestCode = requestCode;
        }
    }

    /**
     * Shared static list, appended in call order; Host clears it on each new Host and removes from
     * the front, so starts are acted on in the order they were made.
     */
    public static final List<Launch> LAUNCHES = new ArrayList<>();

    @Implementation
    @Override
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
            Activity target, Intent intent, int requestCode, Bundle options) {
        // When target is null, the sender falls back to the context if that is an Activity, else
        // null, and then no result can be handed back.
        LAUNCHES.add(new Launch(intent, target != null ? target : who instanceof Activity ? (Activity) who : null,
                null, requestCode));
        // Recording comes first; the call still runs Robolectric's handling, so its own record of
        // started activities stays filled too.
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    @Implementation
    @Override
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
            String target, Intent intent, int requestCode, Bundle options) {
        // The string target is kept as who, so the result is later dispatched to the same embedded
        // receiver of the sending activity.
        LAUNCHES.add(new Launch(intent, who instanceof Activity ? (Activity) who : null, target, requestCode));
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }
}
