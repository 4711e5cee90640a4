/*
 * Receives AudioFocusHelper's focus reports; canDuck is true only for duckable loss.
 */
package com.mivorio.dev468896.app507361;

public interface AudioFocusListener {
    void onFocusGained();
    void onFocusLost(boolean canDuck);
}
