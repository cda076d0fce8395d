/*
 * Keeps every PropertyChangeEvent it receives in arrival order, so tests can list the property
 * names heard or fetch the newest event of one name.
 */
package com.jgoodies.binding.extras.tree;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: records the property change events it hears.
 */
public class PropertyLog implements PropertyChangeListener {

    public final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();

    public void propertyChange(PropertyChangeEvent evt) {
        events.add(evt);
    }

    public List<String> names() {
        List<String> names = new ArrayList<String>();
        for (PropertyChangeEvent event : events) {
            names.add(event.getPropertyName());
        }
        return names;
    }

    public PropertyChangeEvent last(String name) {
        // Scans the whole list and keeps overwriting, so the latest match wins; null means no
        // event had that name.
        PropertyChangeEvent found = null;
        for (PropertyChangeEvent event : events) {
            if (event.getPropertyName().equals(name)) {
                found = event;
            }
        }
        return found;
    }
}
