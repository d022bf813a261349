/*
 * Supplies the local directory and full file path where a given idea's document is stored.
 */
package com.syreno.nextinit.ideas.detail.Documents;

import android.content.Context;

import com.syreno.nextinit.model.NXTIdeaDocument;

public interface NXTFilesRepository
{
    String getDownloadPath(Context context, String ideaId, NXTIdeaDocument doc);
    String getDownloadDir(Context context, String ideaId, NXTIdeaDocument doc);
}
