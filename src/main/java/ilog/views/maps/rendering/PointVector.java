/*
 * Holds points in an array that starts with ten slots and doubles when full. clear only resets the
 * count, and toArray copies just the first count entries.
 */
package ilog.views.maps.rendering;

import ilog.views.IlvPoint;

/**
* Class PointVector 
* Vector of IlvPoint
*/
final class PointVector
{
    IlvPoint[] points = new IlvPoint[10];
    int count = 0;
    
    final void add(IlvPoint p) {
        int i = count;
        if (i >= points.length) {
            IlvPoint[] tmp = points;
            // Doubling 10 slots gives 20, then 40.
            points = new IlvPoint[i*2];
            System.arraycopy(tmp, 0, points, 0, i);
        }
        points[i] = p;
        count = i+1;
    }

    final void clear() {
        count = 0;
    }
    
    final IlvPoint[] toArray() {
        IlvPoint[] tab = new IlvPoint[count];
        System.arraycopy(points, 0, tab, 0, count);
        return tab;
    }

    final int size() {
        return count;
    }
}
