/*
 * Walks the challenge proposal screen through its three pages (title and description, why it
 * matters, image) and publishes. The screen asks the server for a draft; draft() finds that DRAFT
 * challenge in the store and keeps its id for the later checks. The first test starts from the
 * proposed-challenges list, checks the stored proposal and the list's reload after going back. The
 * second deletes the draft before publishing to get the upload error. An image is added by writing
 * a file to the external cache, returning it as the gallery's answer and running the cropper, with
 * the proposal activity stopped while each other activity is in front.
 */
package com.syreno.nextinit.challenges.propose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.MainActivity;
import com.syreno.nextinit.R;
import com.syreno.nextinit.challenges.propose.pages.ImageVideoChallengeProposePageFragment;
import com.syreno.nextinit.challenges.propose.pages.TitleDescriptionChallengeProposePageFragment;
import com.syreno.nextinit.challenges.propose.pages.WhyIsImportantChallengeProposePageFragment;
import com.syreno.nextinit.view.RichTextEditor.NXTRichTextEditor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.Map;

import replacement.Store;

/** Proposing a challenge from the challenge list, in three pages, with an image from the gallery. */
public class ChallengeProposeTest extends AppTestBase {

    /** A 16x16 PNG, as the gallery would hand back. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mP489KfJMQwqmFUw/DVAACCsDQfjJ87MgAAAABJRU5ErkJggg==";

    @Test
    public void aProposalIsSentWithItsImageAndTheChallengeListReloads() throws Exception {
        MainActivity main = openMain("admin@acme.example");
        menu(main, "menu_challenges", -1);
        // Row 2 of the group is the proposed list, empty at first; its footer button starts a
        // proposal.
        menu(main, "menu_challenges", 2);
        waitFor(() -> grid(main) != null && grid(main).getAdapter() != null && grid(main).getAdapter().getCount() == 0);

        click(main, R.id.footer_button);
        // The started intent is kept as the request, so the proposal's result can later be handed
        // back to main with it.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ChallengeProposeActivity> ctl = Robolectric.buildActivity(ChallengeProposeActivity.class, request).setup();
        ChallengeProposeActivity propose = ctl.get();
        // Pages are filled only once the server holds the draft and the loader is hidden.
        waitFor(() -> draft() != null && propose.findViewById(R.id.container_loader).getVisibility() == View.GONE);

        fillTexts(propose);
        click(propose, R.id.action_next);
        // Each page change is given time before the next page's view is used.
        settle(300);
        ((EditText) page(propose, WhyIsImportantChallengeProposePageFragment.class).findViewById(R.id.challenge_why_is_important))
                .setText("Noise costs us focus.");
        click(propose, R.id.action_next);
        settle(300);
        // On the image page, publish stays hidden until an image is added.
        assertEquals(View.GONE, propose.findViewById(R.id.action_publish).getVisibility());

        pickImage(ctl);
        waitFor(() -> propose.findViewById(R.id.action_publish).getVisibility() == View.VISIBLE);
        click(propose, R.id.action_publish);
        waitFor(() -> propose.findViewById(R.id.challenge_proposed_container).getVisibility() == View.VISIBLE);

        // After publishing, the draft is PROPOSED and holds both texts, one image, and that
        // image's URL as its main photo.
        synchronized (store()) {
            Store.Challenge c = store().challenge(store().instances.get("acme"), draftId);
            assertEquals("PROPOSED", c.status);
            assertEquals("Quieter meeting rooms", c.name);
            assertTrue(c.desc.contains("Open-plan"));
            assertEquals("Noise costs us focus.", c.importance);
            assertEquals(1, c.images.size());
            assertEquals(c.images.get(0).url, c.mainPhoto);
        }

        click(propose, R.id.go_challenge_list_btn);
        // The list button finishes the screen with RESULT_GO_TO_CHALLENGES.
        assertTrue(propose.isFinishing());
        assertEquals(ChallengeProposeActivity.RESULT_GO_TO_CHALLENGES, shadowOf(propose).getResultCode());
        // The result code is handed to main by receiveResult with the original request, as a
        // returning activity's result would be.
        shadowOf(main).receiveResult(request, shadowOf(propose).getResultCode(), null);
        // Main reloads the proposed list, which now holds the new proposal.
        waitFor(() -> grid(main).getAdapter().getCount() == 1);
        assertEquals("Quieter meeting rooms",
                ((TextView) grid(main).getAdapter().getView(0, null, grid(main)).findViewById(R.id.challenge_title)).getText().toString());
    }

    @Test
    public void publishWaitsForAnImageAndAFailedUploadLeavesTheDraftUnsent() throws Exception {
        signIn("ines@acme.example", "acme");
        // Opened without the main screen, so no result is handed back in this test.
        ActivityController<ChallengeProposeActivity> ctl = Robolectric.buildActivity(ChallengeProposeActivity.class).setup();
        ChallengeProposeActivity propose = ctl.get();
        waitFor(() -> draft() != null && propose.findViewById(R.id.container_loader).getVisibility() == View.GONE);
        fillTexts(propose);
        click(propose, R.id.action_next);
        // The why-it-matters field is left empty, and two taps still reach the image page.
        click(propose, R.id.action_next);
        settle(300);
        assertEquals(View.GONE, propose.findViewById(R.id.action_publish).getVisibility());

        pickImage(ctl);
        waitFor(() -> propose.findViewById(R.id.action_publish).getVisibility() == View.VISIBLE);
        synchronized (store()) {
            // Deleting the draft from the store makes the publish request fail once an image is
            // ready.
            store().instances.get("acme").challenges.remove(store().challenge(store().instances.get("acme"), draftId));
        }
        click(propose, R.id.action_publish);
        // After the failure publish shows again, the error toast is the latest one, and the form
        // stays up with no success screen.
        waitFor(() -> propose.findViewById(R.id.action_publish).getVisibility() == View.VISIBLE);
        assertEquals(propose.getString(R.string._challenge_propose_upload_image_video_element_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, propose.findViewById(R.id.propose_container).getVisibility());
        assertEquals(View.GONE, propose.findViewById(R.id.challenge_proposed_container).getVisibility());
    }

    /**
     * Set by draft() as it searches; null until a DRAFT challenge has been found.
     */
    private String draftId;

    /** The caller's draft on the server, once the app asked for it. */
    private Store.Challenge draft() {
        // Returns the first DRAFT challenge of acme and remembers its id, or null if there is none
        // yet.
        synchronized (store()) {
            for (Store.Challenge c : store().instances.get("acme").challenges)
                if ("DRAFT".equals(c.status)) {
                    draftId = c.id;
                    return c;
                }
        }
        return null;
    }

    private void fillTexts(ChallengeProposeActivity propose) {
        // The description is given as HTML through the rich text editor.
        View first = page(propose, TitleDescriptionChallengeProposePageFragment.class);
        ((EditText) first.findViewById(R.id.challenge_title)).setText("Quieter meeting rooms");
        ((NXTRichTextEditor) first.findViewById(R.id.challenge_description)).setHtml("<p>Open-plan calls disturb everyone.</p>");
    }

    /** The gallery hands back an image file, then the cropper crops it. */
    private void pickImage(ActivityController<ChallengeProposeActivity> ctl) throws Exception {
        // Cleared before each pick so FileProvider reads its roots again for this test's
        // directories.
        forgetFileProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ChallengeProposeActivity propose = ctl.get();
        View add = page(propose, ImageVideoChallengeProposePageFragment.class).findViewById(R.id.add_photo);
        add.performClick();
        Intent chooser = shadowOf(propose).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The PNG is written to the external cache, and its file URI becomes the chooser's answer.
        File picked = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(Base64.getDecoder().decode(PNG));
        }
        // The proposal screen is stopped before the answer and restarted after it, in the order a
        // real return from another activity takes.
        ctl.pause().stop();
        shadowOf(propose).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ctl.restart().start().resume();
        settle(300);

        // Handling the picked image starts the cropper, which must be CropImage.
        Intent crop = shadowOf(propose).getNextStartedActivity();
        assertNotNull(crop);
        ctl.pause().stop();
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        // The cropper is run through setup, and its result code and intent go back to the proposal
        // screen.
        Activity cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        shadowOf(propose).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ctl.restart().start().resume();
        settle(300);
    }

    /**
     * FileProvider keeps its roots in a static cache, which outlives Robolectric's per-test data
     * directory; a new test needs them read again.
     */
    private static void forgetFileProviderRoots() throws Exception {
        // sCache is static, so it is read with a null instance once made accessible.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Returns the view of the first attached fragment of the given type, and fails the test if
     * none is attached.
     */
    private static View page(ChallengeProposeActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Returns null while no grid is in main's layout.
     */
    private static GridView grid(MainActivity main) {
        return (GridView) main.findViewById(R.id.gridview);
    }
}
