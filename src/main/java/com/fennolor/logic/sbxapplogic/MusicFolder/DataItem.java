/*
 * Holds four private nullable fields, all initially null, with no accessors.
 */
package com.fennolor.logic.sbxapplogic.MusicFolder;

public class DataItem {

    private Integer primaryIndex = null;
    private String title = null;
    private String subtitle = null;
    private Integer sortOrder = null;

}
