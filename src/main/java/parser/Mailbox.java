/*
 * Passes objects from one thread to another through a single slot guarded by this object's
 * monitor. put waits while the slot is full and take waits while it is empty, each waking the
 * other side through notify only when its waiting flag is set; offer overwrites the slot without
 * waiting. Once close has run, put and offer drop their item and take returns null, even if an
 * item is still stored.
 */
package parser;

// Single-slot handoff between one writer and one reader thread.
public final class Mailbox {
    public Mailbox() {
        this.item = null;
        this.closed = false;
        this.writerWaiting = false;
        this.readerWaiting = false;
        this.filled = 0;
    }

    /**
     * notifyAll wakes every blocked put or take, so they see closed and return.
     */
    public final void close() {
        synchronized (this) {
            this.closed = true;
            if (this.readerWaiting || this.writerWaiting) {
                notifyAll();
            }
        }
    }

    private void clearItem() {
        if (this.item != null) {
            this.item = null;
        }
    }

    private void storeItem(Object msg) {
        this.item = msg;
        this.filled = 1;
    }

    private Object takeItem() {
        Object msg = this.item;
        this.item = null;
        this.filled = 0;
        return msg;
    }

    /**
     * The method is synchronized and also locks this; both use the same monitor, so the inner
     * block adds no separate lock.
     */
    public final synchronized void put(Object msg) {
        synchronized (this) {
            // A loop rather than a single wait, so an early wakeup or a swallowed interrupt just
            // waits again until the slot empties or the box closes.
            while (this.filled >= 1 && !this.closed) {
                try {
                    this.writerWaiting = true;
                    wait();
                }
                catch (Exception ex) {
                }
                this.writerWaiting = false;
            }

            // A put blocked on a full slot returns without storing its item once the box closes.
            if (this.closed) {
                return;
            }

            storeItem(msg);

            // notify wakes a single thread waiting on this monitor, and is skipped when no reader
            // is marked as waiting.
            if (this.readerWaiting && !this.closed) {
                notify();
            }
        }
    }

    // Replaces any pending item without waiting.
    public final synchronized void offer(Object msg) {
        synchronized (this) {
            if (this.closed) {
                return;
            }

            // Any unread item is discarded, so the reader only ever sees the latest offer.
            clearItem();
            storeItem(msg);

            if (this.readerWaiting && !this.closed) {
                notify();
            }
        }
    }

    public final synchronized Object take() {
        synchronized (this) {
            Object msg = null;

            // Waits until an item is stored or the box closes; interrupts are ignored and the
            // condition is rechecked.
            while (this.filled < 1 && !this.closed) {
                try {
                    this.readerWaiting = true;
                    wait();
                }
                catch (Exception ex) {
                }
                this.readerWaiting = false;
            }

            // Closing takes priority over a stored item, which is then never returned.
            if (this.closed) {
                return null;
            }

            msg = takeItem();

            if (this.writerWaiting && !this.closed) {
                notify();
            }
            return msg;
        }
    }

    private Object item = null;
    /**
     * 1 when the slot holds an item and 0 when empty; kept apart from item so that a stored null
     * still counts as present.
     */
    private int filled = 0;
    private boolean readerWaiting = false;
    private boolean writerWaiting = false;
    private boolean closed = false;
}
