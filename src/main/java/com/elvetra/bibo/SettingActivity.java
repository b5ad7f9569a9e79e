/*
 * Settings screen for reminders. onCreate binds the views, attaches the click handlers and ends
 * with updateRemindViews, which reads the MY_REF preferences and AppPrefs to show the on/off
 * state, the times per day, the start and end time and the highlighted weekdays. The time rows
 * open showTimePicker, which accepts a start only if it is earlier than the saved end, and an end
 * only if it is later than the saved start, then saves the time and updates the label. The
 * times-per-day and weekday dialogs hand their taps to listener classes that write the preferences
 * and call back into this activity. Other rows open the store, the rating page or a feedback
 * email.
 */
package com.elvetra.bibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import shared.util.text.format.TextBuilder;

import com.elvetra.libs.ads2.AppPrefs;
import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.common.StorageUtil;

public class SettingActivity extends Activity {
    /**
     * Any flag other than 1, this 0 included, makes showTimePicker edit the end time.
     */
    public static final int DEFAULT_FLAG = 0;
    LinearLayout timeInDayLayout, timeStartLayout, timeEndLayout, dateRemindLayout, checkRemindLayout;
    TextView timeInDayText, timeStartText, timeEndText, mondayButton, tuesdayButton, wednesdayButton,
            thursdayButton, fridayButton, saturdayButton, sundayButton;

    /**
     * A flag of 1 edits the start time and any other value edits the end time. The 24-hour dialog
     * opens at the time held in the startHour/startMinute or endHour/endMinute strings, so those
     * strings must stay numeric. They begin as "00" and updateRemindViews refreshes them from the
     * saved preferences.
     */
    public void showTimePicker(final int flag) {
        TimePickerDialog timePickerDialog;
        TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            // Only the first callback is handled
            int callCount = 0;

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                // callCount belongs to this listener, and showTimePicker makes a new listener on
                // each call, so each dialog acts on its first onTimeSet only and ignores any
                // repeat.
                if (callCount != 0) return;
                callCount++;
                if (flag == 1) {
                    // A start is accepted only if it is strictly earlier than the saved end. With
                    // the end at 18:30, 18:29 passes, while 18:30 and 19:00 show the error dialog
                    // and leave the preferences and the label unchanged.
                    if (hourOfDay < AppPrefs.getEndHour(SettingActivity.this) || (hourOfDay == AppPrefs.getEndHour(SettingActivity.this) && minuteOfHour < AppPrefs.getEndMinute(SettingActivity.this))) {
                        startHour = "" + hourOfDay;
                        startMinute = "" + minuteOfHour;
                        // Values under 10 are built from a "0" prefix plus the number, so both
                        // fields of the label keep two digits.
                        if (hourOfDay < 10) {
                            startHour = TextBuilder.withNumber("0", hourOfDay);
                        }
                        if (minuteOfHour < 10) {
                            startMinute = TextBuilder.withNumber("0", minuteOfHour);
                        }
                        // Hour and minute go to separate keys, each saved with its own apply. The
                        // label is then set from the padded strings, which also become the preset
                        // for the next time the dialog opens.
                        SharedPreferences.Editor edt = getSharedPreferences("MY_REF", MODE_PRIVATE).edit();
                        edt.putInt("TIME_START_HOUR", hourOfDay);
                        edt.apply();
                        SharedPreferences.Editor edt2 = getSharedPreferences("MY_REF", MODE_PRIVATE).edit();
                        edt2.putInt("TIME_START_MINUTE", minuteOfHour);
                        edt2.apply();
                        timeStartText.setText(startHour + ":" + startMinute);
                    } else {
                        StorageUtil.showTitleAndMessageDialog(R.string.error_title, R.string.error_choose_time, SettingActivity.this);
                    }
                } else {
                    // An end is accepted only if it is strictly later than the saved start. With
                    // the start at 08:00, 08:01 passes, while 08:00 and 07:59 show the error
                    // dialog.
                    if (hourOfDay > AppPrefs.getStartHour(SettingActivity.this) || (hourOfDay == AppPrefs.getStartHour(SettingActivity.this) && minuteOfHour > AppPrefs.getStartMinute(SettingActivity.this))) {
                        endHour = "" + hourOfDay;
                        endMinute = "" + minuteOfHour;
                        if (hourOfDay < 10) {
                            endHour = TextBuilder.withNumber("0", hourOfDay);
                        }
                        if (minuteOfHour < 10) {
                            endMinute = TextBuilder.withNumber("0", minuteOfHour);
                        }
                        // The end hour and minute are saved under their own keys, just as the
                        // start values are above.
                        SharedPreferences.Editor edt = getSharedPreferences("MY_REF", MODE_PRIVATE).edit();
                        edt.putInt("TIME_END_HOUR", hourOfDay);
                        edt.apply();
                        SharedPreferences.Editor edt2 = getSharedPreferences("MY_REF", MODE_PRIVATE).edit();
                        edt2.putInt("TIME_END_MINUTE", minuteOfHour);
                        edt2.apply();
                        timeEndText.setText(endHour + ":" + endMinute);
                    } else {
                        StorageUtil.showTitleAndMessageDialog(R.string.error_title, R.string.error_choose_time, SettingActivity.this);
                    }
                }
            }
        };
        // Integer.parseInt reads the padded strings back as numbers: "07" gives 7 and "00" gives
        // 0.
        if (flag == 1) {
            timePickerDialog = new TimePickerDialog(this,
                    mTimeSetListener, Integer.parseInt(startHour), Integer.parseInt(startMinute),
                    true);
            timePickerDialog.setTitle(R.string.chooseTimeStart);
            timePickerDialog.show();
        } else {
            timePickerDialog = new TimePickerDialog(this,
                    mTimeSetListener, Integer.parseInt(endHour), Integer.parseInt(endMinute), true);
            timePickerDialog.setTitle(R.string.chooseTimeEnd);
            timePickerDialog.show();
        }
    }

    CheckBox remindCheck;
    LinearLayout remindLayout;

    /**
     * These are two-digit display strings shared by updateRemindViews, which fills them, and
     * showTimePicker, which parses them and overwrites them after a valid pick.
     */
    String startHour = "00", startMinute = "00", endHour = "00", endMinute = "00";

    TextView helpText;

    /**
     * These are weekday flags read from AppPrefs. In updateRemindViews index 0 drives the Monday
     * button and index 6 the Sunday button. DayChoiceListener edits this array in place and then
     * saves it.
     */
    boolean[] remindDays = null;

    /**
     * Redraws the reminder section from stored values. When NOTIFY_STATE_REMIND is true, which is
     * also the default when unset, it checks the box, shows TIME_IN_DAY (default 1), rebuilds the
     * padded start and end strings and labels, reloads remindDays and colors each weekday button.
     * When it is false, the box is unchecked and remindLayout is hidden, and the other fields keep
     * their earlier values.
     */
    public void updateRemindViews() {
        SharedPreferences data = getSharedPreferences("MY_REF", MODE_PRIVATE);
        boolean isRemind = data.getBoolean("NOTIFY_STATE_REMIND", true);
        if (isRemind) {
            // If the box was unchecked, this fires the change listener set in onCreate, which
            // saves true, shows remindLayout and calls this method again. That second pass finds
            // the box already checked, so the recursion stops there.
            remindCheck.setChecked(true);
            timeInDayText.setText("" + getSharedPreferences("MY_REF", MODE_PRIVATE).getInt("TIME_IN_DAY", 1));

            startHour = "" + AppPrefs.getStartHour(SettingActivity.this);
            if (AppPrefs.getStartHour(SettingActivity.this) < 10) {
                startHour = TextBuilder.builderOf("0").append(AppPrefs.getStartHour(SettingActivity.this)).toString();
            }
            startMinute = "" + AppPrefs.getStartMinute(SettingActivity.this);
            if (AppPrefs.getStartMinute(SettingActivity.this) < 10) {
                startMinute = TextBuilder.builderOf("0").append(AppPrefs.getStartMinute(SettingActivity.this)).toString();
            }
            timeStartText.setText(startHour + ":" + startMinute);

            endHour = "" + AppPrefs.getEndHour(SettingActivity.this);
            if (AppPrefs.getEndHour(SettingActivity.this) < 10) {
                endHour = TextBuilder.builderOf("0").append(AppPrefs.getEndHour(SettingActivity.this)).toString();
            }
            endMinute = "" + AppPrefs.getEndMinute(SettingActivity.this);
            if (AppPrefs.getEndMinute(SettingActivity.this) < 10) {
                endMinute = TextBuilder.builderOf("0").append(AppPrefs.getEndMinute(SettingActivity.this)).toString();
            }
            timeEndText.setText(endHour + ":" + endMinute);

            // The array from AppPrefs needs at least seven entries, one for each button below.
            remindDays = AppPrefs.getRemindWeekDays(SettingActivity.this);
            // Selected and unselected text both use white, so a day's state shows only in its
            // background: main when set, gray_transparent when not.
            int colorUnSelected = getResources().getColor(R.color.white);
            int colorSelected = getResources().getColor(R.color.white);
            // Each block ties one index to one button and changes only its background and text
            // color.
            if (!remindDays[0]) {
                TextBuilder.setBackgroundColorRes(this, R.color.gray_transparent, mondayButton);
                mondayButton.setTextColor(colorUnSelected);
            } else {
                TextBuilder.setBackgroundColorRes(this, R.color.main, mondayButton);
                mondayButton.setTextColor(colorSelected);
            }

            if (!remindDays[1]) {
                TextBuilder.setBackgroundColorRes(this, R.color.gray_transparent, tuesdayButton);
                tuesdayButton.setTextColor(colorUnSelected);
            } else {
                TextBuilder.setBackgroundColorRes(this, R.color.main, tuesdayButton);
                tuesdayButton.setTextColor(colorSelected);
            }

            if (!remindDays[2]) {
                TextBuilder.setBackgroundColorRes(this, R.color.gray_transparent, wednesdayButton);
                wednesdayButton.setTextColor(colorUnSelected);
            } else {
                TextBuilder.setBackgroundColorRes(this, R.color.main, wednesdayButton);
                wednesdayButton.setTextColor(colorSelected);
            }

            if (!remindDays[3]) {
                TextBuilder.setBackgroundColorRes(this, R.color.gray_transparent, thursdayButton);
                thursdayButton.setTextColor(colorUnSelected);
            } else {
                TextBuilder.setBackgroundColorRes(this, R.color.main, thursdayButton);
                thursdayButton.setTextColor(colorSelected);
            }

            if (!remindDays[4]) {
                TextBuilder.setBackgroundColorRes(this, R.color.gray_transparent, fridayButton);
                fridayButton.setTextColor(colorUnSelected);
            } else {
                TextBuilder.setBackgroundColorRes(this, R.color.main, fridayButton);
                fridayButton.setTextColor(colorSelected);
            }
            if (!remindDays[5]) {
                TextBuilder.setBackgroundColorRes(this, R.color.gray_transparent, saturdayButton);
                saturdayButton.setTextColor(colorUnSelected);
            } else {
                TextBuilder.setBackgroundColorRes(this, R.color.main, saturdayButton);
                saturdayButton.setTextColor(colorSelected);
            }

            if (!remindDays[6]) {
                TextBuilder.setBackgroundColorRes(this, R.color.gray_transparent, sundayButton);
                sundayButton.setTextColor(colorUnSelected);
            } else {
                TextBuilder.setBackgroundColorRes(this, R.color.main, sundayButton);
                sundayButton.setTextColor(colorSelected);
            }
        } else {
            // If the box was checked, this also fires the change listener, which saves false and
            // hides the layout.
            remindCheck.setChecked(false);
            remindLayout.setVisibility(View.GONE);
        }
    }

    CharSequence[] timeInDayOptions;

    @Override
    public void finish() {
        super.finish();
    }

    CharSequence[] dateRemindOptions;

    /**
     * onCreate binds the views, attaches each row's handler, loads remindDays, fills the version
     * label and calls updateRemindViews last. That call must stay after every view field is
     * assigned, because it touches all of them.
     */
    @SuppressLint({"CutPasteId", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);

        // The header color comes from the launching intent's PUT_DATA_COLOR_HEADER extra and falls
        // back to the main color.
        int color_header = getIntent().getIntExtra("PUT_DATA_COLOR_HEADER", getResources().getColor(R.color.main));

        AppUtils.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        findViewById(R.id.header).setBackgroundColor(color_header);

        timeInDayLayout = findViewById(R.id.timeIndaySetting);
        timeStartLayout = findViewById(R.id.timeStartSetting);
        timeEndLayout = findViewById(R.id.timeEndSetting);
        dateRemindLayout = findViewById(R.id.dateRemindSetting);
        timeInDayText = findViewById(R.id.textTimeInDay);
        timeStartText = findViewById(R.id.textTimeStart);
        timeEndText = findViewById(R.id.texttimeEnd);
        mondayButton = findViewById(R.id.btnMo);
        tuesdayButton = findViewById(R.id.btnTu);
        wednesdayButton = findViewById(R.id.btnWe);
        thursdayButton = findViewById(R.id.btnTh);
        fridayButton = findViewById(R.id.btnFr);
        saturdayButton = findViewById(R.id.btnSa);
        sundayButton = findViewById(R.id.btnSu);

        ((TextView) findViewById(R.id.txtTitle)).setText(R.string.settings);
        findViewById(R.id.imgBack).setVisibility(View.VISIBLE);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The options are rebuilt each time the row is tapped, from the time_in_day integer and
        // the time_in_day_str string. With a maximum of 3 and the text "times", the rows read "1
        // time", "2 times", "3 times". If the text does not contain "time", the first row is "1 "
        // joined with the text.
        timeInDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setTitle(R.string.chooseTime);
                // maxValue must be at least 1, since row 0 is always written.
                int maxValue = getResources().getInteger(R.integer.time_in_day);
                String text = getResources().getString(R.string.time_in_day_str);
                timeInDayOptions = new CharSequence[maxValue];

                if (text.contains("time")) {
                    timeInDayOptions[0] = "1 time";
                } else {
                    timeInDayOptions[0] = TextBuilder.join("1 ", text);
                }
                for (int i = 2; i <= maxValue; i++) {
                    timeInDayOptions[i - 1] = i + " " + text;
                }

                // The stored count starts at 1 and the dialog index at 0, so a saved 2 preselects
                // row 1.
                int selected = getSharedPreferences("MY_REF", MODE_PRIVATE).getInt("TIME_IN_DAY", 1);
                selected = selected - 1;
                builder.setSingleChoiceItems(timeInDayOptions, selected, new DayCountClickListener(SettingActivity.this));
                builder.show();

            }
        });
        timeStartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(1);
            }
        });

        timeEndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(0);
            }
        });

        remindCheck = findViewById(R.id.checkRemind);
        remindLayout = findViewById(R.id.remindLayout);

        checkRemindLayout = findViewById(R.id.checkRemindLayout);
        checkRemindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the whole row flips the checkbox, which runs through the checkbox's
                // change listener just like a direct tap.
                remindCheck.setChecked(!remindCheck.isChecked());
            }
        });
        // Saves NOTIFY_STATE_REMIND and shows or hides the reminder details. Turning it on also
        // redraws the details from the preferences, so they reflect saved values rather than stale
        // fields.
        remindCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences.Editor edt = getSharedPreferences("MY_REF", MODE_PRIVATE).edit();
                    edt.putBoolean("NOTIFY_STATE_REMIND", true);
                    edt.apply();
                    remindLayout.setVisibility(View.VISIBLE);
                    updateRemindViews();
                } else {
                    SharedPreferences.Editor edt = getSharedPreferences("MY_REF", MODE_PRIVATE).edit();
                    edt.putBoolean("NOTIFY_STATE_REMIND", false);
                    edt.apply();
                    remindLayout.setVisibility(View.GONE);
                }
            }
        });

        // Loaded here so remindDays is set before any dialog opens; updateRemindViews reloads it
        // later.
        remindDays = AppPrefs.getRemindWeekDays(this);
        // The weekday dialog reloads remindDays and passes that same array as the checked state.
        // Each tap goes to DayChoiceListener, which updates the array and saves it right away, so
        // the button only has to redraw.
        dateRemindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateRemindOptions = getResources().getStringArray(R.array.dateRemindInWeek);
                final AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setTitle(R.string.chooseDateRemind);
                remindDays = AppPrefs.getRemindWeekDays(SettingActivity.this);
                builder.setMultiChoiceItems(dateRemindOptions, remindDays, new DayChoiceListener(SettingActivity.this));
                builder.setNegativeButton(getResources().getString(R.string.choose),
                        new ReloadClickListener(SettingActivity.this));
                builder.create().show();
            }
        });
        helpText = findViewById(R.id.textHelp);
        // The help text is hidden on every launch of this screen.
        helpText.setVisibility(View.GONE);

        // More apps from the developer
        findViewById(R.id.txt_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = SettingActivity.this;
                // The intent is pinned to the Play Store app package. If no activity can handle
                // it, startActivity throws and the catch ignores the tap.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample Apps Studio"));
                    intent.setPackage("com.android.vending");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        // Rate
        findViewById(R.id.fiveStar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this app's own store listing, found by its package name.
                AppUtils.openAppInStore(SettingActivity.this, getPackageName());
            }
        });

        // Send email feedback
        findViewById(R.id.txt_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String subject;
                String message;
                Activity context = SettingActivity.this;

                // The subject is the app name and app version, followed by the device name and
                // Build.VERSION.RELEASE in brackets.
                subject = TextBuilder.appendToString(new StringBuilder().append(getString(R.string.app_name)).append(" ")
                        .append(AppUtils.getAppVersion(context)).append(" [").append(AppUtils.getDeviceName()).append(" "),
                        Build.VERSION.RELEASE, "]");
                message = AppUtils.getDebugInfo("", SettingActivity.this);
                // The address, subject and body are each Uri-encoded, so spaces, ampersands and
                // line breaks in the debug info cannot break the mailto query.
                String mailto = TextBuilder.builderOf("mailto:").append(Uri.encode(getString(R.string.email_deverloper))).append("?subject=").append(Uri.encode(subject))
                        .append("&body=").append(Uri.encode(message)).toString();

                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(mailto));
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The intent is wrapped in a chooser; if starting it fails, the error is
                    // logged through StorageUtil and nothing is shown to the user.
                    context.startActivity(Intent.createChooser(intent, "Send Email"));
                } catch (Exception e) {
                    StorageUtil.logException("Util", TextBuilder.builderOf("sendFeedback\n").append(e.toString()).toString(), context);
                }
            }
        });

        // Shows versionName from the package manager. Since the lookup is for this app's own
        // package, the caught exception only prints a stack trace.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            ((TextView) findViewById(R.id.version)).setText(getResources().getString(R.string.version)
                    + " " + info.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Fills every reminder view once all the fields above are bound.
        updateRemindViews();
    }
}
