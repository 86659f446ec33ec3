/*
 * Declares an empty class with no fields or methods.
 */
package lt.talrevio.readerFree;

public class TVStationSelectActivity {
}
