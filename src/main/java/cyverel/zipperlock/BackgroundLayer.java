/*
 * Holds one static method, Inicial, whose body does nothing.
 */
package cyverel.zipperlock;

public class BackgroundLayer {

	public static void Inicial() {

	}

}
