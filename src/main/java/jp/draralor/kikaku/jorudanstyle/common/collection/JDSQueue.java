/*
 * FIFO queue built on JDSLimitArray. enqueue appends under the size cap, so an overflowing enqueue
 * drops the oldest entry. dequeue removes and returns the head, or null when the queue is empty.
 */
package jp.draralor.kikaku.jorudanstyle.common.collection;

public class JDSQueue<E> extends JDSLimitArray<E> {

    public JDSQueue(int size) {
        super(size);
    }

    public void enqueue(E object) {
        add(object);
    }

    public E dequeue() {
        E res = firstObject();
        removeFirstObject();
        return res;
    }

}
