/*
 * Holds the string fields of one file or folder entry and lets it pass between Android components
 * as a Parcelable. writeToParcel writes the fifteen fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. The framework uses CREATOR to rebuild instances
 * from a parcel. The getters, setters and toString add no logic.
 */
package com.quarinor.phicloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implementing Parcelable lets instances be put into Intent extras and Bundles.
 */
public class HtmlParamsBean implements Parcelable{
	
	private String source_terminal;// 源头（终端标识）

	private String thumbnail;// 缩略图（小图）

	/**
	 * star is kept as a string, and this class does not check which values it may hold.
	 */
	private String star;// 是否收藏

	private String mime;// 文件类型

	private String mtime;// 修改时间

	private String uid;// 用户uid

	private String size;// 文件大小

	private String share_url;// 分享地址

	private String name;// 文件或者文件夹名字

	private String guid;// guid

	private String ctime;// 创建时间

	private String filehash;// 文件哈希值

	private String thumbnail_big;// 缩略图（大图）

	private String share_download_url;// 分享文件下载地址
	
	private String key;// key

	public String getCtime() {
		return ctime;
	}

	public String getFilehash() {
		return filehash;
	}

	public String getGuid() {
		return guid;
	}

	public String getKey() {
		return key;
	}

	public String getMime() {
		return mime;
	}

	public String getMtime() {
		return mtime;
	}

	public String getName() {
		return name;
	}

	public String getShare_download_url() {
		return share_download_url;
	}

	public String getShare_url() {
		return share_url;
	}

	public String getSize() {
		return size;
	}

	public String getSource_terminal() {
		return source_terminal;
	}

	public String getStar() {
		return star;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getThumbnail_big() {
		return thumbnail_big;
	}

	public String getUid() {
		return uid;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setFilehash(String filehash) {
		this.filehash = filehash;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public void setMtime(String mtime) {
		this.mtime = mtime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShare_download_url(String share_download_url) {
		this.share_download_url = share_download_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setSource_terminal(String source_terminal) {
		this.source_terminal = source_terminal;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setThumbnail_big(String thumbnail_big) {
		this.thumbnail_big = thumbnail_big;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		// Lists all fifteen fields for logging; a null field prints as null.
		return "HtmlParamsBean{" +
				"source_terminal='" + source_terminal + '\'' +
				", thumbnail='" + thumbnail + '\'' +
				", star='" + star + '\'' +
				", mime='" + mime + '\'' +
				", mtime='" + mtime + '\'' +
				", uid='" + uid + '\'' +
				", size='" + size + '\'' +
				", share_url='" + share_url + '\'' +
				", name='" + name + '\'' +
				", guid='" + guid + '\'' +
				", ctime='" + ctime + '\'' +
				", filehash='" + filehash + '\'' +
				", thumbnail_big='" + thumbnail_big + '\'' +
				", share_download_url='" + share_download_url + '\'' +
				", key='" + key + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors, which holds because only strings are
		// written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the parcel layout, and it must match the read order in the Parcel
		// constructor field by field. A new field must go at the same position in both places; a
		// mismatch silently shifts every later value into the wrong field.
		dest.writeString(this.source_terminal);
		dest.writeString(this.thumbnail);
		dest.writeString(this.star);
		dest.writeString(this.mime);
		dest.writeString(this.mtime);
		dest.writeString(this.uid);
		dest.writeString(this.size);
		dest.writeString(this.share_url);
		dest.writeString(this.name);
		dest.writeString(this.guid);
		dest.writeString(this.ctime);
		dest.writeString(this.filehash);
		dest.writeString(this.thumbnail_big);
		dest.writeString(this.share_download_url);
		dest.writeString(this.key);
	}

	/**
	 * Reads the fifteen strings in the order writeToParcel wrote them. readString gives back null
	 * for a null that was written, so null fields survive the round trip.
	 */
	protected HtmlParamsBean(Parcel in) {
		this.source_terminal = in.readString();
		this.thumbnail = in.readString();
		this.star = in.readString();
		this.mime = in.readString();
		this.mtime = in.readString();
		this.uid = in.readString();
		this.size = in.readString();
		this.share_url = in.readString();
		this.name = in.readString();
		this.guid = in.readString();
		this.ctime = in.readString();
		this.filehash = in.readString();
		this.thumbnail_big = in.readString();
		this.share_download_url = in.readString();
		this.key = in.readString();
	}

	/**
	 * The Parcelable contract requires a public static field named CREATOR. Without it, reading
	 * this type back from an Intent fails at runtime.
	 */
	public static final Creator<HtmlParamsBean> CREATOR = new Creator<HtmlParamsBean>() {
		@Override
		public HtmlParamsBean createFromParcel(Parcel source) {
			return new HtmlParamsBean(source);
		}

		@Override
		public HtmlParamsBean[] newArray(int size) {
			// Returns an array of the requested length filled with nulls, which the framework then
			// fills.
			return new HtmlParamsBean[size];
		}
	};
}
