import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Reads a descriptor whose first line is the track count and each following line one name, every
 * line ending in CR LF. The lines "2", "Intro", "Theme" give {"Intro", "Theme"}.
 */
public abstract class DescriptorReader {
	
	//читатель файла имен треков
	public static String[] readDescriptor(InputStream descriptor) throws ConnectionNotFoundException {
		
		String[] trackNames = null;
		
		InputStreamReader chars = null;
		
		StringBuffer line;
		
		int trackCount;
		
		line = new StringBuffer();
		chars = new InputStreamReader(descriptor);
		try {
			
			char[] oneChar = new char[1];
			while (true) {
				//прочитать по символу, проверить на признак новой строки (код 13), если символ не код 13 - положить в stringBuffer, повторить
				if (chars.read(oneChar, 0, 1) == -1) break; //файл закончился
				// CR or the end of the file ends a line. The single character after CR is skipped
				// as LF without being checked.
				if (oneChar[0] == 13) break; //13 - код из таблицы, признак новой строки
				line.append(oneChar[0]);
			}
			
			chars.skip(1); //очистка из буфера LF (10) - второго кода, который используется для обозначения новой строки (как и CR - 13)
			
			//получить int каунта треков
			// A non-numeric first line throws NumberFormatException out of this method.
			trackCount = Integer.parseInt(line.toString());
			//заранее определить количество строк согласно значению каунта внутри файла
			trackNames = new String[trackCount];
			
			for (int i=0; i < trackCount; i++) {
				
				line = new StringBuffer();
				int pieceRead = -1;
				
				while ((pieceRead = chars.read(oneChar, 0, 1)) != -1) {
					//прочитать по символу, проверить на признак новой строки (код 13), если символ не код 13 - положить в stringBuffer, повторить
					if (oneChar[0] == 13){
						chars.skip(1); //очистка LF - кода 10 - из буфера
						break; }
					line.append(oneChar[0]);
				}
				trackNames[i] = line.toString();
				
				// If the file ends early, the name read so far is kept and the remaining entries
				// stay null.
				if (pieceRead == -1) break; //файл закончился раньше, чем указано в каунте треков
			}
			chars.close();
			
		} catch (IOException e1) { e1.printStackTrace(); }
		
		// Stays null if an IOException occurs before the array is created.
		return trackNames;
	}
}
