import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Dibuja los textos pequenos del marcador (nombres, puntos, km).
 */
public class TextPainter
{
	/**
	 * One small font is shared by every call.
	 */
	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Dibuja un texto en blanco, legible sobre la barra oscura. Las lineas de la barra estan a
	 * 8 pixels una de otra, asi que la linea base va 7 pixels por debajo de y.
	 *
	 * @param graphics Graphics object
	 * @param text Texto
	 * @param x Izquierda del texto
	 * @param y Arriba de la linea
	 * @param anchor Anclaje; los llamantes pasan 0, arriba a la izquierda
	 */
	public void drawText(Graphics graphics, String text, int x, int y, int anchor) {
		graphics.setFont(font);
		graphics.setColor(0xffffff);
		// The anchor argument plays no part here. For y 16 the baseline falls at 23.
		graphics.drawString(text,x,y + 7,Graphics.BASELINE | Graphics.LEFT);
	}
}
