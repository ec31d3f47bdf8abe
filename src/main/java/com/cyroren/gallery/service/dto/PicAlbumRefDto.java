/*
 * Maps one album-to-picture link row and builds the index statement for its table.
 */
package com.cyroren.gallery.service.dto;

/**
 * One link between an album and a picture, a row of the albumdto_picinfodto table.
 */
public class PicAlbumRefDto {

    public final static String tbName = "albumdto_picinfodto";// 表名

    /**
     * Builds a CREATE INDEX over albumdto_id, named after the table, so the links of one album can
     * be found through the index.
     */
    public static String getIndexSql() {
        StringBuffer idxSql = new StringBuffer(" CREATE INDEX ");
        idxSql.append(tbName);
        idxSql.append("_indxe ON ");
        idxSql.append(tbName);
        idxSql.append(" ( albumdto_id ); ");

        return idxSql.toString();
    }

    private long albumId;      //专辑id
    private long imageId;      //图片id

    public long getAlbumId() {
        return albumId;
    }

    public long getImageId() {
        return imageId;
    }
}
