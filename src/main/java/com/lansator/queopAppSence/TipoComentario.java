package com.lansator.queopAppSence;

public enum TipoComentario {
	Ninguno, Felicitacion, Sugerencia, Reclamo;

	/** 1 Felicitacion, 2 Sugerencia, 3 Reclamo; 0 and any other value give Ninguno. */
	public static TipoComentario fromInt(int tipo) {
		switch (tipo) {
			case 1:
				return Felicitacion;
			case 2:
				return Sugerencia;
			case 3:
				return Reclamo;
			default:
				return Ninguno;
		}
	}
}
