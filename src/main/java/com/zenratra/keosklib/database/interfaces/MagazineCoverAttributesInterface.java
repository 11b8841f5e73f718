package com.zenratra.keosklib.database.interfaces;

import database.MagazineCoverAttributes;

import java.util.List;

/**
 * select and delete take the magazine id as a String while insert and update take it as a long.
 */
public interface MagazineCoverAttributesInterface {

    List<MagazineCoverAttributes> select(String magID);
    List<MagazineCoverAttributes> selectAll();
    List<MagazineCoverAttributes> selectByIds(String magIds[]);
    long insert(int sort_id,long magID, String magTitle, int pages, int pixel_x, int pixel_y, boolean free, boolean strelled,
                boolean locked, int bru, String cover_url, int cover_x, int cover_y,
                long sizeInByte,String mag_path, int mag_type, String url_50,String subtitle,String revision_date,String summary,String language,
                String price,String shop_url, boolean hidden,
                int taxmag, long taxid, String authorsWev, boolean noExpoLastSync);
    /**
     * Unlike insert, update has no price parameter, so an update leaves the stored price as the
     * implementation handles it.
     */
    int update(int sort_id,long magID, String magTitle, int pages, int pixel_x, int pixel_y, boolean free, boolean strelled,
               boolean locked, int bru, String cover_url, int cover_x, int cover_y,
               long sizeInByte,String mag_path, int mag_type, String url_50,String subtitle,String revision_date,String summary,String language,
                String shop_url, boolean hidden,
               int taxmag, long taxid, String authorsWev, boolean noExpoLastSync);
    void delete(String magID);
    }
