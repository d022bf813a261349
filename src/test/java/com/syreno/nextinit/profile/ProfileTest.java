/*
 * Tests the profile screen. For the signed-in user, opened from the main menu, it lists the user's
 * ideas, opens one, and edits name, photo and password through a dialog. Validation errors and a
 * wrong current password must leave the store unchanged. Another user's profile, reached from a
 * challenge's sponsor, shows no edit button. waitForProfile, openEdit and pickPhoto are the shared
 * steps, with pickPhoto playing the gallery and cropper results back into the main activity.
 */
package com.syreno.nextinit.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.MainActivity;
import com.syreno.nextinit.R;
import com.syreno.nextinit.challenges.detail.ChallengeDetailActivity;
import com.syreno.nextinit.ideas.detail.IdeaDetailActivity;
import com.syreno.nextinit.model.Ideas;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import replacement.Store;

/** One's own profile from the menu and its editing; another user's from an avatar. */
public class ProfileTest extends AppTestBase {

    /** A 16x16 PNG, as the gallery would hand back. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mP489KfJMQwqmFUw/DVAACCsDQfjJ87MgAAAABJRU5ErkJggg==";

    @Test
    public void theOwnProfileOpensItsIdeasAndIsEditedWithANewPhotoAndPassword() throws Exception {
        MainActivity main = openMain("admin@acme.example");
        menu(main, "menu_profile", -1);
        ListView list = waitForProfile(main, "Alice Admin");
        assertTrue(row(list, 0).contains("Solar panels on the roof"));
        // Clicking row 0 starts IdeaDetailActivity for that idea.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent idea = shadowOf(main).getNextStartedActivity();
        assertEquals(IdeaDetailActivity.class.getName(), idea.getComponent().getClassName());
        assertEquals("i1", ((Ideas) idea.getSerializableExtra("extra_ideas")).getMines()[0].getId());

        // The dialog opens prefilled with the current first name and surname.
        Dialog dialog = openEdit(main);
        assertEquals("Alice", field(dialog, R.id.dialog_edit_profile_name_edittext).getText().toString());
        assertEquals("Admin", field(dialog, R.id.dialog_edit_profile_surname_edittext).getText().toString());
        field(dialog, R.id.dialog_edit_profile_name_edittext).setText("Alicia");
        field(dialog, R.id.dialog_edit_profile_surname_edittext).setText("Admiral");
        // The photo is picked after the names are typed and before the passwords are filled.
        pickPhoto(main, dialog);
        field(dialog, R.id.dialog_edit_profile_old_password_edittext).setText("admin123");
        field(dialog, R.id.dialog_edit_profile_new_password_edittext).setText("Better123");
        field(dialog, R.id.dialog_edit_profile_repeat_new_password_edittext).setText("Better123");
        dialog.findViewById(R.id.dialog_edit_profile_save_button).performClick();

        // Waiting for the new full name shows the save finished and the profile reloaded; the
        // dialog must then be closed.
        waitForProfile(main, "Alicia Admiral");
        assertFalse(dialog.isShowing());
        // The new password and names are in the store. The photo path differs from the seeded one,
        // and the file it names holds bytes: the key is the path without its "/files/" prefix, so
        // "/files/x.png" looks up "x.png".
        synchronized (store()) {
            Store.Identity id = store().identity("admin@acme.example");
            Store.User u = store().user(store().instances.get("acme"), "admin@acme.example");
            assertEquals("Better123", id.pwd);
            assertEquals("Alicia", u.name);
            assertEquals("Alicia Admiral", u.fullname);
            assertNotEquals("/files/admin.png", u.photo);
            assertTrue(store().files.get(u.photo.substring("/files/".length())).data.length > 0);
        }
    }

    @Test
    public void editMistakesAreShownAndAWrongPasswordChangesNothing() throws Exception {
        MainActivity main = openMain("admin@acme.example");
        menu(main, "menu_profile", -1);
        waitForProfile(main, "Alice Admin");
        Dialog dialog = openEdit(main);

        // Two mistakes at once, an empty first name and a repeated password that differs, so both
        // errors must show together.
        field(dialog, R.id.dialog_edit_profile_name_edittext).setText("");
        field(dialog, R.id.dialog_edit_profile_old_password_edittext).setText("admin123");
        field(dialog, R.id.dialog_edit_profile_new_password_edittext).setText("Better123");
        field(dialog, R.id.dialog_edit_profile_repeat_new_password_edittext).setText("Better124");
        dialog.findViewById(R.id.dialog_edit_profile_save_button).performClick();
        // A fixed pause is used here instead of a condition, and the errors are asserted once it
        // ends.
        settle(300);
        assertEquals("Please enter your first name.", error(dialog, R.id.dialog_edit_profile_name_textinputlayout));
        assertEquals("The passwords do not match.", error(dialog, R.id.dialog_edit_profile_repeat_new_password_textinputlayout));

        // Both mistakes are fixed but the current password is wrong, so the save is refused with a
        // toast and the dialog stays open.
        field(dialog, R.id.dialog_edit_profile_name_edittext).setText("Alicia");
        field(dialog, R.id.dialog_edit_profile_old_password_edittext).setText("wrong123");
        field(dialog, R.id.dialog_edit_profile_repeat_new_password_edittext).setText("Better123");
        dialog.findViewById(R.id.dialog_edit_profile_save_button).performClick();
        waitFor(() -> "The current password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // Neither the password nor the full name changed in the store.
        synchronized (store()) {
            assertEquals("admin123", store().identity("admin@acme.example").pwd);
            assertEquals("Alice Admin", store().user(store().instances.get("acme"), "admin@acme.example").fullname);
        }
    }

    @Test
    public void anotherUsersProfileOpensFromTheSponsorAvatarWithoutEditing() throws Exception {
        MainActivity main = openMain("dana@acme.example");
        menu(main, "menu_challenges", -1);
        menu(main, "menu_challenges", 1);
        // Waits until the grid shows exactly one challenge with the expected title before clicking
        // it.
        waitFor(() -> {
            GridView g = (GridView) main.findViewById(R.id.gridview);
            return g != null && g.getAdapter() != null && g.getAdapter().getCount() == 1
                    && "Faster onboarding".equals(((TextView) g.getAdapter().getView(0, null, g).findViewById(R.id.challenge_title)).getText().toString());
        });
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ChallengeDetailActivity detail = next(ChallengeDetailActivity.class);
        // The sponsor click opens ProfileActivity with the sponsor's e-mail in extra "e".
        detail.findViewById(R.id.challenge_sponsor).performClick();

        ProfileActivity profile = next(ProfileActivity.class);
        assertEquals("ines@acme.example", profile.getIntent().getStringExtra("e"));
        ListView list = waitForProfile(profile, "Ines Innovator");
        // The edit button is hidden on another user's profile.
        assertEquals(View.GONE, profile.findViewById(R.id.fragment_profile_edit_profile_button).getVisibility());
        // The last row is used, and it must hold idea i4.
        int last = list.getAdapter().getCount() - 1;
        assertTrue(row(list, last).contains("Bike sharing for staff"));
        list.performItemClick(list.getAdapter().getView(last, null, list), last, 0);
        Intent idea = shadowOf(profile).getNextStartedActivity();
        assertEquals("i4", ((Ideas) idea.getSerializableExtra("extra_ideas")).getMines()[0].getId());
    }

    private ListView waitForProfile(Activity a, String name) throws Exception {
        // The list must exist, be visible and have rows, and the name must match; the name check
        // tells a reloaded profile from the one shown before.
        waitFor(() -> {
            ListView l = (ListView) a.findViewById(R.id.profile_list);
            return l != null && l.getVisibility() == View.VISIBLE && l.getAdapter() != null && l.getAdapter().getCount() > 0
                    && name.equals(((TextView) a.findViewById(R.id.profile_name)).getText().toString());
        });
        return (ListView) a.findViewById(R.id.profile_list);
    }

    private static String row(ListView list, int i) {
        // Renders the row through the adapter, so it works for rows that are not laid out.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.profile_text)).getText().toString();
    }

    private Dialog openEdit(MainActivity main) throws Exception {
        // The edit button must be visible, which holds only on one's own profile.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_profile_edit_profile_button).getVisibility());
        click(main, R.id.fragment_profile_edit_profile_button);
        settle(200);
        // The dialog is taken as the latest one shown after a short pause, and must be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static EditText field(Dialog d, int id) {
        return (EditText) d.findViewById(id);
    }

    private static String error(Dialog d, int id) {
        CharSequence e = ((TextInputLayout) d.findViewById(id)).getError();
        // Null when no error is set, so callers can compare against an expected message directly.
        return e == null ? null : e.toString();
    }

    /** The gallery hands back an image file, then the cropper crops it. */
    private void pickPhoto(MainActivity main, Dialog dialog) throws Exception {
        // Storage permissions are granted first, and the photo button is then expected to start a
        // chooser intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.dialog_edit_profile_photo_button).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The decoded image is written to a file in the external cache, which stands as the picked
        // gallery file.
        File picked = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(Base64.getDecoder().decode(PNG));
        }
        // The chooser result carries that file's uri, after which main is expected to start the
        // cropper.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The cropper is run with main's crop intent; it must end with RESULT_OK, and its result
        // intent is handed back to main.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        settle(200);
    }
}
