/*
 * Gson model of the library items answer; per item only file_item_id is mapped, and other fields
 * such as file_name and page are ignored.
 */
package com.zenratra.keosklib.serverapi.viewer;

import java.io.Serializable;
import java.util.List;

/**
 * The PDF file items of a magazine (libraryitems): {"items":[{"file_item_id":…,"file_name":…,"page":…}]}.
 */
public class PdfFileItemIdList implements Serializable {

    private List<PdfFileItem> items;

    public static class PdfFileItem implements Serializable {
        private String file_item_id;

        public String getFileItemId() {
            return file_item_id;
        }
    }
}
