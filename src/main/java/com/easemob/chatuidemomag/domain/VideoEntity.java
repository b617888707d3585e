/*
 * A plain record of one video: its ID, title, file path, duration and size.
 */
package com.easemob.chatuidemomag.domain;

public class VideoEntity {
    public int    ID;
    public String title;
    public String filePath;
    public int    duration;
    public int    size;
  
}
