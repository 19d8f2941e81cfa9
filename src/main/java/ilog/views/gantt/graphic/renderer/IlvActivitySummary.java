/*
 * Renders a summary activity as three stacked renderers in fixed slots: 0 is the main bar, 1 the
 * start symbol, 2 the end symbol. The constructor builds these defaults in that order, and the
 * getters and setters address the slots by index. Drawing order and tool tip lookup follow the
 * composite rules, so the symbols paint over the bar and take precedence where their bounds
 * overlap it.
 */
package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.IlvActivityGraphic;

import java.awt.Color;

/**
 * This class implements a component that can be used as a renderer for
 * a summary activity: an activity which is composed of several activities
 * to summarize.
 */
public class IlvActivitySummary
    extends IlvActivityCompositeRenderer
{

    public IlvActivitySummary()
    {
        // The anonymous bar always returns the centre text (the activity name), ignoring the start
        // and end edge zones of `IlvActivityBar`.
        IlvActivityBar main = new IlvActivityBar() {
                public String getToolTipText(IlvActivityGraphic ag,
                                             IlvPoint p,
                                             IlvTransformer transformer)
                {
                    return getToolTipCenterText(ag, p, transformer);
                }
            };
        IlvActivityGraphicRenderer startSymbol = new IlvActivitySymbol();
        IlvActivitySymbol endSymbol = new IlvActivitySymbol();
        // The order of the add calls fixes the indexes 0, 1 and 2 that the accessors below rely
        // on.
        addRenderer(main);
        addRenderer(startSymbol);
        addRenderer(endSymbol);
        // A bottom margin of 0.5 leaves the bar in the top half of the row.
        main.setBottomMargin(0.5F);
        main.setBackground(Color.cyan);
        // Empty label
        main.setDisplayedProperty(null);
        // The bar graphic's thickness is set to 0.
        main.setThickness(0);
        startSymbol.setForeground(Color.blue);
        endSymbol.setForeground(Color.blue);
        // Alignment 1: the symbol shows the end time
        endSymbol.setAlignment(1);
    }

    /**
     * Returns the main bar.
     *
     * @return The main bar.
     */
    public IlvActivityRenderer getMainBar()
    {
        // Relies on the constructor having filled slot 0. The value may be any renderer set
        // through `setMainBar`, not necessarily a bar.
        return getRendererAt(0);
    }

    /**
     * Sets the main bar.
     *
     * @param main The new main bar.
     *
     */
    public void setMainBar(IlvActivityRenderer main)
    {
        // A null argument is ignored, so the slot keeps its current renderer.
        setRendererAt(main, 0);
    }

    /**
     * Returns the start symbol.
     *
     * @return The start symbol.
     */
    public IlvActivityRenderer getStartSymbol()
    {
        return getRendererAt(1);
    }

    /**
     * Sets the start symbol.
     *
     * @param startSymbol The start symbol.
     *
     */
    public void setStartSymbol(IlvActivityRenderer startSymbol)
    {
        setRendererAt(startSymbol, 1);
    }

    /**
     * Returns the end symbol.
     *
     * @return The end symbol.
     */
    public IlvActivityRenderer getEndSymbol()
    {
        return getRendererAt(2);
    }

    /**
     * Sets the end symbol.
     *
     * @param endSymbol The end symbol.
     *
     */
    public void setEndSymbol(IlvActivityRenderer endSymbol)
    {
        setRendererAt(endSymbol, 2);
    }
}
