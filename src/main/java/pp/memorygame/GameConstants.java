/*
 * Two mutable static fields shared app-wide: a string and counter.
 */
package pp.memorygame;

public class GameConstants {

	public static String NUMBER_OF_NUMBERS = "number";
    public static int backCount = 0;

}
