/*
 * Gives read and write access to the label text a graphic shows.
 */
package ilog.views;

/**
 * A graphic object that shows a label.
 */
public interface IlvLabelInterface {

    String getLabel();

    void setLabel(String label);
}
