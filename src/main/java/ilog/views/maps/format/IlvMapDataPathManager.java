/*
 * Static helpers that turn a name from the map settings into either an existing local file path or
 * a URL, falling back to the class path.
 */
package ilog.views.maps.format;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Finds the data files named in map settings, such as style sheets.
 */
public class IlvMapDataPathManager {

    /**
     * Not instantiable; every member is static.
     */
    private IlvMapDataPathManager() {
    }

    /**
     * Returns the path of the existing file <code>path</code>, or <code>null</code>.
     */
    public static String ResolvePath(String path) {
        File file = new File(path);
        return file.isFile() ? file.getPath() : null;
    }

    /**
     * Returns <code>path</code> as a URL, if it is one, or as a resource of the class path;
     * <code>null</code> if it is neither.
     */
    public static URL ResolveURL(String path) {
        try {
            return new URL(path);
        } catch (MalformedURLException e) {
            // A string that is not a URL, such as a bare name or a relative path, is looked up
            // with this class's loader; the result is null when no such resource exists.
            return IlvMapDataPathManager.class.getClassLoader().getResource(path);
        }
    }
}
