// Stand-in for the Pgyer SDK's release description bean (com.pgyersdk.javabean.AppBean), filled by
// UpdateManagerListener.getAppBeanFromString. Only the values the app reads are kept.
package com.pgyersdk.javabean;

public class AppBean {

    private String releaseNote;
    private String downloadURL;

    public String getReleaseNote() {
        return releaseNote;
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }
}
