/*
 * Plain data holder for one TEMP row with a magazine ID, an owner ID and a size, each nullable and
 * set through the full constructor or the setters.
 */
package database;

/**
 * Entity mapped to table TEMP.
 */
public class Temp {

    private String magID;
    private Integer ownerID;
    private Long size;

    /**
     * Leaves all three fields null.
     */
    public Temp() {
    }

    public Temp(String magID, Integer ownerID, Long size) {
        this.magID = magID;
        this.ownerID = ownerID;
        this.size = size;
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

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

}
