/*
 * Holds one row of the ARTICLES table as plain fields with getters and setters; ArticlesDao fills
 * it from a cursor and binds its fields into insert and update statements. Every field is a
 * nullable wrapper or reference, so any column may be NULL, and id stays null until an insert
 * stores the assigned row id back through setId.
 */
package database;

/**
 * Entity mapped to table ARTICLES.
 */
public class Articles {

    private Long id;
    private String externalId;
    /**
     * Raw bytes kept for a BLOB column; the getter and setter hand over this same array reference,
     * with no copy made.
     */
    private byte[] json;
    private Long timestamp;
    private java.util.Date downloadDate;
    private Long articleOverviewID;

    public Articles() {
    }

    public Articles(Long id, String externalId, byte[] json, Long timestamp, java.util.Date downloadDate, Long articleOverviewID) {
        this.id = id;
        this.externalId = externalId;
        this.json = json;
        this.timestamp = timestamp;
        this.downloadDate = downloadDate;
        this.articleOverviewID = articleOverviewID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public byte[] getJson() {
        return json;
    }

    public void setJson(byte[] json) {
        this.json = json;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public java.util.Date getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(java.util.Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    public Long getArticleOverviewID() {
        return articleOverviewID;
    }

    public void setArticleOverviewID(Long articleOverviewID) {
        this.articleOverviewID = articleOverviewID;
    }

}
