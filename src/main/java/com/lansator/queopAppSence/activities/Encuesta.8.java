package com.lansator.queopAppSence.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.dto.ItemDobleClickDTO;
import com.lansator.queopAppSence.dto.RespuestaDTO;
import com.lansator.queopAppSence.dto.RespuestaDcDTO;

public class Encuesta extends Activity {

	private int actual = 0;
	
	private FrameLayout encuestaFrameLayout;
	private RespuestaDTO respuestaActual = null;

	
	private boolean hayMovimiento = false;
	private boolean isProgresChangedNps = false;
    private boolean isBienvenida = false;

	private boolean npsPrimeroActivado = false;
	private boolean noRestarMostrar = false;

	class ClickCaritaDC implements View.OnClickListener {

		private ImageView imagen = null;
		
		private int valor;
		private int valorReal;
		private Context context;
		private int idBackground;
		private EncuestaDTO encuesta;

		private FrameLayout encuestaFrameLayout;
        private LinearLayout frameLayout2;
        private LinearLayout frameLayout3;
		private OnPressKeyListener watcher;

		private TextView dcTextView;
		
		/**
		 * Parallel per-slot flags for image1..image15. estadoImagen marks a selected image, and
		 * estadoImagenAux is kept as its negation by every write below.
		 */
		private boolean[] estadoImagen = { false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
		private boolean[] estadoImagenAux = { true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
		
		private boolean clickProcessing = false;

		@Override
		public void onClick(View v) {
			
			// clickProcessing is never cleared in this class, so each listener instance acts on
			// its first click only and ignores later taps.
			if(clickProcessing)
				return;
			
			clickProcessing = true;
			
			// Any interaction marks activity and restarts the abandonment timer.
			hayMovimiento = true;
			iniciarTimerAbandono();
			
			if(respuestaActual==null)
				respuestaActual = new RespuestaDTO();
			
			if(respuestaActual.getRespuestaDc()==null)
				respuestaActual.setRespuestaDc(new RespuestaDcDTO());
			
			respuestaActual.getRespuestaDc().setValor("-1");
			respuestaActual.getRespuestaDc().setResp(valor);
			respuestaActual.getRespuestaDc().setRespReal(valorReal);
			
			if(idBackground!=-1)
				v.setBackgroundResource(idBackground);

			// The work below runs 200 ms later on the thread that created this Handler, after the
			// pressed background set above has had a chance to show.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					
					String pregunta=null;
					String preguntaOtro=null;
					EditText txtComentario;

                    // The logo is hidden while a follow-up question may show. The branch without
                    // any question shows it again.
                    LinearLayout linearLayout = encuestaFrameLayout.findViewById(R.id.linearLogo);
                    linearLayout.setVisibility(View.GONE);
					
					// Question texts and the selector type come from the session's current survey,
					// while items, maximo and isBienvenida come from the encuesta field.
					EncuestaDTO encuestaActual = ((Session)context.getApplicationContext()).getEncuestaActual();
					// valor picks the question pair: 0 detractor, 1 neutro, 2 promotor.
					if(valor==0){ //Detractor
						
						pregunta = encuestaActual.getPreguntaDetractorDc();
						preguntaOtro = encuestaActual.getPreguntaOtroDetractorDc();
						
					}else if(valor==1){ //Neutro
						
						pregunta = encuestaActual.getPreguntaNeutroDc();
						preguntaOtro = encuestaActual.getPreguntaOtroNeutroDc();
						
					}else if(valor==2){ //Promotor
						
						pregunta = encuestaActual.getPreguntaPromotorDc();
						preguntaOtro = encuestaActual.getPreguntaOtroPromotorDc();
						
					}
					
					
					
					if(pregunta.length()>0){
					
						dcTextView.setText(pregunta);
						
						TextView view = frameLayout3.findViewById(R.id.dcTextViewOtro);
						txtComentario = frameLayout3.findViewById(R.id.txtComentarioDc);
						
						if(encuestaActual.getTipoSelectorDc()==2){
							Button btnComentarForm1 = frameLayout2.findViewById(R.id.btnComentarForm1);
							btnComentarForm1.setVisibility(View.VISIBLE);
							btnComentarForm1.setOnClickListener(new ResponderSeleccionMultipleDC(context,valor,estadoImagen,frameLayout2,frameLayout3,watcher));
						}
						
						Button btnOmitirForm1 = frameLayout2.findViewById(R.id.btnOmitirComentarioForm1);
						if(npsPrimeroActivado) {
							noRestarMostrar = true;
							// With NPS first, skipping jumps past the last group. Example: maximo
							// 5 with bienvenida gives ultimoGrupo 6, so the skip targets 7.
							int ultimoGrupo = encuesta.getMaximo();
							if (encuesta.isBienvenida()) {
								ultimoGrupo++;
							}
							btnOmitirForm1.setOnClickListener(new AvanzarClickListener(4,ultimoGrupo+1,1));
						}else {
							btnOmitirForm1.setOnClickListener(new AvanzarClickListener(2,actual,0));
						}
						
						// Only items of this valor that have an image are counted. The count sizes
						// the paddings further down.
						int cantImagenes = 0;
						for(ItemDobleClickDTO item : encuesta.getItemsDobleClick()) { //Seleccion de imagenes	
							if(item.getTipo() == valor){
								if(item.getImagen()!=null){
									cantImagenes++;
								}
							}
						}
						
						int i=0;
						boolean hayOtro= false;
						for(ItemDobleClickDTO item : encuesta.getItemsDobleClick()) { //Seleccion de imagenes	
							
							if(item.getTipo() == valor){
								if(item.getImagen()!=null){
									
									// i counts only placed items, so the nth matching item with an
									// image fills imageN.
									if(i+1==1)
										imagen = frameLayout2.findViewById(R.id.image1);
									else if(i+1==2)
										imagen = frameLayout2.findViewById(R.id.image2);
									else if(i+1==3)
										imagen = frameLayout2.findViewById(R.id.image3);
									else if(i+1==4)
										imagen = frameLayout2.findViewById(R.id.image4);
									else if(i+1==5)
										imagen = frameLayout2.findViewById(R.id.image5);
									else if(i+1==6)
										imagen = frameLayout2.findViewById(R.id.image6);
									else if(i+1==7)
										imagen = frameLayout2.findViewById(R.id.image7);
									else if(i+1==8)
										imagen = frameLayout2.findViewById(R.id.image8);
									else if(i+1==9)
										imagen = frameLayout2.findViewById(R.id.image9);
									else if(i+1==10)
										imagen = frameLayout2.findViewById(R.id.image10);
									else if(i+1==11)
										imagen = frameLayout2.findViewById(R.id.image11);
									else if(i+1==12)
										imagen = frameLayout2.findViewById(R.id.image12);
									else if(i+1==13)
										imagen = frameLayout2.findViewById(R.id.image13);
									else if(i+1==14)
										imagen = frameLayout2.findViewById(R.id.image14);
									else if(i+1==15)
										imagen = frameLayout2.findViewById(R.id.image15);
								
									// An "Otro" item in the first slot starts selected, so its
									// state is saved even if the user never taps it.
									if(i+1==1){
										if("Otro".equalsIgnoreCase(item.getTexto())){
											estadoImagen[i] = true;
											estadoImagenAux[i] = false;
											hayOtro = true;
										}
									}
									
									imagen.setImageBitmap(item.getBitmap());		
									imagen.setPadding(5, 5, 5, 5);	
									ViewGroup.MarginLayoutParams marginParams1 = (ViewGroup.MarginLayoutParams) imagen.getLayoutParams();
									marginParams1.setMargins(5, 5, 5, 5);
																	
									// Selector type 1 answers on a single tap. Any other type
									// toggles a border and uses the comment button shown above to
									// confirm.
									if(encuestaActual.getTipoSelectorDc()==1){
										//CASO SELECCION SIMPLE
										imagen.setContentDescription(item.getTexto());
										imagen.setOnClickListener(new ClickSeleccionSimpleDC(context,item,imagen,view,txtComentario,frameLayout3,watcher));
									}else{
										//CASO SELECCION MULTIPLE
										Drawable draw = new BitmapDrawable(getResources(), item.getBitmap());									
										final GradientDrawable gd = new GradientDrawable();
										gd.setCornerRadius(7);
							   		    gd.setColor(Color.parseColor("#FFFFFF"));
							   		    gd.setSize(draw.getBounds().width()+10, draw.getBounds().height()+10);
							            gd.setStroke(4, Color.parseColor("#FFFFFF"));
							            final int indice = i;
										imagen.setBackgroundDrawable(gd);	
										
										imagen.setContentDescription(item.getTexto() + ":" + item.getIe());
										final ItemDobleClickDTO itemClick = item;
										imagen.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View view) {
												
												hayMovimiento = true;
												iniciarTimerAbandono();
												
												// estadoImagenAux true means not selected yet, so
												// this tap selects the image and draws the blue
												// border.
												if(estadoImagenAux[indice]){
													gd.setStroke(4, Color.parseColor("#00549D"));
													estadoImagen[indice] = true;
													estadoImagenAux[indice] = false;
												}else{
													gd.setStroke(4, Color.parseColor("#FFFFFF"));
													estadoImagen[indice] = false;
													estadoImagenAux[indice] = true;
												}
												view.setBackgroundDrawable(gd);
												boolean esOtro = "Otro".equalsIgnoreCase(itemClick.getTexto());
												// Every toggle saves the current selection at once,
												// not only when the form is confirmed.
												GuardaDatosTempSeleccionMultiple(context,itemClick.getTipo(),frameLayout2,frameLayout3,estadoImagen,esOtro,false,watcher);
											}
										});
									}

									i = i + 1;								
								}
													
							}
							
						}
						
						int paddingBottomGlobal = 0;
						int paddingBottomDcText = 0;
						int paddingBottomTablaDC = 0;
						
						// The paddings shrink the space as more images are shown. Six to ten
						// images share one set, and zero or more than ten get the smallest.
						if(cantImagenes==1){
							paddingBottomGlobal = 20;
							paddingBottomDcText = 15;
							paddingBottomTablaDC = 20;
						}else if(cantImagenes==2){
							paddingBottomGlobal = 20;
							paddingBottomDcText = 35;
							paddingBottomTablaDC = 35;
						}else if(cantImagenes==3){
							paddingBottomGlobal = 20;
							paddingBottomDcText = 50;
							paddingBottomTablaDC = 80;
						}else if(cantImagenes==4){
							paddingBottomGlobal = 20;
							paddingBottomDcText = 70;
							paddingBottomTablaDC = 100;
						}else if(cantImagenes==5){
							paddingBottomGlobal = 20;
							paddingBottomDcText = 60;
							paddingBottomTablaDC = 100;
						}else if(cantImagenes>=6 && cantImagenes<=10){
							paddingBottomGlobal = 20;
							paddingBottomDcText = 30;
							paddingBottomTablaDC = 70;
						}else{
							paddingBottomGlobal = 5;
							paddingBottomDcText = 15;
							paddingBottomTablaDC = 15;
						}
						
						// Questions longer than 85 characters take 15 off each padding. Example:
						// one image gives 5, 0 and 5.
						if(pregunta.length()>85){
							paddingBottomGlobal = paddingBottomGlobal - 15;
							paddingBottomDcText = paddingBottomDcText - 15;
							paddingBottomTablaDC = paddingBottomTablaDC - 15;
						}
						
						LinearLayout theParent = frameLayout2.findViewById(R.id.linearLayout1);
						theParent.setPadding(0, paddingBottomGlobal, 0, 0);
						
						TextView textView = frameLayout2.findViewById(R.id.dcTextView);
						textView.setPadding(0, 0, 0, paddingBottomDcText);
						
						TableLayout tableLayout = frameLayout2.findViewById(R.id.tableDC);
						tableLayout.setPadding(0, 0, 0, paddingBottomTablaDC);
						
						// If the only placed image is "Otro", the selection screen is skipped and
						// that choice is saved directly.
						if(i == 1 && hayOtro){
							GuardaDatosTempSeleccionMultiple(context,valor,frameLayout2,frameLayout3,estadoImagen,true,true,watcher);
						}else {

							// With NPS first, actual is moved to maximo (+1 with bienvenida)
							// before advancing.
							if(npsPrimeroActivado) {
							    actual = encuesta.getMaximo();
					            if(encuesta.isBienvenida()) {
					                actual++;
                                }
                            }

							avanzar(1);
						}
						
					}else if(preguntaOtro.length()>0){
						
						// idRepla keeps the Ie of the last matching item with an image, or -1 if
						// there is none.
						int idRepla = -1;
						for(ItemDobleClickDTO item : encuesta.getItemsDobleClick()) { //Seleccion de imagenes	
							if(item.getTipo() == valor){
								if(item.getImagen()!=null){
									idRepla = item.getIe();
								}
							}
						}
						
						TextView view = frameLayout3.findViewById(R.id.dcTextViewOtro);
						txtComentario = frameLayout3.findViewById(R.id.txtComentarioDc);
												
						view.setText(preguntaOtro);
						LinearLayout botonesLayout1 = frameLayout3.findViewById(R.id.botonesLayout1);
						LinearLayout botonesLayout2 = frameLayout3.findViewById(R.id.botonesLayout2);
						Button btnComentar1 = frameLayout3.findViewById(R.id.btnComentarForm1);
						Button btnOmitir1 = frameLayout3.findViewById(R.id.btnOmitirComentarioForm1);
						Button btnComentar2 = frameLayout3.findViewById(R.id.btnComentarForm2);
						Button btnOmitir2 = frameLayout3.findViewById(R.id.btnOmitirComentarioForm2);
						
						// Both button pairs get the same listeners, so either button layout
						// behaves alike.
						btnComentar1.setOnClickListener(new ResponderOtroDC(context,idRepla,false,txtComentario,true,true));
						btnComentar2.setOnClickListener(new ResponderOtroDC(context,idRepla,false,txtComentario,true,true));
						
						// With NPS first, skipping still goes through ResponderOtroDC with its
						// fifth argument false instead of a plain advance.
						if(npsPrimeroActivado) {
							btnOmitir1.setOnClickListener(new ResponderOtroDC(context,idRepla,false,txtComentario,false,true));
							btnOmitir2.setOnClickListener(new ResponderOtroDC(context,idRepla,false,txtComentario,false,true));
						}else {
							btnOmitir1.setOnClickListener(new AvanzarClickListener(1));
							btnOmitir2.setOnClickListener(new AvanzarClickListener(1));
						}
						
						txtComentario.setOnFocusChangeListener(new OnFocusTextComentarioDCListener(context,linearLayout, botonesLayout1, btnComentar2, btnOmitir2));
						txtComentario.addTextChangedListener(watcher);
						
						avanzar(2);
							
					}else{
					
                        // With neither question text present, the flow advances directly. With NPS
                        // first, actual is first set past the last group.
                        LinearLayout linearLayout1 = encuestaFrameLayout.findViewById(R.id.linearLogo);
                        linearLayout1.setVisibility(View.VISIBLE);
						if(npsPrimeroActivado){

							noRestarMostrar = true;
							actual = encuesta.getMaximo();
							if(encuesta.isBienvenida())
								actual++;

							avanzar(5);
						}else {

							avanzar(3);
						}
					
					}
					

				}
			}, 200);
						
			
		}

	}

	/**
	 * Maps radio buttons rb0..rb10 to scores 0..10.
	 */
	class NpsOnChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int idRadioButton) {
			// These flags and the abandonment timer are updated on any change, including one with
			// no recognised button.
			isProgresChangedNps = true;
			hayMovimiento = true;
			iniciarTimerAbandono();
			switch (idRadioButton) {
			case R.id.rb0:
				valorNps = 0;
				break;
			case R.id.rb1:
				valorNps = 1;
				break;
			case R.id.rb2:
				valorNps = 2;
				break;
			case R.id.rb3:
				valorNps = 3;
				break;
			case R.id.rb4:
				valorNps = 4;
				break;
			case R.id.rb5:
				valorNps = 5;
				break;
			case R.id.rb6:
				valorNps = 6;
				break;
			case R.id.rb7:
				valorNps = 7;
				break;
			case R.id.rb8:
				valorNps = 8;
				break;
			case R.id.rb9:
				valorNps = 9;
				break;
			case R.id.rb10:
				valorNps = 10;
				break;
			// Any other id, such as -1 when the group is cleared, resets valorNps to -1, its
			// initial value.
			default:
				valorNps = -1;
				break;
			}
		}

	}

	/**
	 * -1 means no NPS score is selected.
	 */
	private int valorNps = -1;
	
}
