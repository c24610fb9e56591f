import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * El MIDlet que arranca el telefono: une el menu, el juego y la tabla de puntuaciones.
 */
public class Tennis
extends MIDlet
implements CommandListener
{
	public Display display;

	public GameCanvas gameCanvas;

	/** Menu principal: New game, Continue, High scores y Exit */
	public List menu;

	/** Pantalla que se muestra al terminar la presentacion */
	public Displayable startScreen;

	/** Vuelve del juego al menu */
	public Command backCommand = new Command("Back",Command.BACK,1);

	/** Acepta el nombre de una puntuacion alta */
	public Command okCommand = new Command("OK",Command.OK,1);

	/**
	 * startApp runs again after a pause, so the canvas is built only once. A resume then keeps the
	 * game and the current screen.
	 */
	public void startApp() {
		display = Display.getDisplay(this);
		if(gameCanvas == null) {
			gameCanvas = new GameCanvas(this);
			gameCanvas.setCommandListener(this);
			display.setCurrent(gameCanvas);
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Carga los recursos y crea el menu mientras se ve la presentacion. Hasta el final la
	 * barra de carga no llega a 35, el valor con el que la presentacion acepta una tecla.
	 */
	public void createMenu() {
		gameCanvas.initBuffer();
		menu = new List("Tennis",List.IMPLICIT,new String[] {"New game","Continue",
				"High scores","Exit"},null);
		menu.setCommandListener(this);
		// startScreen is set before the splash can accept a key, so Back and gameOver always have
		// a screen to return to.
		startScreen = menu;
		gameCanvas.loadProgress = 35;
	}

	/**
	 * Fin de la partida: vuelve al menu.
	 */
	public void gameOver() {
		display.setCurrent(startScreen);
	}

	/**
	 * Any command other than Back and OK counts as a choice from the menu list.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if(command == backCommand) {
			display.setCurrent(startScreen);
		} else if(command == okCommand) {
			showHighScores();
			// Emptied so that showing the table again does not add the same score twice.
			gameCanvas.nameField.setString("");
		} else {
			switch(menu.getSelectedIndex()) {
			case 0:
				// A rally left by Back stays paused; a new game starts without that pause.
				gameCanvas.paused = false;
				gameCanvas.startGame();
				GameCanvas.mode = 6;
				showCanvas();
				break;

			case 1:
				// A won set waits in mode 4, not paused, and goes on with the next round.
				// A paused game is resumed by showNotify instead.
				if(GameCanvas.mode == 4 && !gameCanvas.paused) {
					GameCanvas.mode = 12;
				}
				showCanvas();
				break;

			case 2:
				showHighScores();
				break;

			case 3:
				// destroyApp is called here because notifyDestroyed does not call it.
				destroyApp(true);
				notifyDestroyed();
				break;
			}
		}
	}

	private void showHighScores() {
		// The canvas prepares the table before it is shown.
		gameCanvas.showHighScores();
		showCanvas();
	}

	private void showCanvas() {
		// Adding the same Command object again has no effect, so showing the canvas repeatedly
		// does not duplicate Back.
		gameCanvas.addCommand(backCommand);
		display.setCurrent(gameCanvas);
	}
}
