/*
 * Holds what one download needs. Builder collects the key, URL, folder and file name, and build
 * copies them into a request whose fields can't change afterwards; any field never set stays null.
 */
package com.snail.download;

/** What to download: the address, the folder and file name to put it in, and the key it goes by. */
public class DownloadRequest {

    private final String key;
    private final String url;
    private final String dir;
    private final String fileName;

    private DownloadRequest(Builder builder) {
        key = builder.key;
        url = builder.url;
        dir = builder.dir;
        fileName = builder.fileName;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String getDir() {
        return dir;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Each setter returns the builder so calls chain; build may be called more than once, each
     * time giving a new request with the values set so far.
     */
    public static class Builder {
        private String key;
        private String url;
        private String dir;
        private String fileName;

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setDir(String dir) {
            this.dir = dir;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
