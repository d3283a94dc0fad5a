package com.lansator.queopAppSence.helper;

public class Fraccion {
	private int numerador;
	private int denominador;

	public Fraccion(int numerador, int denominador) {
		this.numerador = numerador;
		this.denominador = denominador;
	}

	/** Divide ambos términos por su máximo común divisor. */
	public Fraccion simplificar() {
		int a = Math.abs(numerador), b = Math.abs(denominador);
		while (b != 0) {
			int r = a % b;
			a = b;
			b = r;
		}
		if (a != 0) {
			numerador /= a;
			denominador /= a;
		}
		return this;
	}
}
