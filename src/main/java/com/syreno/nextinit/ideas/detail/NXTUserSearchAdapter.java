/*
 * Feeds e-mail chip suggestions from a remote user search. The filter returns nothing for fewer
 * than three typed characters. Otherwise it either queries the server or narrows the last server
 * result locally, when the new text contains the text that result was fetched for. Each matching
 * user becomes a recipient entry, with photo bytes taken from the image file cache when a cached
 * file exists. setConfig must be called before filtering, because every search of three or more
 * characters writes the typed pattern into that configuration.
 */
package com.syreno.nextinit.ideas.detail;

import android.content.Context;
import android.net.Uri;
import android.widget.Filter;

import com.android.ex.chips.BaseRecipientAdapter;
import com.android.ex.chips.RecipientEntry;
import com.valrodex.connection.RemoteConnection;
import com.framework.library.util.Functions;
import com.framework.library.view.ManagedImageView;
import com.syreno.nextinit.connection.NXTUserSearchConnection;
import com.syreno.nextinit.model.User.NXTSearchUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a custom adapter in order to show user object information while we type e-mail
 */
public class NXTUserSearchAdapter extends BaseRecipientAdapter
{
    /**
     * The defaults are a preferred maximum of 10 results and query mode 0; each of the other
     * constructors fills in whichever of the two it lacks.
     */
    public NXTUserSearchAdapter(Context context)
    {
        this(context, 10, 0);
    }

    public NXTUserSearchAdapter(Context context, int preferredMaxResultCount)
    {
        this(context, preferredMaxResultCount, 0);
    }
    public NXTUserSearchAdapter(int queryMode, Context context)
    {
        this(context, 10,queryMode);
    }

    public NXTUserSearchAdapter(int queryMode, Context context, int preferredMaxResultCount)
    {
        this(context, preferredMaxResultCount,queryMode);
    }


    public NXTUserSearchAdapter(Context context, int preferredMaxResultCount, int queryMode)
    {
        super(context, preferredMaxResultCount, queryMode);
    }

    public void setConfig(NXTUserSearchConnection.NXTUserSearchConfiguration config)
    {
        this.config = config;
    }

    @Override
    public Filter getFilter()
    {
        // A new filter object is returned on each call, but the connection and cache fields belong
        // to the adapter, so every filter shares them.
        return new NXTUserSearchFilter();
    }

    private final class NXTUserSearchFilter extends DefaultFilter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults results = new FilterResults();
            List<RecipientEntry> entriesEmpty = constructEntryList(new LinkedHashMap<String,
                    List<RecipientEntry>>(), new ArrayList<RecipientEntry>());
            // The result starts as an empty entry list with count zero. Short input, or a search
            // with no matches, therefore clears the previous suggestions.
            results.values = new DefaultFilterResult(entriesEmpty,null,null,null,null);
            if(constraint!=null && constraint.length()>=3)
            {
                NXTSearchUser[] users = null;

                boolean useCachedResponse = false;
                // For example, after a server search for "ann", typing "anna" contains "ann", so
                // the cached users are filtered locally, while typing "bob" triggers a new search.
                // The cached text changes only on a server search, so "annab" still reuses the
                // "ann" result.
                if(cachedConstraint!=null && constraint.toString().contains(cachedConstraint))
                    useCachedResponse = true;

                // Any earlier search that is still running is cancelled before this one proceeds.
                if(connection!=null && connection.isActive())
                    connection.cancel();

                config.setSearchPattern(constraint.toString());
                if(!useCachedResponse)
                {
                    Map<String, String> params = config.getValues();
                    connection = new NXTUserSearchConnection(getContext(), null);
                    connection.addParamMap(RemoteConnection.MapParameter.GET, params);
                    connection.configureCredentials();
                    // The request runs synchronously. This is possible because Android calls
                    // performFiltering on a worker thread, not on the UI thread.
                    connection.getConnection().run();
                    users = (NXTSearchUser[]) connection.getConnection().getTree();
                    cachedConstraint = constraint.toString();
                    cachedUsers = users;
                }
                else if(cachedUsers!=null)
                {
                    ArrayList<NXTSearchUser> matchedUsers = new ArrayList<>();
                    for (NXTSearchUser user : cachedUsers)
                    {
                        // Matching ignores case and accepts a user whose e-mail or full name
                        // contains the typed text. Because && binds tighter than ||, each null
                        // check guards only its own field.
                        String lcConstraint = constraint.toString().toLowerCase();
                        if(user.getEmail()!=null &&  user.getEmail().toLowerCase().contains(lcConstraint) ||  user.getFullname()!=null && user.getFullname().toLowerCase().contains(lcConstraint))
                            matchedUsers.add(user);
                    }
                    users = matchedUsers.toArray(new NXTSearchUser[matchedUsers.size()]);
                }
                // A null or empty user array keeps the empty default result.
                if(users!=null && users.length!=0)
                {
                    List<NXTSearchUser> userList = Arrays.asList(users);
                    List<RecipientEntry> usersRecipientList = getRecipientsFromSearchUserList(userList);
                    List<RecipientEntry> entries = constructEntryList(new LinkedHashMap<String, List<RecipientEntry>>(), usersRecipientList);
                    results.values = new DefaultFilterResult(entries,null,null,null,null);
                    results.count = entries.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            super.publishResults(constraint, results);
        }
    }

    private static List<RecipientEntry> getRecipientsFromSearchUserList(List<NXTSearchUser> users)
    {
        ArrayList<RecipientEntry> entries = new ArrayList<>();
        for (NXTSearchUser user : users)
        {
            Uri uri = user.getPhoto()==null ? null : Uri.parse(user.getPhoto());
            byte[] img = null;
            // Photos are looked up in the image cache under the decimal hash code of the photo URL
            // string. A missing cache or missing file leaves the entry with only its photo URI.
            if(uri!=null && ManagedImageView.getFileCache()!=null)
            {
                String hash = String.valueOf(user.getPhoto().hashCode());
                File f = ManagedImageView.getFileCache().getFile(hash);
                if(f!=null)
                {
                    FileInputStream fis = null;
                    try
                    {
                        fis = new FileInputStream(f);
                        img = Functions.readFully(fis);
                    }
                    catch (FileNotFoundException e)
                    {
                        // A cache file that cannot be opened is only logged; the entry is still
                        // added, without photo bytes.
                        e.printStackTrace();
                    }

                }
            }
            RecipientEntry entry = RecipientEntry.constructGeneratedEntry(user.getFullname(), user.getEmail(), uri, true);
            if (img != null)
            {
                entry.setPhotoBytes(img);
            }
            entries.add(entry);
        }
        return entries;
    }

    private NXTUserSearchConnection.NXTUserSearchConfiguration config;
    private NXTUserSearchConnection connection;
    private NXTSearchUser[] cachedUsers;
    private String cachedConstraint;
}
