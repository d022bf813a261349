/*
 * Streams the content behind an Android content Uri into a multipart request without copying it to
 * a file first. The constructor only stores its arguments. addToUpload opens the descriptor
 * through the Context's ContentResolver. The declared length of the part comes from the given size
 * or, when that size is unknown, from the descriptor's stat size.
 */
package com.framework.library.connection.upload;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;

public class NXTUploadUriStream implements NXTUploadFile {

    private final Context c;
    private final Uri uri;
    private final String mimetype;
    private final String filename;
    private long fileSize;

    public NXTUploadUriStream(Context c, Uri uri, String mimetype, String filename) {
        this(c, uri, mimetype, filename, -1);
    }
    public NXTUploadUriStream(Context c, Uri uri, String mimetype, String filename, long fileSize) {
        this.c = c;
        this.uri = uri;
        this.mimetype = mimetype;
        // filename must be non-null; it is trimmed and its spaces become underscores, so " my
        // photo 1.jpg " becomes "my_photo_1.jpg".
        this.filename = filename.trim().replace(" ", "_");
        this.fileSize = fileSize;
    }

    @Override
    public void addToUpload(MultipartEntity reqEntity, String key) throws Exception {
        ParcelFileDescriptor parcelFileDescriptor =
                c.getContentResolver().openFileDescriptor(uri, "r");

        FileDescriptor fileDescriptor =
                parcelFileDescriptor.getFileDescriptor();
        // Both 0 and -1 mean unknown, and the looked-up size is stored back in the field, so later
        // calls reuse it.
        if(fileSize == 0 || fileSize == -1) {
            fileSize = parcelFileDescriptor.getStatSize();
        }
        InputStream is = new FileInputStream(fileDescriptor);
        InputStreamBody streamBody;
        // An empty or null mimetype uses the constructor without a content type.
        if(TextUtils.isEmpty(mimetype)) {
            streamBody = new NXTUploadInputStreamBody(is, filename, fileSize);
        } else {
            streamBody = new NXTUploadInputStreamBody(is, mimetype, filename, fileSize);
        }
        reqEntity.addPart(key, streamBody);
    }
    private static class NXTUploadInputStreamBody extends InputStreamBody {

        private final long size;

        private NXTUploadInputStreamBody(InputStream is, String filename, long size) {
            super(is, filename);
            this.size = size;
        }

        private NXTUploadInputStreamBody(InputStream is, String mimetype, String filename, long size) {
            super(is, mimetype, filename);
            this.size = size;
        }

        @Override
        public long getContentLength() {
            // InputStreamBody reports -1 for an unknown length, and only then is the stored size
            // substituted.
            long superLength = super.getContentLength();
            if(superLength == -1) {
                superLength = size;
            }
            return superLength;
        }
    }
}
