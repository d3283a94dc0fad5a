/*
 * Drives a seven-option question and picks one of four drawable families for it. When the current
 * survey's type is not 5 it uses faces in two icon styles; when it is 5 it uses numbered images,
 * with a separate numbered set for users whose instance id matches a constant in Constantes. Each
 * family follows the same flow in votar: repaint all seven buttons unselected, stop on -1, then
 * highlight the chosen button and colour the flag. mostrar and ocultar toggle the container and
 * scale the flag between 2 and 1.
 */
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

public class PreguntaEncuestaAdapter7caritas  implements LayoutEncuestaAdapterInterface {
	
	private View layoutCointainer;
	private ImageView flag;
	private Context context;

	public PreguntaEncuestaAdapter7caritas(View layout, ImageView flag, Context context) {
		this.layoutCointainer = layout;
		this.flag = flag;
		this.context = context;
	}
	
	@Override
	public void votar(int tipoOpcion) {
		// The session is kept in a local because the type-5 branch also needs its user, not only
		// the current survey.
		Session session = (Session) this.context.getApplicationContext();
		EncuestaDTO encuesta = session.getEncuestaActual();
		final Button carita1 = (Button)layoutCointainer.findViewById(R.id.carita1);
		final Button carita2 = (Button)layoutCointainer.findViewById(R.id.carita2);
		final Button carita3 = (Button)layoutCointainer.findViewById(R.id.carita3);
		final Button carita4 = (Button)layoutCointainer.findViewById(R.id.carita4);
		final Button carita5 = (Button)layoutCointainer.findViewById(R.id.carita5);
		final Button carita6 = (Button)layoutCointainer.findViewById(R.id.carita6);
		final Button carita7 = (Button)layoutCointainer.findViewById(R.id.carita7);

		// Survey type 5 switches from faces to numbered drawables, and the icon style from
		// getTipoIconos is ignored in that case.
		if(encuesta.getTipoEncuesta() != 5){
			// When the type is not 5, icon types other than 1 and 2 match neither branch and
			// nothing on screen changes.
			if(encuesta.getTipoIconos() == 1){
				carita1.setBackgroundResource(R.drawable.carita1);
				carita2.setBackgroundResource(R.drawable.carita2);
				carita3.setBackgroundResource(R.drawable.carita3);
				carita4.setBackgroundResource(R.drawable.carita4);
				carita5.setBackgroundResource(R.drawable.carita5);
				carita6.setBackgroundResource(R.drawable.carita6);
				carita7.setBackgroundResource(R.drawable.carita7);
				
				// All seven are reset first, so -1 leaves every button unselected with the flag
				// colour untouched, and a new vote never leaves an older highlight behind.
				if (tipoOpcion == -1)return;
				
				// Options map to flag colours in three bands: 1-3 red, 4-5 yellow, 6-7 green. For
				// example, option 5 highlights the fifth button and shows the yellow flag. A value
				// outside 1..7 other than -1 only performs the reset.
				if (tipoOpcion == 1) {
					carita1.setBackgroundResource(R.drawable.carita1_sel);
					flag.setImageResource(R.drawable.flag_rojo);
				} else if (tipoOpcion == 2) {
					carita2.setBackgroundResource(R.drawable.carita2_sel);
					flag.setImageResource(R.drawable.flag_rojo);
				} else if (tipoOpcion == 3) {
					carita3.setBackgroundResource(R.drawable.carita3_sel);
					flag.setImageResource(R.drawable.flag_rojo);
				} else if (tipoOpcion == 4) {
					carita4.setBackgroundResource(R.drawable.carita4_sel);
					flag.setImageResource(R.drawable.flag_amarillo);
				} else if (tipoOpcion == 5) {
					carita5.setBackgroundResource(R.drawable.carita5_sel);
					flag.setImageResource(R.drawable.flag_amarillo);
				} else if (tipoOpcion == 6) {
					carita6.setBackgroundResource(R.drawable.carita6_sel);
					flag.setImageResource(R.drawable.flag_verde);
				} else if (tipoOpcion == 7) {
					carita7.setBackgroundResource(R.drawable.carita7_sel);
					flag.setImageResource(R.drawable.flag_verde);
				}
			}else if(encuesta.getTipoIconos() == 2){
				// Same flow and colour bands as type 1 using the v2 drawables; edits to one branch
				// must be mirrored in the other three.
				carita1.setBackgroundResource(R.drawable.carita1_v2);
				carita2.setBackgroundResource(R.drawable.carita2_v2);
				carita3.setBackgroundResource(R.drawable.carita3_v2);
				carita4.setBackgroundResource(R.drawable.carita4_v2);
				carita5.setBackgroundResource(R.drawable.carita5_v2);
				carita6.setBackgroundResource(R.drawable.carita6_v2);
				carita7.setBackgroundResource(R.drawable.carita7_v2);
				
				if (tipoOpcion == -1) return;
				
				if (tipoOpcion == 1) {
					carita1.setBackgroundResource(R.drawable.carita1_sel_v2);
					flag.setImageResource(R.drawable.flag_rojo);
				} else if (tipoOpcion == 2) {
					carita2.setBackgroundResource(R.drawable.carita2_sel_v2);
					flag.setImageResource(R.drawable.flag_rojo);
				} else if (tipoOpcion == 3) {
					carita3.setBackgroundResource(R.drawable.carita3_sel_v2);
					flag.setImageResource(R.drawable.flag_rojo);
				} else if (tipoOpcion == 4) {
					carita4.setBackgroundResource(R.drawable.carita4_sel_v2);
					flag.setImageResource(R.drawable.flag_amarillo);
				} else if (tipoOpcion == 5) {
					carita5.setBackgroundResource(R.drawable.carita5_sel_v2);
					flag.setImageResource(R.drawable.flag_amarillo);
				} else if (tipoOpcion == 6) {
					carita6.setBackgroundResource(R.drawable.carita6_sel_v2);
					flag.setImageResource(R.drawable.flag_verde);
				} else if (tipoOpcion == 7) {
					carita7.setBackgroundResource(R.drawable.carita7_sel_v2);
					flag.setImageResource(R.drawable.flag_verde);
				}
			}
		}else{
			// For type 5 the drawable family depends on the logged-in user's instance id, not on
			// the survey's icon type.
			if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaConsalud){
				carita1.setBackgroundResource(R.drawable.carita1_num_consalud);
				carita2.setBackgroundResource(R.drawable.carita2_num_consalud);
				carita3.setBackgroundResource(R.drawable.carita3_num_consalud);
				carita4.setBackgroundResource(R.drawable.carita4_num_consalud);
				carita5.setBackgroundResource(R.drawable.carita5_num_consalud);
				carita6.setBackgroundResource(R.drawable.carita6_num_consalud);
				carita7.setBackgroundResource(R.drawable.carita7_num_consalud);
				
				// As in the face branches, -1 stops after resetting to the unselected numbered
				// images.
				if (tipoOpcion == -1) return;
				
				if (tipoOpcion == 1) {
					carita1.setBackgroundResource(R.drawable.carita1_sel_num_consalud);
					flag.setImageResource(R.drawable.flag_rojo);
				} else if (tipoOpcion == 2) {
					carita2.setBackgroundResource(R.drawable.carita2_sel_num_consalud);
					flag.setImageResource(R.drawable.flag_rojo);
				} else if (tipoOpcion == 3) {
					carita3.setBackgroundResource(R.drawable.carita3_sel_num_consalud);
					flag.setImageResource(R.drawable.flag_rojo);
				} else if (tipoOpcion == 4) {
					carita4.setBackgroundResource(R.drawable.carita4_sel_num_consalud);
					flag.setImageResource(R.drawable.flag_amarillo);
				} else if (tipoOpcion == 5) {
					carita5.setBackgroundResource(R.drawable.carita5_sel_num_consalud);
					flag.setImageResource(R.drawable.flag_amarillo);
				} else if (tipoOpcion == 6) {
					carita6.setBackgroundResource(R.drawable.carita6_sel_num_consalud);
					flag.setImageResource(R.drawable.flag_verde);
				} else if (tipoOpcion == 7) {
					carita7.setBackgroundResource(R.drawable.carita7_sel_num_consalud);
					flag.setImageResource(R.drawable.flag_verde);
				}
			}else{
				// Every other instance gets the default numbered set, with the same 1-3 red, 4-5
				// yellow, 6-7 green flag bands.
				carita1.setBackgroundResource(R.drawable.carita1_num);
				carita2.setBackgroundResource(R.drawable.carita2_num);
				carita3.setBackgroundResource(R.drawable.carita3_num);
				carita4.setBackgroundResource(R.drawable.carita4_num);
				carita5.setBackgroundResource(R.drawable.carita5_num);
				carita6.setBackgroundResource(R.drawable.carita6_num);
				carita7.setBackgroundResource(R.drawable.carita7_num);
				
				if (tipoOpcion == -1) return;
				
				if (tipoOpcion == 1) {
					carita1.setBackgroundResource(R.drawable.carita1_sel_num);
					flag.setImageResource(R.drawable.flag_rojo);
				} else if (tipoOpcion == 2) {
					carita2.setBackgroundResource(R.drawable.carita2_sel_num);
					flag.setImageResource(R.drawable.flag_rojo);
				} else if (tipoOpcion == 3) {
					carita3.setBackgroundResource(R.drawable.carita3_sel_num);
					flag.setImageResource(R.drawable.flag_rojo);
				} else if (tipoOpcion == 4) {
					carita4.setBackgroundResource(R.drawable.carita4_sel_num);
					flag.setImageResource(R.drawable.flag_amarillo);
				} else if (tipoOpcion == 5) {
					carita5.setBackgroundResource(R.drawable.carita5_sel_num);
					flag.setImageResource(R.drawable.flag_amarillo);
				} else if (tipoOpcion == 6) {
					carita6.setBackgroundResource(R.drawable.carita6_sel_num);
					flag.setImageResource(R.drawable.flag_verde);
				} else if (tipoOpcion == 7) {
					carita7.setBackgroundResource(R.drawable.carita7_sel_num);
					flag.setImageResource(R.drawable.flag_verde);
				}
			}
		}
	}
	
	@Override
	public void mostrar() {
		// The flag is enlarged only while the question is visible; ocultar restores scale 1, so a
		// hidden question leaves the flag at normal size.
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
		// Returns the same container passed to the constructor, which votar also searches for its
		// seven buttons.
		return layoutCointainer;
	}

	@Override
	public boolean isPreguntaEncuesta() {
		// True marks this as a question screen, unlike the plain layout adapter, which returns
		// false.
		return true;
	}

}
