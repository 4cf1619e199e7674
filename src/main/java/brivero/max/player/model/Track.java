/*
 * Video record passed between screens as a Parcelable extra. It holds string fields plus a video
 * flag and writes them to a Parcel in a fixed order, which the Parcel constructor reads back in
 * the same order.
 */
package brivero.max.player.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video of the lists and the player
 */
public class Track implements Parcelable {

	private String id;
	private String title;
	private String path;
	private String type;
	private String channelId;
	private String channelTitle;
	private String duration;
	private String publishedAt;
	private String thumbnailURL;
	private String albumId;
	private boolean video;

	/**
	 * Empty track with every field null and the flag false, filled in through the setters.
	 */
	public Track() {
	}

	/**
	 * The reads must follow writeToParcel field for field; adding a field to only one side shifts
	 * every later value into the wrong field.
	 */
	protected Track(Parcel in) {
		id = in.readString();
		title = in.readString();
		path = in.readString();
		type = in.readString();
		channelId = in.readString();
		channelTitle = in.readString();
		duration = in.readString();
		publishedAt = in.readString();
		thumbnailURL = in.readString();
		albumId = in.readString();
		// The flag travels as one byte, 1 for true and 0 for false, because it is written with
		// writeByte.
		video = in.readByte() != 0;
	}

	/**
	 * Parcelable needs this static CREATOR to rebuild tracks from intents, such as the EXTRA_TRACK
	 * extras the activities read.
	 */
	public static final Creator<Track> CREATOR = new Creator<Track>() {
		@Override
		public Track createFromParcel(Parcel in) {
			return new Track(in);
		}

		@Override
		public Track[] newArray(int size) {
			return new Track[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special contents are declared.
		return 0;
	}

	/**
	 * Strings may be null; writeString and readString carry null through.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(path);
		dest.writeString(type);
		dest.writeString(channelId);
		dest.writeString(channelTitle);
		dest.writeString(duration);
		dest.writeString(publishedAt);
		dest.writeString(thumbnailURL);
		dest.writeString(albumId);
		dest.writeByte((byte) (video ? 1 : 0));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** The name shown in menus and dialogs: the title */
	public String getName() {
		return title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelTitle() {
		return channelTitle;
	}

	public void setChannelTitle(String channelTitle) {
		this.channelTitle = channelTitle;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getPublishedAt() {
		return publishedAt;
	}

	public void setPublishedAt(String publishedAt) {
		this.publishedAt = publishedAt;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public boolean isVideo() {
		return video;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}
}
