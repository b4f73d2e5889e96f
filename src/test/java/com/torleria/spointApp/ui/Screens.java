package com.torleria.spointApp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.torleria.spointApp.R;
import com.torleria.spointApp.TestSupport;

import org.robolectric.Robolectric;

/** Moves through the app's screens as a user does. */
public final class Screens {

    private static final int[] CODE_BOXES = {R.id.otpET1, R.id.otpET2, R.id.otpET3, R.id.otpET4, R.id.otpET5, R.id.otpET6};

    private Screens() {
    }

    /**
     * The screen `from` started last, which must be `screen` and declared in the manifest, built
     * from that Intent and resumed.
     */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = nextIntent(from, screen.getName());
        assertNotNull("the manifest declares " + screen.getName(), from.getPackageManager().resolveActivity(intent, 0));
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    /** The Intent `from` started last, which must open the activity named className. */
    public static Intent nextIntent(Activity from, String className) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(className, intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Hands back the result the screen asked for, as the sign-in screen of Google or Facebook does. */
    public static void answer(Activity activity) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, request);
        TestSupport.idle();
    }

    /** Types the code into the six code boxes under root. */
    public static void typeCode(View root, String code) {
        for (int i = 0; i < CODE_BOXES.length; i++) {
            type(root, CODE_BOXES[i], code.substring(i, i + 1));
        }
    }
}
