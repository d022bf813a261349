/*
 * Lists the phone's contacts that have an e-mail address, lets the admin pick some and type or
 * pick more, then sends all addresses as one invitation request and shows the reply in an alert.
 * The contacts are read only once READ_CONTACTS is granted, either at once in onCreateView or
 * later in onRequestPermissionsResult. Selection and name search live in NXTContactsAdapter. Typed
 * and picked addresses share the EditText. sendInvitations merges both sources, and inviteListener
 * turns the connection's start, reply and error into the loader, the result alert or a toast.
 */
package com.syreno.nextinit.admin;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.admin.invite.NXTContactsAdapter;
import com.syreno.nextinit.connection.InviteUsersToNextinitConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.helpers.AlertHelper;
import com.syreno.nextinit.helpers.EventTrackingHelper;
import com.syreno.nextinit.model.InviteContactsToNextinitResponse;
import com.syreno.nextinit.model.NextinitResponseError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * Admin screen that invites people to the instance: the contacts of the phone that have an e-mail
 * address are listed, searchable by name, to be picked, and further addresses can be typed or taken
 * from the contact picker. The reply tells which invitations were sent and which failed.
 */
public class InviteUsersFragment extends NextinitBaseFragment {

    /**
     * The contact picker is started by the activity, and MainActivity hands its result to this
     * fragment.
     */
    private static final int REQUEST_PICK_CONTACT = 1235;
    /**
     * Matched in onRequestPermissionsResult; if the permission is refused, the contacts list stays
     * empty but typed addresses can still be sent.
     */
    private static final int REQUEST_READ_CONTACTS = 1;

    private NXTContactsAdapter adapter;
    private EditText typedEmails;
    /**
     * The latest invitation request; a new send cancels it before starting another.
     */
    private InviteUsersToNextinitConnection connection;
    /**
     * Built in onCreate, before any view exists, so it is ready whenever the send button can be
     * pressed.
     */
    private NextinitController inviteListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inviteListener = new NextinitController(this) {
            @Override
            public void onConnectionStart(ConnectionResponse response) {
                super.onConnectionStart(response);
                showLoading();
            }

            @Override
            public void onConnectionComplete(ConnectionResponse response) {
                super.onConnectionComplete(response);
                // The reply can arrive after the fragment has left its activity, and hideLoading
                // and the alert both need the activity.
                if (getActivity() != null) {
                    hideLoading();
                    showResult((InviteContactsToNextinitResponse) response.getData());
                }
            }

            @Override
            public void onNextinitConnectionError(NextinitConnectionException exception) {
                if (getActivity() != null) {
                    hideLoading();
                    Toast.makeText(getActivity(), NextinitResponseError.errorMessageFromException(getActivity(), exception), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_invite_users, container, false);
        loadLoader(v);

        typedEmails = (EditText) v.findViewById(R.id.invite_users_emails);

        // Starts empty; loadContacts fills it once the permission is available.
        adapter = new NXTContactsAdapter(inflater.getContext(), new ArrayList<NXTContactsAdapter.Contact>());
        ListView contactsList = (ListView) v.findViewById(R.id.invite_users_contacts);
        contactsList.setAdapter(adapter);
        contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click is passed to the adapter by list position, then the list is redrawn so
                // the row shows the change.
                adapter.onItemClick(position);
                adapter.notifyDataSetChanged();
            }
        });

        // The list is searched by the contacts' names
        ((EditText) v.findViewById(R.id.invite_users_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        v.findViewById(R.id.invite_users_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
                getActivity().startActivityForResult(pick, REQUEST_PICK_CONTACT);
            }
        });

        v.findViewById(R.id.invite_users_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendInvitations();
            }
        });

        // Without the permission the list is filled only from the permission callback.
        if (ContextCompat.checkSelfPermission(inflater.getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only one permission is requested, so only the first result is checked; an empty result
        // array, as from an interrupted request, loads nothing.
        if (requestCode == REQUEST_READ_CONTACTS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        }
    }

    /**
     * One entry per e-mail address, in the order of the contacts' names.
     */
    private void loadContacts() {
        ArrayList<NXTContactsAdapter.Contact> contacts = new ArrayList<NXTContactsAdapter.Contact>();
        // The projection fixes the column indices read below: 0 contact id, 1 name, 2 address, 3
        // photo id. A contact with two addresses yields two rows and so two entries.
        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.Contacts.PHOTO_ID},
                null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    NXTContactsAdapter.Contact contact = new NXTContactsAdapter.Contact();
                    contact.email = cursor.getString(2);
                    // A contact without a name is listed under its address.
                    contact.displayName = cursor.isNull(1) ? contact.email : cursor.getString(1);
                    contact.photoId = cursor.isNull(3) ? null : cursor.getString(3);
                    // The contact's id is appended to the contacts URI, so id 42 gives the URI of
                    // contact 42.
                    contact.contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
                    contacts.add(contact);
                }
            } finally {
                cursor.close();
            }
        }
        // setData replaces the list, so loading again does not duplicate entries; a null cursor
        // clears it.
        adapter.setData(contacts);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds the address picked in the contact picker to the typed ones.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without a URI leaves the typed text unchanged.
        if (requestCode == REQUEST_PICK_CONTACT && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            String email = readPickedEmail(data.getData());
            String typed = typedEmails.getText().toString();
            // MainActivity may hand the same result over twice.
            if (!TextUtils.isEmpty(email) && !Arrays.asList(typed.split("[,;\\s]+")).contains(email)) {
                typedEmails.setText(TextUtils.isEmpty(typed.trim()) ? email : typed.trim() + ", " + email);
            }
        }
    }

    private String readPickedEmail(Uri uri) {
        String email = null;
        Cursor cursor = getActivity().getContentResolver().query(uri,
                new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS}, null, null, null);
        if (cursor != null) {
            try {
                // Only the first row is read; with no row the address stays null and the caller
                // adds nothing.
                if (cursor.moveToFirst()) {
                    email = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return email;
    }

    /**
     * Sends the picked contacts and the typed addresses (separated by commas, semicolons or
     * spaces) as one comma-separated list.
     */
    private void sendInvitations() {
        // The set drops duplicates and keeps first-seen order: selected contacts first, then typed
        // addresses.
        LinkedHashSet<String> emails = new LinkedHashSet<String>();
        for (NXTContactsAdapter.Contact contact : adapter.getSelectedContacts()) {
            emails.add(contact.email);
        }
        for (String email : typedEmails.getText().toString().split("[,;\\s]+")) {
            if (!email.isEmpty()) {
                emails.add(email);
            }
        }

        // Nothing selected and nothing typed: no request is sent.
        if (emails.isEmpty()) {
            Toast.makeText(getActivity(), R.string.info_empty_fields, Toast.LENGTH_SHORT).show();
            return;
        }

        if (connection != null) {
            connection.cancel();
        }
        connection = new InviteUsersToNextinitConnection(getActivity(), inviteListener);
        connection.configureCredentials();
        connection.addParameterPost("emails", TextUtils.join(",", emails));
        connection.request();
    }

    private void showResult(InviteContactsToNextinitResponse response) {
        String[] sent = response.getSuccessMails();
        String[] failed = response.getFailureMails();
        // A missing list counts as zero sent; the failed section below is likewise skipped when
        // its list is missing or empty.
        int sentCount = sent == null ? 0 : sent.length;

        // The tracked value is the number of invitations sent, not of addresses requested.
        EventTrackingHelper.trackEvent(EventTrackingHelper.EventType.EventTrackingTypeAdminInviteUsers, null, sentCount);

        // With two sent and one failed, the alert shows the sent line with both addresses, a blank
        // line, then the failed line with the failed address.
        StringBuilder message = new StringBuilder(getString(R.string.invite_users_sent, sentCount));
        if (sentCount > 0) {
            message.append('\n').append(TextUtils.join(", ", sent));
        }
        if (failed != null && failed.length > 0) {
            message.append("\n\n").append(getString(R.string.invite_users_failed, failed.length))
                    .append('\n').append(TextUtils.join(", ", failed));
        }
        AlertHelper.showAlert(getActivity(), message);
    }
}
