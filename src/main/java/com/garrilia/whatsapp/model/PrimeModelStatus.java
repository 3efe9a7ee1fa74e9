package com.garrilia.whatsapp.model;

/**
 * A status still in WhatsApp's statuses folder.
 */
public class PrimeModelStatus extends PrimeModelSaved {

    public PrimeModelStatus(int fileType, String filePath, String fileName) {
        super(fileType, filePath, fileName);
    }
}
