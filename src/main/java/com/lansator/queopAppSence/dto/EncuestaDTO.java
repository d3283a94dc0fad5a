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
	private int esObligatorioNPS;
	private int esObligatorioPrincipalDC;
	private int esObligatorioDC;
	private int moduloOmitirISN;
	private int tieneTerminos;
	private boolean nps;
	private boolean dc;
	private boolean bienvenida;
	private boolean buzon;
	private boolean anonima;
	private boolean obligatorioFirmaCliente;
	private PreguntaEncuestaDTO[] preguntasEncuesta = new PreguntaEncuestaDTO[0];
	private PreguntaAbiertaDTO[] preguntasAbiertas = new PreguntaAbiertaDTO[0];
	private OrdenComponentesDTO[] ordenComponentes;
	private ItemBuzonDTO[] itemsBuzon;
	private ItemDobleClickDTO[] itemsDobleClick;
	private RedirectFSRDTO[] redirFSR;
	private String logo = "";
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

	public void setIdioma(int idioma) {
		this.idioma = idioma;
	}

	public int getTipoEncuesta() {
		return tipoEncuesta;
	}

	public void setTipoEncuesta(int tipoEncuesta) {
		this.tipoEncuesta = tipoEncuesta;
	}

	public int getTipoIconos() {
		return tipoIconos;
	}

	public void setTipoIconos(int tipoIconos) {
		this.tipoIconos = tipoIconos;
	}

	public int getTipoNps() {
		return tipoNps;
	}

	public void setTipoNps(int tipoNps) {
		this.tipoNps = tipoNps;
	}

	public int getTipoDc() {
		return tipoDc;
	}

	public void setTipoDc(int tipoDc) {
		this.tipoDc = tipoDc;
	}

	public int getTipoBienvenida() {
		return tipoBienvenida;
	}

	public void setTipoBienvenida(int tipoBienvenida) {
		this.tipoBienvenida = tipoBienvenida;
	}

	public int getTipoSelectorDc() {
		return tipoSelectorDc;
	}

	public void setTipoSelectorDc(int tipoSelectorDc) {
		this.tipoSelectorDc = tipoSelectorDc;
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

	public void setTimeoutReinicio(int timeoutReinicio) {
		this.timeoutReinicio = timeoutReinicio;
	}

	public int getDirectoSug() {
		return directoSug;
	}

	public void setDirectoSug(int directoSug) {
		this.directoSug = directoSug;
	}

	public int getNpsPrimero() {
		return npsPrimero;
	}

	public void setNpsPrimero(int npsPrimero) {
		this.npsPrimero = npsPrimero;
	}

	public int getEsObligatorioNPS() {
		return esObligatorioNPS;
	}

	public void setEsObligatorioNPS(int esObligatorioNPS) {
		this.esObligatorioNPS = esObligatorioNPS;
	}

	public int getEsObligatorioPrincipalDC() {
		return esObligatorioPrincipalDC;
	}

	public void setEsObligatorioPrincipalDC(int esObligatorioPrincipalDC) {
		this.esObligatorioPrincipalDC = esObligatorioPrincipalDC;
	}

	public int getEsObligatorioDC() {
		return esObligatorioDC;
	}

	public void setEsObligatorioDC(int esObligatorioDC) {
		this.esObligatorioDC = esObligatorioDC;
	}

	public int getModuloOmitirISN() {
		return moduloOmitirISN;
	}

	public void setModuloOmitirISN(int moduloOmitirISN) {
		this.moduloOmitirISN = moduloOmitirISN;
	}

	public int getTieneTerminos() {
		return tieneTerminos;
	}

	public void setTieneTerminos(int tieneTerminos) {
		this.tieneTerminos = tieneTerminos;
	}

	public boolean isNps() {
		return nps;
	}

	public void setNps(boolean nps) {
		this.nps = nps;
	}

	public boolean isDc() {
		return dc;
	}

	public void setDc(boolean dc) {
		this.dc = dc;
	}

	public boolean isBienvenida() {
		return bienvenida;
	}

	public void setBienvenida(boolean bienvenida) {
		this.bienvenida = bienvenida;
	}

	public boolean isBuzon() {
		return buzon;
	}

	public void setBuzon(boolean buzon) {
		this.buzon = buzon;
	}

	public boolean isAnonima() {
		return anonima;
	}

	public void setAnonima(boolean anonima) {
		this.anonima = anonima;
	}

	public boolean isObligatorioFirmaCliente() {
		return obligatorioFirmaCliente;
	}

	public void setObligatorioFirmaCliente(boolean obligatorioFirmaCliente) {
		this.obligatorioFirmaCliente = obligatorioFirmaCliente;
	}

	public PreguntaEncuestaDTO[] getPreguntasEncuesta() {
		return preguntasEncuesta;
	}

	public void setPreguntasEncuesta(PreguntaEncuestaDTO[] preguntasEncuesta) {
		this.preguntasEncuesta = preguntasEncuesta;
	}

	public PreguntaAbiertaDTO[] getPreguntasAbiertas() {
		return preguntasAbiertas;
	}

	public void setPreguntasAbiertas(PreguntaAbiertaDTO[] preguntasAbiertas) {
		this.preguntasAbiertas = preguntasAbiertas;
	}

	public OrdenComponentesDTO[] getOrdenComponentes() {
		return ordenComponentes;
	}

	public void setOrdenComponentes(OrdenComponentesDTO[] ordenComponentes) {
		this.ordenComponentes = ordenComponentes;
	}

	public ItemBuzonDTO[] getItemsBuzon() {
		return itemsBuzon;
	}

	public void setItemsBuzon(ItemBuzonDTO[] itemsBuzon) {
		this.itemsBuzon = itemsBuzon;
	}

	public ItemDobleClickDTO[] getItemsDobleClick() {
		return itemsDobleClick;
	}

	public void setItemsDobleClick(ItemDobleClickDTO[] itemsDobleClick) {
		this.itemsDobleClick = itemsDobleClick;
	}

	public RedirectFSRDTO[] getRedirFSR() {
		return redirFSR;
	}

	public void setRedirFSR(RedirectFSRDTO[] redirFSR) {
		this.redirFSR = redirFSR;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	/**
	 * The HTML welcome text (tipoBienvenida 1). Its field and JSON member are textoBienvenida,
	 * because "bienvenida" is the flag that isBienvenida() reads.
	 */
	public String getBienvenida() {
		return textoBienvenida;
	}

	public void setTextoBienvenida(String textoBienvenida) {
		this.textoBienvenida = textoBienvenida;
	}

	public String getDespedida() {
		return despedida;
	}

	public void setDespedida(String despedida) {
		this.despedida = despedida;
	}

	public String getDespedidaReclamo() {
		return despedidaReclamo;
	}

	public void setDespedidaReclamo(String despedidaReclamo) {
		this.despedidaReclamo = despedidaReclamo;
	}

	public String getDespedidaSugerencia() {
		return despedidaSugerencia;
	}

	public void setDespedidaSugerencia(String despedidaSugerencia) {
		this.despedidaSugerencia = despedidaSugerencia;
	}

	public String getDespedidaNegativo() {
		return despedidaNegativo;
	}

	public void setDespedidaNegativo(String despedidaNegativo) {
		this.despedidaNegativo = despedidaNegativo;
	}

	public String getDespedidaNeutro() {
		return despedidaNeutro;
	}

	public void setDespedidaNeutro(String despedidaNeutro) {
		this.despedidaNeutro = despedidaNeutro;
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

	public void setFirmaCliente(String firmaCliente) {
		this.firmaCliente = firmaCliente;
	}

	public String getMensajeFirma() {
		return mensajeFirma;
	}

	public void setMensajeFirma(String mensajeFirma) {
		this.mensajeFirma = mensajeFirma;
	}

	public String getPreguntaDc() {
		return preguntaDc;
	}

	public void setPreguntaDc(String preguntaDc) {
		this.preguntaDc = preguntaDc;
	}

	public String getPreguntaNPS() {
		return preguntaNPS;
	}

	public void setPreguntaNPS(String preguntaNPS) {
		this.preguntaNPS = preguntaNPS;
	}

	public String getPreguntaBuzon() {
		return preguntaBuzon;
	}

	public void setPreguntaBuzon(String preguntaBuzon) {
		this.preguntaBuzon = preguntaBuzon;
	}

	public String getPreguntaCampos() {
		return preguntaCampos;
	}

	public void setPreguntaCampos(String preguntaCampos) {
		this.preguntaCampos = preguntaCampos;
	}

	public String getTextoMinimoDc() {
		return textoMinimoDc;
	}

	public void setTextoMinimoDc(String textoMinimoDc) {
		this.textoMinimoDc = textoMinimoDc;
	}

	public String getTextoMaximoDc() {
		return textoMaximoDc;
	}

	public void setTextoMaximoDc(String textoMaximoDc) {
		this.textoMaximoDc = textoMaximoDc;
	}

	public String getTextoMinimoNps() {
		return textoMinimoNps;
	}

	public void setTextoMinimoNps(String textoMinimoNps) {
		this.textoMinimoNps = textoMinimoNps;
	}

	public String getTextoMaximoNps() {
		return textoMaximoNps;
	}

	public void setTextoMaximoNps(String textoMaximoNps) {
		this.textoMaximoNps = textoMaximoNps;
	}

	public String getPreguntaDetractor() {
		return preguntaDetractor;
	}

	public void setPreguntaDetractor(String preguntaDetractor) {
		this.preguntaDetractor = preguntaDetractor;
	}

	public String getPreguntaNeutro() {
		return preguntaNeutro;
	}

	public void setPreguntaNeutro(String preguntaNeutro) {
		this.preguntaNeutro = preguntaNeutro;
	}

	public String getPreguntaPromotor() {
		return preguntaPromotor;
	}

	public void setPreguntaPromotor(String preguntaPromotor) {
		this.preguntaPromotor = preguntaPromotor;
	}

	public String getPreguntaDetractorDc() {
		return preguntaDetractorDc;
	}

	public void setPreguntaDetractorDc(String preguntaDetractorDc) {
		this.preguntaDetractorDc = preguntaDetractorDc;
	}

	public String getPreguntaNeutroDc() {
		return preguntaNeutroDc;
	}

	public void setPreguntaNeutroDc(String preguntaNeutroDc) {
		this.preguntaNeutroDc = preguntaNeutroDc;
	}

	public String getPreguntaPromotorDc() {
		return preguntaPromotorDc;
	}

	public void setPreguntaPromotorDc(String preguntaPromotorDc) {
		this.preguntaPromotorDc = preguntaPromotorDc;
	}

	public String getPreguntaOtroDetractorDc() {
		return preguntaOtroDetractorDc;
	}

	public void setPreguntaOtroDetractorDc(String preguntaOtroDetractorDc) {
		this.preguntaOtroDetractorDc = preguntaOtroDetractorDc;
	}

	public String getPreguntaOtroNeutroDc() {
		return preguntaOtroNeutroDc;
	}

	public void setPreguntaOtroNeutroDc(String preguntaOtroNeutroDc) {
		this.preguntaOtroNeutroDc = preguntaOtroNeutroDc;
	}

	public String getPreguntaOtroPromotorDc() {
		return preguntaOtroPromotorDc;
	}

	public void setPreguntaOtroPromotorDc(String preguntaOtroPromotorDc) {
		this.preguntaOtroPromotorDc = preguntaOtroPromotorDc;
	}
}
