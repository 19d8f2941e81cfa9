package ilog.views.maps;

import java.io.IOException;

/**
 * A feature iterator that can tell the identifier of the next feature and skip it without
 * reading it.
 */
public interface IlvLookAheadFeatureIterator extends IlvMapFeatureIterator {

    /**
     * Returns the identifier of the next feature, or <code>null</code>.
     */
    Object getNextFeatureId() throws IOException;

    /**
     * Skips the next feature.
     * @return whether there was a feature to skip.
     */
    boolean skipNextFeature() throws IOException;
}
