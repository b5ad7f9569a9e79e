/*
 * Shows the signed-in user's profile from a UserData object kept in preferences and lets the user
 * edit address, gender, mobile, birthday and avatar. onCreate loads that object under
 * "__PREFS_OBJECT_USER__" and fills the text views. onClick opens a dialog for the tapped row, and
 * each confirmed edit goes through a save method that updates the view, the shared userData field
 * and the stored preference in that order. Avatar changes go through ImagePicker, whose result
 * comes back via onActivityResult and then uploadAvatar, which posts the file through user and
 * stores the returned link.
 */
package com.elvetra.libs.account;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.elvetra.bibo.R;
import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.common.StorageUtil;
import com.elvetra.libs.entry_account.User;
import com.elvetra.libs.entry_account.UserData;
import com.elvetra.libs.picker.ImageFile;
import com.elvetra.libs.picker.ImagePicker;
import com.elvetra.libs.picker.UploadCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

public class AccountActivity extends Activity implements View.OnClickListener, UploadCallback {
    /**
     * Value views filled from userData in onCreate and rewritten by the save methods.
     */
    private ImageView avatarView;
    private TextView userNameView;
    private TextView emailView;
    private TextView addressView;
    private TextView birthdayView;
    private TextView genderView;
    private TextView mobileView;

    /**
     * Progress indicator shown while logout or an image pick is in progress; onActivityResult and
     * onCreate hide it again.
     */
    View progressView;

    /**
     * Profile loaded from preferences in onCreate; every save method mutates this one instance and
     * writes the whole object back under the same key.
     */
    UserData userData;
    User user;
    /**
     * Declared but never assigned in this class; each upload and coin post creates its own Handler
     * instead.
     */
    Handler handler;

    private ScrollView mainFragment;
    /**
     * Holds the most recently built dialog and its inflated content; the button and row listeners
     * read these fields when they fire.
     */
    NiftyDialogBuilder dialog;
    View dialogContent;
    /**
     * Replaced on every gallery or camera request, so onActivityResult forwards the result to the
     * picker from the latest request only.
     */
    private ImagePicker imagePicker;

    /**
     * Posts through runOnUiThread so callers on any thread can show a long toast.
     */
    public void showToast( final String message){
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText( AccountActivity.this ,
                        message,
                        Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Runs on the UI thread, so the Handler created here is bound to the main looper and its
     * callback may touch views. The upload reply is expected as a String link in msg.obj; a null
     * message or a null link shows the failure toast and keeps the old avatarLink.
     */
    public void uploadAvatar(final ImageFile image) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountActivity.this.user.postAvatar(image.getPath(), new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Replies arriving after the activity has started finishing are dropped
                        // without any toast or preference write.
                        if(AccountActivity.this.isFinishing())
                            return false;
                        if(msg == null) {
                            Toast.makeText(AccountActivity.this, R.string.upload_avatar_fail, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        String strLink = (String) msg.obj;
                        if(strLink != null){
                            // The new link is persisted under the same key onCreate reads, so the
                            // next launch shows the uploaded avatar.
                            AccountActivity.this.userData.avatarLink = strLink;
                            com.elvetra.libs.AppUtils.putObjectPref(AccountActivity.this , "__PREFS_OBJECT_USER__", AccountActivity.this.userData);
                        } else {
                            Toast.makeText(AccountActivity.this, R.string.upload_avatar_fail, Toast.LENGTH_SHORT).show();
                        }
                        return false;
                    }
                }));

                // The local file is shown as the avatar right away, whatever the upload outcome
                // turns out to be.
                com.elvetra.libs.AppUtils.loadImageDefault(AccountActivity.this, "file:///" + image.getPath(), AccountActivity.this.avatarView);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 291 and 294 are the request codes given to ImagePicker in openGallery and openCamera;
        // any other code, or a cancelled pick, only hides the progress view.
        if(resultCode == RESULT_OK && (requestCode == 291 || requestCode == 294)){
            if(imagePicker != null)
                imagePicker.onResult(requestCode, data);
            progressView.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    @SuppressLint("InlinedApi")
    public void onClick(final View button) {
        // Dispatches on the id of the tapped view; ids with no branch here, such as the email row
        // registered in onCreate, do nothing.
        int id = button.getId();

        //logout
        if(id == R.id.tv_sign_out) {
            // Logout needs the network; without it a message dialog is shown and nothing else
            // changes.
            if (!AppUtils.isNetworkAvailable(this)) {
                StorageUtil.showMessageDialog(R.string.error_no_network, this);
            } else {
                //FB logout
                LoginManager.getInstance().logOut();
                progressView.setVisibility(View.VISIBLE);
                BackupLogoutRunnable backupRunnable = new BackupLogoutRunnable(this);
                // run() is called directly, so the runnable executes synchronously on the calling
                // UI thread rather than on a new thread.
                backupRunnable.run();

            }
        }  else if(id == R.id.img_back_header) {
            this.finish();
        } else if(id == R.id.ln_address_content) {
            dialog = NiftyDialogBuilder.getInstance(this);
            NiftyDialogBuilder builder = dialog;
            builder.withTitle(this.getString(R.string.address));
            builder.withMessage(null);
            builder.withIcon(null);
            builder.isCancelableOnTouchOutside(false);
            builder.withDuration(700);
            builder.withEffect(Effectstype.Fadein);
            builder.withButton1Text(this.getString(R.string.cancel));
            builder.withButton2Text(this.getString(R.string.btnOK));
            // The inflated view is kept in dialogContent so the button listeners can find the
            // address EditText after the dialog is shown.
            builder.setCustomView(dialogContent = View.inflate(button.getContext(), R.layout.edit_address_dialog_content, null), button.getContext());
            // The listeners read the field dialog when they are clicked, not the local builder. Each
            // click on a row replaces that field with the newly built dialog.
            builder.setButton1Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.hideKeyboard(AccountActivity.this, (EditText) dialogContent.findViewById(R.id.new_address));
                    dialog.cancel();
                }
            });
            builder.setButton2Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.hideKeyboard(AccountActivity.this, (EditText) dialogContent.findViewById(R.id.new_address));
                    String newAddress = ((EditText) dialogContent.findViewById(R.id.new_address)).getText().toString();
                    dialog.cancel();
                    AccountActivity.this.saveLocation( newAddress);
                }
            });
            ((EditText) dialogContent.findViewById(R.id.new_address)).setText(userData.location);
            dialog.show();
            // The keyboard is requested after show() so the field it targets is already on screen.
            AppUtils.showKeyboard(this, (EditText) dialogContent.findViewById(R.id.new_address));
        } else if(id == R.id.ln_gender_content) {
            dialog = NiftyDialogBuilder.getInstance(this);
            NiftyDialogBuilder builder = dialog;
            builder.withTitle(this.getString(R.string.gender));
            builder.withMessage(null);
            builder.withIcon(null);
            builder.isCancelableOnTouchOutside(false);
            builder.withDuration(700);
            builder.withEffect(Effectstype.Fadein);
            builder.withButton1Text(this.getString(R.string.cancel));
            builder.withButton2Text(this.getString(R.string.btnOK));
            // The root of this layout must be a GenderChooserLayout, because the OK listener and
            // the prefill below cast dialogContent to it.
            builder.setCustomView(dialogContent = View.inflate(button.getContext(), R.layout.edit_gender_dialog_content, null), button.getContext());
            builder.setButton1Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            builder.setButton2Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    int selected = ((GenderChooserLayout) dialogContent).selectedGender;
                    // Maps the chooser state to a stored gender: 0 stays male, 1 stays female, and
                    // anything else, including -1 when nothing was chosen, becomes 2, the "other"
                    // value genderText knows.
                    AccountActivity.this.saveGender(selected == 1 ? 1 : selected == 0 ? 0 : 2);
                }
            });

            // The current choice is inferred from the displayed label, so only a male or female
            // label preselects a button; an "other" or empty label leaves the chooser unselected
            // at -1.
            if(genderView.getText().equals(this.getString(R.string.gender_male)) || genderView.getText().equals(this.getString(R.string.gender_female))) {
                GenderChooserLayout layout = (GenderChooserLayout) dialogContent;
                // Example: a label equal to gender_male gives gender 0, checking maleButton and
                // unchecking femaleButton.
                int gender = genderView.getText().equals(this.getString(R.string.gender_male)) ? 0 : 1;
                layout.femaleButton.setChecked(gender == 1);
                layout.maleButton.setChecked(gender == 0);
                layout.selectedGender = gender;
            }

            dialog.show();

        } else if(id == R.id.ln_mobile_content) {
            dialog = NiftyDialogBuilder.getInstance(this);
            NiftyDialogBuilder builder = dialog;
            builder.withTitle(this.getString(R.string.mobile));
            builder.withMessage(null);
            builder.withIcon(null);
            builder.isCancelableOnTouchOutside(false);
            builder.withDuration(700);
            builder.withEffect(Effectstype.Fadein);
            builder.withButton1Text(this.getString(R.string.cancel));
            builder.withButton2Text(this.getString(R.string.btnOK));
            builder.setCustomView(dialogContent = View.inflate(button.getContext(), R.layout.edit_mobile_dialog_content, null), button.getContext());
            builder.setButton1Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.hideKeyboard(AccountActivity.this, (EditText) dialogContent.findViewById(R.id.new_mobile));
                    dialog.cancel();
                }
            });
            builder.setButton2Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.hideKeyboard(AccountActivity.this, (EditText) dialogContent.findViewById(R.id.new_mobile));
                    String newMobile = ((EditText) dialogContent.findViewById(R.id.new_mobile)).getText().toString();
                    dialog.cancel();
                    AccountActivity.this.saveMobile( newMobile);

                }
            });
            ((EditText) dialogContent.findViewById(R.id.new_mobile)).setText(userData.mobile);
            dialog.show();
            AppUtils.showKeyboard(this, (EditText) dialogContent.findViewById(R.id.new_mobile));
        } else if(id == R.id.ln_birthday_content) {
            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    Calendar birthday = Calendar.getInstance();
                    // DatePicker months are zero-based, as Calendar expects, so the values pass
                    // straight into set().
                    birthday.set(year, month, dayOfMonth);
                    // Uses the same locale pattern as the parsing below, so a saved birthday can
                    // be parsed back when the picker is opened next time.
                    SimpleDateFormat formatter = new SimpleDateFormat(AppUtils.getDatePattern(Locale.getDefault()), Locale.getDefault());
                    String dateStr = formatter.format(birthday.getTime());
                    AccountActivity.this.saveBirthday( dateStr);
                }
            };
            SimpleDateFormat formatter = new SimpleDateFormat(AppUtils.getDatePattern(Locale.getDefault()), Locale.getDefault());
            Calendar birthday = Calendar.getInstance();
            // If the stored birthday is null or does not match the pattern, parse throws, the
            // exception is ignored and the calendar keeps the current date, so the picker opens on
            // today.
            try {
                birthday.setTime(formatter.parse(userData.birthday));
            } catch (Exception e) {
                //Nothing
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, listener, birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        } else if(id == R.id.img_user) {
            dialog = NiftyDialogBuilder.getInstance(this);
            NiftyDialogBuilder builder = dialog;
            builder.withTitle(getString(R.string.change_avatar));
            builder.withMessage(null);
            builder.withButton1Text(this.getString(R.string.cancel));
            builder.withIcon(null);
            builder.isCancelableOnTouchOutside(false);
            builder.withDuration(700);
            builder.withEffect(Effectstype.Fadein);
            // The avatar dialog has no OK text set and no save step; its two custom buttons close
            // it and start the camera or the gallery.
            builder.setCustomView(dialogContent = View.inflate(button.getContext(), R.layout.edit_avatar_dialog_content, null), button.getContext());
            builder.setButton1Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            builder.setButton2Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialogContent.findViewById(R.id.btn_take_picture).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    //Open camera here
                    AccountActivity.this.openCamera();
                }
            });
            dialogContent.findViewById(R.id.btn_choose_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    //Open gallery here
                    AccountActivity.this.openGallery();
                }
            });
            dialog.show();
        }
    }

    private void openGallery(){
        // Request code 291 is the gallery code onActivityResult accepts; the progress view stays
        // visible until that callback hides it.
        imagePicker = new ImagePicker(this, 291, true);
        imagePicker.start(this);
        try {
            progressView.setVisibility(View.VISIBLE);
        }catch (IllegalArgumentException e){
        }catch (Exception e){
        }
    }

    private void openCamera(){
        // Request code 294 marks the camera path and is handled by onActivityResult the same way
        // as the gallery.
        imagePicker = new ImagePicker(this, 294, true);
        imagePicker.start(this);
        try {
            progressView.setVisibility(View.VISIBLE);
        }catch (IllegalArgumentException e){
        }catch (Exception e){
        }
    }

    /**
     * Each save method updates the visible text, then the shared userData field, then writes the
     * whole object to preferences.
     */
    private void saveLocation( String location) {
        addressView.setText(location);
        userData.location = location;
        com.elvetra.libs.AppUtils.putObjectPref(AccountActivity.this , "__PREFS_OBJECT_USER__", userData);
    }
    private void saveGender( int newGender) {
        genderView.setText(genderText(newGender, this));
        userData.gender = newGender;
        com.elvetra.libs.AppUtils.putObjectPref(AccountActivity.this , "__PREFS_OBJECT_USER__", userData);
    }

    /**
     * Maps 0, 1 and 2 to the male, female and other labels; any other value returns null, which
     * clears the gender view.
     */
    private static String genderText(int gender, Context context) {
        switch(gender) {
            case 0:
                return context.getResources().getString(R.string.gender_male);
            case 1:
                return context.getResources().getString(R.string.gender_female);
            case 2:
                return context.getResources().getString(R.string.gender_other);
            default:
                return null;
        }
    }
    private void saveMobile(String mobile) {
        mobileView.setText(mobile);
        userData.mobile = mobile;
        com.elvetra.libs.AppUtils.putObjectPref(AccountActivity.this , "__PREFS_OBJECT_USER__", userData);
    }
    private void saveBirthday(String birthday) {
        birthdayView.setText(birthday);
        userData.birthday = birthday;
        com.elvetra.libs.AppUtils.putObjectPref(AccountActivity.this , "__PREFS_OBJECT_USER__", userData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        if (getActionBar() != null)
            getActionBar().hide();
        setContentView(R.layout.activity_account);

        mainFragment = findViewById(R.id.main_fragment);
        mainFragment.setBackgroundColor(getResources().getColor(R.color.background_color));

        AppUtils.setStatusBarColor(this, getResources().getColor(R.color.status_bar));


        findViewById(R.id.img_back_header).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_header)).setText(R.string.account);
        avatarView = findViewById(R.id.img_user);
        progressView = findViewById(R.id.progress);
        userNameView = findViewById(R.id.tv_user_name);
        emailView = findViewById(R.id.tv_email);
        addressView = findViewById(R.id.tv_address);
        genderView = findViewById(R.id.tv_gender);
        mobileView = findViewById(R.id.tv_mobile);
        birthdayView = findViewById(R.id.tv_birthday);
        findViewById(R.id.tv_sign_out).setOnClickListener(this);
        findViewById(R.id.img_user).setOnClickListener(this);
        findViewById(R.id.ln_email_content).setOnClickListener(this);
        findViewById(R.id.ln_address_content).setOnClickListener(this);
        findViewById(R.id.ln_gender_content).setOnClickListener(this);
        findViewById(R.id.ln_birthday_content).setOnClickListener(this);
        findViewById(R.id.ln_mobile_content).setOnClickListener(this);

        // Without a stored UserData the activity finishes immediately and returns, so no views are
        // filled and user stays unassigned.
        userData = (UserData) com.elvetra.libs.AppUtils.loadObjectPref(this , "__PREFS_OBJECT_USER__", UserData.class);
        if(userData == null){finish(); return;}

        this.user = new User(userData);

        if(userData != null) {
            // An empty or null avatarLink falls back to the bundled no_image drawable, addressed
            // through an android.resource URI built from the package name.
            if(userData.avatarLink != null && !userData.avatarLink.equals("")) {
                com.elvetra.libs.AppUtils.loadImageDefault(this, userData.avatarLink, avatarView);
            } else {
                com.elvetra.libs.AppUtils.loadImageDefault(this, "android.resource://" + getPackageName() + "/" + R.drawable.no_image, avatarView);
            }
            userNameView.setText(userData.fullname);
            emailView.setText(userData.email);
            addressView.setText(userData.location);
            genderView.setText(genderText(userData.gender, this));
            birthdayView.setText(userData.birthday);
            mobileView.setText(userData.mobile);
            progressView.setVisibility(View.GONE);
            mainFragment.setVisibility(View.VISIBLE);
            // The filled profile fades in from alpha 0 to 1 over 1000 ms.
            AnimatorSet anim = new AnimatorSet();
            anim.playTogether(
                    ObjectAnimator.ofFloat(mainFragment, View.ALPHA, 0f, 1f));
            anim.setDuration(1000).start();
        }
        if(AppUtils.isNetworkAvailable(this)) {
            if(AppUtils.isNetworkAvailable(this)) {
                // The coin value from getPlusCoin is posted through user, and the reply is handled
                // by CoinDeductCallback on a Handler bound to this UI thread.
                int coin = com.elvetra.libs.AppUtils.getPlusCoin(this);
                user.postCoin(coin, new Handler(new CoinDeductCallback(this, coin, null)), this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
