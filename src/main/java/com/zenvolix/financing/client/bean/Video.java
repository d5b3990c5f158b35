/*
 * Describes one video entry (ids, room, author, start time, texts, covers, link, counts and
 * duration) and moves it between server JSON and Android Parcels. initFromJson fills it from one
 * object, and fromJsonArray maps an array to a list. writeToParcel and CREATOR.createFromParcel
 * must keep the same field order, with the author Manager travelling last as a Serializable.
 */
package com.zenvolix.financing.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenvolix.financing.bean.user.Manager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Video implements Parcelable {
    private int videoId;
    private int type;
    private String roomId;
    private Manager author;
    private long startAt;
    private String title;
    private String description;
    private int status;
    private String cover;
    private String smallCover;
    private String url;
    private int viewCount;
    private int likeCount;
    private int duration;

    public String getSmallCover() {
        return smallCover;
    }

    public void setSmallCover(String smallCover) {
        this.smallCover = smallCover;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public Manager getAuthor() {
        return author;
    }

    public void setAuthor(Manager author) {
        this.author = author;
    }

    public long getStartAt() {
        return startAt;
    }

    public void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Returns an empty list, never null, for a null or empty array. A slot that is not an object
     * reaches initFromJson as null and yields a Video with default values and no author.
     */
    public static List<Video> fromJsonArray(JSONArray jsonArray){
        List<Video> videos = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0){
            for (int i = 0; i < jsonArray.length(); i++) {
                Video video = new Video();
                video.initFromJson(jsonArray.optJSONObject(i));
                videos.add(video);
            }
        }
        return videos;
    }

    /**
     * Ignores a null object. Otherwise the opt getters turn missing keys into 0 or an empty
     * string, and the author is always a new Manager given the "author" object, or given null when
     * that key is absent or not an object.
     */
    public void initFromJson(JSONObject json) {
        if (json != null){
            setVideoId(json.optInt("id"));
            setType(json.optInt("type"));
            setRoomId(json.optString("roomId"));
            setStartAt(json.optLong("startAt"));
            setTitle(json.optString("title"));
            setDescription(json.optString("description"));
            setStatus(json.optInt("status"));
            setCover(json.optString("cover"));
            setSmallCover(json.optString("smallCover"));
            setUrl(json.optString("url"));
            setViewCount(json.optInt("viewCount"));
            setLikeCount(json.optInt("likeCount"));
            setDuration(json.optInt("duration"));

            Manager manager = new Manager();
            manager.InitValueByJson(json.optJSONObject("author"));
            setAuthor(manager);
        }
    }

    /**
     * Used by fromJsonArray and CREATOR; fields keep their Java defaults until initFromJson or the
     * setters run.
     */
    public Video() {
    }

    /**
     * Returns 0 because the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the thirteen simple fields, then the author last through Java serialization, so
     * Manager must be Serializable. This order is the only schema the reader has.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoId);
        dest.writeInt(type);
        dest.writeString(roomId);
        dest.writeLong(startAt);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(status);
        dest.writeString(cover);
        dest.writeString(smallCover);
        dest.writeString(url);
        dest.writeInt(viewCount);
        dest.writeInt(likeCount);
        dest.writeInt(duration);
        dest.writeSerializable(author);
    }

    /**
     * Recreates a Video through the public setters, reading each value in the exact order
     * writeToParcel wrote it. Swapping two reads of the same type, such as viewCount and
     * likeCount, would silently exchange their values rather than fail.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            Video video = new Video();
            video.setVideoId(source.readInt());
            video.setType(source.readInt());
            video.setRoomId(source.readString());
            video.setStartAt(source.readLong());
            video.setTitle(source.readString());
            video.setDescription(source.readString());
            video.setStatus(source.readInt());
            video.setCover(source.readString());
            video.setSmallCover(source.readString());
            video.setUrl(source.readString());
            video.setViewCount(source.readInt());
            video.setLikeCount(source.readInt());
            video.setDuration(source.readInt());
            // The author is read last to match its position in writeToParcel, and a null author
            // written there comes back as null.
            video.setAuthor((Manager) source.readSerializable());
            return video;
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
