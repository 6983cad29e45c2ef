/*
 * Holds one row of message data as 21 String fields. The constructor fills them all in one call,
 * and each has its own getter and setter. Nothing is parsed, checked or derived: values such as
 * latitudine, longitudine and distanza stay text, so a caller that needs numbers must parse them
 * itself. Null is stored exactly as given.
 */
package bridetec.solution.eWall;

public class PensieroRiga {
	/**
	 * No field is final, so a row can change after it is built, and every holder of the same
	 * instance sees the change.
	 */
	private String username;
	private String pensiero_testo;
	private String voto;
	private String votopiu;
	private String votomeno;
	private String deviceuid;
	private String idutente;
	private String idpensiero;
	private String salvato; 
	private String indirizzo;
	private String colore;
	private String data;
	private String idFb;
	/**
	 * Kept exactly as the caller passed it; no format or unit is imposed here.
	 */
	private String distanza;
	private String latitudine;
	private String longitudine;
	private String commento;
	private String temp;
	private String image;
	private String tipo;
	private String tradotto;
	/**
	 * All 21 parameters are Strings, so the compiler cannot catch swapped arguments, and callers
	 * must follow this exact order. votoPiu and votoMeno are stored in votopiu and votomeno.
	 */
	public PensieroRiga(String username, String pensiero_testo, String voto,
			String votoPiu,String votoMeno, String deviceuid, String idutente,
			String idpensiero, String salvato,String indirizzo, String colore,String data, 
			String idFb,String distanza, String latitudine, String longitudine,String commento,
			String temp,String image,String tipo,String tradotto){
		this.username = username;
		this.pensiero_testo = pensiero_testo;
		this.voto = voto;
		this.votopiu = votoPiu;
		this.votomeno = votoMeno;
		this.deviceuid = deviceuid;
		this.idutente = idutente;
		this.idpensiero = idpensiero;
		this.salvato = salvato;
		this.indirizzo = indirizzo;
		this.colore = colore;
	    this.data = data;
	    this.idFb = idFb;
	    this.distanza = distanza;
	    this.latitudine = latitudine;
	    this.longitudine = longitudine;
	    this.commento = commento;
	    this.temp=temp;
	    this.image = image;			
	    this.tipo = tipo;
	    this.tradotto = tradotto;
	}
	/**
	 * Accessors return the stored reference. Strings are immutable, so a row changes only through
	 * its setters, never through a returned value.
	 */
	public String getTradotto() {
		return tradotto;
	}
	public void setTradotto(String tradotto) {
		this.tradotto = tradotto;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getTemp() {
		return temp;
	}
	public void setTemp(String temp) {
		this.temp = temp;
	}
	public String getCommento() {
		return commento;
	}
	public void setCommento(String commento) {
		this.commento = commento;
	}
	public String getLatitudine() {
		return latitudine;
	}
	public void setLatitudine(String latitudine) {
		this.latitudine = latitudine;
	}
	public String getLongitudine() {
		return longitudine;
	}
	public void setLongitudine(String longitudine) {
		this.longitudine = longitudine;
	}
	public String getDistanza() {
		return distanza;
	}
	public void setDistanza(String distanza) {
		this.distanza = distanza;
	}
	public String getIdFb() {
		return idFb;
	}
	public void setIdFb(String idFb) {
		this.idFb = idFb;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	
	public String getSalvato() {
		return salvato;
	}
	public void setSalvato(String salvato) {
		this.salvato = salvato;
	}
	public String getIdpensiero() {
		return idpensiero;
	}
	public void setIdpensiero(String idpensiero) {
		this.idpensiero = idpensiero;
	}
	public String getIdutente() {
		return idutente;
	}
	public void setIdutente(String idutente) {
		this.idutente = idutente;
	}
	public String getDeviceuid() {
		return deviceuid;
	}
	public void setDeviceuid(String deviceuid) {
		this.deviceuid = deviceuid;
	}
	public String getVoto() {
		return voto;
	}
	public void setVoto(String voto) {
		this.voto = voto;
	}
	public String getVotopiu() {
		return votopiu;
	}
	/**
	 * The parameter is spelled votoPiu, but the field and the accessor names use votopiu; match by
	 * the accessor names.
	 */
	public void setVotopiu(String votoPiu) {
		this.votopiu = votoPiu;
	}
	public String getVotomeno() {
		return votomeno;
	}
	public void setVotomeno(String votoMeno) {
		this.votomeno = votoMeno;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPensiero_testo() {
		return pensiero_testo;
	}
	public void setPensiero_testo(String pensiero_testo) {
		this.pensiero_testo = pensiero_testo;
	}
	public String getIndirizzo() {
		return indirizzo;
	}
	public void setIndirizzo(String indirizzo) {
		this.indirizzo = indirizzo;
	}
	/**
	 * Returns the colour text exactly as given, with no format checked here.
	 */
	public String getColore() {
		return colore;
	}
	public void setColore(String colore) {
		this.colore = colore;
	}	
}
