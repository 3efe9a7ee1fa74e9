package com.garrilia.whatsapp.model;

import java.io.Serializable;

/**
 * One status file. fileType 1 is an image and 2 is a video.
 */
public class PrimeModelSaved implements Serializable {

    public int fileType;
    public String filePath;
    public String fileName;
    public boolean isDownloaded;

    public PrimeModelSaved(int fileType, String filePath, String fileName) {
        this.fileType = fileType;
        this.filePath = filePath;
        this.fileName = fileName;
    }
}
