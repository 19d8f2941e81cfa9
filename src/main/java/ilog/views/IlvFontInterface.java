/*
 * Gives read and write access to the font a graphic uses.
 */
package ilog.views;

import java.awt.Font;

/**
 * A graphic object that draws with a font.
 */
public interface IlvFontInterface {

    Font getFont();

    void setFont(Font font);
}
