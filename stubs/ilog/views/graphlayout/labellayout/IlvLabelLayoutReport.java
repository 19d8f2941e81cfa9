// Stand-in for the report of the label-layout engine (package
// ilog.views.graphlayout.labellayout), which is not rebuilt here: the map
// labeler places its labels itself and returns one of these after each layout.
package ilog.views.graphlayout.labellayout;

/**
 * The report of a label layout.
 */
public class IlvLabelLayoutReport
{
}
