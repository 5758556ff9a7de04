package com.cyvalix.gatosoft.cyvalix;

/**
 * One row of a music list; the lists show only its title, so the service's id and play time are
 * not kept.
 */
public class ResultProperty {

    private String title;

    public ResultProperty(String id, String title, String time) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
