package com.zensalor.checkit.model;

/**
 * Metadata for one synced file. The fields are package-private, so code in this package can read
 * or write them without the accessors. Numeric fields start at 0 and strings at null until set.
 */
public class SyncRecord {
    String path;
    String name;
    long timestamp;
    long size;
    long count;
    long version;
    String url;
    String mimeType;
    String hash;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getPath() {
        return path;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getHash() {
        return hash;
    }

    public String getMimeType() {
        return mimeType;
    }
}
