/*
 * Holds one MAG_LIST_XML row: a URL string, the XML bytes stored for it, a checksum and a download
 * date, all nullable.
 */
package database;

/**
 * Entity mapped to table MAG_LIST_XML.
 */
public class MagListXML {

    private String urlString;
    /**
     * Returned and stored as the same array reference, with no copy made.
     */
    private byte[] xml;
    private Long checksum;
    /**
     * java.util.Date is mutable and kept by reference, so changing the object returned by
     * getDownloadDate changes this entity too.
     */
    private java.util.Date downloadDate;

    public MagListXML() {
    }

    public MagListXML(String urlString, byte[] xml, Long checksum, java.util.Date downloadDate) {
        this.urlString = urlString;
        this.xml = xml;
        this.checksum = checksum;
        this.downloadDate = downloadDate;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public byte[] getXml() {
        return xml;
    }

    public void setXml(byte[] xml) {
        this.xml = xml;
    }

    public Long getChecksum() {
        return checksum;
    }

    public void setChecksum(Long checksum) {
        this.checksum = checksum;
    }

    public java.util.Date getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(java.util.Date downloadDate) {
        this.downloadDate = downloadDate;
    }

}
