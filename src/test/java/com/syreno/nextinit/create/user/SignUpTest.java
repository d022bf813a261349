/*
 * Walks a new person through signing up from the launcher: e-mail, details step, photo step, then
 * on to the nextinit form, and checks what the server's store holds afterwards. The photo arrives
 * through two answers, the chooser's picture and the cropper's crop. Around each answer the shared
 * controller is stopped and restarted, as if another app had come to the front. details, away and
 * back all act on the controller field, so it must be set, by details or directly as in the second
 * test, before away or back. The second test walks the local and server refusals and where each
 * one leaves the user.
 */
package com.syreno.nextinit.create.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.R;
import com.syreno.nextinit.create.NextinitCreateFragment;
import com.syreno.nextinit.login.LoginActivity;
import com.syreno.nextinit.login.NewLoginOrCreateFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import eu.janmuller.android.simplecropimage.CropImage;
import replacement.Store;

/** Signing up a new person by e-mail, with name, password and a cropped photo. */
public class SignUpTest extends AppTestBase {

    /**
     * Set by details or by the second test itself; away and back act on it, so it must be set
     * before either is called.
     */
    private ActivityController<LoginActivity> controller;

    @Test
    public void aNewPersonSignsUpWithNameAndPhotoAndGoesOnToCreateANextinit() throws Exception {
        // Granted before the flow starts, so the photo step finds the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity a = details("zoe@new.example");
        Fragment details = shown(a, NXTCreateUserDetailsFragment.class);
        type(details, R.id.name_edit_text, "Zoe");
        type(details, R.id.surname_edit_text, "Zimmer");
        type(details, R.id.pwd_edit_text, "zoe12345");
        details.getView().findViewById(R.id.next_btn).performClick();

        Fragment photo = shown(a, NXTCreateUserImageFragment.class);
        photo.getView().findViewById(R.id.image_view).performClick();
        // The phone's gallery, through the chooser, returns a picture.
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        // The chooser's answer is delivered while the activity is stopped, as when the gallery is
        // in front.
        away();
        // picture writes a 300 by 200 PNG to the cache directory, and that file's URI is the
        // chooser's answer.
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(a))));
        back();
        // The cropper (the simple-crop-image stand-in) crops it.
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        // Receiving the picture makes the activity start the cropper for a result, and that
        // request must target CropImage.
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        // The cropper really runs on the request's intent; its result code and intent are then
        // handed back as its answer.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        away();
        shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        back();
        final Button next = (Button) photo.getView().findViewById(R.id.next_btn);
        // The next button is clicked only once its label reads the next-button title, the sign
        // that the photo step is ready to go on.
        waitFor(() -> a.getString(R.string._next_button_title).equals(next.getText().toString()));
        next.performClick();

        // The nextinit form being added is the sign that sign-up has finished.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(NextinitCreateFragment.class.getName()) != null);
        synchronized (store()) {
            Store.Identity zoe = store().identity("zoe@new.example");
            assertEquals("Zoe", zoe.first);
            assertEquals("Zimmer", zoe.last);
            assertEquals("zoe12345", zoe.pwd);
            assertNotNull(zoe.photo);
            // The photo is stored as a path starting with "/files/"; cutting that prefix gives the
            // key into the store's file map, so "/files/abc" is looked up as "abc", and that file
            // must hold data.
            assertTrue(store().files.get(zoe.photo.substring("/files/".length())).data.length > 0);
        }
    }

    @Test
    public void missingDetailsAndTheServersSignUpErrorsLeadWhereTheCodeSendsThem() throws Exception {
        // Built here rather than through details, because the e-mail step is first tried with an
        // empty address; controller is still set.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity a = controller.get();
        waitFor(() -> a.findViewById(R.id.splash_buttons).getVisibility() == View.VISIBLE);
        click(a, R.id.button_create_nextinit);
        Fragment create = shown(a, NewLoginOrCreateFragment.class);
        create.getView().findViewById(R.id.next_btn).performClick();
        // An empty e-mail is refused with the same message the password recovery uses.
        assertEquals(a.getString(R.string._login_recover_password_empty_email), ShadowToast.getTextOfLatestToast());
        type(create, R.id.mail_edit_text, "zoe@new.example");
        create.getView().findViewById(R.id.next_btn).performClick();

        Fragment details = shown(a, NXTCreateUserDetailsFragment.class);
        type(details, R.id.name_edit_text, "Zoe");
        type(details, R.id.pwd_edit_text, "abc");
        details.getView().findViewById(R.id.next_btn).performClick();
        // A missing surname is reported in the password label, not as a toast, and the photo step
        // is not opened.
        assertEquals(a.getString(R.string._create_nextinit_create_user_name_surname_error),
                ((TextView) details.getView().findViewById(R.id.pwd_label)).getText().toString());
        assertNull(a.getSupportFragmentManager().findFragmentByTag(NXTCreateUserImageFragment.class.getName()));

        // A password the server finds weak: back to the details step.
        type(details, R.id.surname_edit_text, "Zimmer");
        // With the surname filled in, "abc" passes the local checks and the photo step opens; the
        // server judges the password only once the sign-up is sent.
        details.getView().findViewById(R.id.next_btn).performClick();
        shown(a, NXTCreateUserImageFragment.class).getView().findViewById(R.id.next_btn).performClick();
        // After the weak-password answer the photo step is popped, leaving the details step, and
        // no identity is stored.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(NXTCreateUserImageFragment.class.getName()) == null);
        assertEquals(a.getString(R.string.pwd_not_secure), ShadowToast.getTextOfLatestToast());
        synchronized (store()) {
            assertNull(store().identity("zoe@new.example"));
        }

        // Someone signs up with the same e-mail meanwhile: back to the start.
        type(details, R.id.pwd_edit_text, "zoe12345");
        details.getView().findViewById(R.id.next_btn).performClick();
        Fragment photo = shown(a, NXTCreateUserImageFragment.class);
        Store.Identity other = new Store.Identity();
        other.email = "zoe@new.example";
        other.pwd = "other123";
        synchronized (store()) {
            // The identity is stored after the details were accepted but before the sign-up is
            // sent, so the server finds the address taken.
            store().identities.put(other.email, other);
        }
        photo.getView().findViewById(R.id.next_btn).performClick();
        // A duplicate identity empties the back stack, which takes the user back to the start, and
        // the identity already stored keeps its own password.
        waitFor(() -> a.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(a.getString(R.string.dup_identity), ShadowToast.getTextOfLatestToast());
        synchronized (store()) {
            assertEquals("other123", store().identity("zoe@new.example").pwd);
        }
    }

    /** Launcher → Create → the e-mail checked as a new identity → the details step. */
    private LoginActivity details(String email) throws Exception {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity a = controller.get();
        waitFor(() -> a.findViewById(R.id.splash_buttons).getVisibility() == View.VISIBLE);
        click(a, R.id.button_create_nextinit);
        Fragment create = shown(a, NewLoginOrCreateFragment.class);
        type(create, R.id.mail_edit_text, email);
        create.getView().findViewById(R.id.next_btn).performClick();
        shown(a, NXTCreateUserDetailsFragment.class);
        return a;
    }

    /** Another app (gallery, cropper) comes to the front. */
    private void away() {
        // Pause then stop, the order Android uses when another activity covers this one.
        controller.pause().stop();
    }

    private void back() throws Exception {
        // Restart then resume brings it back to the front; settle(300) gives the delivered result
        // time to be handled before the test looks.
        controller.restart().resume();
        settle(300);
    }

    private static File picture(Activity a) throws Exception {
        // A single-colour ARGB_8888 bitmap, compressed as PNG, for which the quality argument has
        // no effect.
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 80, 40));
        File f = new File(a.getCacheDir(), "gallery.png");
        // The stream is closed by try-with-resources, so the file is complete before its URI is
        // handed over.
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
