/*
 * Pairs a mode key, such as "learning" or "back" as set by ListModeMenu, with the display name
 * read from a string resource; both values can be changed through setters.
 */
package sylarix.co.jp.bookviewer.entity;

import java.io.Serializable;

public class ModeMenuItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mMode;

    private String mName;

    public ModeMenuItem(String mode, String name) {
        this.mMode = mode;
        this.mName = name;
    }

    public String getMode() {
        return mMode;
    }

    public void setMode(String mMode) {
        this.mMode = mMode;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }
}
