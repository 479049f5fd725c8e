/*
 * Holds form fields and files for a multipart request, collected through a Builder. The parts are
 * exposed by getters rather than as string content, since content returns an empty string. Files
 * are grouped by form key, and each entry is a map holding a filename and a File.
 */
package com.selmelin.push.sdk.http.body;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MultipartBody implements Body {

    private Map<String, String> formFields;

    private Map<String, List<Map<String, Object>>> files;

    @Override
    public String content() {
        return "";
    }

    public Map<String, List<Map<String, Object>>> getFiles() {
        return files;
    }

    public Map<String, String> getFormFields() {
        return formFields;
    }

    /**
     * Keeps the builder's own maps, so addFile calls made on the same builder after build also
     * appear in this body.
     */
    private MultipartBody(Builder builder) {
        formFields = builder.formFields;
        files = builder.files;
    }

    public static class Builder {

        private Map<String, String> formFields = new HashMap<>();

        private Map<String, List<Map<String, Object>>> files = new ConcurrentHashMap<>();

        public Builder addFile(String key, String filename, File file) {
            Map<String, Object> fileItem = new HashMap<>();
            fileItem.put("filename", filename);
            fileItem.put("file", file);
            // A repeated key appends to the existing list in call order. A null key throws,
            // because ConcurrentHashMap rejects null keys.
            List<Map<String, Object>> fileList = files.get(key);
            if (fileList == null) {
                fileList = new ArrayList<>();
            }
            fileList.add(fileItem);
            files.put(key, fileList);
            return this;
        }

        public MultipartBody build() {
            return new MultipartBody(this);
        }
    }
}
