package lib.concurrent.pool;

/**
 * A fixed pool of reusable objects kept in an intrusive list (each node links to the next).
 */
public class ObjectPool<T extends PoolNode> {

    private final T head;

    /** The pool holds head and every node linked from it. */
    public ObjectPool(T head) {
        this.head = head;
    }

    /** The first node that is not in use, now marked in use; null when every node is taken. */
    @SuppressWarnings("unchecked")
    public synchronized T acquire() {
        for (T node = head; node != null; node = (T) node.getNext()) {
            if (!node.isInUse()) {
                node.setInUse(true);
                return node;
            }
        }
        return null;
    }
}
