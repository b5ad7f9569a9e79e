/*
 * Drives SettingActivity under Robolectric and checks what it shows, what it refuses and what
 * survives a restart. The tests pick times in its TimePickerDialogs, answer its list dialogs and
 * toggle the reminder. They also check which intents its store and feedback rows start. The
 * helpers always read the newest dialog from ShadowDialog, so each read must directly follow the
 * click that opened that dialog.
 */
package com.elvetra.bibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    static SettingActivity open() {
        // setup() runs create, start and resume, so the views already hold their loaded values
        // when the test reads them.
        return Robolectric.buildActivity(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
    }

    static String text(SettingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the start (1) or end (0) picker and confirms the given time. */
    static void pick(SettingActivity a, int id, int hour, int minute) {
        a.findViewById(id).performClick();
        // The picker is whatever dialog opened last. The click above must have opened a
        // TimePickerDialog, or the cast fails.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirm button posts to the main looper, so the label is
        // updated before the caller reads it.
        ShadowLooper.idleMainLooper();
    }

    static String latestMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when the newest dialog is not an AlertDialog, so the comparison
        // fails instead of throwing ClassCastException.
        return d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : "";
    }

    @Test
    public void startMustBeBeforeEnd() {
        SettingActivity a = open();
        // The defaults are 07:00 to 21:00.
        assertEquals("07:00", text(a, R.id.textTimeStart));
        assertEquals("21:00", text(a, R.id.texttimeEnd));

        // Moving the end to 09:00 first makes a start of 09:00 equal to it, which tests the
        // boundary case.
        pick(a, R.id.timeEndSetting, 9, 0);
        assertEquals("09:00", text(a, R.id.texttimeEnd));
        // A start equal to or after the end is refused with an error and not saved.
        pick(a, R.id.timeStartSetting, 9, 0);
        assertEquals(a.getString(R.string.error_choose_time), latestMessage());
        assertEquals("07:00", text(a, R.id.textTimeStart));
        // An end before the start is refused too.
        pick(a, R.id.timeEndSetting, 6, 59);
        assertEquals(a.getString(R.string.error_choose_time), latestMessage());
        assertEquals("09:00", text(a, R.id.texttimeEnd));

        // 08:05 lies before the 09:00 end and is accepted. Hour and minute are each shown with two
        // digits.
        pick(a, R.id.timeStartSetting, 8, 5);
        assertEquals("08:05", text(a, R.id.textTimeStart));
    }

    @Test
    public void settingsAreShownAgainAfterReopening() {
        SettingActivity a = open();
        pick(a, R.id.timeStartSetting, 6, 30);
        a.findViewById(R.id.timeIndaySetting).performClick();
        AlertDialog count = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 is the third choice, and after reopening it shows as the count 3.
        shadowOf(count).clickOnItem(2);
        a.findViewById(R.id.dateRemindSetting).performClick();
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        // Item 6 is the seventh day, which reopening must show unticked in remindDays[6].
        shadowOf(days).clickOnItem(6);
        a.findViewById(R.id.checkRemindLayout).performClick();
        assertFalse(((android.widget.CheckBox) a.findViewById(R.id.checkRemind)).isChecked());
        // finish ends this instance, so the values read from b below can only come from storage.
        a.finish();

        SettingActivity b = open();
        assertFalse(((android.widget.CheckBox) b.findViewById(R.id.checkRemind)).isChecked());
        b.findViewById(R.id.checkRemindLayout).performClick();
        assertEquals("06:30", text(b, R.id.textTimeStart));
        assertEquals("3", text(b, R.id.textTimeInDay));
        // Every day is on until one is unticked.
        assertFalse(b.remindDays[6]);
        assertTrue(b.remindDays[5]);
    }

    @Test
    public void storeAndFeedbackActionsFireIntents() {
        SettingActivity a = open();
        Application app = RuntimeEnvironment.getApplication();
        a.findViewById(R.id.fiveStar).performClick();
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rating link ends with id= followed by this app's package name.
        assertTrue(rate.getDataString().endsWith("id=" + a.getPackageName()));
        a.findViewById(R.id.txt_other).performClick();
        // The other-apps row targets the Play Store app package.
        assertEquals("com.android.vending", shadowOf(app).getNextStartedActivity().getPackage());
        a.findViewById(R.id.txt_email).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Drops the first seven characters, the length of a mailto: scheme, and everything from ?
        // on. The rest, once decoded, must equal the email_deverloper string.
        assertEquals(a.getString(R.string.email_deverloper), android.net.Uri.decode(mail.getDataString().substring(7, mail.getDataString().indexOf('?'))));
    }
}
