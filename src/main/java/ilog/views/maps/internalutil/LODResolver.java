/*
 * Turns paths read from a document into file paths relative to that document's location, when the
 * document is a local file.
 */
package ilog.views.maps.internalutil;

import java.io.File;
import java.net.URI;
import java.net.URL;

/**
 * Resolves the file names stored by tile loaders against the document they were read from.
 */
public class LODResolver {

    private LODResolver() {
    }

    /**
     * Returns <code>path</code> resolved against <code>documentBase</code> when the path is
     * relative and the base is a file URL; otherwise returns <code>path</code> unchanged.
     */
    public static String ResolvePath(URL documentBase, String path) {
        // Absolute paths, null arguments and bases that do not use the file protocol are returned
        // as given.
        if (path == null || documentBase == null || new File(path).isAbsolute()
            || !"file".equals(documentBase.getProtocol()))
            return path;
        try {
            // URI resolution drops the last segment of the base: base file:/maps/doc.ivl and path
            // tiles/a.dat give /maps/tiles/a.dat. Separators become slashes, and the
            // multi-argument URI constructor quotes characters such as spaces.
            return new File(documentBase.toURI()
                .resolve(new URI(null, null, path.replace(File.separatorChar, '/'), null)))
                .getPath();
        } catch (Exception e) {
            // Any failure, such as a malformed base URI, falls back to the unresolved path.
            return path;
        }
    }
}
