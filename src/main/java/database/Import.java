/*
 * Holds one IMPORT row: a file name, a tag, a PDF size and a magazine id, each nullable and set
 * through plain getters and setters.
 */
package database;

/**
 * Entity mapped to table IMPORT.
 */
public class Import {

    private String fileName;
    private String magTag;
    /**
     * Double rather than double, so the field can be null instead of defaulting to 0.0.
     */
    private Double pdfFileSize;
    private String magID;

    public Import() {
    }

    public Import(String fileName, String magTag, Double pdfFileSize, String magID) {
        this.fileName = fileName;
        this.magTag = magTag;
        this.pdfFileSize = pdfFileSize;
        this.magID = magID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMagTag() {
        return magTag;
    }

    public void setMagTag(String magTag) {
        this.magTag = magTag;
    }

    public Double getPdfFileSize() {
        return pdfFileSize;
    }

    public void setPdfFileSize(Double pdfFileSize) {
        this.pdfFileSize = pdfFileSize;
    }

    public String getMagID() {
        return magID;
    }

    public void setMagID(String magID) {
        this.magID = magID;
    }

}
