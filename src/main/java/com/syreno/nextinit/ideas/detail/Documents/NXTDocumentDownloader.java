package com.syreno.nextinit.ideas.detail.Documents;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import cn.aigestudio.downloader.bizs.DLManager;

import com.framework.library.activity.NXTPermissionRequestHandler;
import com.syreno.nextinit.NextinitActivity;
import com.syreno.nextinit.ideas.detail.Documents.Downloaders.NXTDownloader;
import com.syreno.nextinit.ideas.detail.Documents.Downloaders.NXTFileDownloaderListener;
import com.syreno.nextinit.model.NXTIdeaDocument;

import java.io.File;

/**
 * This class makes possible manage the download file actions (start, start of existing file or delete)
 */
public class NXTDocumentDownloader
{
    private final static String TAG = NXTDocumentDownloader.class.getSimpleName();

    /**
     * Public constructor used to build an instance of downloader
     *
     * @param act                 NextinitActivity
     * @param doc                 NXTIdeaDocument
     * @param downloadListener    NXTDocumentDownloadListener
     * @param downloader          NXTDownloader
     * @param fileRepository NXTFilesRepository
     */
    public NXTDocumentDownloader(String ideaId, NextinitActivity act, NXTIdeaDocument doc, NXTDocumentDownloadListener downloadListener, NXTDownloader downloader, NXTFilesRepository fileRepository)
    {
        this.activity = act;
        this.doc = doc;
        this.ideaId = ideaId;
        this.downloadListener = downloadListener;
        this.downloader = downloader;
        this.filesRepository = fileRepository;

        // Re-attaches this instance's listener to a download already in progress for the same URL,
        // so progress keeps reaching the new listener.
        if(this.downloader.isCurrentlyBeingdownloaded(doc.getUrl()))
        {
            this.downloader.updateListener(doc.getUrl(), fileDownloadListener);
        }
    }

    /**
     * Sets the download configurator used by the download manager
     * @param c Context
     * @param configurator Configurator
     */
    public final static void setURLConfigurator(Context c, DLManager.NXTDownloadConfigurator configurator)
    {
        DLManager.getInstance(c.getApplicationContext()).setDownloadConfigurator(configurator);
    }


    /**
     * This method deletes a downloaded document. Please be aware when this method is used, that maybe other file existing
     * into directory and is not removed
     * @return true only when the file is removed successfully
     */
    public boolean deleteDownloadedDocument()
    {
        //Cancel download if it is being downloaded
        downloader.cancelDownload(doc.getUrl());

        boolean deleted = false;
        String file = filesRepository.getDownloadPath(activity, ideaId, doc);
        File f = new File(file);
        if(f.exists())
            deleted = f.delete();
        //Delete also directory when empty
        String[] remaining = f.getParentFile().list();
        if(remaining==null || remaining.length==0)
            f.getParentFile().delete();
        return deleted;
    }

    public boolean isBeingDownloaded()
    {
        return downloader.isCurrentlyBeingdownloaded(doc.getUrl());
    }

    public static boolean deleteDownloadedDocument(Context c, NXTFilesRepository filesRepository, String ideaIdentificator, NXTIdeaDocument doc)
    {
        boolean deleted = false;
        String file = filesRepository.getDownloadPath(c, ideaIdentificator, doc);
        File f = new File(file);
        if(f.exists())
            deleted = f.delete();
        //Delete also directory when empty
        String[] remaining = f.getParentFile().list();
        if(remaining==null || remaining.length==0)
            f.getParentFile().delete();
        return deleted;
    }
    /**
     * This method is used in order to know the current state of doc
     * @return DocumentState
     */
    public int getDownloadedState()
    {
        // The state is computed from the URL, the expected local path and the declared size of the
        // document.
        return downloader.getDownloadState(doc.getUrl(), filesRepository.getDownloadPath(activity, ideaId, doc), doc.getSize());
    }

    /**
     * This method is used in order to start the download of the document
     */
    public void download()
    {
        // Without an activity nothing is downloaded and no listener event is sent.
        if(activity!=null)
            realDownload();
    }

    private void realDownload()
    {
        String ideaDir = filesRepository.getDownloadDir(activity, ideaId, doc);
        // The file name is taken from the full download path so it matches the name used by
        // deleteDownloadedDocument and getDownloadedState.
        String fileName = new File(filesRepository.getDownloadPath(activity, ideaId, doc)).getName();
        downloader.downloadFrom(doc.getUrl(), ideaDir, fileName, doc.getSize(), fileDownloadListener);
    }

    private final NextinitActivity activity;

    private final NXTIdeaDocument doc;
    private final String ideaId;
    private final NXTDocumentDownloadListener downloadListener;
    private final NXTDownloader downloader;
    private final NXTFilesRepository filesRepository;
    /**
     * Forwards each download event with this document attached, skipping events when no listener
     * was given.
     */
    private NXTFileDownloaderListener fileDownloadListener = new NXTFileDownloaderListener()
    {
        @Override
        public void onStart()
        {
            if(downloadListener!=null)
                downloadListener.onStart(doc);
        }

        @Override
        public void onProgress(int progress)
        {
            if(downloadListener!=null)
                downloadListener.onProgress(doc, progress);
        }

        @Override
        public void onFinish(File file)
        {
            if(downloadListener!=null)
                downloadListener.onFinish(doc, file);
        }

        @Override
        public void onError(String error)
        {
            if(downloadListener!=null)
                downloadListener.onError(doc, error);
        }
    };
    private NXTPermissionRequestHandler permissionHandler = new NXTPermissionRequestHandler()
    {
        @Override
        public String getRequestPermissionRationaleDescription(String permission)
        {
            return "";
        }

        @NonNull
        @Override
        public Context getContext()
        {
            return activity.getApplicationContext();
        }

        @Override
        public String[] getPermissionsRequested()
        {
            return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        @Override
        public void onRequestPermissionResult(String[] permissions, int[] grantResults)
        {

            // The download starts only if every requested permission is granted; a null result
            // array counts as granted.
            boolean granted = true;
            if(grantResults!=null)
                for (int i=0;i<grantResults.length;i++)
                    granted&=grantResults[i]== PackageManager.PERMISSION_GRANTED;
            if(granted)
                realDownload();
        }
    };

}
