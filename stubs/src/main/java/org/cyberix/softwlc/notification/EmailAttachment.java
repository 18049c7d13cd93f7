// Stand-in for the notification gateway client library: a file attached to an e-mail.
package org.cyberix.softwlc.notification;

public class EmailAttachment {
    private final String fileName;
    private final String mimeType;
    private byte[] data;
    private int fileSize;

    public EmailAttachment(String fileName, String mimeType, byte[] data, int fileSize) {
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.data = data;
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
