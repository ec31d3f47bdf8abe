/*
 * A LitePal-persisted album record that can also be passed between Android components as a
 * Parcelable. It carries the album's unique id string, type and status codes, picture count,
 * display texts, time span, timestamps and an attached picture list. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, ending with the typed picture list.
 * Equality and hashing use only albumId, compared without regard to case. isPhotoContained and
 * removePic match pictures by image id, not by object identity.
 */
package com.cyroren.gallery.service.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class AlbumDto extends DataSupport implements Parcelable {
    
    /**
     * The table name is the simple class name, "AlbumDto".
     */
    public final static String tbName = AlbumDto.class.getSimpleName();// 表名
    
    /**
     * Values for the status field.
     */
    public final static int ENUM_ALBUM_STATUS_TEMP = 0;
    public final static int ENUM_ALBUM_STATUS_NO_FINISH = 1;
    public final static int ENUM_ALBUM_STATUS_FINISHED  = 2;
    public final static int ENUM_ALBUM_STATUS_DELETE  = 3;

    /**
     * Values for the type field.
     */
    public final static int ENUM_ALBUM_TYPE_MOMENT  =  1001;    //当下
    public final static int ENUM_ALBUM_TYPE_TRAVEL  =  1002;    //旅行
    public final static int ENUM_ALBUM_TYPE_STORY   =  1003;    //人物
    public final static int ENUM_ALBUM_TYPE_SELF    =  1004;    //自定义
    public final static int ENUM_ALBUM_TYPE_ALL_NOT_MOMENT   =  1005;    //所有非当下

    public final static int status_show = 0;   //正常显示
    public final static int status_hide = 1;   //隐藏
    
    /**
     * Builds a CREATE INDEX statement on the albumid column; with tbName "AlbumDto" it yields "
     * CREATE INDEX AlbumDto_indxe ON AlbumDto ( albumid ); ".
     */
    public static String getIndexSql() {
        StringBuffer idxSql = new StringBuffer(" CREATE INDEX ");
        idxSql.append(tbName);
        idxSql.append("_indxe ON ");
        idxSql.append(tbName);
        idxSql.append(" ( albumid ); ");

        return idxSql.toString();
    }

    /**
     * Excluded from LitePal columns by ignore = true, but still written to and read from the
     * parcel.
     */
    @Column(ignore = true)
    private int id;


    public int getCollect_status() {
        return collect_status;
    }

    public void setCollect_status(int collect_status) {
        this.collect_status = collect_status;
    }

    private List<PicInfoDto> pics;

    public List<PicInfoDto> getPics() {
        return pics;
    }

    public void setPics(List<PicInfoDto> pics) {
        this.pics = pics;
    }

    /**
     * Must be unique in the table. It defaults to "" so equals and hashCode work on a fresh
     * instance, though setAlbumId or a parcel read can replace it.
     */
    @Column(unique = true)
    private String  albumId          = "";       //专辑id标识
    private int     type;                       //专辑类型 1001当下，1002旅行，1003人物，1004自定义
    private int     status           = 0;       //专辑状态，取值见ENUM_ALBUM_STATUS_*
    private int     collect_status;             //专辑收藏状态 0未收藏 1收藏
    private int     pic_cnt          = 0;       //专辑中图片数量
    /**
     * This annotation applies to name, the field declared just below the blank line.
     */
    @Column(unique = false)

    private String  name             = "";      //专辑名称
    private String  address          = "";      //专辑地址（如果图片没有位置信息则为“”）
    private String  time_str         = "";      //时间字符串  格式如：今天/昨天/n天前/n月n日

    private int     template_id;                //模板id
    private long    start_time;                 //专辑开始时间
    private long    end_time;                   //专辑结束时间
    /**
     * Both timestamps default to construction time; the Parcel constructor overwrites them with
     * the sent values.
     */
    private long    create_time      = System.currentTimeMillis();; //创建时间
    private long    modify_time      = System.currentTimeMillis();; //最后一次修改时间

    public long getCreate_time() {
        return create_time;
    }


    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }


    public long getModify_time() {
        return modify_time;
    }


    public void setModify_time(long modify_time) {
        this.modify_time = modify_time;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPic_cnt() {
        return pic_cnt;
    }

    public void setPic_cnt(int pic_cnt) {
        this.pic_cnt = pic_cnt;
    }

    public int getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(int template_id) {
        this.template_id = template_id;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTime_str() {
        return time_str;
    }

    public void setTime_str(String time_str) {
        this.time_str = time_str;
    }


    @Override
    public String toString() {
        return "AlbumDto [id=" + id + ", uniqueId=" + albumId + ", type=" + type + ", status=" + status
                + ", collect_status=" + collect_status + ", picCnt=" + pic_cnt + ", AlbumName=" + name + ", address=" + address
                + ", time_str=" + time_str + ", template_id=" + template_id + ", startTime="
                + start_time + ", endTime=" + end_time
                + ", create_time=" + create_time + ", modify_time=" + modify_time
                 + ", pics=" + pics + "]";
    }

    public AlbumDto() {

    }

    public static final Creator<AlbumDto> CREATOR = new Creator<AlbumDto>() {
        @Override
        public AlbumDto createFromParcel(Parcel in) {
            return new AlbumDto(in);
        }

        @Override
        public AlbumDto[] newArray(int size) {
            return new AlbumDto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel stores no field names, only order. Any added field must go at the same position here
     * and in the Parcel constructor, or every later read shifts.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(albumId);
        parcel.writeInt(type);
        parcel.writeInt(status);
        parcel.writeInt(collect_status);
        parcel.writeInt(pic_cnt);
        parcel.writeString(name);
        parcel.writeString(address);
        parcel.writeString(time_str);
        parcel.writeInt(template_id);
        parcel.writeLong(start_time);
        parcel.writeLong(end_time);
        parcel.writeLong(create_time);
        parcel.writeLong(modify_time);
        parcel.writeTypedList(pics);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; the picture list is rebuilt
     * through PicInfoDto.CREATOR, and a list written as null comes back null.
     */
    public AlbumDto(Parcel in) {
        id = in.readInt();
        albumId = in.readString();
        type = in.readInt();
        status = in.readInt();
        collect_status = in.readInt();
        pic_cnt = in.readInt();
        name = in.readString();
        address = in.readString();
        time_str = in.readString();
        template_id = in.readInt();
        start_time = in.readLong();
        end_time = in.readLong();
        create_time = in.readLong();
        modify_time = in.readLong();
        pics = in.createTypedArrayList(PicInfoDto.CREATOR);
    }

    /**
     * Scans the list and returns true at the first picture whose image id equals dto's; a null or
     * empty list gives false.
     */
    public boolean isPhotoContained(PicInfoDto dto){
        boolean ifContain = false;
        if(pics != null && pics.size() != 0){
            for(PicInfoDto pic : pics){
                if(pic.getImage_id() == dto.getImage_id()){
                    ifContain = true;
                    break;
                }
            }
        }
        return ifContain;
    }

    /**
     * Walks the list by index and removes entries whose image id matches dto's; a null or empty
     * list is left untouched.
     */
    public void removePic(PicInfoDto dto){
        if(pics != null && pics.size() != 0){
            for(int i = 0; i < pics.size(); i++){
                if(pics.get(i).getImage_id() == dto.getImage_id()){
                    pics.remove(i);
                }
            }
        }
    }

    /**
     * Only albumId is compared, without regard to case; all other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AlbumDto)) return false;
        AlbumDto that = (AlbumDto) o;
        return albumId.equalsIgnoreCase(that.getAlbumId());
    }

    /**
     * Lowercases with Locale.ROOT so ids that are equal ignoring case share a hash, e.g. "AB12"
     * and "ab12" both hash as "ab12".
     */
    @Override
    public int hashCode() {
        return albumId.toLowerCase(Locale.ROOT).hashCode();
    }
}
