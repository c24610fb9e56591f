import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Tabla de las cinco mejores puntuaciones, guardada en un RecordStore.
 */
public class HighScores
{
	/** Nombres, de la mejor puntuacion a la peor */
	public String names[] = {"---","---","---","---","---"};

	/** Puntuaciones, de la mejor a la peor */
	public int scores[] = new int[5];

	/**
	 * Lee la tabla guardada, si la hay.
	 */
	public HighScores() {
		try {
			// Record 1 holds the whole table. If it is missing or can't be read, the default names
			// and zero scores stay.
			RecordStore store = RecordStore.openRecordStore("highscores",true);
			if(store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(
						new ByteArrayInputStream(store.getRecord(1)));
				// Reads in the order addScore writes, a name and then its score.
				for(int i = 0; i < names.length; i++) {
					names[i] = in.readUTF();
					scores[i] = in.readInt();
				}
			}
			store.closeRecordStore();
		}
		catch(Exception exception) { }
	}

	/**
	 * @param score Puntuacion
	 * @return true si la puntuacion supera a la ultima de la tabla
	 */
	public boolean isHighScore(int score) {
		// The score must be strictly greater. A score equal to the fifth one never enters, and
		// neither does 0 on an empty table.
		return score > scores[scores.length - 1];
	}

	/**
	 * Pone la puntuacion en su lugar, bajando las menores, y guarda la tabla.
	 *
	 * @param score Puntuacion
	 * @param name Nombre
	 */
	public void addScore(int score, String name) {
		if(!isHighScore(score)) {
			return;
		}
		int i = scores.length - 1;
		// Moves lower scores down one place, starting from the bottom. Ties keep the older entry
		// above. Adding 4 to [7,6,5,3,2] gives [7,6,5,4,3], and the 2 drops out.
		for(; i > 0 && score > scores[i - 1]; i--) {
			scores[i] = scores[i - 1];
			names[i] = names[i - 1];
		}
		scores[i] = score;
		names[i] = name;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for(i = 0; i < names.length; i++) {
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}
			byte data[] = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("highscores",true);
			// The table lives in one record. It is replaced once it exists and added on the first
			// save.
			if(store.getNumRecords() > 0) {
				store.setRecord(1,data,0,data.length);
			} else {
				store.addRecord(data,0,data.length);
			}
			store.closeRecordStore();
		}
		catch(Exception exception) { }
	}
}
