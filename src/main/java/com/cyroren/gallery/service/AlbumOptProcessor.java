/*
 * Declares the contract for submitting album operations and getting their outcomes, along with the
 * request and result objects that travel through it. A caller builds an AlbumOpt with an
 * AlbumResultCallback and calls one of its operation setters. Each of those setters also writes
 * msgType, so the last one called decides which operation the object describes. The object is then
 * passed to submit or to one of the per-operation methods. Results take the shape of an
 * AlbumOptRes, which keeps a reference to the AlbumOpt that produced it and reaches the caller
 * through the callback's deliver. AlbumListener is a separate channel for manager state, progress
 * and album-list notifications.
 */
package com.cyroren.gallery.service;

import android.os.Handler;
import android.util.Pair;

import com.cyroren.gallery.service.dto.AlbumDto;
import com.cyroren.gallery.service.dto.EmptyDto;
import com.cyroren.gallery.service.dto.PicInfoDto;

import java.util.ArrayList;
import java.util.List;

public interface AlbumOptProcessor {
	
	
	public static abstract class OptHandler {
		/**
		 * Package-private abstract method, so only subclasses inside com.cyroren.gallery.service can
		 * implement it.
		 */
		abstract void onResult(EmptyDto edo);
	}

	public static class BaseOpt{
		
	}
	/**
	 * resultCode is meant to hold CODE_OK or CODE_ERROR, but as an int field it starts at 0, which
	 * matches neither until something assigns it.
	 */
	public static class BaseOptRes{
		public  static final int CODE_OK=1;
		public  static final int CODE_ERROR=-1;;
		public  int resultCode;
	}
	/**
	 * 提交图集操作参数，增、删、改、查
	 */

	 static public class AlbumOpt extends BaseOpt{
		
		/**
		 * Operation kinds stored in msgType. The setters below assign only MSG_ALBUM_STATUS,
		 * MSG_SET_ALBUM_IDS, MSG_SET_PICS, MSG_SET_PIC_LIST, MSG_SET_ALBUM_AND_NAME and
		 * MSG_SET_ALBUM_ID; any other kind has to be written to the public msgType field directly.
		 */
		public static final int MSG_OPT_QUERY=1003;
		
		public static final int MSG_ALBUM_STATUS=1004;//变更图集的有效状态
		
		public static final int MSG_INIT=2005; //初始化查询

		public static final int MSG_ADD=2006;//新增图集
		
		public static final int MSG_DELETE=2007;//删除图集
		
		public static final int MSG_RENAME=2008;//重命名图集
		
		public static final int MSG_SET_ALBUM_IDS=2009;
		
		public static final int MSG_SET_PICS=2010;
		
		public static final int MSG_SET_DELETED_PICS=2011;
		
		public static final int MSG_SET_PIC_LIST=2012;
		
		public static final int MSG_SET_ALBUM_AND_NAME=2013;
		
		public static final int MSG_SET_ALBUM_ID=2014;
		
		public static final int MSG_CANCEL=3007;
		
		public static final int MSG_FINISH=3008;

		public static final int TYPE_DEFAULT=4001;
		public static final int TYPE_OTHER=4002;
		
		public static final int LIMIT_SMALL=10;
		public static final int LIMIT_MEDIUM=20;
		public static final int LIMIT_LARGE=50;
		
		/**
		 * Starts at 0, which matches no MSG_ constant, until a setter or a caller assigns it.
		 */
		public int msgType; 
		public int optType=TYPE_DEFAULT;
		
		/**
		 * Written by setAlbumStatus, which maps true to 0 and false to 1.
		 */
		public int albumStatus=0; //0:有效  1：无效

		public int albumType=0;
		private String albumId;//图集ID
		private String albumName;
		
		private int picCnt;//图集照片数
		private long lastImageMs;//图集最后一张照片日长时间
		/**
		 * Starts as an empty list, but setAlbumIds stores the caller's list reference itself, so
		 * later changes the caller makes to that list show up here.
		 */
		List<String> albumIds=new ArrayList<String>();
		
		/**
		 * Needed because setAlbumPics and setDeletedPics both set msgType to MSG_SET_PICS, so this
		 * flag is the only thing that tells the two requests apart.
		 */
		private boolean ifDelPic=false;
		
		List<PicInfoDto> picList=new ArrayList<PicInfoDto>();
		/**
		 * Set only through the constructor; it has no setter.
		 */
		AlbumResultCallback callback;
		
		private Handler managerHandler;
		/**
		 * Independent of msgType: no operation setter touches it, so it stays 0 unless setMsgWhat
		 * is called.
		 */
		private int msgWhat;
		

		public AlbumOpt(AlbumResultCallback cb) {
			super();
			this.callback = cb;
		}
		public void setAlbumId(String id){
			this.albumId=id;
		}
		public String getAlbumId(){
			return albumId;
		}
		public  int getPicCount(){
			return picCnt;
		}
		public void setPicCount(int picCount){
			this.picCnt = picCount;
		}
		
		public long getLastImageMs(){
			return lastImageMs;
		}
		public void setLastImageMs(long imageMs){
			this.lastImageMs = imageMs;
		}
		
		/**
		 * Example: setAlbumStatus("a", false) leaves albumId "a", albumStatus 1 and msgType
		 * MSG_ALBUM_STATUS.
		 */
		public void setAlbumStatus(String albumId,boolean albumStatus){
			this.msgType = MSG_ALBUM_STATUS;
			if(albumStatus){
				this.albumStatus=0;
			}else{
				this.albumStatus=1;
			}
			this.albumId=albumId;
		}
				
		public void setAlbumIds(List<String> albumIds){
			msgType = MSG_SET_ALBUM_IDS;
			this.albumIds=albumIds;
		}
		public List<String> getAlbumIds(){
			return albumIds;
		}
		
		public void setPicList(List<PicInfoDto> lists){
			msgType = MSG_SET_PIC_LIST;
			this.picList=lists;
		}
		public void setAlbumPics(String albumId,List<PicInfoDto> lists){
			msgType = MSG_SET_PICS;
			this.albumId=albumId;
			this.picList=lists;
			this.ifDelPic = false;
		}
		/**
		 * Same msgType as setAlbumPics; only ifDelPic becomes true, so any consumer must check
		 * isIfDelPic to treat the list as deletions.
		 */
		public void setDeletedPics(String albumId,List<PicInfoDto> lists){
			msgType = MSG_SET_PICS;
			this.albumId=albumId;
			this.picList=lists;
			this.ifDelPic = true;
		}
		
		public void setAlbumAndName(String albumId,String albumName){
			msgType = MSG_SET_ALBUM_AND_NAME;
			this.albumId=albumId;
			this.albumName=albumName;
		}
		public String getAlbumName(){
			return albumName;
		}
		
		public boolean isIfDelPic() {
			return ifDelPic;
		}
		
		public List<PicInfoDto> getPicList(){
			return picList;
		}
		/**
		 * Unlike setAlbumId, this also switches msgType to MSG_SET_ALBUM_ID, and it leaves every
		 * other field as it was.
		 */
		public void  setAlbumIdOnly(String albumId){
			msgType =MSG_SET_ALBUM_ID;
			this.albumId = albumId;
		}
		public int getMsgWhat() {
			return msgWhat;
		}
		public void setMsgWhat(int msgWhat) {
			this.msgWhat = msgWhat;
		}
		/**
		 * Protected, so only subclasses or code in this package can attach the handler.
		 */
		protected void setManagerHandler(Handler managerHandler){
			this.managerHandler = managerHandler;
		}
		public Handler getManagerHandler(){
			return managerHandler;
		}
		@Override
		public String toString() {
			return "AlbumOpt [msg_type=" + msgType + ", album_status="
					+ albumStatus + ", album_type=" + albumType + ", albumId="
					+ albumId + ", albumName=" + albumName + ", picCnt="
					+ picCnt + ", lastImageMs=" + lastImageMs + ", albumIds="
					+ albumIds + ", ifDelPic=" + ifDelPic + ", picList="
					+ picList + ", cb=" + callback + ", managerH="
					+ managerHandler + ", msg_what=" + msgWhat
					+ ", toString()=" + super.toString() + "]";
		}
		
		
	 }
	
	/**
	 * 图集操作的结果
	 */
	static public class AlbumOptRes extends BaseOptRes{
		/**
		 * Ties each result back to the request that produced it, so a callback can read the
		 * request's msgType and ids.
		 */
		AlbumOpt originOpt;//原始的提交操作参数
		public AlbumOptRes(AlbumOpt originOpt) {
			super();
			this.originOpt = originOpt;
		}
		public AlbumOpt getOriginOpt() {
			return originOpt;
		}
		/**
		 * albums, photos and album stay null until their setters run, while datedImageList starts
		 * as an empty, non-null list.
		 */
		List<AlbumDto> albums;
		List<PicInfoDto> photos; 
		AlbumDto album;
		private List<Pair<Long, List<PicInfoDto>>> datedImageList = new ArrayList<Pair<Long,List<PicInfoDto>>>();
		
		
		public List<AlbumDto> getAlbums() {
			return albums;
		}



		public void setAlbums(List<AlbumDto> albums) {
			this.albums = albums;
		}



		public List<PicInfoDto> getPhotos() {
			return photos;
		}



		public void setPhotos(List<PicInfoDto> photos) {
			this.photos = photos;
		}



		public void setAlbum(AlbumDto album) {
			this.album = album;
		}

		public AlbumDto getAlbum() {
			return album;
		}

		public List<Pair<Long, List<PicInfoDto>>> getDatedImageList() {
			return datedImageList;
		}

		/**
		 * Replaces the list reference outright, so passing null makes getDatedImageList return
		 * null.
		 */
		public void setDatedImageList(
				List<Pair<Long, List<PicInfoDto>>> datedImageList) {
			this.datedImageList = datedImageList;
		}


		@Override
		public String toString() {
			return "AlbumOptRes [orignOpt=" + originOpt + ", albums=" + albums
					+ ", photos=" + photos + ", album=" + album
					+ ", datedImageList=" + datedImageList + ", toString()="
					+ super.toString() + "]";
		}
		
	}
	
	/**
	 * STATE_ constants are the values passed to onState, and PROGRESS_ constants are the type
	 * values passed to onProgress.
	 */
	public static interface AlbumListener {
		static final int STATE_IDLE=101;
		static final int STATE_RUNNING=102;
		static final int STATE_DONE=103;
		static final int STATE_FAILED=104;
		
		static final int PROGRESS_START=201;
		static final int PROGRESS_END=202;
		
		/**
		 * 图集管理器状态通知
		 */
		public void onState(int state);
		
		/**
		 * 图集任务进度通知
		 * @param type  PROGRESS_START / PROGRESS_END
		 */
		public void onProgress(int type, double progress);


		///////////图集通知/////
		/**
		 * 图集初始化/重新载入通知
		 */
		public void onAlbumsLoaded(List<AlbumDto> albums);
		/**
		 * 图集变化通知
		 */
		public void onAlbumsChanged(List<AlbumDto> albums);
		
		
	}

	public static interface AlbumResultCallback {
		void deliver(AlbumOptRes res);

	}
	
	
	public int mapCode(int code);

	public int submit(AlbumOpt albumOpt);
	
	public int submitIds(List<Long> ids);
	
	public int addPics(AlbumOpt ao);
	public int removePics(AlbumOpt ao);
	public int clearAlbum(AlbumOpt ao);
	
	public int renameAlbum(AlbumOpt ao);//重命名图集
	
	public int setCover(AlbumOpt ao);//设置封面
	
	public int refreshAlbum(AlbumOpt ao);//刷新图集
	
	public int shareAlbum(AlbumOpt ao);//分享操作
	
	public int collectAlbum(AlbumOpt ao);

	
	

}
