/*
 * Exercises an idea's documents section: the list, uploading a file from the system document
 * picker, downloading and opening it through a chooser, the two-step delete, read-only access for
 * users outside the team, and the upload size limit. Picker is a content provider registered at
 * the authority of its fixed URI; it serves a name, size and type from static fields and the bytes
 * from a temporary file. An upload therefore needs Picker.pick before the add button is clicked
 * and pickerReturns after it, which answers the picker request with Picker's URI. row() forces a
 * measure and layout of the list so its rows exist as child views before they are read.
 */
package com.syreno.nextinit.ideas.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.library.view.NXTFileProgressDialog;
import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import replacement.Store;

/**
 * An idea's documents: the list, uploading a file picked with the phone's document picker,
 * downloading and opening one in the phone's viewer, deleting the local copy and then the document.
 */
public class IdeaDocumentsTest extends AppTestBase {

    /**
     * The expected content of the existing document; once downloaded, the local copy is compared
     * to it byte for byte.
     */
    private static final byte[] REPORT = "Roof structure report\nThe roof carries 25 kg/m2 of panels without reinforcement.\n"
            .getBytes(StandardCharsets.UTF_8);

    @Test
    public void aTeamMemberUploadsAPickedFile() throws Exception {
        IdeaDetailActivity detail = openIdea("dana@acme.example", "i1");
        // The section title carries the number of listed documents.
        assertEquals("Documents (1)", text(detail, R.id.document_list_view_title));
        View row = row(detail, 0);
        assertEquals("structure-report.txt", ((TextView) row.findViewById(R.id.doc_name)).getText().toString());
        // The row's type icon is a layered drawable.
        assertTrue(((ImageView) row.findViewById(R.id.doc_type)).getDrawable() instanceof LayerDrawable);
        assertTrue(detail.findViewById(R.id.document_add_btn).isShown());

        byte[] minutes = "Minutes of the kick-off meeting".getBytes(StandardCharsets.UTF_8);
        // Here the reported size equals the real byte count; the size-limit test makes them
        // differ.
        Picker.pick("meeting minutes.txt", "text/plain", minutes, minutes.length);
        click(detail, R.id.document_add_btn);
        // The add button starts the picker for a result, which pickerReturns then answers.
        pickerReturns(detail);

        waitFor(() -> "Documents (2)".equals(text(detail, R.id.document_list_view_title)));
        // The uploaded file is listed at the top with the space in its name replaced by an
        // underscore, while the store appends it after the existing document at index 1.
        assertEquals("meeting_minutes.txt", ((TextView) row(detail, 0).findViewById(R.id.doc_name)).getText().toString());
        // The progress dialog was shown while sending, and is gone.
        assertTrue(ShadowDialog.getLatestDialog() instanceof NXTFileProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        synchronized (store()) {
            Store.Document d = store().idea(acme(), "i1").documents.get(1);
            assertEquals("meeting_minutes.txt", d.name);
            assertEquals("text/plain", d.type);
            assertEquals("dana@acme.example", d.uploader);
            // The store keeps the uploaded bytes under the document's key.
            assertArrayEquals(minutes, store().files.get(d.key).data);
        }
    }

    @Test
    public void aDocumentIsDownloadedOpenedInTheViewerAndDeletedLocallyThenOnTheServer() throws Exception {
        IdeaDetailActivity detail = openIdea("dana@acme.example", "i1");
        // Registers an activity that accepts ACTION_VIEW for text/plain in the shadow package
        // manager, so a viewer for the downloaded file's type is installed.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewerActivity");
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(viewer, filter);

        ListView list = (ListView) detail.findViewById(R.id.document_list_view);
        // Clicking the first row, at position 0 with id 0, starts the download and the opening of
        // the file.
        list.performItemClick(row(detail, 0), 0, 0);

        final Intent[] started = new Intent[1];
        // A one-slot array carries the started intent out of the lambda, which cannot assign a
        // local variable.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        // The chooser wraps the actual view intent in its EXTRA_INTENT.
        Intent view = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The content URI from the app's file provider points at the copy saved under the files
        // directory at ideas/i1, as checked at the next lines.
        assertEquals("content://com.nextinit.zuidwester.fileprovider/ideas/i1/structure-report.txt", view.getDataString());
        assertEquals("text/plain", view.getType());
        // The read-grant flag is set on the view intent for its content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File local = new File(detail.getFilesDir(), "ideas/i1/structure-report.txt");
        assertArrayEquals(REPORT, Files.readAllBytes(local.toPath()));

        // The first delete removes the downloaded copy only.
        row(detail, 0).findViewById(R.id.doc_delete).performClick();
        assertFalse(local.exists());
        synchronized (store()) {
            assertEquals(1, store().idea(acme(), "i1").documents.size());
        }
        // With no copy left, the next one deletes the document on the server.
        deleteConfirmed(detail);
        synchronized (store()) {
            assertTrue(store().idea(acme(), "i1").documents.isEmpty());
            assertFalse(store().files.containsKey("d1"));
        }
    }

    @Test
    public void aDocumentUploadedOnAnIdeaWithNoneIsDeletedOnTheServer() throws Exception {
        // This test waits on the add button itself rather than using openIdea, whose wait needs
        // the document list shown and its adapter set.
        IdeaDetailActivity detail = openIdeaDetail("ines@acme.example", "i3").get();
        waitFor(() -> detail.findViewById(R.id.document_add_btn).isShown());
        Picker.pick("faq.txt", "text/plain", REPORT, REPORT.length);
        click(detail, R.id.document_add_btn);
        pickerReturns(detail);
        waitFor(() -> "Documents (1)".equals(text(detail, R.id.document_list_view_title)));

        // The uploaded file was never downloaded here, so a single confirmed delete removes it
        // from the server.
        deleteConfirmed(detail);
        synchronized (store()) {
            assertTrue(store().idea(acme(), "i3").documents.isEmpty());
        }
    }

    @Test
    public void someoneOutsideTheTeamCanOnlyReadTheDocuments() throws Exception {
        IdeaDetailActivity detail = openIdea("nora@acme.example", "i1");
        assertEquals("structure-report.txt", ((TextView) row(detail, 0).findViewById(R.id.doc_name)).getText().toString());
        assertFalse(detail.findViewById(R.id.document_add_btn).isShown());
        // Outside the team the add button is not shown and the delete button is INVISIBLE rather
        // than gone.
        assertEquals(View.INVISIBLE, row(detail, 0).findViewById(R.id.doc_delete).getVisibility());
    }

    @Test
    public void aFileOverTheLimitIsNotSent() throws Exception {
        IdeaDetailActivity detail = openIdea("dana@acme.example", "i1");
        // The provider reports 200 MiB, 209,715,200 bytes, while the file holds only 16, so the
        // refusal has to come from the reported size.
        Picker.pick("site visit.mp4", "video/mp4", new byte[16], 200L * 1024 * 1024);
        click(detail, R.id.document_add_btn);
        pickerReturns(detail);

        // String.valueOf turns a missing toast into the text null, so startsWith cannot throw.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("The file is too big. The maximum size is "));
        // The settle lets an upload that slipped through reach the title and the store before both
        // are checked.
        settle(1000);
        assertEquals("Documents (1)", text(detail, R.id.document_list_view_title));
        synchronized (store()) {
            assertEquals(1, store().idea(acme(), "i1").documents.size());
        }
    }

    /** Taps the first document's delete button and confirms, until the list is empty. */
    private void deleteConfirmed(Activity detail) throws Exception {
        // Taps the first row's delete, waits for the confirmation dialog, presses its positive
        // button and waits for the title to show zero documents; it runs once and expects the list
        // empty after one delete.
        row(detail, 0).findViewById(R.id.doc_delete).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Documents (0)".equals(text(detail, R.id.document_list_view_title)));
    }

    /** The phone's document picker: it was asked for any openable file and returns the one the test made. */
    private static void pickerReturns(Activity detail) {
        // The next activity started for a result is expected to be the picker request, asking for
        // openable files of any type.
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.intent.getAction());
        assertEquals("*/*", asked.intent.getType());
        assertTrue(asked.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        // The result carries Picker's URI, so the app's name, size, type and content queries go to
        // Picker.
        shadowOf(detail).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Picker.URI));
    }

    /** Stands for the provider of the file chosen in the phone's document picker. */
    public static class Picker extends ContentProvider {
        static final Uri URI = Uri.parse("content://com.example.documents/document/1");
        /**
         * These statics are shared between pick and the provider callbacks; each pick overwrites
         * them.
         */
        private static String name, type;
        private static long size;
        private static File file;

        static void pick(String name, String type, byte[] data, long size) throws Exception {
            Picker.name = name;
            Picker.type = type;
            Picker.size = size;
            // The temporary file holds the bytes that openFile serves.
            file = File.createTempFile("picked", null);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            // Registers Picker at the URI's authority so the content resolver routes queries for
            // that URI to it.
            Robolectric.setupContentProvider(Picker.class, URI.getAuthority());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The projection, selection and arguments are ignored; the cursor always has one row
            // with name, size and type.
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                    DocumentsContract.Document.COLUMN_MIME_TYPE});
            c.addRow(new Object[] {name, size, type});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return type;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // The file is opened read-only, and any failure is rethrown as an
                // IllegalStateException.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The write callbacks do nothing and report no rows changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Store.Instance acme() {
        return store().instances.get("acme");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The shown row of the document list at a position. */
    private static View row(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.document_list_view);
        // Measures the list at an exact width of 1080 with an unspecified height, then lays it out
        // at its layout height, so that child rows are created; the position is then shifted by
        // the first visible position to find the child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, list.getMeasuredWidth(), list.getLayoutParams().height);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The idea opened from the user's main screen, once its section is in. */
    private IdeaDetailActivity openIdea(String email, String ideaId) throws Exception {
        IdeaDetailActivity detail = openIdeaDetail(email, ideaId).get();
        // The list must be shown and its adapter set before rows can be read.
        waitFor(() -> detail.findViewById(R.id.document_list_view).isShown()
                && ((ListView) detail.findViewById(R.id.document_list_view)).getAdapter() != null);
        return detail;
    }
}
