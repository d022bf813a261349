/*
 * Checks the administrator's invite screen from the side menu up to the server store. Before each
 * test, READ_CONTACTS is granted and the Contacts provider below is registered under the contacts
 * authority, so the screen's contact queries are answered from the CONTACTS table. The first test
 * searches, picks a listed contact, types an address and sends. The second covers an empty send,
 * the system contact picker's answer, addresses the server refuses, and an administrator who lost
 * the right to invite. Results are read from the latest toast and from the member list of the acme
 * instance.
 */
package com.syreno.nextinit.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.MainActivity;
import com.syreno.nextinit.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacement.Store;

/** An administrator invites people to the instance from the side menu. */
public class InviteUsersTest extends AppTestBase {

    /** The phone's contacts with an e-mail address: data row id, contact id, name, address. */
    private static final Object[][] CONTACTS = {
            {1L, 11L, "Bob Baker", "bob@example.org"},
            {2L, 12L, "Nora Null", "nora@acme.example"},
            {3L, 13L, "Zoe Zimmer", "zoe@example.org"},
    };

    /**
     * Runs before each test, so every test's screen queries the same three contacts.
     */
    @Before
    public void thePhonesContacts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void pickedContactsAndTypedAddressesAreInvited() throws Exception {
        MainActivity main = openMain("admin@acme.example");

        // -1 taps the group entry itself, which opens the invite screen; the contact list view
        // only exists once that screen is shown.
        menu(main, "menu_invite", -1);
        waitFor(() -> main.findViewById(R.id.invite_users_contacts) != null);
        ListView contacts = (ListView) main.findViewById(R.id.invite_users_contacts);
        // All three entries have an address, so all three are listed, in the table's order.
        waitFor(() -> names(contacts).equals(Arrays.asList("Bob Baker", "Nora Null", "Zoe Zimmer")));

        ((EditText) main.findViewById(R.id.invite_users_search)).setText("zo");
        // The search narrows the list to Zoe Zimmer alone.
        waitFor(() -> names(contacts).equals(Arrays.asList("Zoe Zimmer")));
        // Picking Zoe adds her address to the typed one, so two invitations are sent.
        contacts.performItemClick(contacts.getChildAt(0), 0, 0);
        ((EditText) main.findViewById(R.id.invite_users_emails)).setText("carl@example.org");
        main.findViewById(R.id.invite_users_send).performClick();

        // The toast starts with a count line and lists the picked address before the typed one.
        waitFor(() -> ("Invitations sent: 2\nzoe@example.org, carl@example.org").equals(ShadowToast.getTextOfLatestToast()));
        synchronized (store()) {
            Store.Instance acme = store().instances.get("acme");
            // Both addresses are now members of acme, and carl's identity is still unverified.
            assertTrue(store().user(acme, "zoe@example.org") != null && store().user(acme, "carl@example.org") != null);
            assertFalse(store().identity("carl@example.org").verified);
        }
    }

    @Test
    public void emptyPickedAndRefusedInvitations() throws Exception {
        signIn("admin@acme.example", "acme");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu(main, "menu_invite", -1);
        waitFor(() -> main.findViewById(R.id.invite_users_send) != null);
        // Member count before any send, so later checks can show that only accepted invitations
        // add a user.
        int users = usersOfAcme();

        // Nothing picked or typed: nothing is sent.
        main.findViewById(R.id.invite_users_send).performClick();
        // With nothing picked and nothing typed, only the empty-fields message is shown.
        assertEquals(main.getString(R.string.info_empty_fields), ShadowToast.getTextOfLatestToast());

        // The phone's contact picker, whose answer MainActivity hands to the screen.
        main.findViewById(R.id.invite_users_pick).performClick();
        // The pick button starts an activity for a result, and its intent must be ACTION_PICK.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The answer is data row 1; the provider's query resolves it to Bob Baker's address.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, 1)));
        EditText typed = (EditText) main.findViewById(R.id.invite_users_emails);
        // The picked address is written into the typed-address field.
        assertEquals("bob@example.org", typed.getText().toString());

        // A member already, and no address at all: the server refuses those two.
        typed.append(", nora@acme.example; not-an-address");
        // Commas and semicolons both separate addresses, so the field now holds three.
        main.findViewById(R.id.invite_users_send).performClick();
        // One invitation is accepted; nora is already a member of acme and the last entry is no
        // address, so the toast lists two refused ones in a second block.
        waitFor(() -> ("Invitations sent: 1\nbob@example.org\n\nInvitations not sent: 2\nnora@acme.example, not-an-address")
                .equals(ShadowToast.getTextOfLatestToast()));
        // Only the accepted invitation adds a member.
        assertEquals(users + 1, usersOfAcme());

        // Someone took the administrator's rights away meanwhile.
        synchronized (store()) {
            // The admin flag is cleared in the store after the screen was opened, so only the
            // server's check can catch it.
            store().user(store().instances.get("acme"), "admin@acme.example").admin = false;
        }
        typed.setText("dave@example.org");
        main.findViewById(R.id.invite_users_send).performClick();
        // The refusal is shown as a toast, and the member count stays where it was.
        waitFor(() -> "Only administrators can invite".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(users + 1, usersOfAcme());
    }

    private int usersOfAcme() {
        synchronized (store()) {
            return store().instances.get("acme").users.size();
        }
    }

    /**
     * Makes each row view from the adapter with no view to reuse and reads its name field, so the
     * list need not be laid out on screen.
     */
    private static List<String> names(ListView contacts) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < contacts.getAdapter().getCount(); i++)
            names.add(((TextView) contacts.getAdapter().getView(i, null, contacts).findViewById(R.id.contact_fullname)).getText().toString());
        return names;
    }

    /** The phone's contacts provider, as far as the e-mail rows go. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers from CONTACTS: a URI whose last segment is "emails" gets every row, and one
         * ending in a row id gets only that row, so the data URI with 1 appended returns Bob
         * Baker. Each requested column is filled from the matching entry or left null, so the
         * cursor keeps the caller's projection.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String last = uri.getLastPathSegment();
            for (Object[] c : CONTACTS) {
                if (!last.equals("emails") && !last.equals(String.valueOf(c[0]))) continue;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    // CONTACT_ID, DISPLAY_NAME and Email.ADDRESS take the second, third and fourth
                    // entries of a row.
                    row[i] = column.equals(ContactsContract.Data.CONTACT_ID) ? c[1]
                            : column.equals(ContactsContract.Contacts.DISPLAY_NAME) ? c[2]
                            : column.equals(ContactsContract.CommonDataKinds.Email.ADDRESS) ? c[3] : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Only queries are served; the remaining operations change nothing and return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
}
