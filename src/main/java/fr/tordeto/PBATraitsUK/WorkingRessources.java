/*
 * Reads page descriptions and app settings from typed resource arrays, all loaded once in the
 * constructor and held for the object's life. A page is one index shared by the parallel page
 * arrays: name, type, link, layout, content and background. Getters check the index, then split
 * string entries of the form "prefix:value" or comma lists. On a miss they log and return -1, null
 * or an empty result rather than throwing. Screen, debug and expansion-pack settings are read from
 * fixed positions in their own arrays.
 */
package fr.tordeto.PBATraitsUK;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;

import java.util.ArrayList;

public class WorkingRessources {
	/**
	 * Each page_ array is indexed by page id, the two button arrays by button number, and the
	 * three settings arrays by fixed setting position.
	 */
	private TypedArray page_name,
	                   page_type,
	                   page_link,
	                   page_layout,
	                   page_content,
	                   page_background,
	                   button_ref,
	                   button_ref_popup,
	                   config_screen,
	                   debug_option,
					   config_exp_pack;

	
	public WorkingRessources(Resources res){
		page_name = res.obtainTypedArray(R.array.pagename);
		page_type = res.obtainTypedArray(R.array.type);
		page_link = res.obtainTypedArray(R.array.link);
		page_layout = res.obtainTypedArray(R.array.layout);
		page_content = res.obtainTypedArray(R.array.content);
		page_background = res.obtainTypedArray(R.array.background);
		button_ref = res.obtainTypedArray(R.array.refbutton);
		button_ref_popup = res.obtainTypedArray(R.array.refbuttonpopup);
		config_screen =  res.obtainTypedArray(R.array.configscreen);
		debug_option = res.obtainTypedArray(R.array.debugoption);
		config_exp_pack = res.obtainTypedArray(R.array.config_apk_exp_pack);
		// Runs last because it reads config_screen, which must already be assigned.
		verify_config();
	}
	
	public int get_avLayout(int id_page){
		int resource_id=-1;
		
		if (id_page >=0 && id_page <= page_layout.length()-1){			
			// Gives -1 when the entry holds no resource reference.
			resource_id = page_layout.getResourceId(id_page, -1);			
		}
		else
			Log.e("Etiquette", "get_avLayout : id non contenu");
		
		return resource_id;
	}
	
	public String get_avType(int id_page){
		int pos;
		String temp;
		String type=null;
		if (id_page >=0 && id_page <= page_type.length()-1){			
			temp = page_type.getString(id_page);
		    // Type entries may carry a suffix after the first colon: "A:5" gives "A", and an entry
		    // without a colon is returned whole.
		    pos = temp.indexOf(":");
		    if (pos != -1){
		    	type = temp.substring(0, pos);
		    }
		    else
		    	type  =page_type.getString(id_page);
		}
		else
			Log.e("Etiquette", "get_avType : id non contenu");
		
		return type;
	}
	
	public String get_avOption(int id_page){
		int pos;
		String temp;
		String option=null;
		if (id_page >=0 && id_page <= page_type.length()-1){			
			temp = page_type.getString(id_page);
		    pos = temp.indexOf(":");
		    // Only the text after the first colon counts, so "A:5" gives "5"; with no colon the
		    // option stays null.
		    if (pos != -1)
		    	option = temp.substring(pos+1);		    
		}
		else
			Log.e("Etiquette", "get_avOption : id non contenu");
		
		return option;
	}
	
	public String get_avName(int id_page){
		String name=null;		
		if (id_page >=0 && id_page <= page_name.length()-1){			
			name  =page_name.getString(id_page);
		}
		else
			Log.e("Etiquette", "get_avName : id non contenu");
		
		return name;
	}

	public boolean is_avText_exist(int id_page){
		String temp;
		boolean exist=false;

		if (id_page >= 0 && id_page <= page_type.length() - 1){
			temp = page_content.getString(id_page);
			// Content counts as text unless it is "none" or a "res/" resource reference, which
			// get_avAudio reads instead.
			if ((temp.compareTo("none") != 0) && (!temp.startsWith("res/"))){
				exist = true;
			}
		}
		else
			Log.e("Etiquette", "is_avText_exist : id non contenu");
		return exist;
	}

	public String get_avText(int id_page){
		int pos;
		String temp;
		String text = "";
		
		
		if (is_avText_exist(id_page)){
			temp = page_content.getString(id_page);
		    // If there is no colon, pos is -1 and substring(pos + 1) keeps the whole entry.
		    pos = temp.indexOf(":");

			if (temp.startsWith("html")){
				text = "file:///android_asset/" + temp.substring(pos + 1);
			}
			else {
				text = temp.substring(pos + 1);
			}
		}		

		return text;
	}
	
	public ArrayList<Integer> get_avLink(int id_page){
		ArrayList<Integer> retour = new ArrayList<Integer>();
		
		if (id_page >=0 && id_page <= page_link.length()-1){			
			String temp=page_link.getString(id_page);
				
			// An empty entry means the page has no links and yields an empty list.
			if (!"".equals(temp)){
				int pos_coma = temp.indexOf(",");			   		    			    			    			    
			    // Each pass consumes one value that is followed by a comma: "3,7,12" adds 3, then
			    // 7, and leaves "12" in temp.
			    while (pos_coma != -1){
			    	String val_string = temp.substring(0, pos_coma);
			    	temp = temp.substring(pos_coma+1);
				    int val_int;
				    try{
				    	val_int = Integer.parseInt(val_string);
				    }
				    catch (Exception e){
				    	e.printStackTrace();
				    	Log.e("Etiquette","get_avLink : page "+id_page+" erreur de parse (boucle) des caracteres : "+val_string);
				    	// A bad number stops parsing and returns the values read so far: "3,x,5"
				    	// gives [3].
				    	return retour;
				    }
				    retour.add(val_int);
				    pos_coma = temp.indexOf(",");
			    }
			    int val_int;
			    try{
			    	// Parses the value after the last comma, or the whole entry when there was no
			    	// comma, since the loop only takes values followed by a comma.
			    	val_int = Integer.parseInt(temp);
			    }
			    catch (Exception e){
			    	e.printStackTrace();
			    	Log.e("Etiquette","get_avLink : page "+id_page+" erreur de parse(dernier) des caracteres : "+temp);
			    	return retour;
			    }
			    retour.add(val_int);			    
			}
			else{
				Log.i("Etiquette","get_avLink : page "+id_page+"ne contient pas de link");
			}			
		}
		else
			Log.e("Etiquette", "get_avLink : id non contenu");
		
	return retour;	
		
	}
	
	public int get_avLink(int id_page, int indice){
		ArrayList<Integer> temp_i= get_avLink(id_page);
		// -1 means the page has no usable links; otherwise indice must be below the list size, or
		// get throws.
		if (temp_i.isEmpty())
			return -1;
		else
		   return temp_i.get(indice);
	}
	
	public int get_avBackground(int id_page){
		int resource_id=-1;
		
		if (id_page >=0 && id_page <= page_background.length()-1){			
			// "none" marks a page without a background, which keeps the -1 result.
			if ("none".equals(page_background.getString(id_page)))
				Log.i("Etiquette","get_avBackground : page "+id_page+"ne contient pas de background");
			else
				resource_id = page_background.getResourceId(id_page, -1);
		}
		else
			Log.e("Etiquette", "get_avBackGround : id non contenu");
		
		return resource_id;
	}
	
	public int get_avButton(int numero_bouton){
		int resource_id=-1; 
		if (numero_bouton >=0 && numero_bouton <= button_ref.length()-1){			
			resource_id = button_ref.getResourceId(numero_bouton, -1);
		}
		else
			Log.e("Etiquette", "get_avButton : id non contenu");
		return resource_id;
	}
	
	public int get_avButtonPopup(int numero_bouton_popup){
		int resource_id=-1; 
		if (numero_bouton_popup >=0 && numero_bouton_popup <= button_ref_popup.length()-1){			
			resource_id = button_ref_popup.getResourceId(numero_bouton_popup, -1);
		}
		else
			Log.e("Etiquette", "get_avButtonPopup : id non contenu");
		return resource_id;
	}
	
	public int get_avAudio(int id_page){
		String temp;
		int resource_id=-1;
		
		if (id_page >=0 && id_page <= page_content.length()-1){			
			temp = page_content.getString(id_page);
			// A "res/" prefix marks a compiled resource reference, so the resource id is read
			// instead of the text.
			if (temp.startsWith("res/"))
				resource_id = page_content.getResourceId(id_page, -1);
			else
				Log.e("Etiquette", "get_avAudio : le contenu du fichier xml des pages, rubrique pagename, \u2021 la ligne "+id_page+" n'est pas une r\u00c8f\u00c8rence");
		}
		else
			Log.e("Etiquette", "get_avAudio : id non contenu");
		return resource_id;
	}
	
	public String get_avAudio_String(int id_page){
		int pos;
		String temp;
		String audio=null;
		if (id_page >=0 && id_page <= page_content.length()-1){			
			temp = page_content.getString(id_page);
			// Only entries starting with "audio:" yield a value: the text after the colon, else
			// null.
			if (temp.startsWith("audio:")){
				pos = temp.indexOf(":");
			    if (pos != -1)
			    	audio = temp.substring(pos+1);
			}
		}
		else
			Log.e("Etiquette", "get_avAudio_String : id non contenu");
		
		return audio;
	}
	
	public String get_avVideo(int id_page){
		int pos;
		String temp;
		String video=null;
		if (id_page >=0 && id_page <= page_content.length()-1){			
			temp = page_content.getString(id_page);
			// Only entries starting with "video:" yield a value: the text after the colon, else
			// null.
			if (temp.startsWith("video:")){
				pos = temp.indexOf(":");
			    if (pos != -1){
			    	video = temp.substring(pos+1);
			    }
			}
		}		
		else
			Log.e("Etiquette", "get_avName : id non contenu");
		
		return video;
	}
	
	public int get_avParcours(int id_page){
		int pos;
		String temp;
		String parcours;
		int parcours_id=-1;
		
		if (id_page >=0 && id_page <= page_type.length()-1){			
			temp = page_type.getString(id_page);
		    pos = temp.indexOf(":");
		    if (pos != -1){
		    	// "A:5" gives 5; the result stays -1 when there is no colon, the suffix is not a
		    	// number, or the index is out of range.
		    	parcours = temp.substring(pos+1, temp.length());
		    	try{
		    	   parcours_id = Integer.parseInt(parcours);
		    	}
		    	catch (Exception e) {
		    		e.printStackTrace(); 
		    		Log.e("Etiquette", "get_avParcours : id du parcours incorrecte");
		    	} 

		    }
		}
		else
			Log.e("Etiquette", "get_avParcours : id non contenu");
		
		return parcours_id;
	}
	
	private void verify_config(){
		String temp;
		boolean verif;
		
		temp = config_screen.getString(2);
		
		// Position 2 of config_screen is accepted only as "landscape", "portrait" or "none"; any
		// other value is just logged, with no other effect.
		if (isForcedLandscape() || isForcedPortrait() || temp.compareTo("none")==0)
			verif = true;
		else
			verif = false;
			
		if (verif == true)
			Log.i("Etiquette","Fichier de configuration: configscreen OK");
		else
			Log.e("Etiquette","Fichier de configuration: configscreen NOK");
	}
	
	public boolean isForcedLandscape(){
		String temp;
		
		temp = config_screen.getString(2);
		if (temp.compareTo("landscape")==0)
			return  true;
		else
			return  false;
	}
	
	public boolean isForcedPortrait(){
		String temp;
		
		temp = config_screen.getString(2);
		if (temp.compareTo("portrait")==0)
			return  true;
		else
			return  false;
	}

	public boolean isFullScreen(){
		// config_screen positions: 0 title flag, 1 full screen, 2 orientation, 3 start page, 4
		// menu id, 5 visited-page flag; the second argument is the default when the entry is
		// missing.
		return config_screen.getBoolean(1, true);
	}
	
	public boolean isTitleEnabled(){
		return config_screen.getBoolean(0, true);
	}
	
	public int get_startPage(){
		return config_screen.getInteger(3, 0);
	}
	
	public int get_avMenuId(){
		return config_screen.getInt(4, 0);
	}

	public boolean is_visitedPageActivate(){
		return config_screen.getBoolean(5, false);
	}
	 
	public boolean isDebugButtonLink(){
		// debug_option positions 0 to 2 hold these flags, each with its own default.
		return debug_option.getBoolean(0, true);
	}

	public boolean isDebugNoBackground(){
		return debug_option.getBoolean(1, true);
	}
	
	public boolean isButtonByType(){
		return debug_option.getBoolean(2, false);
	}

	public boolean is_APK_exp_pack_activate(){
		// Position 0 of config_exp_pack; false when absent.
		return config_exp_pack.getBoolean(0, false);
	}
}
