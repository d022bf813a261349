/*
 * Adds a local file, named by its path, to a multipart request either as a Base64 text part or as
 * a raw file part, depending on the public uploadType field. The caller sets both public fields
 * directly before calling addToUpload. The static base64String helper reads the whole file into
 * memory before encoding it.
 */
package com.framework.library.connection.upload;

import com.framework.library.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class NXTUploadFileBase implements NXTUploadFile {
    public enum UploadType {
        BASE64,
        BINARY,
        OTHER
    }
    public String file;
    public UploadType uploadType;
    @Override public void addToUpload(MultipartEntity reqEntity, String key) throws Exception {
        // With uploadType OTHER or null, neither branch runs and no part is added for the key.
        if(uploadType == UploadType.BASE64) {
            String base64Str = base64String(this.file);
            reqEntity.addPart(key, new StringBody(base64Str));
        } else if(uploadType == UploadType.BINARY){
            File f = new File(this.file);
            reqEntity.addPart(key, new FileBody(f));
        }
    }
    public static final String base64String(String fileName)
    {
        FileInputStream inputStream = null;
        try
        {
            inputStream = new FileInputStream(fileName);
        }
        catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
            // A missing file yields an empty string, so a BASE64 upload then sends an empty text
            // part instead of throwing.
            return "";
        }
        byte[] buffer = new byte[8192];
        int bytesRead;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try
        {
            // Copies in 8192-byte chunks until read returns -1; after an IOException, the bytes
            // read so far are still encoded.
            while ((bytesRead = inputStream.read(buffer)) != -1)
            {
                output.write(buffer, 0, bytesRead);
            }
            inputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return Base64.encodeToString(output.toByteArray(), 0);

    }
}
