/*
 * Builds local storage locations for idea documents inside the app's internal files directory,
 * giving each idea its own "ideas/<ideaId>" folder. getDownloadPath joins that folder, as returned
 * by getDownloadDir, with a file name taken from the document's name.
 */
package com.syreno.nextinit.ideas.detail.Documents;

import android.content.Context;

import com.syreno.nextinit.model.NXTIdeaDocument;

import java.io.File;

/**
 * Repository that provides file paths inside the application files directory
 */
public class NXTDeviceFilesDirRepository implements NXTFilesRepository
{
    @Override
    public String getDownloadPath(Context context, String ideaId, NXTIdeaDocument doc)
    {
        String ideaDir = getDownloadDir(context, ideaId, doc);
        String filename = fileName(doc.getName());
        return ideaDir + File.separator + filename;
    }

    private static String fileName(String name)
    {
        // Only the last path component of the name is kept, so "docs/plan.pdf" is stored as
        // "plan.pdf" directly in the idea's folder.
        return name == null ? null : new File(name).getName();
    }

    @Override
    public String getDownloadDir(Context context, String ideaId, NXTIdeaDocument doc)
    {
        // The application context is used, so every caller gets the same directory for an idea;
        // the document argument plays no part in it.
        String ideaDir = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "ideas" + File.separator + ideaId;
        return ideaDir;
    }
}
