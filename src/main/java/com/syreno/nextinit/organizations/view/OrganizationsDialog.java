/*
 * Lists the given organizations as checkbox rows under a title taken from the
 * "nxt_domain_user_organizations_name" preference, or from the organizations string when that
 * preference is empty. The buttons and the rows share one working list of selected ids, loaded
 * from the preference at construction and edited by each row's checkbox listener. onAcceptPressed
 * is the only method that passes that list on: to the preference, to a
 * UserOrganizationsSaveConnection and then to the listener.
 */
package com.syreno.nextinit.organizations.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.organizations.connection.UserOrganizationsSaveConnection;
import com.syreno.nextinit.organizations.model.Organization;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkbox dialog that edits the selected organization ids and stores them as a comma-separated
 * preference, and on the server, only when accept is pressed; closing drops any edits.
 */
public class OrganizationsDialog extends Dialog{

    ImageButton closeBtn;
    Button acceptBtn;
    TextView organizationsTitleView;
    ListView organizationsCheckList;

    List<Organization> organizations;
    /**
     * Working copy of the selected ids. Rows check themselves by membership, so ids that match
     * none of the listed organizations stay in the list and are saved again on accept.
     */
    List<String> userSelectedOrganizationsIds;

    /**
     * Called only from onAcceptPressed, after the save request has been started.
     */
    OrganizationsFilterListener mlistener;

    public interface OrganizationsFilterListener{

        void onSelectedOrganizationsChanged();

    }

    public OrganizationsDialog(Context context, List<Organization> organizations, OrganizationsFilterListener listener) {
        super(context);
        mlistener = listener;
        setContentView(R.layout.organizations_selection_layout);
        // Touching outside the dialog does not dismiss it; the close button does, without saving.
        setCanceledOnTouchOutside(false);
        closeBtn = (ImageButton) findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClosePressed();
            }
        });
        acceptBtn = (Button) findViewById(R.id.btnSelectOrganizations);
        acceptBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onAcceptPressed();
            }
        });
        organizationsTitleView = (TextView) findViewById(R.id.dialogTitle);

        String s =
                SharedPreferencesManager.getString("nxt_domain_user_organizations_name").isEmpty() ?
                        context.getResources().getString(R.string.organizations) : SharedPreferencesManager.getString("nxt_domain_user_organizations_name");

        organizationsTitleView.setText(s);
        this.organizations = organizations;

        organizationsCheckList = (ListView) findViewById(R.id.organizationsList);
        // The adapter is attached before the selection is loaded below; its rows read
        // userSelectedOrganizationsIds when they are drawn.
        organizationsCheckList.setAdapter(new OrganizationsAdapter());


        loadUserOrganizationsSettings();
    }

    private void loadUserOrganizationsSettings(){
        userSelectedOrganizationsIds = new ArrayList<>();
        // Each comma-separated piece becomes one id, so "3,7" gives ["3","7"]; duplicates in the
        // preference are kept as separate entries.
        String[] selectedOrganizations = SharedPreferencesManager.getString("nxt_user_organizations").split(",");

        for(int i=0;i<selectedOrganizations.length;i++){
            userSelectedOrganizationsIds.add(selectedOrganizations[i]);
        }

    }

    private void onClosePressed(){
        dismiss();
    }

    private void onAcceptPressed(){
        // Joins the ids with commas and no trailing comma: a comma follows every id while the
        // counter is below the size, so ["3","7"] gives "3,7" and an empty list gives an empty
        // string.
        int counter = 0;

        String selectedOrgsParam = "";

        for(String id:userSelectedOrganizationsIds){
            selectedOrgsParam += id;
            counter++;
            if(counter<userSelectedOrganizationsIds.size()){
                selectedOrgsParam += ",";
            }
        }

        SharedPreferencesManager.putString("nxt_user_organizations", selectedOrgsParam);
        // The server keeps the choice too, as the next download of the nextinit's data reads it back from there.
        UserOrganizationsSaveConnection save = new UserOrganizationsSaveConnection(getContext(), null);
        save.configureCredentials();
        save.addParameterPost(BaseConnection.PARAM_ORGANIZATIONS, selectedOrgsParam);
        save.request();
        mlistener.onSelectedOrganizationsChanged();

        dismiss();
    }

    private class OrganizationsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null organization list shows no rows.
            return organizations != null ? organizations.size() : 0;
        }

        @Override
        public Organization getItem(int position) {
            return organizations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Organization org = getItem(position);
            View itemView;

            if(convertView != null){
                itemView = convertView;
            }else{
                itemView = View.inflate(getContext(), R.layout.organization_select_item, null);
            }

            OrganizationHolder holder;

            // On a recycled row itemView is convertView, so reading the tag from convertView
            // yields that row's own holder.
            if(itemView.getTag() != null && itemView.getTag() instanceof OrganizationHolder)
            {
                holder = (OrganizationHolder) convertView.getTag();
            }
            else
            {
                holder = new OrganizationHolder();
                holder.chbOrganization = (CheckBox)itemView.findViewById(R.id.organizationCheck);
                holder.organizationName = (TextView)itemView.findViewById(R.id.organizationTitle);
            }

            holder.organization = org;
            // The old listener is removed before setChecked, so the programmatic check on a
            // recycled row does not edit the selection of the organization it showed before.
            holder.chbOrganization.setOnCheckedChangeListener(null);
            holder.chbOrganization.setChecked(userSelectedOrganizationsIds.contains(org.id));
            holder.chbOrganization.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking adds the id only if it is absent, and unchecking removes one
                    // occurrence, so toggling never adds duplicates.
                    if(isChecked){
                        if(!userSelectedOrganizationsIds.contains(org.id)) {
                            userSelectedOrganizationsIds.add(org.id);
                        }
                    } else if(userSelectedOrganizationsIds.contains(org.id)) {
                        userSelectedOrganizationsIds.remove(org.id);
                    }
                }
            });

            holder.organizationName.setText(org.name);
            // Storing the holder in the tag lets the next reuse of this row skip the findViewById
            // lookups.
            itemView.setTag(holder);
            return itemView;
        }

        class OrganizationHolder{

            CheckBox chbOrganization;
            TextView organizationName;
            Organization organization;
        }
    }



}
