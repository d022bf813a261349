/*
 * Contract for a source that adds itself to a multipart request under a given key.
 */
package com.framework.library.connection.upload;

import org.apache.http.entity.mime.MultipartEntity;

public interface NXTUploadFile {
    void addToUpload(MultipartEntity reqEntity, String key) throws Exception;
}
