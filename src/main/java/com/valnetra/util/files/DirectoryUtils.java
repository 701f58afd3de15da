package com.valnetra.util.files;

import java.io.File;

public class DirectoryUtils
{
    /**
     * Create the folder if it doesn't exist
     *
     * @param path path of the folder
     * @return true if the folder exists or was created, otherwise false
     */
    public static boolean ensureDirectory(String path)
    {
        File file = new File(path);
        // Short-circuits, so mkdirs runs only when no folder is at the path; an existing plain
        // file makes mkdirs fail, so it returns false.
        return file.isDirectory() || file.mkdirs();
    }
}
