/*
 * ArrayList capped at a fixed length: when add pushes it past the cap, the oldest element is
 * dropped. It also adds first and last accessors that return null on an empty list, and removals
 * that do nothing when the list is empty.
 */
package jp.draralor.kikaku.jorudanstyle.common.collection;

import java.util.ArrayList;

public class JDSLimitArray<E> extends ArrayList<E> {

    private int mSize;

    public JDSLimitArray(int size) {
        super();
        mSize = size;
    }

    /**
     * With a cap of 3 holding [a,b,c], add(d) leaves [b,c,d]. Only this single-element add applies
     * the cap. The method returns super.add's result even when an element was evicted.
     */
    @Override
    public boolean add(E object) {
        boolean res = super.add(object);
        if(size() > mSize) {
            remove(0);
        }
        return res;
    }

    public void removeFirstObject() {
        if(size() == 0) {
            return ;
        }
        remove(0);
    }

    public void removeLastObject() {
        if(size() == 0) {
            return ;
        }
        remove(size() - 1);
    }

    /**
     * A null result can also mean the first element itself is null.
     */
    public E firstObject() {
        return size() == 0 ? null : get(0);
    }

    public E lastObject() {
        return size() == 0 ? null : get(size() - 1);
    }

}
