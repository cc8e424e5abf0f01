/*
 * A read-only list entry filled by Gson. post_time stays as the server's text, so no date parsing
 * happens here.
 */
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

    public String getTitle() {
        return title;
    }

    public String getPost_time() {
        return post_time;
    }
}
