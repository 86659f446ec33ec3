package lt.talrevio.readerFree.adapters;

public class RibbonMenuItem {
	/** The preference key that holds whether menu item id is expanded. */
	public static String getStateForId(int id) {
		// Example: id 7 gives "menu-expanded-7", so there is one key per id.
		return "menu-expanded-" + id;
	}
}
