package com.lansator.queopAppSence.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.interfaces.LayoutEncuestaAdapterInterface;

/**
 * Four-face question where each face has its own value (survey type 8): opcion4carasAcido_4 for
 * the happiest face down to _1 for the saddest. The two happy faces set the flag green and the two
 * sad ones red. The icon set depends on getTipoIconos of the current survey, as in
 * PreguntaEncuestaAdapter.
 */
public class PreguntaEncuesta4CarasAcidoAdapter implements LayoutEncuestaAdapterInterface {
	
	private View layoutCointainer;
	private ImageView flag;
	private Context context;

	public PreguntaEncuesta4CarasAcidoAdapter(View layout, ImageView flag, Context context) {
		this.layoutCointainer = layout;
		this.flag = flag;
		this.context = context;
	}
	
	@Override
	public void votar(int tipoOpcion) {
		EncuestaDTO encuesta = ((Session) this.context.getApplicationContext()).getEncuestaActual();
		final Button caritaMuyAlegre = (Button)layoutCointainer.findViewById(R.id.caritaMuyAlegre);
		final Button caritaAlegre = (Button)layoutCointainer.findViewById(R.id.caritaAlegre);
		final Button caritaTriste = (Button)layoutCointainer.findViewById(R.id.caritaTriste);
		final Button caritaMuyTriste = (Button)layoutCointainer.findViewById(R.id.caritaMuyTriste);

		// All four faces are reset to unselected before marking the chosen one. Any icon type
		// other than 1 or 2 changes neither the faces nor the flag.
		if(encuesta.getTipoIconos() == 1){
			caritaMuyAlegre.setBackgroundResource(R.drawable.face_muy_bien);
			caritaAlegre.setBackgroundResource(R.drawable.face_bien);
			caritaTriste.setBackgroundResource(R.drawable.face_mal_reg);
			caritaMuyTriste.setBackgroundResource(R.drawable.face_mal);
			
			// -1 clears the selection and leaves the flag unchanged.
			if (tipoOpcion == -1) return;
			
			if (tipoOpcion == Constantes.opcion4carasAcido_4) {
				caritaMuyAlegre.setBackgroundResource(R.drawable.face_muy_bien_sel);
				flag.setImageResource(R.drawable.flag_verde);
			} else if (tipoOpcion == Constantes.opcion4carasAcido_3) {
				caritaAlegre.setBackgroundResource(R.drawable.face_bien_sel);
				flag.setImageResource(R.drawable.flag_verde);
			} else if (tipoOpcion == Constantes.opcion4carasAcido_2) {
				caritaTriste.setBackgroundResource(R.drawable.face_mal_reg_sel);
				flag.setImageResource(R.drawable.flag_rojo);
			} else if (tipoOpcion == Constantes.opcion4carasAcido_1) {
				caritaMuyTriste.setBackgroundResource(R.drawable.face_mal_sel);
				flag.setImageResource(R.drawable.flag_rojo);
			}
		}else if(encuesta.getTipoIconos() == 2){
			caritaMuyAlegre.setBackgroundResource(R.drawable.face4_muy_bien_v2);
			caritaAlegre.setBackgroundResource(R.drawable.face4_bien_v2);
			caritaTriste.setBackgroundResource(R.drawable.face4_mal_reg_v2);
			caritaMuyTriste.setBackgroundResource(R.drawable.face4_mal_v2);
			
			// -1 clears the selection and leaves the flag unchanged.
			if (tipoOpcion == -1) return;
			
			if (tipoOpcion == Constantes.opcion4carasAcido_4) {
				caritaMuyAlegre.setBackgroundResource(R.drawable.face4_muy_bien_sel_v2);
				flag.setImageResource(R.drawable.flag_verde);
			} else if (tipoOpcion == Constantes.opcion4carasAcido_3) {
				caritaAlegre.setBackgroundResource(R.drawable.face4_bien_sel_v2);
				flag.setImageResource(R.drawable.flag_verde);
			} else if (tipoOpcion == Constantes.opcion4carasAcido_2) {
				caritaTriste.setBackgroundResource(R.drawable.face4_mal_reg_sel_v2);
				flag.setImageResource(R.drawable.flag_rojo);
			} else if (tipoOpcion == Constantes.opcion4carasAcido_1) {
				caritaMuyTriste.setBackgroundResource(R.drawable.face4_mal_sel_v2);
				flag.setImageResource(R.drawable.flag_rojo);
			}
		}
	}
	
	@Override
	public void mostrar() {
		flag.setScaleX(2);
		flag.setScaleY(2);
		layoutCointainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void ocultar() {
		flag.setScaleX(1);
		flag.setScaleY(1);
		layoutCointainer.setVisibility(View.GONE);
	}

	@Override
	public View getLayout() {
		return layoutCointainer;
	}

	@Override
	public boolean isPreguntaEncuesta() {
		return true;
	}

}
