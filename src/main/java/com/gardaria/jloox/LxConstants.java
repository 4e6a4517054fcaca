package com.gardaria.jloox;

public interface LxConstants {
    public int VERSION_ID         = 3,         // Major version id
               REVISION_ID        = 0,         // Revision number
               RELEASE_ID         = 1,         // Release number
               PATCH_ID           = 0;         // Patch id

    /**
     * Joined with '/' so these work as resource paths; IMAGE_BASE is "com/gardaria/jloox/images/".
     */
    public String
        ERROR_SUFFIX = "Error",
        BASE_PACKAGE = "com" + '/' + "gardaria" + '/' + "jloox";

    public String
        IMAGE_BASE = BASE_PACKAGE + '/' + "images" + '/';

    public String
        LABEL_SUFFIX = "Label",
        TIP_SUFFIX   = "Tooltip",
        TITLE_SUFFIX = "Title",
        UNDO_SUFFIX  = "Undo";

    public String
        VERSION      = VERSION_ID + "." + REVISION_ID + "." + RELEASE_ID,
        FULL_VERSION = VERSION    + "." + PATCH_ID;

    public int  NUM_LAYERS = 256;   // Total number of layers
}
