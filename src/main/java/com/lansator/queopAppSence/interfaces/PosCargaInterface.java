/*
 * Callbacks for the results of load steps: a survey list, one survey with a refresh flag,
 * downloaded surveys, a finished branch layout and the last survey.
 */
package com.lansator.queopAppSence.interfaces;

import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.dto.ListadoEncuestasDTO;

import java.util.ArrayList;

public interface PosCargaInterface {

    public void onCargaListadoEncuestasPost(ArrayList<ListadoEncuestasDTO> respuesta);
    public void onPostGetEncuestaPos(EncuestaDTO respuesta, boolean refresca);
    public void onPostDescargaEncuestas(ArrayList<ListadoEncuestasDTO> listadoEnc);
    public void onPostCargaLayoutSucursal();
    public void onPostGetLastEncuesta(EncuestaDTO result);

}
