package com.galvinex.solat.directory.entity.google;

import java.io.Serializable;

/**
 * "opening_hours" of a Places result. open_now stays null when the response leaves it out.
 */
public class Opening_hours implements Serializable {
    private Boolean open_now;

    public void setOpen_now(Boolean open_now) {
        this.open_now = open_now;
    }

    public Boolean getOpen_now() {
        return open_now;
    }
}
