package com.lansator.queopAppSence.interfaces;

import android.view.View;

import com.lansator.queopAppSence.TipoComentario;
import com.lansator.queopAppSence.dto.PreguntaAbiertaDTO;

/**
 * Se define esta interfaz de clase que ira en cada pregunta del tipo abierto.
 * Todo layout de pregunta del tipo abierto debe implementar esta interfaz.
 */
 public interface CamposAbiertosLayoutInterface {

    /**
     * Root view of the open question, as placed in the survey screen.
     */
    public View getView();

    /**
     * Validation depends on the comment type passed; the no-argument isValido is a separate rule
     * set.
     */
    public boolean isValido(TipoComentario tipoComentario);

    public boolean isNotEmpty();

    public boolean isValido();

    public PreguntaAbiertaDTO getPreguntaAbierta();

    public String getValue();

    public void setNormal();

    /**
     * setNormal and setErroneo switch the field's visual state.
     */
    public void setErroneo();

    public boolean cambiarFoco();

    public int getCountUsedFocus();

    public boolean isFocusable();

    void setFocusListener(View.OnFocusChangeListener onFocusListener);

    public boolean hasFocus();
}
