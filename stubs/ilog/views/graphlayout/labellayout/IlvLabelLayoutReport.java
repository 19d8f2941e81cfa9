package ilog.views.graphlayout.labellayout;

/**
 * Stand-in for the report of the label-layout engine (package
 * ilog.views.graphlayout.labellayout), which is not rebuilt here. The map
 * labeler returns one after each layout; it tells how many labels were
 * placed.
 */
public class IlvLabelLayoutReport
{
    private final int labelCount;

    public IlvLabelLayoutReport(int labelCount)
    {
        this.labelCount = labelCount;
    }

    public int getLabelCount()
    {
        return labelCount;
    }
}
