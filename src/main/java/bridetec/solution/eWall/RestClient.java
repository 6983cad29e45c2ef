/*
 * Reads a response stream to its end as UTF-8 text, ending each line with "\n"; on an IOException
 * it returns whatever was read up to that point.
 */
package bridetec.solution.eWall;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RestClient {

	// Il corpo della risposta come testo, ogni riga seguita da "\n"
	public static String convertStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
