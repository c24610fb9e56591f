/**
 * Textos que muestra el juego.
 */
public class Strings
{
	/**
	 * Every text here is a compile-time constant, so any class that uses one gets the value copied
	 * in when compiled and must be rebuilt for a change to show up.
	 */
	public static final String nameFormTitle = "New high score";

	public static final String nameFieldLabel = "Name";

	public static final String pressKeyText = "Press a key";

	public static final String chooseCourtText = "Choose court";

	public static final String gameOverTitle = "Game over";

	public static final String pointEndAltText = "Point";

	public static final String pointEndText = "Out";

	public static final String deuceText = "Deuce";

	public static final String nextGameText = "Next game";

	public static final String setWonText = "Set won";

	public static final String setLostText = "Set lost";

	public static final String tournamentWonText = "Champion!";
}
