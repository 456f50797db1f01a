/*
 * Interface pairing start and stop methods, both without arguments or results.
 */
package com.quarinor.phicloud.observer;

public interface Controllable {
    void start();
    void stop();
}
