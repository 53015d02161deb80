package unnamed;

/**
 * Receives the register page's outcome.
 */
public interface RegListener {

	/**
	 * true means Exit was chosen; false starts the game.
	 */
	void onRegOver(boolean exit);

}
