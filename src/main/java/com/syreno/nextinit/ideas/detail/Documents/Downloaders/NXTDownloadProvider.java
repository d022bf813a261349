/*
 * Picks the downloader for a document by asking each class in downloaderClasses, in order, whether
 * it handles the document's URL; the first match wins. Instances are created by reflection on
 * first request and cached statically per class. Each class therefore has one shared instance,
 * whose context is the one passed when it was created.
 */
package com.syreno.nextinit.ideas.detail.Documents.Downloaders;

import android.content.Context;

import com.syreno.nextinit.model.NXTIdeaDocument;

import java.util.HashMap;

public class NXTDownloadProvider {

    private static HashMap<Class, NXTDownloader> downloaders = new HashMap<>();
    //Reihenfolge der Classes ist wichtig
    private static Class[] downloaderClasses = new Class[]{
            BOXFileDownloader.class
            , DefaultFileDownloader.class
    };

    public static NXTDownloader provideDownloaderImpl(final NXTIdeaDocument doc, final Context context) {
        for (final Class c : downloaderClasses) {
            final NXTDownloader downloader = getDownloader(c, context);
            if (downloader.canHandleURL(doc.getUrl())) {
                return downloader;
            }
        }
        return null;
    }

    private static NXTDownloader getDownloader(final Class downloadClass, final Context context) {
        NXTDownloader downloader = downloaders.get(downloadClass);
        if (downloader == null) {
            try {
                // Needs a public no-argument constructor. The context is set only here, so later
                // calls with another context do not change it.
                downloader = (NXTDownloader) downloadClass.newInstance();
                downloader.setContext(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            downloaders.put(downloadClass, downloader);
        }
        return downloader;
    }

    /**
     * Creates any downloader not yet instantiated just to log it out.
     */
    public static void logoutFromAllAccounts(final Context context) {
        for (final Class c : downloaderClasses) {
            final NXTDownloader downloader = getDownloader(c, context);
            downloader.logout();
        }

    }
}
