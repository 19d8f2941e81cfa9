/*
 * Gathers points into a growable list of point lists, one list per part, and turns them into
 * IlvPointArray objects or a single point array. Callers must call addVector before addPoint:
 * index starts at -1, and addPoint writes to the list at index. clear resets index so the lists
 * can be filled again, and size counts only the lists added since.
 */
package ilog.views.maps.rendering;

import ilog.views.IlvPoint;
import ilog.views.graphic.IlvPointArray;

/**
* Class PointArrayVector 
* Vector of PointVector
*/
final class PointArrayVector
{
    PointVector[] vectors;

    int index = -1;

    PointArrayVector() {
        vectors = new PointVector[1];
        vectors[0] = new PointVector();
    }

    final void addVector() {
        int len = vectors.length;
        index++;
        if (index >= len) {
            PointVector[] tmp = vectors;
            // Capacity grows as 1, 3, 7, 15, so the slot at the new index always exists.
            vectors = new PointVector[len*2 + 1];
            System.arraycopy(tmp, 0, vectors, 0, len);
        }
        vectors[index] = new PointVector();
    }

    final void addPoint(IlvPoint p) {
        vectors[index].add(p);
    }

    final int size() {
        return index+1;
    }

    final void clear() {
        for(int i = 0; i <= index; i++) {
            vectors[i].clear();
        }
        index = -1;
    }

    final IlvPointArray[] toPointArrays() {
        int len = index+1;
        PointVector[] subvectors = vectors;
        IlvPointArray[] result = new IlvPointArray[len];
        for(int i = 0; i < len; i++) {
            result[i] = new IlvPointArray();
            result[i].setPoints(subvectors[i].toArray(), false);
        }
        return result;
    }

    final IlvPoint[] toPoints() {
        return vectors[0].toArray();
    }

}
