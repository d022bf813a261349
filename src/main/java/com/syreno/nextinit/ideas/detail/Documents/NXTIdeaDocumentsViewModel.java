/*
 * Drives the documents section of an idea detail screen. It loads an idea's document list through
 * NXTDocumentController, shows it with an inner adapter, and handles row taps, deletes and adds.
 * Tapping a row either opens a link directly or downloads the file through a per-URL
 * NXTDocumentDownloader, then opens the local copy through a FileProvider URI. Download callbacks
 * are posted through a handler and find their row through a URL-to-view map that the adapter
 * refreshes on each bind. Adding a document picks a file, gets an upload URL from one controller
 * and sends the file with a second controller while a progress dialog tracks the bytes.
 * queryDocumentsForIdeaIdentificator must run first, since the stored idea identifier feeds every
 * local path, download and upload.
 */
package com.syreno.nextinit.ideas.detail.Documents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.framework.library.helper.LOG;
import com.framework.library.util.FileHelper;
import com.framework.library.view.NXTFileProgressDialog;
import com.syreno.nextinit.NextinitActivity;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.AlertHelper;
import com.syreno.nextinit.helpers.EventTrackingHelper;
import com.syreno.nextinit.helpers.WeakHandler;
import com.syreno.nextinit.ideas.detail.Documents.Downloaders.NXTDownloadProvider;
import com.syreno.nextinit.ideas.detail.Documents.Upload.controller.NXTIdeaDetailDocumentFileUploadController;
import com.syreno.nextinit.ideas.detail.Documents.Upload.controller.NXTIdeaDetailDocumentUploadUrlController;
import com.syreno.nextinit.ideas.detail.Documents.Upload.model.NXTIdeaDetailDocumentUploadUrlResponse;
import com.syreno.nextinit.managers.StorageAccessManager;
import com.syreno.nextinit.model.NXTIdeaDocument;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves as the UI callback for both the document controller (list, delete, loading, errors) and
 * every document downloader (start, progress, finish, error), so the same instance is handed to
 * both.
 */
public class NXTIdeaDocumentsViewModel implements NXTDocumentController.UI,NXTDocumentDownloadListener {
    private final NextinitBaseFragment fragment;
    private final NXTIdeaDocumentsView docView;
    private NXTDocumentController docController;
    private NXTIdeaDetailDocumentUploadUrlController uploadUrlGetController;
    private NXTIdeaDetailDocumentFileUploadController uploadFileWithUrlController;

    private NXTDocumentsAdapter adapter;
    private NXTIdeaDocument.NXTIdeaDocumentList docList;


    /**
     * Downloaders keyed by document URL. An entry is created the first time a row is bound or
     * tapped and removed only by deleteDocument, so download state survives list refreshes and
     * view recycling.
     */
    private HashMap<String, NXTDocumentDownloader> downloads;
    /**
     * Row views keyed by document URL and held weakly. Each bind moves a recycled view to its new
     * URL, so a lookup gives the row currently showing that document, or nothing.
     */
    private HashMap<String, WeakReference<View>> downloadViews;
    private boolean canEditDocuments;
    /**
     * Set by queryDocumentsForIdeaIdentificator and used to build local download paths,
     * downloaders and the upload URL request; null until that call.
     */
    private String ideaIdentificator = null;
    /**
     * Built on the hosting activity; download callbacks post their view updates through it rather
     * than changing views inside the callback itself.
     */
    private WeakHandler handler;

    private final NXTFilesRepository filesRepository;

    /**
     * Holds the most recent upload dialog; getNewFileProgressDialog replaces it for each upload,
     * and the upload callbacks always reach the latest one through getProgressDialog.
     */
    private NXTFileProgressDialog _progressDlg;

    public NXTIdeaDocumentsViewModel(NextinitBaseFragment frag, View rootView) {
        fragment = frag;
        docView = new NXTIdeaDocumentsView(rootView);
        docView.getAddDocumentBtn().setOnClickListener(addFileClickListener);

        String uploadMaxSizeFormat = fragment.getResources().getString(R.string.com_syreno_nextinit_nextinit_idea_detail_document_upload_max_upload_size);
        // The fixed byte limit is formatted by Formatter into a short, locale-aware size string
        // and inserted into the resource format string.
        docView.getDocumentMaxSizeTextView().setText(String.format(uploadMaxSizeFormat, Formatter.formatShortFileSize(fragment.getContext(), 104857600L)));
        downloads = new HashMap<String, NXTDocumentDownloader>();


        // The cast requires the fragment to be hosted by a NextinitActivity; any other host throws
        // ClassCastException here.
        handler = new WeakHandler((NextinitActivity) fragment.getActivity());
        downloadViews = new HashMap<String, WeakReference<View>>();
        filesRepository = new NXTDeviceFilesDirRepository();
    }

    /**
     * Stores the list, then either creates the adapter on the first call or hands the new array to
     * the existing one, whose setDocs calls notifyDataSetChanged. Views are only touched while the
     * fragment is attached; otherwise the data is kept but height, header, click listener and
     * loading indicator wait for a later call.
     */
    public void setDocList(NXTIdeaDocument.NXTIdeaDocumentList list) {
        docList = list;
        if (adapter == null) {
            adapter = new NXTDocumentsAdapter(list.getDocuments());
        } else {
            adapter.setDocs(list.getDocuments());
        }
        // The adapter is assigned only when the list holds a different one, so repeat calls with
        // new data rely on notifyDataSetChanged alone.
        if (docView.getListAdapter() != adapter) {
            docView.setListViewAdapter(adapter);
        }
        if (fragment.isAdded()) {
            // Height is recomputed from the current items; it must come after setDocs so the new
            // item count is what gets measured.
            NXTIdeaDocumentsView.setListViewHeightBasedOnItems(docView.getList());
            docView.getList().setVisibility(View.VISIBLE);
            // The header is filled with the document count, e.g. a list of 3 documents formats 3
            // into the header string.
            docView.getListTitle().setText(String.format(fragment.getResources().getString(R.string.com_syreno_nextinit_nextinit_idea_detail_documents_list_header), list.getDocuments().length));
            docView.getList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is read from the adapter at the tapped position, so it always
                    // matches the array last given to setDocs.
                    NXTIdeaDocumentsViewModel.this.onElementClick((NXTIdeaDocument) parent.getAdapter().getItem(position));
                }
            });
            hideLoading();
        }
    }
    /**
     * Remembers the idea identifier and shows hasAttachment as the document count, then queries
     * the server only when that value is positive; with 0, no request is made and no loading
     * callback fires. The controller is created once but re-bound to this instance on every call.
     */
    public void queryDocumentsForIdeaIdentificator(String ideaIdentification, int hasAttachment) {
        ideaIdentificator = ideaIdentification;
        docView.setNumDocuments(hasAttachment);
        if (docController == null) {
            docController = new NXTDocumentController(fragment);
        }
        docController.setUi(this);
        if(hasAttachment > 0) {
            docController.queryDocumentsForIdea(ideaIdentification);
        }
    }

    public void setCanEditDocuments(boolean canEdit) {
        canEditDocuments = canEdit;
        // Uses the non-short-circuit &, so StorageAccessManager.canUploadDocuments() is evaluated
        // even when canEdit is false; the add button needs both to be true.
        docView.setCanAddDocuments(StorageAccessManager.canUploadDocuments() & canEdit);
    }

    public void showLoading() {
        docView.showLoading();
    }

    public void hideLoading() {
        docView.hideLoading();
    }

    @Override
    public void onDocumentListOk(NXTIdeaDocument.NXTIdeaDocumentList docList) {
        // Called by the controller when a query completes; setDocList also hides the loading
        // indicator if the fragment is attached.
        setDocList(docList);

    }

    @Override
    public void onError(String error) {
        // Controller errors end the loading state before the alert is shown.
        hideLoading();
        showMessage(error);
    }

    @Override
    public void loading() {
        showLoading();
    }

    @Override
    public void onDeleteDocumentOk(final NXTIdeaDocument doc) {
        EventTrackingHelper.trackEvent(EventTrackingHelper.EventType.EventTrackingTypeIdeaDocumentDelete, doc.getType());
        // Passing 1 forces a new query after a server-side delete, since 0 would skip the request;
        // the view's count shows 1 until the refreshed list arrives.
        queryDocumentsForIdeaIdentificator(ideaIdentificator, 1);
    }

    private NXTFileProgressDialog getNewFileProgressDialog() {
        // Each upload gets a fresh dialog, and the field is overwritten so later progress
        // callbacks reach this dialog rather than an earlier, dismissed one.
        _progressDlg = new NXTFileProgressDialog(fragment.getActivity());
        return _progressDlg;
    }

    private NXTFileProgressDialog getProgressDialog() {
        return _progressDlg;
    }


    public void showMessage(String message){
        AlertHelper.showAlert(fragment.getContext(), message);
    }

    /**
     * Adapter over a plain array; item ids are just positions, so they change whenever setDocs
     * reorders or resizes the array.
     */
    private class NXTDocumentsAdapter extends BaseAdapter {
        private NXTIdeaDocument[] docs;

        public NXTDocumentsAdapter(NXTIdeaDocument[] docs) {
            this.docs = docs;
        }

        public void setDocs(NXTIdeaDocument[] docs) {
            this.docs = docs;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return docs.length;
        }

        @Override
        public Object getItem(int position) {
            return docs[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Context context = parent.getContext();
            NXTIdeaDocumentsView.ViewHolder holder;
            // View-holder reuse: a new row is inflated and tagged with its holder, while a
            // recycled row returns the holder stored in its tag, which getHolderForDocument also
            // reads.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_idea_document_list_item, parent, false);
                holder = new NXTIdeaDocumentsView.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (NXTIdeaDocumentsView.ViewHolder) convertView.getTag();
            }

            final NXTIdeaDocument doc = (NXTIdeaDocument) getItem(position);

            // Each row view is remembered by document URL so download callbacks can find the
            // current row. Because ListView recycles views, any older URL entry for this view is
            // dropped first, and the weak reference lets it be released when the list goes away.
            Iterator<WeakReference<View>> it = downloadViews.values().iterator();
            while (it.hasNext()) {
                if (it.next().get() == convertView) {
                    it.remove();
                }
            }
            downloadViews.put(doc.getUrl(), new WeakReference<View>(convertView));
            holder.name.setText(doc.getName());

            // The calendar's millisecond value is epoch time whatever its time zone, and it is
            // compared with the creation time to produce relative text such as "3 hours ago".
            long now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
            holder.date.setText(DateUtils.getRelativeTimeSpanString(doc.getCreated().getTime(), now, 0));
            holder.size.setText(Formatter.formatShortFileSize(context, doc.getSize()));

            holder.assignFAIconToClipperImageView(holder.docType, doc.getType(), 70, 70);

            // Binding a row creates the document's downloader if none exists, so every document
            // that has been shown has an entry in downloads.
            NXTDocumentDownloader down = downloads.get(doc.getUrl());
            if (down == null) {
                down = new NXTDocumentDownloader(ideaIdentificator, (NextinitActivity) fragment.getActivity(), doc,
                        NXTIdeaDocumentsViewModel.this,
                        NXTDownloadProvider.provideDownloaderImpl(doc, fragment.getActivity()),
                        filesRepository);
                downloads.put(doc.getUrl(), down);
            }
            // Download state runs from 0 to 100 and becomes the icon's clip fraction, e.g. state
            // 45 gives 0.45.
            float percentDownloaded = (float)down.getDownloadedState() / 100f;
            holder.docType.setClip(percentDownloaded);

            String downloadPath = filesRepository.getDownloadPath(context, ideaIdentificator, doc);
            File downloadFile = new File(downloadPath);
            // The delete button shows for editors, and for anyone once a local copy exists so that
            // copy can be removed. Otherwise it is INVISIBLE, keeping its layout space.
            holder.delete.setVisibility((canEditDocuments || downloadFile.exists()) ? View.VISIBLE : View.INVISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is replaced on every bind, so a recycled row deletes the
                    // document it now shows.
                    deleteDocument(doc);
                }
            });
            return convertView;
        }

    }

    /**
     * Links for which shouldDownloadDocument is false open their remote URL. Otherwise state 100
     * opens the local copy, states 1 to 99 report that a download is running, and any other state
     * checks the disk before downloading.
     */
    private void onElementClick(final NXTIdeaDocument doc){
        if(shouldDownloadDocument(doc)) {
            NXTDocumentDownloader down = downloads.get(doc.getUrl());
            int dwnState = down != null ? down.getDownloadedState() : 0;
            if (dwnState == 100) {
                openDocument(doc, true);
            } else if(dwnState > 0 && dwnState < 100){
                showMessage(fragment.getString(R.string.com_syreno_nextinit_nextinit_idea_detail_document_download_file_is_downloading));
            } else {
                String documentPath = filesRepository.getDownloadPath(fragment.getContext(), ideaIdentificator, doc);
                File document = new File(documentPath);
                // A local file counts as complete when the service reports size 0 or the lengths
                // match; e.g. a reported 2048 bytes against a 1024-byte local file starts a fresh
                // download.
                if (document.exists() && (doc.getSize() == 0 || document.length() == doc.getSize())) {
                    openDocument(doc, true);
                } else {
                    // The entry can be missing, e.g. after deleteDocument removed it and the row
                    // has not been rebound yet, so it is recreated here.
                    if (down == null) {
                        down = new NXTDocumentDownloader(ideaIdentificator, (NextinitActivity) fragment.getActivity(), doc,
                                NXTIdeaDocumentsViewModel.this,
                                NXTDownloadProvider.provideDownloaderImpl(doc, fragment.getActivity()),
                                filesRepository);
                        downloads.put(doc.getUrl(), down);
                    }
                    // Progress and completion come back through onStart, onProgress and onFinish,
                    // and onFinish opens the file.
                    down.download();
                }
            }
        } else {
            openDocument(doc, false);
        }
    }

    private void openDocument(NXTIdeaDocument doc, boolean downloaded){
        // Opening is skipped when the activity lacks window focus, so a download that finishes
        // while another window is in front does not launch a viewer.
        if(canModifyActivityView()) {
            Intent intent = getIntentForDocument(doc, downloaded);
            // A null intent means there is no context or no app can handle the file; in the second
            // case getIntentForDocument has already shown the message.
            if (intent != null) {
                // track event before opening
                EventTrackingHelper.trackEvent(EventTrackingHelper.EventType.EventTrackingTypeIdeaDocumentOpen, doc.getType());
                fragment.getContext().startActivity(intent);
            }
        }
    }

    /**
     * The downloader entry is removed, so the next bind or tap starts from a fresh downloader. The
     * local copy is handled first: the server delete runs only when deleted is false and no
     * download was in progress, so removing a downloaded copy leaves the server document in place.
     */
    private void deleteDocument(final NXTIdeaDocument doc) {
        final NXTDocumentDownloader down = downloads.get(doc.getUrl());

        boolean beingDownloaded = false;
        boolean deleted = false;
        if (down != null) {
            beingDownloaded = down.isBeingDownloaded();
            deleted = down.deleteDownloadedDocument();
            downloads.remove(doc.getUrl());
        } else {
            deleted = NXTDocumentDownloader.deleteDownloadedDocument(fragment.getContext(), filesRepository, ideaIdentificator, doc);
        }
        if (!deleted && !beingDownloaded) {
            if (docController != null) {
                docController.deleteDocument(doc);
            }
        }
        // If a row is still bound to this document, it is reset to the not-downloaded look, and
        // delete visibility is recomputed against the disk the same way as in getView.
        NXTIdeaDocumentsView.ViewHolder holder = getHolderForDocument(doc);
        if (holder != null) {
            holder.docType.setClip(0f);
            holder.docType.invalidate();
            holder.downloadPercent.setVisibility(View.GONE);
            String downloadPath = filesRepository.getDownloadPath(fragment.getActivity(), ideaIdentificator, doc);
            File downloadFile = new File(downloadPath);
            holder.delete.setVisibility((canEditDocuments || downloadFile.exists()) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private boolean shouldDownloadDocument(NXTIdeaDocument doc) {
        // Only URLs with this exact prefix skip downloading and are handed to a viewer as a link;
        // every other URL goes through the downloader.
        return !doc.getUrl().startsWith("https://drive.google.com/");
    }

    /**
     * Builds a VIEW intent wrapped in a chooser with an empty title. Remote links use the document
     * URL as data. Downloaded files are exposed through a FileProvider content URI whose authority
     * is the package name plus ".fileprovider", which must match a provider declared for the app.
     */
    private Intent getIntentForDocument(NXTIdeaDocument doc, boolean useDownloadedFile){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        String openTypeTitle = "";

        if(!useDownloadedFile){
            Uri uri = Uri.parse(doc.getUrl());
            intent.setData(uri);
        } else {
            if (fragment.getContext() == null) {
                return null;
            }
            String documentUri = filesRepository.getDownloadPath(fragment.getContext(), ideaIdentificator, doc);
            File documentFile = new File(documentUri);
            // Other apps cannot read the app's private file path, so this content URI plus
            // FLAG_GRANT_READ_URI_PERMISSION is what lets the chosen viewer read the file.
            Uri fileUri = FileProvider.getUriForFile(fragment.getContext(), fragment.getContext().getPackageName()+".fileprovider", documentFile);
            String type = doc.getType();
            // If the type is not specified from service, try and guess from file extension
            if(type == null){
                type = FileHelper.getMimeTypeForFilePath(documentUri);
            }
            if(type!=null) {
                // Lowercasing with a fixed locale keeps a type such as "APPLICATION/PDF" stable
                // whatever the device language, since Android intent matching compares MIME types
                // case-sensitively.
                type = type.toLowerCase(Locale.ENGLISH);
            }
            // Without any type, only the URI is set and receiving apps must work the type out
            // themselves.
            if(type != null){
                intent.setDataAndType(fileUri, type);
            }else {
                intent.setData(fileUri);
            }
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent openIntent = Intent.createChooser(intent, openTypeTitle);
        // The check runs on the inner intent rather than the chooser. When nothing can handle the
        // file, the user is told and null is returned.
        if (intent.resolveActivity(fragment.getContext().getPackageManager()) != null) {
        } else {
            openIntent = null;
            String message = fragment.getContext().getString(R.string.com_syreno_nextinit_nextinit_idea_detail_documents_cannot_open_file_type);
            showMessage(message);
        }
        return openIntent;
    }

    @Override
    public void onStart(final NXTIdeaDocument doc) {
        // The runnable checks the activity again because it may be gone by the time the post runs.
        // It shows 0 percent and makes delete visible while the download runs.
        handler.post( new Runnable() {
            @Override
            public void run() {
                if(fragment == null || fragment.getActivity() == null){
                    return;
                }
                NXTIdeaDocumentsView.ViewHolder holder = getHolderForDocument(doc);
                if(holder!=null) {
                    holder.downloadPercent.setVisibility(View.VISIBLE);
                    holder.downloadPercent.setText(String.format(
                            fragment.getString(R.string.com_syreno_nextinit_nextinit_idea_detail_documents_download_percent), 0));

                    if(holder != null) {
                        holder.delete.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onProgress(final NXTIdeaDocument doc, final int zeroToHundred) {
        // Unlike onStart, progress is dropped whenever the activity lacks window focus. For
        // example, zeroToHundred 37 clips the icon to 0.37 and writes 37 into the percent text.
        handler.post( new Runnable() {
            @Override
            public void run() {
                if(canModifyActivityView()) {
                    NXTIdeaDocumentsView.ViewHolder holder = getHolderForDocument(doc);
                    if (holder != null) {
                        holder.docType.setClip((float) zeroToHundred / 100f);
                        holder.docType.invalidate();
                        holder.downloadPercent.setText(String.format(
                                fragment.getString(R.string.com_syreno_nextinit_nextinit_idea_detail_documents_download_percent), zeroToHundred));
                        holder.downloadPercent.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Returns null when the document was never bound, its row has been recycled for another URL,
     * or the view has been collected.
     */
    private NXTIdeaDocumentsView.ViewHolder getHolderForDocument(NXTIdeaDocument doc){
        NXTIdeaDocumentsView.ViewHolder holder = null;
        WeakReference<View> wr = downloadViews.get(doc.getUrl());
        if(wr!=null){
            View v = wr.get();
            if(v!=null){
                holder = (NXTIdeaDocumentsView.ViewHolder) v.getTag();
            }
        }
        return holder;
    }

    @Override
    public void onFinish(final NXTIdeaDocument doc, File file) {
        // The percent label is hidden whenever the activity exists, but the file opens only with
        // window focus; the download event is tracked in both cases.
        handler.post( new Runnable() {
            @Override
            public void run() {
                if(fragment != null && fragment.getActivity() != null){
                    NXTIdeaDocumentsView.ViewHolder holder = getHolderForDocument(doc);
                    if(holder!=null) {
                        holder.downloadPercent.setVisibility(View.GONE);
                    }
                }
                if(canModifyActivityView()){
                    openDocument(doc, true);
                }
                EventTrackingHelper.trackEvent(EventTrackingHelper.EventType.EventTrackingTypeIdeaDocumentDownload, doc.getType(), doc.getSize());
            }
        });
    }


    @Override
    public void onError(final NXTIdeaDocument doc, final String error) {
        // The row is reset and the message shown only with window focus. The already-downloading
        // error code is replaced with localized text; any other error string is shown as received.
        handler.post( new Runnable() {
            @Override
            public void run() {
                if(canModifyActivityView()) {
                    NXTIdeaDocumentsView.ViewHolder holder = getHolderForDocument(doc);
                    if (holder != null) {
                        holder.docType.setClip(0);
                        holder.downloadPercent.setVisibility(View.GONE);
                    }
                    String drvErr = error;
                    if ("com.syreno.nextinit.ideas.detail.Documents.Downloaders.NXTDownloader.ERROR_CODE_FILE_ALREADY_DOWNLOADING".equals(drvErr)) {
                        drvErr = fragment.getString(R.string.com_syreno_nextinit_nextinit_idea_detail_document_download_file_is_downloading);
                    }
                    showMessage(drvErr);
                }
            }
        });
    }

    /**
     * Opens the storage picker for any MIME type. After a pick, the upload runs as two requests:
     * first an upload URL for the idea, then the file itself sent to that URL.
     */
    private View.OnClickListener addFileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StorageAccessManager.getSingleton().getFile((NextinitActivity) fragment.getActivity(),
                    "*/*",
                    3245, new StorageAccessManager.NXTStorageDocumentPickerHandler() {
                        @Override
                        public void onDocumentPick(NXTIdeaDocument doc) {
                            LOG.d("doc name:"+doc.getName() + " url:"+doc.getUrl() + " size:"+doc.getSize() + " mimetype:"+doc.getType());
                            // The URL controller is created on the first pick only, with the idea
                            // identifier current at that moment; later picks reuse it and only
                            // swap the document through setDocument.
                            if(uploadUrlGetController == null){
                                uploadUrlGetController = new NXTIdeaDetailDocumentUploadUrlController(
                                        fragment,
                                        ideaIdentificator,
                                        new NXTIdeaDetailDocumentUploadUrlController.UI() {
                                            @Override
                                            public void onDocumentUploadUrlGet(NXTIdeaDocument doc, String uploadUrl) {
                                                hideLoading();
                                                long fileSize = doc.getSize();
                                                // A size of 0 or -1 counts as unknown and gives an
                                                // indeterminate dialog; otherwise the dialog's
                                                // maximum is the file size in bytes.
                                                boolean indeterminate =  (fileSize==0 || fileSize == -1)? true : false;
                                                NXTFileProgressDialog progress = getNewFileProgressDialog();
                                                progress.setProgressStyle(indeterminate ? 0 : 1);
                                                progress.setTitle(R.string.com_syreno_nextinit_nextinit_idea_detail_document_upload_uploading_title);

                                                progress.setMessage(doc.getName());
                                                progress.setIndeterminate(indeterminate);
                                                // Not cancelable, so the back key cannot close it;
                                                // only the success and error callbacks dismiss it.
                                                progress.setCancelable(false);
                                                progress.setMaxValue(fileSize);
                                                progress.setCurrentProgress(0);

                                                // Like the URL controller, the upload controller and
                                                // its callbacks are built once and reused for later
                                                // uploads; the callbacks reach the current dialog
                                                // through getProgressDialog.
                                                if (uploadFileWithUrlController == null) {
                                                    uploadFileWithUrlController = new NXTIdeaDetailDocumentFileUploadController(fragment, new NXTIdeaDetailDocumentFileUploadController.NXTIdeaDetailDocumentFileUploadUI() {
                                                        @Override
                                                        public void onIdeaDetailDocumentFileUploadProgress(long totalBytes, long expectedBytes) {
                                                            float ratio = ((float) totalBytes) * 1f / ((float) expectedBytes);
                                                            int progress = (int) ((float) 100 * ratio);
                                                            NXTFileProgressDialog dialog = getProgressDialog();
                                                            if (dialog != null) {
                                                                // The dialog receives raw byte counts because its
                                                                // maximum was set to the file size, e.g. 512 of 2048
                                                                // bytes shows it a quarter full.
                                                                dialog.setCurrentProgress(totalBytes);
                                                            }
                                                        }

                                                        @Override
                                                        public void onIdeaDetailDocumentFileUploadOk(NXTIdeaDetailDocumentUploadUrlResponse response) {
                                                            NXTFileProgressDialog dialog = getProgressDialog();
                                                            if (dialog != null) {
                                                                dialog.dismiss();
                                                            }
                                                            // The tracked type and size come from the document
                                                            // held by the URL controller, which is the one last
                                                            // passed to setDocument.
                                                            NXTIdeaDocument doc = uploadUrlGetController.getDocument();
                                                            EventTrackingHelper.trackEvent(EventTrackingHelper.EventType.EventTrackingTypeIdeaDocumentUpload, doc.getType(), doc.getSize());
                                                            if(docList == null){
                                                                docList = NXTIdeaDocument.NXTIdeaDocumentList.create();
                                                            }
                                                            // The new document is appended from the upload
                                                            // response instead of re-querying the server. A
                                                            // missing list, when no query has delivered one yet,
                                                            // is created first, and setDocList then refreshes
                                                            // the adapter, height and header.
                                                            docList.addDocument(response.getFirstDocument());
                                                            setDocList(docList);
                                                        }

                                                        @Override
                                                        public void onIDeaDetailDocumentFileUploadError(String message) {
                                                            showMessage(message);
                                                            NXTFileProgressDialog dialog = getProgressDialog();
                                                            if (dialog != null && dialog.isShowing()) {
                                                                dialog.dismiss();
                                                            }
                                                        }

                                                        @Override
                                                        public void loading() {
                                                            // The dialog is created in onDocumentUploadUrlGet
                                                            // but shown only when the upload controller reports
                                                            // loading.
                                                            NXTFileProgressDialog dialog = getProgressDialog();
                                                            if (dialog != null) {
                                                                dialog.show();
                                                            }
                                                        }
                                                    });
                                                }

                                                // The picked document's URL field holds the picked
                                                // file's URI, which is parsed and passed as the
                                                // upload source together with its name, type and
                                                // size.
                                                uploadFileWithUrlController.request(uploadUrl, Uri.parse(doc.getUrl()), doc.getName(), doc.getType(), doc.getSize());
                                            }

                                            @Override
                                            public void onDocumentUploadUrlError(NXTIdeaDocument doc, String message) {
                                                hideLoading();
                                                showMessage(message);
                                            }

                                            @Override
                                            public void loading() {
                                                showLoading();
                                            }
                                        },doc);
                            }
                            uploadUrlGetController.setDocument(doc);
                            uploadUrlGetController.request();
                        }
                    }
            );
        }
    };

    /**
     * True only while the fragment has an activity whose window has focus; download callbacks and
     * openDocument use it so they neither update nor launch from a screen that is not in front.
     */
    private boolean canModifyActivityView() {
        return fragment != null
                && fragment.getActivity() != null
                && fragment.getActivity().hasWindowFocus();
    }
}
