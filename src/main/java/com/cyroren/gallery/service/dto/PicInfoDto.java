/*
 * A LitePal row and Parcelable carrier for one picture's file, capture time, size, coordinates and
 * resolved address. Instances cross thread or process boundaries through writeToParcel and the
 * Parcel constructor, which must keep the same field order. The albums link is not parceled.
 * equals and hashCode rest only on image_id, so two instances with the same media store id are
 * interchangeable in lists, hash sets and contains checks.
 */
package com.cyroren.gallery.service.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * One picture of the media store, stored in the picture table. Two pictures are equal when they
 * have the same image_id (the media store id).
 */
public class PicInfoDto extends DataSupport implements Parcelable {

    public final static String tbName = PicInfoDto.class.getSimpleName();// 表名

    /**
     * Builds a CREATE INDEX statement over image_id, named after the table.
     */
    public static String getIndexSql() {
        StringBuffer idxSql = new StringBuffer(" CREATE INDEX ");
        idxSql.append(tbName);
        idxSql.append("_indxe ON ");
        idxSql.append(tbName);
        idxSql.append(" ( image_id ); ");

        return idxSql.toString();
    }

    private long    id;                         //数据库行id
    private long    image_id;                   //媒体库图片id
    /**
     * String fields start empty rather than null, so a fresh instance passes TextUtils.isEmpty
     * checks and concatenation without null handling.
     */
    private String  path             = "";      //图片路径
    private long    imageTime;                  //拍摄时间（毫秒）
    private long    fileCreateTime;             //文件修改时间（毫秒）
    private String  thumbNailPath    = "";      //缩略图路径
    private int     width;
    private int     height;
    /**
     * lat and lon are floats; PicInfoGeoTask treats any value within 1 of zero as having no
     * coordinate.
     */
    private float   lat;
    private float   lon;
    /**
     * PicInfoGeoTask sets this to 1 when it applies an address from the coordinate service.
     */
    private int     ifGetLoc;                   //是否已获取地址
    private String  country          = "";
    private String  province         = "";
    /**
     * An empty city marks a photo as unlocated for PicInfoGeoTask and keeps it out of travel
     * albums. It may hold a province or district name when the service gave no city.
     */
    private String  city             = "";
    private String  district         = "";
    private String  street           = "";
    private String  poiType          = "";
    private int     flag;                       //1: DCIM目录下的图片

    // The other side of AlbumDto.pics: it makes the link many-to-many, so LitePal keeps it in
    // the albumdto_picinfodto table.
    private List<AlbumDto> albums;

    /**
     * LitePal builds the rows it reads through a public no-argument constructor.
     */
    public PicInfoDto() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getImage_id() {
        return image_id;
    }

    public void setImage_id(long image_id) {
        this.image_id = image_id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getImageTime() {
        return imageTime;
    }

    public void setImageTime(long imageTime) {
        this.imageTime = imageTime;
    }

    public long getFileCreateTime() {
        return fileCreateTime;
    }

    public void setFileCreateTime(long fileCreateTime) {
        this.fileCreateTime = fileCreateTime;
    }

    public String getThumbNailPath() {
        return thumbNailPath;
    }

    public void setThumbNailPath(String thumbNailPath) {
        this.thumbNailPath = thumbNailPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLon() {
        return lon;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public int getIfGetLoc() {
        return ifGetLoc;
    }

    public void setIfGetLoc(int ifGetLoc) {
        this.ifGetLoc = ifGetLoc;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPoiType() {
        return poiType;
    }

    public void setPoiType(String poiType) {
        this.poiType = poiType;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * The factory Android uses to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<PicInfoDto> CREATOR = new Creator<PicInfoDto>() {
        @Override
        public PicInfoDto createFromParcel(Parcel in) {
            return new PicInfoDto(in);
        }

        @Override
        public PicInfoDto[] newArray(int size) {
            return new PicInfoDto[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order is the wire format: the Parcel constructor reads fields in exactly this
        // order. A new field must go in the same place in both methods. albums is not written, so
        // a parceled copy has no album links.
        parcel.writeLong(id);
        parcel.writeLong(image_id);
        parcel.writeString(path);
        parcel.writeLong(imageTime);
        parcel.writeLong(fileCreateTime);
        parcel.writeString(thumbNailPath);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeFloat(lat);
        parcel.writeFloat(lon);
        parcel.writeInt(ifGetLoc);
        parcel.writeString(country);
        parcel.writeString(province);
        parcel.writeString(city);
        parcel.writeString(district);
        parcel.writeString(street);
        parcel.writeString(poiType);
        parcel.writeInt(flag);
    }

    /**
     * Reads in the order writeToParcel wrote. A single mismatch shifts every later field into the
     * wrong member.
     */
    public PicInfoDto(Parcel in) {
        id = in.readLong();
        image_id = in.readLong();
        path = in.readString();
        imageTime = in.readLong();
        fileCreateTime = in.readLong();
        thumbNailPath = in.readString();
        width = in.readInt();
        height = in.readInt();
        lat = in.readFloat();
        lon = in.readFloat();
        ifGetLoc = in.readInt();
        country = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        street = in.readString();
        poiType = in.readString();
        flag = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) returns false.
        if (!(o instanceof PicInfoDto)) return false;
        PicInfoDto that = (PicInfoDto) o;
        // Only image_id is compared. Instances with different paths, addresses or row ids still
        // count as equal, and two instances that both have image_id 0 are equal too.
        return image_id == that.getImage_id();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does, so equal objects always
        // hash alike. For example, image_id 5 hashes to 5.
        return (int) (image_id ^ (image_id >>> 32));
    }
}
