/*
 * Declares a CoreActivity subclass that adds no behaviour of its own.
 */
package lt.talrevio.readerFree;

public class CategoryListActivity extends CoreActivity {}
