/*
 * Lets Swing ChangeListeners register with and unregister from an implementer.
 */
package com.jgoodies.binding.extras;

import javax.swing.event.ChangeListener;

public interface Changeable {
    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);
}
