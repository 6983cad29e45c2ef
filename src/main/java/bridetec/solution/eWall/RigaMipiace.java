/*
 * Holds a username, an idfacebook and a voto as three Strings. The constructor sets them, setters
 * can change them, and nothing is checked.
 */
package bridetec.solution.eWall;

public class RigaMipiace {
	private String username;
	private String idfacebook;
	private String voto;
	
	/**
	 * Stored in the order given; all three are Strings, so swapped arguments still compile.
	 */
	public RigaMipiace(String username, String idfacebook, String voto){
		this.username = username;
		this.idfacebook = idfacebook;
		this.voto = voto;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getIdfacebook() {
		return idfacebook;
	}
	public void setIdfacebook(String idfacebook) {
		this.idfacebook = idfacebook;
	}
	public String getVoto() {
		return voto;
	}
	public void setVoto(String voto) {
		this.voto = voto;
	}

}
