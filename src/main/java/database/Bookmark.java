/*
 * Holds one row of the BOOKMARK table as plain nullable fields that BookmarkDao reads from a
 * cursor and binds into statements. magID is the column BookmarkDao's relation query filters on to
 * list a magazine's bookmarks, and id stays null until an insert stores the row id through setId.
 */
package database;

/**
 * Entity mapped to table BOOKMARK.
 */
public class Bookmark {

    private Long id;
    private Long creation;
    private String name;
    /**
     * Integer rather than int so a NULL PAGE column survives a round trip; BookmarkDao writes it
     * with bindLong and reads it with getInt.
     */
    private Integer page;
    private String magID;
    private String type;
    private String articleId;

    public Bookmark() {
    }

    public Bookmark(Long id, Long creation, String name, Integer page, String magID, String type, String articleId) {
        this.id = id;
        this.creation = creation;
        this.name = name;
        this.page = page;
        this.magID = magID;
        this.type = type;
        this.articleId = articleId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCreation() {
        return creation;
    }

    public void setCreation(Long creation) {
        this.creation = creation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public String getMagID() {
        return magID;
    }

    public void setMagID(String magID) {
        this.magID = magID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

}
