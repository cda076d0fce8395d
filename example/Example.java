/*
 * Puts five cities in a sortable list and shows only those with a population of at least 1000
 * through a RowsFilterWrapper. It then sorts that view by population, smallest first, and prints
 * it. Next it builds a four-level chain of place nodes in a TreeListModel, selects the deepest
 * node through SelectionInTree and prints the selection path. In the tests, a sort call is always
 * followed by apply, and the rows are reordered only by apply.
 */
import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;

import com.jgoodies.binding.extras.RowsFilter;
import com.jgoodies.binding.extras.RowsFilterWrapper;
import com.jgoodies.binding.extras.list.SortableArrayListModel;
import com.jgoodies.binding.extras.tree.SelectionInTree;
import com.jgoodies.binding.extras.tree.TreeListModel;

/**
 * A few cities shown through a filter and sorted by population, then a tree of places with one
 * selected through SelectionInTree.
 */
public class Example {

    public static class City {
        private final String name;
        private final int population;

        public City(String name, int population) {
            this.name = name;
            this.population = population;
        }

        public String getName() {
            return name;
        }

        public int getPopulation() {
            return population;
        }

        public String toString() {
            return name + " (" + population + "k)";
        }
    }

    public static void main(String[] args) {
        SortableArrayListModel cities = new SortableArrayListModel(Arrays.asList(
                new City("Lisbon", 545), new City("Madrid", 3332), new City("Oslo", 709),
                new City("Berlin", 3677), new City("Rome", 2873)));
        RowsFilterWrapper largeCities = new RowsFilterWrapper(cities, new RowsFilter() {
            public boolean satisfyFilter(Object object) {
                // Populations are in thousands, as toString's "k" shows, so 1000 means a million.
                // Madrid (3332), Berlin (3677) and Rome (2873) pass, while Lisbon (545) and Oslo
                // (709) are left out.
                return ((City) object).getPopulation() >= 1000;
            }
        });
        // On a list with no sort fields yet, this call makes population the only field, in
        // ascending order. SortableArrayListModelTest traces the same call on "name".
        largeCities.sort("population", false, true);
        // Only apply reorders the rows. The view should then print Rome, Madrid, Berlin.
        largeCities.apply();
        System.out.println("Cities over a million, smallest first: " + largeCities);

        TreeListModel places = new TreeListModel();
        // The root is the empty node that TreeListModel's constructor creates; it gets its user
        // object only here.
        DefaultMutableTreeNode world = (DefaultMutableTreeNode) places.getRoot();
        world.setUserObject("World");
        DefaultMutableTreeNode europe = new DefaultMutableTreeNode("Europe");
        DefaultMutableTreeNode norway = new DefaultMutableTreeNode("Norway");
        DefaultMutableTreeNode oslo = new DefaultMutableTreeNode("Oslo");
        // Each node is inserted at index 0 as the only child of the node above it, which gives
        // World > Europe > Norway > Oslo. Inserting through the model, rather than with node.add,
        // fires DefaultTreeModel's insert events.
        places.insertNodeInto(europe, world, 0);
        places.insertNodeInto(norway, europe, 0);
        places.insertNodeInto(oslo, norway, 0);
        SelectionInTree selection = new SelectionInTree(places);
        // The selection is set by node, and getSelectionPath is read back from the SelectionInTree
        // afterwards.
        selection.setSelection(oslo);
        System.out.println("Selected path: " + selection.getSelectionPath());
    }
}
