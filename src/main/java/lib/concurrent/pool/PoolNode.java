package lib.concurrent.pool;

/**
 * An element of an ObjectPool: it carries its in-use flag and the link to the next element of the
 * pool's intrusive list.
 */
public interface PoolNode {
    boolean isInUse();

    void setInUse(boolean value);

    Object getNext();

    void setNext(Object node);
}
