package synchro;

import java.util.Map;

/**
 * Keeps the set of units whose progress is synchronised.
 */
public interface SynchroManager {
    void setObservableUnits(Map observableUnits);
}
