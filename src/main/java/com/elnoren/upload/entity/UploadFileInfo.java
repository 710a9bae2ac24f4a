/*
 * Holds one upload record and carries it between components as a Parcelable. The Parcel
 * constructor and writeToParcel must keep the same field order and types, and CREATOR connects
 * them for the platform. equals and hashCode use upid alone, so a record keeps its identity while
 * its progress fields change. Everything else is plain getters and setters.
 */
package com.elnoren.upload.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadFileInfo implements Parcelable {
	
	public static final int STATUS_UPLOADING = 0;
	public static final int STATUS_FINISHED = 1;
	public static final int STATUS_PAUSED = 2;
	public static int bookType=1;
	public static int audioType=2;

    private String upid;

    private String title;
    private String autor;
    private String localPath;
    private String abstracts;
    private String booksource;
    private long uploadTime;
    private int completed;
    private int fileType;
    private String uploadUrl;
    private String owner;
    private String md5;
    /**
     * As int values, fileLength and uploadedLength are capped at Integer.MAX_VALUE.
     */
    private int fileLength;
    private int uploadedLength;
    
    /**
     * Reads the fields in exactly the order writeToParcel writes them: six strings, a long, two
     * ints, three strings, then two ints. Changing either side alone shifts every later field.
     */
    public UploadFileInfo(Parcel source) {
		upid = source.readString();
		title = source.readString();
		autor = source.readString();
		localPath = source.readString();
		abstracts = source.readString();
		booksource = source.readString();
		uploadTime = source.readLong();
		completed = source.readInt();
		fileType = source.readInt();
		uploadUrl = source.readString();
		owner = source.readString();
		md5 = source.readString();
		fileLength = source.readInt();
		uploadedLength = source.readInt();
	}
    
    

	public UploadFileInfo() {
	}



	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(upid);
		dest.writeString(title);
		dest.writeString(autor);
		dest.writeString(localPath);
		dest.writeString(abstracts);
		dest.writeString(booksource);
		dest.writeLong(uploadTime);
		dest.writeInt(completed);
		dest.writeInt(fileType);
		
		dest.writeString(uploadUrl);
		dest.writeString(owner);
		dest.writeString(md5);
		dest.writeInt(fileLength);
		dest.writeInt(uploadedLength);
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written to the parcel.
		return 0;
	}
	
	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null, so equals(null) returns false.
		if (!(o instanceof UploadFileInfo)) {
			return false;
		}
		UploadFileInfo m = (UploadFileInfo) o ;
		// Records with the same upid are equal whatever their other fields hold, and two records
		// with a null upid are equal. hashCode follows the same rule, so instances work as hash
		// keys.
		return upid == null ? m.upid == null : upid.equals(m.upid);
	}

	@Override
	public int hashCode() {
		return upid == null ? 0 : upid.hashCode();
	}


    @Override
    public String toString() {
        // Only upid, title, autor, localPath, abstracts, uploadTime and completed are shown. The
        // other fields, such as md5 and owner, are left out of the string.
        return "BestLibsInfo [upid=" + upid + ", title=" + title + ", autor="
                + autor + ", localPath=" + localPath + ", abstracts="
                + abstracts + ", uploadTime=" + uploadTime + ", completed="
                + completed + "]";
    }

    public String getUpid() {
        return upid;
    }

    public void setUpid(String upid) {
        this.upid = upid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAutor() {
        return autor;
    }

    public void setAutor(String autor) {
        this.autor = autor;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }


	public long getUploadTime() {
		return uploadTime;
	}


	public void setUploadTime(long uploadTime) {
		this.uploadTime = uploadTime;
	}


	public int getCompleted() {
		return completed;
	}


	public void setCompleted(int completed) {
		this.completed = completed;
	}


	public String getAbstracts() {
		return abstracts;
	}


	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}


	public String getBooksource() {
		return booksource;
	}


	public void setBooksource(String booksource) {
		this.booksource = booksource;
	}


	public int getFileType() {
		return fileType;
	}


	public void setFileType(int fileType) {
		this.fileType = fileType;
	}


	/**
	 * Android reads this static CREATOR field to rebuild instances. createFromParcel uses the
	 * Parcel constructor, and newArray sizes the typed array.
	 */
	public static final Parcelable.Creator<UploadFileInfo> CREATOR = new Parcelable.Creator<UploadFileInfo>() {

		@Override
		public UploadFileInfo[] newArray(int size) {
			return new UploadFileInfo[size];
		}

		@Override
		public UploadFileInfo createFromParcel(Parcel source) {
			return new UploadFileInfo(source);
		}
	};



	public String getUploadUrl() {
		return uploadUrl;
	}



	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}



	public String getOwner() {
		return owner;
	}



	public void setOwner(String owner) {
		this.owner = owner;
	}



	public String getMd5() {
		return md5;
	}



	public void setMd5(String md5) {
		this.md5 = md5;
	}



	public int getFileLength() {
		return fileLength;
	}



	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}



	public int getUploadedLength() {
		return uploadedLength;
	}



	public void setUploadedLength(int uploadedLength) {
		this.uploadedLength = uploadedLength;
	}

	
}
