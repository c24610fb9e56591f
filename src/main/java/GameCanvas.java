import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public class GameCanvas
extends Canvas
implements Runnable
{
	public boolean soundOn;

	public static boolean loaded;

	public static boolean ready;

	/** Camp */
	public static Image background;

	/** Fuente */
	public Font font;

	/** Ancho de la pantalla */
	public int canvasWidth;

	/** Alto de la pantalla */
	public int canvasHeight;

	public static int screenWidth;

	public static int screenHeight;

	/** Estado actual del programa */
	public static int mode;

	/** Guarda el estado del programa en caso de pausa */
	public int savedMode;

	public int frameStep;

	public Thread gameThread;

	public boolean paused;

	public boolean rightHeld;

	public boolean leftHeld;

	public boolean smashHeld;

	public boolean shot1Held;

	public boolean shot2Held;

	public boolean shot3Held;

	public boolean upHeld;

	public boolean downHeld;

	public boolean diagUpLeftHeld;

	public boolean diagUpRightHeld;

	public boolean hitting;

	public boolean moving;

	public boolean charging;

	public boolean charged;

	public int animCounter = 0;

	/** Frames durante los que se muestra el valor del golpe */
	public int shotPowerTimer = 25;

	public int blink = 0;

	public TextPainter textPainter;

	public boolean startPending;

	public Form nameForm;

	public TextField nameField;

	/** Objecto de tipo de puntuaciones */
	public HighScores highScores;

	/** Indicador de la puntuacion */
	public static final int scoreLabels[] = {0, 15, 30, 40};

	/** Control de scroll de la pantalla */
	public int scrollOffset;

	/** Imagen para el scroll */
	public Image scrollImage;

	public boolean pendingReset = false;

	/** Imagen para presentar el programa */
	public Image splashImage;

	/** Frames de la animacion "back" del jugador 1 */
	public Image p1BackFrames[] = new Image[3];

	/** Frames de la animacion "for" del jugador 1 */
	public Image p1ForwardFrames[] = new Image[3];

	/** Frames de la animacion del jugador 1 al moverse a la izquierda */
	public Image p1LeftFrames[] = new Image[2];

	/** Frames de la animacion del jugador 1 al moverse a la derecha */
	public Image p1RightFrames[] = new Image[2];

	/** Frames de la animacion del jugador 1 al saltar a la izquierda */
	public Image p1JumpLeftFrames[] = new Image[3];

	/** Frames de la animacion del jugador 1 al saltar a la derecha */
	public Image p1JumpRightFrames[] = new Image[3];

	/** Frames de la animacion del jugador 1 al realizar un smash */
	public Image p1SmashFrames[] = new Image[3];

	/** Frames de la animacion "back" del jugador 2 */
	public Image p2BackFrames[] = new Image[3];

	/** Frames de la animacion "for" del jugador 2 */
	public Image p2ForwardFrames[] = new Image[3];

	/** Frames de la animacion "left" del jugador 2 */
	public Image p2LeftFrames[] = new Image[2];

	/** Frames de la animacion "right" del jugador 2 */
	public Image p2RightFrames[] = new Image[2];

	/** Frames de la animacion del jugador 2 al realizar un smash */
	public Image p2SmashFrames[] = new Image[3];

	/** Imagen para mostrar al jugador 1 */
	public Image p1StandImage;

	/** Imagen para mostrar al jugador 2 */
	public Image p2StandImage;

	/** Rotulo de las pantallas de seleccion */
	public Image bannerImage;

	/** Indicadores a los lados del rotulo de seleccion */
	public Image indicatorImage;

	/** Marca de ventaja en el marcador */
	public Image advantageImage;

	/** Imagen para mostrar los personajes al comienzo del juego */
	public Image charactersImage;

	/** Ancho del frame de cada personaje */
	public static int frameSize;

	/** Alto de la imagen de personajes */
	public static int frameHeight;

	/** Indice del fondo que determina cual es el que se carga */
	public int backgroundIndex;

	public boolean splashDone;

	/** Pasos de carga completados (35 en total) */
	public int loadProgress;

	public int frameCount;

	/** Fuente para las etiquetas de habilidades del oponente */
	public Font smallFont;

	public int bufferHeight;

	private Image buffer;

	private Graphics bufferGraphics;

	private static int messageTick = 0;

	private static boolean firstRun = true;

	private static int p1State = 0;

	private static int p2State = 0;

	private static int p1Timer = 0;

	private static int p2Timer = 0;

	public boolean shotReady;

	/**
	 * Player coordinates are in tenths of pixels at the feet. The opponent's position and
	 * targetX/targetY use the same units.
	 */
	private static int p1X;

	private static int p1Y;

	private static int oppX;

	private static int oppY;

	private static int targetX = 0;

	private static int targetY = 0;

	private static int p1ShotType = 0;

	private static int p1Facing = 0;

	/**
	 * 0 means the opponent must play the ball next, and 1 means the player must.
	 */
	private static int nextHitter = 0;

	/**
	 * 0 is idle, 1 the meter rising, 2 the meter falling and 3 the toss.
	 */
	private static int servePhase = 0;

	/**
	 * This is the current step in ballPos, and during the serve it holds the meter level or the
	 * toss frame.
	 */
	private static int pathIndex = 0;

	private static int messageId = 0;

	private int[] p1XStops;

	private int[][] targetPoints;

	private int[] p1ServeXs;

	private int[] p1TargetYs;

	private int[] oppTargetXs;

	private int[] oppTargetYs;

	private int[] tuning;

	private int[] variance;

	private int[] courtBounds;

	/** Puntos del primer jugador */
	public static int p1Points;

	/** Puntos del segundo jugador */
	public static int p2Points;

	/** Juegos del primer jugador */
	public static int p1Games;

	/** Juegos del segundo jugador */
	public static int p2Games;

	private static int gamesToWin;

	/** Modo que se va a mostrar en el juego (saque jugador 1, saque jugador 2) */
	public static int matchMode;

	private static int p1Dx;

	private static int p1Dy;

	private static int oppDx;

	private static int oppDy;

	private static int round;

	/**
	 * This is the shot power level. It sets the next shot's speed and is shown as 25 km per level.
	 */
	private static int shotPower;

	/**
	 * The flight path is in pixels: [b][0] is x and [b][1] is the drawn ball row. ballHeights
	 * holds the shadow row, and both hold at most 100 steps.
	 */
	private static int[][] ballPos = new int[100][2];

	private static int[] ballHeights = new int[100];

	private static int pathLength;

	private static int oppSpeed;

	private static int stepSize;

	private static int hitIndex;

	private Random random;

	public static int pauseCount = 0;

	public static int hintCount = 0;

	public static int serveCount = 0;

	public static String playerName = "You";

	public static String opponentName;

	public int opponentIndex = 0;

	public static final int textColors[] = {7887418, 16777215, 481543};

	public static final int opponentColors[] = {6669703, 14988430, 13338165, 5150831, 5938382, 7451102, 12413803, 11581148};

	public static final int reflexLevels[] = {30,30,40,60,70,60,75};

	public static final int skillLevels[] = {30,20,30,50,70,60,80};

	public static final int speedLevels[] = {40,50,60,50,60,70,80};

	public static final String opponentNames[] = {"Lucy","Nilson","Boris","Mike","Costa","Nancy","Andre"};

	public Tennis midlet;

	public long lastFrameTime;

	public int messageX = 0;

	public int messagePause = 10;

	public long pauseStart;

	public long pausedTime;

	public int lastAction;

	public boolean firstFrame;

	public int[] hitTolerance;

	public int reachHeight;

	public int missChance;

	public static DataInputStream dataStream;

	public static InputStream rawStream;

	public static int readPos;

	public static int dataBase;

	public static String resourcePath;

	public static int[] chunkSizes;

	public static String[] chunkNames;

	public static int chunkCount;


	/**
	 * Construtor
	 * 
	 * @param tennis The main midlet.
	 */
	public GameCanvas(Tennis tennis) {
		initRandom();

		midlet = tennis;
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		screenWidth = canvasWidth;
		screenHeight = canvasHeight;
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		try{
			splashImage = Image.createImage("/7210/splash.png");
		}catch(Exception exception){}
		nameForm = new Form(Strings.nameFormTitle);
		nameField = new TextField(Strings.nameFieldLabel,null,3,TextField.ANY);
		nameForm.append(nameField);
		nameForm.setCommandListener(midlet);
		// Mode 9 is the splash. The thread starts last, after all fields it reads have been set.
		mode = 9;
		if(gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	/**
	 * Iniciacion del Objeto Double Buffer que permite
	 * pintar objetos en la pantalla.
	 */
	public void initBuffer() {
		System.gc();

		bufferHeight = screenHeight;
		buffer = Image.createImage(screenWidth, screenHeight + 7);
		bufferGraphics = buffer.getGraphics();

		loadPlayer1Images();

		onBufferReady();
	}

	/**
	 *  Nothing implemented
	 */
	public void onBufferReady() {
	}

	/**
	 * Sin implementacion: no reproduce ningun sonido.
	 * 
	 * @param soundIndex Identificador del sonido.
	 */
	public void playSound(int soundIndex) {
	}

	/**
	 * Incia el juego.
	 */
	public void startGame() {
		try{
			textPainter = new TextPainter();
			playSound(0);
		}catch(Exception exception){}
		startPending = false;
	}

	/**
	 * Muestra las puntuaciones mas altas del juego.
	 */
	public void showHighScores() {
		int i;
		try{
			System.gc();
			scrollOffset = 0;
			if(highScores != null) {
				if(nameField.getString().length() > 0) {
					// Names are cut to 3 characters, the same limit set on nameField.
					if(nameField.getString().length() > 3) {
						highScores.addScore(p1Games,
								nameField.getString().substring(0,3));
					} else {
						highScores.addScore(p1Games,nameField.getString());
					}
				}
			} else {
				highScores = new HighScores();
			}
			int j = 0;
			try {
				bufferGraphics.setFont(font);
				bufferGraphics.setClip(0,0,screenWidth,screenHeight);
				bufferGraphics.setColor(0xFFFFFF);
				bufferGraphics.fillRect(0,0,screenWidth,screenHeight);
				Image image=null;

				try{
					image = Image.createImage("/7210/highscore.png");
				}catch(Exception ex){}

				if(image != null)
					j = image.getHeight();
				// With no image, drawImage(null) throws a NullPointerException and the catch draws
				// a text heading instead.
				bufferGraphics.drawImage(image,(screenWidth -
						image.getWidth()) / 2,0,Graphics.TOP | Graphics.LEFT);
				bufferGraphics.setColor(0);
			} catch(Exception exception2) {
				j = font.getHeight();
				bufferGraphics.setColor(0x0000FF);
				bufferGraphics.drawString("High Scores",(screenWidth -
						font.stringWidth("High Scores")) / 2,0,Graphics.TOP | Graphics.LEFT);
			}
			for(i = 0; i < highScores.names.length; i++) {
				bufferGraphics.drawString(String.valueOf(i + 1) +
						"." + highScores.names[i],0xa,
						(6 * i * font.getHeight()) / 5 + j + 10,Graphics.TOP | Graphics.LEFT);
				bufferGraphics.drawString(String.valueOf(highScores.scores[i]),
						0x46,(6 * i * font.getHeight()) / 5 + j
						+ 10,Graphics.TOP | Graphics.LEFT);
			}
			repaint();
			serviceRepaints();
			mode = 0;
		}
		catch(Exception exception) { }
	}

	/**
	 * Carga los recursos de la imagen del jugador 1.
	 */
	public void loadPlayer1Images() {
		try {
			System.gc();

			bannerImage = Image.createImage("/7210/5.png");

			loadProgress++;
			repaint();
			serviceRepaints();

			indicatorImage = Image.createImage("/7210/4628.png");

			loadProgress++;
			repaint();
			serviceRepaints();

			advantageImage = Image.createImage("/7210/num_a.png");


			loadProgress++;
			repaint();
			serviceRepaints();

			loadPlayer2Images();


			openResources("/7210/p1");
			p1StandImage = loadImage("player1_stand.png");

			loadProgress++;
			repaint();
			serviceRepaints();


			p1BackFrames[0] = loadImage("player1_back1.png");
			p1BackFrames[1] = loadImage("player1_back2.png");
			p1BackFrames[2] = loadImage("player1_back3.png");

			loadProgress++;
			repaint();
			serviceRepaints();


			p1ForwardFrames[0] = loadImage("player1_for1.png");
			p1ForwardFrames[1] = loadImage("player1_for2.png");
			p1ForwardFrames[2] = loadImage("player1_for3.png");

			loadProgress++;
			repaint();
			serviceRepaints();

			p1SmashFrames[0] = loadImage("player1_smash1.png");
			p1SmashFrames[1] = loadImage("player1_smash2.png");
			p1SmashFrames[2] = loadImage("player1_smash3.png");

			loadProgress++;
			repaint();
			serviceRepaints();


			p1LeftFrames[0] = loadImage("player1_left1.png");
			p1LeftFrames[1] = loadImage("player1_left2.png");

			loadProgress++;
			repaint();
			serviceRepaints();


			p1RightFrames[0] = loadImage("player1_right1.png");
			p1RightFrames[1] = loadImage("player1_right2.png");

			loadProgress++;
			repaint();
			serviceRepaints();


			p1JumpRightFrames[0] = loadImage("player1_jumpright1.png");
			p1JumpRightFrames[1] = loadImage("player1_jumpright2.png");
			p1JumpRightFrames[2] = loadImage("player1_jumpright3.png");

			loadProgress++;
			repaint();
			serviceRepaints();


			p1JumpLeftFrames[0] = loadImage("player1_jumpleft1.png");
			p1JumpLeftFrames[1] = loadImage("player1_jumpleft2.png");
			p1JumpLeftFrames[2] = loadImage("player1_jumpleft3.png");

			loadProgress++;
			repaint();
			serviceRepaints();

			closeStream();
		}catch(Exception exception){}
	}

	/**
	 * Carga los recursos del los fondos.
	 */
	public void loadBackground() {
		try {
			background = null;
			System.gc();
			if(backgroundIndex == 0) {
				background = Image.createImage("/7210/back1.png");
			} else {
				if(backgroundIndex == 1) {
					background = Image.createImage("/7210/back2.png");
				} else {
					if(backgroundIndex == 2) {
						background = Image.createImage("/7210/back3.png");
					}
				}
			}
		} catch(Exception exception){}
	}

	/**
	 * Carga los recursos de la imagen de los personajes.
	 */
	public void loadCharacters() {
		try {
			if(charactersImage == null)
				charactersImage = Image.createImage("/7210/characters.png");
			loadProgress++;
			frameHeight = charactersImage.getHeight();
			frameSize = frameHeight;
		}catch(Exception ex){}
	}

	/**
	 * Carga los recursos de la imagen del jugador 2.
	 */
	public void loadPlayer2Images() {
		try {
			openResources("/7210/p2");
			p2StandImage = loadImage("player2_stand.png");
			p2BackFrames[0] = loadImage("player2_back1.png");
			p2BackFrames[1] = loadImage("player2_back2.png");
			p2BackFrames[2] = loadImage("player2_back3.png");

			loadProgress++;

			p2ForwardFrames[0] = loadImage("player2_for1.png");
			p2ForwardFrames[1] = loadImage("player2_for2.png");
			p2ForwardFrames[2] = loadImage("player2_for3.png");

			loadProgress++;

			p2SmashFrames[0] = loadImage("player2_smash1.png");
			p2SmashFrames[1] = loadImage("player2_smash2.png");
			p2SmashFrames[2] = loadImage("player2_smash3.png");

			loadProgress++;

			p2LeftFrames[0] = loadImage("player2_left1.png");
			p2LeftFrames[1] = loadImage("player2_left2.png");

			loadProgress++;

			p2RightFrames[0] = loadImage("player2_right1.png");
			p2RightFrames[1] = loadImage("player2_right2.png");

			loadProgress++;

			closeStream();
		}catch(Exception ex){}
	}

	/**
	 * Bucle principal: repinta la pantalla a unos 10 frames por segundo.
	 */
	public void run() {
		round = 1;
		frameCount = 0;
		sleep(500L);
		int i;
		do {
			try {
				frameCount++;
				i = frameCount % 2;
				// blink alternates 0 and 1 each frame and nudges the selection arrows by one
				// pixel.
				blink = i;
				if(mode == 9) {
					if(midlet.menu == null) {
						midlet.createMenu();
					}
					sleep(200L);
				} else {
					if(mode == 4) {
						sleep(200L);
					}
				}
				repaint();
				serviceRepaints();
				long l = System.currentTimeMillis() - lastFrameTime;
				// Each frame lasts at least 100 ms, about 10 frames per second. Modes 9 and 4 add
				// 200 ms more.
				if(l < 100L) {
					sleep(100L - l);
				}

				lastFrameTime = System.currentTimeMillis();
			}
			catch(Exception exception) { }
		} while(true);
	}

	/**
	 * Dibuja en la pantalla todos los objetos del juego
	 * 
	 * @param graphics Objeto de tipo "lienzo" donde se dibujan las imagenes
	 */
	public void paint(Graphics graphics) {
		try {
			if(bufferGraphics == null) {
				return;
			}
			// Everything is drawn to the off-screen buffer first and copied to the screen in one
			// drawImage at the end. Mode 0 keeps the buffer as it was drawn.
			bufferGraphics.setClip(0,0,screenWidth,screenHeight);
			bufferGraphics.setColor(0);
			if(mode != 0)
				bufferGraphics.fillRect(0,0,screenWidth,screenHeight);
			switch(mode) {
			default:
				break;
			case 0:
				sleep(1000L);
				break;

			case 9: {
				int i = (screenWidth - splashImage.getWidth()) / 2;
				int j = (screenHeight - splashImage.getHeight()) / 2;
				bufferGraphics.drawImage(splashImage,i,j,Graphics.TOP | Graphics.LEFT);
				int k = getWidth() / 4;
				int l = getHeight() / 4;

				bufferGraphics.setColor(0,0,0);
				bufferGraphics.fillRect(0,0,canvasWidth,canvasHeight);
				bufferGraphics.setClip(0,0,canvasWidth,canvasHeight);
				bufferGraphics.drawImage(splashImage,
						(canvasWidth - splashImage.getWidth()) / 2,
						(canvasHeight - splashImage.getHeight()) / 2
						,Graphics.TOP | Graphics.LEFT);
				// The bar spans half the screen width, filled at progress/35. For example, on a
				// 128-pixel screen a progress of 16 fills 29 of 64 pixels.
				if(35 > loadProgress) {
					bufferGraphics.setColor(255,255,255);
					bufferGraphics.fillRect(k,3 * l,2 * k,6);
					bufferGraphics.setColor(0,255,0);
					bufferGraphics.fillRect(k,3 * l,(2 * k * loadProgress)
							/ 35,6);
					bufferGraphics.setColor(252,255,0);
					bufferGraphics.drawRect(k,3 * l,2 * k,6);
				}
				// The prompt shows only when loading is complete, blinking 4 frames on and 4 off.
				// keyPressed accepts the splash only at the same count.
				if(35 == loadProgress) {
					bufferGraphics.setColor(0xffffff);
					Font font1 = font != null ? font :
						Font.getDefaultFont();
					bufferGraphics.setFont(font1);
					String s = Strings.pressKeyText;
					if((frameCount / 4) % 2 == 0) {
						bufferGraphics.drawString(s
								,(canvasWidth - font1.stringWidth(s)) / 2,
								canvasHeight / 2,Graphics.TOP | Graphics.LEFT);
					}
				}
				break;
			}

			case 10: // Seleccion del oponente
			{
				bufferGraphics.setColor(opponentColors[opponentIndex]);
				bufferGraphics.setClip(0,0,screenWidth,screenHeight);
				bufferGraphics.fillRect(0,0,screenWidth,screenHeight);

				bufferGraphics.setClip(6,6,frameSize,frameHeight);
				// Character frames are square (frameSize = frameHeight). Shifting the strip left
				// by index*frameSize with the clip set shows one face.
				bufferGraphics.drawImage(charactersImage,
						6 - ((opponentIndex) * frameSize),6,Graphics.TOP | Graphics.LEFT);

				bufferGraphics.setClip(0,0,screenWidth,screenHeight);
				bufferGraphics.setColor(0xffffff);
				bufferGraphics.setFont(font);
				bufferGraphics.drawString(opponentNames[opponentIndex]
						,frameSize + 10,30,Graphics.TOP | Graphics.LEFT);
				bufferGraphics.setColor(0);
				bufferGraphics.drawString("Opponent",40,5,Graphics.TOP | Graphics.LEFT);
				int i = 0;
				for(int l = 0; l <= 10; l++) {
					bufferGraphics.setColor(l * 8, l * 8, l * 8);
					bufferGraphics.fillRect(8 + 4 * l,45 + i,4,2);
				}

				bufferGraphics.setColor(80, 80, 80);
				for(int j1 = 0; j1 <= 1; j1++)
					bufferGraphics.drawArc(41 + j1, 45 + j1 + i,
							20 - j1, 20 - j1, 0, 90);

				for(int k1 = 0; k1 <= 13; k1++) {
					bufferGraphics.setColor(80 + k1 * 5, 50 + k1 * 5,
							80 + k1 * 5);
					bufferGraphics.fillRect(62 + 4 * k1,55 + i,4,2);
				}

				bufferGraphics.setColor(0);
				bufferGraphics.setFont(smallFont);
				bufferGraphics.drawString("skill",15,47 + i,Graphics.TOP | Graphics.LEFT);
				bufferGraphics.setColor(11073192);
				// Bar width is level*40/100 pixels, for example 32 for level 80.
				bufferGraphics.fillRoundRect(70,51 + i,skillLevels
						[opponentIndex] * 40 / 100,10,5,5);
				i += 22;

				for(int i2 = 0; i2 <= 10; i2++) {
					bufferGraphics.setColor(i2 * 8, i2 * 8, i2 * 8);
					bufferGraphics.fillRect(8 + 4 * i2,45 + i,4,2);
				}

				bufferGraphics.setColor(80, 80, 80);
				for(int l1 = 0; l1 <= 1; l1++)
					bufferGraphics.drawArc(41 + l1, 45 + l1 + i,
							20 - l1, 20 - l1, 0, 90);

				for(int i3 = 0; i3 <= 13; i3++) {
					bufferGraphics.setColor(80 + i3 * 5, 50 + i3 * 5,
							80 + i3 * 5);
					bufferGraphics.fillRect(62 + 4 * i3,55 + i,4,2);
				}

				bufferGraphics.setColor(0,0,0);
				bufferGraphics.setFont(smallFont);
				bufferGraphics.drawString("reflex",15,47 + i,Graphics.TOP | Graphics.LEFT);
				bufferGraphics.setColor(11073192);
				bufferGraphics.fillRoundRect(70,51 + i,reflexLevels
						[opponentIndex] * 40 / 100,10,5,5);
				i += 22;

				for(int j2 = 0; j2 <= 10; j2++) {
					bufferGraphics.setColor(j2 * 8, j2 * 8, j2 * 8);
					bufferGraphics.fillRect(8 + 4 * j2,45 + i,4,2);
				}

				bufferGraphics.setColor(80,80,80);
				for(int k1 = 0; k1 <= 1; k1++)
					bufferGraphics.drawArc(41 + k1, 45 + k1 + i,
							20 - k1, 20 - k1, 0, 90);

				for(int l2 = 0; l2 <= 13; l2++) {
					bufferGraphics.setColor(80 + l2 * 5, 50 + l2 * 5,
							80 + l2 * 5);
					bufferGraphics.fillRect(62 + 4 * l2,55 + i,4,2);
				}

				bufferGraphics.setColor(0,0,0);
				bufferGraphics.setFont(smallFont);
				bufferGraphics.drawString("speed",15,47 + i,Graphics.TOP | Graphics.LEFT)
				;
				bufferGraphics.setColor(11073192);
				bufferGraphics.fillRoundRect(70,51 + i,speedLevels
						[opponentIndex] * 40 / 100,10,5,5);
				bufferGraphics.setClip(56,110,bannerImage.getWidth(),bannerImage.getHeight());
				bufferGraphics.drawImage(bannerImage, 56, 110,Graphics.TOP | Graphics.LEFT);

				bufferGraphics.setClip(38 + blink, 110, indicatorImage.getHeight(), indicatorImage.getHeight());
				bufferGraphics.drawImage(indicatorImage, 38 + blink, 110,Graphics.TOP | Graphics.LEFT);

				bufferGraphics.setClip(75 + blink, 110, indicatorImage.getHeight(), indicatorImage.getHeight());
				bufferGraphics.drawImage(indicatorImage, (75 + blink) - indicatorImage.getHeight(), 110,Graphics.TOP | Graphics.LEFT);

				break;
			}

			case 1: {
				shotReady = false;
				firstFrame = true;
				applyMoveKeys();
				updatePlayerState();
				drawHud(bufferGraphics);
				drawPlayer2(bufferGraphics);
				drawServeMeter(bufferGraphics);
				drawPlayer1(bufferGraphics);
				break;
			}

			case 11: // Seleccion de la pista
			{
				bufferGraphics.setClip(0,0,screenWidth,screenHeight);
				drawBackground(bufferGraphics);
				bufferGraphics.setColor(0xffffff);
				Font font2 = font != null ? font :
					Font.getDefaultFont();
				bufferGraphics.setFont(font2);
				bufferGraphics.setClip(56,95,bannerImage.getWidth(),bannerImage.getHeight());
				bufferGraphics.drawImage(bannerImage, 56, 95,Graphics.TOP | Graphics.LEFT);

				bufferGraphics.setClip(38, 95 + blink, indicatorImage.getHeight(), indicatorImage.getHeight());
				bufferGraphics.drawImage(indicatorImage, 38, 95 + blink,Graphics.TOP | Graphics.LEFT);

				bufferGraphics.setClip(75, 95 + blink, indicatorImage.getHeight(), indicatorImage.getHeight());
				bufferGraphics.drawImage(indicatorImage, 75 - indicatorImage.getHeight(), 95 + blink,Graphics.TOP | Graphics.LEFT);

				sleep(200L);
				bufferGraphics.setClip(0,0,screenWidth,screenHeight);
				bufferGraphics.setColor(textColors[backgroundIndex]);
				if((frameCount / 5) % 2 == 0) {
					bufferGraphics.drawString(Strings.chooseCourtText,64,70,Graphics.TOP | Graphics.HCENTER);
				}
				break;
			}

			case 2: // Pantalla con el resultado final del juego
			{
				bufferGraphics.setClip(0,0,screenWidth,
						screenHeight);
				int k = (screenWidth * 3) / 4;
				int l = font.getHeight() * 5;
				int i1 = (screenWidth - k) / 2;
				int j1 = (screenHeight - l) / 2;
				bufferGraphics.setColor(0);
				bufferGraphics.drawRect(i1 + 1,j1 + 1,k,l);
				bufferGraphics.setColor(0xffffff);
				bufferGraphics.fillRect(i1,j1,k,l);
				bufferGraphics.setColor(0);
				bufferGraphics.drawRect(i1,j1,k,l);
				bufferGraphics.setColor(0);
				String s1 = Strings.gameOverTitle;
				k = font.stringWidth(s1);
				bufferGraphics.drawString(s1,(screenWidth - k) / 2,j1 +
						font.getHeight(),Graphics.TOP | Graphics.LEFT);
				s1 = "score:" + String.valueOf(p1Games);
				k = font.stringWidth(s1);
				bufferGraphics.drawString(s1,(screenWidth - k) / 2,3 +
						j1 + 3 * font.getHeight(),Graphics.TOP | Graphics.LEFT);

				// This branch leaves mode 0 and blocks the painting thread for a second before
				// handing over to the midlet.
				removeCommand(midlet.backCommand);
				mode = 0;

				sleep(1000L);

				midlet.gameOver();

				if(highScores == null)
					highScores = new HighScores();
				if(highScores.isHighScore(p1Games)) {
					removeCommand(midlet.backCommand);
					midlet.display.setCurrent(nameForm);
					nameForm.addCommand(midlet.okCommand);
				} else { mode = 0;
				}

				break;
			}

			case 6:
				mode = 10;
				loadCharacters();
				background = null;
				System.gc();
				opponentIndex = 0;
				break;

			case 12:
				loadBackground();
				opponentName = opponentNames[opponentIndex];
				resetGame();
				mode = 1;
				break;

			case 7:
				if(scrollOffset > 0) {
					bufferGraphics.drawImage(scrollImage,0,scrollOffset,Graphics.TOP | Graphics.LEFT);
					scrollOffset -= 3;
					if(scrollOffset == 0) {
						mode = 0;
					}
				}
				// sigue con el juego igual que en el caso 3

			case 3:
				updateControls();
				updateBall();
				movePlayer();
				drawHud(bufferGraphics);
				drawPlayer2(bufferGraphics);
				if(messageId == 0) {
					drawBallPath(bufferGraphics);
				}
				drawPlayer1(bufferGraphics);
				if(messageId > 0) {
					drawMessages(bufferGraphics);
				}
				break;
			}
			graphics.drawImage(buffer,0,0,Graphics.TOP | Graphics.LEFT);
		}
		catch(Exception exception1){}
	}

	/**
	 * Crea el generador aleatorio del juego.
	 */
	private void initRandom() {
		random = new Random();
	}

	/**
	 * Calcula la trayectoria de la pelota golpeada por el oponente.
	 * 
	 * @param tx X
	 * @param ty Y
	 * @param height Altura
	 */
	private void planOpponentShot(int tx, int ty, int height) {
		int toX;
		int toY;
		if(mode == 3) {
			if(Math.abs(random.nextInt()) % 100 < missChance) {
				// On a deliberate placement the return aims tuning[5] (200 tenths) inside the
				// sideline away from the player's half.
				if(p1X < (courtBounds[0] + courtBounds[1]) / 2) {
					toX = courtBounds[1] - tuning[5];
				} else {
					toX = courtBounds[0] + tuning[5];
				}
			} else {
				toX = oppTargetXs[0] + Math.abs(random.nextInt())
						% variance[0];
			}
			toY = oppTargetYs[0];
		} else {
			if(matchMode == 2) {
				toX = oppTargetXs[1] + Math.abs(random.nextInt()) %
						variance[1];
			} else {
				toX = oppTargetXs[2] + Math.abs(random.nextInt()) %
						variance[1];
			}
			toY = oppTargetYs[1];
		}
		int ballX = 0;
		// The opponent's return gets faster with the power of the shot it answers, by 2 tenths per
		// shotPower level.
		int speed = variance[2] + 2 * shotPower;
		int gravity = -8;
		int dist = distance(tx,ty,toX,toY);
		// Speed is the number of tenths moved per step. For example, from (460,360) to (640,800)
		// the distance is 475, so at speed 32 pathLength = 14. The loop then fills 2*14 = 28
		// entries. ballPos holds 100, so pathLength must stay at or below 50.
		pathLength = dist / speed;
		pathIndex = 0;
		int stepX = (speed * (toX - tx)) / dist;
		int stepY = (speed * (toY - ty)) / dist;
		// The first pathLength steps fly to the bounce and the second pathLength steps are the
		// bounce itself. When the distance is shorter than one step, pathLength is 0 and no points
		// are written.
		for(int b = 0; b < 2 * pathLength; b++) {
			// At the bounce the arc restarts from the ground (height 0), at the last x plus one
			// step and at the shadow row reached.
			if(b == pathLength) {
				tx = ballX + stepX;
				ty = ty + stepY * b;
				height = 0;
			}
			int c = b % pathLength;
			ballX = tx + stepX * c;
			// The subtracted term is gravity*c*(c-pathLength)/10 + height*(1 - c/pathLength). It equals
			// height at c = 0 and returns to about 0 at c = pathLength. Because gravity is negative,
			// the ball rises above its shadow in between.
			int ballRow = ty + stepY * c - ((gravity * c * c) / 10 - (gravity
					* pathLength / 10 + height / pathLength) * c + height);
			ballPos[b][1] = ballRow / 10;
			ballPos[b][0] = ballX / 10;
			// Inside the 32..36 pixel rows, -1 is stored instead of the shadow row.
			if((ty + (stepY * c)) / 10 < 32 || (ty + (stepY * c)) / 10 > 36) {
				ballHeights[b] = (ty + (stepY * c)) / 10;
			} else {
				ballHeights[b] = -1;

			}
		}
		playSound(6);
	}

	/**
	 * Calcula la trayectoria del golpe del jugador y el punto
	 * donde el oponente intentara alcanzar la pelota.
	 * 
	 * @param tx X inicial
	 * @param ty Y inicial
	 * @param height Altura inicial
	 * @param speed Velocidad del golpe
	 */
	private void planPlayerShot(int tx, int ty, int height, int speed) {
		int toX = 0;
		int toY = 0;
		if(mode == 3) {
			toY = p1TargetYs[0] + (Math.abs(random.nextInt()) % tuning[1]);
			switch(p1ShotType) {
			default:
				break;
			case 0:
				toX = p1XStops[0] - (shotPower * 2);
				break;
			case 1:
				toX = p1XStops[1];
				break;
			case 2:
				toX = p1XStops[2] + (shotPower * 2);
				break;
			}
		} else {
			if(matchMode == 0) {
				toX = p1ServeXs[3] + (Math.abs(random.nextInt()) % tuning[0]);
			} else {
				toX = p1ServeXs[4] + (Math.abs(random.nextInt()) % tuning[0]);
			}
			toY = p1TargetYs[1];
		}
		int ballX = 0;
		int gravity = -15;
		int dist = distance(tx,ty,toX,toY);
		// With a shot speed of 30 + 5*shotPower, a level of 6 gives 60 tenths per step.
		pathLength = dist / speed;
		pathIndex = 0;
		int stepX = (speed * (toX - tx)) / dist;
		int stepY = (speed * (toY - ty)) / dist;
		hitIndex = 0;
		targetX = -1;
		targetY = -1;
		// Same two-arc path as planOpponentShot, except that the bounce halves the step and cuts the
		// gravity to two thirds (-15 to -10), giving a shorter, flatter bounce.
		for(int b = 0; b < 2 * pathLength; b++) {
			if(b == pathLength) {
				tx = ballX + stepX;
				ty = ty + stepY * b;
				stepX /= 2;
				stepY /= 2;
				gravity = (2 * gravity) / 3;
				height = 0;
			}
			int c = b % pathLength;
			ballX = tx + stepX * c;
			int ballRow = ty + stepY * c - ((gravity * c * c) / 10 - (gravity *
					pathLength / 10 + height / pathLength) * c + height);
			ballPos[b][1] = ballRow / 10;
			ballPos[b][0] = ballX / 10;
			ballHeights[b] = (ty + (stepY * c)) / 10;
			// oppSteps is the squared number of steps the opponent needs to reach this point at
			// oppSpeed tenths per step. ballSteps is the squared number of steps the ball has taken
			// from its start. The opponent can intercept where oppSteps <= ballSteps.
			int oppSteps = ((ballX - oppX) * (ballX - oppX) + (ballHeights[b]
					* 10 - oppY) * (ballHeights[b] * 10 - oppY)) /
					oppSpeed / oppSpeed;
			int ballSteps = ((ballX - (ballPos[0][0] * 10))
					* (ballX - (ballPos[0][0] * 10)) +
					(ballHeights[b] * 10 - (ballHeights[0] * 10))
					* (ballHeights[b] * 10 - (ballHeights[0] * 10)))
					/ speed / speed;
			// Only the first reachable point counts, and only if the shadow row is no lower than
			// reachHeight pixels.
			if(hitIndex == 0 && (ballHeights[b] <= reachHeight)
					&& oppSteps <= ballSteps) {
				targetX = ballX;
				targetY = ballHeights[b] * 10;
				// This guard keeps distance() from returning 0 for the division below.
				if(targetX != oppX || targetY != oppY) {
					int oppDist = distance(targetX,targetY,oppX,oppY);
					oppDx = (oppSpeed * (targetX - oppX)) / oppDist;
					oppDy = (oppSpeed * (targetY - oppY)) / oppDist;
					p2Timer = 0;
				}
				// updateBall plays the return when pathIndex reaches hitIndex. A value of 0 means
				// no return is planned.
				hitIndex = b - 1;
			}
		}
		// If no interception is possible, the opponent heads for the first point at or above its
		// own row. Failing that, it heads for the bounce point, and the shot then runs out.
		if(targetY == -1 && targetX == -1) {
			for(int c = 0; c < 2 * pathLength && targetY == -1
			; c++) {
				if(ballHeights[c] <= oppY / 10) {
					targetX = ballPos[c][0] * 10;
					targetY = ballHeights[c] * 10;
					if(targetX != oppX || targetY != oppY) {
						int oppDist = distance(targetX,targetY,oppX,oppY);
						oppDx = (oppSpeed * (targetX - oppX)) / oppDist;
						oppDy = (oppSpeed * (targetY - oppY)) / oppDist;
						p2Timer = 0;
					}
				}
			}

			if(targetY == -1 && targetX == -1) {
				targetX = ballPos[pathLength][0] * 10;
				targetY = ballHeights[pathLength] * 10;
			}
		}
		playSound(6);
	}

	/**
	 * Mueve al oponente y resuelve los golpes de ambos jugadores.
	 */
	private void updateBall() {
		// State 5 is the opponent's serve pose, during which it does not chase the ball.
		if(p2State != 5) {
			// Moves step by (oppDx, oppDy) while 5 pixels (50 tenths) or more away, and snaps
			// onto the target when closer. Movement stops once oppY drops below courtBounds[4].
			if(distance(targetX,targetY,oppX,oppY) >= 50 &&
					(targetX != oppX || targetY != oppY)) {
				if(targetX > oppX) {
					p2State = 2;
				} else {
					p2State = 1;
				}
			} else {
				p2State = 0;
			}
			if(p2State == 0) {
				oppX = targetX;
				oppY = targetY;
			} else {
				if(oppY >= courtBounds[4]) {
					oppY += oppDy;
					oppX += oppDx;
				} else {
					p2State = 0;
				}
			}
		} else {
			// After its serve the opponent waits 5 frames, then walks back toward targetPoints[2].
			// Rows of targetPoints are {y, x}.
			if(p2Timer == 5) {
				p2State = 0;
				p2Timer = 0;
				targetX = targetPoints[2][1];
				targetY = targetPoints[2][0];
				// Adds a random x offset of variance[4] choices minus variance[5], about -100..99
				// tenths.
				targetX += (Math.abs(random.nextInt()) % variance[4]
					- variance[5]);
				int i = distance(targetX,targetY,oppX,oppY);
				oppDx = (oppSpeed * (targetX - oppX)) / i;
				oppDy = (oppSpeed * (targetY - oppY)) / i;
			} else {
				p2Timer++;
			}
		}
		// nextHitter 0 means the opponent must play the ball next, and 1 means the player must.
		// The return fires only at the planned interception index.
		if(nextHitter == 0 && hitIndex != 0 && hitIndex == pathIndex) {
			planOpponentShot(10 * ballPos[pathIndex][0],10 *
					ballHeights[pathIndex],10 * (ballHeights[pathIndex] - ballPos[pathIndex][1]));
			targetX = targetPoints[2][1];
			targetY = targetPoints[2][0];
			targetX += ((Math.abs(random.nextInt()) % variance[4] -
				variance[5]));
			int j = distance(targetX,targetY,oppX,oppY);
			oppDx = (oppSpeed * (targetX - oppX)) / j;
			oppDy = (oppSpeed * (targetY - oppY)) / j;
			hitIndex = 0;
			nextHitter = 1;
			if(p2State != 5) {
				if((oppX / 10) - ballPos[pathIndex][0] > 0) {
					p2State = 3;
				} else if((oppX / 10) - ballPos[pathIndex][0] < 0) {
					p2State = 4;
				}
			}
			p2Timer = 2;
		} else if(hitIndex != 0 && (hitIndex - 2) <= pathIndex) {
			if((oppX / 10) - ballPos[pathIndex][0] >= 0) {
				p2State = 3;
			} else {
				if((oppX / 10) - ballPos[pathIndex][0] < 0) {
					p2State = 4;
				}
			}
			p2Timer = 1;
		} else if(hitIndex != 0 && (hitIndex - 4) <= pathIndex) {
			if((oppX / 10) - ballPos[pathIndex][0] >= 0) {
				p2State = 3;
			} else {
				if((oppX / 10) - ballPos[pathIndex][0] < 0) {
					p2State = 4;
				}
			}
			p2Timer = 0;
		}
		if(hitting) {
			if(p1State != 5) {
				if(canHitBall()) {
					if(nextHitter == 1) {
						planPlayerShot(10 * ballPos[pathIndex][0],10 *
								ballHeights[pathIndex],10 * (ballHeights[pathIndex] - ballPos[pathIndex][1]),tuning[3] +
								(shotPower * 5));
						shotPowerTimer = 25;
					}
					nextHitter = 0;
				}
			}
			// A swing lasts 6 frames whether or not it connected. canHitBall is called on each of
			// them, so shotPower can grow while the ball stays in reach.
			if(p1Timer < 5) {
				p1Timer++;
			} else {
				p1Timer = 0;
				p1State = 0;
				hitting = false;
			}
		}
		if(smashHeld && !hitting) {
			updateFacing();
			if(canSmash()) {
				if(nextHitter == 1) {
					planPlayerShot(10 * ballPos[pathIndex][0],10 *
							ballHeights[pathIndex],10 * (ballHeights[pathIndex] - ballPos[pathIndex][1]),tuning[3] +
							(shotPower * 5));
					shotPowerTimer = 25;
				}
				nextHitter = 0;
			}
			// p1State 9 gives -20 and 10 gives +20, a 2-pixel jump step sideways per frame.
			int k = (2 * p1State - 19) * 20;
			// The player jumps during frames 0..7 and then stays for 3 landing frames counted down
			// in animCounter. canSmash only succeeds while animCounter is still 3.
			if(p1Timer < 6) {
				p1Timer++;
				p1X += k;
				animCounter = 3;
			} else {
				if(p1Timer < 8) {
					p1Timer++;
					p1X += k;
				} else {
					if(p1Timer == 8) {
						animCounter--;
						if(animCounter == 0) {
							p1Timer = 0;
							p1State = 0;
							smashHeld = false;
						}
					}
				}
			}
		}
	}

	/**
	 * Aplica las teclas de movimiento durante el saque.
	 */
	private void applyMoveKeys() {
		moving = leftHeld || rightHeld;
		if(matchMode < 2) {
			if(leftHeld) {
				p1Dx = -20;
				p1State = 1;
				p1Facing = 2;
			} else {
				if(rightHeld) {
					p1Dx = 20;
					p1State = 2;
					p1Facing = 3;
				}
			}
		} else {
			setVelocityFromKeys();
		}
	}

	/**
	 * Lee las teclas: velocidad, tipo de golpe y si hay movimiento.
	 */
	private void updateControls() {
		setVelocityFromKeys();
		updateShotType();
		moving = leftHeld || rightHeld;
	}

	/**
	 * Actualiza el saque: posicion del que saca y barra de potencia.
	 */
	private void updatePlayerState() {
		if(matchMode < 2) {
			p1State = 5;
			if(nextHitter == 0 && servePhase != 3) {
				if(leftHeld) {
					p1State = 1;
					// Before the meter starts, the server may step 2 pixels per frame between
					// p1XStops[1]+40 and p1XStops[2] on side 0, or between p1XStops[0] and
					// p1XStops[1]-40 on side 1.
					if(matchMode == 0 && p1X >= p1XStops[1] + 40 && pathIndex == 0
					) {
						p1X -= 20;
					}
					if(matchMode == 1 && p1X >= p1XStops[0] && pathIndex == 0) {
						p1X -= 20;
					}
				} else {
					if(rightHeld) {
						p1State = 2;
						if(matchMode == 0 && p1X <= p1XStops[2] && pathIndex ==
								0) {
							p1X += 20;
						}
						if(matchMode == 1 && p1X <= p1XStops[1] - 40 && pathIndex ==
								0) {
							p1X += 20;
						}
					}
				}
			}
			// The first shot key press at pathIndex 0 sets charging and starts the meter. The
			// meter rises to 14 and falls back to 0, and if it reaches 0 the charge is cancelled.
			if(servePhase == 0 && charging && pathIndex ==
					0) {
				servePhase = 1;
				pathIndex++;
			} else {
				// A second key press clears charging. The meter level (more than 1) is then kept
				// as shotPower and the toss begins.
				if(!charged && !charging && pathIndex > 1) {
					shotPower = pathIndex;
					charged = true;
					servePhase = 3;
				}

				if(servePhase == 1) {
					pathIndex++;
					if(pathIndex == 14) {
						servePhase = 2;
					}
				} else {
					if(servePhase == 2) {
						pathIndex--;
						if(pathIndex == 0) {
							servePhase = 0;
							charging = false;
						}
					}
				}
			}
		} else {
			p2State = 5;
			if(servePhase != 3) {
				// The opponent waits 11 frames before its toss.
				if(pathIndex > 10) {
					pathIndex = 0;
					servePhase = 3;
				} else {
					pathIndex++;
				}
			}
			movePlayer();
		}
	}

	/**
	 * Texto del tanteo dentro de un juego.
	 *
	 * @param number Puntos (0 a 3, o 7 para ventaja)
	 * @return Tanteo a mostrar
	 */
	private String scoreString(int number) {
		String s = "error";
		switch(number) {
		case 0:
			s = "0";
			break;

		case 1:
			s = "15";
			break;

		case 2:
			s = "30";
			break;

		case 3:
		case 7:
			s = "40";
			break;
		}
		return s;
	}

	/**
	 * Reinicia puntos, juegos y estado del partido.
	 */
	private void resetMatch() {
		messageTick = 0;
		pathIndex = 0;
		p1Timer = 0;
		p2Timer = 0;
		nextHitter = 0;
		messageId = 0;
		matchMode = 0;
		p1Points = 0;
		p2Points = 0;
		p1Games = 0;
		p2Games = 0;
	}

	/**
	 * Dibuja el fondo y el marcador.
	 *
	 * @param graphics Graphis Object
	 */
	private void drawHud(Graphics graphics) {
		drawBackground(graphics);
		drawBottomBar(graphics);
		drawNames(graphics);
		drawPoints(graphics);
		drawGameDots(graphics);
		drawAdvantageMark(graphics);
		drawShotPower(graphics);
	}

	/**
	 * Dibuja al jugador 1 segun su estado.
	 *
	 * @param graphics
	 */
	private void drawPlayer1(Graphics graphics) {
		switch(p1State) {
		default:
			break;

		case 0:
			// Sprites are placed by their bottom centre at (x/10, y/10), the player's feet. Anchor
			// 0 is the default top-left.
			graphics.drawImage(p1StandImage,(p1X / 10) -
					(p1StandImage.getWidth() / 2),(p1Y / 10) -
					p1StandImage.getHeight(),0);
			break;

		case 1:
			graphics.drawImage(p1LeftFrames[(p1Timer++) % 2],(p1X / 10) -
					(p1LeftFrames[(p1Timer++) % 2].getWidth() / 2)
					,(p1Y / 10) - p1LeftFrames[(p1Timer++) % 2].getHeight()
					,0);
			break;

		case 2:
			graphics.drawImage(p1RightFrames[(p1Timer++) % 2]
					,(p1X / 10) - (p1RightFrames[(p1Timer++) % 2].getWidth() / 2),(p1Y /
							10) - p1RightFrames[(p1Timer++) % 2].getHeight(),0);
			break;

		case 3:
			// The swing frames change every second frame, while the hit (7/8) and jump frames
			// change every third.
			graphics.drawImage(p1BackFrames[(p1Timer / 2) % 3],(p1X / 10) -
					(p1BackFrames[(p1Timer / 2) % 3].getWidth() / 2)
					,(p1Y / 10) - p1BackFrames[(p1Timer / 2) % 3].getHeight(
							),0);
			break;

		case 4:
			graphics.drawImage(p1ForwardFrames[(p1Timer / 2) % 3]
					,(p1X / 10) - (p1ForwardFrames[(p1Timer / 2) % 3].getWidth()
							/ 2),(p1Y / 10) - p1ForwardFrames[(p1Timer / 2) % 3].getHeight(
									),0);
			break;

		case 5:
			graphics.drawImage(p1SmashFrames[(p1Timer / 2) % 3],(p1X /
					10) - (p1SmashFrames[(p1Timer / 2) % 3].getWidth() /
							2),(p1Y / 10) - p1SmashFrames[(p1Timer / 2) % 3].getHeight()
					,0);
			break;

		case 7:
			graphics.drawImage(p1BackFrames[1 + (p1Timer / 3) % 2]
					,(p1X / 10) - (p1BackFrames[1 + (p1Timer / 3) % 2].getWidth())
							/ 2,(p1Y / 10) - p1BackFrames[1 + (p1Timer / 3) % 2
							].getHeight(),0);
			break;

		case 8:
			graphics.drawImage(p1ForwardFrames[1 + (p1Timer / 3) % 2]
					,(p1X / 10) - (p1ForwardFrames[1 + (p1Timer / 3) % 2].getWidth())
							/ 2,(p1Y / 10) - p1ForwardFrames[1 + (p1Timer / 3) % 2
							].getHeight(),0);
			break;

		case 9:
			graphics.drawImage(p1JumpLeftFrames[(p1Timer / 3) % 3]
					,(p1X / 10) - (p1JumpLeftFrames[(p1Timer / 3) % 3].getWidth() / 2)
					,(p1Y / 10) -
					p1JumpLeftFrames[(p1Timer / 3) % 3].getHeight(),0);
			break;

		case 10:
			graphics.drawImage(p1JumpRightFrames[(p1Timer / 3) % 3]
					,(p1X / 10) -
					(p1JumpRightFrames[(p1Timer / 3) % 3].getWidth() / 2)
					,(p1Y / 10) -
					p1JumpRightFrames[(p1Timer / 3) % 3].getHeight(),0);
			break;
		}
	}

	/**
	 * Actualiza los parametros de los graficos del oponente de tenis
	 * 
	 * @param graphics
	 */
	private void drawPlayer2(Graphics graphics) {
		switch(p2State) {
		default:
			break;

		case 0:
			graphics.drawImage(p2StandImage,(oppX / 10) -
					(p2StandImage.getWidth() / 2),(oppY / 10) -
					p2StandImage.getHeight(),0);
			break;

		case 1:
			graphics.drawImage(p2RightFrames[p2Timer % 2],(oppX / 10)
					- (p2RightFrames[p2Timer % 2].getWidth() / 2)
					,(oppY / 10) - p2RightFrames[p2Timer % 2].getHeight(),0);
			p2Timer++;
			break;

		case 2:
			graphics.drawImage(p2LeftFrames[p2Timer % 2],(oppX /
					10) - (p2LeftFrames[p2Timer % 2].getWidth() / 2)
					,(oppY / 10) - p2LeftFrames[p2Timer % 2].getHeight(),0);
			p2Timer++;
			break;

		case 3:
			graphics.drawImage(p2BackFrames[p2Timer % 3],(oppX / 10)
					- (p2BackFrames[p2Timer % 3].getWidth() / 2),(oppY / 10)
					- p2BackFrames[p2Timer % 3].getHeight(),0);
			p2Timer++;
			break;

		case 4:
			graphics.drawImage(p2ForwardFrames[p2Timer % 3],(oppX / 10)
					- (p2ForwardFrames[p2Timer % 3].getWidth() / 2),(oppY / 10)
					- p2ForwardFrames[p2Timer % 3].getHeight(),0);
			p2Timer++;
			break;

		case 5:
			graphics.drawImage(p2SmashFrames[(p2Timer / 2) % 3],(oppX / 10)
					- (p2SmashFrames[(p2Timer / 2) % 3].getWidth() / 2),(oppY / 10)
					- p2SmashFrames[(p2Timer / 2) % 3].getHeight(),0);
			break;
		}
	}

	/**
	 * Dibuja la pelota y su sombra y avanza por la trayectoria;
	 * al terminarla se acaba el punto.
	 * 
	 * @param graphics
	 */
	private void drawBallPath(Graphics graphics) {
		// The ball is drawn only while its row is within the court's lower bound of 108 pixels.
		if(ballPos[pathIndex][1] <= courtBounds[3] / 10) {
			graphics.setColor(0);
			graphics.fillRoundRect(ballPos[pathIndex][0],ballHeights[pathIndex]
					,2,2,1,1);
			graphics.setColor(16777024);
			graphics.fillRoundRect(ballPos[pathIndex][0],ballPos[pathIndex]
					[1],2,3,1,1);
		}
		if(pathLength == pathIndex) {
			playSound(1);
		}
		// The last filled entry is 2*pathLength-1, so the point ends there without reading past
		// the path.
		if(pathIndex > 2 * pathLength - 2) {
			servePhase = 0;
			pathIndex = 0;
			messageId = 5;
			messageTick = 0;
		} else {
			pathIndex++;
		}
	}

	/**
	 * Dibuja la barra de potencia del saque y, al soltarla, el lanzamiento de la pelota.
	 * 
	 * @param graphics
	 */
	private void drawServeMeter(Graphics graphics) {
		int i = 15;
		if(matchMode < 2) {
			if(servePhase == 3) {
				// During the toss pathIndex keeps counting from the kept meter level to 15. The
				// ball sits (pathIndex-10)^2/10 pixels below its highest point, for example 2
				// pixels at 5 or 15.
				int k = (pathIndex - 10) * (pathIndex - 10);
				graphics.setColor(16777024);
				graphics.fillRoundRect(p1X / 10 - 3,p1Y / 10
						- 2 * i + k / 10,2,2,1,1);
				if(pathIndex == i) {
					// The serve speed is 32 + 2*level, reaching 60 at level 14. planPlayerShot resets
					// pathIndex to 0 for the flight, so this must come before mode 3.
					planPlayerShot(p1X,p1Y,100,tuning[4] + (shotPower * 2));
					shotPowerTimer = 25;
					shotReady = true;
					mode = 3;
				} else {
					pathIndex++;
				}
			} else {
				graphics.setColor(255,255,255);
				graphics.fillRect(p1X / 10 - 3,p1Y / 10 - 35,7,16);
				graphics.setColor(0,0,0);
				graphics.drawRect(p1X / 10 - 3,p1Y / 10 - 35,6,15);
				graphics.setColor(255,0,0);
				// The red fill grows upward pathIndex pixels, at most 14, inside the 16-pixel box.
				graphics.fillRect(p1X / 10 - 2,p1Y / 10 - 19 - pathIndex,6,pathIndex);
			}
		} else if(servePhase == 3) {
			int k = (pathIndex - 10) * (pathIndex - 10) / 2;
			graphics.setColor(16777024);
			graphics.fillRoundRect(oppX / 10 - 4,oppY / 10
					- 26 + k / 10,2,2,1,1);
			if(pathIndex == 15) {
				planOpponentShot(oppX,oppY,100);
				shotPower = 0;
				p2Timer = 1;
				shotReady = true;
				mode = 3;
			} else {
				pathIndex++;
			}
		}
	}

	/**
	 * Dibuja un mensaje en un recuadro centrado en la posicion x dada.
	 * 
	 * @param graphics
	 * @param color Color del texto
	 * @param text Texto
	 * @param centerX Posicion x del centro
	 */
	private void drawMessage(Graphics graphics, int color, String text, int centerX) {
		graphics.setFont(font);
		graphics.setColor(0);
		// A black copy 2 pixels lower and right gives the white box a shadow.
		graphics.fillRoundRect((centerX - font.stringWidth(text) / 2) - 5 + 2, 70,
				font.stringWidth(text) + 10, 20,2,2);

		graphics.setColor(0xffffff);
		graphics.fillRoundRect((centerX - font.stringWidth(text) / 2) - 5,
				70 - 2,font.stringWidth(text) + 10,20,2,2);

		graphics.setColor(color);
		graphics.drawString(text,centerX,70,Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Gestiona los mensajes del marcador (tanteo, juego, set) y
	 * los hace cruzar la pantalla.
	 * 
	 * @param graphics
	 */
	private void drawMessages(Graphics graphics) {
		String s = "0";
		int w = 0;
		switch(messageId) {
		case 5:
			if(messageTick < 10) {
				if(messageId == 4) {
					s = Strings.pointEndAltText;
				} else {
					s = Strings.pointEndText;
				}
			} else {
				messageTick = 0;
				if(messageId == 5) {
					playSound(3);
					// messageId is set to 6 before the point is awarded because
					// winPointPlayer/winPointOpponent only overwrite it for deuce, advantage or
					// game.
					messageId = 6;
					// The ball ran out. If the opponent was due to play it (nextHitter 0), the
					// player wins the point.
					if(nextHitter == 0) {
						winPointPlayer();
					} else {
						winPointOpponent();
					}
				} else {
					messageId = 6;
					if(nextHitter == 0) {
						winPointOpponent();
					} else {
						winPointPlayer();
					}
				}
			}
			w = 0xFF0000;
			break;

		case 6:
		case 16:
		case 17:
		case 18:
			if(messageTick < 10) {
				switch(messageId) {
				case 6:
					if(matchMode < 2) {
						// The server's score comes first.
						s = scoreString(p1Points) + ":" + scoreString(p2Points);
					} else {
						s = scoreString(p2Points) + ":" + scoreString(p1Points);
					}
					w = 255;
					break;

				case 16:
					s = "AD: "+playerName;
					w = 9770224;
					break;

				case 17:
					s = "AD: "+opponentName;
					w = 4434267;
					break;

				case 18:
					s = Strings.deuceText;
					w = 16744576;
					break;
				}
			} else {
				mode = 1;
				messageId = 0;
				p1Timer = 0;
				p2Timer = 0;
				messageTick = 0;
				pathIndex = 0;
				hitting = false;
				smashHeld = false;
				firstFrame = true;
				if(matchMode < 2) {
					// The server stays the same and alternates sides: 0/1 are the player serving,
					// 2/3 the opponent.
					matchMode = (matchMode + 1) % 2;
					setupPlayerServe();
				} else {
					matchMode = ((matchMode + 1) % 2) + 2;
					setupOpponentServe();
				}
			}
			break;

		case 9:
			if(messageTick < 10) {
				s = "Game: "+playerName;
				System.out.println("x0:"+messageX);
				if(messageX == 0)
					playSound(7);
			} else {
				p1Points = 0;
				p2Points = 0;
				// A set needs at least gamesToWin games and a lead of two, so 6-5 continues and
				// 7-5 ends it.
				if(p1Games >= gamesToWin && p1Games > p2Games + 1) {
					messageId = 19;
					messageTick = 0;
				} else {
					messageId = 14;
					messageTick = 0;
				}
			}
			w = 255;
			break;

		case 10:
			if(messageTick < 10) {
				s = "Game: "+opponentName;
				if(messageX == 0)
					playSound(4);
			} else {
				p1Points = 0;
				p2Points = 0;
				if(p2Games >= gamesToWin && p2Games > p1Games + 1) {
					messageId = 20;
					messageTick = 0;
				} else {
					messageId = 14;
					messageTick = 0;
				}
			}
			w = 0xFF0000;
			break;

		case 14:
			if(messageTick < 10) {
				s = Strings.nextGameText;
			} else {
				mode = 1;
				messageId = 0;
				p1Timer = 0;
				p2Timer = 0;
				messageTick = 0;
				pathIndex = 0;
				if(matchMode < 2) {
					// After each game the serve passes to the other side, starting from the first
					// court side.
					matchMode = 2;
					setupOpponentServe();
				} else {
					matchMode = 0;
					setupPlayerServe();
				}
			}
			w = 4434267;
			break;

		case 19:
			if(messageTick < 10) {
				if(messageTick == 1) {
					playSound(5);
				}
				s = Strings.setWonText;
			} else {
				// round 6 is the last match. Winning it shows the tournament message instead of
				// starting the next match.
				if(round == 6) {
					p1Points = 0;
					p2Points = 0;
					p2Games = 0;
					messageTick = 0;
					pathIndex = 0;
					p1Timer = 0;
					p2Timer = 0;
					messageId = 21;
					nextHitter = 0;
				} else {
					resetMatch();
					mode = 4;
					round++;
				}
			}
			w = 0xFF0000;
			break;

		case 20:
			if(messageTick < 10) {
				if(messageTick == 1) {
					playSound(2);
				}
				s = Strings.setLostText;
			} else {
				messageTick = 0;
				mode = 2;
				round = 1;
				// p1Games stays for the game-over score; resetGame clears it at court selection.
				p1Points = 0;
				p2Points = 0;
				p2Games = 0;
				messageTick = 0;
				pathIndex = 0;
				p1Timer = 0;
				p2Timer = 0;
			}
			w = 0xFF0000;
			break;

		case 21:
			if(messageTick < 10) {
				if(messageTick == 1) {
					playSound(7);
				}
				s = Strings.tournamentWonText;
			} else {
				messageTick = 0;
				round = 1;
				messageId = 0;
				mode = 2;
			}
			w = 0xFF0000;
			break;

		}
		// s is compared by reference. It stays this same "0" literal only when no case set a
		// message, and then nothing is drawn.
		if(s != "0") {
			graphics.setColor(255,255,255);
			// The message slides in 15 pixels per frame, holds at the centre for 10 frames and
			// slides out. The exit then sets messageTick to 10, which runs the case's follow-up on
			// the next frame.
			if(messageX < screenWidth / 2) {
				messageX += 15;
				drawMessage(graphics,w,s,messageX);
				messagePause = 10;
			} else {
				if(messagePause != 0) {
					drawMessage(graphics,w,s,screenWidth / 2);
					messagePause--;
				} else {
					if(messageX < screenWidth) {
						messageX += 15;
						drawMessage(graphics,w,s,messageX);
					} else {
						messageX = 0;
						messagePause = 10;
						messageTick = 10;
					}
				}
			}
		}
	}

	/**
	 * Acumula el tiempo transcurrido desde el inicio de la pausa.
	 */
	public void addPausedTime() {
		pausedTime += System.currentTimeMillis() - pauseStart;
	}

	/**
	 * 
	 * @param i Codigo de la tecla
	 */
	public void keyPressed(int i) {
		lastAction = getGameAction(i);
		if(mode == 9) {
			if(35 == loadProgress) {
				splashDone = true;
				midlet.display.setCurrent(midlet.startScreen);
				mode = 0;
				splashImage = null;
			}
			return;
		}
		if(mode == 7 && scrollOffset > 0)
			return;
		if(mode == 2)
			return;
		if(mode == 0 && !paused) {
			return;
		}
		switch(mode) {
		case 1:
			if(i == KEY_NUM1) {
				shot1Held = true;
			}
			if(i == KEY_NUM2 || i == -5 || i == -10) {
				shot2Held = true;
			}
			if(i == KEY_NUM3) {
				shot3Held = true;
			}
			if(i == KEY_NUM4 || lastAction == LEFT
			) {
				leftHeld = true;
			}
			if(i == KEY_NUM6 || lastAction == RIGHT
			) {
				rightHeld = true;
			}
			moving = leftHeld || rightHeld;
			if(shot1Held || shot2Held || shot3Held) {
				hitting = true;
				if(pathIndex != 0) {
					charging = false;
				} else {
					charged = false;
					charging = true;
				}
			}
			p1Timer = 0;
			break;

		case 3:
			if(i == KEY_NUM1) {
				shot1Held = true;
			}
			if(i == KEY_NUM2
					|| i == -5
					|| i == -10) {
				shot2Held = true;
			}
			if(i == KEY_NUM3) {
				shot3Held = true;
			}
			if(shot1Held || shot2Held || shot3Held) {
				hitting = true;
			}
			if(i == KEY_NUM4
					|| lastAction == LEFT) {
				leftHeld = true;
			}
			if(i == KEY_NUM6
					|| lastAction == RIGHT) {
				rightHeld = true;
			}
			if(i == KEY_STAR) {
				smashHeld = true;
			}
			if(i == KEY_NUM5
					|| lastAction == UP) {
				upHeld = true;
			}
			if(i == KEY_NUM8
					|| lastAction == DOWN) {
				downHeld = true;
			}
			if(i == KEY_NUM7) {
				diagUpLeftHeld = true;
			}
			if(i == KEY_NUM9) {
				diagUpRightHeld = true;
			}
			moving = leftHeld || rightHeld;
			if(p1State == 0) {
				p1Timer = 0;
			}
			break;

		case 6:
			messageTick = 10;
			break;

		case 10:
			if(i == KEY_NUM5
					|| i == -5
					|| i == -10) {
				loadBackground();
				opponentName = opponentNames[opponentIndex];
				mode = 11;
				playSound(9);
			}
			if(i == KEY_NUM4
					|| i == -3
					|| i == -2) {
				playSound(8);
				opponentIndex--;
			}
			if(i == KEY_NUM6
					|| i == -4
					|| i == -1) {
				playSound(8);
				opponentIndex++;
			}
			// Wraps the selection in both directions, for example -1 becomes 6.
			opponentIndex = (opponentIndex + opponentNames.length) % opponentNames.length;
			sleep(100L);
			break;

		case 11:
			if(i == KEY_NUM5
					|| i == -5
					|| i == -10) {
				bufferGraphics.setClip(0,0,screenWidth,screenHeight);
				loadBackground();
				drawBackground(bufferGraphics);
				resetGame();
				mode = 1;
				playSound(9);
			} else {
				if(i == KEY_NUM4
						|| i == -3
						|| i == -2) {
					playSound(8);
					backgroundIndex++;
				}
				if(i == KEY_NUM6
						|| i == -4
						|| i == -1) {
					playSound(8);
					backgroundIndex--;
				}
				// Wraps the three courts, for example -1 becomes 2.
				backgroundIndex = (backgroundIndex + 3) % 3;
				loadBackground();
			}
			sleep(100L);
			break;

		}
	}

	public void keyRepeated(int i) {
	}

	/**
	 * 
	 * @param i Codigo de la tecla
	 */
	public void keyReleased(int i) {
		moving = false;
		lastAction = getGameAction(i);
		if(p1State <= 2) {
			p1State = 0;
		}
		// Releasing any key ends walking and restarts the animation timer.
		if(p1State == 1 || p1State == 2 || mode == 1) {
			p1Timer = 0;
		}
		if(i == KEY_NUM1) {
			shot1Held = false;
		}
		if(i == KEY_NUM2
				|| i == -5
				|| i == -10) {
			shot2Held = false;
		}
		if(i == KEY_NUM3) {
			shot3Held = false;
		}
		if(i == KEY_NUM4
				|| lastAction == LEFT) {
			leftHeld = false;
		}
		if(i == KEY_NUM6
				|| lastAction == RIGHT) {
			rightHeld = false;
		}
		if(i == KEY_NUM5
				|| lastAction == UP) {
			upHeld = false;
		}
		if(i == KEY_NUM8
				|| lastAction == DOWN) {
			downHeld = false;
		}
		if(i == KEY_NUM7) {
			diagUpLeftHeld = false;
		}
		if(i == KEY_NUM9) {
			diagUpRightHeld = false;
		}
		if(i == KEY_NUM4
				|| lastAction == LEFT) {
			leftHeld = false;
		}
		if(i == KEY_NUM6
				|| lastAction == RIGHT) {
			rightHeld = false;
		}
		if(i == KEY_NUM0) {
			if(paused) {
				resume();
			} else {
				pause();
			}
		}
	}

	/**
	 * Mueve al jugador segun las teclas pulsadas, sin salir de la pista.
	 */
	private void movePlayer() {
		// Positions are in tenths of pixels, so 19 moves 1.9 pixels vertically and twice that
		// sideways. The player stops one step short of the court edge.
		if(!smashHeld && !hitting) {
			if(leftHeld || diagUpLeftHeld) {
				if(p1X > courtBounds[0] + 2 * stepSize) {
					p1X += p1Dx;
				}
				p1State = 1;
			} else {
				if(upHeld) {
					if(p1Y > courtBounds[2] + stepSize) {
						p1Y += p1Dy;
					}
					p1State = 1;
				} else {
					if(rightHeld || diagUpRightHeld) {
						if(p1X < courtBounds[1] - 2 * stepSize) {
							p1X += p1Dx;
						}
						p1State = 2;
					} else {
						if(downHeld) {
							if(p1Y < courtBounds[3] - stepSize) {
								p1Y += p1Dy;
							}
							p1State = 2;
						}
					}
				}
			}
		}
		// A position outside courtBounds stops the player and clears the velocity.
		if(p1X < courtBounds[0] || p1X >
				courtBounds[1] || p1Y < courtBounds[2] || p1Y > courtBounds[3]) {
			p1State = 0;
			p1Dx = 0;
			p1Dy = 0;
		}
	}

	/**
	 * Actualiza el tipo de golpe segun la tecla pulsada.
	 */
	private void updateShotType() {
		if(hitting) {
			if(shot1Held) {
				p1ShotType = 0;
				p1State = 3;
			} else {
				if(shot2Held) {
					p1ShotType = 1;
					p1State = 4;
				} else {
					if(shot3Held) {
						p1ShotType = 2;
						p1State = 4;
					}
				}
			}
		}
	}

	/**
	 * Calcula la velocidad del jugador a partir de las teclas de direccion.
	 */
	private void setVelocityFromKeys() {
		// Later checks override earlier ones, so when several keys are held the last matching
		// branch sets the velocity.
		if(leftHeld && p1X >= courtBounds[0]) {
			p1Facing = 2;
			p1Dx = -2 * stepSize;
			p1Dy = 0;
		}
		if(upHeld && p1Y >= courtBounds[2]) {
			p1Facing = 4;
			p1Dx = 0;
			p1Dy = -stepSize;
		}
		if(rightHeld && p1X <=
				courtBounds[1]) {
			p1Facing = 3;
			p1Dx = 2 * stepSize;
			p1Dy = 0;
		}
		if(diagUpLeftHeld && p1X >= courtBounds[0] && p1Y <=
				courtBounds[3]) {
			p1Facing = 0;
			p1Dx = -2 * stepSize;
			p1Dy = stepSize;
		}
		if(downHeld && p1Y <=
				courtBounds[3]) {
			p1Facing = 5;
			p1Dx = 0;
			p1Dy = stepSize;
		}
		if(diagUpRightHeld && p1X <= courtBounds[1] && p1Y <=
				courtBounds[3]) {
			p1Facing = 1;
			p1Dx = 2 * stepSize;
			p1Dy = stepSize;
		}
	}

	/**
	 * Verifica si se pego la pelota.
	 *
	 * @return true si el jugador alcanza la pelota.
	 */
	private boolean canHitBall() {
		// The shadow must lie within 8 pixels sideways and 9 vertically, and not below the
		// player's feet.
		if(Math.abs((p1X / 10) - ballPos[pathIndex][0]) <
				hitTolerance[0] && Math.abs((p1Y / 10) - ballHeights[pathIndex]) <
				hitTolerance[1] && (p1Y / 10) >= ballHeights[pathIndex]) {
			if((p1X / 10) - ballPos[pathIndex][0] >= 0)
			{
				p1State = 7;
			} else if((p1X / 10) - ballPos[pathIndex][0] < 0)
			{
				p1State = 8;
			}

			// Near the net (p1Y <= 880) the shot is always strong, level 6 or 7. The first hit of
			// a serve turn is 0..2, and later frames add one level up to 7.
			if(p1Y <= tuning[6]) {
				shotPower = tuning[2] + Math.abs(random.nextInt()) %
				2;
			} else if(firstFrame) {
				shotPower = Math.abs(random.nextInt()) % 3;
				firstFrame = false;
			} else if(shotPower <= tuning[2]) {
				shotPower++;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Orienta el salto del smash hacia la pelota.
	 */
	private void updateFacing() {
		if((p1X / 10) - ballPos[pathIndex][0] >= 0) {
			if(p1State != 10) {
				p1State = 9;
			}
		} else if(((p1X / 10) - ballPos[pathIndex][0] < 0) &&   (p1State != 9)) {
			p1State = 10;
		}
	}

	/**
	 * Verifica si el smash alcanza la pelota.
	 *
	 * @return true si el smash alcanza la pelota.
	 */
	private boolean canSmash() {
		int offset = 0;
		boolean bool = false;
		if(p1State == 9) {
			// Jump frames share one width, so the right-jump frames also give the offset when
			// jumping left.
			offset = -p1JumpRightFrames[(p1Timer / 3) % 3].getWidth() / 2;
		} else if(p1State == 10) {
			offset = p1JumpRightFrames[(p1Timer / 3) % 3].getWidth() / 2;
		}

		// A smash needs half the vertical tolerance of a normal hit.
		if(Math.abs(p1X / 10 + offset - ballPos[pathIndex][0]) <
				hitTolerance[0] && Math.abs(p1Y / 10 - ballHeights[pathIndex]) <
				hitTolerance[1] / 2 && (p1Y / 10) >= ballHeights[pathIndex] && animCounter
				== 3) {
			shotPower = Math.abs(random.nextInt()) % tuning[2];
			bool = true;
		}
		return bool;
	}

	/**
	 * Distancia entera entre dos puntos.
	 * 
	 * @param i X del primer punto
	 * @param j Y del primer punto
	 * @param k X del segundo punto
	 * @param l Y del segundo punto
	 * @return Distancia
	 */
	private int distance(int i, int j, int k, int l) {
		return isqrt((i - k) * (i - k) + (j - l) * (j - l));
	}

	/**
	 * Raiz cuadrada entera.
	 * 
	 * @param i Valor
	 * @return Raiz cuadrada truncada
	 */
	public static int isqrt(int i) {
		int j = 0;
		// This is a bit-by-bit integer square root that starts at bit 2^20. It is exact only for
		// inputs below 2^22 (4,194,304). For example, isqrt(10) = 3 and isqrt(226000) = 475.
		for(int k = 0x100000; k != 0; k >>= 2) {
			int l = j + k;
			j >>= 1;
			if(l <= i) {
				i -= l;
				j += k;
			}
		}

		return j;
	}

	/**
	 * Informacion de los jugadores durnte el servicio.
	 */
	public static void setupPlayerServe() {
		nextHitter = 0;
		p1State = 5;
		p2State = 0;
		p1Y = 1060;
		oppY = 360;
		if(matchMode == 0) {
			p1X = 800;
			oppX = 460;
		} else {
			p1X = 300;
			oppX = 800;
		}
	}

	/**
	 * Coloca a los jugadores para el saque del oponente.
	 */
	public static void setupOpponentServe() {
		nextHitter = 1;
		p1State = 0;
		p2State = 5;
		p1Y = 1060;
		oppY = 360;
		if(matchMode == 2) {
			p1X = 800;
			oppX = 460;
		} else {
			p1X = 300;
			oppX = 800;
		}
	}

	/**
	 * Punto para el jugador (7 indica ventaja).
	 */
	public static void winPointPlayer() {
		// Points 0..3 are 0/15/30/40, and 7 marks advantage. At 3-3 the next point gives 7. The
		// side at 7 wins the game, while losing a point from 7 sends both back to 3 (deuce).
		if(p1Points == 7) {
			messageId = 9;
			p1Games++;
		} else if(p1Points == 3) {
			if(p2Points == 3) {
				p1Points = 7;
				messageId = 16;
			} else if(p2Points == 7) {
				p2Points = 3;
				messageId = 18;
			} else {
				messageId = 9;
				p1Games++;
			}
		} else {
			// When the point does not end the game, messageId keeps the 6 set by drawMessages, so
			// the score is shown.
			p1Points++;
			if(p2Points == 3 && p1Points == 3) {
				messageId = 18;
			}
		}
	}

	/**
	 * Punto para el oponente (7 indica ventaja).
	 */
	public static void winPointOpponent() {
		if(p2Points == 7) {
			messageId = 10;
			p2Games++;
		} else if(p2Points == 3) {
			if(p1Points == 3) {
				p2Points = 7;
				messageId = 17;
			} else if(p1Points == 7) {
				p1Points = 3;
				messageId = 18;
			} else {
				messageId = 10;
				p2Games++;
			}
		} else {
			p2Points++;
			if(p1Points == 3 && p2Points == 3) {
				messageId = 18;
			}
		}
	}

	private void initP1XStops() {
		p1XStops = (new int[] {
				240, 630, 1040
		});
	}

	private void initTargets() {
		targetPoints = (new int[][] {
				{
					520,640
				},{
					420,640
				},{
					340,640
				}});
	}

	private void initP1ServeXs() {
		p1ServeXs = (new int[] {
				54, 64, 72,360,640
		});
	}

	private void initOppTargetXs() {
		oppTargetXs = (new int[] {
			220, 640, 260
		});
	}

	private void initP1TargetYs() {
		p1TargetYs = (new int[] {
			400, 520
		});
	}

	private void initOppTargetYs() {
		oppTargetYs = (new int[] {
			900, 800
		});
	}

	private void initTuning() {
		tuning = (new int[] {
				300, 50, 6, 30, 32, 200, 880
		});
	}

	private void initVariance() {
		variance = (new int[] {
				830, 380, 32, 12, 200, 100
		});
	}

	private void initSpeed() {
		// This is the opponent's step in tenths per frame, from 16 for speed 40 up to 32 for speed
		// 80.
		oppSpeed = (40 * speedLevels[opponentIndex]) / 100;
		stepSize = 19;
	}

	private void initCourtBounds() {
		courtBounds = (new int[] {
				30, 1230, 720, 1080, 220
		});
	}

	private void initHitTolerance() {
		hitTolerance = (new int[] {
			8, 9
		});
	}

	private void initReach() {
		// reflexLevels give 35 (reflex 30) to 57 (reflex 75) pixel rows of reach.
		reachHeight = 20 + (5 * reflexLevels[opponentIndex]) / 10;
	}

	private void initMissChance() {
		// missChance is compared with Math.abs(random.nextInt()) % 100 in planOpponentShot.
		missChance = skillLevels[opponentIndex] - 10;
	}

	/**
	 * Inicializa los parametros de la partida.
	 */
	public void resetGame() {
		// initSpeed, initReach and initMissChance read opponentIndex, so the opponent must be
		// chosen before this runs.
		initP1XStops();
		initP1ServeXs();
		initP1TargetYs();
		initOppTargetXs();
		initOppTargetYs();
		initTargets();
		initTuning();
		initVariance();
		initSpeed();
		initCourtBounds();
		initReach();
		initMissChance();
		setupPlayerServe();
		initHitTolerance();
		p1State = 0;
		p2State = 0;
		p1Timer = 0;
		p2Timer = 0;
		targetX = 0;
		targetY = 0;
		p1ShotType = 0;
		p1Facing = 0;
		nextHitter = 0;
		servePhase = 0;
		messageId = 0;
		// Scores are cleared only when called from court selection. Other callers keep the running
		// score.
		if (mode == 11) {
			p1Points = 0;
			p2Points = 0;
			p1Games = 0;
			p2Games = 0;
		}
		gamesToWin = 6;
		matchMode = 0;
		p1Dx = 0;
		p1Dy = 0;
		oppDx = 0;
		oppDy = 0;
		pathIndex = 0;
		pathLength = 0;
		hitIndex = 0;
	}

	/**
	 * Dibuja los puntos del jugador.
	 *
	 * @param graphics
	 */
	public void drawPoints(Graphics graphics) {
		// p % 4 maps advantage (7) to 3 and so shows "40". The advantage mark is drawn separately.
		textPainter.drawText(graphics,String.valueOf(scoreLabels[p1Points % 4]),43,screenHeight - 16,0);
		textPainter.drawText(graphics,String.valueOf(scoreLabels[p2Points % 4]),43,screenHeight - 8,0);
		graphics.setClip(0,0,screenWidth,screenHeight);
	}

	/**
	 * Dibuja la marca de ventaja junto al jugador que la tiene.
	 *
	 * @param graphics
	 */
	public void drawAdvantageMark(Graphics graphics) {
		if(p1Points == 7) {
			graphics.drawImage(advantageImage,56,screenHeight - 15,Graphics.TOP | Graphics.LEFT);
		} else if(p2Points == 7) {
			graphics.drawImage(advantageImage,56,screenHeight - 6,Graphics.TOP | Graphics.LEFT);
		}
		graphics.setClip(0,0,screenWidth,screenHeight);
	}

	/**
	 * Dibuja los juegos ganados por cada jugador.
	 *
	 * @param graphics Grafico
	 */
	public void drawGameDots(Graphics graphics) {
		graphics.setColor(15194369);
		// Only gamesToWin dots exist per row, so games beyond 6 add no dot.
		for(int i = 0; i < gamesToWin; i++) {
			if(i < p1Games) {
				graphics.fillArc(60 + 8 * i,screenHeight - 15,
						5,5, 0,360);
			}
			if(i < p2Games) {
				graphics.fillArc(60 + 8 * i,
						screenHeight - 8,5,
						5,0,360);
			}
		}
		for(int i = 0; i < gamesToWin; i++) {
			graphics.drawRoundRect((60 + 8 * i),screenHeight - 15,5,5,2,2);
			graphics.drawRoundRect((60 + 8 * i),screenHeight - 8,5,5,2,2);
		}
	}

	/**
	 * Dibuja en pantala los nombres de los jugadores.
	 *
	 * @param graphics graficos
	 */
	public void drawNames(Graphics graphics) {
		textPainter.drawText(graphics,playerName,3,
				screenHeight - 16,0);
		textPainter.drawText(graphics,opponentName,3,
				screenHeight - 8,0);
		graphics.setClip(0,0,screenWidth,screenHeight);
	}

	/**
	 * Muestra durante unos frames el valor del ultimo golpe (en km).
	 *
	 * @param graphics Graphics onject
	 */
	public void drawShotPower(Graphics graphics) {
		graphics.setColor(0xffffff);
		// shotPowerTimer is set to 25 on each shot and counts down once per frame, so the value
		// shows for 15 frames. The shown figure is 25 per level, for example 150 at level 6.
		if((shotPower != 0) && (shotPowerTimer > 10)) { 
			textPainter.drawText(graphics,String.valueOf(25 * shotPower),108,
					screenHeight - 17,0);
			textPainter.drawText(graphics,"km",108,screenHeight - 8,0);
		}
		graphics.setClip(0,0,screenWidth,screenHeight);
		if(shotPowerTimer != 0) {
			shotPowerTimer--;
		}
	}

	/**
	 * Dibuja la barra inferior del marcador.
	 *
	 * @param graphics Graphics object
	 */
	public void drawBottomBar(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRoundRect(0, screenHeight - 18, 128, 17, 5, 5);
		graphics.setColor(6184542);
		graphics.fillRect(61, screenHeight - 18, 48, 17);
		graphics.setClip(0, 0, screenWidth,screenHeight);
	}

	/**
	 * Metodo para hacer "sleep" en el frame del progroma
	 * 
	 * @param millis Milisegundos
	 */
	public void sleep(long millis) {
		try {
			Thread.sleep(millis);
		}
		catch(InterruptedException interruptedexception) { }
	}

	/**
	 * Pausa
	 */
	public void pause() {
		// mode 4 holds the game until resume restores savedMode.
		if(paused) {
			return;
		} else {
			paused = true;
			savedMode = mode;
			mode = 4;
			return;
		}
	}

	/**
	 * Quita la pausa y retorna a la escena anterior.
	 */
	public void resume() {
		if(!paused) {
			return;
		} else {
			paused = false;
			// pausedTime adds up the time spent paused since pauseStart.
			addPausedTime();
			mode = savedMode;
			return;
		}
	}

	/**
	 * Reanuda el juego pausado al volver a mostrarse el canvas.
	 */
	public void showNotify() {
		if(mode == 4 && paused) {
			resume();
		}
	}

	/**
	 * Pausa el juego al ocultarse el canvas durante un punto.
	 */
	public void hideNotify() {
		// Only a running rally pauses when the canvas is hidden, and showNotify resumes only a
		// paused mode 4.
		if(mode == 3) {
			pause();
		}
	}

	public static final int toUnsigned(byte byte0) {
		if(byte0 < 0) {
			// Maps a signed byte to 0..255, for example -1 to 255 and -86 to 170.
			return byte0 + 0x100;
		} else {
			return byte0;
		}
	}

	/**
	 * Lee una imagen del paquete de recursos abierto; los bytes van cifrados con XOR 0xaa.
	 *
	 * @param s Nombre de la imagen
	 * @return La imagen, o null si no se encuentra
	 */
	public static Image loadImage(String s) {
		int i = 0;
		try {
			int j = 0;
			boolean flag = false;
			for(int k = 0; k < chunkCount && !flag; k++) {
				String s1 = chunkNames[k];
				boolean flag1 = true;
				for(int l1 = Math.min(s1.length(),s.length()) - 1; l1 > 0 &&
				flag1; l1--) {
					if(s1.charAt(l1) != s.charAt(l1)) {
						flag1 = false;
					}
				}

				if(flag1) {
					j = chunkSizes[k];
					i = k;
					flag = true;
				}
			}

			// j stays 0 when no name matched, so a missing image yields null rather than an
			// exception.
			if(j == 0) {
				return null;
			}
			int i1 = dataBase;
			// An entry's data offset is the header length plus the sizes of all earlier entries.
			for(int j1 = 0; j1 < i; j1++) {
				i1 += chunkSizes[j1];
			}
			// Reading only moves forward. Loading entries in pack order just skips ahead, while
			// asking for an earlier entry reopens the resource.
			if(readPos <= i1) {
				if(readPos != i1) {
					dataStream.skip(i1 - readPos);
				}
				readPos = i1;
			} else {
				rawStream = "".getClass().getResourceAsStream(resourcePath);
				dataStream = new DataInputStream(rawStream);
				dataStream.skip(i1);
				readPos = i1;
				// Offsets leave out the count byte (see openResources), so the reopened stream
				// skips i1 bytes and then one more to line up with the data.
				dataStream.readByte();
			}
			byte abyte0[] = new byte[j];
			int k1 = 0;
			do {
				// The result is cast back to byte, so only the low 8 bits of 0xffffffaa matter and
				// the effect is a plain XOR with 0xaa.
				abyte0[k1] = (byte)(toUnsigned(dataStream.readByte()) ^ 0xffffffaa);
			} while(++k1 < j);
			readPos += j;
			return Image.createImage(abyte0,0,abyte0.length);
		}
		catch(Exception exception) {
			return null;
		}
	}

	/**
	 * Abre un paquete de recursos y lee su indice de nombres y tamanos.
	 *
	 * @param s Ruta del paquete
	 */
	public static void openResources(String s) {
		int i = 0;
		// dataBase counts header bytes after the count byte, so every offset kept here sits one
		// byte before the real stream position.
		dataBase = 0;
		resourcePath = s;
		try {
			rawStream = "".getClass().getResourceAsStream(resourcePath);
			dataStream = new DataInputStream(rawStream);
			// The pack starts with one entry-count byte. Each entry is a name whose bytes are
			// XORed with 0xaa and end at a byte that becomes 0 (CR and LF are dropped), followed
			// by a 4-byte little-endian size. Image data follows the last entry in the same order
			// as the entries.
			chunkCount = toUnsigned(dataStream.readByte());
			chunkSizes = new int[chunkCount];
			chunkNames = new String[chunkCount];
			do {
				String s1 = "";
				int j;
				do {
					j = toUnsigned(dataStream.readByte()) ^ 0xaa;
					dataBase++;
					if(j != 0 && j != 13 && j != 10) {
						s1 = s1 + (char)j;
					}
				} while(j != 0);
				int k = toUnsigned(dataStream.readByte());
				k += toUnsigned(dataStream.readByte()) * 0x100;
				k += toUnsigned(dataStream.readByte()) * 0x100 *
				0x100;
				k += toUnsigned(dataStream.readByte()) * 0x100 * 0x100
				* 0x100;
				// All four size bytes are flipped with the same 0xaa mask the names use. A masked
				// value of 0 reads as "not found" in loadImage.
				k ^= 0xaaaaaaaa;
				chunkNames[i] = s1;
				chunkSizes[i] = k;
				dataBase += 4;
			} while(++i < chunkCount);
			// The stream now sits just past the header, so the first image can be read without
			// skipping.
			readPos = dataBase;
		}
		catch(Exception exception) { }
	}

	public void closeStream() {
		try {
			rawStream.close();
		}
		catch(Exception exception) { }
	}

	public void drawBackground(Graphics g) {
		g.drawImage(background,0,0,Graphics.TOP | Graphics.LEFT);
	}

}
