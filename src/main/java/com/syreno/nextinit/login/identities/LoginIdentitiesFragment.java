/*
 * Shows the identities passed in the arguments as a two-line list and, on a tap, asks the
 * controller to enter that instance. The controller is built in onCreate, before the view exists,
 * and reports back through the UI callbacks. Loading shows the loader. Success marks the user
 * active and opens the legal screen. Either kind of error hides the loader and shows a toast. The
 * callbacks act only while the fragment still has an activity.
 */
package com.syreno.nextinit.login.identities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.managers.UserEventNotifierManager;
import com.syreno.nextinit.model.User.User;
import com.syreno.nextinit.model.Users;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the instances the signed-in person can enter (argument "extra_users") and enters the one
 * picked. The controller is the class named by the argument "extra_identinties_controller_class",
 * or LoginIdentitiesController when there is none.
 */
public class LoginIdentitiesFragment extends NextinitBaseFragment implements LoginIdentitiesController.UI {

    /**
     * Keys of each row map; SimpleAdapter pairs them in this order with the two target text views.
     */
    private static final String KEY_INSTANCE = "instance";
    private static final String KEY_NAME = "name";

    private LoginIdentitiesController controller;
    /**
     * Stays empty unless the arguments carry users, so the list can be empty but never null.
     */
    private List<User> identities = new ArrayList<User>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments; a null Bundle fails on the next line.
        Bundle args = getArguments();
        Users users = (Users) args.getSerializable("extra_users");
        if (users != null) {
            identities = users.getUsers();
        }

        String controllerClass = args.getString("extra_identinties_controller_class");
        if (controllerClass != null) {
            try {
                // The named class must extend LoginIdentitiesController and have a public
                // constructor taking (Fragment, UI), as LoginCorpIdentitiesController does; this
                // fragment is passed as both.
                controller = (LoginIdentitiesController) Class.forName(controllerClass)
                        .getConstructor(Fragment.class, LoginIdentitiesController.UI.class).newInstance(this, this);
            } catch (Exception e) {
                // Any reflection failure, such as an unknown class, a missing constructor or a
                // wrong type, is only printed, and the default controller below is used.
                e.printStackTrace();
            }
        }
        if (controller == null) {
            controller = new LoginIdentitiesController(this, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_identities, container, false);
        loadLoader(v);

        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        // Rows keep the order of identities, so a list position indexes the same user when it is
        // clicked.
        for (User identity : identities) {
            Map<String, String> row = new HashMap<String, String>();
            row.put(KEY_INSTANCE, identity.getInstanceId());
            row.put(KEY_NAME, identity.getFullname());
            rows.add(row);
        }
        ListView list = (ListView) v.findViewById(R.id.login_identities_list);
        // The first line shows the instance id and the second the full name.
        list.setAdapter(new SimpleAdapter(inflater.getContext(), rows, android.R.layout.simple_list_item_2,
                new String[]{KEY_INSTANCE, KEY_NAME}, new int[]{android.R.id.text1, android.R.id.text2}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                controller.login(identities.get(position).getInstanceId());
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.login_identities_title);
        }
    }

    @Override
    public void loading() {
        showLoading();
    }

    @Override
    public void loginComplete() {
        // Results that arrive after the fragment has left its activity are dropped, along with
        // hiding the loader.
        if (getActivity() != null) {
            hideLoading();
            UserEventNotifierManager.notifyUserActive(getActivity().getApplicationContext(), true);
            IntentHelper.launchLegalActivity(getActivity(), true);
        }
    }

    @Override
    public void loginError(String error) {
        showLoginError(error);
    }

    @Override
    public void showLoginError(String message) {
        if (getActivity() != null) {
            hideLoading();
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
