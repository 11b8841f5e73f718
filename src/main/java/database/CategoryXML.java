/*
 * Holds one CATEGORY_XML row: a URL string and the XML bytes stored for it, both nullable;
 * CategoryXMLDao copies them to and from the table's two columns.
 */
package database;

/**
 * Entity mapped to table CATEGORY_XML.
 */
public class CategoryXML {

    private String urlString;
    private byte[] xml;

    public CategoryXML() {
    }

    public CategoryXML(String urlString, byte[] xml) {
        this.urlString = urlString;
        this.xml = xml;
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

}
