package com.sytevel.orienteering.libtrans.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * One transfer (download or upload) and its progress. The fields are public because the task that
 * runs the transfer updates them in place; ITransMrg.add sets id.
 */
public class TransNode {

    public enum TransType {
        Download, Upload
    }

    public enum TransNetwork {
        OnlyWifi, Any
    }

    public enum TransStatus {
        Pending, Running, Paused, Canceled, Failed, Succeed
    }

    public String id;
    public TransType transType;
    public TransNetwork transNetwork = TransNetwork.Any;
    public TransStatus transStatus = TransStatus.Pending;
    /**
     * Lets the manager restart a Pending or Failed task by itself when Wi-Fi comes back.
     */
    public boolean autoActive = true;
    /**
     * A download resumes from the bytes already in localPath instead of starting over.
     */
    public boolean supportBreakpoint;
    public long completeSize;
    public long totalSize;
    public String localPath;
    public String url;
    public String mime;
    public String partName;
    /**
     * The server's reply body, set by uploads.
     */
    public String response;
    public Map<String, String> postFields = new HashMap<>();
    public Map<String, String> headers = new HashMap<>();

    public String getId() {
        return id;
    }

    public TransStatus getTransStatus() {
        return transStatus;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public static class Builder {
        private final TransNode node = new TransNode();

        public Builder url(String url) {
            node.url = url;
            return this;
        }

        public Builder local(String path) {
            node.localPath = path;
            return this;
        }

        public Builder download() {
            node.transType = TransType.Download;
            return this;
        }

        public Builder supportBreakpoint() {
            node.supportBreakpoint = true;
            return this;
        }

        public Builder onlyWifi() {
            node.transNetwork = TransNetwork.OnlyWifi;
            return this;
        }

        public TransNode build() {
            return node;
        }
    }
}
