// Stand-in for the com.yc.music audio player library, which no registry serves: one track of the play list.
package com.yc.music.model;

public class AudioBean {
    public enum Type { ONLINE }

    private String id;
    private String title;
    private String path;
    private long duration;
    private Type type;
    private long fileSize;
    private String score;
    private boolean read;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public Type getType() { return type; }
    public void setType(Type type) { this.type = type; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
}
