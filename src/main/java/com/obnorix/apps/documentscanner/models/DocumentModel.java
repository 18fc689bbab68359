/*
 * Plain holder for one list row, filled by setters and read back by getters. Identity rests only
 * on docFile, so two rows for the same file count as one in lists and hash sets, whatever their
 * thumbnails, dates or types.
 */
package com.obnorix.apps.documentscanner.models;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Objects;

/** One row of a document list: a document folder, a page or a PDF. Equal when the files are. */
public class DocumentModel {

    private File docFile;
    private String fileType;
    private String lastModified;
    private boolean isPDF;
    private Bitmap thumbnail;

    public File getDocFile() {
        return docFile;
    }

    public void setDocFile(File docFile) {
        this.docFile = docFile;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isPDF() {
        return isPDF;
    }

    public void setPDF(boolean PDF) {
        isPDF = PDF;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public boolean equals(Object o) {
        // Two models whose docFile is null are equal, and a subclass instance can equal a plain
        // one because the check uses instanceof rather than getClass.
        return o instanceof DocumentModel && Objects.equals(docFile, ((DocumentModel) o).docFile);
    }

    @Override
    public int hashCode() {
        // Agrees with equals by hashing only docFile, giving 0 when it is null.
        return Objects.hashCode(docFile);
    }
}
