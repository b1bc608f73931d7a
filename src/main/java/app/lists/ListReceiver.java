package app.lists;

import java.util.List;

/**
 * Receives a list of intermediate results.
 */
public interface ListReceiver {
    void receive(List list);
}
