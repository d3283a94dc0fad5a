/*
 * Holds one survey's settings, texts and question lists, filled by Gson with default settings in
 * EncuestaJSON.getEncuesta. Each field name is therefore the JSON member name, and renaming a
 * field changes what the reply must contain. Numeric flags, boolean flags, arrays and texts are
 * plain fields read through getters, and only a few of them have setters. Absent numbers read as
 * 0, absent booleans as false, and fields without an initializer as null.
 */
package com.lansator.queopAppSence.dto;

/**
 * A survey as downloaded and stored. The question arrays start empty and the texts the screens read
 * without a check (logo, despedida, firmaCliente and the NPS/DC follow-up prompts) start as "", so a
 * survey that lacks them still loads (Gson keeps these initial values for absent members).
 */
public class EncuestaDTO {

	private int idEncuesta;
	private int idAsignacion;
	private String nombre;
	/**
	 * EncuestaJSON.checkConfiguracionEncuesta sends this value together with idEncuesta, so
	 * setVersion changes what that check asks the server about.
	 */
	private int version;
	private int idioma;
	private int tipoEncuesta;
	private int tipoIconos;
	private int tipoNps;
	private int tipoDc;
	private int tipoBienvenida;
	private int tipoSelectorDc;
	private int maximo;
	private int timeoutReinicio;
	private int directoSug;
	private int npsPrimero;
	/**
	 * These requirement flags, like the tipo and other int fields above, must be JSON numbers. A
	 * JSON true or false here makes Gson fail, and getEncuesta then reports an invalid reply.
	 */
	private int esObligatorioNPS;
	private int esObligatorioPrincipalDC;
	private int esObligatorioDC;
	private int moduloOmitirISN;
	private int tieneTerminos;
	/**
	 * Boolean fields expect JSON true or false; a numeric 0 or 1 makes the parse fail.
	 */
	private boolean nps;
	private boolean dc;
	private boolean bienvenida;
	private boolean buzon;
	private boolean anonima;
	private boolean obligatorioFirmaCliente;
	/**
	 * Only these two arrays default to empty, so they can be iterated without a null check.
	 */
	private PreguntaEncuestaDTO[] preguntasEncuesta = new PreguntaEncuestaDTO[0];
	private PreguntaAbiertaDTO[] preguntasAbiertas = new PreguntaAbiertaDTO[0];
	/**
	 * This array has no initializer, so it is null when the reply omits the member. Readers must
	 * check it before iterating, unlike the two arrays above.
	 */
	private OrdenComponentesDTO[] ordenComponentes;
	private ItemBuzonDTO[] itemsBuzon;
	private ItemDobleClickDTO[] itemsDobleClick;
	private RedirectFSRDTO[] redirFSR;
	private String logo = "";
	/**
	 * Texts with no initializer here and below, except despedida and firmaCliente, come back null
	 * when the reply omits them.
	 */
	private String textoBienvenida;
	private String despedida = "";
	private String despedidaReclamo;
	private String despedidaSugerencia;
	private String despedidaNegativo;
	private String despedidaNeutro;
	private String terminos;
	private String firmaCliente = "";
	private String mensajeFirma;
	private String preguntaDc;
	private String preguntaNPS;
	private String preguntaBuzon;
	private String preguntaCampos;
	private String textoMinimoDc;
	private String textoMaximoDc;
	private String textoMinimoNps;
	private String textoMaximoNps;
	/**
	 * A JSON null still overwrites these "" defaults, because Gson sets a non-primitive field to
	 * null when the member is present with null. Only an absent member keeps "".
	 */
	private String preguntaDetractor = "";
	private String preguntaNeutro = "";
	private String preguntaPromotor = "";
	private String preguntaDetractorDc = "";
	private String preguntaNeutroDc = "";
	private String preguntaPromotorDc = "";
	private String preguntaOtroDetractorDc = "";
	private String preguntaOtroNeutroDc = "";
	private String preguntaOtroPromotorDc = "";

	public int getIdEncuesta() {
		return idEncuesta;
	}

	public void setIdEncuesta(int idEncuesta) {
		this.idEncuesta = idEncuesta;
	}

	public int getIdAsignacion() {
		return idAsignacion;
	}

	public void setIdAsignacion(int idAsignacion) {
		this.idAsignacion = idAsignacion;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getIdioma() {
		return idioma;
	}

	public int getTipoEncuesta() {
		return tipoEncuesta;
	}

	public int getTipoIconos() {
		return tipoIconos;
	}

	public int getTipoNps() {
		return tipoNps;
	}

	public int getTipoDc() {
		return tipoDc;
	}

	public int getTipoBienvenida() {
		return tipoBienvenida;
	}

	public int getTipoSelectorDc() {
		return tipoSelectorDc;
	}

	public int getMaximo() {
		return maximo;
	}

	public void setMaximo(int maximo) {
		this.maximo = maximo;
	}

	public int getTimeoutReinicio() {
		return timeoutReinicio;
	}

	public int getDirectoSug() {
		return directoSug;
	}

	public int getNpsPrimero() {
		return npsPrimero;
	}

	public int getEsObligatorioNPS() {
		return esObligatorioNPS;
	}

	public int getEsObligatorioPrincipalDC() {
		return esObligatorioPrincipalDC;
	}

	public int getEsObligatorioDC() {
		return esObligatorioDC;
	}

	public int getModuloOmitirISN() {
		return moduloOmitirISN;
	}

	public int getTieneTerminos() {
		return tieneTerminos;
	}

	public boolean isNps() {
		return nps;
	}

	public boolean isDc() {
		return dc;
	}

	public boolean isBienvenida() {
		return bienvenida;
	}

	public boolean isBuzon() {
		return buzon;
	}

	public boolean isAnonima() {
		return anonima;
	}

	public boolean isObligatorioFirmaCliente() {
		return obligatorioFirmaCliente;
	}

	/**
	 * Returns the stored array itself, not a copy, so changing its elements changes this survey;
	 * the other array getters behave the same way.
	 */
	public PreguntaEncuestaDTO[] getPreguntasEncuesta() {
		return preguntasEncuesta;
	}

	public PreguntaAbiertaDTO[] getPreguntasAbiertas() {
		return preguntasAbiertas;
	}

	public OrdenComponentesDTO[] getOrdenComponentes() {
		return ordenComponentes;
	}

	public ItemBuzonDTO[] getItemsBuzon() {
		return itemsBuzon;
	}

	public ItemDobleClickDTO[] getItemsDobleClick() {
		return itemsDobleClick;
	}

	public RedirectFSRDTO[] getRedirFSR() {
		return redirFSR;
	}

	public String getLogo() {
		return logo;
	}

	/**
	 * The HTML welcome text (tipoBienvenida 1). Its field and JSON member are textoBienvenida,
	 * because "bienvenida" is the flag that isBienvenida() reads.
	 */
	public String getBienvenida() {
		return textoBienvenida;
	}

	public String getDespedida() {
		return despedida;
	}

	public String getDespedidaReclamo() {
		return despedidaReclamo;
	}

	public String getDespedidaSugerencia() {
		return despedidaSugerencia;
	}

	public String getDespedidaNegativo() {
		return despedidaNegativo;
	}

	public String getDespedidaNeutro() {
		return despedidaNeutro;
	}

	public String getTerminos() {
		return terminos;
	}

	public void setTerminos(String terminos) {
		this.terminos = terminos;
	}

	public String getFirmaCliente() {
		return firmaCliente;
	}

	public String getMensajeFirma() {
		return mensajeFirma;
	}

	public String getPreguntaDc() {
		return preguntaDc;
	}

	public String getPreguntaNPS() {
		return preguntaNPS;
	}

	public String getPreguntaBuzon() {
		return preguntaBuzon;
	}

	public String getPreguntaCampos() {
		return preguntaCampos;
	}

	public String getTextoMinimoDc() {
		return textoMinimoDc;
	}

	public String getTextoMaximoDc() {
		return textoMaximoDc;
	}

	public String getTextoMinimoNps() {
		return textoMinimoNps;
	}

	public String getTextoMaximoNps() {
		return textoMaximoNps;
	}

	public String getPreguntaDetractor() {
		return preguntaDetractor;
	}

	public String getPreguntaNeutro() {
		return preguntaNeutro;
	}

	public String getPreguntaPromotor() {
		return preguntaPromotor;
	}

	public String getPreguntaDetractorDc() {
		return preguntaDetractorDc;
	}

	public String getPreguntaNeutroDc() {
		return preguntaNeutroDc;
	}

	public String getPreguntaPromotorDc() {
		return preguntaPromotorDc;
	}

	public String getPreguntaOtroDetractorDc() {
		return preguntaOtroDetractorDc;
	}

	public String getPreguntaOtroNeutroDc() {
		return preguntaOtroNeutroDc;
	}

	public String getPreguntaOtroPromotorDc() {
		return preguntaOtroPromotorDc;
	}
}
