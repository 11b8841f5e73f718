/*
 * Holds descriptive data for one magazine issue: counts, size in bytes, group and owner ids,
 * flags, two timestamps, a title, five cover image URLs and a share URL. Every field is a boxed
 * type, so null stands for a value not supplied, and each getter and setter reads or writes its
 * field directly without checks. The one exception is purchased, which isPurchased turns from null
 * into false on first read. Magazine.getMagazineCoverAttributesList loads these objects by passing
 * its own magID to MagazineCoverAttributesDao. Instances are either built empty and filled by
 * setters or built at once by the full constructor, whose argument order differs from the field
 * order.
 */
package database;

public class MagazineCoverAttributes {

    private Integer audio;
    private Long bytes;
    private String details;
    private Integer downloads;
    private Integer galleries;
    private Integer groupID;
    private Boolean hasEarlierIssues;
    private Boolean hasIndex;
    private Boolean forSale;
    private Integer links;
    /**
     * This is the value Magazine passes to the MagazineCoverAttributesDao query, so it is what
     * ties a set of attributes to a Magazine.
     */
    private String magID;
    private Integer ownerID;
    private Integer pages;
    private Long publishTimestamp;
    /**
     * Declared next to publishTimestamp here, but it is passed as the 26th constructor argument,
     * after articleCount.
     */
    private Long updateTimestamp;
    private String title;
    private Integer videos;
    private String xsmallCoverUrl;
    private String smallCoverUrl;
    private String mediumCoverUrl;
    private String largeCoverUrl;
    private String xlargeCoverUrl;
    private String magExtID;
    private String groupExternalId;
    private Boolean hasArticles;
    private Integer articleCount;
    private String shareUrl;

    /**
     * Boxed so an instance can hold null, which isPurchased reads as false.
     */
    private Boolean purchased;

    public MagazineCoverAttributes() {
    }

    /**
     * Argument order is not field order: updateTimestamp comes after articleCount, and shareUrl
     * and purchased are last. Callers passing values by position must follow this signature, so,
     * for example, argument 14 is publishTimestamp, 15 is title, 25 is articleCount and 26 is
     * updateTimestamp.
     */
    public MagazineCoverAttributes(Integer audio, Long bytes, String details, Integer downloads, Integer galleries, Integer groupID, Boolean hasEarlierIssues, Boolean hasIndex, Boolean forSale, Integer links, String magID, Integer ownerID, Integer pages, Long publishTimestamp, String title, Integer videos, String xsmallCoverUrl, String smallCoverUrl, String mediumCoverUrl, String largeCoverUrl, String xlargeCoverUrl, String magExtID, String groupExternalId, Boolean hasArticles, Integer articleCount, Long updateTimestamp, String shareUrl, Boolean purchased) {
        this.audio = audio;
        this.bytes = bytes;
        this.details = details;
        this.downloads = downloads;
        this.galleries = galleries;
        this.groupID = groupID;
        this.hasEarlierIssues = hasEarlierIssues;
        this.hasIndex = hasIndex;
        this.forSale = forSale;
        // Assigned as given, so a null argument stays null until isPurchased is first called.
        this.purchased = purchased;
        this.links = links;
        this.magID = magID;
        this.ownerID = ownerID;
        this.pages = pages;
        this.publishTimestamp = publishTimestamp;
        this.updateTimestamp = updateTimestamp;
        this.title = title;
        this.videos = videos;
        this.xsmallCoverUrl = xsmallCoverUrl;
        this.smallCoverUrl = smallCoverUrl;
        this.mediumCoverUrl = mediumCoverUrl;
        this.largeCoverUrl = largeCoverUrl;
        this.xlargeCoverUrl = xlargeCoverUrl;
        this.magExtID = magExtID;
        this.groupExternalId = groupExternalId;
        this.hasArticles = hasArticles;
        this.articleCount = articleCount;
        this.shareUrl = shareUrl;
    }

    public Integer getAudio() {
        return audio;
    }

    public void setAudio(Integer audio) {
        this.audio = audio;
    }

    public Long getBytes() {
        return bytes;
    }

    public void setBytes(Long bytes) {
        this.bytes = bytes;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public Integer getDownloads() {
        return downloads;
    }

    public void setDownloads(Integer downloads) {
        this.downloads = downloads;
    }

    public Integer getGalleries() {
        return galleries;
    }

    public void setGalleries(Integer galleries) {
        this.galleries = galleries;
    }

    public Integer getGroupID() {
        return groupID;
    }

    public void setGroupID(Integer groupID) {
        this.groupID = groupID;
    }

    /**
     * Unlike isPurchased, this getter and the other Boolean getters return null as stored, so
     * callers unboxing to boolean must check for null first.
     */
    public Boolean getHasEarlierIssues() {
        return hasEarlierIssues;
    }

    public void setHasEarlierIssues(Boolean hasEarlierIssues) {
        this.hasEarlierIssues = hasEarlierIssues;
    }

    public Boolean getHasIndex() {
        return hasIndex;
    }

    public void setHasIndex(Boolean hasIndex) {
        this.hasIndex = hasIndex;
    }

    public Boolean getForSale() {
        return forSale;
    }

    public void setForSale(Boolean forSale) {
        this.forSale = forSale;
    }

    /**
     * Reading has a side effect: a null value is replaced by false and stored. Because
     * setPurchased cannot pass null, the field stays non-null after this call.
     */
    public boolean isPurchased() {
        if (purchased == null) {
            purchased = false;
        }
        return purchased;
    }

    /**
     * Takes a primitive that is autoboxed into the Boolean field, so this setter cannot put the
     * field back to null.
     */
    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public Integer getLinks() {
        return links;
    }

    public void setLinks(Integer links) {
        this.links = links;
    }

    public String getMagID() {
        return magID;
    }

    public void setMagID(String magID) {
        this.magID = magID;
    }

    public Integer getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(Integer ownerID) {
        this.ownerID = ownerID;
    }

    public Integer getPages() {
        return pages;
    }

    public void setPages(Integer pages) {
        this.pages = pages;
    }

    /**
     * Returned as stored. Neither timestamp is converted, compared or checked against the other in
     * this class.
     */
    public Long getPublishTimestamp() {
        return publishTimestamp;
    }

    public void setPublishTimestamp(Long publishTimestamp) {
        this.publishTimestamp = publishTimestamp;
    }

    public Long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(Long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getVideos() {
        return videos;
    }

    public void setVideos(Integer videos) {
        this.videos = videos;
    }

    /**
     * The five cover URL fields are independent, and no getter falls back to another size when its
     * own URL is null.
     */
    public String getXsmallCoverUrl() {
        return xsmallCoverUrl;
    }

    public void setXsmallCoverUrl(String xsmallCoverUrl) {
        this.xsmallCoverUrl = xsmallCoverUrl;
    }

    public String getSmallCoverUrl() {
        return smallCoverUrl;
    }

    public void setSmallCoverUrl(String smallCoverUrl) {
        this.smallCoverUrl = smallCoverUrl;
    }

    public String getMediumCoverUrl() {
        return mediumCoverUrl;
    }

    public void setMediumCoverUrl(String mediumCoverUrl) {
        this.mediumCoverUrl = mediumCoverUrl;
    }

    public String getLargeCoverUrl() {
        return largeCoverUrl;
    }

    public void setLargeCoverUrl(String largeCoverUrl) {
        this.largeCoverUrl = largeCoverUrl;
    }

    public String getXlargeCoverUrl() {
        return xlargeCoverUrl;
    }

    public void setXlargeCoverUrl(String xlargeCoverUrl) {
        this.xlargeCoverUrl = xlargeCoverUrl;
    }

    public String getMagExtID() {
        return magExtID;
    }

    public void setMagExtID(String magExtID) {
        this.magExtID = magExtID;
    }

    public String getGroupExternalId() {
        return groupExternalId;
    }

    public void setGroupExternalId(String groupExternalId) {
        this.groupExternalId = groupExternalId;
    }

    public Boolean getHasArticles() {
        return hasArticles;
    }

    public void setHasArticles(Boolean hasArticles) {
        this.hasArticles = hasArticles;
    }

    public Integer getArticleCount() {
        return articleCount;
    }

    public void setArticleCount(Integer articleCount) {
        this.articleCount = articleCount;
    }

    /**
     * Besides this setter, the only way to set this value is the 27th constructor argument.
     */
    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

}
