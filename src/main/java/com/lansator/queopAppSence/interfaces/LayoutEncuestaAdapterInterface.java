/*
 * Declares how a survey layout is shown or hidden, given an integer vote and exposed as a view.
 */
package com.lansator.queopAppSence.interfaces;

import android.view.View;

public interface LayoutEncuestaAdapterInterface {

    public void ocultar();
    public void mostrar();

    public boolean isPreguntaEncuesta();

    void votar(int nota);

    public View getLayout();

}
