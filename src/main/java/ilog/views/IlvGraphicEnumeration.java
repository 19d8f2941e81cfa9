/*
 * Yields graphic objects one at a time; check hasMoreElements before each nextElement.
 */
package ilog.views;

/**
 * An enumeration of graphic objects.
 */
public interface IlvGraphicEnumeration {

    boolean hasMoreElements();

    IlvGraphic nextElement();
}
