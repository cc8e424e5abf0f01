package com.bririlin.bibicargo.model;

import java.io.Serializable;

/**
 * A news item of the message list.
 */
public class News implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String post_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPost_time() {
        return post_time;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }
}
