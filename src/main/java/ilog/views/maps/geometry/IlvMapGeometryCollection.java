/*
 * Keeps sub-geometries by reference in insertion order in an ArrayList, with duplicates allowed;
 * getSubElement indexes that order and an index out of range makes the list throw.
 */
package ilog.views.maps.geometry;

import ilog.views.maps.IlvMapGeometry;

import java.util.ArrayList;

/**
 * A geometry made of other geometries of any kind.
 */
public class IlvMapGeometryCollection
    extends IlvMapGeometry
{
    private ArrayList elements = new ArrayList();

    public int getSubElementCount()
    {
        return elements.size();
    }

    public IlvMapGeometry getSubElement(int i)
    {
        return (IlvMapGeometry)elements.get(i);
    }

    public void addGeometry(IlvMapGeometry geometry)
    {
        elements.add(geometry);
    }

    public void removeAll()
    {
        elements.clear();
    }
}
