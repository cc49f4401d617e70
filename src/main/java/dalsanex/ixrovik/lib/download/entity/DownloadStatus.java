/*
 * Tracks the byte progress of a download, downloaded versus total plus a finished flag. It turns
 * this into a whole percentage or a locale-formatted percent string, and can travel through an
 * Android Parcel.
 */
package dalsanex.ixrovik.lib.download.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.NumberFormat;

public class DownloadStatus implements Parcelable {
	public boolean finished = false;

	private long totalSize;
	private long downloadSize;

	public DownloadStatus() {
	}
	public DownloadStatus(long downloadSize, long totalSize) {
		this.downloadSize = downloadSize;
		this.totalSize = totalSize;
	}

    public DownloadStatus(boolean finished, long downloadSize, long totalSize) {
        this.finished = finished;
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    @Override
	public int describeContents() {
		return 0;
	}

    public long getDownloadSize() {
        return downloadSize;
    }

    public long getPercent() {
        // Divides in double and then truncates toward zero, so 512 of 2048 gives 25 and 1023 of
        // 1024 gives 99, not 100. A totalSize of 0 yields 0 instead of dividing by zero.
        return (long) ((this.totalSize==0?0:this.downloadSize*1.0/this.totalSize)*100);
    }

    public String formatPercent() {
        // Passes the fraction (0 when totalSize is 0) because the percent format multiplies by 100
        // itself. With at least two fraction digits, 0.25 prints as 25.00% in a US-style locale.
        Double percent = totalSize==0? 0: this.downloadSize*1.0/this.totalSize;
        NumberFormat percentInstance = NumberFormat.getPercentInstance();
        percentInstance.setMinimumFractionDigits(2);
        return  percentInstance.format(percent);
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    @Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes finished, totalSize, downloadSize in that order, and the Parcel constructor must
		// read them back in exactly this order.
		dest.writeByte(finished ? (byte) 1 : (byte) 0);
		dest.writeLong(totalSize);
		dest.writeLong(downloadSize);
	}

	protected DownloadStatus(Parcel in) {
		finished = in.readByte() != 0;
		this.totalSize = in.readLong();
		this.downloadSize = in.readLong();
	}

    public static final Parcelable.Creator<DownloadStatus> CREATOR = new Parcelable.Creator<DownloadStatus>() {
        @Override
        public DownloadStatus createFromParcel(Parcel source) {
            return new DownloadStatus(source);
        }

        @Override
        public DownloadStatus[] newArray(int size) {
            return new DownloadStatus[size];
        }
    };
}
